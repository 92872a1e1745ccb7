/*
 * Posts a student's feedback on a study plan to the configured feedback URL and reports the
 * outcome as an event. run() sends three form fields through NetworkUtils.post and dispatches 181
 * only when the JSON "result" is 0; an empty reply, any other code, or any exception dispatches
 * 182.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class StudyPlanFeedbackTask extends BaseRequest {

	private Context context;
	private String studPlanId;
	private UserInfo user;
	private String feedback;
	
	public StudyPlanFeedbackTask(Context context,UserInfo user,String studPlanId,String feedback) {
		super(AppConfig.getInstance().getFeedbackUrl());
		this.context = context;
		this.user = user;
		this.studPlanId = studPlanId;
		this.feedback = feedback;
	}
	
	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("studPlanId", this.studPlanId); 
			// A null user throws here, which the catch turns into event 182.
			map.put("studId", this.user.jjwUserId);
			map.put("feedBack", this.feedback);
			String response = NetworkUtils.post(this, map);
			if(!TextUtils.isEmpty(response)){
				JSONObject jsonObject = new JSONObject(response);
				
				//判断响应结果的状态码
				int flag = jsonObject.isNull("result") ? 1 : jsonObject.optInt("result");
				// A missing or null "result" becomes 1, so {"result":0} yields 181 but {} yields
				// 182.
				if(flag == 0){
					this.dispatchEvent(181, this);
				}else{
					this.dispatchEvent(182, this);
				}
			}else{
				this.dispatchEvent(182, this);
			}
		} catch (Exception e) {
			Log.d("info","------------exception = "+e.getMessage());
			this.dispatchEvent(182, this);
			e.printStackTrace();
		}
	}
}
