/*
 * Binds a pupil to a school: run posts the pupil id and school id, then calls notifyResult with
 * 358 when the reply's flag is 0 and 359 otherwise. On a non-zero flag the server's "msg" replaces
 * the default failure text, which callers read afterwards through either getter.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 加入学校请求
 * @异常码
 * 	358 加入学校成功 ，359加入学校失败
 */
public class BindSchoolRequest2 extends BaseRequest{
	private String schoolId;
	private int pupilId;
	private String message = "加入学校失败";
	
	public BindSchoolRequest2(String schoolId, int pupilId) {
		super(AppConfig.SERVER + "/pupil/bindSchool.json");
		
		this.schoolId = schoolId;
		this.pupilId = pupilId;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void run() {
		HashMap<String, String> params = new HashMap<String, String>();
		
		try {
			params.put("pupilId", String.valueOf(pupilId));
			params.put("schoolId", schoolId);
			
			Logger.debug("--------ReqStuBindSchool----map = "+params.toString());
			
			String result = NetworkUtils.post(this, params);
			
			Logger.debug("--------ReqStuBindSchool----result = "+result);
			
			if(!TextUtils.isEmpty(result)){
				JSONObject json = new JSONObject(result);
				// A missing or JSON-null "flag" counts as 1, so a reply such as {"msg":"x"} is
				// treated as a failure, not a success.
				int flag = json.isNull("flag") ? 1 : json.optInt("flag");
				
				if(flag == 0){ // 成功
					notifyResult(358, this);
				}
				else{
					// The default text is kept when "msg" is absent or null.
					message = json.isNull("msg") ? message : json.optString("msg");
					notifyResult(359, this);
				}
			}
			else{
				notifyResult(359, this);
			}
		} catch (Exception e) {
			// An empty reply, or any exception such as unparsable JSON, reports 359 and leaves
			// message at its default.
			notifyResult(359, this);
			e.printStackTrace();
		}
	}


	public String getErrorMessage() {
		return message;
	}
}
