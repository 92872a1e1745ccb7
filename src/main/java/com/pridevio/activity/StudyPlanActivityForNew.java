package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pridevio.adapter.MicroCourseAdapter;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.StudyPlanRequest2;
import com.pridevio.view.CustomListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 老师布置的学习计划详情 (extra "info" = StudyPlanInfoForNew):
 * 显示计划内容与关联微课, 学生写下反馈后提交完成.
 */
public class StudyPlanActivityForNew extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private StudyPlanInfoForNew planInfo;
	private UserInfo currentUser;

	private TextView planTitleView;
	private TextView subjectView;
	private TextView timeView;
	private TextView senderView;
	private TextView remarkView;
	private View coursesLayout;
	private CustomListView courseList;
	private TextView teacherFeedbackView;
	private EditText studentFeedbackEdit;
	private Button finishButton;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_plan_for_new);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		planInfo = (StudyPlanInfoForNew) getIntent().getSerializableExtra("info");
		currentUser = ClientApplication.getInstance().getSessionManager()
				.getLoginedUser(this);

		TextView titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.learn_menu);
		TextView backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		planTitleView = (TextView) findViewById(R.id.tv_plan_title);
		subjectView = (TextView) findViewById(R.id.tv_plan_subject);
		timeView = (TextView) findViewById(R.id.tv_plan_time);
		senderView = (TextView) findViewById(R.id.tv_plan_sender);
		remarkView = (TextView) findViewById(R.id.tv_plan_remark);
		coursesLayout = findViewById(R.id.ll_plan_courses);
		courseList = (CustomListView) findViewById(R.id.lv_plan_courses);
		courseList.setOnItemClickListener(this);
		teacherFeedbackView = (TextView) findViewById(R.id.tv_teacher_feedback);
		studentFeedbackEdit = (EditText) findViewById(R.id.et_student_feedback);
		finishButton = (Button) findViewById(R.id.btn_finish_plan);
		finishButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		if (planInfo == null) {
			finish();
			return;
		}
		showPlan();
		if (currentUser != null) {
			// 取完整的计划 (关联微课、发送人)
			sendRequest(new StudyPlanRequest2(this, String.valueOf(currentUser.pupilId),
					String.valueOf(planInfo.studyPlanId), 2), this);
		}
	}

	private void showPlan() {
		planTitleView.setText(planInfo.title);
		subjectView.setText(planInfo.subjectName);
		timeView.setText(dateFormat.format(new Date(planInfo.startTime)) + " - "
				+ dateFormat.format(new Date(planInfo.endTime)));
		senderView.setText(planInfo.sendUser);
		remarkView.setText(planInfo.remark);

		if (planInfo.mCourses != null && planInfo.mCourses.size() > 0) {
			coursesLayout.setVisibility(View.VISIBLE);
			courseList.setAdapter(new MicroCourseAdapter(this, planInfo.mCourses));
		} else {
			coursesLayout.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(planInfo.teacherFeedback)) {
			teacherFeedbackView.setVisibility(View.GONE);
		} else {
			teacherFeedbackView.setVisibility(View.VISIBLE);
			teacherFeedbackView.setText("老师评语: " + planInfo.teacherFeedback);
		}

		if (planInfo.submitFlag > 0) {
			studentFeedbackEdit.setText(planInfo.studentFeedback);
			studentFeedbackEdit.setEnabled(false);
			finishButton.setVisibility(View.GONE);
		} else {
			studentFeedbackEdit.setEnabled(true);
			finishButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_finish_plan:
			submitPlan();
			break;
		default:
			break;
		}
	}

	private void submitPlan() {
		String feedback = studentFeedbackEdit.getText().toString().trim();
		if (TextUtils.isEmpty(feedback)) {
			showToast("请填写学习反馈");
			return;
		}
		if (currentUser == null) {
			return;
		}
		showLoading(true);
		sendRequest(new StudyPlanRequest2(String.valueOf(currentUser.pupilId),
				String.valueOf(planInfo.studyPlanId), 3, feedback), this);
	}

	@Override
	public void onTaskResult(int taskId, final BaseRequest resultObj) {
		switch (taskId) {
		case 179: // 计划详情
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					StudyPlanInfoForNew plan = ((StudyPlanRequest2) resultObj).getStudyPlan();
					if (plan != null && !isActivityDestroyed()) {
						plan.state = planInfo.state;
						planInfo = plan;
						showPlan();
					}
				}
			});
			break;
		case 183: // 提交完成
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading(false);
					planInfo.submitFlag = 1;
					planInfo.submitTime = System.currentTimeMillis();
					planInfo.studentFeedback = studentFeedbackEdit.getText().toString().trim();
					showPlan();
					showToast("提交成功");
				}
			});
			break;
		case 184:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading(false);
					showToast("提交失败, 请稍后重试");
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MicroCourseInfo course = planInfo.mCourses.get(position);
		Intent intent = new Intent(this, MediaPlayActivityForMicroCourse.class);
		intent.putExtra("course_id", course.courseId);
		intent.putExtra("headUrlId", course.headUrlId);
		intent.putExtra("micNumber", planInfo.mCourses.size());
		intent.putExtra("micro_infos", (Serializable) planInfo.mCourses);
		intent.putExtra("curPosition", position);
		startActivity(intent);
	}
}
