package com.pridevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pridevio.common.Alipay;
import com.pridevio.common.ChargeClass;
import com.pridevio.common.OrderInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.WeChat;
import com.pridevio.cuotiben.R;
import com.pridevio.cuotiben.wxapi.WXPayEntryActivity;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.PayInfoRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 支付订单: 为收费班级下单 (dataType 1, extra chargeClass) 或支付已有订单 (dataType 2, extra orderInfo),
 * 用微信或支付宝付款. 付款成功时结果为 RESULT_OK.
 */
public class PayOrderActivity extends BaseActivity {

	private static final int REQUEST_PAY_SUCCESS = 1;
	private static final int MSG_ALIPAY_RESULT = 1;

	private OrderInfo orderInfo;
	private ChargeClass chargeClass;
	private UserInfo userInfo;

	// 微信支付成功页返回时发出
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PayOrderActivity.this.setResult(RESULT_OK);
			finish();
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showLoading(false);
			switch (msg.what) {
			case 280:
				PayInfoRequest paid = (PayInfoRequest) msg.obj;
				if (paid.getWeChat() != null) {
					payWithWeChat(paid.getWeChat());
				} else {
					payWithAlipay(paid.getAlipay());
				}
				break;
			case 281:
				showToast(((PayInfoRequest) msg.obj).getFailMessage());
				break;
			case MSG_ALIPAY_RESULT:
				if ("9000".equals(((Map<?, ?>) msg.obj).get("resultStatus"))) {
					PaySuccessActivity.startForResult(PayOrderActivity.this, getString(R.string.text_pay_success),
							chargeClass.getName(), REQUEST_PAY_SUCCESS);
				} else {
					showToast("支付失败");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		initViews();
		initData();
		registerReceiver(finishReceiver, new IntentFilter(WXPayEntryActivity.FINISH_PAY_ORDER_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	@Override
	public void initViews() {
		TextView backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("支付订单");
		findViewById(R.id.btn_pay_wechat).setOnClickListener(this);
		findViewById(R.id.btn_pay_alipay).setOnClickListener(this);
	}

	@Override
	public void initData() {
		userInfo = getCurrentUser();
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		chargeClass = orderInfo != null ? orderInfo.getFeeClass()
				: (ChargeClass) getIntent().getSerializableExtra(ChargeClassDetailActivity.EXTRA_CHARGE_CLASS);
		if (chargeClass != null) {
			((TextView) findViewById(R.id.tv_pay_class_name)).setText(chargeClass.getName());
		}
		int price = orderInfo != null ? orderInfo.getTotalPrice() : chargeClass != null ? chargeClass.getRegPrice() : 0;
		((TextView) findViewById(R.id.tv_pay_price)).setText("￥" + price * 1f / 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_pay_wechat:
		case R.id.btn_pay_alipay:
			String paymentMethod = v.getId() == R.id.btn_pay_wechat ? "weixin" : "alipay";
			PayInfoRequest payInfoRequest = new PayInfoRequest(this, chargeClass == null ? -1 : chargeClass.getId(),
					orderInfo == null ? -1 : orderInfo.getId(), userInfo.pupilId, paymentMethod);
			payInfoRequest.setCredentials(orderInfo != null ? orderInfo.getUsername() : userInfo.pupilRealName,
					orderInfo != null ? orderInfo.getUserPhone() : userInfo.pupilPhoneNumber, null);
			showLoading(true);
			sendRequest(payInfoRequest, this);
			break;
		}
	}

	@Override
	public void onTaskResult(int code, BaseRequest request) {
		handler.obtainMessage(code, request).sendToTarget();
	}

	private void payWithWeChat(WeChat weChat) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, weChat.appId);
		api.registerApp(weChat.appId);
		PayReq req = new PayReq();
		req.appId = weChat.appId;
		req.partnerId = weChat.partnerId;
		req.prepayId = weChat.prepayId;
		req.packageValue = weChat.packageValue;
		req.nonceStr = weChat.nonceStr;
		req.timeStamp = weChat.timeStamp;
		req.sign = weChat.sign;
		if (!api.sendReq(req)) {
			showToast("支付失败");
		}
	}

	// 支付宝的订单串: 服务器签好的各参数
	private void payWithAlipay(Alipay alipay) {
		final String order = "app_id=" + alipay.appId + "&biz_content=" + alipay.bizContent + "&charset=" + alipay.charset
				+ "&format=" + alipay.format + "&method=" + alipay.method + "&notify_url=" + alipay.notifyUrl
				+ "&sign_type=" + alipay.signType + "&timestamp=" + alipay.timestamp + "&version=" + alipay.version
				+ "&sign=" + alipay.sign;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(PayOrderActivity.this).payV2(order, true);
				handler.obtainMessage(MSG_ALIPAY_RESULT, result).sendToTarget();
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PAY_SUCCESS) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
