package com.pridevio.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The server's account calls (issue 12): profile, password, version check, feedback, schools and
 * classes, orders and payment, news. Answers are computed from what was sent and what is stored.
 * <pre>
 * /appServlet dataType: modifyPassword
 * </pre>
 */
public class AccountPart extends LoginServer.Part {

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
	public synchronized JSONObject profile(String account) {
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

	@Override
	JSONObject servlet(String dataType, JSONObject params, LoginServer.Pupil me) {
		if ("modifyPassword".equals(dataType)) {
			return modifyPassword(params, me);
		}
		return null;
	}

	@Override
	JSONObject route(String path, Map<String, String> query, Map<String, String> form) {
		return null;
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
