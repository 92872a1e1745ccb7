package com.pridevio.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the app's own server "LoginServer" (used by tests and by hand; not part of the app).
 * Plain JDK HTTP server on 127.0.0.1, data in memory. The app reaches it when the system property
 * cuotiben.server is set to {@link #getBaseUrl()} (http://127.0.0.1:PORT/LoginServer).
 *
 * <p>Answers the calls of the app's start (login, verification code, forgotten password, first
 * password and grade, profile, grade list, device token, IM token, topic list):
 * <pre>
 * POST /LoginServer/appServlet                  form: params={"dataType":...} (or dataType=...)
 *      getVerifyCode      {phoneNumber}          -> {flag:0,msg,result:"code"}  (new random 6-digit code)
 *      teacher_get_grade                         -> {flag:0,data:[{id,name}]}
 *      getTopics          {pupilId,subjectType?} -> {flag:0,result:[topic]}     (auth needed)
 *      update_userInfo    {pupilRealName,...}    -> {flag:0,msg}                (auth needed)
 *      check_auth                                -> {flag:0} / {flag:1,msg:"NO_AUTH"}
 *      checkVersion                              -> {flag:0,data:{versionCode,versionName,downloadUrl,updateInfo}}
 *                                                   (the version set by setLatestVersion; {flag:1,msg} before)
 * POST /LoginServer/pupil/loginWithVerifyCode.json  phoneNumber, verifyCode     (creates the pupil)
 * POST /LoginServer/pupil/login.json                account, password, isEncoded
 * POST /LoginServer/pupil/forgetPassword.json       phoneNumber, verifyCode, newPassword, isEncoded
 *      login answers: {flag:0,msg,userType:1,auth,pupilInfo:{...},imToken:{accid,token}}
 *                     or {flag:1,msg} (forgetPassword: {flag:3,msg} when the phone is unknown)
 * POST /LoginServer/pupil/update.json               pupilId, grade, password, isEncoded | pupilId, pupilUsername
 * POST /LoginServer/im/getToken.json, im/updateToken.json   userId, userType -> {flag:0,data:{accid,token}}
 * POST /LoginServer/deviceToken.json                json={"userId","userType","jjwUserId","token"} -> {flag:0}
 * GET  /LoginServer/debug/code?phone=...            the last code issued for the phone (text), 404 if none
 * </pre>
 * "auth needed": the query auth=&lt;token from the last login&gt;&amp;user_id=&lt;pupilId&gt; that the app's
 * NetworkUtils adds; a pupil has one valid token, a new login replaces it.
 * Passwords travel DES-encoded (isEncoded=1) the way com.pridevio.utils.DesUtils writes them.
 */
public class LoginServer {

