package com.vallavo.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.pridevio.activity.BaseActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.vallavo.datacache.UserInfoCache;
import com.vallavo.session.SessionCustomization;
import com.vallavo.session.fragment.MessageFragment;

/**
 * 单聊界面
 */
public class P2PMessageActivity extends BaseActivity {

	private TextView titleView;
	private String account;
	private Class<? extends Activity> backToClass;

	public static void start(Context context, String contactId, SessionCustomization customization, Class<? extends Activity> backToClass) {
		Intent intent = new Intent();
		intent.putExtra("account", contactId);
		intent.putExtra("customization", customization);
		intent.putExtra("backToClass", backToClass);
		intent.setClass(context, P2PMessageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nim_message_activity);
		account = getIntent().getStringExtra("account");
		backToClass = (Class<? extends Activity>) getIntent().getSerializableExtra("backToClass");
		initViews();
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		account = intent.getStringExtra("account");
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.txt_title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		Bundle arguments = getIntent().getExtras();
		arguments.putSerializable("type", SessionTypeEnum.P2P);
		MessageFragment fragment = new MessageFragment();
		fragment.setArguments(arguments);
		fragment.setContainerId(R.id.message_fragment_container);
		getSupportFragmentManager().beginTransaction().replace(fragment.getContainerId(), fragment).commit();
	}

	@Override
	public void initData() {
		titleView.setText(UserInfoCache.getInstance().getUserDisplayName(account));
		UserInfoCache.getInstance().fetchUserInfo(account, new RequestCallback<NimUserInfo>() {
			@Override
			public void onSuccess(NimUserInfo user) {
				titleView.setText(UserInfoCache.getInstance().getUserDisplayName(account));
			}

			@Override
			public void onFailed(int code) {
			}

			@Override
			public void onException(Throwable exception) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (backToClass != null) {
			Intent intent = new Intent(this, backToClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onTaskResult(int resultFlag, BaseRequest request) {
	}
}
