package com.pridevio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化.
 */
public class DateUtils {

	/**
	 * @param time milliseconds since the epoch
	 * @return "yyyy-MM-dd HH:mm:ss"
	 */
	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}
}
