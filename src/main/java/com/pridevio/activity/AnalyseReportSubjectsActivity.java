/*
 * Shows one swipeable page per subject saved in AppPreferences, with a tab strip of subject names.
 * The adapter builds each page's fragment up front, passing the subject and its index as
 * arguments. The pager is attached in onStart rather than onCreate, and only once. This screen
 * sends no requests itself; without a network it only shows a warning.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.AppPreferences;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.fragment.AnalyseReportFragment;
import com.pridevio.fragment.BaseFragment;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.PagerSlidingTabStripForAnalyseReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分析报告-科目列表
 *
 */
public class AnalyseReportSubjectsActivity extends BaseActivity {

	private TextView titleView;
	private TextView backButton;
	
	// 科目页面
	private ViewPager topicViewPager;
	private Activity hostActivity;
	private MyPagerAdapter pagerAdapter;
	private PagerSlidingTabStripForAnalyseReport tabStrip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long t = System.currentTimeMillis();
		setContentView(R.layout.activity_analyse_report_subjects);
		initViews();
		initData();
		Logger.log("--AnalyseReportSubjectsActivity---onCreate--time=" + (System.currentTimeMillis() - t));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onTaskResult(int requestId, BaseRequest response) {
		
	}

	@Override
	public void initViews() {
		// The included title bar is recoloured dark, with a white title and a left-arrow drawable
		// used as the back button.
		findViewById(R.id.include).setBackgroundColor(getResources().getColor(R.color.analyse_report_dark));
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("分析报告");
		titleView.setTextColor(Color.WHITE);
		
		backButton = (TextView) findViewById(R.id.btn_back);
		Drawable drawable = getResources().getDrawable(R.drawable.calendar_month_left);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		// 科目页面
		topicViewPager = (ViewPager) findViewById(R.id.topic_tab_pager);
		// Keeps up to eight pages on each side of the current one alive, so switching between most
		// subject tabs does not rebuild their fragments.
		topicViewPager.setOffscreenPageLimit(8);
		Logger.log("--AnalyseReportSubjectsActivity---initView--setCurrentItem---topicViewPager="+topicViewPager.getOffscreenPageLimit());
		tabStrip = (PagerSlidingTabStripForAnalyseReport) findViewById(R.id.tabstrip);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
	}
	
	/**
	 * 加载对话框
	 */
	private Dialog loadingDialog4;
	/**
	 * Unlike dismissLoading, this reuses a dialog that already exists and shows it again on every
	 * call.
	 */
	public void showLoading() {
		if (loadingDialog4 == null) {
			loadingDialog4 = DialogHelper.createProgressDialog(this);
		}
		loadingDialog4.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The null check attaches the adapter and tab strip only on the first start, so returning
		// to the screen does not rebuild the pages.
		if (topicViewPager.getAdapter() == null) {
			topicViewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(topicViewPager);
		}
	}
	
	public void dismissLoading() {
		if (loadingDialog4 != null && loadingDialog4.isShowing()) {
			loadingDialog4.dismiss();
			loadingDialog4 = null;
		}
	}

	@Override
	public void initData() {
		// Offline, this only shows a warning; the pages are still created.
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * TITLES decides the page count and tab names, and it is never null after construction;
		 * with no saved subjects it is empty and no pages are shown.
		 */
		private String[] TITLES = null;
		List<BaseFragment> fragments;
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments = new ArrayList<BaseFragment>();
			
			List<SubjectInfo> infos = AppPreferences.getInstance().getSubjectInfos();
			Logger.log("--AnalyseReportSubjectsActivity---initView--MyPagerAdapter---infos="+infos);
			List<SubjectInfo> subjectInfos = new ArrayList<SubjectInfo>();
			if (infos != null && infos.size() > 0) {
				TITLES  = new String[infos.size()];
				for (int i = 0; i < infos.size(); i++) {
					SubjectInfo info = infos.get(i);
					TITLES[i] = info.subjectName;
					subjectInfos.add(info);
				}
			} else {
				TITLES  = new String[0];
			}
			
			Logger.log("--AnalyseReportSubjectsActivity------TITLES="+TITLES.length);
			for (int i = 0; i < TITLES.length; i++) {
				// 一个科目
				AnalyseReportFragment analyseReportFragment = AnalyseReportFragment.newInstance(i);
				Bundle bundle = new Bundle();
				// The cast requires SubjectInfo to be Serializable, or a ClassCastException is
				// thrown here. Index i in TITLES, subjectInfos and fragments all refer to the same
				// subject.
				bundle.putSerializable("subject_info", (Serializable) subjectInfos.get(i));
				bundle.putInt("index", i);
				analyseReportFragment.setArguments(bundle);
				fragments.add(analyseReportFragment);
			}	
		}

		public List<BaseFragment> getFragments() {
			return fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int index) {
			// The same prebuilt fragment instance is returned for a position each time it is
			// requested.
			return fragments.get(index);
		}
	}
	
}
