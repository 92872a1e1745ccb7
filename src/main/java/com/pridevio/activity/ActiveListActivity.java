package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.ActiveListFragment;
import com.pridevio.fragment.PublicClassListFragment;
import com.pridevio.request.BaseRequest;

/**
 * 公开课页: 放一个 ActiveListFragment
 */
public class ActiveListActivity extends BaseActivity {

	public static void start(Context context, boolean isPupilin) {
		Intent intent = new Intent(context, ActiveListActivity.class);
		intent.putExtra(PublicClassListFragment.IS_PUPILIN_ARG, isPupilin);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_list);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText(R.string.public_class);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
				ActiveListFragment.newInstance(getIntent().getBooleanExtra(PublicClassListFragment.IS_PUPILIN_ARG, false)))
				.commit();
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
