/*
 * Sends a complaint about the answer to a question as the form fields questionId and complaint,
 * and reports success with 312 or failure with 313. On failure the caller can read getMessage. It
 * holds the server's msg when one is present and otherwise the default failure text set in the
 * constructor.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 答案投诉
 *
 */
public class ComplaintRequest extends BaseRequest {
	private int questionId;//问题编号
	private String complaint;
	private String message;
	public ComplaintRequest(int questionId,String complaint){
		super(AppConfig.SERVER + "/aq/complaint.json");
		this.questionId = questionId;
		this.complaint = complaint;
		// Default text saying the complaint failed; it is kept when the server gives no msg, the
		// reply is empty or an exception occurs.
		this.message = "投诉失败";
	}
	
	public String getMessage(){
		return message;
	}
	
	@Override
	public void run() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("questionId", String.valueOf(questionId));
			params.put("complaint", complaint);
			Logger.debug("--------ReqComplaint params= " + params.toString());
			
			String result = NetworkUtils.sendRequest(this, params);
			Logger.debug("-----ReqComplaint result= " + result);

			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int code = 1;
				if(!jsonObject.isNull("flag")){
					code = jsonObject.optInt("flag");
				}
				
				if(code == 0){
					sendMessage(312, this);
				}else{
					if (!jsonObject.isNull("msg")) {
						this.message = jsonObject.optString("msg");
					}
					sendMessage(313, this);
				}
			}else{
				sendMessage(313, this);
			}
		} catch (Exception e) {
			sendMessage(313, this);
			e.printStackTrace();
		}
	}

}
