package com.pridevio.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's account calls: profile, password, version check, feedback, schools and
 * classes, orders and payment, news. Answers are computed from what was sent and what is stored; the store
 * is guarded by the server lock, which every call to a part holds.
 * <pre>
 * /appServlet dataType: modifyPassword, class_find03 (a class), stu_bind_class (a pupil joins it), class_find_by_stu,
 *             class_message_find_all_by_class, class_message_add (the class's message board, for its members),
 *             checkVersion (the latest release published), sendUserFeedBack (kept with the pupil who sent it),
 *             getPupilSchools, getSchoolHomePage, getBindSchoolInfo, bindSchoolInfo (bind by real name and code),
 *             getSchools (every school by province, city and district, for the school picker)
 * POST /pupil/bindSchool.json (join a school), /px/school.json dataType remove_pupil_fromschool (quit it),
 *      /orderList.json (a pupil's orders, newest first, by status, a page at a time), /deleteOrder.json (cancel
 *      an unpaid order), /payInfo.json (the signed parameters for WeChat Pay or Alipay of an unpaid order, or of
 *      a new order for a fee class; an order unpaid for 15 minutes has expired), /pay/notify.json (the payment
 *      service's notice: out_trade_no, trade_status TRADE_SUCCESS marks the order paid)
 * GET  news (answers {s:200, data} as the app's Volley requests read them; the user is the uid sent):
 *      /news/list.json (type, page of 10, newest first), /news/detail.json (with is_like and recommends of the
 *      same type), /news/like.json, /news/unlike.json, /news/share.json, /comment/list.json (page of 10, newest
 *      first), /comment/like.json (cid); POST /comment/pub.json (content)
 * </pre>
 */
public class AccountPart extends LoginServer.Part {

	private final Map<Integer, JSONObject> classes = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, List<Integer>> members = new LinkedHashMap<Integer, List<Integer>>();
	final List<JSONObject> classMessages = new ArrayList<JSONObject>(); // the class message boards
	private int nextClassId = 501;
	private JSONObject latestRelease;
	private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	final Map<Integer, JSONObject> schools = new LinkedHashMap<Integer, JSONObject>(); // also for the classes' schools
	private final Map<Integer, List<Integer>> pupilSchools = new LinkedHashMap<Integer, List<Integer>>();
	private int nextSchoolId = 301;
	private final Map<Integer, JSONObject> orders = new LinkedHashMap<Integer, JSONObject>();
	private int nextOrderId = 9001;
	private static final long ORDER_EXPIRY = 15 * 60 * 1000;
	private final Map<Integer, JSONObject> news = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> comments = new LinkedHashMap<Integer, JSONObject>();
	private int nextNewsId = 701;
	private int nextCommentId = 1;
	private static final int NEWS_PAGE = 10;

	/** this server's account part, for a test to seed and read its data */
	public static AccountPart of(LoginServer server) {
		for (LoginServer.Part part : server.parts) {
			if (part instanceof AccountPart) {
				return (AccountPart) part;
			}
		}
		return null;
	}

	/** the pupil's profile as the server holds it (pupilInfo), null for an unknown account */
	public JSONObject profile(String account) {
		synchronized (server) {
			LoginServer.Pupil p = server.findPupil(account);
			return p == null ? null : (JSONObject) p.info.clone();
		}
	}

	/** whether the server holds the image saved under the key (GET /upload/md5(key)) */
	public boolean hasImage(String key) throws Exception {
		synchronized (server) {
			return server.files.containsKey("/upload/" + LoginServer.md5(key));
		}
	}

	/** a teacher's class (as a teacher creates it); returns its id */
	public int addClass(String className, String grade, int teacherId, String teacherName, String subjectName) {
		synchronized (server) {
			int id = nextClassId++;
			classes.put(id, new JSONObject().fluentPut("id", id).fluentPut("className", className).fluentPut("grade", grade)
					.fluentPut("teacherId", teacherId).fluentPut("teacherName", teacherName)
					.fluentPut("subjectName", subjectName).fluentPut("createTime", System.currentTimeMillis()));
			members.put(id, new ArrayList<Integer>());
			return id;
		}
	}

	/** the pupils who joined the class */
	public List<Integer> classMembers(int classId) {
		synchronized (server) {
			return new ArrayList<Integer>(members.get(classId));
		}
	}

	/** the pupil with this phone joins the class (as stu_bind_class does) */
	public void joinClass(int classId, String phone) {
		synchronized (server) {
			members.get(classId).add(server.findPupil(phone).id);
		}
	}

	/** the classes the pupil joined, each with its classId */
	public JSONArray classesOf(int pupilId) {
		synchronized (server) {
			JSONArray joined = new JSONArray();
			for (Map.Entry<Integer, List<Integer>> entry : members.entrySet()) {
				if (entry.getValue().contains(pupilId)) {
					joined.add(((JSONObject) classes.get(entry.getKey()).clone()).fluentPut("classId", entry.getKey()));
				}
			}
			return joined;
		}
	}

	/** publishes a release of the app: checkVersion answers the one with the highest versionCode */
	public void publishRelease(int versionCode, String versionName, String updateInfo, String downloadUrl) {
		synchronized (server) {
			if (latestRelease == null || latestRelease.getIntValue("versionCode") < versionCode) {
				latestRelease = new JSONObject().fluentPut("versionCode", versionCode).fluentPut("versionName", versionName)
						.fluentPut("updateInfo", updateInfo).fluentPut("downloadUrl", downloadUrl);
			}
		}
	}

	/** the feedback received, oldest first */
	public List<JSONObject> feedbacks() {
		synchronized (server) {
			return new ArrayList<JSONObject>(feedbacks);
		}
	}

	/**
	 * a school, with its name and any of province, city, district, stage, phoneNumber, address, introductions,
	 * images (file ids, comma separated), cover (a file id), webAddress, schoolCode; returns its id
	 */
	public int addSchool(JSONObject school) {
		synchronized (server) {
			int id = nextSchoolId++;
			schools.put(id, ((JSONObject) school.clone()).fluentPut("id", id));
			return id;
		}
	}

	/** the ids of the schools the pupil has joined */
	public List<Integer> schoolsOf(int pupilId) {
		synchronized (server) {
			return new ArrayList<Integer>(joined(pupilId));
		}
	}

	private List<Integer> joined(int pupilId) {
		List<Integer> ids = pupilSchools.get(pupilId);
		if (ids == null) {
			ids = new ArrayList<Integer>();
			pupilSchools.put(pupilId, ids);
		}
		return ids;
	}

	/** an unpaid order of the pupil for the fee class (its id, name, cover, ...), as placed createdAgo ms ago; returns its id */
	public int addOrder(int pupilId, JSONObject feeClass, int totalPrice, long createdAgo) {
		synchronized (server) {
			return newOrder(pupilId, feeClass, totalPrice, System.currentTimeMillis() - createdAgo).getIntValue("id");
		}
	}

	/** the order as the server holds it, null when there is none (or it was cancelled) */
	public JSONObject order(int orderId) {
		synchronized (server) {
			return orders.get(orderId);
		}
	}

	private JSONObject newOrder(int pupilId, JSONObject feeClass, int totalPrice, long createTime) {
		int id = nextOrderId++;
		LoginServer.Pupil p = server.pupils.get(pupilId);
		JSONObject order = new JSONObject().fluentPut("id", id).fluentPut("pupilId", pupilId)
				.fluentPut("orderNo", String.format("CT%d%06d", createTime / 1000, id)).fluentPut("totalPrice", totalPrice)
				.fluentPut("username", p.info.getString("pupilName")).fluentPut("userPhone", p.info.getString("pupilPhonenumber"))
				.fluentPut("feeClass", feeClass).fluentPut("createTime", createTime).fluentPut("orderStatus", "NOT_PAY");
		orders.put(id, order);
		return order;
	}

	/** a news article of a type (1 or 2); returns its id */
	public int addNews(int type, String title, String desc, String content) {
		synchronized (server) {
			int id = nextNewsId++;
			news.put(id, new JSONObject().fluentPut("news_id", id).fluentPut("type", type).fluentPut("title", title)
					.fluentPut("desc", desc).fluentPut("content", content)
					.fluentPut("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()))
					.fluentPut("likes", new JSONArray()).fluentPut("shares", 0));
			return id;
		}
	}

	/** the article as the server holds it: likes (the uids who like it), shares, and its comments */
	public JSONObject article(int newsId) {
		synchronized (server) {
			JSONObject article = (JSONObject) news.get(newsId).clone();
			JSONArray list = new JSONArray();
			for (JSONObject comment : comments.values()) {
				if (comment.getIntValue("news_id") == newsId) {
					list.add(comment.clone());
				}
			}
			return article.fluentPut("comments", list);
		}
	}

	@Override
	JSONObject servlet(String dataType, JSONObject params, LoginServer.Pupil me) {
		if ("modifyPassword".equals(dataType)) {
			return modifyPassword(params, me);
		} else if ("checkVersion".equals(dataType)) {
			return latestRelease == null ? LoginServer.reply(1, "暂无版本信息")
					: LoginServer.reply(0, null).fluentPut("data", latestRelease);
		} else if ("sendUserFeedBack".equals(dataType)) {
			JSONObject item = params.getJSONObject("userFeedBackInfo");
			if (item == null || LoginServer.isEmpty(item.getString("feedbackContent"))) {
				return LoginServer.reply(1, "反馈内容为空");
			}
			feedbacks.add(((JSONObject) item.clone()).fluentPut("pupilId", me == null ? null : me.id));
			return LoginServer.reply(0, "反馈成功");
		} else if ("getSchoolHomePage".equals(dataType)) {
			JSONObject school = schools.get(LoginServer.toInt(params.getString("schoolId")));
			return school == null ? LoginServer.reply(1, "学校不存在") : LoginServer.reply(0, null).fluentPut("data", school);
		} else if ("getBindSchoolInfo".equals(dataType) || "getSchools".equals(dataType)) {
			JSONArray list = new JSONArray();
			for (JSONObject school : schools.values()) {
				if ("getSchools".equals(dataType)) {
					list.add(new JSONObject().fluentPut("id", school.get("id")).fluentPut("province", school.get("province"))
							.fluentPut("city", school.get("city")).fluentPut("district", school.get("district"))
							.fluentPut("school", school.get("name")).fluentPut("stage", school.get("stage")));
				} else if (school.get("schoolCode") != null) {
					list.add(new JSONObject().fluentPut("schoolName", school.get("name"))
							.fluentPut("webAddress", school.get("webAddress")).fluentPut("schoolCode", school.get("schoolCode")));
				}
			}
			return LoginServer.reply(0, null).fluentPut("getSchools".equals(dataType) ? "result" : "schoolInfos", list);
		} else if ("getPupilSchools".equals(dataType)) {
			if (me == null || me.id != params.getIntValue("pupilId")) {
				return LoginServer.reply(1, "NO_AUTH");
			}
			JSONArray list = new JSONArray();
			for (Integer id : joined(me.id)) {
				list.add(new JSONObject().fluentPut("id", id).fluentPut("name", schools.get(id).get("name")));
			}
			return LoginServer.reply(0, null).fluentPut("data", list);
		} else if ("bindSchoolInfo".equals(dataType)) {
			return bindByRealName(params, me);
		} else if ("class_find03".equals(dataType)) {
			JSONObject found = classes.get(LoginServer.toInt(params.getString("class_id")));
			return found == null ? LoginServer.reply(1, "班级不存在") : LoginServer.reply(0, null).fluentPut("data", found);
		} else if ("stu_bind_class".equals(dataType)) {
			return joinClass(params, me);
		} else if ("class_message_find_all_by_class".equals(dataType) || "class_message_add".equals(dataType)) {
			int classId = LoginServer.toInt(params.getString("class_id"));
			if (me == null || !members.containsKey(classId) || !members.get(classId).contains(me.id)) {
				return LoginServer.reply(1, "NO_AUTH");
			}
			if ("class_message_find_all_by_class".equals(dataType)) {
				JSONArray list = new JSONArray();
				for (JSONObject message : classMessages) {
					if (message.getIntValue("classId") == classId) {
						list.add(message);
					}
				}
				return LoginServer.reply(0, null).fluentPut("data", list);
			}
			JSONObject message = new JSONObject().fluentPut("id", classMessages.size() + 1).fluentPut("classId", classId)
					.fluentPut("senderId", me.id).fluentPut("senderType", params.getString("sender_type"))
					.fluentPut("senderName", me.info.getString("pupilName")).fluentPut("senderHeader",
					me.info.getString("pupilHeaderPic")).fluentPut("receiverId", params.getIntValue("receiver_id"))
					.fluentPut("receiverType", params.getString("receiver_type")).fluentPut("content",
					params.getString("content")).fluentPut("createTime", System.currentTimeMillis());
			classMessages.add(message);
			return LoginServer.reply(0, null).fluentPut("data", message);
		} else if ("class_find_by_stu".equals(dataType)) {
			return me == null ? LoginServer.reply(1, "NO_AUTH") : LoginServer.reply(0, null).fluentPut("data", classesOf(me.id));
		}
		return null;
	}

	@Override
	JSONObject route(String path, Map<String, String> query, Map<String, String> form) {
		if (path.startsWith("/news/") || path.startsWith("/comment/")) {
			return newsCall(path, form.isEmpty() ? query : form);
		}
		if ("/pay/notify.json".equals(path)) {
			for (JSONObject order : orders.values()) {
				if (order.getString("orderNo").equals(form.get("out_trade_no")) && "TRADE_SUCCESS".equals(form.get("trade_status"))
						&& "NOT_PAY".equals(order.getString("orderStatus"))) {
					order.put("orderStatus", "SUCCESS");
					return LoginServer.reply(0, "success");
				}
			}
			return LoginServer.reply(1, "fail");
		}
		if ("/orderList.json".equals(path) || "/deleteOrder.json".equals(path) || "/payInfo.json".equals(path)) {
			LoginServer.Pupil me = server.authPupil(query);
			if (me == null) {
				return LoginServer.reply(1, "NO_AUTH");
			}
			if ("/orderList.json".equals(path)) {
				return orderList(me, form);
			}
			JSONObject order = orders.get(LoginServer.toInt(form.get("orderId")));
			if ("/deleteOrder.json".equals(path)) {
				if (order == null || order.getIntValue("pupilId") != me.id || !"NOT_PAY".equals(order.getString("orderStatus"))) {
					return LoginServer.reply(1, "订单不能取消");
				}
				orders.remove(order.getInteger("id"));
				return LoginServer.reply(0, "订单已取消");
			}
			return payInfo(me, order, form);
		}
		if ("/pupil/bindSchool.json".equals(path) || ("/px/school.json".equals(path)
				&& "remove_pupil_fromschool".equals(form.get("dataType")))) {
			boolean join = path.startsWith("/pupil");
			LoginServer.Pupil me = server.authPupil(query);
			if (me == null || me.id != LoginServer.toInt(form.get(join ? "pupilId" : "pupil_id"))) {
				return LoginServer.reply(1, "NO_AUTH");
			}
			Integer id = LoginServer.toInt(form.get(join ? "schoolId" : "school_id"));
			if (!schools.containsKey(id)) {
				return LoginServer.reply(1, "学校不存在");
			}
			if (join == joined(me.id).contains(id)) {
				return LoginServer.reply(1, join ? "你已经加入了该学校" : "你没有加入该学校");
			}
			if (join) {
				joined(me.id).add(id);
			} else {
				joined(me.id).remove(id);
			}
			return LoginServer.reply(0, null);
		}
		return null;
	}

	private JSONObject orderList(LoginServer.Pupil me, Map<String, String> form) {
		if (me.id != LoginServer.toInt(form.get("pupilId"))) {
			return LoginServer.reply(1, "NO_AUTH");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject order : orders.values()) {
			String status = form.get("orderStatus");
			if (order.getIntValue("pupilId") == me.id && (status == null || status.equals(order.getString("orderStatus")))) {
				mine.add(0, order);
			}
		}
		int size = Math.max(1, LoginServer.toInt(form.get("_pageSize")));
		int from = Math.max(0, LoginServer.toInt(form.get("_pageNum")) - 1) * size;
		return LoginServer.reply(0, null).fluentPut("data",
				new JSONArray(new ArrayList<Object>(mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size())))));
	}

	// the parameters the payment SDK needs, signed; the order stays unpaid until the payment service says otherwise
	private JSONObject payInfo(LoginServer.Pupil me, JSONObject order, Map<String, String> form) {
		if (me.id != LoginServer.toInt(form.get("userId"))) {
			return LoginServer.reply(1, "NO_AUTH");
		}
		JSONObject feeClass = CoursePart.of(server).feeClasses.get(LoginServer.toInt(form.get("feeClassId")));
		if (order == null && form.get("orderId") == null && feeClass != null) {
			order = newOrder(me.id, feeClass, feeClass.getIntValue("regPrice"), System.currentTimeMillis());
		}
		if (order == null || order.getIntValue("pupilId") != me.id) {
			return LoginServer.reply(1, "订单不存在");
		}
		if (!"NOT_PAY".equals(order.getString("orderStatus"))
				|| System.currentTimeMillis() - order.getLongValue("createTime") >= ORDER_EXPIRY) {
			return LoginServer.reply(1, "订单已失效");
		}
		String orderNo = order.getString("orderNo");
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		JSONObject data;
		if ("alipay".equals(form.get("paymentMethod"))) {
			JSONObject biz = new JSONObject().fluentPut("out_trade_no", orderNo)
					.fluentPut("total_amount", String.format("%.2f", order.getIntValue("totalPrice") / 100.0))
					.fluentPut("subject", order.getJSONObject("feeClass").getString("name"));
			data = new JSONObject().fluentPut("app_id", "2016000000000000").fluentPut("method", "alipay.trade.app.pay")
					.fluentPut("charset", "utf-8").fluentPut("format", "JSON").fluentPut("sign_type", "RSA2")
					.fluentPut("notify_url", server.getBaseUrl() + "/pay/notify.json").fluentPut("timestamp", time)
					.fluentPut("version", "1.0").fluentPut("biz_content", biz.toJSONString());
		} else if ("weixin".equals(form.get("paymentMethod"))) {
			data = new JSONObject().fluentPut("appid", "wx0000000000000000").fluentPut("partnerid", "1900000000")
					.fluentPut("prepayid", "wx" + orderNo).fluentPut("package", "Sign=WXPay")
					.fluentPut("noncestr", Long.toHexString(System.nanoTime())).fluentPut("timestamp", time);
		} else {
			return LoginServer.reply(1, "不支持的支付方式");
		}
		try {
			data.put("sign", LoginServer.md5(new java.util.TreeMap<String, Object>(data).toString()));
		} catch (Exception e) {
			return LoginServer.reply(1, String.valueOf(e));
		}
		return LoginServer.reply(0, null).fluentPut("data", data);
	}

	private JSONObject newsCall(String path, Map<String, String> form) {
		String uid = form.get("uid");
		LoginServer.Pupil user = server.pupils.get(LoginServer.toInt(uid));
		int page = Math.max(1, LoginServer.toInt(form.get("page")));
		JSONObject article = news.get(LoginServer.toInt(form.get("news_id")));
		if ("/news/list.json".equals(path)) {
			List<Object> list = new ArrayList<Object>();
			for (JSONObject item : news.values()) {
				if (item.getString("type").equals(form.get("type"))) {
					list.add(0, new JSONObject().fluentPut("title", item.get("title")).fluentPut("news_id", item.get("news_id")));
				}
			}
			return newsReply(new JSONObject().fluentPut("list", page(list, page)));
		}
		if ("/comment/like.json".equals(path)) {
			JSONObject comment = comments.get(LoginServer.toInt(form.get("cid")));
			if (comment == null || user == null || comment.getJSONArray("likedBy").contains(user.id)) {
				return new JSONObject().fluentPut("s", 400).fluentPut("msg", comment == null ? "评论不存在" : "不能点赞");
			}
			comment.getJSONArray("likedBy").add(user.id);
			comment.put("likes", comment.getJSONArray("likedBy").size());
			return newsReply(new JSONObject());
		}
		if (article == null) {
			return new JSONObject().fluentPut("s", 404).fluentPut("msg", "资讯不存在");
		}
		JSONArray likes = article.getJSONArray("likes");
		if ("/news/detail.json".equals(path)) {
			JSONArray recommends = new JSONArray();
			for (JSONObject item : news.values()) {
				if (item != article && item.getIntValue("type") == article.getIntValue("type") && recommends.size() < 3) {
					recommends.add(new JSONObject().fluentPut("title", item.get("title")).fluentPut("news_id", item.get("news_id")));
				}
			}
			return newsReply(new JSONObject().fluentPut("title", article.get("title")).fluentPut("desc", article.get("desc"))
					.fluentPut("date", article.get("date")).fluentPut("content", article.get("content"))
					.fluentPut("is_like", user != null && likes.contains(user.id)).fluentPut("recommends", recommends)
					.fluentPut("share_url", server.getBaseUrl() + "/news/page.html?news_id=" + article.get("news_id")));
		}
		if ("/comment/list.json".equals(path)) {
			List<Object> list = new ArrayList<Object>();
			for (JSONObject comment : comments.values()) {
				if (comment.getIntValue("news_id") == article.getIntValue("news_id")) {
					list.add(0, ((JSONObject) comment.clone()).fluentPut("isLike",
							user != null && comment.getJSONArray("likedBy").contains(user.id)));
				}
			}
			return newsReply(new JSONObject().fluentPut("list", page(list, page)));
		}
		if ("/news/share.json".equals(path)) {
			article.put("shares", article.getIntValue("shares") + 1);
			return newsReply(new JSONObject());
		}
		if (user == null) {
			return new JSONObject().fluentPut("s", 401).fluentPut("msg", "请先登录");
		}
		if ("/news/like.json".equals(path) || "/news/unlike.json".equals(path)) {
			boolean like = path.endsWith("/like.json");
			if (like == likes.contains(user.id)) {
				return new JSONObject().fluentPut("s", 400).fluentPut("msg", like ? "已经赞过了" : "还没有赞过");
			}
			if (like) {
				likes.add(user.id);
			} else {
				likes.remove((Object) user.id);
			}
			return newsReply(new JSONObject());
		}
		if ("/comment/pub.json".equals(path)) {
			if (LoginServer.isEmpty(form.get("content"))) {
				return new JSONObject().fluentPut("s", 400).fluentPut("msg", "评论内容为空");
			}
			String name = user.info.getString("nickName");
			int cid = nextCommentId++;
			comments.put(cid, new JSONObject().fluentPut("cid", cid).fluentPut("news_id", article.get("news_id"))
					.fluentPut("uid", user.id).fluentPut("name", LoginServer.isEmpty(name) ? user.info.getString("pupilUsername") : name)
					.fluentPut("content", form.get("content")).fluentPut("likes", 0).fluentPut("likedBy", new JSONArray()));
			return newsReply(new JSONObject());
		}
		return null;
	}

	private static List<Object> page(List<Object> list, int page) {
		int from = Math.min((page - 1) * NEWS_PAGE, list.size());
		return new ArrayList<Object>(list.subList(from, Math.min(from + NEWS_PAGE, list.size())));
	}

	private static JSONObject newsReply(JSONObject data) {
		return new JSONObject().fluentPut("s", 200).fluentPut("data", data);
	}

	// the pupil's real name and school, checked against the school's code
	private JSONObject bindByRealName(JSONObject params, LoginServer.Pupil me) {
		if (me == null || me.id != params.getIntValue("pupilId")) {
			return LoginServer.reply(1, "NO_AUTH");
		}
		for (JSONObject school : schools.values()) {
			String code = school.getString("schoolCode");
			if (code != null && code.equals(params.getString("schoolCode"))) {
				if (LoginServer.isEmpty(params.getString("pupilRealName"))) {
					return LoginServer.reply(1, "请输入真实姓名");
				}
				me.info.put("pupilName", params.getString("pupilRealName"));
				me.info.put("school", school.getString("name"));
				if (!joined(me.id).contains(school.getInteger("id"))) {
					joined(me.id).add(school.getInteger("id"));
				}
				return LoginServer.reply(0, "绑定成功");
			}
		}
		return LoginServer.reply(1, "学校不存在");
	}

	private JSONObject joinClass(JSONObject params, LoginServer.Pupil me) {
		if (me == null || me.id != LoginServer.toInt(params.getString("stuId"))) {
			return LoginServer.reply(1, "NO_AUTH");
		}
		List<Integer> pupils = members.get(LoginServer.toInt(params.getString("classId")));
		if (pupils == null) {
			return LoginServer.reply(1, "班级不存在");
		}
		if (pupils.contains(me.id)) {
			return LoginServer.reply(1, "你已经在这个班级里了");
		}
		pupils.add(me.id);
		return LoginServer.reply(0, "加入班级成功");
	}

	// result 1: wrong user name or old password, 2: not changed
	private JSONObject modifyPassword(JSONObject params, LoginServer.Pupil me) {
		if (me == null) {
			return LoginServer.reply(1, "NO_AUTH");
		}
		String old = server.password(params.getString("oldPassword"), params.getString("isEncoded"));
		String name = params.getString("username");
		if (!me.password.equals(old) || (name != null && server.findPupil(name) != me)) {
			return LoginServer.reply(1, "用户名或密码错误").fluentPut("result", 1);
		}
		String password = server.password(params.getString("newPassword"), params.getString("isEncoded"));
		if (LoginServer.isEmpty(password)) {
			return LoginServer.reply(1, "修改失败").fluentPut("result", 2);
		}
		me.password = password;
		return LoginServer.reply(0, "修改成功");
	}
}
