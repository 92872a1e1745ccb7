/*
 * Shows the user's orders as three swipeable tabs, with a back button and a title. onCreate calls
 * initViews, which looks up the views and then builds an OrderPagerAdapter for the pager. The
 * adapter's constructor sizes the tab strip's tabs and creates the order fragments once. It then
 * returns those same fragments by position. Because that constructor uses tabStrip, the strip must
 * be looked up before the adapter is created.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MyOrderFragment;
import com.pridevio.request.BaseRequest;
import com.pridevio.view.PagerSlidingTabStrip;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initViews();
	}

	/**
	 * Fills positions 0 to 2 in the same order as the adapter's titles, so the array must hold at
	 * least three slots.
	 */
	private void createFragments(MyOrderFragment[] fragments) {
		fragments[0] = MyOrderFragment.newInstance(10);
		fragments[1] = MyOrderFragment.newInstance(12);
		fragments[2] = MyOrderFragment.newInstance(11);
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
	public void initViews() {
		backButton = (TextView) this.findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleText = (TextView) this.findViewById(R.id.txt_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("我的订单");

		// Must be assigned before the adapter is built on the next lines, because the adapter's
		// constructor sets the tab layout params on this strip.
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_title);

		viewPager = (ViewPager) findViewById(R.id.view_pager_my_order);
		viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		// With three pages and a limit of 2, every page stays within the limit of whichever page
		// is shown, so all three fragments stay alive while swiping.
		viewPager.setOffscreenPageLimit(2);

		// Bound only after the pager has its adapter.
		tabStrip.setViewPager(viewPager);
	}

	@Override
	public void initData() {

	}

	/**
	 * 订单页面适配器
	 */
	class OrderPagerAdapter extends FragmentPagerAdapter {
		private String[] titles = { "全部订单", "待付款", "已支付" };
		private MyOrderFragment[] fragments;

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
			// Splits the screen width evenly across the tabs with integer division, for example
			// 1080 / 3 = 360 pixels per tab; any remainder is dropped.
			int width = app.getScreenWidth() / titles.length;
			LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.MATCH_PARENT);
			tabParams.gravity = Gravity.CENTER;
			tabStrip.setTabLayoutParams(tabParams);

			// Sized from titles so that getItem, getCount and getPageTitle agree on the number of
			// pages.
			fragments = new MyOrderFragment[titles.length];
			createFragments(fragments);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	@Override
	public void onTaskResult(int requestCode, BaseRequest request) {

	}

	// ui
	private TextView backButton;
	private TextView titleText;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
}
