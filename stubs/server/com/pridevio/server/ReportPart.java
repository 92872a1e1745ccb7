package com.pridevio.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's part for learning reports, the analysis report, study plans, homework and the study
 * timer (issue 11). Classes, exams and the teachers' reports are seeded by the tests (what a teacher would
 * have entered); every answer is worked out from them and from the pupils' own data:
 * <pre>
 * GET /report/classList.json?pupilId       the pupil's classes
 * GET /report/examInfo.json?classId&amp;pupilId the latest report's exam score, class rank and overall score
 * GET /report/list.json?classId&amp;pupilId    the pupil's reports in the class, newest first
 * GET /report/detail.json?reportId&amp;pupilId one report: exam, score trend, teacher's texts, 30-day topic trend
 * GET /report/examRank.json?examId         the class's scores in one exam, best first
 * </pre>
 */
public class ReportPart extends LoginServer.Part {

	static class SchoolClass {
		int id;
		String name, teacherName, subjectType;
		List<Integer> pupils = new ArrayList<Integer>();
	}

	static class Exam {
		int id, classId;
		String name;
		Map<Integer, Float> scores = new LinkedHashMap<Integer, Float>(); // pupilId -> score
	}

	static class Report {
		int id, pupilId, examId, overallScore;
		long ctime;
		JSONObject teacher; // the teacher's texts: overallMerit remark, knowledge, summarize, homework, topicAdvice
	}

	private final Map<Integer, SchoolClass> classes = new LinkedHashMap<Integer, SchoolClass>();
	private final Map<Integer, Exam> exams = new LinkedHashMap<Integer, Exam>();
	private final Map<Integer, Report> reports = new LinkedHashMap<Integer, Report>();
	private int nextId = 1;

	/** this part of the given server */
	public static ReportPart of(LoginServer server) {
		for (LoginServer.Part part : server.parts) {
			if (part instanceof ReportPart) {
				return (ReportPart) part;
			}
		}
		return null;
	}

	// ---- seeding (what teachers enter) ----

	public int addClass(String name, String teacherName, String subjectType, int... pupilIds) {
		synchronized (server) {
			SchoolClass c = new SchoolClass();
			c.id = nextId++;
			c.name = name;
			c.teacherName = teacherName;
			c.subjectType = subjectType;
			for (int id : pupilIds) {
				c.pupils.add(id);
			}
			classes.put(c.id, c);
			return c.id;
		}
	}

	/** an exam of the class with the pupils' scores, given as pupilId, score, pupilId, score ... */
	public int addExam(int classId, String name, float... pupilScores) {
		synchronized (server) {
			Exam e = new Exam();
			e.id = nextId++;
			e.classId = classId;
			e.name = name;
			for (int i = 0; i + 1 < pupilScores.length; i += 2) {
				e.scores.put((int) pupilScores[i], pupilScores[i + 1]);
			}
			exams.put(e.id, e);
			return e.id;
		}
	}

	/** a teacher's report on the pupil after the exam; teacher holds its texts (null: none) */
	public int addReport(int pupilId, int examId, int overallScore, JSONObject teacher) {
		synchronized (server) {
			Report r = new Report();
			r.id = nextId++;
			r.pupilId = pupilId;
			r.examId = examId;
			r.overallScore = overallScore;
			r.ctime = System.currentTimeMillis() + r.id; // later reports are newer
			r.teacher = teacher == null ? new JSONObject() : teacher;
			reports.put(r.id, r);
			return r.id;
		}
	}

	// ---- calls ----

	@Override
	JSONObject route(String path, Map<String, String> query, Map<String, String> form) {
		int pupilId = LoginServer.toInt(query.get("pupilId"));
		if ("/report/classList.json".equals(path)) {
			JSONArray data = new JSONArray();
			for (SchoolClass c : classes.values()) {
				if (c.pupils.contains(pupilId)) {
					data.add(new JSONObject().fluentPut("classId", c.id).fluentPut("className", c.name)
							.fluentPut("teacherName", c.teacherName).fluentPut("subjectType", c.subjectType));
				}
			}
			return ok(data);
		} else if ("/report/examInfo.json".equals(path)) {
			List<Report> list = reportsOf(LoginServer.toInt(query.get("classId")), pupilId);
			JSONObject data = new JSONObject();
			if (!list.isEmpty()) {
				Report r = list.get(0);
				Exam e = exams.get(r.examId);
				data.fluentPut("examScore", format(e.scores.get(pupilId))).fluentPut("rank", rank(e, pupilId))
						.fluentPut("overallScore", r.overallScore);
			}
			return ok(data);
		} else if ("/report/list.json".equals(path)) {
			JSONArray data = new JSONArray();
			for (Report r : reportsOf(LoginServer.toInt(query.get("classId")), pupilId)) {
				Exam e = exams.get(r.examId);
				data.add(new JSONObject().fluentPut("reportId", r.id).fluentPut("ctime", r.ctime)
						.fluentPut("pupilRank", rank(e, pupilId)).fluentPut("examSocre", format(e.scores.get(pupilId)))
						.fluentPut("overallScore", r.overallScore));
			}
			return ok(data);
		} else if ("/report/detail.json".equals(path)) {
			Report r = reports.get(LoginServer.toInt(query.get("reportId")));
			if (r == null || r.pupilId != pupilId) {
				return LoginServer.reply(1, "报告不存在");
			}
			return ok(detail(r));
		} else if ("/report/examRank.json".equals(path)) {
			Exam e = exams.get(LoginServer.toInt(query.get("examId")));
			if (e == null) {
				return LoginServer.reply(1, "考试不存在");
			}
			JSONArray data = new JSONArray();
			for (int id : byScore(e)) {
				LoginServer.Pupil p = server.pupils.get(id);
				data.add(new JSONObject().fluentPut("pupilId", id).fluentPut("score", format(e.scores.get(id)))
						.fluentPut("pupilName", p == null ? "" : p.info.getString("pupilUsername"))
						.fluentPut("pupilHeaderPic", p == null ? "" : p.info.getString("pupilHeaderPic")));
			}
			return ok(data);
		}
		return null;
	}

