package com.pridevio.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The wrong-question book's calls (stand-in for the app's server, see LoginServer). A pupil's topics are kept in
 * Pupil.topics in the getTopics shape, which is the uploaded topicInfo with its new "id":
 * <pre>
 * /appServlet dataType uploadTopic, updateTopic, deleteTopic, updateTopicAnswer, deletePicture, getTopics (of
 *             one subjectType when it is given), getTagInfos, addTagInfos, addTagInfo, delTagInfo,
 *             getKnowledgePoints (of a subject and grade stage), get_highfrequency_topics
 * </pre>
 * GET /resources/topic/print.html?topicIds=1,2 is the print page of those topics: each with its question and
 * answer pictures (/upload/md5(key)) and its text answer.
 * Tags come in four groups (tagTypeId 9 source, 10 type, 11 custom, 12 analysis): the shared ones a test adds
 * with {@link #addSharedTag}, and each pupil's own. Knowledge points are a test's ({@link #addKnowledgePoint}).
 */
public class TopicPart extends LoginServer.Part {

	private static final String[][] TAG_GROUPS = { { "9", "来源", "source" }, { "10", "题型", "type" },
			{ "11", "自定义", "custom" }, { "12", "错因", "analysis" } };

	private int nextTopicId = 1;
	private int nextTagId = 1;
	private final JSONArray tags = new JSONArray(); // shared (userName null) and pupils' own tags
	private final JSONArray knowledgePoints = new JSONArray();
	private final Map<String, JSONObject> byId = new HashMap<String, JSONObject>(); // every pupil's topics

	/** This part of the server (for the tests' seeding and checks). */
	public static TopicPart of(LoginServer server) {
		for (LoginServer.Part part : server.parts) {
			if (part instanceof TopicPart) {
				return (TopicPart) part;
			}
		}
		return null;
	}

	/** A tag every pupil sees in the subject's group tagTypeId. */
	public void addSharedTag(String subjectType, String tagTypeId, String topicTag) {
		synchronized (server) {
			tags.add(tag(subjectType, null, topicTag, tagTypeId));
		}
	}

	/** A knowledge point of the subject and grade stage; pid 0 for a first-level point. Returns its id. */
	public int addKnowledgePoint(String subjectType, String grade, int pid, String content) {
		synchronized (server) {
			int id = knowledgePoints.size() + 1;
			knowledgePoints.add(new JSONObject().fluentPut("id", id).fluentPut("_id", id).fluentPut("pid", pid)
					.fluentPut("level", pid == 0 ? 1 : 2).fluentPut("content", content)
					.fluentPut("subjectType", subjectType).fluentPut("grade", grade).fluentPut("version", ""));
			return id;
		}
	}

	/** The topics of the pupil with this phone on the server (getTopics shape). */
	public List<JSONObject> getTopics(String phone) {
		synchronized (server) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object topic : server.findPupil(phone).topics) {
				list.add((JSONObject) topic);
			}
			return list;
		}
	}

	/** Whether the image with this key (a topic's or an answer's) was uploaded. */
	public boolean hasImage(String key) throws Exception {
		synchronized (server) {
			return server.files.containsKey("/upload/" + LoginServer.md5(key));
		}
	}

	/** The tags of the subject that the pupil with this phone sees (shared and own). */
	public List<JSONObject> getTags(String phone, String subjectType) {
		synchronized (server) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : tags) {
				if (visible((JSONObject) o, subjectType, server.findPupil(phone).info.getString("pupilUsername"))) {
					list.add((JSONObject) o);
				}
			}
			return list;
		}
	}

	private static boolean visible(JSONObject tag, String subjectType, String userName) {
		return tag.getString("subjectType").equals(subjectType)
				&& (tag.getString("userName") == null || tag.getString("userName").equals(userName));
	}

	/** Stores a topic (uploadTopic's topicInfo) for the pupil with this phone, as an upload does. Returns its id. */
	public int addTopic(String phone, JSONObject topicInfo) {
		synchronized (server) {
			return upload(server.findPupil(phone), topicInfo);
		}
	}

	private int upload(LoginServer.Pupil me, JSONObject topic) {
		topic.put("id", nextTopicId++);
		topic.put("userid", me.id);
		me.topics.add(topic);
		byId.put(topic.getString("id"), topic);
		return topic.getIntValue("id");
	}

	@Override
	String page(String path, Map<String, String> query) {
		if (!"/resources/topic/print.html".equals(path) || query.get("topicIds") == null) {
			return null;
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>错题打印</title>"
				+ "</head><body>");
		int number = 0;
		for (String id : query.get("topicIds").split(",")) {
			JSONObject topic = byId.get(id.trim());
			if (topic == null) {
				continue;
			}
			html.append("<div class=\"topic\"><h3>").append(++number).append("</h3>");
			for (String field : new String[] { "topicurl", "answerurl" }) {
				for (String key : String.valueOf(topic.getString(field)).split(",")) {
					if (!LoginServer.isEmpty(key) && !"null".equals(key)) {
						try {
							html.append("<img src=\"../../upload/").append(LoginServer.md5(key)).append("\"/>");
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
			html.append("<p>答案: ").append(escape(topic.getString("textanswer"))).append("</p></div>");
		}
		return html.append("</body></html>").toString();
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	JSONObject servlet(String dataType, JSONObject params, LoginServer.Pupil me) {
		if ("getKnowledgePoints".equals(dataType)) {
			JSONArray points = new JSONArray();
			for (Object o : knowledgePoints) {
				JSONObject point = (JSONObject) o;
				if (point.getString("subjectType").equals(params.getString("subjectType"))
						&& (LoginServer.isEmpty(params.getString("grade")) || point.getString("grade").equals(params.getString("grade")))) {
					points.add(point);
				}
			}
			return LoginServer.reply(0, null).fluentPut("knowledgePoints", points);
		}
		if (!dataType.matches("uploadTopic|updateTopic|deleteTopic|updateTopicAnswer|deletePicture"
				+ "|getTopics|getTagInfos|addTagInfos|addTagInfo|delTagInfo|get_highfrequency_topics")) {
			return null;
		}
		if (me == null) {
			return LoginServer.reply(1, "NO_AUTH");
		}
		if ("uploadTopic".equals(dataType)) {
			return LoginServer.reply(0, null).fluentPut("result", upload(me, params.getJSONObject("topicInfo")));
		} else if ("updateTopic".equals(dataType)) {
			JSONObject topic = params.getJSONObject("topicInfo");
			JSONObject old = find(me, "id", topic.getString("id"));
			if (old == null) {
				return LoginServer.reply(1, "错题不存在");
			}
			old.putAll(topic);
			return LoginServer.reply(0, "修改成功");
		} else if ("deleteTopic".equals(dataType)) {
			JSONObject old = find(me, "topicurl", params.getJSONObject("topicInfo").getString("topicurl"));
			if (old == null) {
				return LoginServer.reply(1, "错题不存在");
			}
			me.topics.remove(old);
			byId.remove(old.getString("id"));
			return LoginServer.reply(0, "删除成功");
		} else if ("updateTopicAnswer".equals(dataType)) {
			JSONObject old = find(me, "topicurl", params.getString("topicurl"));
			if (old == null) {
				return LoginServer.reply(1, "错题不存在");
			}
			old.put("answerurl", params.getString("newAnswerUrl"));
			return LoginServer.reply(0, "修改成功");
		} else if ("deletePicture".equals(dataType)) {
			try {
				return LoginServer.reply(server.files.remove("/upload/" + LoginServer.md5(params.getString("fileUrl"))) != null
						? 0 : 1, null);
			} catch (Exception e) {
				return LoginServer.reply(1, String.valueOf(e));
			}
		} else if ("getTopics".equals(dataType)) {
			if (params.getIntValue("pupilId") != me.id) {
				return LoginServer.reply(1, "NO_AUTH");
			}
			return LoginServer.reply(0, null).fluentPut("result", ofSubject(me, params.getString("subjectType")));
		} else if ("get_highfrequency_topics".equals(dataType)) {
			return LoginServer.reply(0, null).fluentPut("data", highFrequency(me, params.getString("subjectType")));
		}
		return tagCall(dataType, params, me);
	}

	private JSONObject tagCall(String dataType, JSONObject params, LoginServer.Pupil me) {
		String name = me.info.getString("pupilUsername");
		if ("getTagInfos".equals(dataType)) {
			JSONArray groups = new JSONArray();
			for (String[] group : TAG_GROUPS) {
				JSONArray groupTags = new JSONArray();
				for (Object o : tags) {
					JSONObject tag = (JSONObject) o;
					if (group[0].equals(tag.getString("tagTypeId")) && visible(tag, params.getString("subjectType"), name)) {
						groupTags.add(tag);
					}
				}
				groups.add(new JSONObject().fluentPut("id", group[0]).fluentPut("typeName", group[1])
						.fluentPut("alias", group[2]).fluentPut("tags", groupTags));
			}
			return LoginServer.reply(0, null).fluentPut("result", groups);
		} else if ("delTagInfo".equals(dataType)) {
			for (Object o : tags) {
				JSONObject tag = (JSONObject) o;
				if (tag.getString("id").equals(params.getString("tagInfoId")) && name.equals(tag.getString("userName"))) {
					tags.remove(tag);
					return LoginServer.reply(0, null).fluentPut("result", tag);
				}
			}
			return LoginServer.reply(1, "标签不存在");
		}
		JSONArray sent = "addTagInfo".equals(dataType) ? new JSONArray().fluentAdd(params.getJSONObject("tagInfo"))
				: params.getJSONArray("tagInfos");
		JSONArray added = new JSONArray();
		for (Object o : sent) {
			JSONObject in = (JSONObject) o;
			JSONObject tag = tag(in.getString("subjectType"), name, in.getString("topicTag"), in.getString("tagTypeId"));
			tags.add(tag);
			added.add(tag);
		}
		return LoginServer.reply(0, null).fluentPut("result", "addTagInfo".equals(dataType) ? added.get(0) : added);
	}

	private JSONObject tag(String subjectType, String userName, String topicTag, String tagTypeId) {
		int id = nextTagId++;
		return new JSONObject().fluentPut("id", String.valueOf(id)).fluentPut("tagId", String.valueOf(id))
				.fluentPut("subjectType", subjectType).fluentPut("userName", userName).fluentPut("topicTag", topicTag)
				.fluentPut("tagTypeId", tagTypeId);
	}

	private static JSONObject find(LoginServer.Pupil me, String key, String value) {
		for (Object o : me.topics) {
			JSONObject topic = (JSONObject) o;
			if (value != null && value.equals(topic.getString(key))) {
				return topic;
			}
		}
		return null;
	}

	private static JSONArray ofSubject(LoginServer.Pupil me, String subjectType) {
		JSONArray list = new JSONArray();
		for (Object o : me.topics) {
			JSONObject topic = (JSONObject) o;
			if (LoginServer.isEmpty(subjectType) || subjectType.equals(topic.getString("subjecttype"))) {
				list.add(topic);
			}
		}
		return list;
	}

	/**
	 * The subject's topics, most frequent knowledge point first: each with topicId, the getTopicsList fields and
	 * similarTopicCount, the number of the pupil's topics of the subject on the same knowledge point.
	 */
	private static JSONArray highFrequency(LoginServer.Pupil me, String subjectType) {
		JSONArray list = ofSubject(me, subjectType);
		final Map<String, Integer> counts = new HashMap<String, Integer>();
		for (Object o : list) {
			String point = String.valueOf(((JSONObject) o).getString("knowledgepoint"));
			counts.put(point, counts.containsKey(point) ? counts.get(point) + 1 : 1);
		}
		JSONArray answer = new JSONArray();
		for (Object o : list) {
			JSONObject topic = (JSONObject) ((JSONObject) o).clone();
			topic.put("topicId", topic.get("id"));
			topic.put("topicUrl", topic.get("topicurl"));
			topic.put("answerUrl", topic.get("answerurl"));
			topic.put("subjectType", topic.get("subjecttype"));
			topic.put("textAnswer", topic.get("textanswer"));
			topic.put("topicType", topic.get("topictype"));
			topic.put("knowledgePoint", topic.get("knowledgepoint"));
			topic.put("faultAnilysis", topic.get("faultanilysis"));
			topic.put("errorNum", topic.get("errornum"));
			topic.put("similarTopicCount", counts.get(String.valueOf(topic.getString("knowledgepoint"))));
			answer.add(topic);
		}
		answer.sort(new java.util.Comparator<Object>() {
			public int compare(Object a, Object b) {
				return ((JSONObject) b).getIntValue("similarTopicCount") - ((JSONObject) a).getIntValue("similarTopicCount");
			}
		});
		return answer;
	}
}
