/*
 * Fetches the micro course linked to one question and keeps a single MicroCourseInfo for the
 * caller. run sends the id and checks the reply flag. On flag zero it lets parseCourse read the
 * data array and then notifies 338. An empty reply, a non-zero flag or an exception notifies 339,
 * and a non-zero flag takes errorMessage from msg when present.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.MicroCourseInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicroCourseByQuestionRequest extends BaseRequest{
	
	private int targetId;
	/**
	 * Null until parseCourse runs on a non-empty array, so a flag-zero reply with no data still
	 * notifies 338 while getCourse returns null.
	 */
	private MicroCourseInfo course;
	private String errorMessage = "获取信息失败";
	
	public MicroCourseByQuestionRequest(int targetId){
        super(AppConfig.SERVER + "/aq/course/findAllByQuestion.json");
		this.targetId = targetId;
	}
	
	public MicroCourseInfo getCourse(){
		return this.course;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	@Override
	public void run(){
		try{
			HashMap<String,String> paramsMap = new HashMap<String,String>();

			// The same id is sent under both topicId and questionId.
			paramsMap.put("topicId", String.valueOf(targetId));
			paramsMap.put("questionId", String.valueOf(targetId));
			Logger.e("--001----ReqGetMicByQuestionId--" + paramsMap.toString());
			
			String result = NetworkUtils.sendRequest(this, paramsMap);
			
			Logger.e("--002-----ReqGetMicByQuestionId" + "----result = " + result);
			if(!TextUtils.isEmpty(result)){
				JSONObject reObj = new JSONObject(result);
				// getInt throws on a non-numeric flag, sending control to the catch and 339.
				int flag = reObj.isNull("flag") ? -1 : reObj.getInt("flag");
				
		        if(flag == 0){
		        	JSONArray arrData = reObj.getJSONArray("data");
		        	if(arrData != null && arrData.length() > 0){
		        		parseCourse(arrData);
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
	
	private void parseCourse(JSONArray arrData){
		try{
	        int length = arrData.length();
	        for(int i = 0; i < length; i++){
	        	// A new object replaces course on each pass, so with three elements only the third
	        	// survives; if getJSONObject then throws, course is left as that fresh object with
	        	// no fields read from the reply.
	        	course = new MicroCourseInfo();
	        	JSONObject jsonObj = arrData.getJSONObject(i);
	        	course.courseId = jsonObj.isNull("id") ? -1 : jsonObj.optInt("id");
				course.createTime = jsonObj.isNull("createTime") ? 0 : jsonObj.optLong("createTime");
				course.userId = jsonObj.isNull("userId") ? -1 : jsonObj.optInt("userId");
				course.title = jsonObj.isNull("title") ? "" : jsonObj.optString("title");
				course.description = jsonObj.isNull("description") ? "" : jsonObj.optString("description");
				course.questionIds = jsonObj.isNull("questionIds") ? "" : jsonObj.optString("questionIds");
				course.coverId = jsonObj.isNull("coverId") ? "" : jsonObj.optString("coverId");
				course.subjectName = jsonObj.isNull("subjectName") ? "" : jsonObj.optString("subjectName");
				course.knowledgePoint = jsonObj.isNull("knowledgePoint") ? "" : jsonObj.optString("knowledgePoint");
				course.videoIds = jsonObj.isNull("newVideoIds") ? "" : jsonObj.optString("newVideoIds");
				course.price = (float) (jsonObj.isNull("price") ? 0.0 : jsonObj.optDouble("price"));
				course.courseCode = jsonObj.isNull("courseCode") ? "" : jsonObj.optString("courseCode");
				course.videoPaths = jsonObj.isNull("videoPaths") ? "" : jsonObj.optString("videoPaths");
				course.isDraft = jsonObj.isNull("isDraft") ? 0 : (jsonObj.optBoolean("isDraft") ? 1 : 0);
				course.username = jsonObj.isNull("username") ? "" : jsonObj.optString("username");
				course.isSynchronized = 1;
				course.totalScore = jsonObj.isNull("totalScore") ? "0" : jsonObj.optString("totalScore"); 
				course.numberOfVotes = jsonObj.isNull("numberOfVotes") ? 0 : jsonObj.optInt("numberOfVotes");
	        }
		}catch(Exception e){
			// Parsing errors stop here without reaching run's catch, so run still notifies 338
			// even when the loop ended early.
			e.printStackTrace();
		}
	}
}
