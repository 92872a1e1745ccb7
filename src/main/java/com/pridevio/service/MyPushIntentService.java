/*
 * Receives push messages and turns each one into local data and something the user sees. onMessage
 * parses the JSON body and takes a notification id from the message id. It branches first on the
 * pushType extra, then on msgType. Study-plan pushes are parsed and inserted locally, and teacher
 * comments start a study-plan load whose listener writes the comment back. Question pushes become
 * a CreateTopicInfo for a topic notification, and toast pushes are posted to a Handler. The
 * teacherComment and commentTime fields carry a comment from handleStudyPlanComment to
 * studyPlanListener, and currentUser is read once and reused for later messages.
 */
package com.pridevio.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.MainActivity;
import com.pridevio.activity.MicroCourseListActivity;
import com.pridevio.activity.StudyPlanListActivity;
import com.pridevio.log.Logger;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.StudyPlanInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.common.StudyPlanListener;
import com.pridevio.common.UserInfo;
import com.pridevio.db.TopicLoader;
import com.pridevio.net.request.UserSessionHelper;
import com.pridevio.utils.MessageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each push is handled in onMessage, where every exception is caught and printed, so a bad payload
 * never propagates out of the service.
 */
@SuppressWarnings("rawtypes")
public class MyPushIntentService extends UmengMessageService {
	/**
	 * These are the what codes understood by messageHandler; within this class only MSG_SHOW_TOAST
	 * is ever sent.
	 */
	public static final int MSG_CHECK_UPDATE = 0;
	public static final int MSG_SHOW_DIALOG = 1;
	public static final int MSG_SHOW_TOAST = 2;
	/**
	 * These are msgType values from the push extras that select a branch in onMessage; any other
	 * value falls to the default branch.
	 */
	public static final String LEARN_MENU_TYPE = "learnMenu";
	public static final String TEACHER_COMMENT_TYPE = "teacherCommentForStudyPlan";
	public static final String STUDY_PLAN_TYPE = "study_plan";
	public static final String COURSE_TYPE = "course";
	// 学生追问有结果的类型
	public static final String FINISH_QUESTION_TYPE = "AQ_FINISH_QUESTION";
	// 学生追问有答疑中的类型
	public static final String QUESTION_ANSWERING_TYPE = "AQ_QUESTION_IS_ANSWERRING";
	/**
	 * This is the local store used to read the user and to read, insert and update study plans; it
	 * is taken from the application singleton when the service object is built, so the application
	 * must already exist by then.
	 */
	private TopicLoader localDataManager = ClientApplication.getInstance().getSessionManager();
	/**
	 * Text in this year-month-day hour:minute:second pattern is rewritten by convertDatesToMillis
	 * as epoch milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// 当前用户
	private UserInfo currentUser = null;
	/**
	 * Set by studyPlanListener to the first plan it receives, then given the pending comment and
	 * written back.
	 */
	private StudyPlanInfo latestStudyPlan;
	/**
	 * The comment text and time from the latest teacher-comment push are written by
	 * handleStudyPlanComment and read later in studyPlanListener, which copies whatever values
	 * they hold when it runs.
	 */
	private String teacherComment;
	private String commentTime;

