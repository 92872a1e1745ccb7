package com.pridevio.player;

import com.myapplication.util.TimeUtils;
import com.pridevio.utils.CommonUtils;

/**
 * 播放器的时间文字: "分:秒", 超过一小时为"时:分:秒"; 以及数字文字的解析
 */
public class TimeFormatter {

	public static String format(int millis) {
		return millis >= 3600 * 1000 ? TimeUtils.formatDuration(millis) : CommonUtils.formatDuration(millis);
	}

	public static int parse(String text) {
		return Integer.parseInt(text.trim());
	}
}
