/*
 * Fetches banner entries by sending a GET with iscustom and an optional uid, parsing the JSON
 * reply into id/image pairs held in bannerList, and reporting the outcome through dispatchEvent. A
 * server status of 200 dispatches 309; any other status, an empty reply or an exception dispatches
 * 310.
 */
package com.pridevio.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pridevio.common.StringHolder;
import com.pridevio.net.NetworkUtils;
import com.pridevio.log.Logger;
import com.pridevio.common.AppConfig;

public class BannerRequest extends BaseRequest {

	private List<StringHolder> bannerList;
	private int isCustom = 1;
	private int userId;

	public BannerRequest(int uid) {
		super(AppConfig.SERVER + "/banner.json");
		this.userId = uid;
		bannerList = new ArrayList<>();
	}

	public void setIsCustom(int isCustom) {
		this.isCustom = isCustom;
	}

	public List<StringHolder> getBannerList() {
		return bannerList;
	}

	@Override
	public void run() {
		super.run();

		String result = null;
		int status = 200;
		String msg = null;

		HashMap<String, String> map = new HashMap<>();
		// A uid of zero or below is left out of the query entirely.
		if (userId > 0){
			map.put("uid", String.valueOf(userId));
		}
		map.put("iscustom",String.valueOf(isCustom));

		try {
			result = NetworkUtils.doGet(this, map);
			Logger.debug("----ReqGetBanner-----result=" + result);
			if (!TextUtils.isEmpty(result)){
				JSONObject response = new JSONObject(result);
				// A missing "s" becomes 1, which is not 200, so the reply counts as a failure.
				status = response.isNull("s") ? 1 : response.optInt("s");
				if (status == 200){
					JSONObject data = response.getJSONObject("data");
					if (data != null){
						parseBanners(data);
					}
					dispatchEvent(309, this);
				} else {
					msg = response.isNull("msg") ? null : response.optString("msg");
					dispatchEvent(310, this);
				}
			} else {
				dispatchEvent(310, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(310, this);
		}
	}

	/**
	 * Any JSON error stops parsing but keeps the entries already added, and run still dispatches
	 * 309.
	 */
	private void parseBanners(JSONObject data) {
		try {
			JSONArray array = data.getJSONArray("list");
			if (array != null && array.length() > 0){
				int size = array.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.getJSONObject(i);
					StringHolder sh = new StringHolder();
					// A missing news_id defaults to "0" and a missing image to an empty string.
					sh.first = obj.isNull("news_id") ? "0" : obj.optString("news_id");
					sh.second =  obj.isNull("image") ? "" : obj.optString("image");
					bannerList.add(sh);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
