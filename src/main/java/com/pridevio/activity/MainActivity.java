package com.pridevio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.HomePageFragment;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.view.ThemeDialog;

/**
 * 主界面：标题栏和科目转盘
 */
public class MainActivity extends BaseActivity {

	private View titleBar;
	private HomePageFragment homePageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		titleBar = findViewById(R.id.main_title_bar);
	}

	@Override
	public void initData() {
		homePageFragment = new HomePageFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fragment_container, homePageFragment).commit();
	}

	/**
	 * 未登录用户使用需要登录的功能时，提示登录
	 */
	public void showLoginPrompt() {
		new ThemeDialog.Builder(this).setMessage(R.string.login_prompt)
				.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					}
				}).setNegativeButton(R.string.buttonCancle, null).create().show();
	}

	public void showLogin() {
		showLoginPrompt();
	}

	/**
	 * 标题栏背景随转盘的科目变化，level 0..11 为科目，12 为主页
	 */
	public void setTitleBackground(int level) {
		titleBar.getBackground().setLevel(level);
	}

	/**
	 * 转盘选中科目：打开该科目的详情页（科目详情页随主界面的其余部分加入）
	 */
	public void switchSubject(String subjectKey) {
		Logger.debug("MainActivity switchSubject " + subjectKey);
	}

	public Fragment getFragmentById(int id) {
		return getSupportFragmentManager().findFragmentById(id);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onTaskResult(int code, BaseRequest request) {
	}
}