	public static final String CONTEXT = "/LoginServer";

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String DES_KEY = "cuotiben";
	private static final String[] GRADES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
			"七年级", "八年级", "九年级", "高一", "高二", "高三", "托福", "雅思"};

	private static volatile LoginServer current;

	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private ExecutorService executor;

	// ---- store ----
	private final Map<Integer, Pupil> pupils = new LinkedHashMap<Integer, Pupil>();
	private final Map<String, String> codes = new HashMap<String, String>(); // phone -> last code
	private final Map<String, Integer> sessions = new HashMap<String, Integer>(); // auth -> pupilId
	private final List<JSONObject> topics = new ArrayList<JSONObject>();
	private int nextPupilId = 1001;
	private int nextTopicId = 1;
	private JSONObject latestVersion; // checkVersion, null until setLatestVersion

	private static class Pupil {
		int id;
		String password = ""; // plain text, "" = none yet
		String auth;
		String imToken;
		String deviceToken;
		JSONObject info = new JSONObject(); // pupilInfo as sent to the app (without pupilPassword)
	}

	/** Starts on 127.0.0.1:port (0 = any free port). */
	public synchronized LoginServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(CONTEXT, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.start();
		current = this;
		return this;
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
		if (current == this) {
			current = null;
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The value for the system property cuotiben.server. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + CONTEXT;
	}

	/** The last verification code issued for the phone, null if none (or used). */
	public synchronized String getLastCode(String phone) {
		return codes.get(phone);
	}

	/** {@link #getLastCode(String)} of the server started last. */
	public static String lastCode(String phone) {
		LoginServer s = current;
		return s == null ? null : s.getLastCode(phone);
	}

	/** The pupil id for a phone number or user name, -1 if unknown. */
	public synchronized int findPupilId(String account) {
		Pupil p = findPupil(account);
		return p == null ? -1 : p.id;
	}

	/**
	 * Stores a wrong-question topic for a pupil, fields in the wire form of getTopics (topicurl,
	 * subjecttype, textanswer, ...). Returns the new topic id.
	 */
	public synchronized int addTopic(int pupilId, Map<String, ?> fields) {
		JSONObject t = new JSONObject();
		t.putAll(fields);
		t.put("id", nextTopicId++);
		t.put("userid", pupilId);
		if (!t.containsKey("createTime")) {
			t.put("createTime", System.currentTimeMillis());
		}
		topics.add(t);
		return t.getIntValue("id");
	}

	/** The app's latest version, as checkVersion answers it (VersionCheckTask). */
	public synchronized void setLatestVersion(int versionCode, String versionName, String downloadUrl, String updateInfo) {
		latestVersion = new JSONObject();
		latestVersion.put("versionCode", versionCode);
		latestVersion.put("versionName", versionName);
		latestVersion.put("downloadUrl", downloadUrl);
		latestVersion.put("updateInfo", updateInfo);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		LoginServer server = new LoginServer().start(port);
		System.out.println(server.getBaseUrl());
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), UTF8));
			if ("/debug/code".equals(path)) {
				String code = getLastCode(query.get("phone"));
				send(ex, code == null ? 404 : 200, "text/plain; charset=UTF-8", code == null ? "" : code);
				return;
			}
			JSONObject answer;
			synchronized (this) {
				answer = route(path, query, form);
			}
			if (answer == null) {
				send(ex, 404, "application/json; charset=UTF-8", fail(1, "not found: " + path).toJSONString());
			} else {
				send(ex, 200, "application/json; charset=UTF-8", answer.toJSONString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=UTF-8", fail(1, String.valueOf(e)).toJSONString());
		}
	}

	private JSONObject route(String path, Map<String, String> query, Map<String, String> form) {
		if ("/appServlet".equals(path)) {
			JSONObject params = form.containsKey("params") ? JSON.parseObject(form.get("params")) : new JSONObject();
			String dataType = params.getString("dataType");
			if (dataType == null) {
				dataType = form.containsKey("dataType") ? form.get("dataType") : query.get("dataType");
			}
			return servlet(dataType, params, query);
		} else if ("/pupil/loginWithVerifyCode.json".equals(path)) {
			return loginWithVerifyCode(form);
		} else if ("/pupil/login.json".equals(path)) {
			return login(form);
		} else if ("/pupil/forgetPassword.json".equals(path)) {
			return forgetPassword(form);
		} else if ("/pupil/update.json".equals(path)) {
			return updatePupil(form);
		} else if ("/im/getToken.json".equals(path)) {
			return imToken(form, false);
		} else if ("/im/updateToken.json".equals(path)) {
			return imToken(form, true);
		} else if ("/deviceToken.json".equals(path)) {
			return deviceToken(form);
		}
		return null;
	}

	private JSONObject servlet(String dataType, JSONObject params, Map<String, String> query) {
		if ("getVerifyCode".equals(dataType)) {
			return verifyCode(params.getString("phoneNumber"));
		} else if ("teacher_get_grade".equals(dataType)) {
			JSONArray data = new JSONArray();
			for (int i = 0; i < GRADES.length; i++) {
				JSONObject g = new JSONObject();
				g.put("id", i + 1);
				g.put("name", GRADES[i]);
				data.add(g);
			}
			return ok("data", data);
		} else if ("checkVersion".equals(dataType)) {
			return latestVersion == null ? fail(1, "暂无版本信息") : ok("data", latestVersion.clone());
		}
		Pupil me = authPupil(query);
		if (me == null) {
			return fail(1, "NO_AUTH");
		}
		if ("check_auth".equals(dataType)) {
			return ok(null, null);
		} else if ("getTopics".equals(dataType)) {
			if (params.getIntValue("pupilId") != me.id) {
				return fail(1, "NO_AUTH");
			}
			String subjectType = params.getString("subjectType");
			JSONArray result = new JSONArray();
			for (JSONObject t : topics) {
				if (t.getIntValue("userid") == me.id
						&& (isEmpty(subjectType) || subjectType.equals(t.getString("subjecttype")))) {
					result.add(t);
				}
			}
			return ok("result", result);
		} else if ("update_userInfo".equals(dataType)) {
			copy(params, "pupilRealName", me.info, "pupilName");
			copy(params, "pupilNickname", me.info, "nickName");
			copy(params, "pupilHeaderPic", me.info, "pupilHeaderPic");
			copy(params, "pupilGender", me.info, "gender");
			copy(params, "region", me.info, "region");
			copy(params, "school", me.info, "school");
			copy(params, "grade", me.info, "grade");
			copy(params, "pupilClass", me.info, "pupilClass");
			copy(params, "signature", me.info, "signature");
			copy(params, "qr_code", me.info, "qr_code");
			copy(params, "jjwUserId", me.info, "jjwUserId");
			me.info.put("infoComplete", isEmpty(me.info.getString("pupilName")) ? 0 : 1);
			JSONObject r = ok(null, null);
			r.put("msg", "修改成功");
			return r;
		}
		return fail(1, "不支持的请求: " + dataType);
	}

	// ---- jobs ----

	private JSONObject verifyCode(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail(1, "手机号码格式不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		JSONObject r = ok("result", code);
		r.put("msg", "验证码已发送");
		return r;
	}

	/** true and the code used up when it is the last one issued for the phone */
	private boolean takeCode(String phone, String code) {
		if (phone == null || code == null || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	private JSONObject loginWithVerifyCode(Map<String, String> form) {
		String phone = form.get("phoneNumber");
		if (!takeCode(phone, form.get("verifyCode"))) {
			return fail(1, "验证码错误");
		}
		Pupil p = findPupil(phone);
		if (p == null) {
			p = newPupil(phone);
			if (!isEmpty(form.get("schoolId"))) {
				p.info.put("schoolId", form.get("schoolId"));
			}
		}
		return loggedIn(p);
	}

	private Pupil newPupil(String phone) {
		Pupil p = new Pupil();
		p.id = nextPupilId++;
		p.info.put("pupilId", p.id);
		p.info.put("pupilUsername", phone);
		p.info.put("pupilPhonenumber", phone);
		p.info.put("pupilRegisterTime", System.currentTimeMillis());
		p.info.put("infoComplete", 0);
		pupils.put(p.id, p);
		return p;
	}

	/** Registers a pupil who has already set a password and a grade (as after a first login). Returns the id. */
	public synchronized int addPupil(String phone, String password, String grade) {
		Pupil p = newPupil(phone);
		p.password = password;
		p.info.put("grade", grade);
		return p.id;
	}

	private JSONObject login(Map<String, String> form) {
		Pupil p = findPupil(form.get("account"));
		String password = password(form.get("password"), form.get("isEncoded"));
		if (p == null || isEmpty(p.password) || !p.password.equals(password)) {
			return fail(1, "用户名或密码错误");
		}
		return loggedIn(p);
	}

	private JSONObject forgetPassword(Map<String, String> form) {
		String phone = form.get("phoneNumber");
		Pupil p = findPupil(phone);
		if (p == null) {
			return fail(3, "该手机号未注册");
		}
		if (!takeCode(phone, form.get("verifyCode"))) {
			return fail(1, "验证码错误");
		}
		String password = password(form.get("newPassword"), form.get("isEncoded"));
		if (isEmpty(password)) {
			return fail(1, "密码不能为空");
		}
		p.password = password;
		return loggedIn(p);
	}

	private JSONObject loggedIn(Pupil p) {
		if (p.auth != null) {
			sessions.remove(p.auth); // one login at a time
		}
		p.auth = newToken();
		sessions.put(p.auth, p.id);
		if (p.imToken == null) {
			p.imToken = newToken();
		}
		JSONObject info = (JSONObject) p.info.clone();
		info.put("pupilPassword", isEmpty(p.password) ? "" : des(p.password, Cipher.ENCRYPT_MODE));
		JSONObject r = ok(null, null);
		r.put("msg", "登录成功");
		r.put("userType", 1);
		r.put("auth", p.auth);
		r.put("pupilInfo", info);
		r.put("imToken", imJson(p));
		return r;
	}

	private JSONObject updatePupil(Map<String, String> form) {
		Pupil p = pupils.get(toInt(form.get("pupilId")));
		if (p == null) {
			return fail(1, "用户不存在");
		}
		if (form.containsKey("pupilUsername")) {
			String name = form.get("pupilUsername");
			Pupil other = findPupil(name);
			if (isEmpty(name) || (other != null && other != p)) {
				return fail(1, "用户名已存在");
			}
			p.info.put("pupilUsername", name);
		} else {
			String password = password(form.get("password"), form.get("isEncoded"));
			if (isEmpty(password)) {
				return fail(1, "密码不能为空");
			}
			p.password = password;
			if (form.get("grade") != null) {
				p.info.put("grade", form.get("grade"));
			}
		}
		JSONObject r = ok(null, null);
		r.put("msg", "修改成功");
		return r;
	}

	private JSONObject imToken(Map<String, String> form, boolean renew) {
		Pupil p = pupils.get(toInt(form.get("userId")));
		if (p == null) {
			return fail(1, "用户不存在");
		}
		if (renew || p.imToken == null) {
			p.imToken = newToken();
		}
		return ok("data", imJson(p));
	}

	private JSONObject deviceToken(Map<String, String> form) {
		JSONObject json = form.containsKey("json") ? JSON.parseObject(form.get("json")) : new JSONObject();
		Pupil p = pupils.get(json.getIntValue("userId"));
		if (p == null || isEmpty(json.getString("token"))) {
			return fail(1, "用户不存在");
		}
		p.deviceToken = json.getString("token");
		JSONObject r = ok(null, null);
		r.put("msg", "上传成功");
		return r;
	}

	// ---- helpers ----

	private Pupil findPupil(String account) {
		if (isEmpty(account)) {
			return null;
		}
		for (Pupil p : pupils.values()) {
			if (account.equals(p.info.getString("pupilUsername"))
					|| account.equals(p.info.getString("pupilPhonenumber"))) {
				return p;
			}
		}
		return null;
	}

	/** the pupil whose token and id the request carries (auth=...&user_id=...) */
	private Pupil authPupil(Map<String, String> query) {
		Integer id = query.get("auth") == null ? null : sessions.get(query.get("auth"));
		if (id == null || id.intValue() != toInt(query.get("user_id"))) {
			return null;
		}
		return pupils.get(id);
	}

	private JSONObject imJson(Pupil p) {
		JSONObject im = new JSONObject();
		im.put("accid", "student_" + p.id);
		im.put("token", p.imToken);
		return im;
	}

	private String password(String value, String isEncoded) {
		if (value == null) {
			return null;
		}
		return "1".equals(isEncoded) ? des(value, Cipher.DECRYPT_MODE) : value;
	}

	/** DES/ECB/PKCS5Padding, UTF-8 text, Base64 cipher text (as com.pridevio.utils.DesUtils) */
	static String des(String text, int mode) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(UTF8))));
			if (mode == Cipher.ENCRYPT_MODE) {
				return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF8)));
			}
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), UTF8);
		} catch (Exception e) {
			return null; // not a valid DES text: matches no password
		}
	}

	private String newToken() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	private static JSONObject ok(String key, Object value) {
		JSONObject r = new JSONObject();
		r.put("flag", 0);
		if (key != null) {
			r.put(key, value);
		}
		return r;
	}

	private static JSONObject fail(int flag, String msg) {
		JSONObject r = new JSONObject();
		r.put("flag", flag);
		r.put("msg", msg);
		return r;
	}

	private static void copy(JSONObject from, String key, JSONObject to, String toKey) {
		if (from.get(key) != null) {
			to.put(toKey, from.get(key));
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static Map<String, String> parseForm(String s) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (isEmpty(s)) {
			return map;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}
