/*
 * Loads micro courses for a student in one of four modes chosen by requestType: 1 pages the
 * student's courses, optionally only today's; 2 fetches one course's detail; 3 pages the courses
 * of one class; 5 searches by keyword. run builds a form map for the mode and posts it through
 * NetworkUtils.request. When the reply's flag is 0, it parses the reply into courses or course and
 * dispatches an event; an empty reply, a nonzero flag or an exception dispatches that mode's
 * failure event instead. run reads the setters' values only when it runs, so set them first; any
 * other requestType sends nothing and dispatches nothing.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *@info 获取微课列表及详情
 */
public class MicroInfoRequest extends BaseRequest {
	
	private int requestType = 1;//1.获取微课列表，2.获取微课详情，3.查询班级内微课，5.搜索微课
	private int courseId = 0;
	/**
	 * Sent as _pageNum in modes 1 and 3; setPage and setPageNum both write it.
	 */
	private int pageNum = 1;
	/**
	 * Fixed at 5, with no setter; mode 5 sends no paging fields at all.
	 */
	private int pageSize = 5;
	private int studentId;
	/**
	 * parseCourseList appends to this list, while parseCourses replaces it.
	 */
	private List<MicroCourseInfo> courses;
	/**
	 * Written by parseCourseDetail in mode 2, and also by parseCourses, where it ends up as the
	 * last element parsed.
	 */
	private MicroCourseInfo course;
	private String keyword;
	private int classId;
	private boolean today;
	
	public boolean isToday()
	{
		return today;
	}

	public void setToday(boolean today)
	{
		this.today = today;
	}

	public void setPageNum(int pageNum)
	{
		this.pageNum = pageNum;
	}

	public void setPage(int page) { setPageNum(page); }

	/**
	 * @param classId the classId to set
	 */
	public void setClassId(int classId)
	{
		this.classId = classId;
	}

	public List<MicroCourseInfo> getCourses() {
		return courses;
	}

