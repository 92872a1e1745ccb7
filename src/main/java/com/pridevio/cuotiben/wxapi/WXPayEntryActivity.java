/*
 * Receives the payment result that the WeChat SDK hands back to the app and shows a pay-success
 * screen. onCreate and onNewIntent both pass the current intent to the SDK, which calls back
 * onResp. A pay response other than OK shows a short failure toast and closes the screen. Leaving
 * with either the on-screen back button or the system back key broadcasts FINISH_PAY_ORDER_ACTION
 * first.
 */
package com.pridevio.cuotiben.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;

public class WXPayEntryActivity extends Activity implements OnClickListener, IWXAPIEventHandler {

	public final static String FINISH_PAY_ORDER_ACTION = "finishPayOrderActivity";

	private TextView btnBack;
	private TextView txtTitle;
	
	private IWXAPI wxApi;
	
	private static final String INFO_TAG = "info";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);

		// The API is created before handleIntent, so the onResp callback may arrive before
		// initViews runs; onResp touches no views.
		wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_key));
		wxApi.handleIntent(getIntent(), this);

		initViews();
	}

	private void initViews() {
		btnBack = (TextView) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(R.string.text_pay_success);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest result when this activity instance is
		// reused.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			sendFinishBroadcast();
			finish();
			break;
		}
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.debug("-------------onResp()" + resp.getType());
		Logger.debug("-----------errCode = " + resp.errCode);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Any code other than ERR_OK, a user cancel included, toasts and finishes without
			// sending the finish broadcast; on OK the screen stays up with the success title.
			if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	private void sendFinishBroadcast() {
		final Intent intent = new Intent(FINISH_PAY_ORDER_ACTION);
		sendBroadcast(intent);
	}

	@Override
	public void onBackPressed() {
		sendFinishBroadcast();
		super.onBackPressed();
	}
}
