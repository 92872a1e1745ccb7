/*
 * Keeps the app's settings in one SharedPreferences file named after the package plus
 * "_preferences", reached through a single instance that init creates and getInstance returns.
 * Most settings are a key constant with a getter that supplies a default and a setter that writes
 * at once with commit(). Subject lists are stored as comma-separated "type/name" text and parsed
 * into SubjectInfo objects on each read. The status bar notification config is stored as a JSON
 * string. Callers must run init before getInstance, which returns null until then.
 */
package com.pridevio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppPreferences {
	
	/**
	 * Set only by the first init call; later calls with another Context keep the existing instance
	 * and file.
	 */
	private static AppPreferences instance;
	
	private SharedPreferences prefs;

	public static void init(Context context) {
		if (instance == null) {
			instance = new AppPreferences(context);
		}
	}

	/**
	 * Returns null if init has not run yet, so early callers must not assume a value.
	 */
	public static AppPreferences getInstance() {
		return instance;
	}
	
	/**
	 * The constructor is public, so an extra instance can be made outside init; it opens the same
	 * file as the shared one. MODE_MULTI_PROCESS asks Android to reload the file if another
	 * process changed it, but only when getSharedPreferences is called here.
	 */
	public AppPreferences(Context context) {
		String prefsName = context.getPackageName() + "_preferences";
		prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
	}
	
	/**
	 * Removes every key in the file, including the IM token and account, so each getter afterwards
	 * returns its default.
	 */
	public void clear2() {
		prefs.edit().clear().commit();
	}
	
	private static final String KEY_SUBJECT_DETAIL_TIPS = "subject_detail_tips";
	public boolean isSubjectDetailTips() {
		return prefs.getBoolean(KEY_SUBJECT_DETAIL_TIPS, true);
	}
	public void setSubjectDetailTips(boolean isOn) {
		prefs.edit().putBoolean(KEY_SUBJECT_DETAIL_TIPS, isOn).commit();
	}
	
	private static final String KEY_IS_FIRST_LOGIN = "is_first_login";
	public void setFirstLogin(boolean isFirst) {
		prefs.edit().putBoolean(KEY_IS_FIRST_LOGIN, isFirst).commit();
	}
	
	public boolean isFirstLogin() {
		return prefs.getBoolean(KEY_IS_FIRST_LOGIN, true);
	}

	/**
	 * Reads the same key as isFirstLogin, so calling setFirstLogin also changes this result.
	 */
	public boolean isFirstLaunch() {
		return isFirstLogin();
	}
	
	private static final String KEY_IDENTIFY_PICKED = "identify_picked";
	public String getIdentifyPicked() {
		return prefs.getString(KEY_IDENTIFY_PICKED, "");
	}
	public void setIdentifyPicked(String identifyPicked) {
		prefs.edit().putString(KEY_IDENTIFY_PICKED, identifyPicked).commit();
	}
	
	private static final String KEY_GRADE_PICKED = "grade_picked";
	public String getGradePicked() {
		return prefs.getString(KEY_GRADE_PICKED, "");
	}
	public void setGradePicked(String gradePicked) {
		prefs.edit().putString(KEY_GRADE_PICKED, gradePicked).commit();
	}
	
	private static final String KEY_SUBJECT_INFOS = "subject_infos";
	public void setSubjectInfos(String subjectInfos) {
		prefs.edit().putString(KEY_SUBJECT_INFOS, subjectInfos).commit();
	}
	
	/**
	 * Parses text such as "1/Math,2/Art" into two items, type "1" and name "Math", then type "2"
	 * and name "Art". Parts after the second "/" are ignored, and entries with no "/" are skipped,
	 * so "1/Math,bad" yields one item. If nothing is stored, the result is an empty list, never
	 * null.
	 */
	public List<SubjectInfo> getSubjectInfos() {
		List<SubjectInfo> subjectInfos = new ArrayList<SubjectInfo>();
		String subjects = prefs.getString(KEY_SUBJECT_INFOS, "");
		
		if (!TextUtils.isEmpty(subjects)) {
			if (subjects.contains(",")) {
				// String.split drops trailing empty pieces, so "1/Math," gives a single entry.
				String[] subjectsArray = subjects.split(",");
				for (String str : subjectsArray) {
					SubjectInfo subjectInfo = new SubjectInfo();
					String[] subjectInfoArray = str.split("/");
					if (subjectInfoArray != null && subjectInfoArray.length >= 2) {
						subjectInfo.subjectType = subjectInfoArray[0];
						subjectInfo.subjectName = subjectInfoArray[1];
						subjectInfos.add(subjectInfo);
					}
				}
					
			} else {
				SubjectInfo subjectInfo = new SubjectInfo();
				String[] subjectInfoArray = subjects.split("/");
				if (subjectInfoArray.length >= 2) {
					subjectInfo.subjectType = subjectInfoArray[0];
					subjectInfo.subjectName = subjectInfoArray[1];
					subjectInfos.add(subjectInfo);
				}
			}
		}
		return subjectInfos;
	}
	
	private static final String KEY_TEMP_SUBJECT_INFOS = "temp_subject_infos";
	public void setTempSubjectInfos(String subjectInfos) {
		prefs.edit().putString(KEY_TEMP_SUBJECT_INFOS, subjectInfos).commit();
	}
	
	/**
	 * Uses the same "type/name" format as getSubjectInfos. When nothing is stored it returns null
	 * instead of an empty list, so callers must check for null.
	 */
	public List<SubjectInfo> getTempSubjectInfos() {
		List<SubjectInfo> subjectInfos = new ArrayList<SubjectInfo>();
		String subjects = prefs.getString(KEY_TEMP_SUBJECT_INFOS, "");
		
		if (!TextUtils.isEmpty(subjects)) {
			if (subjects.contains(",")) {
				String[] subjectsArray = subjects.split(",");
				
				for (String str : subjectsArray) {
					SubjectInfo subjectInfo = new SubjectInfo();
					String[] subjectInfoArray = str.split("/");
					subjectInfo.subjectType = subjectInfoArray[0];
					subjectInfo.subjectName = subjectInfoArray[1];
					subjectInfos.add(subjectInfo);
				}
					
			} else {
				SubjectInfo subjectInfo = new SubjectInfo();
				String[] subjectInfoArray = subjects.split("/");
				subjectInfo.subjectType = subjectInfoArray[0];
				subjectInfo.subjectName = subjectInfoArray[1];
				subjectInfos.add(subjectInfo);
			}
		} else {
			subjectInfos = null;
		}
		return subjectInfos;
	}
	
	private static final String KEY_SELF_EXAM_COUNT = "self_exam_count";
	public void setSelfExamCount(int selfExamCount) {
		prefs.edit().putInt(KEY_SELF_EXAM_COUNT, selfExamCount).commit();
	}
	
	/**
	 * This counter and the two that follow default to 0 until a value is written.
	 */
	public int getSelfExamCount() {
		return prefs.getInt(KEY_SELF_EXAM_COUNT, 0);
	}
	
	private static final String KEY_INVITE_EXAM_COUNT = "invite_exam_count";
	public void setInviteExamCount(int inviteExamCount) {
		prefs.edit().putInt(KEY_INVITE_EXAM_COUNT, inviteExamCount).commit();
	}
	
	public int getInviteExamCount() {
		return prefs.getInt(KEY_INVITE_EXAM_COUNT, 0);
	}
	
	private static final String KEY_SHOULD_EXAM_COUNT = "should_exam_count";
	public void setShouldExamCount(int shouldExamCount) {
		prefs.edit().putInt(KEY_SHOULD_EXAM_COUNT, shouldExamCount).commit();
	}
	
	public int getShouldExamCount() {
		return prefs.getInt(KEY_SHOULD_EXAM_COUNT, 0);
	}
	
	private static final String KEY_EXAM_INFO = "examinfo";
	public void setExamInfo(String examinfo) {
		prefs.edit().putString(KEY_EXAM_INFO, examinfo).commit();
	}
	public String getExamInfo() {
		// When the key is unset it returns the literal "123", not an empty string.
		return prefs.getString(KEY_EXAM_INFO, "123");
	}
	
	
	private static final String KEY_MASTER_TOPIC_COUNT = "mastertopiccount";
	public void setMasterTopicCount(int masterTopicCount) {
		prefs.edit().putInt(KEY_MASTER_TOPIC_COUNT, masterTopicCount).commit();
	}
	public int getMasterTopicCount() {
		// Defaults to 4 when no value has been stored.
		return prefs.getInt(KEY_MASTER_TOPIC_COUNT, 4);
	}
	
	
	/**
	 * Writes to any key in the same file, so a key equal to one of the constants, such as
	 * "imToken", overwrites that setting.
	 */
	public void putString2(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
	
	/**
	 * Returns null, not an empty string, for a missing key. getRawString below behaves the same
	 * way.
	 */
	public String getString(String key) {
		return prefs.getString(key, null);
	}
	
	public void putStringValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
	
	public String getRawString(String key) {
		return prefs.getString(key, null);
	}
	
	private static final String KEY_IS_FIRST_SHOW_CTH_DIALY_DIALOG = "is_first_show_cth_dialy_dialog";
	public void setFirstShowCthDialyDialog(boolean isFirst) {
		prefs.edit().putBoolean(KEY_IS_FIRST_SHOW_CTH_DIALY_DIALOG, isFirst).commit();
	}
	
	public boolean isFirstShowCthDialyDialog() {
		return prefs.getBoolean(KEY_IS_FIRST_SHOW_CTH_DIALY_DIALOG, true);
	}
	
	private static final String IS_TV_SCHOOL_USER = "is_tv_school_user";
	public void setTvSchoolUser(boolean isTvSchoolUser) {
		prefs.edit().putBoolean(IS_TV_SCHOOL_USER, isTvSchoolUser).commit();
	}
	
	public boolean isTvSchoolUser() {
		return prefs.getBoolean(IS_TV_SCHOOL_USER, true);
	}
	
	private static final String KEY_LAST_TAB_POSITION = "last_tab_position";
	public void setLastTabPosition(int pos) {
		prefs.edit().putInt(KEY_LAST_TAB_POSITION, pos).commit();
	}
	public int getLastTabPosition() {
		return prefs.getInt(KEY_LAST_TAB_POSITION, 0);
	}

	private static final String KEY_IS_UPDATE_GRADE_TIP= "tip_is_update_grade";
	public void setTipIsUpdateGrade(boolean tipIsUpdateGrade) {
		prefs.edit().putBoolean(KEY_IS_UPDATE_GRADE_TIP, tipIsUpdateGrade).commit();
	}
	public boolean isUpdateGradeTip() {
		// Defaults to false, unlike most flags here, so the tip stays off until it is set.
		return prefs.getBoolean(KEY_IS_UPDATE_GRADE_TIP, false);
	}
	
	private static final String KEY_IM_TOKEN= "imToken";
	public void setImToken(String imToken) {
		prefs.edit().putString(KEY_IM_TOKEN, imToken).commit();
	}
	public String getImToken() {
		// Returns null until a token has been stored, and again after clear2.
		return prefs.getString(KEY_IM_TOKEN, null);
	}
	
	private static final String KEY_IM_ACCOUNT= "imAccount";
	public void setImAccount(String imAccount) {
		prefs.edit().putString(KEY_IM_ACCOUNT, imAccount).commit();
	}
	public String getImAccount() {
		return prefs.getString(KEY_IM_ACCOUNT, null);
	}
	
	private static final String KEY_EARPHONE = "KEY_EARPHONE_MODE";
	public void setEarphoneMode(boolean isEarphoneMode) {
		prefs.edit().putBoolean(KEY_EARPHONE, isEarphoneMode).commit();
	}
	public boolean isEarphoneMode() {
		return prefs.getBoolean(KEY_EARPHONE, true);
	}
	
	private static final String KEY_IMMEDIATE_EXPERIENCE= "immediate_Experience";
	public void setImmediateExperience(boolean first) {
		prefs.edit().putBoolean(KEY_IMMEDIATE_EXPERIENCE, first).commit();
	}
	public boolean isImmediateExperience() {
		return prefs.getBoolean(KEY_IMMEDIATE_EXPERIENCE, true);
	}
	
	private static final String KEY_SB_NOTIFY_TOGGLE = "sb_notify_toggle";
	public void setSbNotifyToggle(boolean sbNotifyToggle) {
		putBoolean2(KEY_SB_NOTIFY_TOGGLE, sbNotifyToggle);
	}
	public boolean isSbNotifyToggle() {
		return getBoolean(KEY_SB_NOTIFY_TOGGLE, true);
	}
	
	/**
	 * Does the same as the one-line putBoolean and commit chains used elsewhere, with the editor
	 * held in a local.
	 */
	private void putBoolean2(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	private boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}
	
	private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "KEY_STATUS_BAR_NOTIFICATION_CONFIG";
	public void setStatusBarConfig(StatusBarNotificationConfig statusBarConfig) {
		saveStatusBarConfig(KEY_STATUS_BAR_NOTIFICATION_CONFIG,statusBarConfig);
	}
	public StatusBarNotificationConfig getStatusBarConfig() {
		return readStatusBarConfig(KEY_STATUS_BAR_NOTIFICATION_CONFIG);
	}
	// Returns null when nothing is stored; a parse error still yields the (partly filled) config.
	private StatusBarNotificationConfig readStatusBarConfig(String configKey) {
		StatusBarNotificationConfig config = new StatusBarNotificationConfig();
		String contents = prefs.getString(configKey, "");
		try {
			if (TextUtils.isEmpty(contents)) {
				return null;
			}
			JSONObject json = new JSONObject(contents);
			// Key names must match those written by saveStatusBarConfig, including the lowercase
			// "ledargb", "ledonms" and "ledoffms". A key present on only one side reads back as
			// its fallback. For example, a missing "vibrate" gives true and a missing "ledonms"
			// gives -1.
			config.downTimeBegin = json.optString("downTimeBegin",null);
			config.downTimeEnd = json.optString("downTimeEnd",null);
			config.downTimeToggle = json.optBoolean("downTimeToggle",false);
			config.ring = json.optBoolean("ring",false);
			config.vibrate = json.optBoolean("vibrate",true);
			config.notificationSmallIconId = json.optInt("notificationSmallIconId",0);
			// org.json's put drops a key whose value is null, so a null sound or down-time string
			// is not saved and comes back here as the null fallback.
			config.notificationSound = json.optString("notificationSound", null);
			config.hideContent = json.optBoolean("hideContent", false);
			config.ledARGB = json.optInt("ledargb", -1);
			config.ledOnMs = json.optInt("ledonms", -1);
			config.ledOffMs = json.optInt("ledoffms", -1);
			config.titleOnlyShowAppName = json.optBoolean("titleOnlyShowAppName",false);
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return config;
	}
	
	/**
	 * Writes every field as one JSON object under configKey. If a put throws, the error is printed
	 * and the fields added before it are still committed.
	 */
	private void saveStatusBarConfig(String configKey, StatusBarNotificationConfig config) {
		SharedPreferences.Editor editor = prefs.edit();
		JSONObject json = new JSONObject();
		try {
			json.put("downTimeBegin", config.downTimeBegin);
			json.put("downTimeEnd", config.downTimeEnd);
			json.put("downTimeToggle", config.downTimeToggle);
			json.put("ring", config.ring);
			json.put("vibrate", config.vibrate);
			json.put("notificationSmallIconId", config.notificationSmallIconId);
			json.put("notificationSound", config.notificationSound);
			json.put("hideContent", config.hideContent);
			json.put("ledargb", config.ledARGB);
			json.put("ledonms", config.ledOnMs);
			json.put("ledoffms", config.ledOffMs);
			json.put("titleOnlyShowAppName", config.titleOnlyShowAppName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the first put fails, "{}" is stored. Reading it back gives a config filled only with
		// fallbacks, not null.
		editor.putString(configKey, json.toString());
		editor.commit();
	}
	
	
	private static final String KET_SHOW_CREATE_FIRST_IMAGE_GIF_TIP = "key_is_show_create_first_image_gif_tip";
	public void setKeyShowCreateFirstImageGifTip(boolean isShowCreateNoteGifTip) {
		prefs.edit().putBoolean(KET_SHOW_CREATE_FIRST_IMAGE_GIF_TIP, isShowCreateNoteGifTip).commit();
	}
	public boolean isKeyShowCreateFirstImageGifTip() {
		return prefs.getBoolean(KET_SHOW_CREATE_FIRST_IMAGE_GIF_TIP, true);
	}
	
	
	
	private static final String KEY_PAY_MODE = "key_pay_mode";
	public void setPayMode(String mode) {
		prefs.edit().putString(KEY_PAY_MODE, mode).commit();
	}
	public String getPayMode() {
		// Returns "alipay" when no mode has been chosen.
		return prefs.getString(KEY_PAY_MODE, "alipay");
	}
	
	
	private static final String KEY_SHOW_PRINT_SHARE_TIP = "is_show_print_share_tip";
	public void setShowPrintShareTip(boolean isShow) {
		prefs.edit().putBoolean(KEY_SHOW_PRINT_SHARE_TIP, isShow).commit();
	}
	
	public boolean isShowPrintShareTip() {
		// Defaults to true, so the tip shows until it is turned off.
		return prefs.getBoolean(KEY_SHOW_PRINT_SHARE_TIP, true);
	}
}
