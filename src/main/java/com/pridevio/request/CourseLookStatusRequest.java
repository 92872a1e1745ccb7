/*
 * Fetches the students who viewed one course within one class and reports the outcome as event 228
 * on success or 229 on any failure. run sends courseId and classId through NetworkUtils.request.
 * When the reply carries a flag of 0, run hands its data array to parseUsers, which fills users
 * before 228 fires, so a listener can read getUsers from the dispatched request.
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
import org.json.JSONObject;

public class CourseLookStatusRequest extends BaseRequest
{
	private int	courseId;
	public int	classId;
	public List<UserInfo> users;
	
	public List<UserInfo> getUsers()
	{
		return users;
	}

	public CourseLookStatusRequest(int courseId,int classId)
	{
		super(AppConfig.SERVER + "/course/findViewList.json");
		this.courseId = courseId;
		this.classId = classId;
	}

	@Override
	public void run()
	{
		try
		{
			JSONObject json;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("courseId", String.valueOf(courseId));
			map.put("classId", String.valueOf(classId));
			Logger.d("--ReqGetMicCourseLookStatusList----------map:"+map);
			String result = NetworkUtils.request(this, map);
			Logger.d("--ReqGetMicCourseLookStatusList----------result:"+result);
			if (!TextUtils.isEmpty(result))
			{
				json = new JSONObject(result);
				// A missing or null flag counts as 1, so only an explicit 0 reaches parseUsers;
				// for example {"msg":"x"} dispatches 229.
				int flag = json.isNull("flag")?1:json.optInt("flag");
				if (flag == 0)
				{
					// getJSONArray throws when data is absent or is not an array, and the catch
					// below then dispatches 229 instead of 228.
					parseUsers(json.getJSONArray("data"));
					dispatchEvent(228,this);
				}else
				{
					dispatchEvent(229, this);
				}
			}else
			{
				dispatchEvent(229, this);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
			dispatchEvent(229, this);
		}
	}

	/**
	 * 解析观看微课的学生列表
	 */
	private void parseUsers(JSONArray array)throws Exception
	{
		if (array != null)
		{
			// Each call builds a fresh list. A missing numeric field becomes -1 and a missing
			// string becomes empty.
			users = new ArrayList<UserInfo>();
			for (int i = 0;i < array.length();i ++)
			{
				UserInfo user = new UserInfo();
				JSONObject json = array.getJSONObject(i);
				user.pupilId = json.isNull("pupilId")?-1:json.optInt("pupilId");
				user.pupilUsername = json.isNull("pupilUsername")?"":json.optString("pupilUsername");
				user.pupilRealName = json.isNull("pupilName")?"":json.optString("pupilName");
				user.pupilHeaderPic = json.isNull("pupilHeaderPic")?"":json.optString("pupilHeaderPic");
				user.score = json.isNull("score")?-1:json.optInt("score");
				users.add(user);
			}
		}
	}
}
