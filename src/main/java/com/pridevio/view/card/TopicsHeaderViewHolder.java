package com.pridevio.view.card;

import android.content.Context;
import android.view.View;

import com.pridevio.cuotiben.R;

/**
 * 主页今日错题的标题；有内容时显示"更多"
 */
public class TopicsHeaderViewHolder extends BaseViewHolder {

	private View moreView;

	public TopicsHeaderViewHolder(View itemView, Context context) {
		super(itemView, context);
		moreView = itemView.findViewById(R.id.main_topics_header_more);
	}

	public void setShowFlag(boolean showFlag) {
		moreView.setVisibility(showFlag ? View.VISIBLE : View.GONE);
	}
}
