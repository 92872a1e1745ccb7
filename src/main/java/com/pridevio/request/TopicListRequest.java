/*
 * Fetches topics for a student from the server in one of four modes chosen by requestType and
 * turns the JSON reply into CreateTopicInfo objects. run builds the request body and posts it
 * through NetworkUtils. It then reads the root flag and passes the payload to one of two parsers.
 * parseTopic fills the single topic field for the detail lookup. parseTopicList saves each topic
 * to the local TopicLoader and appends it to topics. The outcome is reported only through
 * dispatchEvent, so listeners read getTopic or getTopics after the success event, and setTopicId
 * must be called before run when requestType is 3.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取试题
 * 
 */
public class TopicListRequest extends BaseRequest {

	private int pupilId;// 学生id
	private String topicId;// 试题id
	private String subjectType;// 科目
	private TopicLoader database;// 数据库
	private BitmapCache tracker = null;
	private Context context;
	/**
	 * Selects both the request payload and how the reply is parsed; a value outside 0 to 3 posts
	 * an empty map and then follows the list path.
	 */
	private int requestType;// 0 查询topic列表 1 查询家长空间topic列表 2家长空间草稿topic列表，3通过topicId查询试题详情
	/**
	 * Filled by parseTopicList and never cleared, so running the same instance again appends to
	 * the earlier results.
	 */
	private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
	/**
	 * Created up front so getTopic never returns null; parseTopic writes into this same object,
	 * and it keeps its defaults if the reply has no data object.
	 */
	private CreateTopicInfo topic = new CreateTopicInfo();

