package com.pridevio.utils.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 打开界面, 参数放在 extras 里
 */
public class ActivityLauncher {

	public static void start(Activity activity, Class<? extends Activity> type, Bundle args) {
		activity.startActivity(new Intent(activity, type).putExtras(args));
	}

	public static void startForResult(Activity activity, Class<? extends Activity> type, Bundle args, int requestCode) {
		activity.startActivityForResult(new Intent(activity, type).putExtras(args), requestCode);
	}
}
