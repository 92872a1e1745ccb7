/*
 * Turns the server's JSON responses into app models for homework, class lists, subjects and
 * learning reports. The class, report and trend parsers first call extractDataObject or
 * extractDataArray, which unwrap the "data" payload only when the response's "flag" is 0. Fields
 * that are missing or JSON null fall back to fixed values such as 0, -1, "-1" or "".
 * parseTrendData and parseReportDetails share parseScoreList and parseDailyTrend. parseDailyTrend
 * writes daily counts into the caller's ScoreEntry list in place, so that list must be built
 * before the call.
 */
package com.pridevio.api;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.pridevio.activity.LearnReportActivity;
import com.pridevio.activity.LearnReportDetailActivity;
import com.pridevio.log.Logger;
import com.pridevio.common.ClassInfo;
import com.pridevio.common.HomeworkData;
import com.pridevio.common.HomeworkInfo;
import com.pridevio.fragment.LearnReportFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析类<br/>
 * 
 */
public class ReportJsonParser {

	// ------------------------------------------------------------
	// 公共方法
	// ------------------------------------------------------------

	/**
	 * 从{@link JSONObject}对象中获取data对象
	 * @param jsonString
	 * @return JSONObject data对象
	 * @throws JSONException
	 */
	public static JSONObject extractDataObject(String jsonString) throws JSONException {
		// data stays null when the input is empty or the flag is non-zero; optInt gives 0 for a
		// missing "flag", so a response without one counts as successful.
		JSONObject jsonObject, data = null;
		if (!TextUtils.isEmpty(jsonString)) {
			// Malformed text makes this constructor throw JSONException, which reaches the caller.
			jsonObject = new JSONObject(jsonString);
			if (jsonObject.optInt("flag") == 0) {
				// optJSONObject gives null when "data" is absent or is not an object, for example
				// an array.
				data = jsonObject.optJSONObject("data");
			}
		}
		return data;
	}

	/**
	 * 从{@link JSONObject}对象中获取data数组对象
	 * @param jsonString
	 * @return JSONArray data数组对象
	 * @throws JSONException
	 */
	public static JSONArray extractDataArray(String jsonString) throws JSONException {
		// Same rules as extractDataObject, but "data" must be an array; an object-valued "data"
		// yields null.
		JSONObject jsonObject;
		JSONArray data = null;
		if (!TextUtils.isEmpty(jsonString)) {
			jsonObject = new JSONObject(jsonString);
			if (jsonObject.optInt("flag") == 0) {
				data = jsonObject.optJSONArray("data");
			}
		}
		return data;
	}

