/*
 * Publishes a comment with a POST, unlike the other request classes shown here, which use GET.
 * Success posts what 212 with no payload, and failure posts what 213 with the error code in arg1
 * and text in obj.
 */
package com.pridevio.request.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pridevio.cuotiben.R;
import com.pridevio.request.base.BaseRequest;
import com.pridevio.request.base.NetworkRequest;
import com.pridevio.request.base.ResponseCallback;

import java.util.Map;

public class PublishCommentRequest extends BaseRequest {
	private static final String publishCommentPath = "/comment/pub.json";
	public PublishCommentRequest(Context context, Handler handler)
	{
		super(context, handler);
	}
	public void requestPublishComment(Map<String, String> map) {
		new NetworkRequest(context).setHandler(handler)
				.requestPost(publishCommentPath, addActParam(map, publishCommentPath), new ResponseCallback() {
					@Override
					public void onSuccess(String data) {
						try {
							// The response is only logged, not parsed, so any non-error reply
							// counts as published.
							Log.d("comment_debug", "---------------commen response:" + data);
							Message msg = Message.obtain(handler, 212);
							msg.sendToTarget();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// Reached only if logging or posting throws; it reports code 505 with
							// the generic failure text.
							notifyError(errorCode, context.getString(R.string.request_fail));
						}
					}

					@Override
					public void onError(int code, String msg) {
						notifyError(code, msg);
					}
				});
	}

	private void notifyError(int errorCode, String errorMsg) {
		sendMessage(213, errorCode, errorMsg);
	}
}
