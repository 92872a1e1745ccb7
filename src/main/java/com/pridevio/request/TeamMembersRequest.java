/*
 * Fetches the members of one discussion group by team id and stores each entry as a TeamInfo.
 * run() posts teamId. On flag 0 with a non-empty "data" array it fills the list through
 * parseMembers and reports 245; every other outcome reports 246. getTeamList() stays null when no
 * array arrived, because the list is only created in parseMembers.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.common.TeamInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 获取群成员接口
 * 
 */
public class TeamMembersRequest extends BaseRequest {
	private List<TeamInfo> teamList;

	public List<TeamInfo> getTeamList() {
		return teamList;
	}

	/** 讨论组id */
	private String teamId;

	/**
	 * The team id is kept as a string and sent unchanged as the "teamId" form field.
	 */
	public TeamMembersRequest(String teamId) {
		super(AppConfig.SERVER + "/im/team/members.json");
		this.teamId = teamId;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, String> map = new HashMap<>();
			map.put("teamId", teamId);
			Logger.log("--ReqGetTeamMembersList----------map:" + map);
			String result = NetworkUtils.request(this, map);
			Logger.log("--ReqGetTeamMembersList----------result:" + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int flag = jsonObject.isNull("flag") ? 1 : jsonObject
						.optInt("flag");
				if (flag == 0) {
					JSONArray jarray = jsonObject.optJSONArray("data");
					if (jarray != null && jarray.length() > 0) {
						parseMembers(jarray);
					}
					this.notifyResult(245,
							TeamMembersRequest.this);

				} else {
					this.notifyResult(246,
							TeamMembersRequest.this);

				}
			} else {
				this.notifyResult(246,
						TeamMembersRequest.this);

			}
		} catch (Exception e) {
			e.printStackTrace();
			this.notifyResult(246,
					TeamMembersRequest.this);
		}

	}

	private void parseMembers(JSONArray jarray) {

		// A fresh list on each parse, so a repeated run() replaces earlier members rather than
		// appending.
		teamList = new ArrayList<TeamInfo>();
		for (int i = 0; i < jarray.length(); i++) {
			TeamInfo teamInfo = new TeamInfo();
			// Elements are used without a null check. A non-object entry ends the loop with an
			// exception that run() reports as 246, leaving teamList holding the members parsed
			// before it.
			JSONObject o = jarray.optJSONObject(i);
			// Missing keys give "" or 0 through the opt getters rather than throwing.
			teamInfo.teamId = o.optInt("id");
			teamInfo.createTime = o.optLong("createTime");
			teamInfo.tid = o.optInt("tid");
			teamInfo.userId = o.optInt("teamId");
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
			teamList.add(teamInfo);
		}

	}

}
