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
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the app's own server "LoginServer", for the tests and AppRun: a JDK HTTP server on
 * 127.0.0.1 with its data in memory; the app reaches it through the system property cuotiben.server
 * ({@link #getBaseUrl()}). It answers the requests of the app's start:
 * <pre>
 * POST /appServlet   dataType (in the params JSON or as a field): getVerifyCode, teacher_get_grade,
 *                    and with auth=&amp;user_id= (NetworkUtils): getTopics, update_userInfo
 * POST /pupil/loginWithVerifyCode.json, /pupil/login.json, /pupil/forgetPassword.json, /pupil/update.json,
 *      /im/updateToken.json, /deviceToken.json
 * POST /file/upload.json (multipart: file, and urlKey for a keyed image), GET /upload/md5(urlKey),
 *      /file/download.json?file_id=
 * </pre>
 * The calls of the app's other parts are answered by its {@link Part}s, each in its own file.
 * A pupil has one valid auth token; a new login replaces it. Passwords travel DES-encoded (isEncoded=1)
 * as com.pridevio.utils.DesUtils writes them.
 */
public class LoginServer {

	private static final String CONTEXT = "/LoginServer";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String DES_KEY = "cuotiben";
	// the grades the server offers (teacher_get_grade)
	private static final String[] GRADES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
			"七年级", "八年级", "九年级", "高一", "高二", "高三", "托福", "雅思"};
	// update_userInfo: request key, pupilInfo key
	private static final String[] PROFILE_FIELDS = {"pupilRealName", "pupilName", "pupilNickname", "nickName",
			"pupilHeaderPic", "pupilHeaderPic", "pupilGender", "gender", "region", "region", "school", "school",
			"grade", "grade", "pupilClass", "pupilClass", "signature", "signature", "qr_code", "qr_code",
			"jjwUserId", "jjwUserId"};

	private final SecureRandom random = new SecureRandom();
	private HttpServer http;

	final Map<Integer, Pupil> pupils = new LinkedHashMap<Integer, Pupil>();
	private final Map<String, String> codes = new HashMap<String, String>(); // phone -> last code
	private final Map<String, Integer> sessions = new HashMap<String, Integer>(); // auth -> pupilId
	private int nextPupilId = 1001;
	final Map<String, byte[]> files = new HashMap<String, byte[]>(); // "/upload/md5" or "/file/download.json?file_id=n"
	private int nextFileId = 1;
	final List<Part> parts = new ArrayList<Part>();

	static class Pupil {
		int id;
		String password = ""; // plain text, "" = none yet
		String auth;
		String imToken;
		JSONObject info = new JSONObject(); // pupilInfo as sent to the app (without pupilPassword)
		JSONArray topics = new JSONArray(); // the pupil's wrong-question topics (no upload comes in yet)
	}

	/** A part of the server: the calls of one part of the app, answered from the same store. */
	abstract static class Part {
		LoginServer server;

		/** the answer to a call to path (other than /appServlet), null when it is not this part's */
		JSONObject route(String path, Map<String, String> query, Map<String, String> form) {
			return null;
		}

		/** a web page (UTF-8 HTML) for a GET of path, null when it is not this part's */
		String page(String path, Map<String, String> query) {
			return null;
		}

		/**
		 * the answer to a dataType sent to /appServlet by me (null when the call carries no valid auth: answer
		 * reply(1, "NO_AUTH") where the call needs one), null when it is not this part's
		 */
		JSONObject servlet(String dataType, JSONObject params, Pupil me) {
			return null;
		}
	}

	public LoginServer() {
		add(new TopicPart());
		add(new TopicSearchPart());
		add(new ExamPart());
		add(new CoursePart());
		add(new AnswerPart());
		add(new ImPart());
		add(new ReportPart());
		add(new AccountPart());
		add(new HomePart());
	}

	void add(Part part) {
		part.server = this;
		parts.add(part);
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
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return this;
	}

	/** The value for the system property cuotiben.server. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
	}

	/** The last verification code issued for the phone, null if none (or used). */
	public synchronized String getLastCode(String phone) {
		return codes.get(phone);
	}

	/** Registers a pupil who has already set a password and a grade (as after a first login). Returns the id. */
	public synchronized int addPupil(String phone, String password, String grade) {
		Pupil p = newPupil(phone);
		p.password = password;
		p.info.put("grade", grade);
		return p.id;
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		JSONObject answer;
		int status = 200;
		byte[] bytes = null;
		try {
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			synchronized (this) {
				bytes = files.get(path.startsWith("/upload/") ? path : path + "?file_id=" + query.get("file_id"));
				for (Part part : parts) {
					String page = bytes == null && "GET".equals(ex.getRequestMethod()) ? part.page(path, query) : null;
					if (page != null) {
						bytes = page.getBytes(UTF8);
						ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
					}
				}
				if (type != null && type.startsWith("multipart/form-data")) {
					answer = upload(multipart(body, type.substring(type.indexOf("boundary=") + 9)));
				} else {
					answer = bytes != null ? null : route(path, query, parseForm(new String(body, UTF8)));
				}
			}
			if (answer == null && bytes == null) {
				status = 404;
				answer = reply(1, "not found: " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = reply(1, String.valueOf(e));
		}
		if (answer != null) {
			bytes = answer.toJSONString().getBytes(UTF8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		}
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	private JSONObject route(String path, Map<String, String> query, Map<String, String> form) {
		if ("/appServlet".equals(path)) {
			// the dataType and its fields come in the params JSON, or (GradeListRequest, VersionCheckTask) as form fields,
			// or (ClassicTopicActivity's GET) in the query
			return servlet(form.containsKey("params") ? JSON.parseObject(form.get("params")) : new JSONObject(
					new HashMap<String, Object>(form.isEmpty() ? query : form)), query);
		} else if ("/pupil/loginWithVerifyCode.json".equals(path)) {
			return loginWithVerifyCode(form);
		} else if ("/pupil/login.json".equals(path)) {
			return login(form);
		} else if ("/pupil/forgetPassword.json".equals(path)) {
			return forgetPassword(form);
		} else if ("/pupil/update.json".equals(path)) {
			return updatePupil(form);
		} else if ("/im/updateToken.json".equals(path)) {
			return imToken(form);
		} else if ("/deviceToken.json".equals(path)) {
			return deviceToken(form);
		}
		for (Part part : parts) {
			JSONObject answer = part.route(path, query, form);
			if (answer != null) {
				return answer;
			}
		}
		return null;
	}

	private JSONObject servlet(JSONObject params, Map<String, String> query) {
		String dataType = params.getString("dataType");
		if ("getVerifyCode".equals(dataType)) {
			return verifyCode(params.getString("phoneNumber"));
		} else if ("teacher_get_grade".equals(dataType)) {
			JSONArray data = new JSONArray();
			for (int i = 0; i < GRADES.length; i++) {
				data.add(new JSONObject().fluentPut("id", i + 1).fluentPut("name", GRADES[i]));
			}
			return reply(0, null).fluentPut("data", data);
		}
		Pupil me = authPupil(query);
		for (Part part : parts) {
			JSONObject answer = part.servlet(dataType, params, me);
			if (answer != null) {
				return answer;
			}
		}
		if (me == null) {
			return reply(1, "NO_AUTH");
		}
		if ("getTopics".equals(dataType)) {
			if (params.getIntValue("pupilId") != me.id) {
				return reply(1, "NO_AUTH");
			}
			return reply(0, null).fluentPut("result", me.topics);
		} else if ("update_userInfo".equals(dataType)) {
			for (int i = 0; i < PROFILE_FIELDS.length; i += 2) {
				if (params.get(PROFILE_FIELDS[i]) != null) {
					me.info.put(PROFILE_FIELDS[i + 1], params.get(PROFILE_FIELDS[i]));
				}
			}
			me.info.put("infoComplete", isEmpty(me.info.getString("pupilName")) ? 0 : 1);
			return reply(0, "修改成功");
		}
		return reply(1, "不支持的请求: " + dataType);
	}

	// ---- jobs ----

	private JSONObject verifyCode(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return reply(1, "手机号码格式不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		return reply(0, "验证码已发送").fluentPut("result", code);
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
			return reply(1, "验证码错误");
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

	private JSONObject login(Map<String, String> form) {
		Pupil p = findPupil(form.get("account"));
		String password = password(form.get("password"), form.get("isEncoded"));
		if (p == null || isEmpty(p.password) || !p.password.equals(password)) {
			return reply(1, "用户名或密码错误");
		}
		return loggedIn(p);
	}

	private JSONObject forgetPassword(Map<String, String> form) {
		String phone = form.get("phoneNumber");
		Pupil p = findPupil(phone);
		if (p == null) {
			return reply(3, "该手机号未注册");
		}
		if (!takeCode(phone, form.get("verifyCode"))) {
			return reply(1, "验证码错误");
		}
		String password = password(form.get("newPassword"), form.get("isEncoded"));
		if (isEmpty(password)) {
			return reply(1, "密码不能为空");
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
		return reply(0, "登录成功").fluentPut("userType", 1).fluentPut("auth", p.auth).fluentPut("pupilInfo", info)
				.fluentPut("imToken", imJson(p));
	}

	private JSONObject updatePupil(Map<String, String> form) {
		Pupil p = pupils.get(toInt(form.get("pupilId")));
		if (p == null) {
			return reply(1, "用户不存在");
		}
		if (form.containsKey("pupilUsername")) {
			String name = form.get("pupilUsername");
			Pupil other = findPupil(name);
			if (isEmpty(name) || (other != null && other != p)) {
				return reply(1, "用户名已存在");
			}
			p.info.put("pupilUsername", name);
		} else {
			String password = password(form.get("password"), form.get("isEncoded"));
			if (isEmpty(password)) {
				return reply(1, "密码不能为空");
			}
			p.password = password;
			if (form.get("grade") != null) {
				p.info.put("grade", form.get("grade"));
			}
		}
		return reply(0, "修改成功");
	}

	private JSONObject imToken(Map<String, String> form) {
		Pupil p = pupils.get(toInt(form.get("userId")));
		if (p == null) {
			return reply(1, "用户不存在");
		}
		p.imToken = newToken();
		return reply(0, null).fluentPut("data", imJson(p));
	}

	// the token addresses pushes, which this server never sends: it is checked, not kept
	private JSONObject deviceToken(Map<String, String> form) {
		JSONObject json = form.containsKey("json") ? JSON.parseObject(form.get("json")) : new JSONObject();
		if (!pupils.containsKey(json.getIntValue("userId")) || isEmpty(json.getString("token"))) {
			return reply(1, "用户不存在");
		}
		return reply(0, "上传成功");
	}

	/** a keyed image is kept under /upload/md5(urlKey), any other file under a new id and its file name */
	private JSONObject upload(Map<String, Object> fields) throws Exception {
		byte[] file = (byte[]) fields.get("file");
		if (file == null) {
			return reply(1, "没有文件");
		}
		String key = (String) fields.get("urlKey");
		if (!isEmpty(key)) {
			files.put("/upload/" + md5(key), file);
			return reply(0, "上传成功");
		}
		int id = nextFileId++;
		files.put("/file/download.json?file_id=" + id, file);
		if (!isEmpty((String) fields.get("filename"))) {
			files.put("/upload/" + fields.get("filename"), file); // the app names a cached image md5(its key)
		}
		return reply(0, "上传成功").fluentPut("data", new JSONObject().fluentPut("id", id));
	}

	// ---- helpers ----

	static String md5(String key) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8))) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/** the fields of a multipart body: text as String, the part named file as byte[] */
	private static Map<String, Object> multipart(byte[] body, String boundary) {
		Map<String, Object> fields = new HashMap<String, Object>();
		String text = new String(body, Charset.forName("ISO-8859-1")); // one char a byte
		String mark = "--" + boundary;
		for (int at = text.indexOf(mark); at >= 0; ) {
			int next = text.indexOf("\r\n" + mark, at + mark.length());
			int head = text.indexOf("\r\n\r\n", at);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = text.substring(at, head);
			int n = headers.indexOf("name=\"") + 6;
			String name = headers.substring(n, headers.indexOf('"', n));
			byte[] value = java.util.Arrays.copyOfRange(body, head + 4, next);
			fields.put(name, "file".equals(name) ? value : new String(value, UTF8));
			int f = headers.indexOf("filename=\"") + 10;
			if (f >= 10) {
				fields.put("filename", headers.substring(f, headers.indexOf('"', f)));
			}
			at = next + 2;
		}
		return fields;
	}

	Pupil findPupil(String account) {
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
	Pupil authPupil(Map<String, String> query) {
		Integer id = query.get("auth") == null ? null : sessions.get(query.get("auth"));
		if (id == null || id.intValue() != toInt(query.get("user_id"))) {
			return null;
		}
		return pupils.get(id);
	}

	private JSONObject imJson(Pupil p) {
		return new JSONObject().fluentPut("accid", "student_" + p.id).fluentPut("token", p.imToken);
	}

	String password(String value, String isEncoded) {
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

	/** {flag, msg}; msg null = none */
	static JSONObject reply(int flag, String msg) {
		JSONObject r = new JSONObject().fluentPut("flag", flag);
		return msg == null ? r : r.fluentPut("msg", msg);
	}

	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	static int toInt(String s) {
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
}
