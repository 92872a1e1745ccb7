/*
 * Sends a share request for a news item. Success posts what 300 with no payload, and failure posts
 * what 301 with the error code in arg1 and text in obj.
 */
package com.pridevio.request2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridevio.cuotiben.R;
import com.pridevio.request.base.BaseRequest;
import com.pridevio.request.base.NetworkRequest;
import com.pridevio.request.base.ResponseCallback;

import java.util.Map;

public class ShareRequest extends BaseRequest {
	private static final String sharePath = "/news/share.json";

	public ShareRequest(Context context, Handler handler)
	{
		super(context, handler);
	}

	public void requestShare(Map<String, String> map) {
		new NetworkRequest(context).setHandler(handler)
				.requestGet(sharePath, addActParam(map, sharePath), new ResponseCallback() {
					@Override
					public void onSuccess(String data) {
						try {
							// The response body is not read; any reply passed to onSuccess counts
							// as success.
							Message msg = Message.obtain(handler, 300);
							msg.sendToTarget();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// Only an exception while posting reaches here, and it is reported as
							// code 505 with the generic failure text.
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
		sendMessage(301, errorCode, errorMsg);
	}
}
