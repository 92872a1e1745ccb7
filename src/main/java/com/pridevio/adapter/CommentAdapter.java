package com.pridevio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.model.response.news.RsNewsCommentModel;
import com.pridevio.view.loadmore.LoadMoreAdapter;

import java.util.List;

/**
 * 资讯评论: 评论人、内容、赞数; 点赞交给 CommentItemListener
 */
public class CommentAdapter extends LoadMoreAdapter<RsNewsCommentModel.ListEntity> {

	public interface CommentItemListener {
		void onCommentLikeClick(int which);
	}

	private CommentItemListener listener;

	public CommentAdapter(Activity activity, List<RsNewsCommentModel.ListEntity> items) {
		super(activity, items);
	}

	public void setCommentItemListener(CommentItemListener listener) {
		this.listener = listener;
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_news_comment, null);
		}
		RsNewsCommentModel.ListEntity comment = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_comment_name)).setText(comment.getName());
		((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(comment.getContent());
		TextView likes = (TextView) convertView.findViewById(R.id.tv_comment_likes);
		likes.setText(String.valueOf(comment.getLikes()));
		likes.setSelected(comment.getIsLike());
		likes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && !getItem(position).getIsLike()) {
					listener.onCommentLikeClick(position);
				}
			}
		});
		return convertView;
	}
}
