/*
 * Fetches a pupil's class info from one URL and keeps only the part chosen by type: the collected
 * array goes into collectedClasses, or the first schoolClasses entry into schoolClass. A flag-0
 * reply dispatches 278 after parsing. An empty reply, a non-zero flag or an exception dispatches
 * 279. Getters for lists the chosen type does not fill return null.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ChargeClass;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeClassListRequest extends BaseRequest {

	public final static int TYPE_LIST_A = 100;
	public final static int TYPE_LIST_B = 101;
	public final static int TYPE_COLLECTED = 102;
	public final static int TYPE_SCHOOL_CLASS = 103;
	public final static int TYPE_LIST_C = 14;

	private List<ChargeClass> collectedClasses;
	private List<ChargeClass> availableClasses;
	private List<ChargeClass> recommendedClasses;
	private ChargeClass schoolClass;
	private int pupilId;
	private int type;

	private String errorMsg;

	public ChargeClassListRequest(int pupilId, int type) {
		super(AppConfig.CHARGE_CLASS_INFO_URL);
		this.pupilId = pupilId;
		this.type = type;
		errorMsg = "获取班级列表失败";
	}

	public ChargeClass getSchoolClass() {
		return schoolClass;
	}

	public List<ChargeClass> getCollectedClasses() {
		return collectedClasses;
	}

	public List<ChargeClass> getAvailableClasses() {
		return availableClasses;
	}

	public List<ChargeClass> getRecommendedClasses() {
		return recommendedClasses;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<>();
			map.put("pupilId", String.valueOf(pupilId));

			Log.d("info", "----------ReqGetChargeClassList-----map.toString = " + map.toString());

			String result = NetworkUtils.doPost(this, map);
			Log.d("info", "-----------ReqGetChargeClassList----result = " + result);
			if (!TextUtils.isEmpty(result)){
				JSONObject response = new JSONObject(result);
				int flag = response.isNull("flag") ? 1 : response.optInt("flag");
				if (flag == 0){
					// If data or the array needed below is missing, the get call throws and the
					// catch dispatches 279.
					JSONObject data = response.getJSONObject("data");
					JSONArray array;
					JSONObject json;
					int size;
					switch (type) {
					case TYPE_COLLECTED:
						// A fresh list each run, so a collected-type reply with an empty array
						// leaves an empty list rather than null.
						collectedClasses = new ArrayList<ChargeClass>();
						array = data.getJSONArray("collected");
						if (array != null && array.length() > 0) {
							size = array.length();
							for (int i = 0; i < size; i++) {
								json = array.getJSONObject(i);
								collectedClasses.add(parseClass(json));
							}
						}

						break;
					case TYPE_SCHOOL_CLASS:
						array = data.getJSONArray("schoolClasses");
						if (array != null && array.length() > 0) {
							// Only the first school class is kept; later entries are ignored.
							json = array.getJSONObject(0);
							schoolClass = parseClass(json);
						}
						break;
					}
					// Type codes with no case parse nothing but still dispatch 278.
					dispatchEvent(278, this);
				} else {
					dispatchEvent(279, this);
				}
			} else {
				dispatchEvent(279, this);
			}

		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(279, this);
		}
	}

	private ChargeClass parseClass(JSONObject data) {
		// fastjson rebuilds the object from its JSON text, mapping keys onto ChargeClass
		// properties by name.
		ChargeClass class1 = JSON.parseObject(data.toString(), ChargeClass.class);
		return class1;
	}
}
