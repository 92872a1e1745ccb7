package com.pridevio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MicroCourseFragment;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.MicroInfoRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日微课: 取今天收到的微课, "全部" 和每个学科各一页 (MicroCourseFragment 按学科从 microCourseInfos 中筛选)
 */
public class TodayMicroCourseActivity extends BaseActivity {

	public List<MicroCourseInfo> microCourseInfos;
	private ViewPager viewPager;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 205) {
				showSubjects();
			} else {
				Toast.makeText(TodayMicroCourseActivity.this, "获取微课信息失败，请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_class_activity);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText(R.string.today_micro_course);
		findViewById(R.id.btn_back).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.my_class_view_pager);
	}

	@Override
	public void initData() {
		MicroInfoRequest request = new MicroInfoRequest(getCurrentUser().pupilId, 1, -1);
		request.setToday(true);
		request.setPageNum(1);
		sendRequest(request, this);
	}

	@Override
	public void onTaskResult(int code, BaseRequest request) {
		if (code == 205) {
			List<MicroCourseInfo> courses = ((MicroInfoRequest) request).getCourses();
			microCourseInfos = courses != null ? courses : new ArrayList<MicroCourseInfo>();
		}
		handler.sendEmptyMessage(code);
	}

	private void showSubjects() {
		final List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
		SubjectInfo all = new SubjectInfo();
		all.subjectType = "all";
		all.subjectName = "全部";
		subjects.add(all);
		List<String> names = new ArrayList<String>();
		for (MicroCourseInfo course : microCourseInfos) {
			if (!names.contains(course.subjectName)) {
				names.add(course.subjectName);
				SubjectInfo subject = new SubjectInfo();
				subject.subjectType = course.subjectName;
				subject.subjectName = course.subjectName;
				subjects.add(subject);
			}
		}
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				MicroCourseFragment fragment = MicroCourseFragment.newInstance();
				Bundle args = new Bundle();
				args.putSerializable(MicroCourseFragment.KEY_SUBJECT_INFO, subjects.get(position));
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return subjects.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return subjects.get(position).subjectName;
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		}
	}
}
