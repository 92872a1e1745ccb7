package com.pridevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格的分割线：每项的右边和下边画一条 1px 的分割线（drawableRes）
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;

	public DividerDecoration(Context context, int drawableRes) {
		divider = context.getResources().getDrawable(drawableRes);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 1, 1);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			divider.setBounds(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom() + 1);
			divider.draw(c);
			divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1);
			divider.draw(c);
		}
	}
}
