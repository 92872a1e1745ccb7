/*
 * Runs one of five topic queries against one endpoint looked up by class name. The queries are
 * keyword or nearby search, similar topics by id, similar topics by id for a grade, high-frequency
 * topics, and sec-kill topics. Each constructor stores only the inputs its query needs and sets
 * queryType. run() turns queryType into a dataType with parameters, posts them, and parses the
 * "data" array into CreateTopicInfo objects. It reports 294 for rows, 296 with "暂无数据" for none,
 * and 295 for any failure. Calling setNeedData(false) before run() skips parsing and leaves only
 * the raw row count in getTopicCount().
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索题目，附近的人请求 课程推荐
 *
 */
public class TopicQueryRequest extends BaseRequest{
	/**根据关键字过滤或查询附近的人的题目*/
	private static final int QUERY_TOPIC_BY_KEYWORD = 1;
	/**根据题目ID查询相似题*/
	private static final int QUERY_SIMILAR_TOPIC_BY_SPECIFIED_TOPIC_ID = 2;
	/**首页正方-高频考点 课程推荐*/
	private static final int QUERY_TOPIC_WITH_HIGH_FREQUENCY = 3;
	/**正方秒杀页-秒杀题目 */
	private static final int QUERY_SEC_KILL_TOPIC = 4;
	/**根据题目ID查询相似题 根据年级*/
	private static final int QUERY_SIMILAR_TOPIC_BY_SPECIFIED_TOPIC_ID_and_GRADE = 5;
	/**
	 * Default message; only the empty-result path replaces it.
	 */
	private String errorMsg = "获取数据失败";
	private long topicId;
	private String keyword;
	private int pupilId;
	/**
	 * Selects both the parameters sent in run() and the id key read in parseTopics. A value
	 * outside 1 to 5 sends no dataType and leaves topic ids at their default.
	 */
	private int queryType;
	private String subjectType;
	private String grade;
	private String userId;
	/**
	 * True by default, so rows are parsed unless a caller turns this off before run().
	 */
	private boolean needData = true;

	private List<CreateTopicInfo> topics;

	public void setNeedData(boolean needData) {
		this.needData = needData;
	}

