package com.pridevio.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's IM part. It stands in for the NetEase IM cloud that the app's NIM stand-in
 * (stubs/java com.netease.nimlib.sdk.LocalNim) talks to, and answers the app's own friend and team calls:
 * <pre>
 * POST /nim/login      accid, token: checks the IM token the server gave (/im/updateToken.json)
 * POST /nim/send       accid, token, msg (JSON): stores it in its conversation, updates both sides' recent contacts
 * POST /nim/sync       accid, token, after, sysAfter: messages and friend requests since, recent contacts, friends
 * POST /nim/history    accid, token, session, type, limit: the conversation's last messages
 * POST /nim/read       accid, token, session, type: the conversation's unread count back to 0
 * POST /nim/users      accids: profiles (NimUserInfo) of pupils and teachers
 * POST /nim/team       accid, token, tid: one team
 * POST /nim/friend/delete, /nim/friend/alias   accid, token, account (, alias): the account's friends
 * POST /im/team/findAll.json, members.json, leave.json; /friend/...json; /user/search.json: see team() and friend()
 * </pre>
 * Accounts are "student_" + pupilId and "teacher_" + teacherId (the role in the name, as the screens read it).
 */
public class ImPart extends LoginServer.Part {

	private final List<JSONObject> messages = new ArrayList<JSONObject>(); // in order of seq
	// accid -> ("P2P:" / "Team:" + contactId) -> {contactId, type, unread, msg}
	private final Map<String, Map<String, JSONObject>> recents = new LinkedHashMap<String, Map<String, JSONObject>>();
	private final Map<String, JSONObject> teachers = new LinkedHashMap<String, JSONObject>(); // accid -> profile
	private final Map<String, String> teacherTokens = new LinkedHashMap<String, String>();
	private final Map<String, JSONObject> teams = new LinkedHashMap<String, JSONObject>(); // tid -> {tid, name, type, members}
	// accid -> its friends' accids
	private final Map<String, List<String>> friends = new LinkedHashMap<String, List<String>>();
	// accid + "/" + friend -> the name the account gave the friend
	private final Map<String, String> aliases = new LinkedHashMap<String, String>();
	// friend requests in the order sent: {id (its seq), from, to, status PENDING/PASS/REJECT, msg, createTime}
	private final List<JSONObject> requests = new ArrayList<JSONObject>();
	private int nextTeacherId = 501;
	private int nextTeamId = 9001;

	/** the server's IM part */
	public static ImPart of(LoginServer server) {
		for (LoginServer.Part part : server.parts) {
			if (part instanceof ImPart) {
				return (ImPart) part;
			}
		}
		throw new IllegalStateException("no IM part");
	}

	// ---- seeding (the tests stand in for teachers and for teams that teachers made) ----

	/** A teacher with an IM account; returns the accid. */
	public String addTeacher(String realname, String username) {
		synchronized (server) {
			int id = nextTeacherId++;
			String accid = "teacher_" + id;
			teachers.put(accid, new JSONObject().fluentPut("id", id).fluentPut("schoolId", 0).fluentPut("realname", realname)
					.fluentPut("username", username));
			teacherTokens.put(accid, Long.toHexString(System.nanoTime()));
			return accid;
		}
	}

	/** A discussion group with these members; returns its id. */
	public String addTeam(String name, String... members) {
		synchronized (server) {
			String tid = String.valueOf(nextTeamId++);
			teams.put(tid, new JSONObject().fluentPut("tid", tid).fluentPut("name", name).fluentPut("type", "Normal")
					.fluentPut("members", new JSONArray(new ArrayList<Object>(Arrays.asList((Object[]) members)))));
			return tid;
		}
	}

