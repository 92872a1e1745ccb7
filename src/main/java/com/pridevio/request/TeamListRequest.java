/*
 * Fetches the discussion groups a user belongs to and turns each into a TeamInfo. run() posts
 * userId and userType. On flag 0 with a non-empty "data" array it passes the array to parseTeams
 * and then reports 235. A nonzero flag, an empty reply or an exception reports 236. getTeamList()
 * returns null when no rows arrived, because the list is only created inside parseTeams.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.common.TeacherInfo;
import com.pridevio.common.TeamInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取讨论组列表请求
 * 
 */
public class TeamListRequest extends BaseRequest {

	/**
	 * Null until parseTeams runs; each parse replaces it with a fresh list rather than appending.
	 */
	private List<TeamInfo> teamList;

	public List<TeamInfo> getTeamList() {
		return teamList;
	}

	/** 获取用户加入的讨论组 */
	private int userId;

	/** 用户身份 **/
	private String userType;

	public TeamListRequest(int userId, String userType) {
		super(AppConfig.SERVER + "/im/team/findAll.json");
		this.userId = userId;
		this.userType = userType;
	}

	@Override
	public void run() {
		super.run();
		try {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", String.valueOf(userId));
			map.put("userType", userType);
			Logger.log("--ReqGetTeamList----------map:" + map);
			String result = NetworkUtils.request(this, map);

			Logger.log("--ReqGetTeamList----------result:" + result);

			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int flag = jsonObject.isNull("flag") ? 1 : jsonObject
						.optInt("flag");
				if (flag == 0) {
					// optJSONArray returns null instead of throwing when "data" is missing, so a
					// success reply with no data still reports 235 and leaves teamList untouched.
					JSONArray jarray = jsonObject.optJSONArray("data");
					if (jarray != null && jarray.length() > 0) {
						parseTeams(jarray);
					}
					this.notifyResult(235,
							TeamListRequest.this);
				} else {
					this.notifyResult(236,
							TeamListRequest.this);

				}

			} else {
				this.notifyResult(236,
						TeamListRequest.this);

			}
		} catch (Exception e) {
			e.printStackTrace();
			this.notifyResult(236,
					TeamListRequest.this);
		}
	}

	private void parseTeams(JSONArray jarray) {
		teamList = new ArrayList<TeamInfo>();
		// Elements that are not JSON objects give null from optJSONObject and are skipped. The
		// list can therefore be shorter than the array.
		for (int i = 0; i < jarray.length(); i++) {
			JSONObject o = jarray.optJSONObject(i);
			if (o != null) {
				TeamInfo teamInfo = new TeamInfo();
				// optString yields "" for a missing key and optInt/optLong yield 0, so absent
				// fields never throw here.
				teamInfo.subjectName = o.optString("subjectName")	;
				// The member count is kept as the server's string, not parsed into a number.
				teamInfo.count = o.optString("count")	;
				teamInfo.teamId = o.optInt("id");
				teamInfo.createTime = o.optLong("createTime");
				teamInfo.tid = o.optInt("tid");
				teamInfo.userId = o.optInt("userId");

				teamInfo.tname = o.optString("tname");
				teamInfo.userType = o.optString("userType");
				teamInfo.announcement = o.optString("announcement");
				teamInfo.intro = o.optString("intro");
				teamInfo.magree = o.optString("magree");
				teamInfo.joinmode = o.optString("joinmode");
				teamInfo.custom = o.optString("custom");
				teamInfo.icon = o.optString("icon");
				teamInfo.beinvitemode = o.optString("beinvitemode");
				teamInfo.invitemode = o.optString("invitemode");
				teamInfo.uptinfomode = o.optString("uptinfomode");

				Logger.log("--ReqGetTeamList--parseJsonData--------teamInfo.tname="
						+ teamInfo.tname);

				// The nested "user" object supplies only the teacher's real name and user name.
				// When it is absent, teamInfo.teacherInfo is left unset.
				JSONObject juser = o.optJSONObject("user");
				if (juser != null) {
					TeacherInfo teacherInfo = new TeacherInfo();
					teacherInfo.realName = juser.optString("realname");
					teacherInfo.userName = juser.optString("username");
					teamInfo.teacherInfo = teacherInfo;

				}
				teamList.add(teamInfo);
			}

		}

	}

}
