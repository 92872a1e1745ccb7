/*
 * Sends user feedback by nesting the feedback info's id, type, content and contact way under
 * "userFeedBackInfo" with dataType "sendUserFeedBack", then posting the JSON text as the single
 * "params" field. Request and reply are both logged. Only a reply whose flag is 0 gives 153; a
 * non-zero or missing flag, an empty reply or any exception gives 154.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.common.UserFeedBackInfo;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 反馈意见
 * @异常码
 * 	153 正常响应   154 异常响应
 */
public class FeedbackRequest extends BaseRequest{
	private UserFeedBackInfo feedbackInfo;
	
	public FeedbackRequest(UserFeedBackInfo info) {
		super(AppConfig.getInstance().getUrl(FeedbackRequest.class.toString()));
		
		this.feedbackInfo = info;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			
			JSONObject json = new JSONObject();
			
			JSONObject item = new JSONObject();
			
			// The info passed to the constructor is read here, so a null info throws and ends in
			// 154.
			item.put("id", feedbackInfo.getId());
			item.put("feedbackType", feedbackInfo.getFeedbackType());
			item.put("feedbackContent", feedbackInfo.getFeedbackContent());
			item.put("userContactWay", feedbackInfo.getUserContactWay());
			
			json.put("userFeedBackInfo", item);
			json.put("dataType", "sendUserFeedBack");
			
			params.put("params", json.toString());
			
			Log.d("RequestDebug", "-------------request:"+params.toString());
			
			String result = NetworkUtils.post(this, params);
			
			Log.d("RequestDebug", "-------------result:"+result);
			
			if(!TextUtils.isEmpty(result)){
				JSONObject ret = new JSONObject(result);
				// Defaulting a null flag to 1 makes a reply without a flag count as failure.
				int flag = ret.isNull("flag") ? 1 : ret.optInt("flag");
				if(flag == 0){
					notifyResult(153, this);
				}
				else{
					notifyResult(154, this);
				}
			}
			else{
				notifyResult(154, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(154, this);
		}
	}

}
