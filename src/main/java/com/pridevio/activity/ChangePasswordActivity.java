/*
 * Lets the signed-in user change their password through a form whose name field is prefilled from
 * the session's UserInfo. On confirm the form is checked locally, then a ModifyPasswordRequest is
 * sent through sendRequest. The result code comes back in onTaskResult, which forwards it to
 * messageHandler to show a toast or close the screen. On success it also stores the new password,
 * passed through DesUtils.encrypt, in currentUser and saves it through the session manager.
 * currentUser is loaded in initViews and shared by the prefill, the request and the save, so
 * initViews must run before any click or result.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ModifyPasswordRequest;
import com.pridevio.utils.DesUtils;

public class ChangePasswordActivity extends BaseActivity {

	private TextView backButton;
	private TextView confirmButton;
	private TextView titleView;

	private EditText userNameInput;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;

	/**
	 * Loaded once in initViews; userType 1 selects the pupil username, and any other value selects
	 * the parent username.
	 */
	private UserInfo currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_activity);
		initViews();
	}

	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setText(R.string.btn_cancel);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		confirmButton = (TextView) findViewById(R.id.btn_common);
		confirmButton.setText(R.string.buttonOK);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.change_password);
		titleView.setVisibility(View.VISIBLE);

		userNameInput = (EditText) findViewById(R.id.user_name);

		currentUser = ClientApplication.getInstance().getSessionManager().getUserInfo(this);
		// Only 1 shows pupilUsername; every other userType, not just 2, shows parentUsername.
		if (currentUser.userType == 1) {
			userNameInput.setText(currentUser.pupilUsername);
		} else {
			userNameInput.setText(currentUser.parentUsername);
		}
		oldPasswordInput = (EditText) findViewById(R.id.old_password);
		newPasswordInput = (EditText) findViewById(R.id.new_password);
		confirmPasswordInput = (EditText) findViewById(R.id.confirm_new_password);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// No enter animation (0) for the screen underneath, and the closing screen slides right,
		// matching the cancel and success paths.
		overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Cancel closes the screen without sending anything, so typed input is dropped.
			finish();
			overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
			break;

		case R.id.btn_common:
			// Checks run in a fixed order and stop at the first failure, so only one toast shows.
			// For example, old "a", new "b", confirm "c" stops at the mismatch check, before the
			// old-equals-new check.
			String oldPassword = oldPasswordInput.getText().toString();
			if (TextUtils.isEmpty(oldPassword)) {
				Toast.makeText(this, getResources().getString(R.string.old_password_empty), Toast.LENGTH_SHORT).show();
				return;
			}

			String newPassword = newPasswordInput.getText().toString();
			if (TextUtils.isEmpty(newPassword)) {
				Toast.makeText(this, getResources().getString(R.string.new_password_empty), Toast.LENGTH_SHORT).show();
				return;
			}

			String confirmPassword = confirmPasswordInput.getText().toString();
			if (TextUtils.isEmpty(confirmPassword)) {
				Toast.makeText(this, getResources().getString(R.string.confirm_new_password_empty), Toast.LENGTH_SHORT).show();
				return;
			}

			if (!confirmPassword.equals(newPassword)) {
				Toast.makeText(this, getResources().getString(R.string.confirm_new_password_error), Toast.LENGTH_SHORT).show();
				return;
			}

			if (oldPassword.equals(newPassword)) {
				Toast.makeText(this, getResources().getString(R.string.old_password_equal_new), Toast.LENGTH_SHORT).show();
				return;
			}

			// The name sent is taken from currentUser, not from the name field, so edits to that
			// field are never sent.
			String userName = null;
			if (currentUser.userType == 1) {
				userName = currentUser.pupilUsername;
			} else {
				userName = currentUser.parentUsername;
			}
			ModifyPasswordRequest passwordRequest = new ModifyPasswordRequest(userName, oldPassword, newPassword, currentUser.userType);
			// The passwords go into the request as typed, and this activity is the callback that
			// receives the outcome in onTaskResult.
			sendRequest(passwordRequest, this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onTaskResult(int resultFlag, BaseRequest request) {
		// Each code is relayed as a message whose what value is the same number; any other code is
		// ignored without feedback.
		switch (resultFlag) {
		case 139: // wrong user name or password
			messageHandler.sendEmptyMessage(139);
			break;
		case 140: // modification failed
			messageHandler.sendEmptyMessage(140);
			break;
		case 141: // modification succeeded
			messageHandler.sendEmptyMessage(141);
			// The new password is read from the field again when the result arrives, not from a
			// copy kept at send time.
			String newPassword = newPasswordInput.getText().toString();
			// Only userType 1 or 2 updates a stored password; any other type still saves
			// currentUser, but with no password changed.
			if (currentUser.userType == 1) {
				currentUser.pupilPassword = DesUtils.encrypt(newPassword);
			} else if (currentUser.userType == 2) {
				currentUser.parentPassword = DesUtils.encrypt(newPassword);
			}
			ClientApplication.getInstance().getSessionManager().saveUserInfo(this, currentUser, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the activity, and the toasts and finish run there.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 141:
				Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.modify_password_success), Toast.LENGTH_SHORT).show();
				// Only success closes the screen; both error codes leave the form open for another
				// try.
				finish();
				overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
				break;
			case 139:
				Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.username_or_password_error), Toast.LENGTH_SHORT).show();
				break;
			case 140:
				Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.modify_password_failed), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
