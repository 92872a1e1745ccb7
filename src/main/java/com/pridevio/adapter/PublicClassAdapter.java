package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.common.PublicClassInfo;
import com.pridevio.cuotiben.R;

import java.util.List;

/**
 * 公开课列表: 名称、学校、人数; showJoin 时显示是否已加入. 每行的 R.id.tag_second 是它的 PublicClassInfo
 */
public class PublicClassAdapter extends BaseAdapter {

	private final List<PublicClassInfo> classes;
	private final LayoutInflater inflater;
	private boolean showJoin;

	public PublicClassAdapter(List<PublicClassInfo> classes, Context context) {
		this.classes = classes;
		this.inflater = LayoutInflater.from(context);
	}

	public void setShowJoin(boolean showJoin) {
		this.showJoin = showJoin;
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
			convertView = inflater.inflate(R.layout.item_public_class, parent, false);
		}
		PublicClassInfo info = classes.get(position);
		((TextView) convertView.findViewById(R.id.class_name)).setText(info.name);
		((TextView) convertView.findViewById(R.id.school_name)).setText(info.schoolName);
		((TextView) convertView.findViewById(R.id.class_stu_count_tv)).setText(
				convertView.getContext().getString(R.string.text_public_class_stu_count, info.studentNum));
		TextView joinText = (TextView) convertView.findViewById(R.id.tv_join_state);
		joinText.setVisibility(showJoin ? View.VISIBLE : View.GONE);
		joinText.setText(info.isJoinIn ? R.string.text_joined : R.string.text_join_public_class);
		convertView.setTag(R.id.tag_second, info);
		return convertView;
	}
}
