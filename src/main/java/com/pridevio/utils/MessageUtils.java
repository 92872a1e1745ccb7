package com.pridevio.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;
import android.widget.Toast;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.view.ThemeDialog;

/**
 * 推送消息的展示: status-bar notifications, a dialog and a toast.
 */
public class MessageUtils {

	private static final String CHANNEL_ID = "cuotiben_push";

	/**
	 * Shows a notification; tapping it opens target with the extra "msgType".
	 */
	public static void showNotification(Context context, int id, String text, String msgType, Class<?> target) {
		Intent intent = new Intent(context, target);
		intent.putExtra("msgType", msgType);
		notify(context, id, text, intent);
	}

	/**
	 * Shows a notification about an asked topic; tapping it opens AnswerDetailActivity (extra "topicInfo").
	 */
	public static void showTopicNotification(Context context, int id, String title, CreateTopicInfo topicInfo) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.pridevio.activity.AnswerDetailActivity");
		intent.putExtra("topicInfo", topicInfo);
		notify(context, id, title, intent);
	}

	public static void showDialog(Context context, String message) {
		showDialog(context, new ThemeDialog.ThemeDialogBuilder(context).setMessage("提示").setTitle(message)
				.setPositiveButton("确定", null).create(), message);
	}

	/**
	 * Shows the dialog, over other apps when context is not an activity (push service); a toast of
	 * fallback instead when that is not allowed.
	 */
	public static void showDialog(Context context, ThemeDialog dialog, String fallback) {
		if (!(context instanceof Activity)) {
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			showToast(context, fallback);
		}
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	private static void notify(Context context, int id, String text, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingIntent);
		manager.notify(id, builder.build());
	}
}
