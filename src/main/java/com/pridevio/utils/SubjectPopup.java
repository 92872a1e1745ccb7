package com.pridevio.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridevio.activity.CreateNewTopicActivity;
import com.pridevio.common.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目弹窗: 在给定的控件下列出科目, 选中一科后去录入该科的错题.
 */
public class SubjectPopup implements AdapterView.OnItemClickListener {

	private Context context;
	private PopupWindow popupWindow;
	private List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return subjects.size();
		}

		@Override
		public Object getItem(int position) {
			return subjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						android.R.layout.simple_list_item_1, parent, false);
			}
			TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
			nameView.setTextColor(Color.BLACK);
			nameView.setText(subjects.get(position).subjectName);
			return convertView;
		}
	};

	public SubjectPopup(Context context) {
		this.context = context;
	}

	public void setSubjects(List<SubjectInfo> subjects) {
		this.subjects.clear();
		if (subjects != null) {
			this.subjects.addAll(subjects);
		}
		adapter.notifyDataSetChanged();
	}

	/** 在 anchor 下方弹出科目列表 */
	public void show(View anchor) {
		if (context == null || subjects.isEmpty()) {
			return;
		}
		if (popupWindow == null) {
			ListView listView = new ListView(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			popupWindow = new PopupWindow(listView, anchor.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
		}
		popupWindow.showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popupWindow.dismiss();
		Intent intent = new Intent(context, CreateNewTopicActivity.class);
		intent.putExtra("topicSubject", subjects.get(position).subjectName);
		intent.putExtra("topicCategory", "otherOption");
		context.startActivity(intent);
	}

	/** 页面销毁时调用: 关闭弹窗并放开页面 */
	public void release() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow = null;
		context = null;
	}
}
