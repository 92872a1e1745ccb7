/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: HttpUtils.send hands the request
 * on to OkHttp on a background thread and calls the RequestCallBack back on the main thread, as xUtils does.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;

public class HttpUtils {

	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler main = new Handler(Looper.getMainLooper());

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/** the answer's text goes to onSuccess; a failed connection or a status other than 2xx to onFailure */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Request.Builder request = new Request.Builder().url(url);
				if (method == HttpRequest.HttpMethod.POST) {
					FormBody.Builder form = new FormBody.Builder();
					if (params != null) {
						for (NameValuePair pair : params.getBodyParams()) {
							form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
						}
					}
					request.post(form.build());
				}
				try {
					Response response = client.newCall(request.build()).execute();
					try {
						if (!response.isSuccessful()) {
							fail(callBack, new HttpException("HTTP " + response.code()));
							return;
						}
						@SuppressWarnings("unchecked")
						final ResponseInfo<T> info = new ResponseInfo<T>((T) response.body().string());
						main.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(info);
							}
						});
					} finally {
						response.close();
					}
				} catch (java.io.IOException e) {
					fail(callBack, new HttpException(e));
				}
			}
		}).start();
	}

	private static void fail(final RequestCallBack<?> callBack, final HttpException error) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