	/**
	 * 构造
	 * 
	 * @param id
	 *            学生ID
	 * @param type
	 *            查询类型 0 查询topic列表 1 查询家长空间topic列表 2家长空间草稿topic列表 3通过topicId查询试题详情
	 */
	public TopicListRequest(Context context, int id, String subjectType,
			int type) {
		// The endpoint is looked up in AppConfig by this class's name; mode 3 switches to another
		// endpoint inside run.
		super(AppConfig.getInstance().getUrl(TopicListRequest.class.toString()));
		this.pupilId = id;
		this.subjectType = subjectType;
		// Shared database from the application singleton; parseTopicList writes every list topic
		// into it.
		this.database = ClientApplication.getInstance().getDatabase();
		this.context = context;
		this.requestType = type;

		tracker = new BitmapCache(context);
		tracker.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);

	}

	/**
	 * Only mode 3 sends this value, as topic_id; the other modes ignore it.
	 */
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	/**
	 * 获取获取试题列表
	 */
	public List<CreateTopicInfo> getTopics() {
		return this.topics;
	}

	/**
	 * 获取获取试题
	 */
	public CreateTopicInfo getTopic() {
		return this.topic;
	}

	@Override
	public void run() {
		int flag = 1;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject params = new JSONObject();
			// Modes 0 to 2 wrap their fields in one JSON string under the params key; mode 0 adds
			// subjectType, and mode 2 sends the same id as userId instead of pupilId.
			if (this.requestType == 0) {
				params.put("dataType", "getTopics");
				params.put("pupilId", pupilId);
				params.put("subjectType", subjectType);
				map.put("params", params.toString());
			} else if (this.requestType == 1) {
				params.put("dataType", "getParentTopics");
				params.put("pupilId", pupilId);
				map.put("params", params.toString());
			} else if (this.requestType == 2) {
				params.put("dataType", "getDraftTopics");
				params.put("userId", pupilId);
				map.put("params", params.toString());
			} else if (this.requestType == 3) {
				// Mode 3 posts to a different endpoint and sends plain form fields rather than a
				// params object.
				setUrl(AppConfig.SERVER + "/px.json");
				map.put("dataType", "find_topic_by_id");
				map.put("topic_id", this.topicId);
			}
			Logger.debug("jiangbiao------ReqGetTopics----------map="
					+ map);
			String result = NetworkUtils.post(this, map);
			Logger.debug("jiangbiao------ReqGetTopics---------result="
					+ result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jRoot = new JSONObject(result);
				// A missing or JSON null flag becomes 1, so only an explicit 0 leads to parsing.
				flag = jRoot.isNull("flag") ? 1 : jRoot.optInt("flag");
				// Mode 3 reports 201 on success and 202 on failure; the list modes use 113 and
				// 114.
				if (this.requestType == 3) {
					if (flag == 0) {
						JSONObject data = jRoot.optJSONObject("data");
						// parseTopic catches its own exceptions, so 201 is dispatched even when
						// the data object is absent or only partly readable.
						parseTopic(data);
						dispatchEvent(201, this);
					} else {
						dispatchEvent(202, this);
					}
				} else {
					if (flag == 0) {
						JSONArray mTopics = jRoot.optJSONArray("result");
						// 解析数据并先保存到数据库中
						long startTime = System.currentTimeMillis();
						// Each topic is saved to the database inside this call before 113 fires,
						// so the time logged next includes the database writes.
						parseTopicList(mTopics);
						Logger.debug("------getTopic--useTime = "
								+ (System.currentTimeMillis() - startTime));
						dispatchEvent(113, this);
					} else {
						String msg = jRoot.isNull("msg") ? null
								: jRoot.optString("msg");
						// A NO_AUTH message fires 114 and then 185, in that order; any other
						// failure, including a missing msg, fires only 114.
						if ("NO_AUTH".equals(msg)) {
							dispatchEvent(114, this);
							dispatchEvent(185, this);
						} else {
							dispatchEvent(114, this);
						}
					}
				}

			} else {
				// An empty or null response fires 114 whatever the mode, mode 3 included.
				dispatchEvent(114, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from building, posting or parsing ends up here; mode 3 gets 202 and
			// every other mode 114.
			if(this.requestType==3){
				dispatchEvent(202, this);
			}else{
				dispatchEvent(114, this);
			}
			
		}
	}

	/**
	 * Copies the fields of one topic object into the shared topic field, using empty strings, 0 or
	 * -1 for JSON null or missing keys, then appends its study plans and micro-courses; a null
	 * data leaves topic untouched. Keys here are camelCase, such as topicUrl and pupilId, unlike
	 * the lowercase keys read by parseTopicList.
	 */
	private void parseTopic(JSONObject data) {
		try {
			if (data != null) {
				CreateTopicInfo info = (CreateTopicInfo) topic;
				info.id = (data.isNull("id") ? -1 : data.optInt("id"));
				info.mTopUrlKey = data.isNull("topicUrl") ? "" : data
						.optString("topicUrl");
				info.mAnswerUrlKey = data.isNull("answerUrl") ? "" : data
						.optString("answerUrl");
				info.mSubjectType = data.isNull("subjecttype") ? "" : data
						.optString("subjecttype");
				info.mTextAnswer = data.isNull("textAnswer") ? "" : data
						.optString("textAnswer");
				info.mTopicType = data.isNull("topicType") ? "" : data
						.optString("topicType");
				info.mKnowledgePoint = data.isNull("knowledgePoint") ? "" : data
						.optString("knowledgePoint");
				info.mFaultAnilysis = data.isNull("faultAnilysis") ? "" : data
						.optString("faultAnilysis");
				info.mImportance = data.isNull("importance") ? "" : data
						.optString("importance");
				info.mErrorNum = data.isNull("errorNum") ? 0 : data
						.optInt("errorNum");
				info.mSummarize = data.isNull("surmmarize") ? "" : data
						.optString("surmmarize");
				info.mCreateTime = data.isNull("createTime") ? 0 : data
						.optLong("createTime");
				// A value below ten billion in size divides to 0 and is multiplied by 1000, so
				// 1500000000 becomes 1500000000000, while a 13-digit value such as 1500000000000
				// is kept as is; zero stays zero.
				if (info.mCreateTime / 10000000000l == 0) {
					info.mCreateTime = info.mCreateTime * 1000L;
				}
				info.mLastModify = data.isNull("lastModify") ? 0 : data
						.optLong("lastModify");
				info.mIsParentTopic = data.isNull("isParentTopic") ? 0 : data
						.optInt("isParentTopic");
				info.mTopicCategory = data.isNull("topicCategory") ? "" : data
						.optString("topicCategory");
				info.pupilId = data.isNull("pupilId") ? -1 : data
						.optInt("pupilId");
				info.isDraft = data.isNull("isDraft") ? 0 : data
						.optInt("isDraft");
				info.topicSource = data.isNull("topicSource") ? "" : data
						.optString("topicSource");
				info.mVoiceMsgTime = data.isNull("voiceMsgTime") ? ""
						: data.optString("voiceMsgTime");
				info.mVoiceMsgUrl = data.isNull("voiceMsgUrl") ? "" : data
						.optString("voiceMsgUrl");
				// isLearn defaults to 1, not 0, when the key is absent or null.
				info.isLearn = data.isNull("isLearn") ? 1 : data
						.optInt("isLearn");
				info.topicTag = data.isNull("topicTag") ? "" : data
						.optString("topicTag");
				info.similarTopicCount = data
						.isNull("similarTopicCount") ? 0 : data
						.optInt("similarTopicCount");

				// The upload flags are set to the same fixed values for every parsed topic,
				// whatever the reply holds.
				info.mVoiceFileUploaded = 0;
				info.mTopicBitmapUploaded = -1;
				info.mTopicBitmapUploaded1 = -1;
				info.mTopicBitmapUploaded2 = -1;
				info.mAnswerBitmapUploaded = -1;
				info.mAnswerBitmapUploaded1 = -1;
				info.mAnswerBitmapUploaded2 = -1;


				JSONArray studyArray = data.isNull("studyPlans") ? null : data
						.optJSONArray("studyPlans");
				if (studyArray != null && studyArray.length() > 0) {
					// The list is created only if absent and then appended to, so parsing into the
					// same topic again adds the plans a second time.
					if (info.studyPlanInfos == null) {
						info.studyPlanInfos = new ArrayList<StudyPlanInfoForNew>();
					}
					for (int i = 0; i < studyArray.length(); i++) {
						// A non-object element makes studyObj null, which throws at the log call
						// and, through the outer catch, ends all remaining parsing with whatever
						// was added so far.
						JSONObject studyObj = studyArray.optJSONObject(i);
						Logger.debug("jiangbiao-----------studyObj string:"
								+ studyObj.toString());
						StudyPlanInfoForNew planInfo = new StudyPlanInfoForNew();
						planInfo.studyPlanId = studyObj.isNull("id") ? 0
								: studyObj.optInt("id");
						planInfo.teacherId = studyObj.isNull("teacherId") ? 0
								: studyObj.optInt("teacherId");
						planInfo.title = studyObj.isNull("title") ? ""
								: studyObj.optString("title");
						planInfo.subjectName = studyObj.isNull("subjectName") ? ""
								: studyObj.optString("subjectName");
						planInfo.remark = studyObj.isNull("remark") ? ""
								: studyObj.optString("remark");
						planInfo.startTime = studyObj.isNull("startTime") ? 0
								: studyObj.optLong("startTime");
						planInfo.endTime = studyObj.isNull("endTime") ? 0
								: studyObj.optLong("endTime");
						planInfo.createTime = studyObj.isNull("createTime") ? 0
								: studyObj.optLong("createTime");
						planInfo.attachmentIds = studyObj
								.isNull("attachmentIds") ? "" : studyObj
								.optString("attachmentIds");
						planInfo.courseIds = studyObj.isNull("courseIds") ? ""
								: studyObj.optString("courseIds");
						planInfo.receiverId = studyObj.isNull("receiverId") ? 0
								: studyObj.optInt("receiverId");
						planInfo.topicId = studyObj.isNull("topicId") ? 0
								: studyObj.optInt("topicId");
						// 注意：teacherFeedbackTime以teacherFeedback是否为空来判断
                        planInfo.teacherFeedback = studyObj.isNull("teacherFeedback") ? ""
                                : studyObj.optString("teacherFeedback");
                        planInfo.studentFeedback = studyObj.isNull("studentFeedback") ? ""
                                : studyObj.optString("studentFeedback");
                        planInfo.submitTime = studyObj.isNull("submitTime") ? 0
                                : studyObj.optLong("submitTime");
                        planInfo.teacherFeedbackTime = studyObj.isNull("teacherFeedback") ? 0
                                : studyObj.optLong("teacherFeedbackTime");
                        planInfo.submitFlag = studyObj.isNull("submitFlag") ? 0 : studyObj.optInt("submitFlag");

						info.studyPlanInfos.add(planInfo);

					}
				}
				JSONArray courseArray = data.isNull("courses") ? null : data
						.optJSONArray("courses");
				if (courseArray != null && courseArray.length() > 0) {
					if (info.microCourses == null) {
						info.microCourses = new ArrayList<MicroCourseInfo>();
					}
					for (int i = 0; i < courseArray.length(); i++) {
						JSONObject courseObj = courseArray.optJSONObject(i);
						MicroCourseInfo courseInfo = new MicroCourseInfo();
						courseInfo.videoIds = courseObj.isNull("newVideoIds") ? ""
								: courseObj.optString("newVideoIds");
						if (CommonUtils.isInvalid(courseInfo.videoIds)) {
							// Courses already added stay in the list, while this course and all
							// later ones are dropped.
							return; // 视频ID不符合要求时直接返回
						}
						courseInfo.courseId = courseObj.isNull("id") ? 0
								: courseObj.optInt("id");
						courseInfo.createTime = courseObj.isNull("createTime") ? 0
								: courseObj.optLong("createTime");
						Logger.debug("-------createTime--createTime----"
								+ courseInfo.createTime);
						courseInfo.userId = courseObj.isNull("userId") ? 0
								: courseObj.optInt("userId");
						String userType = courseObj.isNull("userType") ? ""
								: courseObj.optString("userType");
						// Empty or teacher maps to 1, head_master to 2 and edu_admin to 3; any
						// other string leaves userType at its default.
						if (TextUtils.isEmpty(userType)) {
							courseInfo.userType = 1;
						} else if ("teacher".equals(userType)) {
							courseInfo.userType = 1;
						} else if ("head_master".equals(userType)) {
							courseInfo.userType = 2;
						} else if ("edu_admin".equals(userType)) {
							courseInfo.userType = 3;
						}

						courseInfo.title = courseObj.isNull("title") ? ""
								: courseObj.optString("title");
						courseInfo.description = courseObj
								.isNull("description") ? "" : courseObj
								.optString("description");
						courseInfo.questionIds = courseObj
								.isNull("questionIds") ? "" : courseObj
								.optString("questionIds");
						courseInfo.coverId = courseObj.isNull("coverId") ? ""
								: courseObj.optString("coverId");
						courseInfo.subjectName = courseObj
								.isNull("subjectName") ? "" : courseObj
								.optString("subjectName");
						courseInfo.knowledgePoint = courseObj
								.isNull("knowledgePoint") ? "" : courseObj
								.optString("knowledgePoint");
						courseInfo.price = courseObj.isNull("price") ? 0
								: courseObj.optDouble("price");
						courseInfo.isDraft = courseObj.isNull("isDraft") ? 0
								: courseObj.optInt("isDraft");
						courseInfo.courseCode = courseObj.isNull("courseCode") ? ""
								: courseObj.optString("courseCode");
						courseInfo.videoPaths = courseObj.isNull("videoPaths") ? ""
								: courseObj.optString("videoPaths");
						courseInfo.username = courseObj.isNull("createUsername") ? ""
								: courseObj.optString("createUsername");
						courseInfo.sendUserName = courseObj.isNull("senderName") ? ""
								: courseObj.optString("senderName");

						info.microCourses.add(courseInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new CreateTopicInfo per array element from lowercase keys such as topicurl and
	 * userid, saves it to the database, then adds it to topics. A null array does nothing, and a
	 * JSONException on one element skips only that element. Unlike parseTopic it reads no study
	 * plans, courses or similarTopicCount.
	 */
	private void parseTopicList(JSONArray mTopics) {
		// 解析数据并先保存到数据库中
		if (mTopics != null) {
			int size = mTopics.length();
			Logger.debug("--------topics.length() = " + size);
			for (int i = 0; i < size; i++) {
				try {
					JSONObject curtopic = mTopics.getJSONObject(i);
					CreateTopicInfo info = new CreateTopicInfo();
					info.id = (curtopic.isNull("id") ? -1 : curtopic
							.optInt("id"));
					info.mTopUrlKey = curtopic.isNull("topicurl") ? "" : curtopic
							.optString("topicurl");
					info.mAnswerUrlKey = curtopic.isNull("answerurl") ? ""
							: curtopic.optString("answerurl");
					info.mSubjectType = curtopic.isNull("subjecttype") ? ""
							: curtopic.optString("subjecttype");
					info.mTextAnswer = curtopic.isNull("textanswer") ? ""
							: curtopic.optString("textanswer");
					info.mTopicType = curtopic.isNull("topictype") ? "" : curtopic
							.optString("topictype");
					info.mKnowledgePoint = curtopic.isNull("knowledgepoint") ? ""
							: curtopic.optString("knowledgepoint");
					info.mFaultAnilysis = curtopic.isNull("faultanilysis") ? ""
							: curtopic.optString("faultanilysis");
					info.mImportance = curtopic.isNull("importance") ? "" : curtopic
							.optString("importance");
					info.mErrorNum = curtopic.isNull("errornum") ? 0 : curtopic
							.optInt("errornum");
					info.mSummarize = curtopic.isNull("surmmarize") ? "" : curtopic
							.optString("surmmarize");
					info.mCreateTime = curtopic.isNull("createTime") ? 0 : curtopic
							.optLong("createTime");
					if (info.mCreateTime / 10000000000l == 0) {
						info.mCreateTime = info.mCreateTime * 1000L;
					}
					info.mLastModify = curtopic.isNull("lastmodify") ? 0 : curtopic
							.optLong("lastmodify");
					info.mIsParentTopic = curtopic.isNull("isParentTopic") ? 0
							: curtopic.optInt("isParentTopic");
					info.mTopicCategory = curtopic.isNull("topicCategory") ? ""
							: curtopic.optString("topicCategory");
					// The owner id comes from userid here, not from pupilId as in parseTopic.
					info.pupilId = curtopic.isNull("userid") ? -1 : curtopic
							.optInt("userid");
					info.isDraft = curtopic.isNull("isDraft") ? 0 : curtopic
							.optInt("isDraft");
					info.topicSource = curtopic.isNull("topicSource") ? ""
							: curtopic.optString("topicSource");
					info.mVoiceMsgTime = curtopic.isNull("voiceMsgTime") ? ""
							: curtopic.optString("voiceMsgTime");
					info.mVoiceMsgUrl = curtopic.isNull("voiceMsgUrl") ? ""
							: curtopic.optString("voiceMsgUrl");
					info.isLearn = curtopic.isNull("isLearn") ? 1 : curtopic
							.optInt("isLearn");
					info.topicTag = curtopic.isNull("topicTag") ? "" : curtopic
							.optString("topicTag");
					Logger.debug("infoobject.optInt(isLearn) = "
							+ curtopic.optInt("isLearn"));

					info.mVoiceFileUploaded = 0;
					info.mTopicBitmapUploaded = -1;
					info.mTopicBitmapUploaded1 = -1;
					info.mTopicBitmapUploaded2 = -1;
					info.mAnswerBitmapUploaded = -1;
					info.mAnswerBitmapUploaded1 = -1;
					info.mAnswerBitmapUploaded2 = -1;

					// A runtime exception from saveInfo is not caught here; it escapes to run,
					// which fires 114, while the topics added before it stay in the list.
					this.database.saveInfo(this.context, info, false);
					this.topics.add(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
