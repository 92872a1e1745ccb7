package com.pridevio.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The study-time ranking: /ranking.json with uid ranks the pupils by the study time the server keeps
 * ({@link #addStudyTime}), longest first: {flag, list: [{uid, sumtime, pupilName, pupilHeaderPic, rank}], user};
 * /classRanking.json with uid and classId ranks only the pupils who joined that class (AccountPart's classes), whose
 * list class_message_statistic_by_student (student_id) answers: {flag, data: [{classId, className, ...}]}.
 * The exams' calls to /appServlet: examinfo (a new or changed exam, by mexamKey), getExamInfo (a pupil's exams
 * of one type, newest first), updateExamScore (the score of a taken invite), examanswerinfo (one answer of an
 * exam), getExamAnswerInfo (the answers of an exam). Exams and answers are kept per pupil.
 * The offline paper exam: a plain GET of /appServlet lists the papers the server keeps ({@link #addPaper}) as
 * text lines, which Download parses; GET /papers/fileName is the paper's XML.
 */
public class ExamPart extends LoginServer.Part {

	private final Map<Integer, List<JSONObject>> exams = new HashMap<Integer, List<JSONObject>>();
	private final Map<Integer, List<JSONObject>> answers = new HashMap<Integer, List<JSONObject>>();
	private final Map<String, String[]> papers = new java.util.LinkedHashMap<String, String[]>();
	private final Map<LoginServer.Pupil, Long> studyTimes = new HashMap<LoginServer.Pupil, Long>();

	/** adds seconds of study to the pupil with this phone (the study timer's time) */
	public synchronized void addStudyTime(String phone, long seconds) {
		LoginServer.Pupil p = server.findPupil(phone);
		studyTimes.put(p, (studyTimes.containsKey(p) ? studyTimes.get(p) : 0L) + seconds);
	}

	/** a paper (the offline exam's XML) that the server offers for download, with the list's texts */
	public synchronized void addPaper(String fileName, String title, String description, String creator, String xml) {
		papers.put(fileName, new String[] {title, description, creator, xml});
	}

	/**
	 * A plain GET of /appServlet: the papers, one a line "xml,title,description,creator,fileName,url"
	 * (Download's list); GET /papers/fileName: the paper.
	 */
	@Override
	synchronized String page(String path, Map<String, String> query) {
		if ("/appServlet".equals(path) && query.isEmpty()) {
			StringBuilder list = new StringBuilder("#type,title,description,creator,file,url\n");
			for (Map.Entry<String, String[]> paper : papers.entrySet()) {
				String[] p = paper.getValue();
				list.append("xml,").append(p[0]).append(',').append(p[1]).append(',').append(p[2]).append(',')
						.append(paper.getKey()).append(',').append(server.getBaseUrl()).append("/papers/")
						.append(paper.getKey()).append('\n');
			}
			return list.toString();
		}
		String[] paper = path.startsWith("/papers/") ? papers.get(path.substring(8)) : null;
		return paper == null ? null : paper[3];
	}

	@Override
	synchronized JSONObject route(String path, Map<String, String> query, Map<String, String> form) {
		if (!"/ranking.json".equals(path) && !"/classRanking.json".equals(path)) {
			return null;
		}
		List<LoginServer.Pupil> ranked = new ArrayList<LoginServer.Pupil>(studyTimes.keySet());
		if ("/classRanking.json".equals(path)) { // only the class's pupils
			String classId = form.containsKey("classId") ? form.get("classId") : query.get("classId");
			List<Integer> members = AccountPart.of(server).classMembers(LoginServer.toInt(classId));
			for (java.util.Iterator<LoginServer.Pupil> it = ranked.iterator(); it.hasNext();) {
				if (!members.contains(it.next().id)) {
					it.remove();
				}
			}
		}
		java.util.Collections.sort(ranked, new java.util.Comparator<LoginServer.Pupil>() {
			public int compare(LoginServer.Pupil a, LoginServer.Pupil b) {
				return studyTimes.get(b).compareTo(studyTimes.get(a));
			}
		});
		JSONArray list = new JSONArray();
		String uid = form.containsKey("uid") ? form.get("uid") : query.get("uid");
		JSONObject user = new JSONObject().fluentPut("uid", LoginServer.toInt(uid)).fluentPut("sumtime", 0)
				.fluentPut("rank", 0);
		for (int i = 0; i < ranked.size(); i++) {
			LoginServer.Pupil p = ranked.get(i);
			JSONObject row = new JSONObject().fluentPut("uid", p.id).fluentPut("sumtime", studyTimes.get(p))
					.fluentPut("pupilName", p.info.getString("pupilName")).fluentPut("pupilHeaderPic",
							p.info.getString("pupilHeaderPic")).fluentPut("rank", i + 1);
			list.add(row);
			if (p.id == user.getIntValue("uid")) {
				user = (JSONObject) row.clone(); // a copy: fastjson writes a repeated object as a $ref
			}
		}
		return LoginServer.reply(0, null).fluentPut("list", list).fluentPut("user", user);
	}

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
	synchronized JSONObject servlet(String dataType, JSONObject params, LoginServer.Pupil me) {
		if ("class_message_statistic_by_student".equals(dataType)) { // the classes the pupil joined
			if (me == null || me.id != LoginServer.toInt(params.getString("student_id"))) {
				return LoginServer.reply(1, "NO_AUTH");
			}
			return LoginServer.reply(0, null).fluentPut("data", AccountPart.of(server).classesOf(me.id));
		}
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
