/*
 * Sends a secret message by nesting the secret info's fields under "secretInfo" with dataType
 * "sendSecret", then posting the JSON text as the single "params" field. A reply flag of 0 gives
 * 109; a non-zero or missing flag, an empty reply or any exception gives 110.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.common.SecretInfo;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发送密信请求
 * @异常码
 * 	109 正常响应 110异常响应
 */

public class SendSecretRequest extends BaseRequest{
	private SecretInfo secretInfo;
	
	public SendSecretRequest(SecretInfo info) {
		super(AppConfig.getInstance().getUrl(SendSecretRequest.class.toString()));
		
		this.secretInfo = info;
	}

	@Override
	public void run() {
		try {
			JSONObject json = new JSONObject();
			// The info from the constructor is read field by field here, so a null info throws and
			// ends in 110.
			json.put("secretFrom", secretInfo.secretFrom);
			json.put("secretTo", secretInfo.secretTo);
			json.put("cover", secretInfo.cover);
			json.put("createTime", secretInfo.createTime);
			json.put("showTime", secretInfo.showTime);
			json.put("coverUrl", secretInfo.coverUrl);
			json.put("secretContent", secretInfo.secretContent);
			
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("dataType", "sendSecret");
			jsonObj.put("secretInfo", json);
			
			params.put("params", jsonObj.toString());
			
			String result = NetworkUtils.post(this, params);
			
			Log.d("RequestDebug", "-------------result:"+result);
			
			if(!TextUtils.isEmpty(result)){
				JSONObject ret = new JSONObject(result);
				// A null flag is read as 1, so a reply lacking it counts as failure.
				int flag = ret.isNull("flag") ? 1 : ret.optInt("flag");
				if(flag == 0){
					notifyResult(109, this);
				}
				else{
					notifyResult(110, this);
				}
			}
			else{
				notifyResult(110, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(110, this);
		}
	}

}
