package com.pridevio.version;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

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
 * 检查新版本 (dataType checkVersion): offers the download when the server's versionCode is newer.
 * silent: an automatic check says nothing when there is no newer version or the check failed.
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
						context.startActivity(CommonUtils.buildBrowserIntent(context, downloadUrl)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}).setNegativeButton("以后再说", null).create();
		MessageUtils.showDialog(context, dialog, "发现新版本 V" + newName);
	}
}
