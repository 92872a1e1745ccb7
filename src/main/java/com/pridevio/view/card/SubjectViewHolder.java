package com.pridevio.view.card;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.myapplication.model.SubjectListHolder;
import com.pridevio.activity.MainActivity;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;

/**
 * 主页的科目卡：学生的各科，点一科打开该科的详情页（未登录时提示登录）
 */
public class SubjectViewHolder extends BaseViewHolder implements View.OnClickListener {

	private LinearLayout subjectList;
	private UserInfo userInfo;

	public SubjectViewHolder(View itemView, Context context) {
		super(itemView, context);
		subjectList = (LinearLayout) itemView.findViewById(R.id.main_subject_list);
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public void bindData(Object data) {
		super.bindData(data);
		subjectList.removeAllViews();
		for (SubjectInfo subject : ((SubjectListHolder) data).items) {
			TextView subjectView = new TextView(context);
			subjectView.setText(subject.subjectName);
			subjectView.setPadding(16, 16, 16, 16);
			subjectView.setTag(subject);
			subjectView.setOnClickListener(this);
			subjectList.addView(subjectView);
		}
	}

	@Override
	public void onClick(View v) {
		MainActivity mainActivity = (MainActivity) context;
		if (userInfo == null) {
			mainActivity.showLoginPrompt();
		} else {
			mainActivity.switchSubject(((SubjectInfo) v.getTag()).subjectType);
		}
	}
}
