package com.pridevio.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pridevio.activity.HomeworkActivity;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业的科目筛选: "全部" 和学生的各科, 选中后交给 HomeworkActivity.filterFragments.
 */
public class FilterPopup implements AdapterView.OnItemClickListener {

	private final HomeworkActivity activity;
	private final PopupWindow window;
	private final List<String> subjects = new ArrayList<String>();

	public FilterPopup(HomeworkActivity activity) {
		this.activity = activity;
		subjects.add("全部");
		for (SubjectInfo subject : AppPreferences.getInstance().getSubjectInfos()) {
			subjects.add(subject.subjectName);
		}
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, subjects));
		list.setOnItemClickListener(this);
		window = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public boolean isOpen() {
		return window.isShowing();
	}

	public void showBelow(View anchor) {
		window.showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		window.dismiss();
		activity.filterFragments(subjects.get(position));
	}
}
