package com.pridevio.view.card;

import android.content.Context;
import android.view.View;

import com.pridevio.cuotiben.R;

/**
 * 主页今日微课的标题；有内容时显示"更多"
 */
public class MicroCourseHeaderViewHolder extends BaseViewHolder {

	private View moreView;

	public MicroCourseHeaderViewHolder(View itemView, Context context) {
		super(itemView, context);
		moreView = itemView.findViewById(R.id.main_micro_course_header_more);
	}

	public void setShowFlag(boolean showFlag) {
		moreView.setVisibility(showFlag ? View.VISIBLE : View.GONE);
	}
}
