package com.pridevio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridevio.common.StudyPlanInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.StudyPlanFragment;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.CommitStudyPlanTask;
import com.pridevio.request.StudyPlanFeedbackTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 学习单 (extra "info" = StudyPlanInfo): 计划内容, 完成计划 (CommitStudyPlanTask) 并发送反馈
 * (StudyPlanFeedbackTask); 完成后本地学习单随之更新. 没有 "info" 时 (错题上的学习单图标) 显示学习单列表.
 */
public class StudyPlanActivity extends BaseActivity {

	private StudyPlanInfo plan;
	private UserInfo user;
	private EditText feedbackEdit;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_plan);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setVisibility(View.VISIBLE);
		title.setText("学习单");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_commit_plan).setOnClickListener(this);
		feedbackEdit = (EditText) findViewById(R.id.et_plan_feedback);
	}

	@Override
	public void initData() {
		user = getCurrentUser();
		plan = (StudyPlanInfo) getIntent().getSerializableExtra("info");
		if (plan == null) {
			findViewById(R.id.ll_plan_detail).setVisibility(View.GONE);
			getSupportFragmentManager().beginTransaction().add(R.id.study_plan_layout, new StudyPlanFragment()).commit();
			return;
		}
		((TextView) findViewById(R.id.tv_plan_name)).setText(plan.name);
		((TextView) findViewById(R.id.tv_plan_subject)).setText(plan.subjectName + "  " + plan.teacherName);
		((TextView) findViewById(R.id.tv_plan_time)).setText(dateFormat.format(new Date(Long.parseLong(plan.startTime)))
				+ " - " + dateFormat.format(new Date(Long.parseLong(plan.endTime))));
		((TextView) findViewById(R.id.tv_plan_desc)).setText(plan.studyDesc);
		((TextView) findViewById(R.id.tv_plan_comment)).setText(TextUtils.isEmpty(plan.teacherComment) ? ""
				: "老师评语: " + plan.teacherComment);
		showState();
	}

	private void showState() {
		boolean done = !TextUtils.isEmpty(plan.studCompetedTime);
		findViewById(R.id.btn_commit_plan).setVisibility(done ? View.GONE : View.VISIBLE);
		feedbackEdit.setEnabled(!done);
		if (done) {
			feedbackEdit.setText(plan.studFeedBack);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_commit_plan:
			showLoading(true);
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			sendRequest(new CommitStudyPlanTask(this, plan.studPlanId, user.jjwUserId, now), this);
			break;
		}
	}

	@Override
	public void onTaskResult(final int code, BaseRequest request) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String feedback = feedbackEdit.getText().toString().trim();
				if (code == 183) {
					plan.studCompetedTime = String.valueOf(System.currentTimeMillis());
					if (TextUtils.isEmpty(feedback)) {
						done("已完成");
					} else {
						sendRequest(new StudyPlanFeedbackTask(StudyPlanActivity.this, user, plan.studPlanId, feedback),
								StudyPlanActivity.this);
					}
				} else if (code == 181) {
					plan.studFeedBack = feedback;
					done("已完成, 反馈已发送");
				} else if (code == 184 || code == 182) {
					showLoading(false);
					showToast(code == 184 ? "提交失败, 请稍后重试" : "反馈发送失败");
					if (code == 182) {
						done(null);
					}
				}
			}
		});
	}

	/** the plan as the server now has it, kept in the local list too */
	private void done(String message) {
		showLoading(false);
		app.getSessionManager().updateStudyPlan(this, plan, true);
		showState();
		showToast(message);
	}
}
