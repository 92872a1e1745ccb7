package com.pridevio.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.log.Logger;
import com.pridevio.request.AccountManager;
import com.pridevio.request.BaseRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求工具: the request methods POST the params form-encoded (doGet/get: as the query of a GET)
 * and return the body; IOException when the server can't be reached or answers other than 200.
 * Requests to AppConfig.SERVER carry the login as "auth=...&user_id=..." (see AccountManager).
 */
public class NetworkUtils {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final String CHARSET = "UTF-8";

	public static String post(BaseRequest request, Map<String, String> params) throws IOException {
		String url = withAuth(request.getUrl());
		byte[] body = encode(params).getBytes(CHARSET);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return readResponse(conn, url);
		} finally {
			conn.disconnect();
		}
	}

	public static String sendRequest(BaseRequest request, Map<String, String> params) throws IOException {
		return post(request, params);
	}

	public static String request(BaseRequest request, Map<String, String> params) throws IOException {
		return post(request, params);
	}

	public static String doPost(BaseRequest request, Map<String, String> params) throws IOException {
		return post(request, params);
	}

	public static String fetch(BaseRequest request, Map<String, String> params) throws IOException {
		return post(request, params);
	}

	public static String executeRequest(BaseRequest request, Map<String, String> params) throws IOException {
		return post(request, params);
	}

	public static String executeFormRequest(BaseRequest request, Map<String, String> params) throws IOException {
		return post(request, params);
	}

	public static String doGet(BaseRequest request, Map<String, String> params) throws IOException {
		String url = withAuth(request.getUrl());
		String query = encode(params);
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			return readResponse(conn, url);
		} finally {
			conn.disconnect();
		}
	}

	public static String get(BaseRequest request, Map<String, String> params) throws IOException {
		return doGet(request, params);
	}

	/** 自己的服务器: 带上登录凭证 */
	private static String withAuth(String url) throws IOException {
		AccountManager account = AccountManager.getInstance();
		if (url == null || account == null || !url.startsWith(AppConfig.SERVER)) {
			return url;
		}
		String auth = account.getUsername();
		if (TextUtils.isEmpty(auth)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "auth=" + URLEncoder.encode(auth, CHARSET)
				+ "&user_id=" + account.getUserId();
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(e.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}

	private static String readResponse(HttpURLConnection conn, String url) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			Logger.debug("----NetworkUtils " + conn.getRequestMethod() + " " + stripQuery(url) + " -> " + code);
			throw new IOException("HTTP " + code + " " + stripQuery(url));
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	/** 日志中不输出凭证 */
	private static String stripQuery(String url) {
		int i = url.indexOf('?');
		return i < 0 ? url : url.substring(0, i);
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 是否有可用网络 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/** 当前是否为WIFI连接 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 当前是否为移动网络连接 */
	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
