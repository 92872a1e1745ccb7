/*
 * Sends a like for a news item. Success posts what 208, and failure posts what 209 with the error
 * code in arg1 and text in obj.
 */
package com.pridevio.request.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridevio.request.base.BaseRequest;
import com.pridevio.request.base.NetworkRequest;
import com.pridevio.request.base.ResponseCallback;

import java.util.Map;

public class LikeNewsRequest extends BaseRequest {
	private static final String likeNewsPath = "/news/like.json";

	public LikeNewsRequest(Context context, Handler handler)
	{
		super(context, handler);
	}

	public void requestLikeNews(Map<String, String> map) {
		new NetworkRequest(context).setHandler(handler)
				.requestGet(likeNewsPath, addActParam(map, likeNewsPath), new ResponseCallback() {
					@Override
					public void onSuccess(String data) {
						// The response body is ignored: obj is always the Integer 0 and arg1 stays
						// 0, so the receiver only learns that the call succeeded.
						Message msg = Message.obtain(handler, 208, Integer.valueOf(0));
						msg.sendToTarget();
					}

					@Override
					public void onError(int code, String msg) {
						notifyError(code, msg);
					}
				});
	}

	private void notifyError(int errorCode, String errorMsg) {
		sendMessage(209, errorCode, errorMsg);
	}
}
