package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.ChargeClassListFragment;
import com.pridevio.request.BaseRequest;

/**
 * 我的收藏: 收藏的收费班级
 */
public class MyCollectionClassActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_list);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText(R.string.my_collection);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, ChargeClassListFragment.newInstance(ChargeClassListFragment.TYPE_COLLECTED))
				.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment list = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (list != null) {
			list.onActivityResult(requestCode, resultCode, data);
		}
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