	public List<CreateTopicInfo> getTopics() {
		return topics;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public long getTopicId() {
		return topicId;
	}

	/**
	 * 首页查询相题，根据当前题目ID
	 *
	 * @param queryType
	 * @param topicId
	 */
	public TopicQueryRequest(int queryType, long topicId) {
		// Stores topicId, which is sent for the similar-topic queries and also used in parseTopics
		// to drop the queried topic from its own results.
		super(AppConfig.getInstance().getUrl(TopicQueryRequest.class.toString()));
		this.topicId = topicId;
		this.queryType = queryType;
		topics = new ArrayList<CreateTopicInfo>();
	}

	/**
	 * 首页-搜索过滤/附近的人
	 *
	 * @param queryType
	 * @param pupilId
	 * @param keyword
	 */
	public TopicQueryRequest(int queryType, int pupilId, String keyword) {
		// Keyword search or nearby-people query: sends student_id and keyword.
		super(AppConfig.getInstance().getUrl(TopicQueryRequest.class.toString()));
		this.pupilId = pupilId;
		this.keyword = keyword;
		this.queryType = queryType;
		topics = new ArrayList<CreateTopicInfo>();
	}

	/**
	 * 构造高频考点
	 *
	 * @param userId
	 * @param subjectType
	 */
	public TopicQueryRequest(String userId, String subjectType) {
		// Always builds the high-frequency query, type 3, with userId and subjectType.
		super(AppConfig.getInstance().getUrl(TopicQueryRequest.class.toString()));
		this.userId = userId;
		this.subjectType = subjectType;
		topics = new ArrayList<CreateTopicInfo>();
		this.queryType = QUERY_TOPIC_WITH_HIGH_FREQUENCY;
	}

	/**
	 * 构造秒杀题目
	 * 
	 * @param grade
	 * @param subjectType
	 */
	public TopicQueryRequest(String grade, String subjectType,int queryType) {
		// The caller supplies queryType here; only grade and subjectType are stored, so the
		// sec-kill case is the one that sends them.
		super(AppConfig.getInstance().getUrl(TopicQueryRequest.class.toString()));
		this.subjectType = subjectType;
		this.grade  =  grade;
		topics = new ArrayList<CreateTopicInfo>();
		this.queryType = queryType;
	}
	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			// Every branch sets dataType plus the keys that query needs. The fields it does not
			// need keep their defaults and are not sent.
			switch (queryType) {
				case QUERY_TOPIC_BY_KEYWORD:// 首页-搜索过滤/附近的人
					map.put("dataType", "find_questions_by_student");
					map.put("student_id", String.valueOf(pupilId));
					map.put("keyword", keyword);
					break;
				case QUERY_SIMILAR_TOPIC_BY_SPECIFIED_TOPIC_ID:
					map.put("dataType", "topic_point_similarity_byId");
					map.put("topicId", String.valueOf(topicId));
					break;
				case QUERY_TOPIC_WITH_HIGH_FREQUENCY:
					map.put("dataType", "get_highfrequency_topics");
					map.put("userId", userId);
					map.put("subjectType", subjectType);
					break;
				case QUERY_SEC_KILL_TOPIC:
					map.put("dataType", "get_SecKill_Grade_Subject");
					map.put("grade", grade);
					map.put("subjectType", subjectType);
					break;
				case QUERY_SIMILAR_TOPIC_BY_SPECIFIED_TOPIC_ID_and_GRADE:
					map.put("dataType", "topic_point_similarity_byId_forGrade");
					map.put("topicId", String.valueOf(topicId));
					break;

			}
			Logger.log("info-----ReqGetTopicByCondition map= " + map);
			String result = NetworkUtils.request(this, map);
			Logger.log("info-----ReqGetTopicByCondition result= " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int flag = jsonObject.isNull("flag") ? 1 : jsonObject
						.optInt("flag");
				if (flag == 0) {
					// getJSONArray throws when "data" is missing or not an array, which ends in
					// the catch with 295. A null array therefore never reaches the count below.
					JSONArray jarrayTopics = jsonObject.getJSONArray("data");
					// Counts raw rows, including a row parseTopics may later drop. For example, 5
					// rows where one is the queried topic give topicCount 5 but 4 entries in
					// topics.
					topicCount = (jarrayTopics == null ? 0 : jarrayTopics
							.length());

					// With needData false, 294 is reported even for zero rows, and topics stays
					// empty.
					if(!needData){
						this.notifyResult(294, this);
					}else if (topicCount > 0) {
						parseTopics(jarrayTopics);
						this.notifyResult(294,
								this);
					} else {
						errorMsg = "暂无数据";
						this.notifyResult(296, this);
					}
				} else {
					this.notifyResult(295, this);
				}
			} else {
				this.notifyResult(295, this);
			}
		} catch (Exception e) {
			this.notifyResult(295, this);
			e.printStackTrace();
		}
	}

	/**
	 * topics is created once in the constructor, so each run() appends to the same list.
	 */
	private void parseTopics(JSONArray jarray) {
		for (int i = 0; i < jarray.length(); i++) {
			CreateTopicInfo topicinfo = new CreateTopicInfo();
			try {
				JSONObject jsonObject = jarray.getJSONObject(i);
				// Types 1, 2 and 5 read the id from "topicId"; types 3 and 4 read it from "id". A
				// null or missing key gives -1.
				switch (queryType) {
					case QUERY_TOPIC_BY_KEYWORD	:
					case QUERY_SIMILAR_TOPIC_BY_SPECIFIED_TOPIC_ID:
					case QUERY_SIMILAR_TOPIC_BY_SPECIFIED_TOPIC_ID_and_GRADE:
						topicinfo.id = jsonObject.isNull("topicId") ? -1 : jsonObject	.optInt("topicId");
						break;


					case QUERY_TOPIC_WITH_HIGH_FREQUENCY:
					case QUERY_SEC_KILL_TOPIC:
						topicinfo.id = jsonObject.isNull("id") ? -1 : jsonObject
								.optInt("id");
						break;
				}
				// For both similar-topic queries, a row whose id equals the queried topicId is
				// left out. With topicId 1001, a row with topicId 1001 is skipped and the rest are
				// kept.
				if ((queryType == QUERY_SIMILAR_TOPIC_BY_SPECIFIED_TOPIC_ID
						||queryType ==  QUERY_SIMILAR_TOPIC_BY_SPECIFIED_TOPIC_ID_and_GRADE
						) && topicinfo.id == topicId) {
					// 过滤原题
				} else {
					topicinfo.mTopUrlKey = jsonObject.isNull("topicUrl") ? ""
							: jsonObject.optString("topicUrl");
					topicinfo.mAnswerUrlKey = jsonObject.isNull("answerUrl") ? ""
							: jsonObject.optString("answerUrl");
					topicinfo.mSubjectType = jsonObject.isNull("subjectType") ? ""
							: jsonObject.optString("subjectType");
					topicinfo.mTextAnswer = jsonObject.isNull("textAnswer") ? ""
							: jsonObject.optString("textAnswer");
					topicinfo.mTopicType = jsonObject.isNull("topicType") ? "": jsonObject
							.optString("topicType");
					topicinfo.mKnowledgePoint = jsonObject.isNull("knowledgePoint") ? ""
							: jsonObject.optString("knowledgePoint");
					topicinfo.mFaultAnilysis = jsonObject.isNull("faultAnilysis") ? ""
							: jsonObject.optString("faultAnilysis");
					topicinfo.mImportance = jsonObject.isNull("importance") ? ""
							: jsonObject.optString("importance");
					topicinfo.mErrorNum = jsonObject.isNull("errorNum") ? 0
							: jsonObject.optInt("errorNum");
					topicinfo.mSummarize = jsonObject.isNull("surmmarize") ? ""
							: jsonObject.optString("surmmarize");
					topicinfo.mCreateTime = jsonObject.isNull("createTime") ? 0
							: jsonObject.optLong("createTime");
					topicinfo.mLastModify = jsonObject.isNull("lastmodify") ? 0
							: jsonObject.optLong("lastmodify");
					topicinfo.mIsParentTopic = jsonObject.isNull("isParentTopic") ? 0
							: jsonObject.optInt("isParentTopic");
					topicinfo.mTopicCategory = jsonObject.isNull("topicCategory") ? ""
							: jsonObject.optString("topicCategory");
					topicinfo.pupilId = jsonObject.isNull("userid") ? -1
							: jsonObject.optInt("userid");
					topicinfo.topicSource = jsonObject.isNull("topicSource") ? ""
							: jsonObject.optString("topicSource");
					// isLearn defaults to 1 when absent, unlike the numeric fields above, which
					// default to 0.
					topicinfo.isLearn = jsonObject.isNull("isLearn") ? 1
							: jsonObject.optInt("isLearn");
					topicinfo.topicTag = jsonObject.isNull("topicTag") ? ""
							: jsonObject.optString("topicTag");
					topicinfo.similarTopicCount = jsonObject.isNull("similarTopicCount") ? 0
							: jsonObject.optInt("similarTopicCount");

					topics.add(topicinfo);
				}
			} catch (Exception e) {
				// A row that is not a JSON object is skipped without stopping the others. The
				// JSON-derived fields otherwise fall back through isNull or the opt getters.
				continue;
			}
		}
	}
	/**
	 * Set in run() from the raw array length; 0 until a success reply arrives.
	 */
	private int topicCount;
	public int getTopicCount(){
		return topicCount;
	}

}
