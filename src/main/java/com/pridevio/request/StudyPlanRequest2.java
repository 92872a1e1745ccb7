/*
 * Fetches study plans for one student and, depending on the request type set at construction,
 * parses a plan list, parses a single plan, or sends the student's feedback on finishing a plan.
 * run builds a form map keyed by dataType and sends it with NetworkUtils.executeRequest. It then
 * checks the reply's flag and hands the data to parseStudyPlans or parseStudyPlan, which fill the
 * studyPlans list or the single studyPlan field that callers read back through the getters. Each
 * branch reports one success code or one failure code through notifyResult, so the getters hold
 * parsed data only after the success code. setClassId must be called before run when the type is
 * 4.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyPlanRequest2 extends BaseRequest {
	/**
	 * Filled by parseStudyPlans for types 1 and 4; it is created on first use and never cleared,
	 * so a second run appends to the same list.
	 */
	private List<StudyPlanInfoForNew> studyPlans;
	/**
	 * Filled by parseStudyPlan for type 2; the same object is created once and then overwritten
	 * field by field on each parse.
	 */
	private StudyPlanInfoForNew studyPlan;
	private String studyPlanId;
	private int classId;
	private String studentId;
    private String feedback;
	
	/**
	 * Set from the result of parseStudyPlans, so it stays false for types 2 and 3 and turns true
	 * once the list holds at least one plan.
	 */
	private boolean plansLoaded = false;
	/**
	 * Selects the branch in run: 1 lists plans by student, 2 fetches one plan, 3 finishes a plan
	 * with feedback, 4 lists plans by class and student; any other value makes run do nothing and
	 * report no result.
	 */
	private int requestType = 1;//默认根据区分请求类型
	
	/**
	 * Meant for types 1, 2 and 4; the context argument is not kept, and feedback stays null, which
	 * type 3 would put into its parameters as is.
	 */
	public StudyPlanRequest2(Context context, String studentId, String studyPlanId, int requestType) {
		super(AppConfig.getInstance().getUrlForClass(StudyPlanRequest2.class.toString()));
		this.studentId = studentId;
		this.studyPlanId = studyPlanId;
		this.requestType = requestType;
	}
	
	/**
	 * Meant for type 3, where feedback is sent with the finish request; the endpoint is looked up
	 * by class name exactly as in the other constructor.
	 */
	public StudyPlanRequest2(String studentId, String studyPlanId, int requestType, String feedback) {
        super(AppConfig.getInstance().getUrlForClass(StudyPlanRequest2.class.toString()));
        this.studentId = studentId;
        this.studyPlanId = studyPlanId;
        this.requestType = requestType;
        this.feedback = feedback;
    }
	
	public boolean isPlansLoaded() {
        return plansLoaded;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public List<StudyPlanInfoForNew> getStudyPlans() {
		return studyPlans;
	}
	
	public StudyPlanInfoForNew getStudyPlan() {
	    return studyPlan;
	}

	@Override
	public void run() {
		// Type 1 lists every plan for the student; success reports 187, and every failure path,
		// including an empty or unparseable list, reports 188.
		if (requestType == 1) {
			try {
				HashMap<String, String> listParams  = new HashMap<String, String>();
				listParams.put("dataType", "study_plan_find_by_stu");
			    listParams.put("stu_id", studentId);
			    Log.d("devuser", "-------------map result:"+listParams.toString());
			    String result = NetworkUtils.executeRequest(this, listParams);
			    Log.d("devuser", "-------------study result:"+result);
	            if (!TextUtils.isEmpty(result)) {
	                JSONObject resultObject = new JSONObject(result);
	                // A missing or null flag becomes -1 so it fails the zero test; only flag 0 is
	                // treated as having data.
	                int flag = resultObject.isNull("flag") ? -1:resultObject.optInt("flag");
	                if(flag == 0)//有数据
	                {
	                	JSONArray studyPlanItems = resultObject.optJSONArray("data");
	                    // The outcome depends on the list being non-empty after parsing, so an
	                    // empty data array reports 188 just like a server error.
	                    plansLoaded = parseStudyPlans(studyPlanItems);
	                    if(plansLoaded)
	                    	notifyResult(187, this);
	                    else
	                    	notifyResult(188, this);
	                }else{
	                	notifyResult(188, this);
	                }
	            }else
	                notifyResult(188, this);

	        } catch (Exception e) {
	            // Any exception, such as malformed JSON from new JSONObject, is turned into the
	            // failure code so the listener always gets an answer.
	            notifyResult(188, this);
	            e.printStackTrace();
	        }
		} else if (requestType == 2) {
		    // Type 2 fetches one plan by student and plan id; the id goes as sp_id here but as
		    // study_plan_id for type 3. Success reports 179 and every failure 180.
		    try {
              HashMap<String, String> params  = new HashMap<String, String>();
              params.put("dataType", "study_plan_find_one_by_stu");
              params.put("stu_id", studentId);
              params.put("sp_id", studyPlanId);
              
              String result = NetworkUtils.executeRequest(this, params);
              Log.d("devuser", "----------------study plan:" + result);
              if (!TextUtils.isEmpty(result)) {
                  JSONObject resultObject = new JSONObject(result);
                  
                  int flag = resultObject.isNull("flag") ? -1 : resultObject.optInt("flag");
                  if (flag == 0) {
                      // A data value that is missing or not an object gives null, which
                      // parseStudyPlan reports as failure.
                      JSONObject studyPlan = resultObject.optJSONObject("data");
                      if (parseStudyPlan(studyPlan)) {
                          notifyResult(179, this);
                      } else {
                          notifyResult(180, this);
                      }
                  }else {
                      notifyResult(180, this);
                  }
              } else {
                  notifyResult(180, this);
              }
          } catch (Exception e) {
              notifyResult(180, this);
              e.printStackTrace();
          }
		} else if (requestType == 3) {
		    // Type 3 sends the finish request with the student's feedback; only the flag is
		    // checked and no data is parsed, giving 183 for flag 0 and 184 otherwise.
		    try {
              HashMap<String, String> params  = new HashMap<String, String>();
              params.put("dataType", "stu_finish_study_plan");
              params.put("stu_id", studentId);
              params.put("study_plan_id", studyPlanId);
              params.put("feedback", feedback);
              
              String result = NetworkUtils.executeRequest(this, params);
              Log.d("devuser", "-------------result:" + result);
              if (!TextUtils.isEmpty(result)) {
                  JSONObject resultObject = new JSONObject(result);
                  int flag = resultObject.isNull("flag") ? -1 : resultObject.optInt("flag");
                  if(flag == 0) {
                      // 上传反馈成功
                      notifyResult(183, this);
                  } else {
                      // 上传反馈失败
                      notifyResult(184, this);
                  }
              } else {
                  notifyResult(184, this);
              }

          } catch (Exception e) {
              notifyResult(184, this);
              e.printStackTrace();
          }
      } else if (requestType == 4) {//根据班级和学生获取学习计划列表
          // Same parsing and result codes as type 1; class_id is sent even when setClassId was
          // never called, in which case it is 0.
          try {
            HashMap<String, String> listParams  = new HashMap<String, String>();
            listParams.put("dataType", "study_plan_find_by_stu");
            listParams.put("class_id", String.valueOf(classId));
            listParams.put("stu_id", studentId);
            
            String result = NetworkUtils.executeRequest(this, listParams);
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultObject = new JSONObject(result);
                int flag = resultObject.isNull("flag") ? -1:resultObject.optInt("flag");
                if(flag == 0)//有数据
                {
                    JSONArray studyPlanItems = resultObject.optJSONArray("data");
                    plansLoaded = parseStudyPlans(studyPlanItems);
                    if(plansLoaded)
                        notifyResult(187, this);
                    else
                        notifyResult(188, this);
                }else{
                    notifyResult(188, this);
                }
            }else
                notifyResult(188, this);

          } catch (Exception e) {
              notifyResult(188, this);
              e.printStackTrace();
          }
      }
	}

    /**
     * Copies one plan object into the shared studyPlan field, substituting 0 or an empty string
     * for each null or missing key, and returns false only when the input is null or an exception
     * is thrown. Every scalar field is rewritten on each call, so nothing from an earlier parse
     * survives except the course list.
     */
    private boolean parseStudyPlan(JSONObject planJson) {
        boolean ret = true;
        try {
            if (planJson != null) {
               if (studyPlan == null) {
                   studyPlan = new StudyPlanInfoForNew();
               }
               studyPlan.studyPlanId = planJson.isNull("id") ? 0 : planJson.optInt("id");
               studyPlan.teacherId = planJson.isNull("teacherId") ? 0 : planJson.optInt("teacherId");
               studyPlan.title = planJson.isNull("title") ? "" : planJson.optString("title");
               studyPlan.subjectName = planJson.isNull("subjectName") ? "" : planJson.optString("subjectName");
               studyPlan.remark = planJson.isNull("remark") ? "" : planJson.optString("remark");
               studyPlan.startTime = planJson.isNull("startTime") ? 0 : planJson.optLong("startTime");
               studyPlan.endTime = planJson.isNull("endTime") ? 0 : planJson.optLong("endTime");
               studyPlan.createTime = planJson.isNull("createTime") ? 0 : planJson.optLong("createTime");
               studyPlan.attachmentIds = planJson.isNull("attachmentIds") ? "" : planJson.optString("attachmentIds");
               studyPlan.courseIds = planJson.isNull("courseIds") ? "" : planJson.optString("courseIds");
               studyPlan.receiverId = planJson.isNull("receiverId") ? 0: planJson.optInt("receiverId");
               studyPlan.topicId = planJson.isNull("topicId") ? 0: planJson.optInt("topicId");
               studyPlan.submitFlag = planJson.isNull("submitFlag") ? 0 : planJson.optInt("submitFlag");
               studyPlan.teacherFeedback = planJson.isNull("teacherFeedback") ? "" : planJson.optString("teacherFeedback");
               studyPlan.studentFeedback = planJson.isNull("studentFeedback") ? "" : planJson.optString("studentFeedback");
               studyPlan.submitTime = planJson.isNull("submitTime") ? 0 : planJson.optLong("submitTime");
               studyPlan.teacherFeedbackTime = planJson.isNull("teacherFeedback") ? 0 : planJson.optLong("teacherFeedbackTime");
               studyPlan.sendUser = planJson.isNull("teacherUsername") ? "" : planJson.optString("teacherUsername");
                //解析关联的微课
               JSONArray courses = planJson.isNull("courses") ? null : planJson.optJSONArray("courses");
               // Each entry of courses becomes a MicroCourseInfo appended to studyPlan.mCourses;
               // that list is kept between calls, so parsing the same plan twice lists its courses
               // twice.
               if(courses != null && courses.length() > 0) {
                   if(studyPlan.mCourses == null) {
                       studyPlan.mCourses = new ArrayList<MicroCourseInfo>();
                   }
                 JSONObject courseJson;
                 for(int i = 0; i < courses.length(); i++) {
                     // optJSONObject gives null for an entry that is not an object; the next
                     // isNull call then throws, the catch returns false, and courses added before
                     // it stay in the list.
                     courseJson = courses.optJSONObject(i);
                                      
                     MicroCourseInfo microCourse = new MicroCourseInfo();
                     microCourse.courseId = ((courseJson.isNull("id")) ? 1 : courseJson.optInt("id"));
                     microCourse.createTime = ((courseJson.isNull("create_time")) ? 0 : courseJson.optLong("create_time"));
                     microCourse.userId = ((courseJson.isNull("user_id")) ? 1 : courseJson.optInt("user_id"));
                     // The role text is mapped to 1, 2 or 3 for teacher, head_master and
                     // edu_admin; an empty or unrecognised value leaves userType at whatever
                     // MicroCourseInfo starts with.
                     String userType = ((courseJson.isNull("user_type")) ? "" : courseJson.optString("user_type"));
                     if (!TextUtils.isEmpty(userType)) {
                       if ("teacher".equals(userType))
                         microCourse.userType = 1;
                       else if ("head_master".equals(userType))
                         microCourse.userType = 2;
                       else if ("edu_admin".equals(userType))
                         microCourse.userType = 3;
                     }
                     microCourse.title = ((courseJson.isNull("title")) ? "" : courseJson.optString("title"));
                     microCourse.description = ((courseJson.isNull("description")) ? "" : courseJson.optString("description"));
                     microCourse.questionIds = ((courseJson.isNull("question_ids")) ? "" : courseJson.optString("question_ids"));
                     microCourse.coverId = ((courseJson.isNull("cover_id")) ? "" : courseJson.optString("cover_id"));
                     microCourse.subjectName = ((courseJson.isNull("subject_name")) ? "" : courseJson.optString("subject_name"));
                     microCourse.knowledgePoint = ((courseJson.isNull("knowledge_point")) ? "" : courseJson.optString("knowledge_point"));
                     microCourse.videoIds = ((courseJson.isNull("video_ids")) ? "" : courseJson.optString("video_ids"));
                     microCourse.price = ((courseJson.isNull("price")) ? 0.0D : courseJson.optDouble("price"));
                     
                     boolean isDraft = ((courseJson.isNull("is_draft")) ? false : courseJson.optBoolean("is_draft"));
                     microCourse.isDraft = (isDraft ? 0 : 1);
                     microCourse.courseCode = ((courseJson.isNull("course_code")) ? "" : courseJson.optString("course_code"));
    
                     microCourse.videoPaths = ((courseJson.isNull("video_paths")) ? "" : courseJson.optString("video_paths"));
                     microCourse.username = ((courseJson.isNull("realname")) ? "" : courseJson.optString("realname"));
                     
                     studyPlan.mCourses.add(microCourse);
                 }
               }
               
               // topicUrl is read after the courses, so an exception inside the course loop leaves
               // it unchanged for this parse.
               studyPlan.topicUrl = planJson.isNull("topicUrl") ? "" : planJson.optString("topicUrl");
            } else {
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds a new StudyPlanInfoForNew for each array entry with the same null-to-default rule as
     * parseStudyPlan, without courses, sender or topic URL, and appends it to studyPlans. Returns
     * true when the list is non-empty afterwards; a null or empty array, or an exception, returns
     * false, though plans appended before the exception remain in the list.
     */
    private boolean parseStudyPlans(JSONArray studyPlanItems) {
    	boolean ret = false;
        try {
        	if(studyPlanItems != null && studyPlanItems != null){
        		if(studyPlanItems.length() > 0){
        			if(studyPlans == null)
        				studyPlans = new ArrayList<StudyPlanInfoForNew>();
        			JSONObject studyPlanJson = null;
        			// This local hides the field of the same name, so the single-plan field used
        			// by type 2 is untouched here.
        			StudyPlanInfoForNew studyPlan;
        			for(int i = 0; i < studyPlanItems.length(); i++){
        				studyPlan = new StudyPlanInfoForNew();
        				studyPlanJson = studyPlanItems.optJSONObject(i);
        				studyPlan.studyPlanId = (studyPlanJson.isNull("id")) ? 0 : studyPlanJson.optInt("id");
        				studyPlan.teacherId = (studyPlanJson.isNull("teacherId")) ? 0 : studyPlanJson.optInt("teacherId");
        				studyPlan.title = (studyPlanJson.isNull("title")) ? "" : studyPlanJson.optString("title");
        				studyPlan.subjectName = (studyPlanJson.isNull("subjectName")) ? "" : studyPlanJson.optString("subjectName");
        				studyPlan.remark = (studyPlanJson.isNull("remark")) ? "" : studyPlanJson.optString("remark");
        				studyPlan.startTime = (studyPlanJson.isNull("startTime")) ? 0 : studyPlanJson.optLong("startTime");
        				studyPlan.endTime = (studyPlanJson.isNull("endTime")) ? 0 : studyPlanJson.optLong("endTime");
        				studyPlan.createTime = (studyPlanJson.isNull("createTime")) ? 0 : studyPlanJson.optLong("createTime");
        				studyPlan.attachmentIds = (studyPlanJson.isNull("attachmentIds")) ? "" : studyPlanJson.optString("attachmentIds");
        				studyPlan.courseIds = (studyPlanJson.isNull("courseIds")) ? "" : studyPlanJson.optString("courseIds");
        				studyPlan.receiverId = (studyPlanJson.isNull("receiverId")) ? 0: studyPlanJson.optInt("receiverId");
        				studyPlan.topicId = (studyPlanJson.isNull("topicId")) ? 0: studyPlanJson.optInt("topicId");
        				studyPlan.submitFlag = (studyPlanJson.isNull("submitFlag")) ? 0 : studyPlanJson.optInt("submitFlag");
        				studyPlan.teacherFeedback = (studyPlanJson.isNull("teacherFeedback")) ? "" : studyPlanJson.optString("teacherFeedback");
        				studyPlan.studentFeedback = (studyPlanJson.isNull("studentFeedback")) ? "" : studyPlanJson.optString("studentFeedback");
        				studyPlan.submitTime = (studyPlanJson.isNull("submitTime")) ? 0 : studyPlanJson.optLong("submitTime");
        				studyPlan.teacherFeedbackTime = (studyPlanJson.isNull("teacherFeedback")) ? 0 : studyPlanJson.optLong("teacherFeedbackTime");
        				studyPlans.add(studyPlan);
        			}
        			if(studyPlans.size() > 0)
        				ret = true;
        		}
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
