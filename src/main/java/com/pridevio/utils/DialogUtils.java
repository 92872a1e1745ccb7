package com.pridevio.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框工具: the same loading dialog as DialogHelper.
 */
public class DialogUtils {

	public static Dialog createProgressDialog(Context context) {
		return DialogHelper.createProgressDialog(context);
	}
}
