/*
 * Redeems a recharge card for one subject: run posts the pupil id, card password and subject name,
 * then calls notifyResult with 302 when the reply's flag is 0 and 303 otherwise. On a non-zero
 * flag the server's "msg" replaces the default failure text returned by getMessage.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 习题充值请求
 * @异常码
 * 	302 充值成功 303充值失败
 */
public class RechargeRequest extends BaseRequest{
	private String cardPassword; // 充值卡密码
	private String subjectName;
	private int pupilId;
	private String message = "充值失败";
	
	public RechargeRequest(int userId, String cardPass, String subjectName) {
		super(AppConfig.SERVER + "/aq/pupil/recharge.json");
		
		this.pupilId = userId;
		this.cardPassword = cardPass;
		this.subjectName = subjectName;
	}

	public String getMessage() {
		return message;
	}
	
	@Override
	public void run() {
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("pupilId", String.valueOf(pupilId));
		params.put("cardPassword", cardPassword);
		params.put("subjectName", subjectName);
		
		try{
			// 日志中不输出充值卡密码
			HashMap<String, String> logParams = new HashMap<String, String>(params);
			logParams.remove("cardPassword");
			Logger.debug("------ReqRecharge----------map = "+logParams.toString());
			
			String result = NetworkUtils.post(this, params);
			
			Logger.debug("------ReqRecharge----------result = "+result);
			
			if(!TextUtils.isEmpty(result)){
				JSONObject ret = new JSONObject(result);
				// A missing or null flag defaults to 1 and so reports failure.
				int flag = ret.isNull("flag") ? 1 : ret.optInt("flag");
				if(flag == 0){
					notifyResult(302, this);
				}
				else{
					message = ret.isNull("msg") ? message : ret.optString("msg");
					notifyResult(303, this);
				}
			}
			else{
				// An empty reply, or any exception in the catch below such as a JSON parse error,
				// reports 303 and leaves message at its default.
				notifyResult(303, this);
			}
		}catch(Exception e){
			notifyResult(303, this);
			e.printStackTrace();
		}
	}
}
