package com.pridevio.utils.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pridevio.activity.ClientApplication;
import com.pridevio.net.NetworkUtils;

/**
 * Volley 请求队列、网络状态和 JSON 解析
 */
public class ActivityLauncher {

	private static RequestQueue requestQueue;

	/** 把请求加入应用的请求队列 */
	public static synchronized void addRequest(Context context, Request<?> request) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		requestQueue.add(request);
	}

	public static boolean isNetworkAvailable() {
		return NetworkUtils.isNetworkAvailable(ClientApplication.getInstance());
	}

	public static <T> T fromJson(String json, Class<T> type) {
		return JSON.parseObject(json, type);
	}
}
