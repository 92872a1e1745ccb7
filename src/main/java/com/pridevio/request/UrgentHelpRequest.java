/*
 * Handles urgent help for topics in four modes: submit help for a topic, list a student's help
 * requests, cancel help for a topic, and list them with a class id added. The mode given to the
 * constructor decides the form fields posted to the data URL, how the reply is read and the
 * callback codes. The two list modes share one dataType and the codes 192/191, and fill helpList
 * through parseHelpList. A failure reply with flag 1 keeps the server's msg for getMessage.
 */
package com.pridevio.request;

import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.common.HelpInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 紧急求助请求
 * @callback
 * 	190 成功提交求助， 189 提交求助失败
 *  191 获取求助列表失败， 192获取求助列表成功
 *  204 取消求助失败， 203取消求助成功
 */

public class UrgentHelpRequest extends BaseRequest{	
	private long topicId = -1; // 题目id
	private long studentId = -1; // 学生id
	/**
	 * Fixed by the constructor, where it also decides which id field is filled.
	 */
	private int mode = -1; // 方式， 1：提交求助，2：获取求助列表，3：取消求助，4:获取班级学生的求助列表
	private String message = "";
	private List<HelpInfo> helpList;
	
	/**
	 * Only sent in mode 4, and an int field starts at 0, so setClassId must be called before run
	 * for that mode.
	 */
	private int classId; // 班级id，mode=4时使用

	/**
	 * @param id 题目ID、学生ID
	 * @param mode 接口使用类型
	 */
	public UrgentHelpRequest(long id, int mode) {
		super(AppConfig.getInstance().getDataUrl(UrgentHelpRequest.class.toString()));
		
		// Modes 1 and 3 take the id as a topic id and modes 2 and 4 as a student id. Any other
		// mode stores neither, and run then posts empty params.
		if(mode == 1 || mode == 3){
			this.topicId = id;
		}
		else if(mode == 2 || mode == 4){
			this.studentId = id;
		}
		
		this.mode = mode;
	}
	
	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getMessage() {
		return message;
	}

	public long getTopicId() {
		return topicId;
	}

	public List<HelpInfo> getHelpList() {
		return helpList;
	}

