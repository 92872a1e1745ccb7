package com.pridevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.AppConfig;
import com.pridevio.common.StudentItem;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程学生的头像和名字 (GridView)
 */
public class PublicClassStuAdapter extends BaseAdapter {

	private final List<StudentItem> items = new ArrayList<StudentItem>();
	private final LayoutInflater inflater;

	public PublicClassStuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addItem(StudentItem item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_public_class_stu, parent, false);
		}
		StudentItem item = items.get(position);
		String name = TextUtils.isEmpty(item.user.pupilRealName) ? item.user.pupilUsername : item.user.pupilRealName;
		((TextView) convertView.findViewById(R.id.item_title)).setText(name);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.image);
		avatar.setImageResource(R.drawable.avatar_def);
		if (!TextUtils.isEmpty(item.user.pupilHeaderPic)) {
			ImageLoader.getInstance().displayImage(AppConfig.PUPIL_HEADER_URL + item.user.pupilHeaderPic, avatar);
		}
		return convertView;
	}
}
