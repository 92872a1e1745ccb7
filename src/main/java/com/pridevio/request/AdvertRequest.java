/*
 * Fetches one advert, looked up either by class type or by numeric id depending on which
 * constructor was used. run posts that single parameter. On flag 0 it fills the shared
 * StringHolder with picture id, link and type, then dispatches 309. An empty reply or a non-zero
 * flag dispatches 310. Callers read the result through getAdvItem after the event.
 */
package com.pridevio.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.pridevio.common.StringHolder;
import com.pridevio.net.NetworkUtils;
import com.pridevio.log.Logger;
import com.pridevio.common.AppConfig;

public class AdvertRequest extends BaseRequest {

	public final static String TYPE_OPEN_COURSE = "OpenCourse";
	public final static String TYPE_FEE_CLASS = "FeeClass";

	private StringHolder advItem;
	private String classType = null;
	private int advId;

	public AdvertRequest(String classType) {
		super(AppConfig.SERVER + "/adv/findOne.json");
		
		this.classType = classType;
		advItem = new StringHolder();
	}

	public AdvertRequest(int advId) {
		super(AppConfig.SERVER + "/adv/findOneById.json");
		
		this.advId = advId;
		advItem = new StringHolder();
	}
	

	public StringHolder getAdvItem() {
		return advItem;
	}

	@Override
	public void run() {
		String result = null;
		Map<String, String> map = new HashMap<>();
		// classType wins over advId; with neither set (advId 0 or below) the map is posted empty.
		if (!TextUtils.isEmpty(classType)){
			map.put("type", classType);
		} else if (advId > 0){
			map.put("id", String.valueOf(advId));
		}
		Logger.debug("------------ReqGetBannerByClassType  map = " + map.toString());
		
		try {
			result = NetworkUtils.doPost(this, map);
			Logger.debug("------------ReqGetBannerByClassType  result = " + result);
			if (!TextUtils.isEmpty(result)){
				JSONObject response = new JSONObject(result);
				// A missing or null flag is read as 1, so it takes the 310 branch.
				int flag = response.isNull("flag") ? 1 : response.optInt("flag");
				if (flag == 0){
					JSONObject data = response.getJSONObject("data");
					if (data != null){
						parseAdv(data);
					}
					dispatchEvent(309, this);
				} else {
					dispatchEvent(310, this);
				}
			} else {
				dispatchEvent(310, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseAdv(JSONObject data) {
		// optString gives an empty string for absent keys, so these fields are never null; the
		// holder's third slot is left untouched.
		advItem.first = data.optString("picId");
		advItem.second = data.optString("link");
		advItem.fourth = data.optString("type");
	}

}
