/*
 * Sends a like for one comment. Success posts what 206 with the comment id in arg1, and failure
 * posts what 207 with the error code and text.
 */
package com.pridevio.request.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridevio.request.base.BaseRequest;
import com.pridevio.request.base.NetworkRequest;
import com.pridevio.request.base.ResponseCallback;

import java.util.Map;

public class LikeCommentRequest extends BaseRequest {
	private static final String likeCommentPath = "/comment/like.json";
	public LikeCommentRequest(Context context, Handler handler)
	{
		super(context, handler);
	}
	/**
	 * commentId is not sent by this method; it only comes back in the success message so the
	 * receiver knows which comment was liked.
	 */
	public void requestLikeComment(Map<String, String> map, final int commentId) {
		new NetworkRequest(context).setHandler(handler)
				.requestGet(likeCommentPath, addActParam(map, likeCommentPath), new ResponseCallback() {
					@Override
					public void onSuccess(String data) {
						Message msg = Message.obtain(handler, 206, commentId, 0);
						msg.sendToTarget();
					}

					@Override
					public void onError(int code, String msg) {
						notifyError(code, msg);
					}
				});
	}

	private void notifyError(int errorCode, String errorMsg) {
		sendMessage(207, errorCode, errorMsg);
	}
}
