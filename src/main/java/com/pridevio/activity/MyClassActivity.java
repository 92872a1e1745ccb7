package com.pridevio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MessageBoxFragment;
import com.pridevio.fragment.MicroCourseFragment;
import com.pridevio.fragment.MyHelpFragment;
import com.pridevio.fragment.StudyPlanFragmentNew;
import com.pridevio.request.BaseRequest;

/**
 * 我的班级: 班级的各页 (微课、学习计划、留言、答疑),
 * 班级由 Intent 的 classId 给出, 各页用 getClassId() 取得
 */
public class MyClassActivity extends BaseActivity {

	private int classId;
	private ViewPager viewPager;

	public int getClassId() {
		return classId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_class_activity);
		classId = getIntent().getIntExtra(MicroCourseFragment.KEY_CLASS_ID, -1);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText(getIntent().getStringExtra("className"));
		findViewById(R.id.btn_back).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.my_class_view_pager);
	}

	@Override
	public void initData() {
		final String[] titles = getResources().getStringArray(R.array.my_class_tabs);
		final Fragment[] pages = { new MicroCourseFragment(), new StudyPlanFragmentNew(), new MessageBoxFragment(),
				new MyHelpFragment() };
		Bundle args = new Bundle();
		args.putInt(MicroCourseFragment.KEY_CLASS_ID, classId);
		pages[0].setArguments(args);
		viewPager.setOffscreenPageLimit(pages.length);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
	}

	@Override
	public void onTaskResult(int code, BaseRequest request) {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		}
	}
}
