/*
 * Checks with the server whether a topic already exists, either by its text key or by an image
 * address, as chosen by checkMode before run is called. The reply's flag picks the message: 0 or 2
 * sends 277, and 1 sends 276 in text mode or 278 in image mode. An empty reply or any exception
 * also sends 277. Callers set the mode, URL, status and target, then read them back, together with
 * topicInfo, from the request passed along with the message.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.db.TopicLoader;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckTopicRequest extends BaseRequest {

	private int status = 0;
	private Context context;
	private CreateTopicInfo topicInfo;
	/**
	 * Only 1 and 2 build params; any other value sends an empty params map.
	 */
	private int checkMode = 1;//检测模式:1 检测文本是否重复,2 检测图片是否重复
	private String topicUrl;//图片地址
	private int target = 1;
	private TopicLoader dbHelper;
	private int topicId;

	public CheckTopicRequest(Context context, CreateTopicInfo topicInfo) {
		super(AppConfig.getInstance().getRequestUrl(CheckTopicRequest.class.toString()));
		this.topicInfo = topicInfo;
		this.dbHelper = ClientApplication.getInstance().getSessionManager();
		this.context = context;
	}
	
	public void setCheckMode(int mode) {
		this.checkMode = mode;
	}
	
	public CreateTopicInfo getTopicInfo() {
		return topicInfo;
	}
	
	public void setTopicUrl(String url) {
		this.topicUrl = url;
	}
	
	public String getTopicUrl() {
		return topicUrl;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setTarget(int target) {
		this.target = target;
	}
	
	public int getTarget() {
		return target;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject json = new JSONObject();
			if (checkMode == 1) {//检测文本是否重复
				json.put("topicUrl", topicInfo.mTopUrlKey);
				json.put("dataType", "checkTopicExist");
				params.put("params", json.toString());
			} else if (checkMode == 2){//检测图片是否重复
				json.put("topicUrl", topicUrl);
				json.put("dataType", "isPictureExist");
				params.put("params", json.toString());
			}
			
			String result = NetworkUtils.sendRequest(this, params);
			Log.d("info", "------ result = " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				// A missing flag leaves code at 1, so such a reply is handled like one saying the
				// topic exists.
				int code = 1;
				if (!jsonObject.isNull("flag")) {
					code = jsonObject.optInt("flag");
				}

				if (code == 0) {
					sendMessage(277, this);
				} else if (code == 1) {
					if (checkMode == 1) {//文字
						// topicId becomes -1 when the reply's result is null or absent; otherwise
						// it is read from topicId, which optInt turns into 0 if that key is
						// absent.
						topicId = jsonObject.isNull("result")?-1:jsonObject.optInt("topicId");
						sendMessage(276,this);
					}
					
					if (checkMode==2) {//图片
						sendMessage(278,this);
					}
				} else if (code == 2) {

					sendMessage(277, this);
				}
			} else {
				sendMessage(277, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(277, this);
		}
	}

}
