package com.pridevio.utils.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.pridevio.activity.ClientApplication;

/**
 * 提示
 */
public class ToastUtils {

	public static void show(String message) {
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(ClientApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
		}
	}
}
