package com.pridevio.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server's ask-a-teacher calls (/aq/...): prepaid answer cards recharged by their password,
 * the pupil's questions about his wrong topics (Pupil.topics) and the teachers' answers to them. Card values
 * are seconds of a teacher's time; a teacher's answer costs its length from the subject's cards. Data in memory.
 */
public class AnswerPart extends LoginServer.Part {

	static final long DAY = 24L * 3600 * 1000;
	// the subjects (type, name); teachers answer the first nine
	private static final String[] TYPES = {"chinese", "math", "english", "physics", "chemistry", "biology",
			"politics", "history", "geography", "toefl", "ielts"};
	private static final String[] NAMES = {"语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史", "地理", "托福",
			"雅思"};
	private static final int ANSWERED_SUBJECTS = 9;

	private final Map<String, int[]> prepaid = new LinkedHashMap<String, int[]>(); // password -> {seconds, days}
	private final Map<Integer, List<JSONObject>> cards = new LinkedHashMap<Integer, List<JSONObject>>(); // pupil
	private final List<JSONObject> questions = new ArrayList<JSONObject>(); // with pupilId and subjectName
	private final List<JSONObject> helps = new ArrayList<JSONObject>(); // help requests (urgent_topic_*)
	// "pupilId/hwId" -> {answers: {topicId: {textAnswer, answerUrl}}, submitted}
	private int nextQuestionId = 1;

	/** the part registered in the server */
	public static AnswerPart of(LoginServer server) {
		for (LoginServer.Part part : server.parts) {
			if (part instanceof AnswerPart) {
				return (AnswerPart) part;
			}
		}
		return null;
	}

	/** a prepaid answer card on sale: its password, its seconds, and the days it stays valid once recharged */
	public void addPrepaidCard(String password, int seconds, int days) {
		synchronized (server) { // the server answers calls under its lock
			prepaid.put(password, new int[] {seconds, days});
		}
	}

	/** adds a wrong topic to the pupil's topics (as getTopics gives them); returns its id */
	public int addTopic(String phone, String subjectType, String knowledgePoint, String topicUrl) {
		synchronized (server) {
			LoginServer.Pupil p = server.findPupil(phone);
			int id = p.id * 1000 + p.topics.size() + 1;
			p.topics.add(new JSONObject().fluentPut("id", id).fluentPut("topicurl", topicUrl).fluentPut("answerurl", "")
					.fluentPut("subjecttype", subjectType).fluentPut("knowledgepoint", knowledgePoint)
					.fluentPut("createTime", System.currentTimeMillis()).fluentPut("userid", p.id));
			return id;
		}
	}

	public JSONObject recharge(String phone, String password, String subjectName) {
		synchronized (server) {
			return recharge(server.findPupil(phone), password, subjectName);
		}
	}

	/** the pupil asks a teacher about his topic (addQuestionbefore.json) */
	public JSONObject ask(String phone, int topicId, String message, int messageFileId) {
		synchronized (server) {
			return ask(server.findPupil(phone), topicId, message, messageFileId);
		}
	}