	private JSONObject detail(Report r) {
		Exam exam = exams.get(r.examId);
		SchoolClass c = classes.get(exam.classId);
		JSONObject data = new JSONObject().fluentPut("examId", exam.id).fluentPut("examName", exam.name);
		JSONArray examTrend = new JSONArray(); // the pupil's scores in the class's exams up to this one
		for (Exam e : exams.values()) {
			if (e.classId == c.id && e.id <= exam.id && e.scores.containsKey(r.pupilId)) {
				examTrend.add(new JSONObject().fluentPut("score", format(e.scores.get(r.pupilId))));
			}
		}
		data.put("examTrend", examTrend);
		data.put("overallMerit", new JSONObject().fluentPut("score", r.overallScore)
				.fluentPut("remark", r.teacher.getString("remark")));
		for (String key : new String[] {"knowledge", "summarize", "homework", "topicAdvice"}) {
			if (r.teacher.containsKey(key)) {
				data.put(key, r.teacher.get(key));
			}
		}
		// the last 30 days' topic counts, and the pupil's place in the class by them
		final Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -29);
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		Map<String, Integer> days = new LinkedHashMap<String, Integer>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		for (int id : c.pupils) {
			int n = 0;
			LoginServer.Pupil p = server.pupils.get(id);
			for (int i = 0; p != null && i < p.topics.size(); i++) {
				long time = p.topics.getJSONObject(i).getLongValue("createTime");
				if (time >= from.getTimeInMillis()) {
					n++;
					if (id == r.pupilId) {
						String day = format.format(time);
						days.put(day, days.containsKey(day) ? days.get(day) + 1 : 1);
					}
				}
			}
			counts.put(id, n);
		}
		List<Integer> order = new ArrayList<Integer>(c.pupils);
		Collections.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return counts.get(b) - counts.get(a);
			}
		});
		JSONArray trend = new JSONArray();
		for (Map.Entry<String, Integer> day : days.entrySet()) {
			trend.add(new JSONObject().fluentPut("day", day.getKey()).fluentPut("count", day.getValue()));
		}
		JSONArray pupilInfo = new JSONArray();
		for (int id : order) {
			LoginServer.Pupil p = server.pupils.get(id);
			pupilInfo.add(new JSONObject().fluentPut("pupilHeaderPic", p == null ? "" : p.info.getString("pupilHeaderPic")));
		}
		data.put("topicTrend", new JSONObject().fluentPut("rank", order.indexOf(r.pupilId) + 1)
				.fluentPut("pupilInfo", pupilInfo).fluentPut("trend", trend));
		return data;
	}

	/** the pupil's reports on exams of the class, newest first */
	private List<Report> reportsOf(int classId, int pupilId) {
		List<Report> list = new ArrayList<Report>();
		for (Report r : reports.values()) {
			if (r.pupilId == pupilId && exams.get(r.examId).classId == classId) {
				list.add(0, r);
			}
		}
		return list;
	}

	private static List<Integer> byScore(final Exam e) {
		List<Integer> ids = new ArrayList<Integer>(e.scores.keySet());
		Collections.sort(ids, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return Float.compare(e.scores.get(b), e.scores.get(a));
			}
		});
		return ids;
	}

	/** 1 = best; -1 when the pupil has no score */
	private static int rank(Exam e, int pupilId) {
		return e.scores.containsKey(pupilId) ? byScore(e).indexOf(pupilId) + 1 : -1;
	}

	private static String format(Float score) {
		if (score == null) {
			return null;
		}
		return score == Math.round(score) ? String.valueOf(Math.round(score)) : String.valueOf(score);
	}

	static JSONObject ok(Object data) {
		return LoginServer.reply(0, null).fluentPut("data", data);
	}
}
