/*
 * Fetches a time ranking, over all users or within one class depending on which constructor built
 * the request. run sends the user id, plus the class id in class mode. On a flag of 0 it fills
 * rankList from the list array and myRank from the user object, then reports 307. A flag of 1, an
 * empty reply or any exception reports 308; on flag 1 errorMessage may be replaced by the server's
 * msg.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.common.RankInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingRequest extends BaseRequest {
	private int uid;
	/**
	 * Copied from myRank.rank by parseMyRank. It stays 0 when the user object lacks a rank or was
	 * never parsed.
	 */
	private int rank;
	private RankInfo myRank;
	private List<RankInfo> rankList;
	private String errorMessage;
	/**
	 * 1 selects the overall ranking URL and 2 the class ranking URL; only mode 2 sends classId.
	 */
	private int mode;
	private int classId;
	
	/**
	 * 全部排名
	 * @param uid
	 */
	public RankingRequest(int uid) {
		super(AppConfig.getInstance().getRankingUrl());
		this.uid = uid;
		errorMessage = "获取排行失败";
		mode = 1;
		myRank = new RankInfo();
		rankList = new ArrayList<RankInfo>();
	}
	
	/**
	 * 班级排名
	 * @param uid
	 * @param classId
	 */
	public RankingRequest(int uid, int classId) {
		super(AppConfig.getInstance().getClassRankingUrl());
		this.uid = uid;
		errorMessage = "获取排行失败";
		mode = 2;
		this.classId = classId;
		myRank = new RankInfo();
		rankList = new ArrayList<RankInfo>();
	}
	
	public String getRank() {
		return String.valueOf(rank);
	}
	
	public List<RankInfo> getRankList() {
		return rankList;
	}
	
	public RankInfo getMyRank() {
		return myRank;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}



	@Override
	public void run() {
		super.run();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(uid));
		switch (mode) {
		case 2: {
			map.put("classId", String.valueOf(classId));
			break;
		}}
		try {

			String result = NetworkUtils.fetch(this, map);
			Log.d("info", "-----ReqGetRankingListInfo--result = " + result);

			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObj = new JSONObject(result);

				if (jsonObj != null) {
					int flag = jsonObj.isNull("flag") ? 1 : jsonObj
							.optInt("flag");
					if (flag == 0) {
						 // getJSONArray and getJSONObject throw when list or user is missing, and
						 // the catch turns that into 308 even though the flag was 0.
						 JSONArray array=jsonObj.getJSONArray("list");
						 if (array != null && array.length() > 0) {
						 parseRankList(array);
						 }
						 JSONObject myObject=jsonObj.getJSONObject("user");
						 if (myObject != null) {
							 parseMyRank(myObject);
						 }
							notifyResult(307, this);
					} else if (flag == 1) {
						errorMessage = jsonObj.isNull("msg") ? errorMessage
								: jsonObj.optString("msg");
						notifyResult(308, this);
					}
				}
			} else {
				notifyResult(308, this);
			}
		} catch (Exception e) {
			notifyResult(308, this);
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the shared myRank object in place. A missing rank becomes 0 and is copied into rank so
	 * getRank can return it as text. Errors are swallowed, leaving the fields set before the
	 * failure in place.
	 */
	private void parseMyRank(JSONObject object){
		try {

			myRank.uid = object.isNull("uid") ? 0 : object.optInt("uid");
			myRank.sumTime = object.isNull("sumtime") ? 0 : object.optLong("sumtime");

			myRank.pupilHeaderPic = object.isNull("pupilHeaderPic") ? "" : object.optString("pupilHeaderPic");
			myRank.pupilName = object.isNull("pupilName") ? "" : object.optString("pupilName");
		
			myRank.rank = object.isNull("rank") ? 0 : object.optInt("rank");
			rank=myRank.rank;
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * Each entry is parsed in its own try, so a non-object element is skipped and the rest still
	 * load. List entries get no rank value here, so their position in rankList follows the array
	 * order.
	 */
	private void parseRankList(JSONArray jsonArray) {
		RankInfo info;
		int count = jsonArray.length();
		for (int i = 0; i < count; i++) {
			info = new RankInfo();
			try {

				JSONObject jsonObj = jsonArray.getJSONObject(i);

				info.uid = jsonObj.isNull("uid") ? 0 : jsonObj.optInt("uid");
				info.sumTime = jsonObj.isNull("sumtime") ? 0 : jsonObj.optLong("sumtime");

				info.pupilHeaderPic = jsonObj.isNull("pupilHeaderPic") ? "" : jsonObj.optString("pupilHeaderPic");
				info.pupilName = jsonObj.isNull("pupilName") ? "" : jsonObj.optString("pupilName");
			
				rankList.add(info);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
