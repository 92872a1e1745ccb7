/*
 * Asks the server to remove a pupil from a class, packing the pupil id and class id into one JSON
 * string sent as the single form field "params". run then calls notifyResult with 323 when the
 * reply's flag is 0 and 324 otherwise. It keeps no message text, and its URL is looked up from
 * AppConfig by this class's toString name.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 退出班级
 * @异常码
 * 	323退出班级成功 ，324退出班级失败
 */
public class QuitClassRequest extends BaseRequest{
	private int pupilId;
	private String classId;
	
	public QuitClassRequest(String classId, int pupilId) {
		super(AppConfig.getInstance().getUrl(QuitClassRequest.class.toString()));
		
		this.classId = classId;
		this.pupilId = pupilId;
	}

	@Override
	public void run() {
		HashMap<String, String> params = new HashMap<String, String>();
		
		JSONObject json = new JSONObject();
		
		try {
			
			json.put("dataType", "quit_class");
			json.put("pupilId", String.valueOf(pupilId));
			json.put("classId", classId);
			
			// The server receives, for example,
			// params={"dataType":"quit_class","pupilId":"7","classId":"c1"}, in any key order,
			// with pupilId sent as a string.
			params.put("params", json.toString());
			
			Logger.debug("--------ReqStuExitClass----map = "+params.toString());
			
			String result = NetworkUtils.post(this, params);
			
			Logger.debug("--------ReqStuExitClass----result = "+result);
			
			if(!TextUtils.isEmpty(result)){
				JSONObject ret = new JSONObject(result);
				
				// A missing or null flag is read as 1, so it counts as a failure.
				int flag = ret.isNull("flag") ? 1 : ret.optInt("flag");
				
				if(flag == 0){ // 成功
					notifyResult(323, this);
				}
				else {
					notifyResult(324, this);
				}
			}
			else{
				notifyResult(324, this);
			}
		} catch (Exception e) {
			notifyResult(324, this);
			e.printStackTrace();
		}
	}

}
