/*
 * Retrieves the pending friend requests for a user. run sends the user id and type to the
 * request-list endpoint. On flag 0 it reads the required "data" array through parseRequestList
 * into FriendRequstInfo records, then dispatches 231. An empty reply, another flag or any
 * exception dispatches 232. Each record can carry two IM identities, one from "im" and one from
 * "fim".
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.pridevio.common.FriendRequstInfo;
import com.pridevio.common.ImUserInfo;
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
 * 功能     : 获取好友请求列表<br>
 */

public class FriendRequestListRequest extends BaseRequest {

	/**
	 * Null until a reply with a non-empty "data" array has been parsed.
	 */
	private List<FriendRequstInfo> requestList;
	private int userId;
	private String userType;

	public List<FriendRequstInfo> getRequestList(){
		return requestList;
	}

	public FriendRequestListRequest(int userId,String userType){
		super(AppConfig.SERVER + "/friend/getRequestList.json");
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
			Logger.debug("--ReqGetFriendRequstList----------map:"+params);
			// These lines only log constants of the NIM SDK's SystemMessageStatus and do not
			// affect the request.
			Logger.debug("--ReqGetFriendRequstList----------map:" + SystemMessageStatus.passed.name() + " " + SystemMessageStatus.passed.getValue());
			Logger.debug("--ReqGetFriendRequstList----------expired:" + SystemMessageStatus.expired);
			Logger.debug("--ReqGetFriendRequstList----------map:" + SystemMessageStatus.init);
			String result = NetworkUtils.sendRequest(this, params);
			Logger.debug("--ReqGetFriendRequstList----------result:"+result);
			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				int flag = jsonObject.isNull("flag")?1:jsonObject.optInt("flag");
				if(flag == 0) {
					// getJSONArray throws if "data" is missing or not an array, so that case ends
					// in event 232.
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					parseRequestList(jsonArray);
					dispatchEvent(231, this);
				} else {
					dispatchEvent(232, this);
				}
			} else {
				dispatchEvent(232, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(232, this);
		}
	}

	private void parseRequestList(JSONArray jsonArray) {
		try {
			if (jsonArray != null && jsonArray.length() > 0){
				requestList = new ArrayList<>();
				int max = jsonArray.length();
				for (int i=0;i<max;i++){
					FriendRequstInfo info = new FriendRequstInfo();
					JSONObject jo = jsonArray.getJSONObject(i);
					info.headerPic = jo.optString("headerPic");
					info.createTime = jo.optLong("createTime");

					// The top-level "userType" of the entry goes into imUserType, separate from
					// the userType inside the IM objects.
					info.imUserType = jo.optString("userType");
					info.userId = jo.optInt("userId");
					// Each IM object gets its own ImUserInfo, so "im" and "fim" never share an
					// instance, and a missing object leaves its field null.
					JSONObject im = jo.optJSONObject("im");
					if(im != null){
						ImUserInfo imUserInfo = new ImUserInfo();
						imUserInfo.account = im.optString("accid");
						imUserInfo.userId = im.optInt("userId");
						imUserInfo.userType = im.optString("userType");
						info.imUserInfo = imUserInfo;
					}

					JSONObject fjson = jo.optJSONObject("fim");
					Logger.debug("--ReqGetFriendRequstList-2---------fjson:"+fjson);
					if(fjson != null){
						ImUserInfo imUserInfo = new ImUserInfo();
						imUserInfo.account = fjson.optString("accid");
						imUserInfo.userId = fjson.optInt("userId");
						Logger.debug("--ReqGetFriendRequstList-2---------imUserInfo.userId:"+imUserInfo.userId);
						imUserInfo.userType = fjson.optString("userType");
						info.fImUserInfo = imUserInfo;
					}

					info.status = jo.optString("status");
					info.pupilUsername = jo.optString("username");
					// The server's "id" becomes messageId, and "username" becomes pupilUsername.
					info.messageId = jo.optInt("id");
					requestList.add(info);
				}
			}
		} catch (JSONException e) {
			// A bad entry ends parsing with the records read so far, and run still dispatches 231.
			e.printStackTrace();
		}
	}
}
