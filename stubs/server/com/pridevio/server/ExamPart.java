package com.pridevio.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The exams' calls to /appServlet: examinfo (a new or changed exam, by mexamKey), getExamInfo (a pupil's exams
 * of one type, newest first), updateExamScore (the score of a taken invite), examanswerinfo (one answer of an
 * exam), getExamAnswerInfo (the answers of an exam). Exams and answers are kept per pupil.
 */
public class ExamPart extends LoginServer.Part {

	private final Map<Integer, List<JSONObject>> exams = new HashMap<Integer, List<JSONObject>>();
	private final Map<Integer, List<JSONObject>> answers = new HashMap<Integer, List<JSONObject>>();

	/** the exam part of a running server (for the tests) */
	public static ExamPart of(LoginServer server) {
		for (LoginServer.Part part : server.parts) {
			if (part instanceof ExamPart) {
				return (ExamPart) part;
			}
		}
		return null;
	}

	/** the keys of the pupil's exams of a type that the server keeps */
	public synchronized List<String> examKeys(int pupilId, String type) {
		List<String> keys = new ArrayList<String>();
		for (JSONObject exam : list(exams, pupilId)) {
			if (type.equals(exam.getString("mexamType"))) {
				keys.add(exam.getString("mexamKey"));
			}
		}
		return keys;
	}

	@Override
	JSONObject servlet(String dataType, JSONObject params, LoginServer.Pupil me) {
		if (!"examinfo".equals(dataType) && !"getExamInfo".equals(dataType) && !"updateExamScore".equals(dataType)
				&& !"examanswerinfo".equals(dataType) && !"getExamAnswerInfo".equals(dataType)) {
			return null;
		}
		if (me == null) {
			return LoginServer.reply(1, "NO_AUTH");
		}
		List<JSONObject> mine = list(exams, me.id);
		if ("examinfo".equals(dataType)) {
			JSONObject exam = params.getJSONObject("ExamInfo");
			JSONObject old = find(mine, exam.getString("mexamKey"));
			if (old != null) {
				old.putAll(exam);
			} else {
				mine.add(0, exam);
			}
			return LoginServer.reply(0, "保存成功");
		} else if ("updateExamScore".equals(dataType)) {
			JSONObject exam = find(mine, params.getString("mexamKey"));
			if (exam == null) {
				return LoginServer.reply(1, "没有这场考试");
			}
			exam.put("mexamStatus", params.getString("mexamStatus"));
			exam.put("minviteExamScore", params.getIntValue("minviteExamScore"));
			return LoginServer.reply(0, "保存成功");
		} else if ("getExamInfo".equals(dataType)) {
			JSONArray result = new JSONArray();
			for (JSONObject exam : mine) {
				if (exam.getString("mexamType") != null && exam.getString("mexamType").equals(params.getString("mexamType"))) {
					result.add(exam);
				}
			}
			return LoginServer.reply(0, null).fluentPut("result", result);
		} else if ("examanswerinfo".equals(dataType)) {
			list(answers, me.id).add(params.getJSONObject("Examanswerinfo"));
			return LoginServer.reply(0, "保存成功");
		}
		JSONArray result = new JSONArray();
		for (JSONObject answer : list(answers, me.id)) {
			if (answer.getString("mexamKey") != null && answer.getString("mexamKey").equals(params.getString("ExamAnswerSelect"))) {
				result.add(answer);
			}
		}
		return result.isEmpty() ? LoginServer.reply(1, "没有作答记录") : LoginServer.reply(0, null).fluentPut("result", result);
	}

	private static List<JSONObject> list(Map<Integer, List<JSONObject>> map, int pupilId) {
		if (!map.containsKey(pupilId)) {
			map.put(pupilId, new ArrayList<JSONObject>());
		}
		return map.get(pupilId);
	}

	private static JSONObject find(List<JSONObject> list, String key) {
		for (JSONObject exam : list) {
			if (key != null && key.equals(exam.getString("mexamKey"))) {
				return exam;
			}
		}
		return null;
	}
}
