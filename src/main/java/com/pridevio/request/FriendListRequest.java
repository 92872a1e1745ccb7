/*
 * Fetches a user's friend list from the server and turns the reply into UserInfo objects. The
 * constructor picks one of two endpoints from the type and keeps the user id and user type, which
 * run sends as form parameters through NetworkUtils. A reply with flag 0 is parsed by parseFriends
 * into the friends list and announced with event 233. An empty reply, any other flag or any
 * exception announces 234, and getFriends exposes the parsed list.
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
 * 获取好友列表
 */
public class FriendListRequest extends BaseRequest {

	/*获取所有好友*/
	public static final int TYPE_ALL = 0;//全部
	/*获取我老师*/
	public static final int TYPE_MY_TEACHERS = 1;//我的老师

	/**
	 * Stays null until a reply holds a non-empty "pupils" array.
	 */
	private List<UserInfo> friends;
 	private int userId;
	private String userType;
	private int type = TYPE_ALL;//默认获取所有好友

	public FriendListRequest(int userId,String userType,int type){
		switch(type){
			case TYPE_ALL:
				setUrl(AppConfig.SERVER + "/friend/findAll.json");
				break;
			case TYPE_MY_TEACHERS:
				setUrl(AppConfig.SERVER + "/friend/findMyTeachers.json");
				break;
			default:
				// Any type other than TYPE_ALL or TYPE_MY_TEACHERS is rejected here, before any
				// field is set.
				throw new IllegalArgumentException("请指定请求类型");
		}
		this.userId = userId;
		this.userType = userType;
		this.type = type;
	}

	public List<UserInfo> getFriends() {
		return friends;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String,String> params = new HashMap<>();
			params.put("userId",String.valueOf(userId));
			params.put("userType",userType);
			Logger.debug("--ReqGetFriendList----------map:"+params);
			String result = NetworkUtils.sendRequest(this,params);
			Logger.debug("--ReqGetFriendList----------result:"+result);
			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				// An absent or JSON-null flag counts as 1, so only an explicit 0 takes the parse
				// path.
				int flag = jsonObject.isNull("flag")?1:jsonObject.optInt("flag");
				if(flag == 0) {
					// Both types fall into the default branch, so the reply from either endpoint
					// is read the same way.
					switch (type) {
						default:
							// getJSONObject and getJSONArray throw when "data" or "pupils" is
							// missing, and the outer catch turns that into event 234.
							JSONObject jo = jsonObject.getJSONObject("data");
							if (jo != null) {
								parseFriends(jo.getJSONArray("pupils"));
							}
							dispatchEvent(233, this);
							break;
					}
				} else {
					dispatchEvent(234, this);
				}
			} else {
				dispatchEvent(234, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(234, this);
		}

	}

	private void  parseFriends(JSONArray jsonArray) {
		try {
			if(jsonArray != null && jsonArray.length() > 0){
				int max = jsonArray.length();

				friends = new ArrayList<>();
				for (int i=0;i<max;i++){
					UserInfo userInfo = new UserInfo();
					JSONObject jo = jsonArray.getJSONObject(i);
					userInfo.pupilId = jo.optInt("pupilId");
					userInfo.pupilUsername = jo.optString("pupilUsername");
					userInfo.pupilPhoneNumber = jo.optString("pupilPhonenumber");
					userInfo.pupilRealName = jo.optString("pupilName");
					userInfo.pupilHeaderPic = jo.optString("pupilHeaderPic");
					userInfo.gender = jo.optString("gender");
					userInfo.region = jo.optString("region");
					userInfo.school = jo.optString("school");
					userInfo.grade = jo.optString("grade");
					userInfo.alias = jo.optString("alias");
					// The IM fields stay unset on an entry without an "im" object.
					JSONObject im = jo.optJSONObject("im");
					if(im != null){
						userInfo.imUserType = im.optString("userType");
						userInfo.account = im.optString("accid");
					}
					Logger.debug("--ReqGetFriendList-----parseJsonData-----userInfo.pupilRealName:"+userInfo.pupilRealName+",userInfo.account="+userInfo.account);
					friends.add(userInfo);
				}
			}
		} catch (JSONException e) {
			// A JSONException partway through leaves friends with the entries read so far, and run
			// still dispatches 233 because the exception is caught here.
			e.printStackTrace();
		}
	}
}
