/*
 * Removes a like from a news item. Success posts what 210, and failure posts what 211 with the
 * error code in arg1 and text in obj.
 */
package com.pridevio.request.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridevio.request.base.BaseRequest;
import com.pridevio.request.base.NetworkRequest;
import com.pridevio.request.base.ResponseCallback;

import java.util.Map;

public class UnlikeNewsRequest extends BaseRequest {
	private static final String unlikeNewsPath = "/news/unlike.json";

	public UnlikeNewsRequest(Context context, Handler handler)
	{
		super(context, handler);
	}

	public void requestUnlikeNews(Map<String, String> map) {
		// The path also becomes the "_act" value written into the caller's map.
		new NetworkRequest(context).setHandler(handler)
				.requestGet(unlikeNewsPath, addActParam(map, unlikeNewsPath), new ResponseCallback() {
					@Override
					public void onSuccess(String data) {
						// The body is ignored, and obj is always the Integer 0, matching the like
						// request's success message.
						Message msg = Message.obtain(handler, 210, Integer.valueOf(0));
						msg.sendToTarget();
					}

					@Override
					public void onError(int code, String msg) {
						notifyError(code, msg);
					}
				});
	}

	private void notifyError(int errorCode, String errorMsg) {
		sendMessage(211, errorCode, errorMsg);
	}
}