	/** A wrong question of the pupil, as getTopics gives it (for sending one into a chat). */
	public void addTopic(int pupilId, int topicId, String subjectType, String knowledgePoint) {
		synchronized (server) {
			server.pupils.get(pupilId).topics.add(new JSONObject().fluentPut("id", topicId).fluentPut("pupilId", pupilId)
					.fluentPut("subjecttype", subjectType).fluentPut("knowledgepoint", knowledgePoint)
					.fluentPut("createTime", System.currentTimeMillis()));
		}
	}

	/** Makes the two accounts friends (as after an accepted request). */
	public void addFriends(String a, String b) {
		synchronized (server) {
			befriend(a, b);
		}
	}

	/** The pupil's full name, as the pupil sets it in the profile. */
	public void setPupilName(String accid, String name) {
		synchronized (server) {
			server.pupils.get(LoginServer.toInt(accid.substring(8))).info.put("pupilName", name);
		}
	}

	/** A friend request from one account to the other, as friend/add.json (PENDING) makes it. */
	public void addFriendRequest(String from, String to) {
		synchronized (server) {
			requests.add(new JSONObject().fluentPut("id", requests.size() + 1).fluentPut("from", from).fluentPut("to", to)
					.fluentPut("status", "PENDING").fluentPut("createTime", System.currentTimeMillis()));
		}
	}

	/** The status of the last friend request between the two accounts, null if none. */
	public String requestStatus(String a, String b) {
		synchronized (server) {
			JSONObject last = lastRequest(a, b);
			return last == null ? null : last.getString("status");
		}
	}

	/** The account's friends. */
	public List<String> friendsOf(String accid) {
		synchronized (server) {
			return new ArrayList<String>(friendsList(accid));
		}
	}

	/** Sends a text message as this account (the other side of a conversation). */
	public void sendText(String from, String sessionId, String type, String text) {
		synchronized (server) {
			store(from, new JSONObject().fluentPut("uuid", "s" + System.nanoTime()).fluentPut("to", sessionId)
					.fluentPut("type", type).fluentPut("content", text).fluentPut("time", System.currentTimeMillis()));
		}
	}

