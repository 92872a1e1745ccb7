package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.common.SchoolHomePageInfo;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 学校主页 (247 成功 / 248 失败)
 */
public class SchoolHomePageRequest extends BaseRequest {

	private final String schoolId;
	private SchoolHomePageInfo homePageInfo;

	public SchoolHomePageRequest(String schoolId) {
		super(AppConfig.SERVER + "/school/homePage.json");
		this.schoolId = schoolId;
	}

	public SchoolHomePageInfo getHomePageInfo() {
		return homePageInfo;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("schoolId", schoolId);
			String result = NetworkUtils.post(this, map);
			JSONObject json = TextUtils.isEmpty(result) ? null : new JSONObject(result);
			JSONObject data = json == null || json.optInt("flag", -1) != 0 ? null : json.optJSONObject("data");
			if (data == null) {
				dispatchEvent(248, this);
				return;
			}
			homePageInfo = new SchoolHomePageInfo();
			homePageInfo.schoolId = data.optInt("id");
			homePageInfo.name = data.optString("name");
			homePageInfo.phoneNumber = data.optString("phoneNumber");
			homePageInfo.address = data.optString("address");
			homePageInfo.introductions = data.optString("introductions");
			homePageInfo.imageIdsOrUrls = data.optString("imageIds");
			homePageInfo.cover = data.optInt("cover");
			homePageInfo.video = data.optString("video");
			dispatchEvent(247, this);
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(248, this);
		}
	}
}
