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
 * timer. Classes, exams and the teachers' reports are seeded by the tests (what a teacher would
 * have entered); every answer is worked out from them and from the pupils' own data:
 * <pre>
 * GET /report/classList.json?pupilId       the pupil's classes
 * GET /report/examInfo.json?classId&amp;pupilId the latest report's exam score, class rank and overall score
 * GET /report/list.json?classId&amp;pupilId    the pupil's reports in the class, newest first
 * GET /report/detail.json?reportId&amp;pupilId one report: exam, score trend, teacher's texts, 30-day topic trend
 * GET /report/examRank.json?examId         the class's scores in one exam, best first
 * POST /learnAnalyse.json pupilId          scores and places among all pupils, from their topics and study time
 * POST /dailyTopicsReport.json pupilId     topics a day for 15 days, the pupil's and the average
 * POST / (the base address) pupilId, subjectType (none: all) and /knowledgeReport.json: the pupil's topics
 *                                          counted by mastery, type, fault and importance, and by knowledge point
 * JJW study plans (学习单), by the pupil's jjwUserId:
 * /appServlet getAllLearnMenus jjwUserId   the plans' ids ({flag, result})
 * GET /studyPlan.json?studPlanId&amp;studId    one plan ({result:"0", data})
 * POST /commit.json studPlanId, studId, completedTime; POST /feedback.json studPlanId, studId, feedBack
 * Study timer: POST /post_data.json uid, post_time (s), time (s), total_interrupt_time (s), interrupt_times,
 * interrupt_detail, subject (comma-separated) -> {s:200}; GET /week.json?uid (the last 7 days) and /all.json?uid
 * (this year and last year by month): study minutes, interrupts and sessions by subject
 * Homework (seeded by the tests as the teacher sends and corrects it), per pupil:
 * GET /homework/list.json?pupilId&amp;submit (true/false)&amp;subject (empty: all)
 * GET /homework/correctInfos.json?pupilId&amp;homeworkId   the topics with the pupil's answers and the corrections
 * POST /homework/answer.json pupilId, homeworkId, topicId, textAnswer, answerUrl; POST /homework/submit.json
 * Teachers' study plans: /appServlet study_plan_find_by_stu (stu_id [, class_id]), study_plan_find_one_by_stu
 * (stu_id, sp_id), stu_finish_study_plan (stu_id, study_plan_id, feedback)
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
	private final Map<Integer, JSONObject> jjwPlans = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> teacherPlans = new LinkedHashMap<Integer, JSONObject>();
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private final Map<Integer, JSONObject> homeworks = new LinkedHashMap<Integer, JSONObject>(); // id -> homework
	private final Map<String, JSONObject> homeworkDone = new LinkedHashMap<String, JSONObject>(); // pupil/homework
	private final List<JSONObject> studySessions = new ArrayList<JSONObject>(); // as posted to /post_data.json
	private boolean refuseStudyUploads;
	private int nextId = 1;
	final Map<Integer, Long> studySeconds = new LinkedHashMap<Integer, Long>(); // pupilId -> submitted study time
	private static final String[] SUBJECTS = {"chinese", "math", "english", "physics", "chemistry", "biology",
			"politics", "history", "geography"};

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

	/** a JJW study plan for the pupil (who gets a jjwUserId if he has none yet); returns the plan's id */
	public int addJjwPlan(int pupilId, String name, String subjectName, String teacherName, long startTime,
			long endTime, String desc) {
		synchronized (server) {
			JSONObject info = server.pupils.get(pupilId).info;
			if (LoginServer.isEmpty(info.getString("jjwUserId"))) {
				info.put("jjwUserId", "jjw" + pupilId);
			}
			SimpleDateFormat time = new SimpleDateFormat(TIME);
			int id = nextId++;
			jjwPlans.put(id, new JSONObject().fluentPut("studPlanId", String.valueOf(id))
					.fluentPut("studId", info.getString("jjwUserId")).fluentPut("name", name)
					.fluentPut("subjectName", subjectName).fluentPut("teacherName", teacherName)
					.fluentPut("startTime", time.format(startTime)).fluentPut("endTime", time.format(endTime))
					.fluentPut("createDate", time.format(System.currentTimeMillis())).fluentPut("studDesc", desc));
			return id;
		}
	}

	/** the JJW plan as the server holds it (completion and feedback included) */
	public JSONObject getJjwPlan(int id) {
		synchronized (server) {
			return jjwPlans.get(id);
		}
	}

	/** a study plan a teacher sent the pupil in a class; returns the plan's id */
	public int addTeacherPlan(int pupilId, int classId, String title, String subjectName, String teacherName,
			long startTime, long endTime, String remark) {
		synchronized (server) {
			int id = nextId++;
			teacherPlans.put(id, new JSONObject().fluentPut("id", id).fluentPut("receiverId", pupilId)
					.fluentPut("classId", classId).fluentPut("title", title).fluentPut("subjectName", subjectName)
					.fluentPut("teacherUsername", teacherName).fluentPut("startTime", startTime)
					.fluentPut("endTime", endTime).fluentPut("createTime", System.currentTimeMillis())
					.fluentPut("remark", remark).fluentPut("submitFlag", 0));
			return id;
		}
	}

	public JSONObject getTeacherPlan(int id) {
		synchronized (server) {
			return teacherPlans.get(id);
		}
	}

	/**
	 * homework a teacher sent the pupil: one topic (an image key) of each given category (singleOption,
	 * otherOption); returns its id
	 */
	public int addHomework(int pupilId, String className, String teacherName, String name, String subjectName,
			String desc, long closingDate, String... topicCategories) {
		synchronized (server) {
			int id = nextId++;
			JSONArray topics = new JSONArray();
			for (String category : topicCategories) {
				int topicId = nextId++;
				topics.add(new JSONObject().fluentPut("id", topicId).fluentPut("topicUrl", "homework_topic_" + topicId)
						.fluentPut("topicCategory", category));
			}
			homeworks.put(id, new JSONObject().fluentPut("id", id).fluentPut("homeWorkName", name)
					.fluentPut("homeWorkDes", desc).fluentPut("subjectName", subjectName)
					.fluentPut("createTime", System.currentTimeMillis()).fluentPut("closingDate", closingDate)
					.fluentPut("className", className).fluentPut("teacherName", teacherName).fluentPut("topics", topics));
			homeworkDone.put(pupilId + "/" + id, new JSONObject().fluentPut("submit", false)
					.fluentPut("correcting", false).fluentPut("answers", new JSONObject()));
			return id;
		}
	}

	/** the teacher's marks, one a topic in order: 1 wrong, 2 half right, 3 right (0: not answered) */
	public void correctHomework(int pupilId, int homeworkId, int... marks) {
		synchronized (server) {
			JSONObject done = homeworkDone.get(pupilId + "/" + homeworkId);
			JSONArray topics = homeworks.get(homeworkId).getJSONArray("topics");
			for (int i = 0; i < marks.length; i++) {
				answer(done, topics.getJSONObject(i).getString("id")).put("answerStatus", marks[i]);
			}
			done.put("correcting", true);
		}
	}

	/** the pupil's answers and state of the homework */
	public JSONObject getHomeworkDone(int pupilId, int homeworkId) {
		synchronized (server) {
			return homeworkDone.get(pupilId + "/" + homeworkId);
		}
	}

	private static JSONObject answer(JSONObject done, String topicId) {
		JSONObject answers = done.getJSONObject("answers");
		if (!answers.containsKey(topicId)) {
			answers.put(topicId, new JSONObject().fluentPut("answerStatus", 0).fluentPut("textAnswer", "").fluentPut("answerUrl", ""));
		}
		return answers.getJSONObject(topicId);
	}

	/** while true, /post_data.json answers 503 (the app keeps the session and sends it later) */
	public void setRefuseStudyUploads(boolean refuse) {
		synchronized (server) {
			refuseStudyUploads = refuse;
		}
	}

	/** the study sessions the pupil's app has posted */
	public List<JSONObject> getStudySessions(int pupilId) {
		synchronized (server) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject session : studySessions) {
				if (session.getIntValue("uid") == pupilId) {
					list.add(session);
				}
			}
			return list;
		}
	}

	/** wrong-question topics of the pupil, as the pupil's uploads leave them (fields as getTopics gives them) */
	public void addTopics(int pupilId, JSONObject... topics) {
		synchronized (server) {
			for (JSONObject topic : topics) {
				server.pupils.get(pupilId).topics.add(topic);
			}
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
		} else if ("/learnAnalyse.json".equals(path)) {
			return learnAnalyse(LoginServer.toInt(form.get("pupilId")));
		} else if ("/dailyTopicsReport.json".equals(path)) {
			return dailyTopics(LoginServer.toInt(form.get("pupilId")));
		} else if ("".equals(path) || "/".equals(path)) {
			LoginServer.Pupil p = server.pupils.get(LoginServer.toInt(form.get("pupilId")));
			if (p == null) {
				return LoginServer.reply(1, "用户不存在");
			}
			String subject = form.get("subjectType");
			JSONObject data = new JSONObject();
			String[][] groups = {{"isLearn", "isLearn"}, {"tx", "topictype"}, {"fault_analysis", "faultanilysis"},
					{"importance", "importance"}};
			for (String[] group : groups) {
				data.put(group[0], countBy(p, subject, group[1]));
			}
			return ok(data);
		} else if ("/knowledgeReport.json".equals(path)) {
			LoginServer.Pupil p = server.pupils.get(LoginServer.toInt(form.get("pupilId")));
			if (p == null) {
				return LoginServer.reply(1, "用户不存在");
			}
			JSONArray data = new JSONArray();
			for (Object o : countBy(p, form.get("subjectType"), "knowledgepoint")) {
				JSONObject c = (JSONObject) o;
				data.add(new JSONObject().fluentPut("knowledge", c.get("name")).fluentPut("num", c.get("value"))
						.fluentPut("avg", c.get("avg")));
			}
			return ok(data);
		} else if ("/studyPlan.json".equals(path) || "/commit.json".equals(path) || "/feedback.json".equals(path)) {
			Map<String, String> fields = "/studyPlan.json".equals(path) ? query : form;
			JSONObject plan = jjwPlans.get(LoginServer.toInt(fields.get("studPlanId")));
			if (plan == null || !plan.getString("studId").equals(fields.get("studId"))) {
				return new JSONObject().fluentPut("result", "1").fluentPut("msg", "学习单不存在");
			}
			if ("/commit.json".equals(path)) {
				plan.put("studCompetedTime", fields.get("completedTime"));
			} else if ("/feedback.json".equals(path)) {
				plan.put("studFeedBack", fields.get("feedBack"));
			}
			return new JSONObject().fluentPut("result", "0").fluentPut("data", plan);
		} else if (path.startsWith("/homework/")) {
			return homework(path, "/homework/list.json".equals(path) || "/homework/correctInfos.json".equals(path)
					? query : form);
		} else if ("/post_data.json".equals(path)) {
			int uid = LoginServer.toInt(form.get("uid"));
			if (refuseStudyUploads || !server.pupils.containsKey(uid)) {
				return null;
			}
			JSONObject session = new JSONObject(new LinkedHashMap<String, Object>(form));
			studySessions.add(session);
			long total = studySeconds.containsKey(uid) ? studySeconds.get(uid) : 0;
			studySeconds.put(uid, total + LoginServer.toInt(form.get("time")));
			return new JSONObject().fluentPut("s", 200);
		} else if ("/week.json".equals(path) || "/all.json".equals(path)) {
			return studyStats(LoginServer.toInt(query.get("uid")), "/week.json".equals(path));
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

	@Override
	JSONObject servlet(String dataType, JSONObject params, LoginServer.Pupil me) {
		if ("getAllLearnMenus".equals(dataType)) {
			JSONArray ids = new JSONArray();
			for (JSONObject plan : jjwPlans.values()) {
				if (plan.getString("studId").equals(params.getString("jjwUserId"))) {
					ids.add(plan.getString("studPlanId"));
				}
			}
			return LoginServer.reply(0, null).fluentPut("result", ids);
		} else if (dataType != null && dataType.matches("study_plan_find_by_stu|study_plan_find_one_by_stu|stu_finish_study_plan")) {
			int pupilId = params.getIntValue("stu_id");
			if (me == null || me.id != pupilId) {
				return LoginServer.reply(1, "NO_AUTH");
			}
			if ("study_plan_find_by_stu".equals(dataType)) {
				JSONArray data = new JSONArray();
				for (JSONObject plan : teacherPlans.values()) {
					if (plan.getIntValue("receiverId") == pupilId && (!params.containsKey("class_id")
							|| plan.getIntValue("classId") == params.getIntValue("class_id"))) {
						data.add(0, plan);
					}
				}
				return ok(data);
			}
			JSONObject plan = teacherPlans.get(params.getIntValue("study_plan_find_one_by_stu".equals(dataType) ? "sp_id"
					: "study_plan_id"));
			if (plan == null || plan.getIntValue("receiverId") != pupilId) {
				return LoginServer.reply(1, "学习计划不存在");
			}
			if ("stu_finish_study_plan".equals(dataType)) {
				plan.fluentPut("submitFlag", 1).fluentPut("studentFeedback", params.getString("feedback"))
						.fluentPut("submitTime", System.currentTimeMillis());
			}
			return ok(plan);
		}
		return null;
	}

	private JSONObject homework(String path, Map<String, String> fields) {
		int pupilId = LoginServer.toInt(fields.get("pupilId"));
		if ("/homework/list.json".equals(path)) {
			JSONArray data = new JSONArray();
			String subject = fields.get("subject");
			for (JSONObject hw : homeworks.values()) {
				JSONObject done = homeworkDone.get(pupilId + "/" + hw.getIntValue("id"));
				if (done == null || done.getBooleanValue("submit") != "true".equals(fields.get("submit"))
						|| !(LoginServer.isEmpty(subject) || subject.equals(hw.getString("subjectName")))) {
					continue;
				}
				int topics = hw.getJSONArray("topics").size(), answered = 0, right = 0;
				for (Object a : done.getJSONObject("answers").values()) {
					answered += LoginServer.isEmpty(((JSONObject) a).getString("textAnswer"))
							&& LoginServer.isEmpty(((JSONObject) a).getString("answerUrl")) ? 0 : 1;
					right += ((JSONObject) a).getIntValue("answerStatus") == 3 ? 1 : 0;
				}
				JSONObject info = new JSONObject(new LinkedHashMap<String, Object>(hw));
				info.remove("topics");
				data.add(0, new JSONObject().fluentPut("id", hw.getIntValue("id")).fluentPut("homeworkId", hw.getIntValue("id"))
						.fluentPut("pupilId", pupilId).fluentPut("submit", done.getBooleanValue("submit"))
						.fluentPut("correcting", done.getBooleanValue("correcting"))
						.fluentPut("finishRate", (float) answered / topics).fluentPut("correctRate", (float) right / topics)
						.fluentPut("createTime", hw.getLongValue("createTime")).fluentPut("homeworkInfo", info)
						.fluentPut("classInfo", new JSONObject().fluentPut("name", hw.getString("className")))
						.fluentPut("teacherInfo", new JSONObject().fluentPut("realname", hw.getString("teacherName"))));
			}
			return ok(data);
		}
		int homeworkId = LoginServer.toInt(fields.get("homeworkId"));
		JSONObject done = homeworkDone.get(pupilId + "/" + homeworkId);
		if (done == null) {
			return LoginServer.reply(1, "作业不存在");
		}
		JSONObject hw = homeworks.get(homeworkId);
		if ("/homework/correctInfos.json".equals(path)) {
			JSONArray data = new JSONArray();
			for (Object t : hw.getJSONArray("topics")) {
				JSONObject topic = (JSONObject) t;
				JSONObject answer = answer(done, topic.getString("id"));
				data.add(new JSONObject(new LinkedHashMap<String, Object>(answer)).fluentPut("topicInfo", topic));
			}
			return ok(data);
		} else if ("/homework/answer.json".equals(path)) {
			JSONObject answer = answer(done, fields.get("topicId"));
			answer.fluentPut("textAnswer", fields.get("textAnswer")).put("answerUrl", fields.get("answerUrl"));
			return LoginServer.reply(0, "提交成功");
		} else if ("/homework/submit.json".equals(path)) {
			done.put("submit", true);
			return ok(hw);
		}
		return null;
	}

	/**
	 * the pupil's sessions summed by day (week: the last 7 days, keys MM-dd) or by month of this year and last
	 * year (keys 1月..12月): study minutes (one decimal), interrupts, and sessions by subject
	 */
	private JSONObject studyStats(int uid, boolean week) {
		SimpleDateFormat dayFormat = new SimpleDateFormat(week ? "MM-dd" : "yyyy-M");
		Calendar now = Calendar.getInstance();
		List<String> keys = new ArrayList<String>();
		Calendar day = (Calendar) now.clone();
		for (int i = 0; week && i < 7; i++) {
			keys.add(0, dayFormat.format(day.getTime()));
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		for (int y = 0; !week && y < 2; y++) {
			for (int m = 1; m <= 12; m++) {
				keys.add((now.get(Calendar.YEAR) - y) + "-" + m);
			}
		}
		Map<String, long[]> sums = new LinkedHashMap<String, long[]>(); // key -> seconds, interrupts
		for (String key : keys) {
			sums.put(key, new long[2]);
		}
		Map<String, Integer> subjects = new LinkedHashMap<String, Integer>();
		long seconds = 0, interrupts = 0;
		for (JSONObject session : getStudySessions(uid)) {
			long[] sum = sums.get(dayFormat.format(session.getLongValue("post_time") * 1000));
			if (sum == null) {
				continue;
			}
			sum[0] += session.getLongValue("time");
			sum[1] += session.getLongValue("interrupt_times");
			seconds += session.getLongValue("time");
			interrupts += session.getLongValue("interrupt_times");
			for (String subject : session.getString("subject").split(",")) {
				if (!subject.isEmpty()) {
					subjects.put(subject, subjects.containsKey(subject) ? subjects.get(subject) + 1 : 1);
				}
			}
		}
		JSONArray subjectPoints = new JSONArray();
		for (Map.Entry<String, Integer> e : subjects.entrySet()) {
			subjectPoints.add(new JSONObject().fluentPut("key", e.getKey()).fluentPut("value", String.valueOf(e.getValue())));
		}
		JSONObject stats = new JSONObject().fluentPut("total_time", minutes(seconds))
				.fluentPut("interrupt_times", String.valueOf(interrupts))
				.fluentPut("avg_time", minutes(seconds / (week ? 7 : 365)));
		if (week) {
			JSONArray times = new JSONArray(), interruptPoints = new JSONArray();
			for (Map.Entry<String, long[]> e : sums.entrySet()) {
				times.add(new JSONObject().fluentPut("key", e.getKey()).fluentPut("value", minutes(e.getValue()[0])));
				interruptPoints.add(new JSONObject().fluentPut("key", e.getKey())
						.fluentPut("value", String.valueOf(e.getValue()[1])));
			}
			return stats.fluentPut("week_time", times).fluentPut("week_interrupt", interruptPoints)
					.fluentPut("week_subject", subjectPoints);
		}
		JSONArray years = new JSONArray();
		for (int y = 0; y < 2; y++) {
			JSONArray months = new JSONArray();
			for (int m = 1; m <= 12; m++) {
				months.add(new JSONObject().fluentPut("key", m + "月")
						.fluentPut("value", minutes(sums.get((now.get(Calendar.YEAR) - y) + "-" + m)[0])));
			}
			years.add(new JSONObject().fluentPut("key", (now.get(Calendar.YEAR) - y) + "年").fluentPut("value", months));
		}
		return stats.fluentPut("time", years).fluentPut("subject", subjectPoints);
	}

	private static String minutes(long seconds) {
		return String.format(java.util.Locale.US, "%.1f", seconds / 60.0);
	}

	/** per subject: the share of the pupil's topics marked learnt (0-100) */
	private int[] abilities(LoginServer.Pupil p) {
		int[] all = new int[SUBJECTS.length];
		int[] learnt = new int[SUBJECTS.length];
		for (int i = 0; i < p.topics.size(); i++) {
			JSONObject t = p.topics.getJSONObject(i);
			int s = java.util.Arrays.asList(SUBJECTS).indexOf(t.getString("subjecttype"));
			if (s >= 0) {
				all[s]++;
				learnt[s] += t.getIntValue("isLearn") == 1 ? 1 : 0;
			}
		}
		for (int s = 0; s < SUBJECTS.length; s++) {
			all[s] = all[s] == 0 ? 0 : 100 * learnt[s] / all[s];
		}
		return all;
	}

	/** score (mean ability of the subjects with topics), topics, study seconds, learnt topics an hour */
	private long[] measures(LoginServer.Pupil p) {
		int[] abilities = abilities(p);
		int sum = 0, subjects = 0, learnt = 0;
		for (int i = 0; i < SUBJECTS.length; i++) {
			for (int j = 0; j < p.topics.size(); j++) {
				if (SUBJECTS[i].equals(p.topics.getJSONObject(j).getString("subjecttype"))) {
					sum += abilities[i];
					subjects++;
					break;
				}
			}
		}
		for (int j = 0; j < p.topics.size(); j++) {
			learnt += p.topics.getJSONObject(j).getIntValue("isLearn") == 1 ? 1 : 0;
		}
		long seconds = studySeconds.containsKey(p.id) ? studySeconds.get(p.id) : 0;
		return new long[] {subjects == 0 ? 0 : sum / subjects, p.topics.size(), seconds,
				seconds == 0 ? 0 : learnt * 3600 / seconds};
	}

	private JSONObject learnAnalyse(int pupilId) {
		LoginServer.Pupil me = server.pupils.get(pupilId);
		if (me == null) {
			return LoginServer.reply(1, "用户不存在");
		}
		long[] mine = measures(me);
		int[] ranks = {1, 1, 1, 1}; // 1 + the pupils ahead
		for (LoginServer.Pupil p : server.pupils.values()) {
			long[] theirs = measures(p);
			for (int i = 0; i < ranks.length; i++) {
				ranks[i] += theirs[i] > mine[i] ? 1 : 0;
			}
		}
		JSONArray zhnl = new JSONArray();
		int[] abilities = abilities(me);
		for (int i = 0; i < SUBJECTS.length; i++) {
			zhnl.add(new JSONObject().fluentPut("subjectType", SUBJECTS[i]).fluentPut("ability", abilities[i]));
		}
		return ok(new JSONObject().fluentPut("count_zhdf", mine[0]).fluentPut("rank_zhdf", ranks[0])
				.fluentPut("count_topic", mine[1]).fluentPut("rank_topic", ranks[1]).fluentPut("learn_time", mine[2])
				.fluentPut("rank_learn_time", ranks[2]).fluentPut("study_efficiency_value", mine[3])
				.fluentPut("rank_study_efficiency_value", ranks[3]).fluentPut("zhnl", zhnl));
	}

	/** the last 15 days, newest first: the pupil's topics that day and the mean of all pupils */
	private JSONObject dailyTopics(int pupilId) {
		if (!server.pupils.containsKey(pupilId)) {
			return LoginServer.reply(1, "用户不存在");
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		JSONArray data = new JSONArray();
		Calendar day = Calendar.getInstance();
		for (int d = 0; d < 15; d++) {
			String date = format.format(day.getTime());
			int mine = 0, all = 0;
			for (LoginServer.Pupil p : server.pupils.values()) {
				for (int i = 0; i < p.topics.size(); i++) {
					if (date.equals(format.format(p.topics.getJSONObject(i).getLongValue("createTime")))) {
						all++;
						mine += p.id == pupilId ? 1 : 0;
					}
				}
			}
			data.add(new JSONObject().fluentPut("date", date).fluentPut("value", mine)
					.fluentPut("avg", all / server.pupils.size()));
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		return ok(data);
	}

	/**
	 * the pupil's topics of the subject (null or empty: all) counted by the value of field: name, value, sum
	 * (the pupil's topics), avg (the mean count of all pupils)
	 */
	private JSONArray countBy(LoginServer.Pupil me, String subject, String field) {
		Map<String, int[]> counts = new LinkedHashMap<String, int[]>(); // value -> mine, everyone's
		for (LoginServer.Pupil p : server.pupils.values()) {
			for (int i = 0; i < p.topics.size(); i++) {
				JSONObject t = p.topics.getJSONObject(i);
				if (!LoginServer.isEmpty(subject) && !subject.equals(t.getString("subjecttype"))) {
					continue;
				}
				String value = "isLearn".equals(field) ? (t.getIntValue("isLearn") == 1 ? "已掌握" : "未掌握")
						: t.getString(field);
				if (LoginServer.isEmpty(value)) {
					continue;
				}
				if (!counts.containsKey(value)) {
					counts.put(value, new int[2]);
				}
				counts.get(value)[0] += p == me ? 1 : 0;
				counts.get(value)[1]++;
			}
		}
		JSONArray list = new JSONArray();
		int sum = 0;
		for (int[] c : counts.values()) {
			sum += c[0];
		}
		for (Map.Entry<String, int[]> c : counts.entrySet()) {
			list.add(new JSONObject().fluentPut("name", c.getKey()).fluentPut("value", c.getValue()[0])
					.fluentPut("sum", sum).fluentPut("avg", c.getValue()[1] / server.pupils.size()));
		}
		return list;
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
