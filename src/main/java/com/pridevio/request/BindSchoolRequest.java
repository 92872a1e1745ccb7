/*
 * Asks the data URL for the schools open to binding and collects them as BindSchoolInfo objects.
 * run wraps the operation name in a JSON params string and posts it. On flag 0 it parses
 * schoolInfos into the schools list, then dispatches 280. Empty replies, non-zero flags and
 * exceptions dispatch 281. The list is filled in place, so callers read getSchools after the
 * event.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.common.BindSchoolInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindSchoolRequest extends BaseRequest {

	private Context context;
	private ArrayList<BindSchoolInfo> schools;
	
	AccountManager settings = AccountManager.getInstance();

	public BindSchoolRequest(Context context) {
		super(AppConfig.getInstance().getDataUrl());
		
		this.context = context;
		schools = new ArrayList<BindSchoolInfo>();
	}

	public ArrayList<BindSchoolInfo> getSchools() {
		return schools;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<>();
			JSONObject json = new JSONObject();
			// The operation name is sent inside a JSON string that travels as the single params
			// form field.
			json.put("dataType", "getBindSchoolInfo");
			map.put("params", json.toString());
			
			String result = NetworkUtils.doPost(this, map);
			if (!TextUtils.isEmpty(result)){
				JSONObject response = new JSONObject(result);
				int flag = response.isNull("flag") ? 1 : response.optInt("flag");
				if (flag == 0){
					parseSchools(response);
					dispatchEvent(280, this);
				} else {
					dispatchEvent(281, this);
				}
			} else {
				dispatchEvent(281, this);
			}
		} catch (Exception e) {
			dispatchEvent(281, this);
			e.printStackTrace();
		} 
	}

	private void parseSchools(JSONObject data) {
		try {
			// A missing schoolInfos array throws here and is caught locally, so run still
			// dispatches 280 with an empty list; an error partway through keeps the schools added
			// so far.
			JSONArray array = data.getJSONArray("schoolInfos");
			int size = array.length();
			for (int i = 0; i < size; i++) {
				BindSchoolInfo school = new BindSchoolInfo();
				JSONObject obj = array.getJSONObject(i);
				school.schoolName = obj.isNull("schoolName") ? null : obj.getString("schoolName");
				school.schoolUrl = obj.isNull("webAddress") ? null : obj.getString("webAddress");
				school.schoolCode = obj.isNull("schoolCode") ? null : obj.getString("schoolCode");
				schools.add(school);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