	/** The messages of a conversation as its account sees it (P2P: the other account; Team: the team id). */
	public List<JSONObject> conversation(String accid, String sessionId) {
		synchronized (server) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject m : messages) {
				if (inSession(m, accid, sessionId)) {
					list.add(m);
				}
			}
			return list;
		}
	}

	/** The account's unread count in a conversation. */
	public int unread(String accid, String type, String sessionId) {
		synchronized (server) {
			JSONObject recent = recentsOf(accid).get(type + ":" + sessionId);
			return recent == null ? 0 : recent.getIntValue("unread");
		}
	}

	// ---- calls ----

	@Override
	JSONObject route(String path, Map<String, String> query, Map<String, String> form) {
		if ("/nim/users".equals(path)) {
			JSONArray users = new JSONArray();
			for (String accid : form.get("accids").split(",")) {
				JSONObject user = user(accid);
				if (user != null) {
					users.add(user);
				}
			}
			return LoginServer.reply(0, null).fluentPut("users", users);
		}
		if (path.startsWith("/im/team/")) {
			return team(path, form);
		}
		if (path.startsWith("/friend/") || "/user/search.json".equals(path)) {
			return friend(path, form);
		}
		if (!path.startsWith("/nim/")) {
			return null;
		}
		String me = form.get("accid");
		if (!validToken(me, form.get("token"))) {
			return LoginServer.reply(1, "token 无效");
		}
		if ("/nim/login".equals(path)) {
			return LoginServer.reply(0, null).fluentPut("seq", messages.size()).fluentPut("sysSeq", requests.size());
		} else if ("/nim/send".equals(path)) {
			JSONObject msg = JSON.parseObject(form.get("msg"));
			if ("Team".equals(msg.getString("type")) && !isMember(me, msg.getString("to"))) {
				return LoginServer.reply(1, "不在群组中").fluentPut("code", 803);
			}
			store(me, msg);
			return LoginServer.reply(0, null);
		} else if ("/nim/sync".equals(path)) {
			return sync(me, LoginServer.toInt(form.get("after")), LoginServer.toInt(form.get("sysAfter")));
		} else if ("/nim/history".equals(path)) {
			List<JSONObject> list = conversation(me, form.get("session"));
			int limit = LoginServer.toInt(form.get("limit"));
			return LoginServer.reply(0, null).fluentPut("msgs", list.subList(Math.max(0, list.size() - limit), list.size()));
		} else if ("/nim/read".equals(path)) {
			JSONObject recent = recentsOf(me).get(form.get("type") + ":" + form.get("session"));
			if (recent != null) {
				recent.put("unread", 0);
			}
			return LoginServer.reply(0, null);
		} else if ("/nim/friend/alias".equals(path)) {
			if (!friendsList(me).contains(form.get("account"))) {
				return LoginServer.reply(1, "不是好友");
			}
			aliases.put(me + "/" + form.get("account"), form.get("alias"));
			return LoginServer.reply(0, null);
		} else if ("/nim/friend/delete".equals(path)) {
			unfriend(me, form.get("account"));
			return LoginServer.reply(0, null);
		} else if ("/nim/team".equals(path)) {
			JSONObject team = teams.get(form.get("tid"));
			return LoginServer.reply(0, null).fluentPut("team", team == null ? null : teamFor(me, team));
		}
		return null;
	}

	/**
	 * the app's team calls: findAll (the user's teams), members (rows whose "teamId" is the member's user id,
	 * as TeamMembersRequest reads them), leave
	 */
	private JSONObject team(String path, Map<String, String> form) {
		String me = form.get("userType") + "_" + form.get("userId");
		String tid = form.containsKey("tid") ? form.get("tid") : form.get("teamId");
		JSONObject team = teams.get(tid);
		JSONArray data = new JSONArray();
		if ("/im/team/findAll.json".equals(path)) {
			for (JSONObject t : teams.values()) {
				if (isMember(me, t.getString("tid"))) {
					data.add(new JSONObject().fluentPut("id", t.get("tid")).fluentPut("tid", t.get("tid"))
							.fluentPut("tname", t.get("name")).fluentPut("count", t.getJSONArray("members").size()));
				}
			}
		} else if (team == null) {
			return LoginServer.reply(1, "讨论组不存在");
		} else if ("/im/team/members.json".equals(path)) {
			for (Object member : team.getJSONArray("members")) {
				String[] parts = ((String) member).split("_");
				data.add(new JSONObject().fluentPut("id", tid).fluentPut("tid", tid).fluentPut("tname", team.get("name"))
						.fluentPut("teamId", LoginServer.toInt(parts[1])).fluentPut("userType", parts[0]));
			}
		} else if ("/im/team/leave.json".equals(path)) {
			if (!team.getJSONArray("members").remove(me)) {
				return LoginServer.reply(1, "不在讨论组中");
			}
		} else {
			return null;
		}
		return LoginServer.reply(0, null).fluentPut("data", data);
	}

	/**
	 * the app's friend calls: add (status PENDING asks, PASS and REJECT answer the other's request), delete,
	 * request/findOne (the last request between the two), request/delete, getRequestList (requests to the user),
	 * recommend (pupils of the same grade who are not yet friends), findAll / findMyTeachers (friends), and
	 * user/search.json (pupils and teachers whose name, user name or phone holds the keyword)
	 */
	private JSONObject friend(String path, Map<String, String> form) {
		String me = form.get("userType") + "_" + form.get("userId");
		String other = form.get("fUserType") + "_" + form.get("fUserId");
		JSONObject last = lastRequest(me, other);
		if ("/friend/add.json".equals(path)) {
			String status = form.get("status");
			if ("PENDING".equals(status)) {
				if (friendsList(me).contains(other) || user(other) == null) {
					return LoginServer.reply(1, friendsList(me).contains(other) ? "已经是好友" : "用户不存在");
				}
				requests.add(new JSONObject().fluentPut("id", requests.size() + 1).fluentPut("from", me).fluentPut("to", other)
						.fluentPut("status", status).fluentPut("msg", form.get("msg")).fluentPut("createTime", System.currentTimeMillis()));
				return LoginServer.reply(0, "请求已发出");
			}
			if (last == null || !me.equals(last.getString("to")) || !"PENDING".equals(last.getString("status"))) {
				return LoginServer.reply(1, "没有待处理的好友请求");
			}
			last.put("status", status);
			if ("PASS".equals(status)) {
				befriend(me, other);
			}
			return LoginServer.reply(0, null);
		} else if ("/friend/delete.json".equals(path)) {
			if (!unfriend(me, other)) {
				return LoginServer.reply(1, "不是好友");
			}
			return LoginServer.reply(0, null);
		} else if ("/friend/request/findOne.json".equals(path)) {
			// fUserId: who the request went to (the screen offers that side to agree)
			JSONObject data = last == null ? null : new JSONObject().fluentPut("fUserId", LoginServer.toInt(last.getString("to").split("_")[1]))
					.fluentPut("status", friendsList(me).contains(other) ? "PASS" : last.getString("status"));
			return LoginServer.reply(0, null).fluentPut("data", data);
		} else if ("/friend/request/delete.json".equals(path)) {
			for (JSONObject request : requests) {
				if (request.getIntValue("id") == LoginServer.toInt(form.get("id"))) {
					request.put("status", "DELETED");
					return LoginServer.reply(0, null);
				}
			}
			return LoginServer.reply(1, "请求不存在");
		} else if ("/friend/getRequestList.json".equals(path)) {
			JSONArray data = new JSONArray();
			for (JSONObject request : requests) {
				if (me.equals(request.getString("to")) && !"DELETED".equals(request.getString("status"))) {
					JSONObject from = user(request.getString("from"));
					String[] parts = request.getString("from").split("_");
					data.add(new JSONObject().fluentPut("id", request.get("id")).fluentPut("status", request.get("status"))
							.fluentPut("createTime", request.get("createTime")).fluentPut("userType", parts[0])
							.fluentPut("userId", LoginServer.toInt(parts[1])).fluentPut("username", from.getString("name"))
							.fluentPut("headerPic", from.getString("avatar")).fluentPut("im", im(request.getString("from")))
							.fluentPut("fim", im(me)));
				}
			}
			return LoginServer.reply(0, null).fluentPut("data", data);
		} else if ("/friend/recommend.json".equals(path)) {
			LoginServer.Pupil self = server.pupils.get(LoginServer.toInt(form.get("userId")));
			JSONArray data = new JSONArray();
			for (LoginServer.Pupil p : server.pupils.values()) {
				String accid = "student_" + p.id;
				if (p != self && self != null && !friendsList(me).contains(accid)
						&& String.valueOf(self.info.getString("grade")).equals(p.info.getString("grade"))) {
					data.add(pupilRow(p));
				}
			}
			return LoginServer.reply(0, null).fluentPut("data", data);
		} else if ("/friend/findAll.json".equals(path) || "/friend/findMyTeachers.json".equals(path)) {
			// both lists come as "pupils" rows (FriendListRequest reads only those): findMyTeachers gives the teachers
			boolean teachersOnly = path.contains("Teachers");
			JSONArray rows = new JSONArray();
			for (String friend : friendsList(me)) {
				if (friend.startsWith("student_") && !teachersOnly) {
					rows.add(pupilRow(server.pupils.get(LoginServer.toInt(friend.substring(8)))));
				} else if (!friend.startsWith("student_") && teachersOnly) {
					JSONObject teacher = teachers.get(friend);
					rows.add(new JSONObject().fluentPut("pupilId", teacher.get("id")).fluentPut("pupilName", teacher.get("realname"))
							.fluentPut("pupilUsername", teacher.get("username")).fluentPut("im", im(friend)));
				}
			}
			return LoginServer.reply(0, null).fluentPut("data", new JSONObject().fluentPut("pupils", rows));
		} else if ("/user/search.json".equals(path)) {
			String keyword = form.get("keyword");
			JSONArray pupils = new JSONArray();
			for (LoginServer.Pupil p : server.pupils.values()) {
				if (matches(keyword, p.info, "pupilName", "pupilUsername", "pupilPhonenumber")) {
					pupils.add(pupilRow(p));
				}
			}
			JSONArray teacherRows = new JSONArray();
			for (Map.Entry<String, JSONObject> teacher : teachers.entrySet()) {
				if (matches(keyword, teacher.getValue(), "realname", "username")) {
					teacherRows.add(((JSONObject) teacher.getValue().clone()).fluentPut("im", im(teacher.getKey())));
				}
			}
			return LoginServer.reply(0, null).fluentPut("data",
					new JSONObject().fluentPut("users", pupils).fluentPut("teachers", teacherRows));
		}
		return null;
	}

	private static boolean matches(String keyword, JSONObject info, String... keys) {
		for (String key : keys) {
			String value = info.getString(key);
			if (!LoginServer.isEmpty(keyword) && value != null && value.contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject pupilRow(LoginServer.Pupil p) {
		return ((JSONObject) p.info.clone()).fluentPut("im", im("student_" + p.id));
	}

	private static JSONObject im(String accid) {
		return new JSONObject().fluentPut("accid", accid).fluentPut("userType", accid.split("_")[0])
				.fluentPut("userId", LoginServer.toInt(accid.split("_")[1]));
	}

	private JSONObject lastRequest(String a, String b) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			JSONObject r = requests.get(i);
			if ((a.equals(r.getString("from")) && b.equals(r.getString("to")))
					|| (b.equals(r.getString("from")) && a.equals(r.getString("to")))) {
				return r;
			}
		}
		return null;
	}

	private List<String> friendsList(String accid) {
		List<String> list = friends.get(accid);
		if (list == null) {
			list = new ArrayList<String>();
			friends.put(accid, list);
		}
		return list;
	}

	private void befriend(String a, String b) {
		if (!friendsList(a).contains(b)) {
			friendsList(a).add(b);
			friendsList(b).add(a);
		}
	}

	private boolean unfriend(String a, String b) {
		friendsList(b).remove(a);
		return friendsList(a).remove(b);
	}

	private JSONObject sync(String me, int after, int sysAfter) {
		JSONArray msgs = new JSONArray();
		for (JSONObject m : messages.subList(Math.min(after, messages.size()), messages.size())) {
			if (!me.equals(m.getString("from")) && inSession(m, me, null)) {
				msgs.add(m);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>(recentsOf(me).values());
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getJSONObject("msg").getLongValue("seq"), a.getJSONObject("msg").getLongValue("seq"));
			}
		});
		JSONArray myFriends = new JSONArray();
		for (String friend : friendsList(me)) {
			myFriends.add(new JSONObject().fluentPut("account", friend).fluentPut("alias", aliases.get(me + "/" + friend)));
		}
		JSONArray sysmsgs = new JSONArray();
		for (JSONObject request : requests) {
			if (request.getIntValue("id") > sysAfter && me.equals(request.getString("to"))) {
				sysmsgs.add(new JSONObject().fluentPut("seq", request.get("id")));
			}
		}
		return LoginServer.reply(0, null).fluentPut("msgs", msgs).fluentPut("recents", list)
				.fluentPut("friends", myFriends).fluentPut("sysmsgs", sysmsgs);
	}

	/** keeps the message from the account and updates the recent contacts of everyone in the conversation */
	private void store(String from, JSONObject msg) {
		msg.put("from", from);
		msg.put("seq", messages.size() + 1);
		messages.add(msg);
		String to = msg.getString("to");
		if ("Team".equals(msg.getString("type"))) {
			for (Object member : teams.get(to).getJSONArray("members")) {
				touch((String) member, "Team", to, msg, !from.equals(member));
			}
		} else {
			touch(from, "P2P", to, msg, false);
			touch(to, "P2P", from, msg, true);
		}
	}

	private void touch(String accid, String type, String contactId, JSONObject msg, boolean unread) {
		JSONObject recent = recentsOf(accid).get(type + ":" + contactId);
		if (recent == null) {
			recent = new JSONObject().fluentPut("contactId", contactId).fluentPut("type", type).fluentPut("unread", 0);
			recentsOf(accid).put(type + ":" + contactId, recent);
		}
		recent.put("msg", msg.clone()); // a copy: an answer must not hold one object twice (fastjson would write a $ref)
		recent.put("unread", recent.getIntValue("unread") + (unread ? 1 : 0));
	}

	private Map<String, JSONObject> recentsOf(String accid) {
		Map<String, JSONObject> map = recents.get(accid);
		if (map == null) {
			map = new LinkedHashMap<String, JSONObject>();
			recents.put(accid, map);
		}
		return map;
	}

	/** whether the message belongs to the account's conversation with sessionId (null = any of its conversations) */
	private boolean inSession(JSONObject m, String accid, String sessionId) {
		String from = m.getString("from");
		String to = m.getString("to");
		if ("Team".equals(m.getString("type"))) {
			return (sessionId == null || sessionId.equals(to)) && isMember(accid, to);
		}
		if (accid.equals(from)) {
			return sessionId == null || sessionId.equals(to);
		}
		return accid.equals(to) && (sessionId == null || sessionId.equals(from));
	}

	private boolean isMember(String accid, String tid) {
		JSONObject team = teams.get(tid);
		return team != null && team.getJSONArray("members").contains(accid);
	}

	private JSONObject teamFor(String accid, JSONObject team) {
		return ((JSONObject) team.clone()).fluentPut("my", isMember(accid, team.getString("tid")));
	}

	private boolean validToken(String accid, String token) {
		if (accid == null || token == null) {
			return false;
		}
		if (accid.startsWith("student_")) {
			LoginServer.Pupil p = server.pupils.get(LoginServer.toInt(accid.substring(8)));
			return p != null && token.equals(p.imToken);
		}
		return token.equals(teacherTokens.get(accid));
	}

	/** the IM profile of the account: name, avatar and the app's profile fields */
	private JSONObject user(String accid) {
		if (accid.startsWith("student_")) {
			LoginServer.Pupil p = server.pupils.get(LoginServer.toInt(accid.substring(8)));
			if (p == null) {
				return null;
			}
			JSONObject info = p.info;
			JSONObject ext = new JSONObject().fluentPut("pupilId", p.id).fluentPut("pupilName", info.getString("pupilName"))
					.fluentPut("pupilUsername", info.getString("pupilUsername"))
					.fluentPut("pupilHeaderPic", info.getString("pupilHeaderPic")).fluentPut("gender", info.getString("gender"))
					.fluentPut("grade", info.getString("grade")).fluentPut("signature", info.getString("signature"));
			String name = info.getString("pupilName");
			return new JSONObject().fluentPut("account", accid).fluentPut("name",
					LoginServer.isEmpty(name) ? info.getString("pupilUsername") : name)
					.fluentPut("avatar", info.getString("pupilHeaderPic")).fluentPut("ext", ext);
		}
		JSONObject teacher = teachers.get(accid);
		if (teacher == null) {
			return null;
		}
		return new JSONObject().fluentPut("account", accid).fluentPut("name", teacher.getString("realname"))
				.fluentPut("avatar", teacher.getString("headerPicture")).fluentPut("ext", teacher);
	}
}
