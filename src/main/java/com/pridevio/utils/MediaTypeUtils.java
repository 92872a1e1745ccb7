package com.pridevio.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 根据文件扩展名判断媒体类型.
 */
public class MediaTypeUtils {

	private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "amr", "wav", "aac", "m4a", "ogg", "wma", "flac", "mid", "3ga");

	private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "rm", "mpg", "mpeg", "m4v", "webm");

	public static boolean isAudioFile(String path) {
		return AUDIO_EXTENSIONS.contains(getExtension(path));
	}

	public static boolean isVideoFile(String path) {
		return VIDEO_EXTENSIONS.contains(getExtension(path));
	}

	private static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
	}
}
