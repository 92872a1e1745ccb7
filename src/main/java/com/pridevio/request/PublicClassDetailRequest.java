/*
 * Requests one public class by id. It reports 218 when the reply's flag is 0, and 219 otherwise,
 * including for an empty reply or any exception.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.PublicClassInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class PublicClassDetailRequest extends BaseRequest {

	private int classId;
	private PublicClassInfo classInfo;
	
	
	public PublicClassDetailRequest(int classId) {
		super(AppConfig.SERVER + "/class/openCourse.json");
		this.classId = classId;
	}

	public PublicClassInfo getClassInfo() {
		return classInfo;
	}

	@Override
	public void run() {
		super.run();
		
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("classId", String.valueOf(classId));
			
			Logger.log("--ReqGetPublicClassDetail----------map=" + map);
			
			String result = NetworkUtils.request(this, map);
			Logger.log("--ReqGetPublicClassDetail----------result:" + result);
			if(!TextUtils.isEmpty(result)) {
				JSONObject jsonObj = new JSONObject(result);
				
				// A missing flag defaults to 1, so it counts as failure.
				int flag = jsonObj.isNull("flag") ? 1 : jsonObj.optInt("flag");
				if(flag == 0) {
					parseData(jsonObj);
					
					notifyResult(218, this);
				} else {
					notifyResult(219, this);
				}
			} else {
				notifyResult(219, this);
			}
		} catch(Exception e) {
			notifyResult(219, this);
			e.printStackTrace();
		}
	}
	
	private void parseData(JSONObject jsonObj) {
		try {
			// The data object is read only when present. Any exception here is printed and
			// swallowed, so run still reports 218.
			if(!jsonObj.isNull("data")) {
				jsonObj.getJSONObject("data");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
