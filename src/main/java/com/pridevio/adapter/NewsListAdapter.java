package com.pridevio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.model.response.news.RsNewsListModel;
import com.pridevio.view.loadmore.LoadMoreAdapter;

import java.util.List;

/**
 * 资讯列表: 每行一条资讯的标题
 */
public class NewsListAdapter extends LoadMoreAdapter<RsNewsListModel.ListEntity> {

	public NewsListAdapter(Activity activity, List<RsNewsListModel.ListEntity> items) {
		super(activity, items);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_news, null);
		}
		((TextView) convertView.findViewById(R.id.tv_news_title)).setText(getItem(position).getTitle());
		return convertView;
	}
}
