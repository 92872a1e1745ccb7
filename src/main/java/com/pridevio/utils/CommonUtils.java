package com.pridevio.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.AppPreferences;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.view.ThemeDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 通用工具.
 */
public class CommonUtils {

	/** 屏幕密度, set by initDensity() when the application starts */
	public static float density = 1.0f;

	private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

	private static final List<String> PRIMARY_GRADES = Arrays.asList("一年级", "二年级", "三年级", "四年级", "五年级", "六年级");

	private static final List<String> JUNIOR_HIGH_GRADES = Arrays.asList("七年级", "八年级", "九年级", "初一", "初二", "初三");

	private static final List<String> SENIOR_HIGH_GRADES = Arrays.asList("高一", "高二", "高三");

	private static final String BOUNDARY = "----CuoTiBenFormBoundary";

	private static final Random random = new Random();

	// ------------------------------------------------------------ 尺寸

	public static void initDensity(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static int dpToPx(int dp) {
		return (int) (dp * density + 0.5f);
	}

	public static int dip2px(int dp) {
		return dpToPx(dp);
	}

	public static int dp2px(int dp) {
		return dpToPx(dp);
	}

	public static int getScreenWidth(Context context) {
		return ScreenUtils.getScreenWidth(context);
	}

	// ------------------------------------------------------------ 字符串、文件名

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** true for null, blank and the text "null" */
	public static boolean isNullString(String str) {
		return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean isInvalid(String str) {
		return isNullString(str);
	}

	/** 当前时间字符串 (Event.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS) */
	public static String getCurrentTimeString() {
		return new SimpleDateFormat(Event.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS, Locale.CHINA).format(new Date());
	}

	public static String createKeySuffix() {
		return getCurrentTimeString();
	}

	public static String getFileNameSuffix() {
		return getCurrentTimeString();
	}

	/** the time plus a random number below bound */
	public static String createRandomKeySuffix(long bound) {
		return getCurrentTimeString() + random.nextInt((int) bound);
	}

	public static String md5Hex(String str) {
		return BitmapCache.md5(str);
	}

	public static String hash(String str) {
		return md5Hex(str);
	}

	// ------------------------------------------------------------ 时间

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** today 00:00 local time, in milliseconds */
	public static long getTodayStartMillis() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static long getTodayStartTime() {
		return getTodayStartMillis();
	}

	/** the date one month ago, "yyyy-MM-dd" */
	public static String getLastMonthDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -1);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
	}

