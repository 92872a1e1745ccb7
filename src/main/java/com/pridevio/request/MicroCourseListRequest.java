/*
 * Fetches the micro-course list of one open course for a pupil. run posts the course id and pupil
 * id and checks the flag in the JSON reply. On flag 0 it fills courses through parseCourses and
 * then reports 272; every other outcome reports 273.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.common.MicroCourseInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicroCourseListRequest extends BaseRequest {
	
	private int courseId;
	private Context context;
	private int pupilId;
	/**
	 * Stays null until a successful reply carries a non-empty courses array, so callers must
	 * handle null even after a 272 result.
	 */
	private List<MicroCourseInfo> courses;
	
	public List<MicroCourseInfo> getCourses() {
		return courses;
	}

	public MicroCourseListRequest(Context context, int courseId, int pupilId) {
		super(AppConfig.SERVER + "/openCourse/findOne.json");
		this.courseId = courseId;
		this.context = context;
		this.pupilId = pupilId;
	}

	@Override
	public void run() {
		super.run();
		
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(courseId));
			map.put("pupilId", String.valueOf(pupilId));
			
			Logger.log("------ReqGetPublicClassDetailById--map=" + map);
			String result = NetworkUtils.request(this, map);
			Logger.log("------ReqGetPublicClassDetailById----result = " + result);
			if(!TextUtils.isEmpty(result)) {
				JSONObject jsonObj = new JSONObject(result);
				
				// A missing flag counts as -1 and so as failure. A non-integer flag makes getInt
				// throw, and the catch turns that into 273.
				int flag = jsonObj.isNull("flag") ? -1 : jsonObj.getInt("flag");
				if(flag == 0) {
					JSONObject dataObj = jsonObj.optJSONObject("data");
					if(dataObj != null) {
						JSONArray jsonArray = dataObj.optJSONArray("courses");
						if(jsonArray != null && jsonArray.length() > 0) {
							parseCourses(jsonArray);
						}
					}
					
					// Success is reported even when data or courses is absent.
					notifyResult(272, this);
				} else {
					notifyResult(273, this);
				}
			} else {
				notifyResult(273, this);
			}
		} catch(Exception e) {
			e.printStackTrace();
			notifyResult(273, this);
		}
	}
	
	private void parseCourses(JSONArray jsonArray) {
		// Each parse builds a new list that replaces any earlier result rather than appending to
		// it.
		courses = new ArrayList<MicroCourseInfo>();
		for(int i=0; i<jsonArray.length(); i++) {
			MicroCourseInfo courseInfo = new MicroCourseInfo();
			JSONObject courseObj = jsonArray.optJSONObject(i);
			if(courseObj != null) {
				// Missing strings become "", missing numbers 0 and a missing score -1, so every
				// field gets a defined value.
				courseInfo.courseId = courseObj.isNull("id") ? 0 : courseObj.optInt("id");
				courseInfo.createTime = courseObj.isNull("createTime") ? 0 : courseObj.optLong("createTime");
				courseInfo.userId = courseObj.isNull("userId") ? 0 : courseObj.optInt("userId");
				courseInfo.coverId = courseObj.isNull("coverId") ? "" : courseObj.optString("coverId");
				courseInfo.title = courseObj.isNull("title") ? "" : courseObj.optString("title");
				courseInfo.description = courseObj.isNull("description") ? "" : courseObj.optString("description");
				courseInfo.questionIds = courseObj.isNull("questionIds") ? "" : courseObj.optString("questionIds");
				courseInfo.subjectName = courseObj.isNull("subjectName") ? "" : courseObj.optString("subjectName");
				courseInfo.knowledgePoint = courseObj.isNull("knowledgePoint") ? "" : courseObj.optString("knowledgePoint");
				// The video ids come from the newVideoIds key.
				courseInfo.videoIds = courseObj.isNull("newVideoIds") ? "" : courseObj.optString("newVideoIds");
				courseInfo.courseCode = courseObj.isNull("courseCode") ? "" : courseObj.optString("courseCode");
				courseInfo.username = courseObj.isNull("username") ? "" : courseObj.optString("username");
				courseInfo.score = courseObj.isNull("score") ? -1 : courseObj.optInt("score");
			}
			// Entries without a positive id are dropped, including non-object entries whose id
			// stays 0. For example, [{"id":5}, null, {"id":0}] yields one course.
			if(courseInfo.courseId > 0) {
				courses.add(courseInfo);
			}
		}
	}
}