	/**
	 * a teacher answers the question with a micro-course of the given length (videoIds: its video), which
	 * costs that time from the subject's cards
	 */
	public void answer(int questionId, int seconds, String title, String videoIds) {
		synchronized (server) {
			JSONObject q = question(questionId);
			long now = System.currentTimeMillis();
			q.put("answeringTime", now - seconds * 1000L);
			q.put("estimatedTimes", new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(now))); // the teacher's estimate
			q.put("answeredTime", now);
			q.put("answerId", questionId);
			q.put("courseEntity", new JSONObject().fluentPut("id", questionId).fluentPut("userId", 1).fluentPut("title",
					title).fluentPut("subjectName", q.getString("subjectName")).fluentPut("knowledgePoint",
					q.getString("knowledgePoint")).fluentPut("newVideoIds", videoIds).fluentPut("createTime", now)
					.fluentPut("questionIds", String.valueOf(questionId)));
			for (JSONObject card : cards(q.getIntValue("pupilId"))) {
				if (card.getString("subjectName").equals(q.getString("subjectName"))
						&& card.getLongValue("deadline") > now) {
					card.put("costChargeValue", card.getIntValue("costChargeValue") + seconds);
					card.put("leftChargeValue", card.getIntValue("leftChargeValue") - seconds);
					break;
				}
			}
		}
	}

	/** the pupil's questions, newest last */
	public List<JSONObject> getQuestions(int pupilId) {
		synchronized (server) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject q : questions) {
				if (q.getIntValue("pupilId") == pupilId) {
					list.add(q);
				}
			}
			return list;
		}
	}

	@Override
	JSONObject route(String path, Map<String, String> query, Map<String, String> form) {
		if (!path.startsWith("/aq/") && !"/px.json".equals(path)) {
			return null;
		}
		LoginServer.Pupil me = server.authPupil(query);
		// autoMatchSuccess.json sends the course's author as pupilId: the pupil is the one logged in
		if (me == null || (form.containsKey("pupilId") && LoginServer.toInt(form.get("pupilId")) != me.id
				&& !path.endsWith("/autoMatchSuccess.json"))) {
			return LoginServer.reply(1, "NO_AUTH");
		}
		if ("/px.json".equals(path)) { // find_topic_by_id: a topic of the pupil's help list, with its answers
			JSONObject topic = topic(me, LoginServer.toInt(form.get("topic_id")));
			if (topic == null) {
				return LoginServer.reply(1, "题目不存在");
			}
			JSONArray courses = new JSONArray();
			for (JSONObject q : getQuestions(me.id)) {
				if (q.getIntValue("id") == topic.getIntValue("id") && q.containsKey("courseEntity")) {
					courses.add(q.getJSONObject("courseEntity"));
				}
			}
			return LoginServer.reply(0, null).fluentPut("data", new JSONObject().fluentPut("id", topic.get("id"))
					.fluentPut("topicUrl", topic.get("topicurl")).fluentPut("answerUrl", topic.get("answerurl"))
					.fluentPut("subjecttype", topic.get("subjecttype")).fluentPut("knowledgePoint",
					topic.get("knowledgepoint")).fluentPut("createTime", topic.get("createTime"))
					.fluentPut("pupilId", me.id).fluentPut("courses", courses));
		} else if ("/aq/pupil/findAllRechargedSubjectName.json".equals(path)) {
			JSONArray names = new JSONArray();
			for (JSONObject card : cards(me.id)) {
				if (!names.contains(card.getString("subjectName"))) {
					names.add(card.getString("subjectName"));
				}
			}
			return LoginServer.reply(0, null).fluentPut("data", names);
		} else if ("/aq/pupil/findAllValidAnswerCard.json".equals(path)) {
			JSONArray valid = new JSONArray();
			JSONArray expired = new JSONArray();
			for (JSONObject card : cards(me.id)) {
				if (card.getString("subjectName").equals(form.get("subjectName"))) {
					(card.getLongValue("deadline") > System.currentTimeMillis() ? valid : expired).add(card);
				}
			}
			return LoginServer.reply(0, null).fluentPut("data", valid).fluentPut("ineffetive_cards", expired);
		} else if ("/aq/pupil/findQuestions.json".equals(path)) {
			JSONArray data = new JSONArray();
			for (JSONObject q : getQuestions(me.id)) {
				if (q.getString("subjectName").equals(form.get("subjectName")) && !q.containsKey("parentId")) {
					data.add(q);
				}
			}
			return LoginServer.reply(0, null).fluentPut("data", data);
		} else if ("/aq/pupil/recharge.json".equals(path)) {
			return recharge(me, form.get("cardPassword"), form.get("subjectName"));
		} else if ("/aq/pupil/addQuestionbefore.json".equals(path)) {
			return ask(me, LoginServer.toInt(form.get("topicId")), form.get("message"),
					LoginServer.toInt(form.get("messageFileId")));
		} else if ("/aq/pupil/findSimiCourseByTopicIdFromAnsweringTeachers.json".equals(path)) {
			JSONObject topic = topic(me, LoginServer.toInt(form.get("topicId")));
			if (topic == null) {
				return LoginServer.reply(1, "题目不存在");
			}
			JSONArray courses = new JSONArray();
			for (JSONObject q : similar(topic)) {
				courses.add(q.getJSONObject("courseEntity"));
			}
			return LoginServer.reply(0, null).fluentPut("data", courses);
		}
		if ("/aq/findAll.json".equals(path)) {
			JSONArray data = new JSONArray();
			for (String id : String.valueOf(form.get("questionIds")).split(",")) {
				JSONObject q = question(LoginServer.toInt(id));
				if (q != null && q.getIntValue("pupilId") == me.id) {
					data.add(q);
				}
			}
			return LoginServer.reply(0, null).fluentPut("data", data);
		}
		JSONObject q = question(LoginServer.toInt(form.get("questionId")));
		if (q == null || q.getIntValue("pupilId") != me.id) {
			return LoginServer.reply(1, "问题不存在");
		}
		if ("/aq/course/findAllByQuestion.json".equals(path)) {
			JSONArray data = new JSONArray();
			if (q.containsKey("courseEntity")) {
				data.add(q.getJSONObject("courseEntity"));
			}
			return LoginServer.reply(0, null).fluentPut("data", data);
		} else if ("/aq/complaint.json".equals(path)) {
			if (q.containsKey("complaint") || LoginServer.isEmpty(form.get("complaint"))) {
				return LoginServer.reply(1, q.containsKey("complaint") ? "已经投诉过了" : "请输入投诉信息");
			}
			q.put("complaint", form.get("complaint"));
			return LoginServer.reply(0, "投诉成功");
		} else if ("/aq/teacher/addQuestionEvaluation.json".equals(path)) {
			int total = 0;
			for (String value : new String[] {"evaluationValue", "intonationValue", "solvingIdeaValue"}) {
				q.put(value, LoginServer.toInt(form.get(value)));
				total += Math.max(q.getIntValue(value), 0);
			}
			q.put("totalevaluationValue", total);
			return LoginServer.reply(0, "评价成功");
		} else if ("/aq/pupil/repeatQuestion.json".equals(path)) {
			return askAgain(me, q, form.get("message"), LoginServer.toInt(form.get("messageFileId")));
		} else if ("/aq/pupil/addQuestionSquare.json".equals(path)) {
			q.put("isAutoMatch", false); // on to the teachers
			return LoginServer.reply(0, null);
		} else if ("/aq//pupil/autoMatchSuccess.json".equals(path)) {
			for (JSONObject other : questions) {
				JSONObject course = other.getJSONObject("courseEntity");
				if (course != null && course.getIntValue("id") == LoginServer.toInt(form.get("courseId"))) {
					q.put("courseEntity", course);
					q.put("answeredTime", System.currentTimeMillis());
					return LoginServer.reply(0, null);
				}
			}
			return LoginServer.reply(1, "微课不存在");
		}
		return null;
	}

	/** the answered questions (with a micro-course) on the topic's subject and knowledge point, of other topics */
	private List<JSONObject> similar(JSONObject topic) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject q : questions) {
			if (q.containsKey("courseEntity") && q.getIntValue("id") != topic.getIntValue("id")
					&& q.getString("subjectType").equals(topic.getString("subjecttype"))
					&& q.getString("knowledgePoint").equals(topic.getString("knowledgepoint"))) {
				list.add(q);
			}
		}
		return list;
	}

	@Override
	JSONObject servlet(String dataType, JSONObject params, LoginServer.Pupil me) {
		if ("find_subjects".equals(dataType)) {
			// a grade's subjects (the grade ids of teacher_get_grade): 托福 (13) and 雅思 (14) their own, the school
			// grades the school subjects; without a grade, all
			int grade = params.getIntValue("gradeId");
			JSONArray data = new JSONArray();
			for (int i = 0; i < TYPES.length; i++) {
				if (grade > 0 && (grade > 12 ? i != grade - 4 : i >= 9)) {
					continue;
				}
				data.add(new JSONObject().fluentPut("subjectType", TYPES[i]).fluentPut("subjectName", NAMES[i])
						.fluentPut("supportAnswer", i < ANSWERED_SUBJECTS));
			}
			return LoginServer.reply(0, null).fluentPut("data", data);
		} else if (dataType != null && dataType.startsWith("urgent_topic_")) {
			return me == null ? LoginServer.reply(1, "NO_AUTH") : help(dataType, params, me);
		}
		return null;
	}

	/** the pupil's help requests: add (topic_id), find_all_by_student (student_id), delete (topic_id) */
	private JSONObject help(String dataType, JSONObject params, LoginServer.Pupil me) {
		int topicId = params.getIntValue("topic_id");
		JSONObject found = null;
		for (JSONObject h : helps) {
			if (h.getIntValue("pupilId") == me.id && h.getIntValue("topicId") == topicId) {
				found = h;
			}
		}
		if ("urgent_topic_add".equals(dataType)) {
			JSONObject topic = topic(me, topicId);
			if (topic == null || found != null) {
				return LoginServer.reply(1, topic == null ? "题目不存在" : "已经求助过了");
			}
			int subject = java.util.Arrays.asList(TYPES).indexOf(topic.getString("subjecttype"));
			helps.add(new JSONObject().fluentPut("topicId", topicId).fluentPut("pupilId", me.id)
					.fluentPut("topicUrl", topic.getString("topicurl"))
					.fluentPut("knowledgePoint", topic.getString("knowledgepoint"))
					.fluentPut("createTime", topic.getLongValue("createTime"))
					.fluentPut("pupilUsername", me.info.getString("pupilUsername"))
					.fluentPut("addUrgentTime", System.currentTimeMillis())
					.fluentPut("subjectType", topic.getString("subjecttype"))
					.fluentPut("subjectName", subject < 0 ? "" : NAMES[subject]));
			return LoginServer.reply(0, "求助成功");
		} else if ("urgent_topic_delete".equals(dataType)) {
			if (found == null) {
				return LoginServer.reply(1, "求助不存在");
			}
			helps.remove(found);
			return LoginServer.reply(0, "取消成功");
		} else if ("urgent_topic_find_all_by_student".equals(dataType)) {
			if (params.getIntValue("student_id") != me.id) {
				return LoginServer.reply(1, "NO_AUTH");
			}
			JSONArray data = new JSONArray();
			for (JSONObject h : helps) {
				if (h.getIntValue("pupilId") == me.id) {
					JSONObject item = (JSONObject) h.clone();
					int answered = 0;
					for (JSONObject q : questions) {
						if (q.getIntValue("id") == h.getIntValue("topicId") && q.containsKey("courseEntity")) {
							answered++;
						}
					}
					data.add(item.fluentPut("teachFlag", answered > 0).fluentPut("courseNum", answered));
				}
			}
			return LoginServer.reply(0, null).fluentPut("data", data);
		}
		return LoginServer.reply(1, "不支持的请求: " + dataType);
	}

	private static JSONObject topic(LoginServer.Pupil me, int topicId) {
		for (int i = 0; i < me.topics.size(); i++) {
			if (me.topics.getJSONObject(i).getIntValue("id") == topicId) {
				return me.topics.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject question(int questionId) {
		for (JSONObject q : questions) {
			if (q.getIntValue("questionId") == questionId) {
				return q;
			}
		}
		return null;
	}

	/** 0 when a card of the subject has time left, else -1 (no card), -2 (all expired), -3 (no time left) */
	private int cardFlag(LoginServer.Pupil me, String subjectName) {
		int flag = -1;
		for (JSONObject card : cards(me.id)) {
			if (card.getString("subjectName").equals(subjectName)) {
				flag = card.getLongValue("deadline") <= System.currentTimeMillis() ? Math.min(flag, -2)
						: card.getIntValue("leftChargeValue") <= 0 ? -3 : 0;
				if (flag == 0) {
					break;
				}
			}
		}
		return flag;
	}

	/** a follow-up question (追问) on an answered question; data: {id} */
	private JSONObject askAgain(LoginServer.Pupil me, JSONObject original, String message, int messageFileId) {
		int flag = cardFlag(me, original.getString("subjectName"));
		if (flag != 0) {
			return LoginServer.reply(flag, null);
		}
		JSONObject q = new JSONObject(new LinkedHashMap<String, Object>(original));
		for (String answer : new String[] {"answeringTime", "answeredTime", "answerId", "courseEntity",
				"complaint", "repeatQuestionIds", "isAutoMatch"}) {
			q.remove(answer);
		}
		q.fluentPut("questionId", nextQuestionId++).fluentPut("parentId", original.getIntValue("questionId"))
				.fluentPut("repeatFlag", true).fluentPut("createTimeForAnswer", System.currentTimeMillis())
				.fluentPut("message", message).fluentPut("messageFileId", Math.max(messageFileId, 0));
		questions.add(q);
		JSONArray repeats = original.getJSONArray("repeatQuestionIds");
		original.put("repeatQuestionIds", (repeats == null ? new JSONArray() : repeats).fluentAdd(q.get("questionId")));
		return LoginServer.reply(0, null).fluentPut("data", new JSONObject().fluentPut("id", q.get("questionId")));
	}

	private JSONObject ask(LoginServer.Pupil me, int topicId, String message, int messageFileId) {
		JSONObject topic = topic(me, topicId);
		if (topic == null) {
			return LoginServer.reply(-6, "错题未同步");
		}
		int subject = java.util.Arrays.asList(TYPES).indexOf(topic.getString("subjecttype"));
		if (subject < 0 || subject >= ANSWERED_SUBJECTS) {
			return LoginServer.reply(-4, "该学科暂不支持求讲");
		}
		long now = System.currentTimeMillis();
		int flag = cardFlag(me, NAMES[subject]);
		if (flag != 0) {
			return LoginServer.reply(flag, null);
		}
		for (JSONObject q : questions) {
			if (q.getIntValue("id") == topicId && q.getLongValue("answeredTime") == 0) {
				return LoginServer.reply(-5, "已经在答疑列表中");
			}
		}
		JSONArray similar = new JSONArray();
		for (JSONObject q : similar(topic)) {
			similar.add(q.getIntValue("id"));
		}
		JSONObject q = new JSONObject().fluentPut("questionId", nextQuestionId++).fluentPut("id", topicId)
				.fluentPut("pupilId", me.id).fluentPut("subjectName", NAMES[subject])
				.fluentPut("subjectType", TYPES[subject]).fluentPut("topicUrl", topic.getString("topicurl"))
				.fluentPut("answerUrl", topic.getString("answerurl"))
				.fluentPut("knowledgePoint", topic.getString("knowledgepoint")).fluentPut("createTimeForAnswer", now)
				.fluentPut("message", message).fluentPut("messageFileId", Math.max(messageFileId, 0))
				.fluentPut("isAutoMatch", !similar.isEmpty()); // the pupil looks at the similar answers first
		questions.add(q);
		return LoginServer.reply(0, null).fluentPut("data", new JSONObject().fluentPut("questionId",
				q.getIntValue("questionId")).fluentPut("similarTopics", similar));
	}

	private List<JSONObject> cards(int pupilId) {
		List<JSONObject> list = cards.get(pupilId);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			cards.put(pupilId, list);
		}
		return list;
	}

	private JSONObject recharge(LoginServer.Pupil me, String password, String subjectName) {
		int[] card = password == null ? null : prepaid.remove(password);
		if (card == null) {
			return LoginServer.reply(1, "答疑卡密码错误或已使用");
		}
		if (LoginServer.isEmpty(subjectName)) {
			return LoginServer.reply(1, "请选择学科");
		}
		cards(me.id).add(new JSONObject().fluentPut("subjectName", subjectName).fluentPut("rechargeValue", card[0])
				.fluentPut("costChargeValue", 0).fluentPut("leftChargeValue", card[0])
				.fluentPut("deadline", System.currentTimeMillis() + card[1] * DAY));
		return LoginServer.reply(0, "充值成功");
	}
}
