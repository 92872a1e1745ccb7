/*
 * Fetches one news item's detail, parses it into RsNewsContentModel, tags its share URL and posts
 * what 202 with the model. Any failure posts what 203 with an error code in arg1 and text in obj.
 */
package com.pridevio.request.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.model.response.news.RsNewsContentModel;
import com.pridevio.request.base.BaseRequest;
import com.pridevio.request.base.NetworkRequest;
import com.pridevio.request.base.ResponseCallback;
import com.pridevio.utils.common.ActivityLauncher;

import java.util.Map;

public class NewsDetailRequest extends BaseRequest {
	private static final String newsDetailPath = "/news/detail.json";

	public NewsDetailRequest(Context context, Handler handler)
	{
		super(context, handler);
	}

	public void requestNewsDetail(Map<String, String> map) {
		new NetworkRequest(context).setHandler(handler)
				.requestGet(newsDetailPath, addActParam(map, newsDetailPath), new ResponseCallback() {
					@Override
					public void onSuccess(String data) {
						try {
							Logger.debug("--NewsContentRequest--request--response=" + data);
							RsNewsContentModel rsModel = ActivityLauncher.fromJson(data, RsNewsContentModel.class);
							// Appends the download flag string resource as a query parameter, so a
							// share URL of /a becomes /a?downloadFlag= followed by the flag. This
							// runs before posting, so the receiver only sees the tagged URL.
							rsModel.setShare_url(rsModel.getShare_url()+"?downloadFlag="+context.getString(R.string.share_download_flag));

							Message msg = Message.obtain(handler, 202, 0, 0, rsModel);
							msg.sendToTarget();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Logger.debug("info-----------获取内容失败 = " + e.getMessage());
							// Exceptions from parsing or from the URL step end here with code 505
							// and the generic failure text.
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
		sendMessage(203, errorCode, errorMsg);
	}
}
