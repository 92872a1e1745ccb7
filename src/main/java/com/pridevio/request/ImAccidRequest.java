/*
 * Asks the server for a user's IM account id. run sends userId and userType. Flag 0 stores the
 * "data" string as accid and dispatches 288, and any other outcome dispatches 289, with
 * errorMessage describing the failure.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能     : 获取IM注册信息<br>
 */

public class ImAccidRequest extends BaseRequest {

	private int userId;
	private String userType;
	private String accid;
	/**
	 * Starts as a fixed failure text and is replaced only by a non-null "msg" in a reply with a
	 * non-zero flag.
	 */
	private String errorMessage;

	public ImAccidRequest(int userId,String userType) {
		super(AppConfig.SERVER + "/im/getAccid.json");
		this.userId = userId;
		this.userType = userType;
		errorMessage = "获取信息失败";
	}

	public ImAccidRequest(int userId) {
		super(AppConfig.SERVER + "/im/getAccid.json");
		this.userId = userId;
		// This constructor always sends the user type "user".
		userType = "user";
		errorMessage = "获取信息失败";
	}

	public String getAccid() {
		return accid;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void run() {
		HashMap<String,String> params = new HashMap<>();
		params.put("userId",String.valueOf(userId));
		params.put("userType",userType);
		Logger.debug("-ReqGetImUserInfo----map =" + params);
		try {
			String result = NetworkUtils.sendRequest(this,params);
			Logger.debug("-ReqGetImUserInfo----result =" + result);
			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				// Here a missing flag becomes -1, which still takes the failure branch.
				int flag = jsonObject.isNull("flag")?-1:jsonObject.optInt("flag");
				if(flag == 0){
					// accid is empty when "data" is absent or JSON null.
					accid = jsonObject.isNull("data")?"":jsonObject.optString("data");
					Logger.debug("--------ReqGetImUserInfo account = "+accid);
					dispatchEvent(288,this);
				}else{
					errorMessage = jsonObject.isNull("msg")?errorMessage:jsonObject.optString("msg");
					dispatchEvent(289, this);
				}
			}else{
				dispatchEvent(289, this);
			}
		} catch (Exception e) {
			dispatchEvent(289, this);
			e.printStackTrace();
		}
	}
}
