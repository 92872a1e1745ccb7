/*
 * Asks the server to remove a user from a team, identified by teamId or otherwise by tid. It
 * dispatches 243 when the reply's flag is 0, and 244 for any other flag, an empty reply or an
 * exception. parseMembers turns a JSON array of member objects into the UserInfo list that
 * getMembers returns.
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

public class QuitTeamTask extends BaseRequest {
	
	private int userId;
	private String userType;
	private String teamId;
	private String tid;

	/**
	 * Assigned only inside parseMembers, and null until then.
	 */
	private List<UserInfo> members;

	public List<UserInfo> getMembers() {
		return members;
	}
	
	public QuitTeamTask(int userId, String userType, String teamId, String tid) {
		super(AppConfig.SERVER + "/im/team/leave.json");
		this.userId = userId;
		this.userType = userType;
		this.teamId = teamId;
		this.tid = tid;
	}
	
	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", String.valueOf(this.userId));
			map.put("userType", this.userType);
			// teamId takes precedence. tid is sent only when teamId is null or empty, so the two
			// are never sent together.
			if(!TextUtils.isEmpty(teamId))
				map.put("teamId", this.teamId);
			else
				map.put("tid", this.tid);
			
			Logger.debug("--ReqQuitTeam----------map:" + map);
			String result = NetworkUtils.post(this, map);
			Logger.debug("--ReqQuitTeam----------result:" + result);

			if(!TextUtils.isEmpty(result)) {
				JSONObject resultJo = new JSONObject(result);
				// A missing flag counts as 1, which is treated as a failure.
				int flag = resultJo.isNull("flag") ? 1 : resultJo.optInt("flag");			
				if(flag == 0){  //成功
					JSONArray dataJa = resultJo.optJSONArray("data");
					if(dataJa != null){
					}
					this.dispatchEvent(243, this);
				}else{ //失败
					this.dispatchEvent(244, this);
				}
			} else {
				this.dispatchEvent(244, this);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			this.dispatchEvent(244, this);
		}	
	}
	
	private void parseMembers(JSONArray dataJa){
		try {		
			// A null or empty array leaves members untouched, so any earlier list, or null,
			// remains.
			if(dataJa != null && dataJa.length() > 0){		
				members = new ArrayList<UserInfo>();
				// Each element becomes one UserInfo. Fields read with optString come out as empty
				// strings when missing, and a missing pupilId comes out as 0.
				for(int i = 0; i < dataJa.length(); i++) {
			    	UserInfo userInfo = new UserInfo();
			    	JSONObject memberJo;				

					// getJSONObject throws for an element that is not an object, and the catch
					// then ends parsing with members holding only the entries before it.
					memberJo = dataJa.getJSONObject(i);
					userInfo.pupilId = memberJo.optInt("pupilId");
			    	userInfo.pupilUsername = memberJo.optString("pupilUsername");
					userInfo.pupilPhoneNumber = memberJo.optString("pupilPhonenumber");
					userInfo.pupilRealName = memberJo.optString("pupilName");
					userInfo.pupilHeaderPic = memberJo.optString("pupilHeaderPic");	   
					userInfo.gender = memberJo.optString("gender");
					userInfo.region = memberJo.optString("region");
					userInfo.school = memberJo.optString("school");
					userInfo.grade = memberJo.optString("grade");
					userInfo.alias = memberJo.optString("alias");
					
					// The nested "im" object supplies imUserType and the account id; when it is
					// absent, both stay unset.
					JSONObject imJo = memberJo.optJSONObject("im");
					if(imJo != null) {
						userInfo.imUserType = imJo.optString("userType");
						userInfo.account = imJo.optString("accid");
					}
					
					Logger.debug("--ReqGetFriendRecommendList-----parseJsonData-----userInfo.pupilRealName:"
							+ userInfo.pupilRealName + ",userInfo.account=" + userInfo.account);
							
					members.add(userInfo);		
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}  
	}
}
