package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showLoading(false);
			switch (msg.what) {
			case 327:
				startActivity(new Intent(SelectGradeActivity.this, MainActivity.class));
				app.finishAllActivities();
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
