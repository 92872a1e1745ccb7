package com.pridevio.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server stand-in's answers for browsing and searching topics:
 * <pre>
 * GET  /appServlet?dataType=getClassicTioic    the classic topics, as XML (no login needed)
 * POST /appServlet find_questions_by_student   student_id, keyword: the pupil's own topics whose subject is the
 *                                              keyword, or whose knowledge point, tags, summary or text answer hold it
 * </pre>
 * Classic topics are kept here as the server's editors add them ({@link #addClassicTopic}); the pupil's topics are
 * those the server holds for the pupil (Pupil.topics). The micro-course search is CoursePart's.
 */
public class TopicSearchPart extends LoginServer.Part {

	private final List<JSONObject> classicTopics = new ArrayList<JSONObject>();

	/** This part of the server (for the tests' seeding). */
	public static TopicSearchPart of(LoginServer server) {
		for (LoginServer.Part part : server.parts) {
			if (part instanceof TopicSearchPart) {
				return (TopicSearchPart) part;
			}
		}
		return null;
	}

	/** Adds a classic topic (fields as the app reads them: content, options, answer, answerAnilysis, knowledgePoints...). */
	public void addClassicTopic(JSONObject topic) {
		synchronized (server) {
			classicTopics.add(topic.fluentPut("id", classicTopics.size() + 1));
		}
	}

	/** Stores a wrong question for the pupil with this account, as an upload would (the getTopics fields). */
	public void addTopic(String account, JSONObject topic) {
		synchronized (server) {
			LoginServer.Pupil p = server.findPupil(account);
			p.topics.add(topic.fluentPut("id", p.topics.size() + 1).fluentPut("pupilId", p.id));
		}
	}

	@Override
	JSONObject servlet(String dataType, JSONObject params, LoginServer.Pupil me) {
		if ("getClassicTioic".equals(dataType)) {
			return new Xml(classicTopicsXml());
		} else if ("find_questions_by_student".equals(dataType)) {
			if (me == null || params.getIntValue("student_id") != me.id) {
				return LoginServer.reply(1, "NO_AUTH");
			}
			return LoginServer.reply(0, null).fluentPut("data", findTopics(me, params.getString("keyword")));
		}
		return null;
	}

	private static JSONArray findTopics(LoginServer.Pupil me, String keyword) {
		JSONArray found = new JSONArray();
		for (int i = 0; i < me.topics.size(); i++) {
			JSONObject topic = me.topics.getJSONObject(i);
			if (keyword != null && (keyword.equals(topic.getString("subjecttype"))
					|| contains(topic, keyword, "knowledgePoint", "topicTag", "surmmarize", "textAnswer"))) {
				// the fields as this call names them
				JSONObject answer = (JSONObject) topic.clone();
				answer.put("topicId", topic.get("id"));
				answer.put("subjectType", topic.get("subjecttype"));
				answer.put("lastmodify", topic.get("lastModify"));
				answer.put("userid", topic.get("pupilId"));
				found.add(answer);
			}
		}
		return found;
	}

	private static boolean contains(JSONObject json, String keyword, String... keys) {
		for (String key : keys) {
			String value = json.getString(key);
			if (!LoginServer.isEmpty(keyword) && value != null && value.contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	private String classicTopicsXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><topicInfos>");
		for (JSONObject topic : classicTopics) {
			xml.append("<topicInfo id=\"").append(topic.getIntValue("id")).append("\">");
			for (String key : topic.keySet()) {
				if (!"id".equals(key)) {
					xml.append('<').append(key).append('>').append(escape(topic.getString(key))).append("</").append(key).append('>');
				}
			}
			xml.append("</topicInfo>");
		}
		return xml.append("</topicInfos>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** An answer sent as it is (the app reads this call's answer as XML, not JSON). */
	private static class Xml extends JSONObject {
		private final String text;

		Xml(String text) {
			this.text = text;
		}

		@Override
		public String toJSONString() {
			return text;
		}
	}
}