	public MicroCourseInfo getCourse() {
		return course;
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	public MicroInfoRequest(int studentId,int requestType,int courseId) {
		// Class.toString yields "class " plus the full class name, and AppConfig uses that text as
		// the key for the URL.
		super(AppConfig.getInstance().getUrl(MicroInfoRequest.class.toString()));
		this.studentId = studentId;
		this.requestType = requestType;
		this.courseId = courseId;
	}

	@Override
	public void run() {
		// Mode 1 dispatches 205 after parsing and 206 on every failure path.
		if(requestType == 1){
			try {
				JSONObject json;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("dataType", "course_find_by_stu");
				map.put("stu_id", String.valueOf(studentId));
				map.put("_pageNum", String.valueOf(pageNum));
				map.put("_pageSize", String.valueOf(pageSize));
				// is_draft=0 is sent only when not querying today; for example today=false sends
				// is_draft=0 and isToday=0, while today=true sends isToday=1 and no is_draft.
				if(!today)
				{
					map.put("is_draft", "0");//是否查询的是草稿
				}
				map.put("isToday", today? "1" : "0");//是否查询今日微课
				Logger.d("devuser--ReqGetMicroInfo----------map:"+map);
				String result = NetworkUtils.request(this, map);
				Logger.d("devuser--ReqGetMicroInfo----------result:"+result);
				if (!TextUtils.isEmpty(result)) {
					json = new JSONObject(result);
					int flag = json.isNull("flag")?1:json.optInt("flag");
					if (flag == 0) {
						parseCourseList(json);
						dispatchEvent(205, this);
					} else {
						dispatchEvent(206, this);
					}
				}else{
					dispatchEvent(206, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				dispatchEvent(206, this);
			}
		}else if(requestType == 2){
			try {
				JSONObject json;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("dataType", "course_find_one");
				map.put("course_id", String.valueOf(courseId));
				map.put("pupilId", String.valueOf(studentId));
				Logger.d("devuser---ReqGetMicroInfo----type2------map:"+map);
				String result = NetworkUtils.request(this, map);
				Logger.d("devuser---ReqGetMicroInfo----type2------result:"+result);
				if (!TextUtils.isEmpty(result)) {
					json = new JSONObject(result);
					int flag = json.isNull("flag")?1:json.optInt("flag");
					if (flag == 0) {
						// parseCourseDetail catches its own errors, so 206 follows even if parsing
						// stops partway.
						parseCourseDetail(json);
						dispatchEvent(206, this);
					} else {
						dispatchEvent(208, this);
					}
				}else{
					dispatchEvent(208, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				dispatchEvent(208, this);
			}
		}else if(requestType == 3)//班级内微课查询
		{
			// Like mode 1, but scoped by class_id; it always sends is_draft=0 and never sends
			// isToday.
			try {
				JSONObject json;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("dataType", "course_find_by_stu");
				map.put("stu_id", String.valueOf(studentId));
				map.put("class_id", String.valueOf(classId));
				map.put("is_draft", "0");//是否查询草稿
				map.put("_pageNum", String.valueOf(pageNum));
				map.put("_pageSize", String.valueOf(pageSize));
				Logger.d("info----333------map = "+map);
				String result = NetworkUtils.request(this, map);
				Logger.d("info----333------result = "+result);
				if (!TextUtils.isEmpty(result)) {
					json = new JSONObject(result);
					int flag = json.isNull("flag")?1:json.optInt("flag");
					if (flag == 0) 
					{
						parseCourseList(json);
						dispatchEvent(205, this);
					} else {
						dispatchEvent(206, this);
					}
				} else
				{
					dispatchEvent(206, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				dispatchEvent(206, this);
			}
		}else if(requestType == 5)
		{//搜索微课
			// The map is built outside the try block; keyword goes in as given, and no paging
			// fields are sent.
			JSONObject json;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("dataType", "course_find_by_stu");
			map.put("stu_id", String.valueOf(studentId));
			map.put("keyword", keyword);
			try {
				Logger.d("info--ReqGetMicroInfo----5----map = "+map);
				String result = NetworkUtils.request(this, map);
				Logger.d("info--ReqGetMicroInfo----5----result = "+result);
				if (!TextUtils.isEmpty(result)) {
					json = new JSONObject(result);
					int flag = json.isNull("flag")?1:json.optInt("flag");
					if ( flag == 0) {
						JSONArray array = json.getJSONArray("data");
						// An empty array still counts as success: 205 fires and parseCourses is
						// skipped, so courses keeps whatever it held before, which is null on a
						// fresh request.
						if (array != null && array.length() > 0) {
							parseCourses(array);
						}
						dispatchEvent(205, this);
					} else {
						dispatchEvent(206, this);
					}
				}else{
					dispatchEvent(206, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				dispatchEvent(206, this);
			}
		}
	}

	/**
	 * 解析微课
	 */
	private void parseCourses(JSONArray array) {
		// Replaces courses with a new list. An element that throws is printed and left out of the
		// list, and parsing moves on to the next element.
		courses = new ArrayList<MicroCourseInfo>();
		for(int i = 0; i < array.length(); i++){
			this.course = new MicroCourseInfo();
			try {
				JSONObject json = array.getJSONObject(i);
				// In this parser a null or missing id becomes 1 and a missing price becomes 0.00.
				this.course.courseId = json.isNull("id") ? 1 : json.optInt("id");
				this.course.createTime = json.isNull("create_time") ? 0 : json.optLong("create_time");
				this.course.description = json.isNull("description") ? "" : json.optString("description");
				this.course.title = json.isNull("title") ? "" : json.optString("title");
				this.course.videoIds = json.isNull("new_video_ids") ? "" : json.optString("new_video_ids");
				this.course.videoPaths = json.isNull("video_paths") ? "" : json.optString("video_paths");
				this.course.knowledgePoint = json.isNull("knowledge_point") ? "" : json.optString("knowledge_point");
				this.course.userId = json.isNull("user_id") ? 0 : json.optInt("user_id");
				this.course.headUrlId = json.isNull("headerPicture") ? -1 : json.optInt("headerPicture");
				this.course.questionIds = json.isNull("question_ids") ? "" : json.optString("question_ids");
				this.course.coverId = json.isNull("cover_id") ? "" : json.optString("cover_id");
				this.course.subjectName = json.isNull("subject_name") ? "" : json.optString("subject_name");
				this.course.price = json.isNull("price") ? 0.00 : json.optDouble("price");
				this.course.courseCode = json.isNull("course_code") ? "" : json.optString("course_code");
				this.course.sendUserName = json.isNull("createUsername") ? "" : json.optString("createUsername");
				this.course.score = json.isNull("score") ? -1 : json.optInt("score");
				this.course.totalScore = json.isNull("totalScore") ? "0" : json.optString("totalScore");
				this.course.numberOfVotes = json.isNull("numberOfVotes") ? 0 : json.optInt("numberOfVotes");
				courses.add(this.course);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析微课列表
	 */
	private void parseCourseList(JSONObject json) {
		// Appends to courses rather than replacing it, so pages parsed on the same request
		// accumulate. A missing, null or empty data array leaves courses untouched. Keys here are
		// snake_case. An exception stops the loop but keeps the entries already added.
		try{
			if (!json.isNull("data")) {
				JSONArray array = json.getJSONArray("data");
				if (array != null && array.length() > 0) {
					if (courses == null) {
						courses = new ArrayList<MicroCourseInfo>();
					}
					for (int i = 0; i < array.length(); i++) 
					{
						MicroCourseInfo course = new MicroCourseInfo();
						JSONObject jsonObject = array.getJSONObject(i);
						course.subjectName = jsonObject.isNull("subject_name")?"":jsonObject.optString("subject_name");
						course.userId = jsonObject.isNull("user_id")?-1:jsonObject.optInt("user_id");
						course.description = jsonObject.isNull("description")?"":jsonObject.optString("description");
						course.headUrlId = jsonObject.isNull("headerPicture")?-1:jsonObject.optInt("headerPicture");
						course.sendUserName = jsonObject.isNull("createUsername")?"":jsonObject.optString("createUsername");
						course.courseId = jsonObject.isNull("id")?-1:jsonObject.optInt("id");
						course.coverId = jsonObject.isNull("cover_id")?"":jsonObject.optString("cover_id");
						course.createTime = jsonObject.isNull("create_time")?0:jsonObject.optLong("create_time");
						course.questionIds = jsonObject.isNull("question_ids")?"":jsonObject.optString("question_ids");
						course.title = jsonObject.isNull("title")?"":jsonObject.optString("title");
						course.knowledgePoint = jsonObject.isNull("knowledge_point")?"":jsonObject.optString("knowledge_point");
						course.score = jsonObject.isNull("score") ? -1 : jsonObject.optInt("score");
						course.totalScore = jsonObject.isNull("totalScore") ? "0" : jsonObject.optString("totalScore");
						course.numberOfVotes = jsonObject.isNull("numberOfVotes") ? 0 : jsonObject.optInt("numberOfVotes");
						courses.add(course);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析微课详情
	 */
	private void parseCourseDetail(JSONObject json)
	{
		// Fills the single course from the data object using camelCase keys. An existing course
		// object is reused, so any field not written here keeps its earlier value. Exceptions are
		// caught without output, which can leave course partly filled.
		try
		{
			if((json != null) && (!json.isNull("data")))
			{			
				JSONObject data = json.optJSONObject("data");
				if (course == null) {
					course = new MicroCourseInfo();
				}
	
				this.course.courseId = data.isNull("id") ? 1 : data.optInt("id");
				this.course.createTime = data.isNull("createTime") ? 0 : data.optLong("createTime");
				this.course.userId = data.isNull("userId")? 1:data.optInt("userId");
				
				this.course.headUrlId = data.isNull("headerPicture")?-1:data.optInt("headerPicture");
				Logger.d("devuser---ReqGetMicroInfo---hhh-info.headUrlId="+course.headUrlId+",subjectName="+course.subjectName);
				// teacher maps to 1, head_master to 2 and edu_admin to 3; any other value, or an
				// empty one, leaves userType unchanged.
				String userTypeStr = data.isNull("userType")?"":data.optString("userType");
				if(!TextUtils.isEmpty(userTypeStr))
				{
					if("teacher".equals(userTypeStr))
					{
						course.userType  = 1;
					}else if("head_master".equals(userTypeStr))
					{
						course.userType  = 2;
					}else if("edu_admin".equals(userTypeStr))
					{
						course.userType  = 3;
					}
				}
				
				this.course.title = data.isNull("title") ? "" : data.optString("title");
				this.course.description = data.isNull("description") ? "" : data.optString("description");
				this.course.questionIds = data.isNull("questionIds") ? "" : data.optString("questionIds");
				this.course.coverId = data.isNull("coverId") ? "" : data.optString("coverId");
				this.course.subjectName = data.isNull("subjectName") ? "" : data.optString("subjectName");
				this.course.knowledgePoint = data.isNull("knowledgePoint") ? "" : data.optString("knowledgePoint");
				this.course.videoIds = data.isNull("newVideoIds") ? "" : data.optString("newVideoIds");
				this.course.price = data.isNull("price") ? 0.00 : data.optDouble("price");
				// A true isDraft stores 0, and false or missing stores 1.
				boolean isD = data.isNull("isDraft") ? false : data.optBoolean("isDraft");//判断是否为草稿
				this.course.isDraft = isD ? 0:1;
				this.course.courseCode = data.isNull("courseCode") ? "" : data.optString("courseCode");
				this.course.videoPaths = data.isNull("videoPaths") ? "" : data.optString("videoPaths");
				this.course.sendUserName = data.isNull("realname") ? "" : data.optString("realname");
				this.course.sendUserSchool = data.isNull("schoolName") ? "" : data.optString("schoolName");
				this.course.score = data.isNull("score") ? -1 : data.optInt("score");
				this.course.totalScore = data.isNull("totalScore") ? "0" : data.optString("totalScore");
				this.course.numberOfVotes = data.isNull("numberOfVotes") ? 0 : data.optInt("numberOfVotes");
			}		
		}catch(Exception e)
		{
		}
		
	}
}
