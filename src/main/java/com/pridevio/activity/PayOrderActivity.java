package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.common.ChargeClass;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;

/**
 * 订单支付页: 要报名的收费班级 (extra chargeClass) 和价格; 支付属于订单和支付部分
 */
public class PayOrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_list);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		ChargeClass chargeClass = (ChargeClass) getIntent().getSerializableExtra(ChargeClassDetailActivity.EXTRA_CHARGE_CLASS);
		((TextView) findViewById(R.id.txt_title)).setText(chargeClass.getName() + " ¥" + chargeClass.getRegPrice() / 100f);
	}

	@Override
	public void onTaskResult(int code, BaseRequest request) {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		}
	}
}
