package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.vallavo.datacache.AccountCache;
import com.vallavo.datacache.DataCacheLoader;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.UpdateGradeAndPasswordRequest;

/**
 * 选择年级：新用户设置密码后选择年级并保存到服务器(updateType=1)，或从个人资料修改年级(updateType=2)
 */
public class SelectGradeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String[] grades;
	private int updateType;
	private String password;
	private String errorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_grade_activity);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		findViewById(R.id.iv_grade_back).setOnClickListener(this);
		grades = getResources().getStringArray(R.array.grade_list);
		ListView gradeList = (ListView) findViewById(R.id.lv_grade);
		gradeList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, grades));
		gradeList.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		updateType = getIntent().getIntExtra("updateType", 0);
		password = getIntent().getStringExtra("password");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String grade = grades[position];
		if (updateType == 1) {
			UserInfo userInfo = getCurrentUser();
			userInfo.grade = grade;
			userInfo.pupilPassword = password;
			showLoading(true);
			sendRequest(new UpdateGradeAndPasswordRequest(this, userInfo), this);
		} else {
			Intent data = new Intent();
			data.putExtra("grade", grade);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_grade_back) {
			finish();
		}
	}

	@Override
	public void onTaskResult(int code, BaseRequest request) {
		if (request instanceof UpdateGradeAndPasswordRequest) {
			errorMessage = ((UpdateGradeAndPasswordRequest) request).getErrorMessage();
		}
		uiHandler.sendEmptyMessage(code);
	}

	/** 如 LoginActivity.loginIm：新用户登录云信后进入主页 */
	private void loginIm() {
		LoginInfo info = new LoginInfo(userSession.getImAccount(), userSession.getImToken());
		NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
			@Override
			public void onSuccess(LoginInfo loginInfo) {
				NIMClient.toggleNotification(userSession.isSbNotifyToggle());
				NIMClient.updateStatusBarNotificationConfig(userSession.getStatusBarConfig());
				AccountCache.setAccount(loginInfo.getAccount());
				DataCacheLoader.load();
				startActivity(new Intent(SelectGradeActivity.this, MainActivity.class));
				app.finishAllActivities();
			}

			@Override
			public void onFailed(int code) {
				showToast("登录失败");
			}

			@Override
			public void onException(Throwable exception) {
				showToast("登录失败");
			}
		});
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showLoading(false);
			switch (msg.what) {
			case 327:
				loginIm();
				break;
			case 328:
				showToast(errorMessage);
				break;
			case 122:
				showToast(getString(R.string.dlConnectError));
				break;
			default:
				break;
			}
		}
	};
}
