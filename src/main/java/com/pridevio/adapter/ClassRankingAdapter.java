package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.common.ClassInfo;
import com.pridevio.cuotiben.R;

import java.util.List;

/**
 * 排行榜的班级列表: 点一个班级看该班的学习时间排行
 */
public class ClassRankingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ClassInfo> classes;

	public ClassRankingAdapter(Context context, List<ClassInfo> classes) {
		this.inflater = LayoutInflater.from(context);
		this.classes = classes;
	}

	public void setData(List<ClassInfo> classes) {
		this.classes = classes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classes == null ? 0 : classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_class_ranking, parent, false);
		}
		ClassInfo info = classes.get(position);
		((TextView) convertView.findViewById(R.id.tv_class_name)).setText(info.className);
		return convertView;
	}
}
