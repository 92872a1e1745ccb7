package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

/**
 * 批改详情的题目页: 每题一页 (题目、学生答案、老师批改的图片), 页的 tag 是它的 ViewHolder;
 * 点图片交给 OnItemClickListener.
 */
public class ThumbnailAdapter implements View.OnClickListener {

	public interface OnItemClickListener {
		void onItemClick(View view);
	}

	public static class ViewHolder {
		public ImageView topicImage, topicImage1, topicImage2;
		public View answerLayout;
		public TextView tvTextAnswer;
		public ImageView answerImage, answerImage1, answerImage2;
		public View correctingLayout;
		public ImageView correctingImage, correctingImage1, correctingImage2;
	}

	private final Context context;
	private OnItemClickListener listener;

	public ThumbnailAdapter(Context context) {
		this.context = context;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** the page of the topic at position, not yet bound */
	public View createPageView(int position) {
		View page = LayoutInflater.from(context).inflate(R.layout.item_correct_page_layout, null);
		ViewHolder holder = new ViewHolder();
		holder.topicImage = image(page, R.id.image_view);
		holder.topicImage1 = image(page, R.id.image_view_1);
		holder.topicImage2 = image(page, R.id.image_view_2);
		holder.answerLayout = page.findViewById(R.id.ll_answer_container);
		holder.tvTextAnswer = (TextView) page.findViewById(R.id.tv_text_answer);
		holder.answerImage = image(page, R.id.iv_topic_answer);
		holder.answerImage1 = image(page, R.id.iv_topic_answer_1);
		holder.answerImage2 = image(page, R.id.iv_topic_answer_2);
		holder.correctingLayout = page.findViewById(R.id.ll_correcting_container);
		holder.correctingImage = image(page, R.id.iv_answer_and_analysis);
		holder.correctingImage1 = image(page, R.id.iv_answer_and_analysis_1);
		holder.correctingImage2 = image(page, R.id.iv_answer_and_analysis_2);
		page.setTag(holder);
		return page;
	}

	private ImageView image(View page, int id) {
		ImageView view = (ImageView) page.findViewById(id);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onItemClick(v);
		}
	}
}
