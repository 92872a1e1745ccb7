package com.pridevio.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 界面基类: 点击处理、初始化和加载中的提示
 */
public abstract class BasicActivity extends FragmentActivity implements View.OnClickListener {

	private View loadingView;

	public void initView() {
	}

	public void initData() {
	}

	/** 加载中的提示, 盖在界面中间 (默认隐藏) */
	public View getLoadingView() {
		if (loadingView == null) {
			loadingView = new ProgressBar(this);
			loadingView.setVisibility(View.GONE);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
			((ViewGroup) findViewById(android.R.id.content)).addView(loadingView, params);
		}
		return loadingView;
	}
}
