/*
 * Process-wide holder of the logged-in account. init creates a single instance bound to the
 * application context and the application's session store. getUsername and getUserId reload the
 * logged-in user from that store into the public userInfo field. The two dialog methods wipe that
 * user's saved preference entries and send the user back to LoginActivity. Both dialogs read
 * whatever userInfo the last getUsername or getUserId call loaded, so one of those must run first
 * or no entries are wiped.
 */
package com.pridevio.request;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.LoginActivity;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.UserInfo;
import com.pridevio.db.TopicLoader;
import com.pridevio.view.ThemeDialog;

public class AccountManager {
	public static final String NO_AUTH_CODE = "NO_AUTH";
	private static AccountManager instance;
	private ThemeDialog dialog;

	/**
	 * Only the first call creates the instance, and later calls with another context are ignored.
	 * getInstance returns null until this has run.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new AccountManager(context);
		}
	}

	public static AccountManager getInstance() {
		return instance;
	}

	private Context context;
	private TopicLoader userStore;

	public AccountManager(Context context) {
		// The application context is kept so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
		userStore = ClientApplication.getInstance().getSessionManager();
	}

	public UserInfo userInfo;

	/**
	 * Looks up the stored value under the current user's username key. A userType of 2 uses
	 * parentUsername, any other type uses pupilUsername, and a missing user or an empty key gives
	 * null.
	 */
	public String getUsername() {
		AppPreferences pref = AppPreferences.getInstance();
		userInfo = userStore.getLoginedUser(context);
		if (userInfo != null && userInfo.userType != 2) {
			String rememberName = userInfo.pupilUsername;
			if (!TextUtils.isEmpty(rememberName)) {
				return pref.getString(rememberName);
			}
		} else if (userInfo != null && userInfo.userType == 2) {
			String rememberName = userInfo.parentUsername;
			if (!TextUtils.isEmpty(rememberName)) {
				return pref.getString(rememberName);
			}
		}
		return null;
	}

	/**
	 * Returns the id as a query value. A pupil id 15 gives "15" and a parent id 42 gives
	 * "42&user_type=parent", so the parameter suffix travels with it. A missing user or an id of
	 * -1 gives "-1".
	 */
	public String getUserId() {
		userInfo = userStore.getLoginedUser(context);
		if (userInfo != null && userInfo.userType != 2) {
			if (userInfo.pupilId != -1) {
				return String.valueOf(userInfo.pupilId);
			}
		} else if (userInfo != null && userInfo.userType == 2) {
			if (userInfo.parentId != -1) {
				return userInfo.parentId + "&user_type=parent";
			}
		}
		return String.valueOf(-1);
	}

	public void showForceLogoutDialog(final Context context) {
		// The dialog field stops a second forced-logout dialog from stacking while one is still
		// shown.
		if (dialog != null && dialog.isShowing())
			return;
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.jjwUserId)) {
				AppPreferences.getInstance().putStringValue(
						userInfo.jjwUserId, null);
			}
			// Only user types 1 and 2 have their remembered username entry cleared; other types
			// keep it.
			if (userInfo.userType == 1)// 学生
				AppPreferences.getInstance().putString2(
						userInfo.pupilUsername, null);
			else if (userInfo.userType == 2) {
				AppPreferences.getInstance().putString2(
						userInfo.parentUsername, null);
			}
		}
		dialog = new ThemeDialog.Builder(context)
				.setMessage("\u6e29\u99a8\u63d0\u793a")
				.setTitle("\u60a8\u7684\u8d26\u53f7\u53ef\u80fd\u5df2\u7ecf\u5728\u522b\u7684\u624b\u673a\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff1f")
				.setPositiveButton("\u786e\u5b9a",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(context,
										LoginActivity.class);
								// NEW_TASK lets the login screen start from a non-activity
								// context. The login status is cleared and every activity finished
								// only after the user confirms.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
								userStore.clearLoginStatus(context);
								ClientApplication.getInstance()
										.finishAllActivities();
							}
						}).create();
		// Back and outside touches cannot dismiss the dialog, so confirming is the only way out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 显示登出对话框
	 */
	public void showLogoutDialog(final Context context) {
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.jjwUserId)) {
				AppPreferences.getInstance().putStringValue(
						userInfo.jjwUserId, null);
			}
			if (userInfo.userType == 1)// 学生
				AppPreferences.getInstance().putString2(
						userInfo.pupilUsername, null);
			else if (userInfo.userType == 2) {
				AppPreferences.getInstance().putString2(
						userInfo.parentUsername, null);
			}

		}

		// Unlike the forced dialog, this one clears the login status before it appears, so
		// cancelling still leaves the user logged out.
		userStore.clearLoginStatus(context);
		ThemeDialog dialog = new ThemeDialog.Builder(context)
				.setMessage("\u6e29\u99a8\u63d0\u793a")
				.setTitle("\u60a8\u7684\u8d26\u53f7\u53ef\u80fd\u5df2\u7ecf\u5728\u522b\u7684\u624b\u673a\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff1f")
				.setPositiveButton("\u786e\u5b9a",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(context,
										LoginActivity.class);
								context.startActivity(intent);
							}
						})
				.setNegativeButton("\u53d6\u6d88",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).create();
		// The system alert window type lets the dialog show without an activity window; on Android
		// this needs the overlay permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
}
