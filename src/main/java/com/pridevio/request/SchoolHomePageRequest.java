package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.common.SchoolHomePageInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 学校主页信息
 * @异常码
 * 	247 获取成功 ，248 获取失败
 */
public class SchoolHomePageRequest extends BaseRequest {
	private String schoolId;
	private SchoolHomePageInfo homePageInfo;

	public SchoolHomePageRequest(String schoolId) {
		super(AppConfig.getInstance().getRequestUrl(SchoolHomePageRequest.class.toString()));
		this.schoolId = schoolId;
	}

	public SchoolHomePageInfo getHomePageInfo() {
		return homePageInfo;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject json = new JSONObject();
			json.put("dataType", "getSchoolHomePage");
			json.put("schoolId", schoolId);
			map.put("params", json.toString());
			String result = NetworkUtils.post(this, map);
			Logger.debug("--------SchoolHomePageRequest----result = " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jRoot = new JSONObject(result);
				JSONObject data = jRoot.optJSONObject("data");
				if (jRoot.optInt("flag", 1) == 0 && data != null) {
					homePageInfo = new SchoolHomePageInfo();
					homePageInfo.schoolId = data.optInt("id");
					homePageInfo.name = data.optString("name");
					homePageInfo.phoneNumber = data.optString("phoneNumber");
					homePageInfo.address = data.optString("address");
					homePageInfo.introductions = data.optString("introductions");
					homePageInfo.imageIdsOrUrls = data.optString("images");
					homePageInfo.cover = data.optInt("cover");
					homePageInfo.video = data.optString("video");
					dispatchEvent(247, this);
					return;
				}
			}
			dispatchEvent(248, this);
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(248, this);
		}
	}
}
