package com.pridevio.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 事件统计: counts a named user action (Umeng analytics custom event).
 */
public class AnalyticsEvents {

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}
}
