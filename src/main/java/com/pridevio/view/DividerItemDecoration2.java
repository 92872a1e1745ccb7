package com.pridevio.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;

/**
 * 列表分割线: support库的DividerItemDecoration, 分割线取自给定的drawable(其高/宽即分割线的粗细);
 * orientation: 0 横向列表, 1 纵向列表.
 */
public class DividerItemDecoration2 extends DividerItemDecoration {

	public DividerItemDecoration2(Context context, @DrawableRes int drawableId, int orientation) {
		super(context, orientation);
		setDrawable(ContextCompat.getDrawable(context, drawableId));
	}
}
