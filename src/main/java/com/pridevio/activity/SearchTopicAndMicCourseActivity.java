/*
 * Collects a search keyword and passes it to SearchContentByKnowledgeActivity under the "keyword"
 * extra. The confirm button runs submitSearch, which shows a toast instead of moving on when the
 * keyword is empty or the network is unavailable. Back, by button or by system key, calls
 * toggleKeyboard(false) and then closes. No requests are sent from here, so initData and
 * onTaskResult are empty.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

public class SearchTopicAndMicCourseActivity extends BaseActivity {

	private EditText keywordEdit;

	private TextView backButton;

	private TextView confirmButton;

	private TextView titleText;

	/**
	 *  启动搜索界面
	 * @param context context
	 */

	public static void start(Context context) {
		Intent intent = new Intent(context, SearchTopicAndMicCourseActivity.class);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_topic_mic_course);
		Logger.debug("SearchTopicAndMicCourseActivity--getCurrentFocus=" + getCurrentFocus());
		initViews();
		initData();

		// Slide and Window.setEnterTransition exist only from API 21 on, so older devices open
		// this screen without the 300 ms slide in from the right.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Slide slide = new Slide(Gravity.RIGHT);
			slide.setDuration(300);
			getWindow().setEnterTransition(slide);
		}
	}

	@Override
	public void initViews() {

		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("搜索");

		// The title bar's common button serves as the confirm action, and its label is set in
		// code.
		confirmButton = (TextView) findViewById(R.id.btn_common);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
		confirmButton.setText("确定");

		keywordEdit = (EditText) findViewById(R.id.et_input_remark);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onTaskResult(int taskId, BaseRequest response) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				toggleKeyboard(false);
				finish();
				break;
			case R.id.btn_common:
				submitSearch();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		toggleKeyboard(false);
		super.onBackPressed();
	}

	private void submitSearch() {

		String keyword = keywordEdit.getText().toString();
		// Only an empty string is rejected; a keyword made of spaces is passed on unchanged.
		if(TextUtils.isEmpty(keyword)){
			Toast.makeText(this, "请输入查询的关键字",Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtils.isNetworkAvailable(this)){
			Toast.makeText(this, getResources().getString(R.string.dlConnectError), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, SearchContentByKnowledgeActivity.class);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
		}
	}
}