	/** "mm:ss" of a duration in milliseconds */
	public static String formatDuration(long millis) {
		long seconds = millis / 1000;
		return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** length of an audio or video file in seconds, 0 when it cannot be read */
	public static int getVideoDurationSeconds(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
		} catch (RuntimeException e) {
			Logger.error("getVideoDurationSeconds: " + path, e);
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	// ------------------------------------------------------------ 年级、科目

	/** 小学 */
	public static boolean isPrimaryGrade(Context context, String grade) {
		return PRIMARY_GRADES.contains(grade);
	}

	/** 初中 */
	public static boolean isJuniorHighSchool(Context context, String grade) {
		return JUNIOR_HIGH_GRADES.contains(grade);
	}

	public static boolean isJuniorHighGrade(Context context, String grade) {
		return isJuniorHighSchool(context, grade);
	}

	/** 高中 */
	public static boolean isSeniorHighSchool(Context context, String grade) {
		return SENIOR_HIGH_GRADES.contains(grade);
	}

	public static boolean isSeniorHighGrade(Context context, String grade) {
		return isSeniorHighSchool(context, grade);
	}

	/** Chinese name of a subject type ("math" -> "数学"), "" when unknown */
	public static String getSubjectCode(String subjectType) {
		int index = Arrays.asList(SubjectUtils.KEYS).indexOf(subjectType);
		return index < 0 ? "" : SubjectUtils.NAMES[index];
	}

	public static String getSubjectName(String subjectType) {
		return getSubjectCode(subjectType);
	}

	/** 科目存库 as "type/name,type/name" */
	public static void saveSubjects(List<SubjectInfo> subjects, UserInfo user) {
		StringBuilder sb = new StringBuilder();
		for (SubjectInfo subject : subjects) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(subject.subjectType).append('/').append(subject.subjectName);
		}
		AppPreferences.getInstance().setSubjectInfos(sb.toString());
	}

	// ------------------------------------------------------------ 输入检查

	public static boolean isPhoneNumber(String phoneNumber) {
		return phoneNumber != null && PHONE_NUMBER.matcher(phoneNumber).matches();
	}

	public static boolean isValidFormat(String phoneNumber) {
		return isPhoneNumber(phoneNumber);
	}

	/** 抖动控件 */
	public static void shakeView(Context context, View view) {
		float distance = 8 * context.getResources().getDisplayMetrics().density;
		TranslateAnimation shake = new TranslateAnimation(0, distance, 0, 0);
		shake.setDuration(500);
		shake.setInterpolator(new CycleInterpolator(4));
		view.startAnimation(shake);
	}

	public static void markEmptyInput(Context context, EditText input) {
		shakeView(context, input);
	}

	// ------------------------------------------------------------ 系统

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkConnected(Context context) {
		return NetworkUtils.isNetworkConnected(context);
	}

	public static Intent buildBrowserIntent(Context context, String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/** 确认对话框 "确定"/"取消": heading as the ThemeDialog's message, text as its title */
	public static ThemeDialog createDialog(Context context, String heading, String text,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		return new ThemeDialog.ThemeDialogBuilder(context).setMessage(heading).setTitle(text)
				.setPositiveButton("确定", okListener).setNegativeButton("取消", cancelListener).create();
	}

	// ------------------------------------------------------------ 上传

	/**
	 * 上传文件 with the user's ids and, for a topic image (key not null), "urlKey" and "imageType" topic|answer.
	 * @return the HTTP status, -1 when the request failed
	 */
	public static int uploadFileWithInfo(File file, String url, String key, boolean isTopicImage, UserInfo user) {
		Map<String, String> fields = userFields(user);
		if (key != null) {
			fields.put("urlKey", key);
			fields.put("imageType", isTopicImage ? "topic" : "answer");
		}
		return postFile(file, url, fields, null);
	}

	public static int uploadImageFile(File file, String url, String key, boolean isTopicImage, UserInfo user) {
		return uploadFileWithInfo(file, url, key, isTopicImage, user);
	}

	/** 上传文件 with the user's ids; the HTTP status, -1 when the request failed */
	public static int uploadFileWithUserInfo(File file, String url, UserInfo user) {
		return uploadFileWithInfo(file, url, null, false, user);
	}

	public static int uploadVoiceFile(File file, String url, UserInfo user) {
		return uploadFileWithUserInfo(file, url, user);
	}

	/** 上传文件; the new file's id ({"flag":0,"data":{"id":n}}), -1 when the upload failed */
	public static int uploadFileWithParams(File file, String url, Map<String, String> params) {
		StringBuilder response = new StringBuilder();
		if (postFile(file, url, params, response) != HttpURLConnection.HTTP_OK) {
			return -1;
		}
		try {
			JSONObject json = new JSONObject(response.toString());
			JSONObject data = json.optJSONObject("data");
			return json.optInt("flag", 1) == 0 && data != null ? data.optInt("id", -1) : -1;
		} catch (Exception e) {
			Logger.error("uploadFileWithParams: " + response, e);
			return -1;
		}
	}

	/** 上传题目图片做识别; the server's "flag" (0 = recognised), -1 when the request failed */
	public static int uploadOcrImage(File file, String url, Map<String, String> params) {
		StringBuilder response = new StringBuilder();
		if (postFile(file, url, params, response) != HttpURLConnection.HTTP_OK) {
			return -1;
		}
		try {
			return new JSONObject(response.toString()).optInt("flag", -1);
		} catch (Exception e) {
			Logger.error("uploadOcrImage: " + response, e);
			return -1;
		}
	}

	private static Map<String, String> userFields(UserInfo user) {
		Map<String, String> fields = new HashMap<String, String>();
		if (user != null) {
			fields.put("pupilId", String.valueOf(user.pupilId));
			fields.put("parentId", String.valueOf(user.parentId));
			fields.put("userType", String.valueOf(user.userType));
		}
		return fields;
	}

	/** multipart POST of fields and the file (part "file"); the HTTP status, -1 on failure */
	private static int postFile(File file, String url, Map<String, String> fields, StringBuilder response) {
		if (file == null || !file.isFile()) {
			Logger.error("upload: no file " + file);
			return -1;
		}
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			if (fields != null) {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
							+ "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			in = null;
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			int status = connection.getResponseCode();
			if (response != null && status == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				response.append(body.toString("UTF-8"));
			}
			Logger.debug("upload " + file.getName() + " to " + url + ": " + status);
			return status;
		} catch (IOException e) {
			Logger.error("upload " + file.getName() + " to " + url, e);
			return -1;
		} finally {
			FileUtils.closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
