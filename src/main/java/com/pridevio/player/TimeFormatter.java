package com.pridevio.player;

import java.util.Locale;

/**
 * 播放器的时间文字: 毫秒与"分:秒"(超过一小时为"时:分:秒")之间的转换, 以及数字文字的解析
 */
public class TimeFormatter {

	public static String format(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
	}

	public static int parse(String text) {
		return Integer.parseInt(text.trim());
	}
}
