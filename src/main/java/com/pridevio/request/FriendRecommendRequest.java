/*
 * Loads recommended friends for a user and keeps up to 20 complete entries. run posts the user id
 * and type to the recommend endpoint. With flag 0 it passes the "data" array to parseRecommendList
 * and dispatches 237. An empty reply, another flag or an exception dispatches 238, and
 * getRecommendList returns the result.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能     : 获取推荐好友列表<br>
 */

public class FriendRecommendRequest extends BaseRequest {

	/**
	 * Null when the reply had no usable array, and an empty list when every entry was dropped as
	 * incomplete.
	 */
	private List<UserInfo> recommendList;
	private int userId;
	private String userType;

	public List<UserInfo> getRecommendList() {
		return recommendList;
	}

	public FriendRecommendRequest(int userId,String userType){
		super(AppConfig.SERVER + "/friend/recommend.json");
		this.userId = userId;
		this.userType = userType;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String,String> params = new HashMap<>();
			params.put("userId",String.valueOf(userId));
			params.put("userType",userType);
			Logger.debug("--ReqGetFriendRecommendList----------map:"+params);
			String result = NetworkUtils.sendRequest(this,params);
			Logger.debug("--ReqGetFriendRecommendList----------result:"+result);
			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				// A missing or null flag becomes 1 and leads to event 238.
				int flag = jsonObject.isNull("flag")?1:jsonObject.optInt("flag");
				if(flag == 0) {
					JSONArray jsonArray = jsonObject.optJSONArray("data");
					// An absent or non-array "data" still dispatches 237, leaving recommendList
					// null.
					if(jsonArray != null) {
						parseRecommendList(jsonArray);
					}
					dispatchEvent(237, this);
				} else {
					dispatchEvent(238, this);
				}
			} else {
				dispatchEvent(238, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(238, this);
		}

	}

	private void parseRecommendList(JSONArray jsonArray) {
		try {
			if (jsonArray != null && jsonArray.length() > 0){
				recommendList = new ArrayList<>();
				int max = jsonArray.length();
				for (int i=0;i<max;i++){
					UserInfo userInfo = new UserInfo();
					JSONObject jo = jsonArray.getJSONObject(i);
					userInfo.pupilId = jo.optInt("pupilId");
					// isNull is true both for an absent key and for JSON null, so both cases store
					// an empty string, which the completeness check below relies on.
					userInfo.pupilUsername = jo.isNull("pupilUsername") ? "" : jo.optString("pupilUsername");
					userInfo.pupilPhoneNumber = jo.isNull("pupilPhonenumber") ? "" : jo.optString("pupilPhonenumber");
					userInfo.pupilRealName = jo.isNull("pupilName") ? "" : jo.optString("pupilName");
					userInfo.pupilHeaderPic = jo.isNull("pupilHeaderPic") ? "" : jo.optString("pupilHeaderPic");
					userInfo.gender = jo.isNull("gender") ? "" : jo.optString("gender");
					userInfo.region = jo.isNull("region") ? "" : jo.optString("region");
					userInfo.school = jo.isNull("school") ? "" : jo.optString("school");
					userInfo.grade = jo.isNull("grade") ? "" : jo.optString("grade");
					userInfo.alias = jo.isNull("alias") ? "" : jo.optString("alias");
					JSONObject im = jo.optJSONObject("im");
					if(im != null){
						userInfo.imUserType = im.isNull("userType") ? "" : im.optString("userType");
						userInfo.account = im.isNull("accid") ? "" : im.optString("accid");
					}
					// An entry is kept only when its real name and username are both non-empty and
					// fewer than 20 are already kept. For example, with 30 complete entries the
					// first 20 are kept, and the last 10 are still read but discarded.
					if(!(TextUtils.isEmpty(userInfo.pupilRealName) || TextUtils.isEmpty(userInfo.pupilUsername)) && recommendList.size() < 20) {//数据必须完整
						recommendList.add(userInfo);
					}

				}
			}
		} catch (JSONException e) {
			// A malformed entry stops parsing here with the entries kept so far, and run still
			// dispatches 237.
			e.printStackTrace();
		}
	}
}
