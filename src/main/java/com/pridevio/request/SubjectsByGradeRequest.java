/*
 * Loads the subject list for a grade and either keeps full SubjectInfo entries, saving them
 * through CommonUtils.saveSubjects, or keeps only the names of subjects that support answering, as
 * chosen by setSupportAnswerOnly before run. Both results are read back through the getters after
 * success code 105; failures report 106.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectsByGradeRequest extends BaseRequest {
	List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
	private int gradeId;
	private UserInfo user;
	/**
	 * Replaced by a new list on each answer-only parse, and null until the first one.
	 */
	private List<String> supportedSubjectNames;
	/**
	 * Must be set before run; it decides which parser handles the data array.
	 */
	private boolean supportAnswerOnly;

	public SubjectsByGradeRequest(int gradeId, UserInfo user) {
		super(AppConfig.getInstance().getUrlForClass(SubjectsByGradeRequest.class.toString()));
		this.user = user;
		this.gradeId = gradeId;
	}
	
	public void setSupportAnswerOnly(boolean supportAnswerOnly) {
		this.supportAnswerOnly = supportAnswerOnly;
	}
	
	public List<String> getSupportedSubjectNames() {
		return supportedSubjectNames;
	}

	public List<SubjectInfo> getSubjects() {
		return subjects;
	}

	@Override
	public void run() {
		super.run();
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("dataType", "find_subjects");
		// A negative grade id is sent as an empty gradeId value rather than being omitted.
		if(gradeId >= 0)
			params.put("gradeId", String.valueOf(gradeId));
		else
			params.put("gradeId", "");
		
		try {
			Log.d("devuser", "--------ReqGetSubjectsByGrade--map = " + params.toString());
			String result = NetworkUtils.executeFormRequest(this, params);

			Log.d("devuser", "--------ReqGetSubjectsByGrade--result = " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject responseJson = new JSONObject(result);
				// A missing flag defaults to 1, which counts as failure.
				int errorCode = responseJson.isNull("flag") ? 1
						: responseJson.optInt("flag");

				if (errorCode == 0) {//有数据
					JSONArray subjectsJsonArray = responseJson
							.getJSONArray("data");
					// An empty array still reports 105 with nothing parsed, while a missing data
					// key makes getJSONArray throw and reports 106.
					if (subjectsJsonArray != null
							&& subjectsJsonArray.length() > 0) {
						// 如果仅仅要支持作答的科目，则解析后不存。否则，存案；
						if (supportAnswerOnly) {
							parseSupportedSubjects(subjectsJsonArray);
						} else {
							parseSubjects(subjectsJsonArray);
						}
					}
					notifyResult(105, this);
				} else {
					notifyResult(106, this);
				}
			} else
				notifyResult(106, this);
		} catch (Exception e) {
			notifyResult(106, this);
			e.printStackTrace();
		}
	}

        /**
         * Adds the subjectName of each entry whose supportAnswer is true, using an empty string
         * when the name is null; an entry that is not an object or has a non-boolean supportAnswer
         * is skipped by the per-entry catch.
         */
        private void parseSupportedSubjects(JSONArray jsonArray) {
            supportedSubjectNames = new ArrayList<String>();
            JSONObject jsonTemp;
            boolean ifSupportAnswer;
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
            	try {
            		jsonTemp = jsonArray.getJSONObject(i);
            		ifSupportAnswer = jsonTemp.isNull("supportAnswer") ? false
            				: jsonTemp.getBoolean("supportAnswer");
            		if (ifSupportAnswer) {
            			String subjectName = jsonTemp.isNull("subjectName") ? ""
								: jsonTemp.optString("subjectName");
            			supportedSubjectNames.add(subjectName);
            		}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }
	
    /**
     * Appends every entry to subjects, skipping only ones that throw, then saves the whole list
     * for the user, so entries left from an earlier run of this instance are saved again.
     */
    private void parseSubjects(JSONArray jsonArray) {
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            SubjectInfo subjectTemp = new SubjectInfo();
    		try {
    			JSONObject jsonTemp = jsonArray.getJSONObject(i);
    			subjectTemp.subjectName = jsonTemp.isNull("subjectName") ? ""
                                : jsonTemp.optString("subjectName");
    			subjectTemp.subjectType = jsonTemp.isNull("subjectType") ? ""
                        : jsonTemp.optString("subjectType");
    			subjects.add(subjectTemp);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
        
        //科目存库
        CommonUtils.saveSubjects(subjects, user);
    }
	
}
