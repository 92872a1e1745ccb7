/*
 * Performs one of four class-related calls, chosen by mode when run: fetching one class's details,
 * binding a student to a class, and two ways of listing a student's classes. Modes 2 to 4 send
 * flat form fields with a dataType name and use stuId, so setStuId must be called before run for
 * them. Mode 1 wraps its fields in a JSON string and posts to the base URL. Results land in
 * classInfo, classList or message, and the events come in pairs: 185/186 for mode 1, 193/194 for
 * mode 2, and 195/196 shared by modes 3 and 4.
 */
package com.pridevio.request;

import com.pridevio.common.AppConfig;
import com.pridevio.common.ClassInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 实现了从服务器获取班级基本信息的功能
public class GetClassInfoRequest extends BaseRequest {

	private String classId;
	private String userType;
	private ClassInfo classInfo;
	/**
	 * Any value outside 1 to 4 matches no branch in run, so nothing is sent and no event fires.
	 */
	private int mode=1;   // 1：获取班级详细信息 2：学生申请加班级 3: 获取学生所在的班级列表 4：按学生查询班级列表
	/**
	 * Stays 0 unless setStuId is called, and is sent as the student id in modes 2, 3 and 4.
	 */
	private int stuId=0;
	/**
	 * Holds the server's "msg" after a non-zero flag in modes 2 to 4, and is reset to empty on
	 * exceptions and on mode 1 failures.
	 */
	private String message=""; 
	
	/**
	 * Created on the first parsed entry, so it stays null when the reply has no entries.
	 */
	private List<ClassInfo> classList; // 学生所在的班级列表 
	
	public GetClassInfoRequest(String userType, String classId, int mode) {
		// The URL is looked up in the app config by this class's toString value, and mode 1
		// replaces it in run.
		super(AppConfig.getInstance().getRequestUrl(GetClassInfoRequest.class.toString()));
		this.classId = classId;
		this.userType = userType;
		this.mode = mode;
	}
	
	public void setStuId(int stuId) {
		this.stuId = stuId;
	}

	public ClassInfo getClassInfo() {
		return classInfo;
	}

	public String getMessage() {
		return message;
	}
	
	public List<ClassInfo> getClassList() {
		return classList;
	}

