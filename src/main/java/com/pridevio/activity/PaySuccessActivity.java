/*
 * Shows a payment-success screen and reports RESULT_OK to its caller whether the user leaves by
 * the back button view or the system back key. Two optional string extras can override the title
 * and the tip text. start launches it with no extras, so the resource title and the layout's texts
 * stay. startForResult passes "params1" as the title and "params2" as the tip, and the caller gets
 * the result under the given requestCode.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;

/**
 * 支付成功
 */
public class PaySuccessActivity extends BaseActivity {

	private TextView backButton;
	private TextView titleView;
	private TextView successText;
	private TextView tipText;

	public static void start(Context context) {
		Intent intent = new Intent(context, PaySuccessActivity.class);
		context.startActivity(intent);
	}
	public static void startForResult(Activity context, String title, String content, int requestCode) {
		Intent intent = new Intent(context, PaySuccessActivity.class);
		intent.putExtra("params1",title);
		intent.putExtra("params2",content);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);

		// initViews must run first, because initData writes into the views it finds.
		initViews();
		initData();
	}

	@Override
	public void initViews() {

		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.text_pay_success);
		successText = (TextView) findViewById(R.id.tv_success);
		tipText = (TextView) findViewById(R.id.tv_tip_info);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("params1");
		String tipInfo = intent.getStringExtra("params2");
		// An empty or missing title keeps the R.string.text_pay_success title and the layout's
		// success text; a non-empty one replaces both.
		if(!TextUtils.isEmpty(title)){
			titleView.setText(title);
			successText.setText(title);
		}
		if(!TextUtils.isEmpty(tipInfo)){
			tipText.setText(tipInfo);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				// The result is set before finish so the caller of startForResult receives
				// RESULT_OK.
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set before super, because super.onBackPressed finishes the activity and the
		// result must already be in place.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onTaskResult(int taskCode, BaseRequest request) {}
}
