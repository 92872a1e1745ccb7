/*
 * Sends a study plan's completion, with the student id and completion time, to the commit URL
 * taken from AppConfig. It dispatches 183 when the reply's "result" field is 0 and 184 otherwise.
 * An empty reply or any exception, including unparseable JSON, also yields 184.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.net.NetworkUtils;
import com.pridevio.db.TopicLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class CommitStudyPlanTask extends BaseRequest {
	private TopicLoader localStore = ClientApplication.getInstance().getSessionManager();
	public CommitStudyPlanTask(Context context,String studPlanId,String studentId,String completedTime) {
		super(AppConfig.getInstance().getCommitUrl());
		this.context = context;
		this.studPlanId = studPlanId;
		this.studentId = studentId;
		this.completedTime = completedTime;
	}

	private String studPlanId;
	private String studentId;
	private String completedTime;
	private Context context;

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("studPlanId", this.studPlanId); 
			// The student id goes out under the key "studId", not "studentId".
			map.put("studId", this.studentId);
			map.put("completedTime", this.completedTime);
			Log.d("info","--------commit---map = "+map.toString());
			String response = NetworkUtils.post(this, map);
			Log.d("info","--------commit-----"+response);
			if(!TextUtils.isEmpty(response)){
				JSONObject jsonObject = new JSONObject(response);
				//判断响应结果的状态码
				int flag = jsonObject.isNull("result") ? -100 : jsonObject.optInt("result");
				// This reply is read from "result" rather than "flag". A missing value becomes
				// -100, which is not 0 and so counts as a failure.
				if(flag == 0){
					this.dispatchEvent(183, this);
				}else{
					this.dispatchEvent(184, this);
					
				}
			}else{
				this.dispatchEvent(184, this);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.dispatchEvent(184, this);
		}
	}

}
