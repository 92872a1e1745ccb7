/*
 * Fetches a page of news, parses it into RsNewsListModel and posts what 200 with the model in obj.
 * A failed request, or an exception while handling the response, posts what 201 with the error
 * code in arg1 and text in obj.
 */
package com.pridevio.request.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.model.response.news.RsNewsListModel;
import com.pridevio.request.base.BaseRequest;
import com.pridevio.request.base.NetworkRequest;
import com.pridevio.request.base.ResponseCallback;
import com.pridevio.utils.common.ActivityLauncher;

import java.util.Map;

public class NewsListRequest extends BaseRequest {

	private static final String newsListPath = "/news/list.json";

	public NewsListRequest(Context context, Handler handler)
	{
		super(context, handler);
	}

	public void requestNewsList(Map<String, String> map) {

		new NetworkRequest(context).setHandler(handler)
				.requestGet(newsListPath, addActParam(map, newsListPath), new ResponseCallback() {
					@Override
					public void onSuccess(String data) {
						try {
							RsNewsListModel rsModel = ActivityLauncher.fromJson(data, RsNewsListModel.class);
							// The size log dereferences getList(), so if the list comes back null
							// this line throws and the response is reported as a failure rather
							// than posted.
							Logger.debug("--NewsListRequest---rsModel.getList().size="+rsModel.getList().size());

							Message msg = Message.obtain(handler, 200, 0, 0, rsModel);
							msg.sendToTarget();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Logger.debug("--NewsListRequest---e="+e);
							// Local failures use code 505 and the generic text, not a server
							// message.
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
		sendMessage(201, errorCode, errorMsg);
	}
}
