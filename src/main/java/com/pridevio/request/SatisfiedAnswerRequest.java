/*
 * Records that a pupil accepted a matched micro-course as the answer to a question. run copies the
 * ids and video duration from the MicroCourseInfo into form fields and posts them. It then calls
 * notifyResult with 322 when the reply's flag is 0 and 323 otherwise. On failure the reply's "msg"
 * overrides the default text read through getMessage.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.MicroCourseInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 回答满意请求
 * @异常码
 * 	322 提交成功   323 提交失败
 */
public class SatisfiedAnswerRequest extends BaseRequest{
	private MicroCourseInfo courseInfo;
	private int questionId;
	private String message = "提交失败";
	
	public SatisfiedAnswerRequest(MicroCourseInfo courseInfo, int quesId) {
		super(AppConfig.SERVER + "/aq//pupil/autoMatchSuccess.json");
		
		this.courseInfo = courseInfo;
		this.questionId = quesId;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void run() {
		// Building the params inside the try means a null courseInfo ends in the catch and reports
		// 323 instead of throwing out of run.
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("questionId", String.valueOf(questionId));
			params.put("topicId", String.valueOf(courseInfo.topicId));
			params.put("courseId", String.valueOf(courseInfo.courseId));
			params.put("videoTime", String.valueOf(courseInfo.videoDuration));
			// The pupil id comes from the course info, since no separate pupil argument is taken.
			params.put("pupilId", String.valueOf(courseInfo.userId));
			// topicAnswer is always sent as a single space rather than being left out.
			params.put("topicAnswer", " ");
			
			Logger.debug("--------ReqSatisfiedAnswer params= "+params.toString());
			
			String result = NetworkUtils.post(this, params);
			
			Logger.debug("-----ReqSatisfiedAnswer result= "+result);
			
			if(!TextUtils.isEmpty(result)){
				JSONObject json = new JSONObject(result);
				
				// A missing or null flag is treated as 1, which is a failure.
				int flag = json.isNull("flag") ? 1 : json.optInt("flag");
				if(flag == 0){ // 成功
					notifyResult(322, this);
				}
				else{
					message = json.isNull("msg") ? message : json.optString("msg");
					notifyResult(323, this); // 提交失败
				}
			}
			else{ // 提交失败
				notifyResult(323, this);
			}
		}catch(Exception e){
			notifyResult(323, this);
			e.printStackTrace();
		}
	}

}
