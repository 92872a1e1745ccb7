/*
 * Shows a swipeable guide of five inflated layouts in a ViewPager through CustomViewPagerAdapter,
 * which is also handed this activity. A clicked view's tag picks the page to jump to, and goToPage
 * checks that index before moving. The page-change callbacks are registered but do nothing.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.pridevio.adapter.CustomViewPagerAdapter;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private CustomViewPagerAdapter pagerAdapter;
	private List<View> pages;
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		pages = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		pages = new ArrayList<View>();
		pages.add(inflater.inflate(R.layout.what_new_one, null));
		pages.add(inflater.inflate(R.layout.what_new_two, null));
		pages.add(inflater.inflate(R.layout.what_new_three, null));
		pages.add(inflater.inflate(R.layout.what_new_four, null));
		pages.add(inflater.inflate(R.layout.what_new_five, null));
		viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		pagerAdapter = new CustomViewPagerAdapter(pages, this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	/*
	 * 指定切换到哪一个页面
	 */
	private void goToPage(int page) {
		// Indices outside 0 to pages.size()-1 are dropped silently; with five pages, a tag of 5
		// does nothing.
		if (page >= 0 && page < pages.size()) {
			viewPager.setCurrentItem(page);
		}
	}

	@Override
	public void initViews() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onClick(View arg0) {
		// The clicked view's tag must be a non-null Integer page index; any other type fails the
		// cast, and null fails on unboxing.
		goToPage((Integer) arg0.getTag());
	}

	@Override
	public void onTaskResult(int requestCode, BaseRequest request) {

	}
}
