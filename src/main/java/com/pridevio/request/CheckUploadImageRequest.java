/*
 * Asks the server whether an image for the given topic URL already exists and reports the answer
 * as a message code through sendMessage. run puts dataType "isPictureExist" and the topic URL into
 * a JSON object, sends it as the "params" value through NetworkUtils, and reads "flag" from the
 * reply. A flag of 0 sends 277 and a flag of 1 sends 278. Any other flag, an empty reply or any
 * exception sends 786.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 检测是否需要上传图片
 */
public class CheckUploadImageRequest extends BaseRequest {
	private String topicUrl;
	public CheckUploadImageRequest(String url) {
		super(AppConfig.getInstance().getRequestUrl(CheckUploadImageRequest.class.toString()));
		this.topicUrl = url;
	}
	
	public String getTopicUrl() {
		return topicUrl;
	}
	
	@Override
	public void run() {
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject beanJson = new JSONObject();
			beanJson.put("dataType", "isPictureExist");
			beanJson.put("topicUrl", topicUrl);
			
			params.put("params", beanJson.toString());
			Logger.debug("---ReqCheckIsNeedUploadImage----- map = "+params.toString());
			String result = NetworkUtils.sendRequest(this, params);
			Logger.debug("---ReqCheckIsNeedUploadImage----- result = " + result);
			
			if(!TextUtils.isEmpty(result))
			{
				JSONObject jsonObject = new JSONObject(result);
				// A missing or null "flag" counts as 1, so a reply such as {} sends 278 rather
				// than the failure code 786.
				int code = 1;
				if(!jsonObject.isNull("flag")) {
					code = jsonObject.optInt("flag");
				}
				
				if(code == 0){ //图片已经存在
					sendMessage(277,this);
				}
				else if(code == 1) { //在图库里没有找到记录，需要上传
					sendMessage(278,this);
				}
				else {
					sendMessage(786,this);
				}
			}
			else
			{
				sendMessage(786,this);
			}
		}catch (Exception e) {
			e.printStackTrace();
			sendMessage(786,this);
		}
	}
}
