/*
 * Lets the user enter and confirm a password, either to continue registration or to change the
 * password and log in, depending on the notifyType extra read in initData. After validation,
 * registration passes the password on to the grade-selection screen, while a password change sends
 * a LoginTask with the phone number and verification code from the intent. onTaskResult maps each
 * task code to a uiHandler message, so dialogs, toasts and navigation happen in handleMessage,
 * which always dismisses the loading dialog first.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.LoginTask;
import com.pridevio.request.TopicListRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.ThemeDialog;

/**
 * 密码设置界面
 */
public class PasswordActivity extends BaseActivity {

	public final static int TYPE_REGISTER = 1;
	public final static int TYPE_CHANGE_PASSWORD = 2;

	/**
	 * Intent extra key whose value selects TYPE_REGISTER or TYPE_CHANGE_PASSWORD; when it is
	 * absent the value defaults to 0, and submitting then validates the input but starts nothing.
	 */
	public final static String NOTIFY_TYPE_KEY = "notifyType"; // 跳转类型
	private EditText passwordInput; // 密码
	private EditText confirmInput; // 确认密码
	private Button submitButton; // 提交按钮
	private String phoneNumber;// 手机号
	private String verifyCode; // 验证码号
	private TextView titleView; // 顶部标题
	private Dialog loadingDialog;
	private UserInfo userInfo;
	private int notifyType;
	/**
	 * The user type from the last successful LoginTask; message 101 navigates to the main screen
	 * only when it equals 1.
	 */
	private int updateType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = null;
		switch (v.getId()) {
		case R.id.rl_password_container:
			// The keyboard is hidden on a background tap only when the window's soft input mode is
			// unspecified.
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			}
			break;
		case R.id.iv_password_back:
			finish();
			break;
		case R.id.btn_submit_password: //提交密码
			String password = passwordInput.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				// An empty or all-space entry shakes the field instead of showing a toast.
				CommonUtils.shakeView(getApplicationContext(), passwordInput);
				return;
			}

			if (isValidPassword(password)) {

				String confirm = confirmInput.getText().toString().trim();
				if (TextUtils.isEmpty(confirm)) {
					CommonUtils.shakeView(getApplicationContext(), confirmInput);
					return;
				}
				if (!password.equals(confirm)) {
					Toast.makeText(PasswordActivity.this, "两次的密码不一致",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Both inputs have already been trimmed and checked to match, so confirm and
				// password hold the same text here.
				switch (notifyType) {
				case TYPE_REGISTER:
					Intent intent = new Intent(PasswordActivity.this,
							SelectGradeActivity.class);
					intent.putExtra("updateType", 1);
					intent.putExtra("password", confirm);
					startActivity(intent);
					break;
				case TYPE_CHANGE_PASSWORD: // 修改密码
					showLoading();
					sendRequest(new LoginTask(PasswordActivity.this,
							phoneNumber, confirm, verifyCode,
							TYPE_CHANGE_PASSWORD), PasswordActivity.this);
					break;
				}
			}
			break;
		}
	}

	/**
	 * 判断密码是否合法
	 */
	private boolean isValidPassword(String pas) {
		boolean isValid = false;
		// The length checks run first, and the pattern then limits the password to 6–16
		// characters. A 20-character alphanumeric password therefore passes both length checks but
		// fails the pattern, so it gets the illegal-characters toast.
		if (pas.length() > 25) {
			Toast.makeText(PasswordActivity.this, "密码太长！", Toast.LENGTH_SHORT)
					.show();
		} else if (pas.length() < 6) {
			Toast.makeText(PasswordActivity.this, "密码太简单！", Toast.LENGTH_SHORT)
					.show();
		} else if (!pas.matches("^[a-zA-Z0-9! @ # $ % ?_+^_=-]{6,16}$")) {
			Toast.makeText(PasswordActivity.this, "密码包含非法字符！",
					Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}
	
	
	
	public void showMultipleAccountsTip() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_tip_continue_or_end_learn, null, false);
		TextView contentView = (TextView) view
				.findViewById(R.id.tv_tip_content);
		contentView.setText(getString(R.string.tip_update_password_contains_more_account));
		// The OK button opens the login screen, reports RESULT_OK to the caller and closes this
		// screen. Cancel only dismisses the dialog, and touching outside cannot close it.
		ThemeDialog d = new ThemeDialog.ThemeDialogBuilder(PasswordActivity.this).setCustomView(view).setPositiveButton(R.string.buttonOK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Intent intent = new Intent(PasswordActivity.this,LoginActivity.class);
						startActivity(intent);
						setResult(Activity.RESULT_OK);
	                 	finish();
					}
				}).setNegativeButton(R.string.buttonCancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).create();
		d.setCanceledOnTouchOutside(false);
		d.show();
        
		
	
	}

	/**
	 * Set before message 102 is posted, so the failure toast shows either the fixed text or the
	 * LoginTask's own error.
	 */
	private String errorMessage;

	@Override
	public void onTaskResult(int taskCode, BaseRequest request) {
		switch (taskCode) {
		
		case 114:
			uiHandler.sendEmptyMessage(114);
			break;
		case 163:
			uiHandler.sendEmptyMessage(163);
			break;
		case 329:
			uiHandler.sendEmptyMessage(329);
			break;
			
			
		case 113:
			// Task code 113 is routed to handler message 101, which sends the user to the main
			// screen when updateType is 1.
			uiHandler.sendEmptyMessage(101);
			break;
		case 101:
			// A login that returns a positive pupil id sends a TopicListRequest and posts nothing
			// yet, so the loading dialog stays up until a later result is handled.
			if (request instanceof LoginTask) {
				int perfectTag = ((LoginTask) request).getPupilId();
				updateType =  ((LoginTask) request).getUserType();
				if (perfectTag > 0) {
					sendRequest(
							new TopicListRequest(this, perfectTag, null, 0),
							this);
				} else {
					errorMessage = "密码修改成功，登录失败，请重新登录";
					uiHandler.sendEmptyMessage(102);
				}
			}
			break;
		case 102:
			if (request instanceof LoginTask) {
				errorMessage = ((LoginTask) request).getErrorMessage();
			}
			uiHandler.sendEmptyMessage(102);
			break;
		case 368:
			uiHandler.sendEmptyMessage(368);
			break;
		}
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			case 329:
				showMultipleAccountsTip();
				// The same tip text appears both in the dialog and in a long toast.
				Toast.makeText(PasswordActivity.this,PasswordActivity.this.getResources().getString(R.string.tip_update_password_contains_more_account), Toast.LENGTH_LONG).show();
				break;

			case 163:
				Toast.makeText(PasswordActivity.this,PasswordActivity.this.getResources().getString(R.string.dlConnectError), Toast.LENGTH_SHORT).show();
				break;
			case 368:
				showToast("该手机号未注册过，请用验证码的方式登录");
				break;
			case 114:
				Intent intent1 = new Intent(PasswordActivity.this,MainActivity.class);
				startActivity(intent1);
				// RESULT_OK is set before finish() so the activity that started this screen
				// receives it.
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 101:
				if (updateType == 1) {
					Intent intent = new Intent(PasswordActivity.this,
							MainActivity.class);
					startActivity(intent);
					setResult(Activity.RESULT_OK);
					finish();
				}
				break;
			case 102: // 登录失败

				Toast.makeText(PasswordActivity.this, errorMessage,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initViews() {
		findViewById(R.id.rl_password_container).setOnClickListener(this);
		findViewById(R.id.iv_password_back).setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.btn_submit_password);
		submitButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_password_title);
		passwordInput = (EditText) findViewById(R.id.et_input_password);
		confirmInput = (EditText) findViewById(R.id.et_confirm_password);
	}

	@Override
	public void initData() {
		userInfo = ClientApplication.getInstance().getSessionManager()
				.getUserInfo((Context) this);
		Intent intent = getIntent();
		// Reads the mode and the phone number and verification code that LoginTask needs for a
		// password change.
		notifyType = intent.getIntExtra(NOTIFY_TYPE_KEY, 0);
		phoneNumber = intent.getStringExtra("phoneNumber");
		verifyCode = intent.getStringExtra("verifyCode");
		// Change-password mode relabels the hints, the title and the button; registration keeps
		// the layout's defaults.
		if (notifyType == TYPE_CHANGE_PASSWORD) {
			passwordInput.setHint(getString(R.string.new_password));
			confirmInput.setHint(getString(R.string.confirm_new_password));
			titleView.setText(getString(R.string.change_password));
			submitButton.setText(getString(R.string.login_text));
		} 
	}

	/**
	 * 打开等待框
	 */
	public void showLoading() {
		// A dialog is created only when none exists, so repeated calls while one is open do not
		// stack dialogs.
		if(loadingDialog == null){
			loadingDialog = DialogHelper.createProgressDialog(this);
			loadingDialog.show();
		}
		
	}

	/**
	 * 关闭等待框
	 */
	public void hideLoading() {
		if(loadingDialog !=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
			// Clearing the field lets the next showLoading create a fresh dialog.
			loadingDialog = null;
		}
	}
}