	@Override
	public void run() {
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			
			if(mode == 1){ // 提交求助
				params.put("dataType", "urgent_topic_add");
				params.put("topic_id", String.valueOf(topicId));
			}
			else if(mode == 2){ // 获取求助列表
				params.put("dataType", "urgent_topic_find_all_by_student");
				params.put("student_id", String.valueOf(studentId));
			}
			else if(mode == 3){ // 取消求助
				params.put("dataType", "urgent_topic_delete");
				params.put("topic_id", String.valueOf(topicId));
			}
			else if(mode == 4){ // 获取班级学生的求助列表
				params.put("dataType", "urgent_topic_find_all_by_student");
				params.put("class_id", String.valueOf(classId));
				params.put("student_id", String.valueOf(studentId));
			}
			
			Log.d("RequestDebug", "----------------help map:"+params.toString());
			
			String result = NetworkUtils.post(this, params);
			
			Log.d("RequestDebug", "----------------help result:"+result);
			
			if(mode == 1){ // 提交求助结果
				// Only a null reply counts as no reply here. An empty string reaches the JSON
				// parser, throws and is handled by the catch.
				if(result != null){
					JSONObject json = new JSONObject(result);
					
					// A missing flag is read as 1, so it falls into the failure branch.
					int flag = json.isNull("flag") ? 1 : json.optInt("flag");
					if(flag == 0){ // 提交成功
						notifyResult(190, this);
					}
					else if(flag == 1){
						// Stored for getMessage, and empty when msg is absent or null.
						message = json.isNull("msg") ? "" : json.optString("msg");
						notifyResult(189, this);
					}
				}
				else{ // 提交失败
					notifyResult(189, this);
				}
			}
			else if(mode == 2){
				if(result != null){
					JSONObject json = new JSONObject(result);
					
					int flag = json.isNull("flag") ? 1 : json.optInt("flag");
					if(flag == 0){ // 获取列表成功
						// A missing "data" array gives null, which parseHelpList skips, so 192 is
						// still sent and helpList may stay null.
						JSONArray array = json.optJSONArray("data");
						
						parseHelpList(array);
						
						notifyResult(192, this);
					}
					else if(flag == 1){
						message = json.isNull("msg") ? "" : json.optString("msg");
						notifyResult(191, this);
					}
				}
				else{ // 获取列表失败
					notifyResult(191, this);
				}
			}
			else if(mode == 3){
				if(result != null){
					JSONObject json = new JSONObject(result);
					
					int flag = json.isNull("flag") ? 1 : json.optInt("flag");
					if(flag == 0){ // 取消成功
						notifyResult(203, this);
					}
					else if(flag == 1){
						message = json.isNull("msg") ? "" : json.optString("msg");
						notifyResult(204, this);
					}
				}
				else{ // 取消失败
					notifyResult(204, this);
				}
			}
			else if(mode == 4){ // 获取班级学生的求助列表结果
				if(result != null){
					JSONObject json = new JSONObject(result);
					
					int flag = json.isNull("flag") ? 1 : json.optInt("flag");
					if(flag == 0){ // 获取列表成功
						JSONArray array = json.optJSONArray("data");
						
						parseHelpList(array);
						
						notifyResult(192, this);
					}
					else if(flag == 1){
						message = json.isNull("msg") ? "" : json.optString("msg");
						notifyResult(191, this);
					}
				}
				else{ // 获取列表失败
					notifyResult(191, this);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			
			// Exceptions map to the mode's failure code, and modes 2 and 4 and any other mode all
			// get 191.
			if(mode == 1){
				notifyResult(189, this);
			}
			else if(mode == 3){
				notifyResult(204, this);
			}
			else{
				notifyResult(191, this);
			}
		}
	}
	
	/**
	 * Appends one HelpInfo per array element to helpList, creating the list on first use. Nothing
	 * here clears it, so a second run of the same object adds to the earlier entries. An element
	 * that is not an object is logged and skipped, and missing fields default to -1, 0, false or
	 * empty.
	 */
	private void parseHelpList(JSONArray array){
		if(array != null){
			int size = array.length();
			
			if(helpList == null){
				helpList = new ArrayList<HelpInfo>();
			}
			
			for(int i=0; i<size; i++){
				try {
					JSONObject item = array.getJSONObject(i);
					
					HelpInfo info = new HelpInfo();
					
					info.topicId = item.isNull("topicId") ? -1 : item.optInt("topicId");
					info.topicUrl = item.isNull("topicUrl") ? "" : item.optString("topicUrl");
					info.knowledgePoint = item.isNull("knowledgePoint") ? "" : item.optString("knowledgePoint");
					info.createTime = item.isNull("createTime") ? 0 : item.optLong("createTime");
					info.pupilId = item.isNull("pupilId") ? -1 : item.optInt("pupilId");
					info.pupilUsername = item.isNull("pupilUsername") ? "" : item.optString("pupilUsername");
					info.pupilHeaderPic = item.isNull("pupilHeaderPic") ? "" : item.optString("pupilHeaderPic");
					info.addSpokenTime = item.isNull("addSpokenTime") ? 0 : item.optLong("addSpokenTime");
					info.addUrgentTime = item.isNull("addUrgentTime") ? 0 : item.optLong("addUrgentTime");
					info.teachFlag = item.isNull("teachFlag") ? false : item.optBoolean("teachFlag");
					info.subjectType = item.isNull("subjectType") ? "" : item.optString("subjectType");
					info.subjectName = item.isNull("subjectName") ? "" : item.optString("subjectName");
					info.studyPlanNum = item.isNull("studyPlanNum") ? 0 : item.optInt("studyPlanNum");
					info.courseNum = item.isNull("courseNum") ? 0 : item.optInt("courseNum");
					
					helpList.add(info);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
