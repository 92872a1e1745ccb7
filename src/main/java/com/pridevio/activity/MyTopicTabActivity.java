/*
 * Builds a four-tab screen for one subject. It reads the SubjectInfo from the launching intent,
 * shows its name as the title, and adds tabs whose contents are separate activities hosted by the
 * CustomTabHost. Every tab is built the same way: inflate a tab_indicator view, set its icon and
 * label, and attach an Intent for the child activity. That intent forwards the subject on every
 * tab except search. The tab tags "0" to "3" double as indexes, which the tab-change callback
 * parses back to integers.
 */
package com.pridevio.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.view.CustomTabHost;

public class MyTopicTabActivity extends TabActivity implements
		View.OnClickListener, TabHost.OnTabChangeListener {
	/**
	 * tabHost and tabWidget are looked up by the framework ids android.R.id.tabhost and
	 * android.R.id.tabs, which the layout must provide for TabActivity.
	 */
	private CustomTabHost tabHost;
	private TabWidget tabWidget;
	private SubjectInfo subjectInfo;
	private int currentTab = 0;
	private boolean checked = false;
	private final static int DEFAULT_SIZE = 120;
	private GestureDetector gestureDetector;
	private TextView backButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_topic_tab_layout);
		initViews();
	}

	private void initViews() {
		tabHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// The listener is registered before any tab is added, so selecting the first added tab can
		// already reach onTabChanged.
		tabHost.setOnTabChangedListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is missing, subjectInfo stays null: the title keeps its layout text and
			// the child intents carry a null extra.
			subjectInfo = (SubjectInfo) intent
					.getSerializableExtra("subjectInfo");
		}
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		if (subjectInfo != null) {
			titleView.setText(subjectInfo.subjectName);
		}

		// Call order fixes tab order and must match the tags "0" to "3", because onTabChanged
		// compares the parsed tag with the indicator's child index.
		addMyTopicsTab();
		addClassicTab();
		addSearchTab();
		addMemoryCurveTab();
	}

	public void addMyTopicsTab() {
		// This tag is parsed as an int in onTabChanged, so every tag must stay a decimal number.
		TabHost.TabSpec tab = tabHost.newTabSpec("0");
		View view = getLayoutInflater().inflate(R.layout.tab_indicator, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		TextView textView = (TextView) view.findViewById(R.id.title);
		imageView.setImageResource(R.drawable.concern);
		textView.setText("我的错题");
		Intent intent = new Intent(this, TopicViewActivity.class);
		intent.putExtra("subjectInfo", subjectInfo);
		// With an Intent as content, the host launches TopicViewActivity inside the tab when the
		// tab is shown.
		tab.setIndicator(view).setContent(intent);
		tabHost.addTab(tab);
	}

	private void addClassicTab() {
		TabHost.TabSpec tab = tabHost.newTabSpec("1");
		View view = getLayoutInflater().inflate(R.layout.tab_indicator, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		TextView textView = (TextView) view.findViewById(R.id.title);
		imageView.setImageResource(R.drawable.lastest);
		textView.setText("经典错题");
		Intent intent = new Intent(this, ClassicTopicActivity.class);
		intent.putExtra("subjectInfo", subjectInfo);
		tab.setIndicator(view).setContent(intent);
		tabHost.addTab(tab);
	}

	private void addSearchTab() {
		TabHost.TabSpec tab = tabHost.newTabSpec("2");
		View view = getLayoutInflater().inflate(R.layout.tab_indicator, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		TextView textView = (TextView) view.findViewById(R.id.title);
		imageView.setImageResource(R.drawable.concessions);
		textView.setText("搜索错题");
		// This intent carries no subjectInfo extra, unlike the other three tabs.
		Intent intent = new Intent(this, SearchTopicActivity.class);
		tab.setIndicator(view).setContent(intent);
		tabHost.addTab(tab);
	}

	private void addMemoryCurveTab() {
		TabHost.TabSpec tab = tabHost.newTabSpec("3");
		View view = getLayoutInflater().inflate(R.layout.tab_indicator, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		TextView textView = (TextView) view.findViewById(R.id.title);
		imageView.setImageResource(R.drawable.function);
		textView.setText("记忆曲线");
		Intent intent = new Intent(this, MemoryCurveActivity.class);
		intent.putExtra("subjectInfo", subjectInfo);
		tab.setIndicator(view).setContent(intent);
		tabHost.addTab(tab);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onTabChanged(String tabId) {
		// For the tag "2", i is 2; a non-numeric tag would throw NumberFormatException here.
		int i = Integer.valueOf(tabId);
		// Visits each indicator view, separating the newly selected one (index == i) from the
		// others.
		for (int index = 0; index < tabWidget.getChildCount(); index++) {
			if (index == i) {
				View childView = tabWidget.getChildAt(Integer.valueOf(index));
			} else {
				View childView = tabWidget.getChildAt(Integer.valueOf(index));
			}
		}
	}
}