	/**
	 * 从{@link JSONObject}对象中获取msg
	 * @param jsonString
	 * @return String msg
	 * @throws JSONException
	 */
	public static String extractMessage(String jsonString, String defult) throws JSONException {
		// The message is read whatever the flag is; the default is replaced only when "msg" exists
		// and is not JSON null, so an empty "msg" still replaces it.
		String msg = defult;
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (!jsonObject.isNull("msg")) {
				msg = jsonObject.optString("msg");
			}
		}
		return msg;
	}

	// ------------------------------------------------------------
	// 针对Model解析
	// ------------------------------------------------------------

	/**
	 * 解析支持上传答案的学科
	 * @throws JSONException
	 */
	public static List<String> parseSupportedSubjects(String jsonString) throws JSONException {
		List<String> subjectList = null;
		// The whole string is parsed as a top-level array, with no flag envelope.
		JSONArray jsonArray = new JSONArray(jsonString);
		if (jsonArray != null && jsonArray.length() > 0) {
			subjectList = new ArrayList<String>();
			JSONObject jsonObject;
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				jsonObject = jsonArray.getJSONObject(i);
				// A missing or null supportAnswer counts as false; getBoolean throws JSONException
				// when the value is neither a boolean nor the text true/false.
				if ((jsonObject.isNull("supportAnswer") ? false : jsonObject.getBoolean("supportAnswer"))) {
					// Supported subjects with a null name are kept as "", so the list has one
					// entry per supported subject. An empty array returns null.
					subjectList.add(jsonObject.isNull("subjectName") ? "" : jsonObject.optString("subjectName"));
				}
			}
		}
		return subjectList;
	}

	/**
	 * 解析作业列表数据
	 * @param jsonArray
	 * @return List<HomeworkData>
	 * @throws JSONException
	 */
	public static List<HomeworkData> parseHomeworkList(JSONArray jsonArray) throws JSONException {
		List<HomeworkData> dataList = null;
		// A null or empty array returns null rather than an empty list, so callers must check for
		// null.
		if (jsonArray != null && jsonArray.length() != 0) {
			dataList = new ArrayList<HomeworkData>(jsonArray.length());
			JSONObject obj;
			JSONObject classInfoObj, teacherInfoObj;
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				obj = jsonArray.getJSONObject(i);
				HomeworkData data = new HomeworkData();
				// Each absent or null numeric field becomes 0, and each absent or null flag
				// becomes false.
				data.id = obj.isNull("id") ? 0l : obj.optInt("id");
				data.createTime = obj.isNull("createTime") ? 0l : obj.optLong("createTime");
				data.updateTime = obj.isNull("updateTime") ? 0l : obj.optLong("updateTime");
				data.homeworkId = obj.isNull("homeworkId") ? 0 : obj.optInt("homeworkId");
				data.teacherId = obj.isNull("teacherId") ? 0 : obj.optInt("teacherId");
				data.pupilId = obj.isNull("pupilId") ? 0 : obj.optInt("pupilId");
				data.submit = obj.isNull("submit") ? false : obj.optBoolean("submit");
				data.correcting = obj.isNull("correcting") ? false : obj.optBoolean("correcting");
				// optString turns the nested homeworkInfo object back into text, which fastjson
				// then maps onto HomeworkInfo.
				data.homeworkInfo = JSON.parseObject(obj.optString("homeworkInfo"), HomeworkInfo.class);
				data.finishRate = obj.isNull("finishRate") ? 0f : (float) obj.optDouble("finishRate");
				data.correctRate = obj.isNull("correctRate") ? 0f : (float) obj.optDouble("correctRate");
				classInfoObj = obj.optJSONObject("classInfo");
				if (classInfoObj != null) {
					// className is set only when classInfo is an object; a null name becomes the
					// placeholder "no class name yet".
					data.className = classInfoObj.isNull("name") ? "暂无班级名" : classInfoObj.optString("name");
				}
				teacherInfoObj = obj.optJSONObject("teacherInfo");
				if (teacherInfoObj != null) {
					// realname is preferred, and username is used when realname is null or empty.
					// Without a teacherInfo object, teacherName keeps HomeworkData's default.
					data.teacherName = teacherInfoObj.isNull("realname") ? "" : teacherInfoObj.optString("realname");
					if (TextUtils.isEmpty(data.teacherName)) {
						data.teacherName = teacherInfoObj.isNull("username") ? "" : teacherInfoObj
								.optString("username");
					}
				}
				dataList.add(data);
			}
		}
		return dataList;
	}

	/**
	 * 获取班级列表
	 * @param jsonString
	 * @return List<ClassInfo>
	 * @throws JSONException
	 */
	public static List<ClassInfo> parseClassList(String jsonString) throws JSONException {
		// A failed flag, a missing array or an empty array all give a null list.
		JSONArray array = extractDataArray(jsonString);
		List<ClassInfo> classList = null;
		if (array != null && array.length() > 0) {
			classList = new ArrayList<ClassInfo>();
			JSONObject json;
			ClassInfo classInfo;
			for (int i = 0; i < array.length(); i++) {
				json = array.optJSONObject(i);
				classInfo = new ClassInfo();
				// Missing ids become 0 and a missing name becomes "". The isNull check on
				// teacherName is needed because optString returns the text "null" for a JSON null.
				classInfo.classId = json.optInt("classId");
				classInfo.teacherId = json.optInt("teacherId");
				classInfo.className = json.optString("className");
				classInfo.teacherName = json.isNull("teacherName") ? "" : json.optString("teacherName");
				// The subject name is read from the "subjectType" key.
				classInfo.subjectName = json.optString("subjectType");
				classList.add(classInfo);
			}
		}
		return classList;
	}
	
	/**
	 * 解析最新学习报告数据
	 */
	public static LearnReportFragment.LearnReportRecord parseLearnReport(String jsonString) throws JSONException {
		LearnReportFragment.LearnReportRecord record;
		// The record is created even when extraction fails, so callers always receive one, with
		// default fields when obj is null.
		JSONObject obj = extractDataObject(jsonString);
		record = new LearnReportFragment.LearnReportRecord();
		if(obj != null) {
			// Example: {"data":{"rank":3}} gives examScore "-1", pupilRank 3 and overallScore -1.
			record.examScore = obj.isNull("examScore") ? "-1" : obj.optString("examScore");
			Logger.debug("----------learnReportRecord.examScore = " + record.examScore);
			record.pupilRank = obj.isNull("rank") ? -1 : obj.optInt("rank");
			Logger.debug("----------learnReportRecord.pupilRank = " + record.pupilRank);
			record.overallScore = obj.isNull("overallScore") ? -1 : obj.optInt("overallScore");
			Logger.debug("----------learnReportRecord.overallScore = " + record.overallScore);
		}
		return record;
	}
	
	/**
	 * 获取学习报告列表
	 * @param jsonString
	 * @return List<LearnReportRecord>
	 * @throws JSONException
	 */
	public static List<LearnReportFragment.LearnReportRecord> parseLearnReportList(String jsonString) throws JSONException {
		List<LearnReportFragment.LearnReportRecord> learnReportList = null;
		// Unlike parseClassList, an empty data array yields an empty list; null comes back only
		// when extraction fails.
		JSONArray array = extractDataArray(jsonString);
		if(array != null) {
			learnReportList = new ArrayList<LearnReportFragment.LearnReportRecord>(array.length());
			JSONObject json;
			LearnReportFragment.LearnReportRecord report;
			int len = array.length();
			for(int i = 0; i < len; i++) {
				json = array.optJSONObject(i);
				report = new LearnReportFragment.LearnReportRecord();
				report.reportId = json.optInt("reportId");
				// The time comes from "ctime" and is 0 when absent.
				report.createTime = json.optLong("ctime");
				report.pupilRank = json.isNull("pupilRank") ? -1 : json.optInt("pupilRank");
				// The score is read under the key "examSocre" as it stands; a null value becomes
				// "-1".
				report.examScore = json.isNull("examSocre") ? "-1" : json.optString("examSocre");
				report.overallScore = json.isNull("overallScore") ? -1 : json.optInt("overallScore");
				learnReportList.add(report);
			}
		}
		return learnReportList;
	}
	
	/**
	 * 解析趋势数据：0 测评趋势，1 综合趋势，2 每日趋势
	 */
	public static SparseArray<List<Integer>> parseTrendData(String jsonString, List<LearnReportActivity.ScoreEntry> entryList) throws JSONException, ParseException {
		// Returns null when extraction fails. Otherwise keys 0, 1 and 2 are always put, but a
		// value may be null when its array is missing or empty, or when topicsTrend is absent.
		SparseArray<List<Integer>> trendDataList = null;
		JSONObject dataObj = extractDataObject(jsonString);
		if(dataObj != null) {
			trendDataList = new SparseArray<List<Integer>>(3);
			JSONArray examArray = dataObj.optJSONArray("examTrend");
			List<Integer> examRankList = parseScoreList(examArray);
			trendDataList.put(0, examRankList);
			
			JSONArray overallArray = dataObj.optJSONArray("overallTrend");
			List<Integer> overallList = parseScoreList(overallArray);
			trendDataList.put(1, overallList);
			
			JSONObject topicTrendObj = dataObj.optJSONObject("topicsTrend");
			if(topicTrendObj != null) {
				// parseDailyTrend fills the caller's entryList in place as a side effect.
				List<Integer> topicTrendList = parseDailyTrend(topicTrendObj.optJSONArray("trend"), entryList);
				trendDataList.put(2, topicTrendList);
			}else {
				trendDataList.put(2, null);
			}
		}
		return trendDataList;
	}
	
	/**
	 * Rounds each entry's "score" text to the nearest integer, for example "72.5" to 73 and "72.4"
	 * to 72. A missing score makes optString return "", and Float.valueOf then throws
	 * NumberFormatException. A null or empty array returns null.
	 */
	public synchronized static List<Integer> parseScoreList(JSONArray array) throws JSONException {
		List<Integer> list = null;
		if(array != null && array.length() > 0) {
			list = new ArrayList<Integer>(array.length());
			JSONObject entryObj;
			int len = array.length();
			for(int i = 0; i < len; i++) {
				entryObj = array.optJSONObject(i);
				list.add(Math.round(Float.valueOf(entryObj.optString("score"))));
			}
		}
		return list;
	}
	
	/**
	 * 将每日计数写入对应日期的条目，并按倒序返回计数列表
	 */
	public static ArrayList<Integer> parseDailyTrend(JSONArray trendArray, final List<LearnReportActivity.ScoreEntry> entryList) throws JSONException, ParseException {
		// A null trend returns null and leaves entryList unchanged.
		if(trendArray == null)return null;
		// Days are parsed as midnight in the device's default time zone, so the ScoreEntry times
		// in entryList must be built the same way to match exactly. A malformed day throws
		// ParseException.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		JSONObject entryObj;
		String day;
		ArrayList<LearnReportActivity.ScoreEntry> trendList = new ArrayList<LearnReportActivity.ScoreEntry>(trendArray.length());
		
		int len = trendArray.length();
		for(int i = 0; i < len; i++) {
			entryObj = trendArray.getJSONObject(i);
			day = entryObj.optString("day");
			// A missing count becomes 0.
			trendList.add(new LearnReportActivity.ScoreEntry(entryObj.optInt("count"), format.parse(day).getTime()));
		}
		
		int index;
		// Each parsed day overwrites the score of the first entryList entry with the same
		// millisecond time. Days that are not in entryList are dropped, and entries with no
		// matching day keep their earlier score.
		for (LearnReportActivity.ScoreEntry scoreEntry : trendList) {
			for(index = 0; index < entryList.size(); index++) {
				if(scoreEntry.time == entryList.get(index).time) {
					entryList.get(index).score = scoreEntry.score;
					break;
				}
			}
		}
		// The result has one value per entryList entry, in reverse order. For example, entry
		// scores [1, 2, 5] return [5, 2, 1].
		ArrayList<Integer> resultList = new ArrayList<Integer>(entryList.size());
		for(index = entryList.size() - 1; index >= 0; index--) {
			resultList.add(entryList.get(index).score);
		}
		return resultList;
	}
	
	/**
	 * 解析学习报告详情数据
	 */
	public static List<LearnReportDetailActivity.LearnReportItem> parseReportDetails(String jsonString, List<LearnReportActivity.ScoreEntry> entryList) throws JSONException, ParseException {
		List<LearnReportDetailActivity.LearnReportItem> itemList = new ArrayList<LearnReportDetailActivity.LearnReportItem>();
		LearnReportDetailActivity.LearnReportItem item;
		// Expects flag 0 and an object "data". Otherwise obj is null, and the optInt call that
		// follows throws NullPointerException.
		JSONObject obj = extractDataObject(jsonString);

		// itemType: 0 标题，1 测评趋势，2 综合评价，3 知识点，4 总结，5 作业，6 每日趋势
		int examId = obj.optInt("examId");
		// The title item is added only for a positive examId.
		if(examId > 0) {
			item = new LearnReportDetailActivity.LearnReportItem();
			item.itemType = 0;
			item.examId = examId;
			item.subject = obj.optString("examName");
			itemList.add(item);
		}
		
		// The exam trend item is always added, even when rankList is null because examTrend is
		// missing or empty.
		JSONArray array = obj.optJSONArray("examTrend");
			item = new LearnReportDetailActivity.LearnReportItem();
			item.itemType = 1;
			item.rankList = parseScoreList(array);
			itemList.add(item);
		
		JSONObject meritObj = obj.optJSONObject("overallMerit");
		// Each later section is skipped when its object is absent or empty, so items stay in
		// itemType order but some types may be missing.
		if(meritObj != null && meritObj.length() > 0) {
			item = new LearnReportDetailActivity.LearnReportItem();
			item.itemType = 2;
			item.overallScore = meritObj.isNull("score") ? -1 : meritObj.optInt("score");
			item.remark = meritObj.isNull("remark") ? "" : meritObj.optString("remark");
			itemList.add(item);
		}
		
		JSONObject knowlegObj = obj.optJSONObject("knowledge");
		if(knowlegObj != null && knowlegObj.length() > 0) {
			item = new LearnReportDetailActivity.LearnReportItem();
			item.itemType = 3;
			// knowledgeDegrees stays unset when there are no knowledge points.
			item.remark = knowlegObj.optString("advice");
			array = knowlegObj.optJSONArray("knowledgePoint");
			if(array != null && array.length() > 0) {
				ArrayList<com.pridevio.common.KnowledgeDegree> knowledgeList = new ArrayList<com.pridevio.common.KnowledgeDegree>(array.length());
				JSONObject degreeObj;
				for(int i = 0; i < array.length(); i++) {
					degreeObj = array.getJSONObject(i);
					knowledgeList.add(new com.pridevio.common.KnowledgeDegree(degreeObj.optString("name"), degreeObj.optInt("score")));
				}
				item.knowledgeDegrees = knowledgeList;
			}
			itemList.add(item);
		}
		
		JSONObject summarizeObj = obj.optJSONObject("summarize");
		if(summarizeObj != null && summarizeObj.length() > 0) {
			item = new LearnReportDetailActivity.LearnReportItem();
			item.itemType = 4;
			item.remark = summarizeObj.optString("content");
			// summary holds the "images" text rather than prose; the homework section below uses
			// the same layout.
			item.summary = summarizeObj.optString("images");
			Logger.debug("---------stuReportData.imageIds 0 = " + item.summary);
			itemList.add(item);
		}
		
		JSONObject homeworkObj = obj.optJSONObject("homework");
		if(homeworkObj != null && homeworkObj.length() > 0) {
			item = new LearnReportDetailActivity.LearnReportItem();
			item.itemType = 5;
			item.remark = homeworkObj.optString("content");
			item.summary = homeworkObj.optString("images");
			Logger.debug("---------stuReportData.imageIds 1 = " + item.summary);
			itemList.add(item);
		}
		
		JSONObject topicObj = obj.optJSONObject("topicTrend");
		if(topicObj != null && topicObj.length() > 0) {
			item = new LearnReportDetailActivity.LearnReportItem();
			item.itemType = 6;
			// The advice is read from the top-level object, not from topicObj. A null rank becomes
			// -1.
			item.remark = obj.optString("topicAdvice");
			item.sortOrder = topicObj.isNull("rank") ? -1 : topicObj.optInt("rank");
			array = topicObj.optJSONArray("pupilInfo");
			if(array != null && array.length() > 0) {
				List<String> tags = new ArrayList<String>();
				JSONObject pupilObj;
				// At most the first five pupils are read, and entries that are not objects are
				// skipped, so there can be fewer than five tags.
				int len = array.length() > 5 ? 5 : array.length();
				for(int i = 0; i < len; i++) {
					pupilObj = array.optJSONObject(i);
					if(pupilObj != null)tags.add(pupilObj.optString("pupilHeaderPic"));
				}
				item.tags = tags;
			}
			array = topicObj.optJSONArray("trend");
				// rankList is null when "trend" is absent; otherwise it holds entryList's counts
				// in reverse order.
				item.rankList = parseDailyTrend(array, entryList);
				itemList.add(item);
		}
		
		return itemList;
	}
}
