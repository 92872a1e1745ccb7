/*
 * Fetches the comment list and reports the outcome to the Handler. Success posts what 204 with the
 * parsed RsNewsCommentModel in obj. Failure posts what 205 with an error code in arg1 and text in
 * obj.
 */
package com.pridevio.request.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pridevio.cuotiben.R;
import com.pridevio.model.response.news.RsNewsCommentModel;
import com.pridevio.request.base.BaseRequest;
import com.pridevio.request.base.NetworkRequest;
import com.pridevio.request.base.ResponseCallback;
import com.pridevio.utils.common.ActivityLauncher;

import java.util.Map;

public class CommentListRequest extends BaseRequest {
	private static final String commentListPath = "/comment/list.json";

	public CommentListRequest(Context context, Handler handler)
	{
		super(context, handler);
	}

	/**
	 * 取评论列表
	 */
	public void requestCommentList(Map<String, String> map) {
		// The request path is also written into the map as the "_act" value, so each call changes
		// the caller's map.
		new NetworkRequest(context).setHandler(handler)
				.requestGet(commentListPath, addActParam(map, commentListPath), new ResponseCallback() {
					@Override
					public void onSuccess(String data) {
						try {
							Log.d("info", "----------response = " + data);
							RsNewsCommentModel rsModel = ActivityLauncher.fromJson(data, RsNewsCommentModel.class);
							Message msg = Message.obtain(handler, 204, 0, 0, rsModel);
							msg.sendToTarget();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// A parse failure or a send failure falls back to code 505 and the
							// generic failure text instead of a server error.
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
		sendMessage(205, errorCode, errorMsg);
	}
}
