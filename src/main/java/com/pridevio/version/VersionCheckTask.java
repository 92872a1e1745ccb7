package com.pridevio.version;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pridevio.common.AppConfig;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.MessageUtils;
import com.pridevio.view.ThemeDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 检查新版本: asks the app's server (dataType checkVersion) for its latest version
 * ({flag:0,data:{versionCode,versionName,downloadUrl,updateInfo}}) and compares the versionCode with
 * the installed one. When the server has a newer version a ThemeDialog offers the download (the
 * download address opens in the browser).
 *
 * <p>silent: an automatic check (push, UserSessionHelper.checkUpdate) speaks only when there is a newer
 * version; a check the user asked for (the "检查更新" entries, silent false) also tells that the app is
 * up to date or that the check failed.
 */
public class VersionCheckTask extends AsyncTask<Void, Void, JSONObject> {

	private Context context;
	private boolean silent;

	public VersionCheckTask(Context context, boolean silent) {
		this.context = context;
		this.silent = silent;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("dataType", "checkVersion");
			BaseRequest request = new BaseRequest(AppConfig.getInstance().getRequestUrl(VersionCheckTask.class.toString()));
			return new JSONObject(NetworkUtils.sendRequest(request, data));
		} catch (Exception e) {
			Logger.error("----VersionCheckTask failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		JSONObject data = result == null ? null : result.optJSONObject("data");
		if (result == null || result.optInt("flag", 1) != 0 || data == null) {
			if (!silent) {
				MessageUtils.showToast(context, result == null ? "检查更新失败，请检查您的网络!"
						: result.optString("msg", "检查更新失败，请重试!"));
			}
			return;
		}
		PackageInfo installed;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Logger.error("----VersionCheckTask no package info", e);
			return;
		}
		if (data.optInt("versionCode") > installed.versionCode) {
			showUpdateDialog(installed.versionName, data.optString("versionName"), data.optString("updateInfo"),
					data.optString("downloadUrl"));
		} else if (!silent) {
			MessageUtils.showToast(context, "当前已是最新版本");
		}
	}

	private void showUpdateDialog(String currentName, String newName, String updateInfo, final String downloadUrl) {
		String text = "发现新版本 V" + newName + "（当前版本 V" + currentName + "），是否立即下载？";
		if (!TextUtils.isEmpty(updateInfo)) {
			text += "\n" + updateInfo;
		}
		ThemeDialog dialog = new ThemeDialog.ThemeDialogBuilder(context).setMessage("版本更新").setTitle(text)
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.startActivity(CommonUtils.buildBrowserIntent(context, downloadUrl)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		if (!(context instanceof Activity)) {
			// 推送服务里的检查: 没有页面, 用系统浮层
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			// 不能显示浮层: 用提示代替
			MessageUtils.showToast(context, "发现新版本 V" + newName);
		}
	}
}
