/*
 * Fetches course counts for one pupil, grouped either by subject or by knowledge point, depending
 * on which constructor chose the endpoint and query mode. run posts the pupil id, plus the
 * knowledge points in knowledge mode, through NetworkUtils.executeFormRequest, and
 * parseSubjectCounts turns the data array into SubjectAndMicNumber entries kept in subjectCounts.
 * Success reports 336 even when the array is empty; failure reports 337 and may replace
 * errorMessage with the server's msg.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.SubjectAndMicNumber;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectCountRequest extends BaseRequest {
    
    private static final int QUERY_BY_SUBJECTS = 1;
    private static final int QUERY_BY_KNOWLEDGE_POINTS = 2;
    
    private int queryMode;
    private int pupilId;
    private String knowledgePoints;
    /**
     * Returned by getErrorMessage when the server sends no msg, or when the request fails before
     * any reply is read.
     */
    private String errorMessage = "获取信息失败";
    /**
     * Created once and only appended to, so running the same instance twice lists each count
     * twice.
     */
    private List<SubjectAndMicNumber> subjectCounts = new ArrayList<SubjectAndMicNumber>();
    
    /**
     * Subject mode: only pupilId is sent.
     */
    public SubjectCountRequest(int pupilId) {
        super(AppConfig.SERVER + "/course/countByPupilGroupBySubject.json");
        this.pupilId = pupilId;
        queryMode = QUERY_BY_SUBJECTS;
    }
    
    /**
     * Knowledge mode: knowledgePoints is sent under the subjectNames key, and left out when it is
     * null or empty.
     */
    public SubjectCountRequest(int pupilId, String knowledgePoints) {
        super(AppConfig.SERVER + "/course/countByPupilGroupByKnowledge.json");
        this.pupilId = pupilId;
        this.knowledgePoints = knowledgePoints;
        queryMode = QUERY_BY_KNOWLEDGE_POINTS;
    }
    
    public List<SubjectAndMicNumber> getSubjectCounts() {
        return subjectCounts;
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void run() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            switch (queryMode) {
                case QUERY_BY_SUBJECTS:
                    params.put("pupilId", String.valueOf(pupilId));
                    break;
                case QUERY_BY_KNOWLEDGE_POINTS:
                    params.put("pupilId", String.valueOf(pupilId));
                    if (!TextUtils.isEmpty(knowledgePoints)) {
                        params.put("subjectNames", knowledgePoints);
                    }
                    break;
                default:
                    break;
            }
            Logger.debug("--001----ReqGetSubjectAndMicNumber--" + params.toString());
            String result = NetworkUtils.executeFormRequest(this, params);

            Logger.debug("--002-----ReqGetSubjectAndMicNumber----result = " + result);
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultObject = new JSONObject(result);
                // getInt and getJSONArray throw when flag is not numeric or when data is missing
                // under flag 0; the catch turns either into 337.
                int flag = resultObject.isNull("flag") ? -1:resultObject.getInt("flag");
                if(flag == 0){
                	JSONArray subjectCountsArray = resultObject
                		.getJSONArray("data");
                	if(subjectCountsArray != null && subjectCountsArray.length()>0){
                		parseSubjectCounts(subjectCountsArray);
                	}
                	notifyResult(336, this);
                }else{
                	errorMessage = (resultObject.isNull("msg")) ? errorMessage : resultObject
            				.optString("msg");
                	notifyResult(337, this);
                }
            } else
                notifyResult(337, this);
        } catch (Exception e) {
            notifyResult(337, this);
            e.printStackTrace();
        }
    }
    
    /**
     * Reads entries in order and stops at the first whose num is 0 or missing, so later entries
     * are dropped even if they have counts; for nums 5, 0, 3 only the first entry is kept.
     */
    private void parseSubjectCounts(JSONArray subjectCounts) {
    	SubjectAndMicNumber s;
    	JSONObject tempJson = null;
		int number = subjectCounts.length();
		for (int j = 0; j < number; j++) {
			s = new SubjectAndMicNumber();
			try {
				tempJson = subjectCounts.getJSONObject(j);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			s.micNumber = (tempJson.isNull("num")) ? 0
                                : tempJson.optInt("num");
			if (s.micNumber == 0)// 微课数量为零时停止解析
				break;
			// Subject mode fills subjectName and subjectType; knowledge mode fills only
			// knowledgePoint.
			switch(queryMode){
				case QUERY_BY_SUBJECTS:
					s.subjectName = (tempJson.isNull("subjectName")) ? ""
		                            : tempJson.optString("subjectName");
					s.subjectType = (tempJson.isNull("subjectType")) ? ""
		                            : tempJson.optString("subjectType");
					break;
				case QUERY_BY_KNOWLEDGE_POINTS:
					s.knowledgePoint = (tempJson.isNull("knowledge")) ? ""
							                    : tempJson.optString("knowledge");
					break;
				default:
					break;
			}

			this.subjectCounts.add(s);
		}
    }
}
