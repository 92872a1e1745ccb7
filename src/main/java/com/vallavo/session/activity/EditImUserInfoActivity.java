package com.vallavo.session.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.pridevio.activity.BaseActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;

/**
 * 修改好友备注（extras account、alias）；保存成功后结果为 RESULT_OK
 */
public class EditImUserInfoActivity extends BaseActivity {

	private EditText aliasInput;
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_im_user_info_activity);
		account = getIntent().getStringExtra("account");
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText("备注名");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		aliasInput = (EditText) findViewById(R.id.et_alias);
	}

	@Override
	public void initData() {
		aliasInput.setText(getIntent().getStringExtra("alias"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_save) {
			NIMClient.getService(FriendService.class).updateFriendAlias(account, aliasInput.getText().toString().trim())
					.setCallback(new RequestCallback<Void>() {
						@Override
						public void onSuccess(Void result) {
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onFailed(int code) {
							showToast("保存失败");
						}

						@Override
						public void onException(Throwable exception) {
							onFailed(0);
						}
					});
		}
	}

	@Override
	public void onTaskResult(int resultFlag, BaseRequest request) {
	}
}
