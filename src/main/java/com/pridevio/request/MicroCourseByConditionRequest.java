/*
 * Looks up micro courses for a pupil, optionally narrowed by subject names and a knowledge point,
 * and collects them as MicroCourseInfo objects. run sends the filters and checks the reply flag.
 * On flag zero it passes a non-empty data array to parseCourses, which appends one course per
 * element to the list read through getCourses. It notifies 338 after the flag-zero path, even when
 * no course came back, and 339 otherwise. On a non-zero flag it also stores the server's msg in
 * errorMessage when present.
 */
package com.pridevio.request;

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

public class MicroCourseByConditionRequest extends BaseRequest{
	
	private int pupilId;
	private String subjectNames;
	private String knowledge;
	/**
	 * Allocated in the constructor and only appended to, so repeated runs accumulate results.
	 */
	private List<MicroCourseInfo> courses;
	/**
	 * Default text kept when the server sends no msg or when the failure happens before a reply is
	 * read.
	 */
	private String errorMessage = "获取信息失败";
	
	public MicroCourseByConditionRequest(int pupilId,String subjectNames,String knowledge){
        super(AppConfig.SERVER + "/course/findAllByPupilAndKnowledge.json");
		this.courses = new ArrayList<MicroCourseInfo>();
		this.pupilId = pupilId;
		this.subjectNames = subjectNames;
		this.knowledge = knowledge;
	}
	
	public List<MicroCourseInfo> getCourses(){
		return this.courses;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	@Override
	public void run(){
		try{
			HashMap<String,String> paramsMap = new HashMap<String,String>();

			paramsMap.put("pupilId", String.valueOf(pupilId));
			
			// Empty or null filters are left out of the request entirely rather than sent as blank
			// values.
			if(!TextUtils.isEmpty(this.subjectNames)){
				paramsMap.put("subjectNames", this.subjectNames);
			}
			
			if(!TextUtils.isEmpty(this.knowledge)){
				paramsMap.put("knowledge", this.knowledge);
			}
			
			Logger.e("--001----ReqGetMicByCondition--" + paramsMap.toString());
			
			String result = NetworkUtils.sendRequest(this, paramsMap);
			
			Logger.e("--002-----ReqGetMicByCondition" + "----result = " + result);
			if(!TextUtils.isEmpty(result)){
				JSONObject reObj = new JSONObject(result);
				// getInt, unlike optInt, throws when flag is present but not numeric, which routes
				// to 339 through the catch.
				int flag = reObj.isNull("flag") ? -1 : reObj.getInt("flag");
				
		        if(flag == 0){
		        	JSONArray arrData = reObj.getJSONArray("data");
		        	if(arrData != null && arrData.length() > 0){
		        		parseCourses(arrData);
		        	}
		        	notifyResult(338, this);
		        }else{
		        	errorMessage = reObj.isNull("msg") ? errorMessage : reObj.optString("msg");
		        	notifyResult(339, this);
		        }
		        
			}else{
				notifyResult(339, this);
			}
		}catch(Exception e){
			notifyResult(339, this);
			e.printStackTrace();
		}
	}
	
	private void parseCourses(JSONArray arrData){
		// One try wraps the whole loop, so a bad element ends parsing there: courses before it are
		// kept, those after it are lost, and run still notifies 338.
		try{
	        int length = arrData.length();
	        for(int i = 0; i < length; i++){
	        	MicroCourseInfo courseInfo = new MicroCourseInfo();
	        	JSONObject jsonObj = arrData.getJSONObject(i);
	        	courseInfo.courseId = jsonObj.isNull("id") ? -1 : jsonObj.optInt("id");
				courseInfo.createTime = jsonObj.isNull("createTime") ? 0 : jsonObj.optLong("createTime");
				courseInfo.userId = jsonObj.isNull("userId") ? -1 : jsonObj.optInt("userId");
				courseInfo.title = jsonObj.isNull("title") ? "" : jsonObj.optString("title");
				courseInfo.description = jsonObj.isNull("description") ? "" : jsonObj.optString("description");
				courseInfo.questionIds = jsonObj.isNull("questionIds") ? "" : jsonObj.optString("questionIds");
				courseInfo.coverId = jsonObj.isNull("coverId") ? "" : jsonObj.optString("coverId");
				courseInfo.subjectName = jsonObj.isNull("subjectName") ? "" : jsonObj.optString("subjectName");
				courseInfo.knowledgePoint = jsonObj.isNull("knowledgePoint") ? "" : jsonObj.optString("knowledgePoint");
				courseInfo.videoIds = jsonObj.isNull("new_videoIds") ? "" : jsonObj.optString("new_videoIds");
				// The double read from JSON is narrowed to float; a missing price becomes 0.
				courseInfo.price = (float) (jsonObj.isNull("price") ? 0.0 : jsonObj.optDouble("price"));
				courseInfo.courseCode = jsonObj.isNull("courseCode") ? "" : jsonObj.optString("courseCode");
				courseInfo.videoPaths = jsonObj.isNull("videoPaths") ? "" : jsonObj.optString("videoPaths");
				// Boolean true becomes 1, and anything else, including a missing key, becomes 0.
				courseInfo.isDraft = jsonObj.isNull("isDraft") ? 0 : (jsonObj.optBoolean("isDraft") ? 1 : 0);
				courseInfo.username = jsonObj.isNull("username") ? "" : jsonObj.optString("username");
				// Set to 1 for every course built from this reply.
				courseInfo.isSynchronized = 1;
				// Kept as text, with "0" as the fallback.
				courseInfo.totalScore = jsonObj.isNull("totalScore") ? "0" : jsonObj.optString("totalScore"); 
				courseInfo.numberOfVotes = jsonObj.isNull("numberOfVotes") ? 0 : jsonObj.optInt("numberOfVotes");
	        	
				this.courses.add(courseInfo);
	        	
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
