package com.pridevio.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框: a dark box with a spinning indicator and "加载中...".
 */
public class DialogHelper {

	public static Dialog createRotateDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = CommonUtils.dpToPx(20);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(CommonUtils.dpToPx(8));
		content.setBackgroundDrawable(background);

		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		content.addView(progress, new LinearLayout.LayoutParams(CommonUtils.dpToPx(40), CommonUtils.dpToPx(40)));

		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setTextColor(Color.WHITE);
		text.setTextSize(14);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = CommonUtils.dpToPx(10);
		content.addView(text, textParams);

		dialog.setContentView(content);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static Dialog createProgressDialog(Context context) {
		return createRotateDialog(context);
	}

	public static Dialog createLoadingDialog(Context context) {
		return createRotateDialog(context);
	}
}
