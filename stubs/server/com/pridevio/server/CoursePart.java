package com.pridevio.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's micro-course calls: the courses teachers send to pupils, scores, comments, the
 * counts by subject and knowledge point, and the videos (a course's video id names a file the server
 * serves at /file/download.json?file_id=id, where the CC SDK stand-in plays it from).
 * <pre>
 * POST /appServlet dataType course_find_by_stu (stu_id, _pageNum, _pageSize, isToday, class_id, keyword),
 *                           course_find_one (course_id), getLectureInfo (grade: the TV school's lectures)
 * POST /course/score.json, /course/stuDelete.json, /course/countByPupilGroupBySubject.json,
 *      /course/countByPupilGroupByKnowledge.json, /course/findAllByPupilAndKnowledge.json,
 *      /course/comment/findAllByCourse.json, /course/comment/add.json, /pupil/findAllByCourse.json
 * Public classes (a teacher's micro-courses that pupils join): POST /appServlet dataType user_find (the teacher),
 *      /openCourse/findAllByStudent.json, /openCourse/findOne.json, /openCourse/join.json, /openCourse/quit.json,
 *      /pupil/findAllByOpenCourse.json
 * Fee classes (pupilId, sent by all but the enrolled pupils' list, must be the caller): /chargeClassList.json (all, paged), /chargeClassInfo.json (collected),
 *      /chargeClassPupils.json (enrolled), /feeClass.json (the others, as recommendations), /addCollectClass.json,
 *      /cancelCollectClass.json; /user/teacher/courseNumAndPupilNum.json (a teacher's counts)
 * The CC cloud's video info (GET /api/video?videoid=): the cover picture of a video it holds.
 * Ads (/adv/findOne.json, /adv/findOneById.json, beside the player and the public classes): never one.
 * </pre>
 */
public class CoursePart extends LoginServer.Part {

	static class Course {
		int id;
		int classId;
		String teacher;
		String school;
		String title;
		String subject;
		String knowledge;
		String videoIds;
		String description = "";
		long createTime = System.currentTimeMillis();
		final Map<Integer, LoginServer.Pupil> pupils = new LinkedHashMap<Integer, LoginServer.Pupil>(); // sent to
		final Set<Integer> deletedBy = new HashSet<Integer>();
		final Map<Integer, Integer> scores = new LinkedHashMap<Integer, Integer>(); // pupil -> score
		final List<JSONObject> comments = new ArrayList<JSONObject>();
	}

	private final Map<Integer, Course> courses = new LinkedHashMap<Integer, Course>();
	final Map<Integer, JSONObject> feeClasses = new LinkedHashMap<Integer, JSONObject>(); // fee ("charge") classes
	private final Map<Integer, Set<Integer>> collectors = new HashMap<Integer, Set<Integer>>(); // fee class -> pupils
	private final Map<Integer, Map<Integer, LoginServer.Pupil>> enrolled = new HashMap<Integer, Map<Integer, LoginServer.Pupil>>();
	private final Map<Integer, JSONObject> teachers = new LinkedHashMap<Integer, JSONObject>(); // user_find answers
	private final Map<Integer, JSONObject> openCourses = new LinkedHashMap<Integer, JSONObject>(); // public classes
	private final Map<Integer, Map<Integer, LoginServer.Pupil>> openCourseStudents = new HashMap<Integer, Map<Integer, LoginServer.Pupil>>();
	private final JSONArray lectures = new JSONArray(); // TV school lectures: content (knowledge point), grade, subjectType, lecture
	private int nextCourseId = 1;
	private int nextCommentId = 1;
	private int nextVideo = 1;

	/** This part of the server (for the tests' seeding). */
	public static CoursePart of(LoginServer server) {
		for (LoginServer.Part part : server.parts) {
			if (part instanceof CoursePart) {
				return (CoursePart) part;
			}
		}
		return null;
	}

	/** A teacher's course, sent to the pupils (accounts; made in the class, 0 = none). Returns its id. */
	public synchronized int addCourse(String teacher, String title, String subject, String knowledge,
			String videoIds, int classId, String... pupils) {
		Course c = new Course();
		c.id = nextCourseId++;
		c.teacher = teacher;
		for (JSONObject t : teachers.values()) { // the teacher's school
			c.school = teacher.equals(t.getString("realname")) ? t.getString("schoolName") : c.school;
		}
		c.title = title;
		c.subject = subject;
		c.knowledge = knowledge;
		c.videoIds = videoIds;
		c.classId = classId;
		for (String account : pupils) {
			LoginServer.Pupil p = server.findPupil(account);
			c.pupils.put(p.id, p);
		}
		courses.put(c.id, c);
		return c.id;
	}

	/** A teacher (as user_find gives it); returns the teacher's user id. */
	public synchronized int addTeacher(String realname, String schoolName, String teachingFeature) {
		int id = 2001 + teachers.size();
		teachers.put(id, new JSONObject().fluentPut("id", id).fluentPut("username", "teacher" + id).fluentPut("realname",
				realname).fluentPut("schoolName", schoolName).fluentPut("teachingFeature", teachingFeature)
				.fluentPut("userType", "teacher").fluentPut("courseNum", 0));
		return id;
	}

	/** An online public class of the teacher, with its micro-courses (ids). Returns its id. */
	public synchronized int addPublicClass(int teacherId, String name, String schoolName, int... courseIds) {
		int id = openCourses.size() + 1;
		StringBuilder ids = new StringBuilder();
		for (int courseId : courseIds) {
			ids.append(ids.length() > 0 ? "," : "").append(courseId);
		}
		openCourses.put(id, new JSONObject().fluentPut("id", id).fluentPut("name", name).fluentPut("schoolId", schoolId(schoolName))
				.fluentPut("schoolName", schoolName).fluentPut("dspt", name).fluentPut("tel", "010-12345678")
				.fluentPut("address", "北京").fluentPut("createUserId", teacherId).fluentPut("courseIds", ids.toString()));
		openCourseStudents.put(id, new LinkedHashMap<Integer, LoginServer.Pupil>());
		teachers.get(teacherId).put("courseNum", teachers.get(teacherId).getIntValue("courseNum") + courseIds.length);
		return id;
	}

	/** A fee class of the teacher, open for registration for a week, price in cents; the accounts already enrolled. */
	public synchronized int addFeeClass(int teacherId, String name, int regPrice, int numberLimit, String... pupils) {
		int id = feeClasses.size() + 1;
		long now = System.currentTimeMillis();
		long day = 24L * 3600 * 1000;
		feeClasses.put(id, new JSONObject().fluentPut("id", id).fluentPut("name", name)
				.fluentPut("schoolId", schoolId(teachers.get(teacherId).getString("schoolName")))
				.fluentPut("schoolName", teachers.get(teacherId).getString("schoolName")).fluentPut("address", "北京")
				.fluentPut("tel", "010-12345678").fluentPut("dspt", name).fluentPut("classTime", "周六 9:00-11:00")
				.fluentPut("introductionUserId", teacherId).fluentPut("consultUserId", teacherId)
				.fluentPut("regPrice", regPrice).fluentPut("numberLimit", numberLimit).fluentPut("regEnable", true)
				.fluentPut("regEndTime", now + 7 * day).fluentPut("startTime", now + 8 * day).fluentPut("endTime", now + 60 * day));
		collectors.put(id, new HashSet<Integer>());
		enrolled.put(id, new LinkedHashMap<Integer, LoginServer.Pupil>());
		for (String account : pupils) {
			LoginServer.Pupil p = server.findPupil(account);
			enrolled.get(id).put(p.id, p);
		}
		return id;
	}

	/** the id of the school of that name that the account part holds (0: none) */
	private int schoolId(String name) {
		for (JSONObject school : AccountPart.of(server).schools.values()) {
			if (school.getString("name").equals(name)) {
				return school.getIntValue("id");
			}
		}
		return 0;
	}

	public synchronized boolean isCollected(int feeClassId, int pupilId) {
		return collectors.get(feeClassId).contains(pupilId);
	}

	public synchronized boolean isInPublicClass(int classId, int pupilId) {
		return openCourseStudents.get(classId).containsKey(pupilId);
	}

	/** A TV school lecture for the grade on the knowledge point. */
	public synchronized void addLecture(String grade, String subjectType, String knowledgePoint, String lecture) {
		lectures.add(new JSONObject().fluentPut("grade", grade).fluentPut("subjectType", subjectType)
				.fluentPut("content", knowledgePoint).fluentPut("lecture", lecture));
	}

	/** Stores a video as the CC cloud would; returns its video id. */
	public String addVideo(byte[] data) {
		synchronized (server) {
			String id = "ccvideo" + nextVideo++;
			server.files.put("/file/download.json?file_id=" + id, data);
			return id;
		}
	}

	/** The video's cover picture, as the CC cloud makes one. */
	public void setVideoCover(String videoId, byte[] image) {
		synchronized (server) {
			server.files.put("/file/download.json?file_id=" + videoId + "-cover", image);
		}
	}

	/** The teacher's introduction video (a video id). */
	public synchronized void setTeacherVideo(int teacherId, String videoId) {
		teachers.get(teacherId).put("videoDescription", videoId);
	}

	/** the pupil's score of the course, null if none */
	public synchronized Integer getScore(int courseId, int pupilId) {
		return courses.get(courseId).scores.get(pupilId);
	}

	public synchronized boolean isDeleted(int courseId, int pupilId) {
		return courses.get(courseId).deletedBy.contains(pupilId);
	}

	public synchronized List<String> getComments(int courseId) {
		List<String> texts = new ArrayList<String>();
		for (JSONObject c : courses.get(courseId).comments) {
			texts.add(c.getString("content"));
		}
		return texts;
	}

	@Override
	JSONObject servlet(String dataType, JSONObject params, LoginServer.Pupil me) {
		if ("course_find_by_stu".equals(dataType)) {
			if (me == null || params.getIntValue("stu_id") != me.id) {
				return LoginServer.reply(1, "NO_AUTH");
			}
			return findByPupil(me.id, params);
		} else if ("user_find".equals(dataType)) {
			JSONObject teacher = teachers.get(params.getIntValue("userId"));
			return teacher == null ? null : LoginServer.reply(0, null).fluentPut("data", teacher);
		} else if ("getLectureInfo".equals(dataType)) {
			JSONArray result = new JSONArray();
			for (Object lecture : lectures) {
				if (((JSONObject) lecture).getString("grade").equals(params.getString("grade"))) {
					result.add(lecture);
				}
			}
			return LoginServer.reply(0, null).fluentPut("result", result);
		} else if ("course_find_one".equals(dataType)) {
			if (me == null) {
				return LoginServer.reply(1, "NO_AUTH");
			}
			Course c = courses.get(params.getIntValue("course_id"));
			if (c == null || !sees(c, me.id)) {
				return LoginServer.reply(1, "微课不存在");
			}
			return LoginServer.reply(0, null).fluentPut("data", detail(c, me.id));
		}
		return null;
	}

	@Override
	JSONObject route(String path, Map<String, String> query, Map<String, String> form) {
		if ("/api/video".equals(path)) { // the CC cloud's video info: the cover of a video it holds
			String id = query.get("videoid");
			if (id == null || !server.files.containsKey("/file/download.json?file_id=" + id)) {
				return new JSONObject().fluentPut("error", "INVALID_VIDEO");
			}
			boolean cover = server.files.containsKey("/file/download.json?file_id=" + id + "-cover");
			return new JSONObject().fluentPut("video", new JSONObject().fluentPut("id", id).fluentPut("image",
					cover ? server.getBaseUrl() + "/file/download.json?file_id=" + id + "-cover" : ""));
		}
		if ("/user/teacher/courseNumAndPupilNum.json".equals(path)) {
			JSONObject teacher = teachers.get(LoginServer.toInt(form.get("userId")));
			return teacher == null ? LoginServer.reply(1, "老师不存在") : LoginServer.reply(0, null).fluentPut("data",
					new JSONObject().fluentPut("courseNum", teacher.getIntValue("courseNum")).fluentPut("pupilNum", 0));
		}
		if (path.startsWith("/adv/")) {
			return LoginServer.reply(1, "暂无广告"); // the ad service is not rebuilt: it never has an ad
		}
		if (FEE_CLASS_PATHS.contains(path)) {
			LoginServer.Pupil me = server.authPupil(query);
			boolean listsPupils = "/chargeClassPupils.json".equals(path) && !form.containsKey("pupilId");
			return me == null || (!listsPupils && LoginServer.toInt(form.get("pupilId")) != me.id) ? LoginServer.reply(1, "NO_AUTH")
					: feeClass(path, form, me);
		}
		if (!path.startsWith("/course/") && !path.startsWith("/openCourse/") && !"/pupil/findAllByCourse.json".equals(path)
				&& !"/pupil/findAllByOpenCourse.json".equals(path)) {
			return null;
		}
		LoginServer.Pupil me = server.authPupil(query);
		if (me == null) {
			return LoginServer.reply(1, "NO_AUTH");
		}
		if (path.startsWith("/openCourse/") || "/pupil/findAllByOpenCourse.json".equals(path)) {
			return openCourse(path, form, me);
		}
		Course c = courses.get(LoginServer.toInt(form.get("courseId")));
		if (c != null && !sees(c, me.id)) {
			c = null;
		}
		if ("/course/countByPupilGroupBySubject.json".equals(path)) {
			return counts(me.id, null);
		} else if ("/course/countByPupilGroupByKnowledge.json".equals(path)) {
			return counts(me.id, form.get("subjectNames"));
		} else if ("/course/findAllByPupilAndKnowledge.json".equals(path)) {
			JSONArray data = new JSONArray();
			for (Course each : visible(me.id)) {
				if (matches(form.get("subjectNames"), each.subject) && containsPoint(each.knowledge, form.get("knowledge"))) {
					data.add(detail(each, me.id).fluentPut("new_videoIds", each.videoIds));
				}
			}
			return LoginServer.reply(0, null).fluentPut("data", data);
		}
		if (c == null) {
			return LoginServer.reply(1, "微课不存在");
		}
		if ("/course/score.json".equals(path)) {
			int score = LoginServer.toInt(form.get("score"));
			if (score < 1 || score > 5 || c.scores.containsKey(me.id)) {
				return LoginServer.reply(1, "评分失败");
			}
			c.scores.put(me.id, score);
			return LoginServer.reply(0, "评分成功");
		} else if ("/course/stuDelete.json".equals(path)) {
			c.deletedBy.add(me.id);
			return LoginServer.reply(0, "删除成功");
		} else if ("/course/comment/findAllByCourse.json".equals(path)) {
			return LoginServer.reply(0, null).fluentPut("data", page(c.comments, form.get("_pageNum"), form.get("_pageSize")));
		} else if ("/course/comment/add.json".equals(path)) {
			String content = form.get("content");
			if (LoginServer.isEmpty(content)) {
				return LoginServer.reply(1, "留言不能为空");
			}
			JSONObject comment = new JSONObject().fluentPut("id", nextCommentId++).fluentPut("senderId", me.id)
					.fluentPut("senderType", form.get("senderType")).fluentPut("senderName", name(me))
					.fluentPut("senderHeader", me.info.getString("pupilHeaderPic")).fluentPut("content", content)
					.fluentPut("createTime", System.currentTimeMillis());
			if (form.get("receiverId") != null) {
				comment.fluentPut("receiverId", LoginServer.toInt(form.get("receiverId"))).fluentPut("receiverType",
						form.get("receiverType"));
			}
			c.comments.add(0, comment);
			return new JSONObject().fluentPut("restResult", LoginServer.reply(0, null)).fluentPut("courseCommentEntity",
					comment);
		} else if ("/pupil/findAllByCourse.json".equals(path)) {
			JSONArray data = new JSONArray();
			for (LoginServer.Pupil p : c.pupils.values()) {
				data.add(pupilJson(p));
			}
			return LoginServer.reply(0, null).fluentPut("data", data);
		}
		return null;
	}

	private static final List<String> FEE_CLASS_PATHS = java.util.Arrays.asList("/chargeClassList.json",
			"/chargeClassInfo.json", "/chargeClassPupils.json", "/feeClass.json", "/addCollectClass.json",
			"/cancelCollectClass.json");

	/** the fee class as the pupil sees it: collected or not, places taken */
	private JSONObject feeClassJson(int id, int pupilId) {
		return ((JSONObject) feeClasses.get(id).clone()).fluentPut("colleced", collectors.get(id).contains(pupilId))
				.fluentPut("orderedNum", enrolled.get(id).size());
	}

	private JSONObject feeClass(String path, Map<String, String> form, LoginServer.Pupil me) {
		int id = LoginServer.toInt(form.get("feeClassId"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int each : feeClasses.keySet()) {
			if ((!"/chargeClassInfo.json".equals(path) || collectors.get(each).contains(me.id))
					&& (!"/feeClass.json".equals(path) || each != id)) {
				list.add(feeClassJson(each, me.id));
			}
		}
		if ("/chargeClassList.json".equals(path)) {
			return LoginServer.reply(0, null).fluentPut("data", page(list, form.get("_pageNum"), form.get("_pageSize")));
		} else if ("/chargeClassInfo.json".equals(path)) {
			return LoginServer.reply(0, null).fluentPut("data", new JSONObject().fluentPut("collected", list));
		} else if ("/feeClass.json".equals(path)) {
			return LoginServer.reply(0, null).fluentPut("data", list);
		}
		if (!feeClasses.containsKey(id)) {
			return LoginServer.reply(1, "班级不存在");
		}
		if ("/chargeClassPupils.json".equals(path)) {
			JSONArray pupils = new JSONArray();
			for (LoginServer.Pupil p : enrolled.get(id).values()) {
				pupils.add(pupilJson(p));
			}
			return LoginServer.reply(0, null).fluentPut("data", new JSONObject().fluentPut("pupils",
					page(pupils, form.get("_pageNum"), form.get("_pageSize"))));
		}
		boolean add = "/addCollectClass.json".equals(path);
		if (add == collectors.get(id).contains(me.id)) {
			return LoginServer.reply(1, add ? "已收藏" : "未收藏");
		}
		if (add) {
			collectors.get(id).add(me.id);
		} else {
			collectors.get(id).remove(me.id);
		}
		return LoginServer.reply(0, add ? "收藏成功" : "已取消收藏");
	}

	private JSONObject openCourse(String path, Map<String, String> form, LoginServer.Pupil me) {
		if ("/openCourse/findAllByStudent.json".equals(path)) {
			boolean joinedOnly = "true".equals(form.get("isJoinIn"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Map.Entry<Integer, JSONObject> e : openCourses.entrySet()) {
				boolean joined = openCourseStudents.get(e.getKey()).containsKey(me.id);
				if (!joinedOnly || joined) {
					found.add(((JSONObject) e.getValue().clone()).fluentPut("isJoinIn", joined).fluentPut("studentNum",
							openCourseStudents.get(e.getKey()).size()));
				}
			}
			JSONArray data = form.containsKey("_pageNum") ? page(found, form.get("_pageNum"), form.get("_pageSize"))
					: new JSONArray(new ArrayList<Object>(found));
			return LoginServer.reply(0, null).fluentPut("data", data);
		}
		int id = LoginServer.toInt(form.containsKey("openCourseId") ? form.get("openCourseId") : form.get("id"));
		JSONObject open = openCourses.get(id);
		if (open == null) {
			return LoginServer.reply(1, "公开课不存在");
		}
		Map<Integer, LoginServer.Pupil> students = openCourseStudents.get(id);
		if ("/openCourse/join.json".equals(path) || "/openCourse/quit.json".equals(path)) {
			if (LoginServer.toInt(form.get("studentId")) != me.id) {
				return LoginServer.reply(1, "NO_AUTH");
			}
			boolean join = path.endsWith("join.json");
			if (join == students.containsKey(me.id)) {
				return LoginServer.reply(1, join ? "已加入该公开课" : "未加入该公开课");
			}
			if (join) {
				students.put(me.id, me);
			} else {
				students.remove(me.id);
			}
			return LoginServer.reply(0, join ? "加入成功" : "退出成功");
		} else if ("/pupil/findAllByOpenCourse.json".equals(path)) {
			JSONArray data = new JSONArray();
			for (LoginServer.Pupil p : students.values()) {
				data.add(pupilJson(p).fluentPut("pupilPhonenumber", p.info.getString("pupilPhonenumber")));
			}
			return LoginServer.reply(0, null).fluentPut("data", data);
		} else if ("/openCourse/findOne.json".equals(path)) {
			JSONArray list = new JSONArray();
			for (String courseId : open.getString("courseIds").split(",")) {
				Course c = courses.get(LoginServer.toInt(courseId));
				if (c != null) {
					list.add(detail(c, me.id));
				}
			}
			return LoginServer.reply(0, null).fluentPut("data", ((JSONObject) open.clone()).fluentPut("courses", list));
		}
		return null;
	}

	private JSONObject findByPupil(int pupilId, JSONObject params) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		String keyword = params.getString("keyword");
		int classId = params.getIntValue("class_id");
		for (Course c : visible(pupilId)) {
			if ((classId > 0 && c.classId != classId) || ("1".equals(params.getString("isToday")) && !isToday(c.createTime))
					|| (keyword != null && !(c.title + c.knowledge + c.description).contains(keyword))) {
				continue;
			}
			Integer score = c.scores.get(pupilId);
			found.add(new JSONObject().fluentPut("id", c.id).fluentPut("user_id", 1).fluentPut("createUsername", c.teacher)
					.fluentPut("title", c.title).fluentPut("description", c.description).fluentPut("subject_name", c.subject)
					.fluentPut("knowledge_point", c.knowledge).fluentPut("new_video_ids", c.videoIds)
					.fluentPut("create_time", c.createTime).fluentPut("score", score).fluentPut("totalScore", total(c))
					.fluentPut("numberOfVotes", c.scores.size()));
		}
		JSONArray data = keyword != null ? new JSONArray(new ArrayList<Object>(found))
				: page(found, params.getString("_pageNum"), params.getString("_pageSize"));
		return LoginServer.reply(0, null).fluentPut("data", data);
	}

	private JSONObject detail(Course c, int pupilId) {
		return new JSONObject().fluentPut("id", c.id).fluentPut("userId", 1).fluentPut("userType", "teacher")
				.fluentPut("realname", c.teacher).fluentPut("schoolName", c.school).fluentPut("title", c.title)
				.fluentPut("description", c.description).fluentPut("subjectName", c.subject)
				.fluentPut("knowledgePoint", c.knowledge).fluentPut("newVideoIds", c.videoIds).fluentPut("isDraft", false)
				.fluentPut("createTime", c.createTime).fluentPut("score", c.scores.get(pupilId))
				.fluentPut("totalScore", total(c)).fluentPut("numberOfVotes", c.scores.size());
	}

	/** the course was sent to the pupil, or is in a public class the pupil joined */
	private boolean sees(Course c, int pupilId) {
		if (c.pupils.containsKey(pupilId)) {
			return true;
		}
		for (Map.Entry<Integer, JSONObject> open : openCourses.entrySet()) {
			if (openCourseStudents.get(open.getKey()).containsKey(pupilId)
					&& ("," + open.getValue().getString("courseIds") + ",").contains("," + c.id + ",")) {
				return true;
			}
		}
		return false;
	}

	/** the courses sent to the pupil, newest first, less those the pupil deleted */
	private List<Course> visible(int pupilId) {
		List<Course> list = new ArrayList<Course>();
		for (Course c : courses.values()) {
			if (c.pupils.containsKey(pupilId) && !c.deletedBy.contains(pupilId)) {
				list.add(0, c);
			}
		}
		return list;
	}

	/** number of courses by subject, or by knowledge point in the subjects, most first */
	private JSONObject counts(int pupilId, String subjects) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Course c : visible(pupilId)) {
			if (subjects == null) {
				counts.put(c.subject, counts.containsKey(c.subject) ? counts.get(c.subject) + 1 : 1);
			} else if (matches(subjects, c.subject)) {
				for (String point : c.knowledge.split(",")) {
					counts.put(point, counts.containsKey(point) ? counts.get(point) + 1 : 1);
				}
			}
		}
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		java.util.Collections.sort(entries, new java.util.Comparator<Map.Entry<String, Integer>>() {
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				return b.getValue() - a.getValue();
			}
		});
		JSONArray data = new JSONArray();
		for (Map.Entry<String, Integer> e : entries) {
			data.add(new JSONObject().fluentPut(subjects == null ? "subjectName" : "knowledge", e.getKey()).fluentPut("num",
					e.getValue()));
		}
		return LoginServer.reply(0, null).fluentPut("data", data);
	}

	static JSONObject pupilJson(LoginServer.Pupil p) {
		return new JSONObject().fluentPut("pupilId", p.id).fluentPut("pupilUsername", p.info.getString("pupilUsername"))
				.fluentPut("pupilName", p.info.getString("pupilName")).fluentPut("grade", p.info.getString("grade"))
				.fluentPut("pupilHeaderPic", p.info.getString("pupilHeaderPic"));
	}

	private static String name(LoginServer.Pupil p) {
		String name = p.info.getString("pupilName");
		return LoginServer.isEmpty(name) ? p.info.getString("pupilUsername") : name;
	}

	private static String total(Course c) {
		int sum = 0;
		for (int s : c.scores.values()) {
			sum += s;
		}
		return String.valueOf(sum);
	}

	private static boolean matches(String subjects, String subject) {
		return LoginServer.isEmpty(subjects) || ("," + subjects + ",").contains("," + subject + ",");
	}

	private static boolean containsPoint(String knowledge, String wanted) {
		if (LoginServer.isEmpty(wanted)) {
			return true;
		}
		for (String point : wanted.split(",")) {
			if (("," + knowledge + ",").contains("," + point + ",")) {
				return true;
			}
		}
		return false;
	}

	private static boolean isToday(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
	}

	/** the page (from 1) of the list */
	static JSONArray page(List<? extends Object> list, String pageNum, String pageSize) {
		int size = LoginServer.toInt(pageSize) > 0 ? LoginServer.toInt(pageSize) : 10;
		int from = Math.max(0, (LoginServer.toInt(pageNum) - 1) * size);
		JSONArray data = new JSONArray();
		for (int i = from; i < list.size() && i < from + size; i++) {
			data.add(list.get(i));
		}
		return data;
	}
}
