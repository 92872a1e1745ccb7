/*
 * Drives the forgotten-password screen: the user enters a phone number, asks for a verification
 * code, types it in, and is then sent to PasswordActivity with the number and code. Asking for a
 * code sends a VerificationCodeRequest and starts a 60-second countdown on the code button. The
 * code that the request returns arrives in onTaskResult and is kept for checking on submit. When
 * PasswordActivity reports RESULT_OK, this screen passes the same result back to its caller and
 * closes.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.VerificationCodeRequest;
import com.pridevio.utils.CommonUtils;

public class ForgetPasswordActivity extends BaseActivity {

	/**
	 * Request code matched in onActivityResult to recognise the return from PasswordActivity.
	 */
	private static final int PASSWORD_REQUEST_CODE = 1;
	private EditText phoneEdit;
	private EditText verifyCodeEdit;
	private Button verifyCodeButton;
	/**
	 * Seconds left before another code may be requested; zero or below means a new request is
	 * allowed.
	 */
	private int countdownSeconds = 0;
	/**
	 * Holds the code read from the finished VerificationCodeRequest; it stays null until that
	 * result arrives.
	 */
	private String serverVerifyCode;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_forget_password);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_password_back:
			finish();
			break;
		case R.id.btn_get_verify_code:
			String phoneNum = phoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				CommonUtils.shakeView(getApplicationContext(), phoneEdit);
				return;
			}
			if (!CommonUtils.isValidFormat(phoneNum)) {
				Toast.makeText(ForgetPasswordActivity.this, getString(R.string.phonenumber_error_toast), Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty field shakes and a bad format shows a toast; only a number passing both
			// checks reaches the request.
			startCountdown(phoneNum);
			break;
		case R.id.btn_submit_password:
			String phone = phoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				CommonUtils.shakeView(getApplicationContext(), phoneEdit);
				return;
			}
			String verifyCode = verifyCodeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(verifyCode)) {
				CommonUtils.shakeView(getApplicationContext(), verifyCodeEdit);
				return;
			}
			// The comparison only runs once a code has been received; before that, any non-empty
			// code passes through to the next screen.
			if (!TextUtils.isEmpty(serverVerifyCode) && !serverVerifyCode.equals(verifyCode)) {
				Toast.makeText(ForgetPasswordActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent forgetIntent = new Intent(ForgetPasswordActivity.this, PasswordActivity.class);
			forgetIntent.putExtra("notifyType", 2);
			forgetIntent.putExtra("phoneNumber", phone);
			forgetIntent.putExtra("verifyCode", verifyCode);
			// Started for a result so that a successful password change also closes this screen,
			// through onActivityResult.
			startActivityForResult(forgetIntent, PASSWORD_REQUEST_CODE);
			break;
		}
	}

	@Override
	public void onTaskResult(int requestCode, BaseRequest request) {
		switch (requestCode) {
		// Only results under request code 120 that carry a VerificationCodeRequest update the
		// stored code; all other results are ignored.
		case 120:
			if (request instanceof VerificationCodeRequest) {
				serverVerifyCode  = ((VerificationCodeRequest)request).getVerifyCodeResult();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		findViewById(R.id.iv_password_back).setOnClickListener(this);
		findViewById(R.id.btn_submit_password).setOnClickListener(this);
		verifyCodeButton = (Button) findViewById(R.id.btn_get_verify_code);
		verifyCodeButton.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.et_phone_number);
		verifyCodeEdit = (EditText) findViewById(R.id.et_input_verify_code);
	}

	@Override
	public void initData() {
	}

	private void startCountdown(String phoneNum) {
		// Taps while the countdown is above zero send nothing, so a second request cannot go out
		// until the count is back at zero.
		if (countdownSeconds <= 0) {
			requestVerifyCode(phoneNum);
			countdownSeconds = 60;
			handler.post(countdownTask);
		}
	}

	private void requestVerifyCode(String phoneNum) {
		VerificationCodeRequest verifyRequest = new VerificationCodeRequest(ForgetPasswordActivity.this, phoneNum);
		verifyRequest.setVerifyCodeResult("cth");
		sendRequest(verifyRequest, this);
	}

	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if (countdownSeconds == 0) {
				verifyCodeButton.setBackgroundColor(getResources().getColor(R.color.half_white));
				verifyCodeButton.setText(getResources().getString(R.string.get_verify_code));
			} else {
				verifyCodeButton.setBackgroundColor(getResources().getColor(R.color.gray));
				// Post-decrement shows the current value and then lowers it: the first tick shows
				// 60, later ticks show 59 down to 1, and the tick after 1 finds zero and restores
				// the button, about 60 seconds after the click.
				verifyCodeButton.setText(String.format(getResources().getString(R.string.verify_code_sended_format), countdownSeconds--));
				handler.postDelayed(this, 1000l);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PASSWORD_REQUEST_CODE:
				// Reports success to whichever screen started this one before closing.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