	@Override
	public void run() {
		// Starts at 1 so a reply without a flag field takes the failure branch.
		int flag = 1;
		HashMap<String, String> data = new HashMap<String, String>();
		
		JSONObject json = new JSONObject();
		if (mode==1) { // 获取班级详细信息	
			try {
				// Mode 1 posts to the base URL instead of the one chosen in the constructor.
				setUrl(AppConfig.BASE_URL);
				json.put("dataType", "class_find03");
				json.put("class_id", classId);
				// Mode 1 sends a single "params" field holding the JSON text of dataType and
				// class_id.
				data.put("params", json.toString());
				Logger.debug("devuser----ReqGetClassInfo--------1----map:"+data);
				String rt = NetworkUtils.sendRequest(this, data);
				Logger.debug("devuser----ReqGetClassInfo--------1----class_find03:"+rt);
	            if(rt!=null){
	            	JSONObject jsonData = new JSONObject(rt);
					flag = jsonData.isNull("flag")?flag:jsonData.optInt("flag");
					if(flag==0){ // =0班级信息;=1错误信息
	                 	// getJSONObject throws when "data" is absent, and the catch below turns
	                 	// that into event 186.
	                 	JSONObject data1 = jsonData.getJSONObject("data");
	                 	if(data1 != null){
	                 		classInfo = new ClassInfo();
	                 		// Each field falls back to 0 or an empty string when absent or JSON
	                 		// null, and the school name is read from "school_name" in this mode.
	                 		classInfo.classId = data1.isNull("id")?0:data1.optInt("id");
	                 		classInfo.className = data1.isNull("className")?"":data1.optString("className");
	                 		classInfo.grade = data1.isNull("grade")?"":data1.optString("grade");
	                 		classInfo.teacherId = data1.isNull("teacherId")?0:data1.optInt("teacherId");
	                 		classInfo.teacherName = data1.isNull("teacherName")?"":data1.optString("teacherName");
	                 		classInfo.schoolId = data1.isNull("schoolId")?0:data1.optInt("schoolId");
	                 		classInfo.schoolName = data1.isNull("school_name")?"":data1.optString("school_name");
	                 		classInfo.createTime = data1.isNull("createTime")?0:data1.optLong("createTime");
	                 		classInfo.subjectName = data1.isNull("subjectName")?"":data1.optString("subjectName");
	                 	}
	                 	dispatchEvent(185, this);
					}else{ // 错误信息
	                	message = "";
	                	dispatchEvent(186, this);
					}
	            }
			} catch (JSONException e) {
				message = "";
				e.printStackTrace();
				dispatchEvent(186, this);
			} catch (Exception e) {
				message = "";
				e.printStackTrace();
				dispatchEvent(186, this);
			}			
		}else if (mode==2) { // 学生申请加班级
			try {
				// Mode 2 puts its fields straight into the form map, with stuId and classId as
				// strings.
				data.put("dataType", "stu_bind_class");
				data.put("stuId", ""+stuId);
				data.put("classId", classId);
				Logger.debug("info--ReqGetClassInfo-22--map="+data);
				String rt = NetworkUtils.sendRequest(this, data);
				Logger.debug("info--ReqGetClassInfo-22--result="+rt);
				if(rt != null){
					JSONObject jsonData = new JSONObject(rt);
					flag = jsonData.isNull("flag") ? flag : jsonData.optInt("flag");
					if(flag == 0){
						dispatchEvent(193, this);
					}else{
						// Keeps the server's failure text for the caller, or an empty string when
						// "msg" is absent.
						message = jsonData.isNull("msg") ? "" : jsonData.optString("msg");
						dispatchEvent(194, this);
					}
				}
			} catch (JSONException e) {
				message = "";
				e.printStackTrace();
				dispatchEvent(194, this);
			} catch (Exception e) {
				message = "";
				e.printStackTrace();
				dispatchEvent(194, this);
			}
		}else if (mode==3) { // 获取学生所在的班级列表
			try {
				data.put("dataType", "class_message_statistic_by_student"); // 接口
				data.put("student_id", ""+stuId);
				// This mode always sends is_today as "1".
				data.put("is_today", "1");
				String rt = NetworkUtils.sendRequest(this, data);
				Logger.debug("info----------ReqGetClassInfo----result = "+rt);
				if(rt != null){
					JSONObject jsonData = new JSONObject(rt);
					flag = jsonData.isNull("flag") ? flag : jsonData.optInt("flag");
					if(flag == 0){
						JSONArray dataArray = jsonData.optJSONArray("data");
						if(dataArray != null){ // 解析班级列表
							for (int i = 0; i < dataArray.length(); i++) {
								// optJSONObject gives null for a non-object element, and reading
								// from that null throws into the generic catch, ending with event
								// 196.
								JSONObject obj = dataArray.optJSONObject(i);
								ClassInfo ci = new ClassInfo();
								ci.classId = obj.isNull("classId") ? 0 : obj.optInt("classId");
								ci.className = obj.isNull("className") ? "" : obj.optString("className");
								ci.grade = obj.isNull("grade") ? "" : obj.optString("grade");
								ci.teacherId = obj.isNull("teacherId") ? 0 : obj.optInt("teacherId");
								ci.teacherName = obj.isNull("teacherName") ? "" : obj.optString("teacherName");
								ci.schoolId = obj.isNull("schoolId") ? 0 : obj.optInt("schoolId");
								ci.schoolName = obj.isNull("schoolName") ? "" : obj.optString("schoolName");
								ci.createTime = obj.isNull("createTime") ? 0 : obj.optLong("createTime");
								ci.subjectName = obj.isNull("subjectName") ? "" : obj.optString("subjectName");
								// The server's "count" becomes newMessageCount, defaulting to 0.
								ci.newMessageCount = obj.isNull("count")?0:obj.optInt("count");
								if(classList == null){
									classList = new ArrayList<ClassInfo>();
								}
								classList.add(ci);
							}
						}
						// Dispatched even when "data" is missing, in which case classList stays
						// null.
						dispatchEvent(195, this);
					}else{
						message = jsonData.isNull("msg") ? "" : jsonData.optString("msg");
						dispatchEvent(196, this);
					}
				}
			} catch (JSONException e) {
				message = "";
				e.printStackTrace();
				dispatchEvent(196, this);
			} catch (Exception e) {
				message = "";
				e.printStackTrace();
				dispatchEvent(196, this);
			}
			
		}else if (mode==4) { // 按学生查询班级列表
			
			try {
				// Mode 4 differs from mode 3 in its dataType, in sending "stu_id" without
				// is_today, and in reading the class id from "id" rather than "classId".
				data.put("dataType", "class_find_by_stu");
				data.put("stu_id", ""+stuId);
				String rt = NetworkUtils.sendRequest(this, data);
				Logger.debug("info------------ReqGetClassInfo----result = "+rt);
				if(rt != null){
					JSONObject jsonData = new JSONObject(rt);
					flag = jsonData.isNull("flag") ? flag : jsonData.optInt("flag");
					if(flag == 0){
						JSONArray dataArray = jsonData.optJSONArray("data");
						if(dataArray != null){ // 解析班级列表
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject obj = dataArray.optJSONObject(i);
								ClassInfo ci = new ClassInfo();
								ci.classId = obj.isNull("id") ? 0 : obj.optInt("id");
								ci.className = obj.isNull("className") ? "" : obj.optString("className");
								ci.grade = obj.isNull("grade") ? "" : obj.optString("grade");
								ci.teacherId = obj.isNull("teacherId") ? 0 : obj.optInt("teacherId");
								ci.teacherName = obj.isNull("teacherName") ? "" : obj.optString("teacherName");
								ci.schoolId = obj.isNull("schoolId") ? 0 : obj.optInt("schoolId");
								ci.schoolName = obj.isNull("schoolName") ? "" : obj.optString("schoolName");
								ci.createTime = obj.isNull("createTime") ? 0 : obj.optLong("createTime");
								ci.subjectName = obj.isNull("subjectName") ? "" : obj.optString("subjectName");
								ci.newMessageCount = obj.isNull("count")?0:obj.optInt("count");
								if(classList == null){
									classList = new ArrayList<ClassInfo>();
								}
								classList.add(ci);
							}
						}
						dispatchEvent(195, this); // 获取班级列表事件
					}else{
						message = jsonData.isNull("msg") ? "" : jsonData.optString("msg");
						dispatchEvent(196, this);
					}
				}
			} catch (JSONException e) {
				message = "";
				e.printStackTrace();
				dispatchEvent(196, this);
			} catch (Exception e) {
				message = "";
				e.printStackTrace();
				dispatchEvent(196, this);
			}
		}
	}
		
}