	@Override
	public void onMessage(Context context, Intent intent) {
		// The user is loaded on the first message and cached; while it stays null it is retried on
		// each message, and study-plan code leaves the student id out.
		if (currentUser == null) {
			currentUser = localDataManager.getUserInfo(this);
		}
		try {
			// The payload is the "body" extra; a null or malformed body makes the JSONObject
			// constructor throw, and the outer catch ends handling.
			String message = intent.getStringExtra("body");
			JSONObject json = new JSONObject(message);
			UMessage msg = new UMessage(json);
			@SuppressWarnings("unchecked")
			Map<String, String> map = msg.extra;
			// An absent extras map is replaced by an empty one, so the lookups below return null
			// instead of throwing.
			if (map == null) map = new HashMap<String, String>();
			Log.d("info", "msg.toString() = " + msg.toString());
			Log.d("info", "msg.title = " + msg.title);
			Log.d("info", "---------------map.toString() = " + map.toString());
			String msgId = msg.msg_id;
			int baseCode = msgId.length();
			// The notification id is the last six characters of msg_id read as an int, e.g.
			// "uabc1234567890" gives "567890", and "...001234" gives 1234; an id shorter than six
			// characters or ending in non-digits throws and the message is dropped by the catch.
			int realMsgId = Integer.valueOf(msg.msg_id.substring(baseCode - 6, baseCode));
			Log.d("info", "msgId = " + realMsgId);
			// pushType picks the display route, msgType picks the notification branch, and jsonObj
			// is a JSON string payload for the branches that read one.
			String pushType = map.get("pushType");
			String msgType = map.get("msgType");
			String jsonObjStr = map.get("jsonObj");
			CreateTopicInfo mCreateTopicInfo = null;
			// If msgType is missing here, the switch on a null string throws and nothing after it
			// runs, click tracking included.
			if ("notification".equals(pushType)) {
				switch (msgType) {
					// The payload is stored as a new local study plan first, and the plan's name
					// becomes the notification text; a payload with no name key throws at
					// getString after the save.
					case LEARN_MENU_TYPE: {
						JSONObject msgJson = new JSONObject(jsonObjStr);
						if (!TextUtils.isEmpty(jsonObjStr)) {
							saveStudyPlan(msgJson);
							MessageUtils.showNotification(context, realMsgId, msgJson.getString("name"), msgType, MainActivity.class);
						}
					}
						break;
					// The comment is applied through loadStudyPlans and its listener, and the
					// notification is shown with empty text whether or not a matching plan is
					// found.
					case TEACHER_COMMENT_TYPE: {
						JSONObject msgJson = new JSONObject(jsonObjStr);
						handleStudyPlanComment(msgJson);
						MessageUtils.showNotification(context, realMsgId, "", msgType, MainActivity.class);
					}
						break;
					// Course and study-plan pushes store nothing; the raw jsonObj string is passed
					// as the notification text and only the target activity differs.
					case COURSE_TYPE: {
						MessageUtils.showNotification(context, realMsgId, jsonObjStr, msgType, MicroCourseListActivity.class);
					}
						break;
					case STUDY_PLAN_TYPE: {
						MessageUtils.showNotification(context, realMsgId, jsonObjStr, msgType, StudyPlanListActivity.class);
					}
						break;
					// Both question branches build a CreateTopicInfo for showTopicNotification and
					// fall back to a fixed default title when the push carries none.
					case QUESTION_ANSWERING_TYPE: {
						JSONObject jsonObj = new JSONObject(jsonObjStr);
						if (jsonObj != null) {
							mCreateTopicInfo = parseAnsweringTopic(jsonObj);
							MessageUtils.showTopicNotification(context, realMsgId, msg.title == null? "\u60a8\u7684\u6c42\u8bb2\u6b63\u5728\u7b54\u7591" : msg.title, mCreateTopicInfo);
						}
					}
						break;
					// The finished variant also reads a complaint and an embedded course into the
					// topic.
					case FINISH_QUESTION_TYPE: {
						JSONObject jsonObj = new JSONObject(jsonObjStr);
						if (jsonObj != null) {
							mCreateTopicInfo = parseFinishedTopic(jsonObj);
							MessageUtils.showTopicNotification(context, realMsgId, msg.title == null? "\u60a8\u7684\u6c42\u52a9\u8bb2\u5df2\u6536\u5230\u56de\u590d" : msg.title, mCreateTopicInfo);
						}
					}
						break;
					// Unknown msgType values still produce a notification, using the push title
					// and opening MainActivity.
					default:
						MessageUtils.showNotification(context, realMsgId, msg.title, msgType, MainActivity.class);
						break;
				}
			} else if ("dialog".equals(pushType)) {
				// dialog pushes are ignored
			} else if ("toast".equals(pushType)) {
				// Toasts go through messageHandler so they are shown on that handler's looper
				// thread; msg.custom is the toast text.
				Message message1 = Message.obtain();
				message1.obj = msg.custom;
				message1.what = MSG_SHOW_TOAST;
				messageHandler.sendMessage(message1);
			} else {
				// Any other or missing pushType falls back to a plain notification that opens
				// MainActivity.
				MessageUtils.showNotification(context, realMsgId, msg.title, msgType, MainActivity.class);
			}

			// Click tracking is reached only when every step above finished without throwing;
			// dialog pushes are tracked as well.
			UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps an answering-question payload into a CreateTopicInfo. isNull is true for both missing
	 * keys and JSON null, so either case takes the default on each line: null for text, 0 or -1
	 * for numbers and false for the flag.
	 */
	private CreateTopicInfo parseAnsweringTopic(JSONObject jsonObj) {
		CreateTopicInfo topicInfo = new CreateTopicInfo();
		topicInfo.id = jsonObj.isNull("id") ? null : jsonObj.optInt("id");
		topicInfo.mTopUrlKey = jsonObj.isNull("topicUrl") ? null : jsonObj.optString("topicUrl");
		topicInfo.mAnswerUrlKey = jsonObj.isNull("answerUrl") ? null : jsonObj.optString("answerUrl");
		topicInfo.mTextAnswer = jsonObj.isNull("textAnswer") ? null : jsonObj.optString("textAnswer");
		topicInfo.mTopicType = jsonObj.isNull("topicType") ? null : jsonObj.optString("topicType");
		topicInfo.mKnowledgePoint = jsonObj.isNull("knowledgePoint") ? null : jsonObj.optString("knowledgePoint");
		topicInfo.mFaultAnilysis = jsonObj.isNull("faultAnilysis") ? null : jsonObj.optString("faultAnilysis");
		topicInfo.mImportance = jsonObj.isNull("importance") ? null : jsonObj.optString("importance");
		topicInfo.mErrorNum = jsonObj.isNull("errorNum") ? 0 : jsonObj.optInt("errorNum");
		// Keys are matched exactly as written, e.g. "surmmarize" and "faultAnilysis", so they must
		// equal the payload's key names character for character.
		topicInfo.mSummarize = jsonObj.isNull("surmmarize") ? null : jsonObj.optString("surmmarize");
		topicInfo.mSubjectType = jsonObj.isNull("subjectType") ? null : jsonObj.optString("subjectType");
		topicInfo.mVoiceMsgUrl = jsonObj.isNull("voiceMsgUrl") ? null : jsonObj.optString("voiceMsgUrl");
		topicInfo.mVoiceMsgTime = jsonObj.isNull("voiceMsgTime") ? null : jsonObj.optString("voiceMsgTime");
		topicInfo.topicTag = jsonObj.isNull("topicTag") ? null : jsonObj.optString("topicTag");
		topicInfo.similarTopicCount = jsonObj.isNull("similarTopicCount") ? 0 : jsonObj.optInt("similarTopicCount");
		topicInfo.mCreateTime = jsonObj.isNull("createTimeForAnswer") ? 0L : jsonObj.optLong("createTimeForAnswer");
		topicInfo.answeringTime = jsonObj.isNull("answeringTime") ? 0L : jsonObj.optLong("answeringTime");
		topicInfo.answeredTime = jsonObj.isNull("answeredTime") ? 0L : jsonObj.optLong("answeredTime");
		topicInfo.message = jsonObj.isNull("message") ? null : jsonObj.optString("message");
		topicInfo.messageFileId = jsonObj.isNull("messageFileId") ? 0 : jsonObj.optInt("messageFileId");
		topicInfo.estimatedTimes = jsonObj.isNull("estimatedTimes") ? null : jsonObj.optString("estimatedTimes");
		topicInfo.repeatFlag = jsonObj.isNull("repeatFlag") ? false : jsonObj.optBoolean("repeatFlag");
		// -1 marks an absent questionId or parentId, and the repeat-id logic below relies on that
		// value.
		topicInfo.questionId = jsonObj.isNull("questionId") ? -1 : jsonObj.optInt("questionId");
		topicInfo.oriQuestionId = jsonObj.isNull("parentId") ? -1 : jsonObj.optInt("parentId");
		String repeatQuestionIds = joinRepeatIds(jsonObj.optJSONArray("repeatQuestionIds"));
		// A missing or non-positive parentId makes the question its own origin, so oriQuestionId
		// takes questionId.
		if (topicInfo.oriQuestionId <= 0)
			topicInfo.oriQuestionId = topicInfo.questionId;
		// The origin id leads the repeat list when positive: with questionId 7, no parentId and
		// repeat ids [12,34], the result is "7,12,34". With no repeat ids it is "7". With both ids
		// absent and repeats [12,34] it is "12,34", and with nothing at all it is "-1".
		if (!TextUtils.isEmpty(repeatQuestionIds)) {
			if (topicInfo.oriQuestionId > 0)
				topicInfo.repeatQuestionIds = topicInfo.oriQuestionId + "," + repeatQuestionIds;
			else
				topicInfo.repeatQuestionIds = repeatQuestionIds;
		} else {
			topicInfo.repeatQuestionIds = String.valueOf(topicInfo.oriQuestionId);
		}
		topicInfo.answerId = jsonObj.isNull("answerId") ? 0 : jsonObj.optInt("answerId");

		return topicInfo;
	}

	/**
	 * Applies the same field mapping and repeat-id rule as parseAnsweringTopic, and also reads
	 * complaint and an optional courseEntity object into a MicroCourseInfo.
	 */
	private CreateTopicInfo parseFinishedTopic(JSONObject jsonObj) {
		CreateTopicInfo topicInfo = new CreateTopicInfo();
		topicInfo.id = jsonObj.isNull("id") ? null : jsonObj.optInt("id");
		topicInfo.mTopUrlKey = jsonObj.isNull("topicUrl") ? null : jsonObj.optString("topicUrl");
		topicInfo.mAnswerUrlKey = jsonObj.isNull("answerUrl") ? null : jsonObj.optString("answerUrl");
		topicInfo.mTextAnswer = jsonObj.isNull("textAnswer") ? null : jsonObj.optString("textAnswer");
		topicInfo.mTopicType = jsonObj.isNull("topicType") ? null : jsonObj.optString("topicType");
		topicInfo.mKnowledgePoint = jsonObj.isNull("knowledgePoint") ? null : jsonObj.optString("knowledgePoint");
		topicInfo.mFaultAnilysis = jsonObj.isNull("faultAnilysis") ? null : jsonObj.optString("faultAnilysis");
		topicInfo.mImportance = jsonObj.isNull("importance") ? null : jsonObj.optString("importance");
		topicInfo.mErrorNum = jsonObj.isNull("errorNum") ? 0 : jsonObj.optInt("errorNum");
		topicInfo.mSummarize = jsonObj.isNull("surmmarize") ? null : jsonObj.optString("surmmarize");
		topicInfo.mSubjectType = jsonObj.isNull("subjectType") ? null : jsonObj.optString("subjectType");
		topicInfo.mVoiceMsgUrl = jsonObj.isNull("voiceMsgUrl") ? null : jsonObj.optString("voiceMsgUrl");
		topicInfo.mVoiceMsgTime = jsonObj.isNull("voiceMsgTime") ? null : jsonObj.optString("voiceMsgTime");
		topicInfo.topicTag = jsonObj.isNull("topicTag") ? null : jsonObj.optString("topicTag");
		topicInfo.similarTopicCount = jsonObj.isNull("similarTopicCount") ? 0 : jsonObj.optInt("similarTopicCount");
		topicInfo.mCreateTime = jsonObj.isNull("createTimeForAnswer") ? 0L : jsonObj.optLong("createTimeForAnswer");
		topicInfo.answeringTime = jsonObj.isNull("answeringTime") ? 0L : jsonObj.optLong("answeringTime");
		topicInfo.answeredTime = jsonObj.isNull("answeredTime") ? 0L : jsonObj.optLong("answeredTime");
		topicInfo.oriQuestionId = jsonObj.isNull("parentId") ? -1 : jsonObj.optInt("parentId");
		topicInfo.questionId = jsonObj.isNull("questionId") ? -1 : jsonObj.optInt("questionId");
		topicInfo.complaint = jsonObj.isNull("complaint") ? null : jsonObj.optString("complaint");
		topicInfo.message = jsonObj.isNull("message") ? null : jsonObj.optString("message");
		topicInfo.messageFileId = jsonObj.isNull("messageFileId") ? 0 : jsonObj.optInt("messageFileId");
		topicInfo.estimatedTimes = jsonObj.isNull("estimatedTimes") ? null : jsonObj.optString("estimatedTimes");
		topicInfo.repeatFlag = jsonObj.isNull("repeatFlag") ? false : jsonObj.optBoolean("repeatFlag");
		String repeatQuestionIds = joinRepeatIds(jsonObj.optJSONArray("repeatQuestionIds"));
		if (topicInfo.oriQuestionId <= 0)
			topicInfo.oriQuestionId = topicInfo.questionId;
		if (!TextUtils.isEmpty(repeatQuestionIds)) {
			if (topicInfo.oriQuestionId > 0)
				topicInfo.repeatQuestionIds = topicInfo.oriQuestionId + "," + repeatQuestionIds;
			else
				topicInfo.repeatQuestionIds = repeatQuestionIds;
		} else {
			topicInfo.repeatQuestionIds = String.valueOf(topicInfo.oriQuestionId);
		}
		topicInfo.answerId = jsonObj.isNull("answerId") ? 0 : jsonObj.optInt("answerId");
		// A courseEntity that is absent, null or not an object leaves microCourseInfo unset on the
		// topic.
		JSONObject courseJsonObj = jsonObj.isNull("courseEntity") ? null : jsonObj.optJSONObject("courseEntity");
		if (courseJsonObj != null) {
			MicroCourseInfo microCourse = new MicroCourseInfo();
			// Course defaults are -1 for ids, "" for text and 0 for counts.
			microCourse.courseId = courseJsonObj.isNull("id") ? -1 : courseJsonObj.optInt("id");
			microCourse.createTime = courseJsonObj.isNull("createTime") ? 0L : courseJsonObj.optLong("createTime");
			microCourse.userId = courseJsonObj.isNull("userId") ? -1 : courseJsonObj.optInt("userId");
			microCourse.title = courseJsonObj.isNull("title") ? "" : courseJsonObj.optString("title");
			microCourse.description = courseJsonObj.isNull("description") ? "" : courseJsonObj.optString("description");
			microCourse.questionIds = courseJsonObj.isNull("questionIds") ? "" : courseJsonObj.optString("questionIds");
			microCourse.coverId = courseJsonObj.isNull("coverId") ? "" : courseJsonObj.optString("coverId");
			microCourse.subjectName = courseJsonObj.isNull("subjectName") ? "" : courseJsonObj.optString("subjectName");
			microCourse.knowledgePoint = courseJsonObj.isNull("knowledgePoint") ? "" : courseJsonObj.optString("knowledgePoint");
			// The local videoIds field is filled from the newVideoIds key.
			microCourse.videoIds = courseJsonObj.isNull("newVideoIds") ? "" : courseJsonObj.optString("newVideoIds");
			// The price is read as a double and narrowed to float; a missing value gives 0.
			microCourse.price = (float) (courseJsonObj.isNull("price") ? 0.0d : courseJsonObj.optDouble("price"));
			microCourse.courseCode = courseJsonObj.isNull("courseCode") ? "" : courseJsonObj.optString("courseCode");
			microCourse.videoPaths = courseJsonObj.isNull("videoPaths") ? "" : courseJsonObj.optString("videoPaths");
			// The isDraft boolean is stored as 1 or 0, and an absent, null or non-boolean value
			// gives 0.
			microCourse.isDraft = courseJsonObj.isNull("isDraft") ? 0 : courseJsonObj.optBoolean("isDraft") ? 1 : 0;
			// totalScore is kept as a string and defaults to "0".
			microCourse.totalScore = courseJsonObj.isNull("totalScore") ? "0" : courseJsonObj.optString("totalScore");
			microCourse.numberOfVotes = courseJsonObj.isNull("numberOfVotes") ? 0 : courseJsonObj.optInt("numberOfVotes");
			topicInfo.microCourseInfo = microCourse;
		}
		return topicInfo;
	}

	/**
	 * Joins array elements as strings with commas, e.g. [12, 34] gives "12,34"; a null or empty
	 * array gives the empty string, which callers treat as having no repeats.
	 */
	private String joinRepeatIds(JSONArray jsonQuestionIds) {
		String repeatQuestionIds = "";
		if (jsonQuestionIds != null && jsonQuestionIds.length() > 0) {
			for (int i = 0; i < jsonQuestionIds.length(); i++) {
				Logger.debug("---------array.optString = " + jsonQuestionIds.optString(i));
				// Every element gets a trailing comma, and the final one is stripped once after
				// the loop.
				repeatQuestionIds += jsonQuestionIds.optString(i) + ",";
			}
			if (repeatQuestionIds.endsWith(","))
				repeatQuestionIds = repeatQuestionIds.substring(0, repeatQuestionIds.length() - 1);
		}
		return repeatQuestionIds;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("info", "-----------pushService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * This is the callback passed to loadStudyPlans from handleStudyPlanComment; only the
	 * StudyPlanInfo list form is acted on.
	 */
	private StudyPlanListener studyPlanListener = new StudyPlanListener() {

		@Override
		public void onNewStudyPlansLoaded(List<StudyPlanInfoForNew> retList) {
		}

		@Override
		public void onStudyPlansLoaded(List<StudyPlanInfo> retList) {
			// Only the first returned plan receives the comment; a null or empty list changes
			// nothing and leaves latestStudyPlan at its previous value.
			if (retList != null && retList.size() > 0) {
				latestStudyPlan = retList.get(0);
			} else {
				return;
			}
			try {
				// The comment time is stored in studCompetedTime as received, without going
				// through convertDatesToMillis.
				latestStudyPlan.teacherComment = teacherComment;
				latestStudyPlan.studCompetedTime = commentTime;
				Log.d("info", "-1----------comment = " + teacherComment + "----commentTime = " + commentTime);
				localDataManager.updateStudyPlan(MyPushIntentService.this, latestStudyPlan, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reads study_plan_id, comment and comment_time.time. Any of these missing makes a get call
	 * throw, and the catch then skips the load; fields assigned before the failing key keep their
	 * new values.
	 */
	private void handleStudyPlanComment(JSONObject studyPlan) {
		try {
			String studyPlanId = studyPlan.getString("study_plan_id");
			teacherComment = studyPlan.getString("comment");
			JSONObject timeObj = studyPlan.getJSONObject("comment_time");
			commentTime = timeObj.getString("time");
			Log.d("info", "-0-------comment = " + teacherComment + "----commentTime = " + commentTime);
			// The query filters by plan id and, when a user with a non-empty id is known, by that
			// student id.
			HashMap<String, String> special = new HashMap<String, String>();
			special.put("studyPlanId", studyPlanId);
			if (currentUser != null && !TextUtils.isEmpty(currentUser.jjwUserId)) {
				special.put("studId", currentUser.jjwUserId);
			}
			localDataManager.loadStudyPlans(this, special, studyPlanListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rewrites five date fields in place, in the order start, end, create, upload and completed
	 * time, from the dateFormat pattern to epoch-millisecond strings. A value without "-" (empty
	 * or already numeric) is left as it is. A single catch covers all five, so a parse failure
	 * stops conversion of the fields after it, while earlier ones stay converted.
	 */
	private void convertDatesToMillis(StudyPlanInfo studyPlanInfo) {
		if (studyPlanInfo != null) {
			try {
				if (!TextUtils.isEmpty(studyPlanInfo.startTime) && studyPlanInfo.startTime.contains("-")) {
					studyPlanInfo.startTime = "" + dateFormat.parse(studyPlanInfo.startTime).getTime();
				}
				if (!TextUtils.isEmpty(studyPlanInfo.endTime) && studyPlanInfo.endTime.contains("-")) {
					studyPlanInfo.endTime = "" + dateFormat.parse(studyPlanInfo.endTime).getTime();
				}
				if (!TextUtils.isEmpty(studyPlanInfo.createDate) && studyPlanInfo.createDate.contains("-")) {
					studyPlanInfo.createDate = "" + dateFormat.parse(studyPlanInfo.createDate).getTime();
				}
				if (!TextUtils.isEmpty(studyPlanInfo.uploadTime) && studyPlanInfo.uploadTime.contains("-")) {
					studyPlanInfo.uploadTime = "" + dateFormat.parse(studyPlanInfo.uploadTime).getTime();
				}
				if (!TextUtils.isEmpty(studyPlanInfo.studCompetedTime) && studyPlanInfo.studCompetedTime.contains("-")) {
					studyPlanInfo.studCompetedTime = "" + dateFormat.parse(studyPlanInfo.studCompetedTime).getTime();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds a StudyPlanInfo from a study-plan payload, converts its dates and inserts it. A null
	 * payload inserts nothing, and any JSON error aborts the whole insert through the catch.
	 */
	private void saveStudyPlan(JSONObject msgJson) {
		final StudyPlanInfo mStudyPlanInfo = new StudyPlanInfo();
		if (msgJson != null) {
			try {
				// Scalar keys take "" when missing or null; studId is set only when a current user
				// with a non-empty id is known.
				mStudyPlanInfo.studPlanId = msgJson.isNull("studPlanId") ? "" : msgJson.getString("studPlanId");
				if (currentUser != null && !TextUtils.isEmpty(currentUser.jjwUserId)) {
					mStudyPlanInfo.studId = currentUser.jjwUserId;
				}
				mStudyPlanInfo.name = msgJson.isNull("name") ? "" : msgJson.getString("name");
				mStudyPlanInfo.subjectCode = msgJson.isNull("subjectCode") ? "" : msgJson.getString("subjectCode");
				mStudyPlanInfo.subjectName = msgJson.isNull("subjectName") ? "" : msgJson.getString("subjectName");
				mStudyPlanInfo.teacherName = msgJson.isNull("teacherName") ? "" : msgJson.getString("teacherName");
				mStudyPlanInfo.startTime = msgJson.isNull("startTime") ? "" : msgJson.getString("startTime");
				mStudyPlanInfo.endTime = msgJson.isNull("endTime") ? "" : msgJson.getString("endTime");
				mStudyPlanInfo.studyDesc = msgJson.isNull("studDesc") ? "" : msgJson.getString("studDesc");
				mStudyPlanInfo.stuUploadFlag = msgJson.isNull("studUploadFlag") ? "" : msgJson.getString("studUploadFlag");
				mStudyPlanInfo.projectId = msgJson.isNull("projectId") ? "" : msgJson.getString("projectId");
				// A newly pushed plan is stored as not yet viewed.
				mStudyPlanInfo.isLooked = "0";
				Log.d("info", "------------mStudyPlanInfo.studId = " + mStudyPlanInfo.studId);
				// Values from each course are joined into parallel comma lists that keep position
				// across fields: courses with courseId 5 and a null courseId give "5,".
				if (!msgJson.isNull("courses")) {
					JSONArray courseArray = msgJson.getJSONArray("courses");
					if (courseArray != null) {
						for (int i = 0; i < courseArray.length(); i++) {
							// getJSONObject throws when an element is not an object, which aborts
							// the whole save.
							JSONObject courseObj = courseArray.getJSONObject(i);
							if (courseObj != null) {
								// values of all courses are joined with commas
								if (i == 0) {
									mStudyPlanInfo.courseId = courseObj.isNull("courseId") ? "" : courseObj.getString("courseId");
								} else {
									mStudyPlanInfo.courseId += ("," + (courseObj.isNull("courseId") ? "" : courseObj.getString("courseId")));
								}
								if (i == 0) {
									mStudyPlanInfo.courseName = courseObj.isNull("courseName") ? "" : courseObj.getString("courseName");
								} else {
									mStudyPlanInfo.courseName += ("," + (courseObj.isNull("courseName") ? "" : courseObj.getString("courseName")));
								}
								if (i == 0) {
									mStudyPlanInfo.videoId = courseObj.isNull("videoId") ? "" : courseObj.getString("videoId");
								} else {
									mStudyPlanInfo.videoId += ("," + (courseObj.isNull("videoId") ? "" : courseObj.getString("videoId")));
								}
								if (i == 0) {
									mStudyPlanInfo.videoName = courseObj.isNull("videoName") ? "" : courseObj.getString("videoName");
								} else {
									mStudyPlanInfo.videoName += ("," + (courseObj.isNull("videoName") ? "" : courseObj.getString("videoName")));
								}
								if (i == 0) {
									mStudyPlanInfo.videoExt = courseObj.isNull("videoExt") ? "" :courseObj.getString("videoExt");
								} else {
									mStudyPlanInfo.videoExt += ("," + ((courseObj.isNull("videoExt") ? "" :courseObj.getString("videoExt"))));
								}
								if (i == 0) {
									mStudyPlanInfo.thumbnail = courseObj.isNull("thumbnail") ? "" : courseObj.getString("thumbnail");
								} else {
									mStudyPlanInfo.thumbnail += ("," + (courseObj.isNull("thumbnail") ? "" : courseObj.getString("thumbnail")));
								}
								if (i == 0) {
									mStudyPlanInfo.duration = courseObj.isNull("duration") ? "" : courseObj.getString("duration");
								} else {
									mStudyPlanInfo.duration += ("," + (courseObj.isNull("duration") ? "" : courseObj.getString("duration")));
								}
							}
						}
					}
				}
				// Attachments are flattened by the same positional comma scheme into the file
				// name, size, extension and path fields.
				if (!msgJson.isNull("attachments")) {
					JSONArray attachArray = msgJson.getJSONArray("attachments");
					if (attachArray != null) {
						for (int i = 0; i < attachArray.length(); i++) {
							JSONObject attachObj = attachArray.getJSONObject(i);
							if (attachObj != null) {
								if (i == 0) {
									mStudyPlanInfo.fileNameName = attachObj.isNull("fileName") ? "" : attachObj.getString("fileName");
								} else {
									mStudyPlanInfo.fileNameName += ("," + (attachObj.isNull("fileName") ? "" : attachObj.getString("fileName")));
								}
								if (i == 0) {
									mStudyPlanInfo.fileSize = attachObj.isNull("fileSize") ? "" : attachObj.getString("fileSize");
								} else {
									mStudyPlanInfo.fileSize += ("," + (attachObj.isNull("fileSize") ? "" : attachObj.getString("fileSize")));
								}
								if (i == 0) {
									mStudyPlanInfo.fileExt = attachObj.isNull("fileExt") ? "" : attachObj.getString("fileExt");
								} else {
									mStudyPlanInfo.fileExt += ("," + (attachObj.isNull("fileExt") ? "" : attachObj.getString("fileExt")));
								}
								if (i == 0) {
									mStudyPlanInfo.filePath = attachObj.isNull("filePath") ? "" : attachObj.getString("filePath");
								} else {
									mStudyPlanInfo.filePath += ("," + (attachObj.isNull("filePath") ? "" : attachObj.getString("filePath")));
								}

							}
						}
					}
				}
				mStudyPlanInfo.createDate = msgJson.isNull("createDate") ? "" : msgJson.getString("createDate");
				// Student uploads use the same scheme for the attachment path, attachment name and
				// upload time fields.
				if (!msgJson.isNull("studentAttachments")) {
					JSONArray uploadArray = msgJson.getJSONArray("studentAttachments");
					if (uploadArray != null) {
						for (int i = 0; i < uploadArray.length(); i++) {
							JSONObject uploadObj = uploadArray.getJSONObject(i);
							if (uploadObj != null) {
								if (i == 0) {
									mStudyPlanInfo.attachmentPath = uploadObj.isNull("attachmentPath") ? "" : uploadObj.getString("attachmentPath");
								} else {
									mStudyPlanInfo.attachmentPath += ("," + (uploadObj.isNull("attachmentPath") ? "" : uploadObj.getString("attachmentPath")));
								}
								if (i == 0) {
									mStudyPlanInfo.attachmentName = uploadObj.isNull("attachmentName") ? "" : uploadObj.getString("attachmentName");
								} else {
									mStudyPlanInfo.attachmentName += ("," + (uploadObj.isNull("attachmentName") ? "" : uploadObj.getString("attachmentName")));
								}
								if (i == 0) {
									mStudyPlanInfo.uploadTime = uploadObj.isNull("uploadTime") ? "" : uploadObj.getString("uploadTime");
								} else {
									mStudyPlanInfo.uploadTime += ("," + (uploadObj.isNull("uploadTime") ? "" : uploadObj.getString("uploadTime")));
								}

							}
						}
					}
				}
				mStudyPlanInfo.studFeedBack = msgJson.isNull("studFeedBack") ? "" : msgJson.getString("studFeedBack");
				mStudyPlanInfo.studCompetedTime = msgJson.isNull("studCompetedTime") ? "" : msgJson.getString("studCompetedTime");
				mStudyPlanInfo.teacherComment = msgJson.isNull("teacherComment") ? "" : msgJson.getString("teacherComment");
				// Dates are converted before the insert, so fields that matched the pattern are
				// stored as epoch-millisecond strings.
				convertDatesToMillis(mStudyPlanInfo);
				localDataManager.insertStudyPlan(this, mStudyPlanInfo, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the service. The dialog and toast codes cast obj to String, and any other object
	 * type throws in handleMessage.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_UPDATE:
				// The update check runs with the service as its context.
				UserSessionHelper.getInstance().checkUpdate(MyPushIntentService.this);
				break;
			case MSG_SHOW_DIALOG: {
				String message = (String) msg.obj;
				MessageUtils.showDialog(MyPushIntentService.this, message);
				break;
			}
			case MSG_SHOW_TOAST: {
				String message = (String) msg.obj;
				MessageUtils.showToast(MyPushIntentService.this, message);
				break;
			}
			// Unknown what codes are ignored.
			default:
				break;
			}
		}
	};
}
