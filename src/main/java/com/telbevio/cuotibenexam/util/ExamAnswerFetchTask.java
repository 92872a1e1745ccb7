/*
 * Posts an exam-answer query to the server and turns the returned exam records into list rows for
 * display. run sends selectFilter as JSON under the form key params, keeps the reply's result
 * array in answerArray, and reports an outcome code through notifyResult. A caller then reads
 * getAnswerArray and passes the array to parseExamInfo. parseExamInfo appends one map per record
 * to the shared resultList, choosing a subject icon, score text and day label. resultList is not
 * cleared here, so each parse call adds to the rows already present.
 */
package com.telbevio.cuotibenexam.util;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.SendSecretRequest;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamAnswerFetchTask extends BaseRequest{

	private ExamAnswerInfo answerInfo;

    /**
     * Only mode 1 builds the request body; with any other mode run posts an empty params map.
     */
    private  int mode = 1;
    
    private  String selectFilter;
    
    private JSONArray answerArray;
    
    /**
     * Day labels that parseExamInfo picks by index: 0 for under one day old, 1 for one to two
     * days, 2 for anything else.
     */
    private String[] dayLabels = new String[] { "今天", "昨天", "过去" };
    
    /**
     * Rows shared by every parseExamInfo call; entries accumulate until a caller replaces the list
     * through setResultList.
     */
    List<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
    
    public ExamAnswerFetchTask(ExamAnswerInfo answerInfo) {
		super(AppConfig.getInstance().get(SendSecretRequest.class.toString()));
		this.answerInfo = answerInfo;
	}
    
    /**
     * Both constructors use the request configuration stored in AppConfig under
     * SendSecretRequest's class string; only this one sets the filter that run sends.
     */
    public ExamAnswerFetchTask(String selectFilter) {
		super(AppConfig.getInstance().get(SendSecretRequest.class.toString()));
		this.selectFilter = selectFilter;
	}
    
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	
	public List<HashMap<String, Object>> getResultList() {
		return resultList;
	}

	public void setResultList(List<HashMap<String, Object>> resultList) {
		this.resultList = resultList;
	}

	@Override
	public void run() {
		try {
			JSONObject RequestExamAnswerInfo = new JSONObject();
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonObject = new JSONObject();
			if(mode ==1){
				jsonObject.put("dataType","getExamAnswerInfo");
				jsonObject.put("ExamAnswerSelect", selectFilter);
				params.put("params",jsonObject.toString());
				
			}
			
			
			String response = NetworkUtils.post(this, params);
			Log.d("fetchlog", "RequestGetExamAnswerInfoRequestGetExamAnswerInfo:" + response);
			
			if (!TextUtils.isEmpty(response)) {
				JSONObject result = new JSONObject(response);
				// A missing or null flag counts as 1, so only an explicit 0 takes the result
				// branch.
				int flag = result.isNull("flag") ? 1 : result.optInt("flag");
				
			// Outcome codes: 164 when flag is 0, 185 when msg equals NO_AUTH, 165 for other
			// nonzero flags, 138 for an empty response, and 122 for any exception. A flag-0 reply
			// without a result array reaches 122 because the log call below then throws.
			if(flag == 0 ){
	    		//正确
				answerArray = result.optJSONArray("result");
				
				Log.v("examlog", "RequestGetExamAnswerInfojsonObjects"+answerArray.toString());
				notifyResult(164, this);
			}else{
		      String msg =result.isNull("msg")? null : result.optString("msg");
		      if("NO_AUTH".equals(msg)){
		    	  //权限错误
		    	  notifyResult(185, this);
		      }else{
				//没有获取到
				 notifyResult(165, this);
		      }
			}
			} else {
				// 没有返回数据
				notifyResult(138, this);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			notifyResult(122, this);
		}
	}
	
	

	/**
	 * Appends display rows for each record in answerArray to resultList and returns that same
	 * list. The array must be non-null, because its length is logged before the null check. When
	 * fromFirst is false, a fixed leading row with the shouled_exam drawable and the first day
	 * label is added ahead of the records.
	 */
	public List<HashMap<String, Object>> parseExamInfo(JSONArray answerArray,boolean fromFirst){
		
		Log.v("examlog", "parseExamInfo"+answerArray.length());
		Log.v("examlog", "parseExamInfoparseExamInfo"+answerArray.toString());
		
		if(fromFirst == false){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("photo", R.drawable.shouled_exam);
			map.put("stoptime", "创建邀约考试");
			map.put("date", "今天");
			resultList.add(map);
		}
		
		if (answerArray != null) {
			int length = answerArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject;
				// A record that is not a JSON object throws JSONException here; it is printed and
				// skipped, and the loop goes on.
				try {
					jsonObject = answerArray.getJSONObject(i);

					// Each field falls back to an empty string or 0 when absent or JSON null, so
					// the later equals and length calls never see null.
					String mSupjectType = jsonObject.isNull("msubjectType") ? "" : jsonObject.optString("msubjectType");
							
					
					
					String mPresentTime = jsonObject.isNull("mexamTimeDate")?"":jsonObject.optString("mexamTimeDate");
												
					long mexamTime =jsonObject.isNull("mexamTime") ? 0:jsonObject.optLong("mexamTime");	
					
					String mexamParent = jsonObject.isNull("mexamParent") ? "" : jsonObject.optString("mexamParent");
			
					String mexamPupil = jsonObject.isNull("mexamPupil")? "" : jsonObject.optString("mexamPupil");
					int minviteExamScore =jsonObject.isNull("minviteExamScore") ? 0 : jsonObject.optInt("minviteExamScore");
					int mselfExamScore =jsonObject.isNull("mselfExamScore") ? 0 : jsonObject.optInt("mselfExamScore");
			
					String mExamType =jsonObject.isNull("mexamType") ? "" : jsonObject.optString("mexamType");	
					
					String mExamStatus =jsonObject.isNull("mexamStatus")? "" : jsonObject.optString("mexamStatus");
					
					Log.v("examlog", "parseExamInfoparseExamInfo mExamStatus"+mExamStatus);
					
					
					
					
					int logoResId = getSubjectLogo(mSupjectType); 
	                HashMap<String, Object> map = new HashMap<String, Object>();
	                map.put("photo", logoResId);
	                map.put("starttime", "名称：" + mSupjectType);
	                // Keeps only the first 10 characters, e.g. a 19-character timestamp string
	                // becomes its leading 10; shorter values are used whole.
	                if(mPresentTime.length()>=10){
	                	mPresentTime = mPresentTime.substring(0, 10);
	                }
	                map.put("stoptime", "完成日期：" +mPresentTime);
	                
	                // For both invite types the invite score replaces the self score, and that
	                // replaced value is also what examScore stores below.
	                if(mExamType.equals("pupilinvite")||mExamType.equals("parentinvite")){
	                	mselfExamScore = minviteExamScore;
	                }
	                
	               // Only status examscored shows the score; every other status, including an
	               // empty one, gets the fixed not-yet-examined text.
	               if(mExamStatus.equals("examscored")){
	                  map.put("presentCount", "分数：" +mselfExamScore);
	               }else{
	            	   map.put("presentCount", "尚未考试");
	               }
                
                
                map.put("examParent", mexamParent);
                map.put("examPupil",mexamPupil);
                map.put("examScore",mselfExamScore);
                map.put("examType",mExamType);
                map.put("subject", mSupjectType);
                map.put("examKey", jsonObject.optString("mexamKey"));
                // Age in milliseconds; a missing mexamTime of 0 makes this roughly the current
                // epoch time, which lands in the third label.
                long examtimediff = System.currentTimeMillis() - mexamTime;
                Log.v("examlog", "examtimediffexamtimediff"+examtimediff);
                // One day is 86,400,000 ms and two days are 172,800,000 ms, both within int range.
                // E.g. a record 30 hours old gives 108,000,000, which passes the second test. An
                // age of exactly one day fails both strict comparisons and falls to the third
                // label. Negative ages, from future times, get the first label.
                if (examtimediff < (1000 * 60 * 60 * 24)) {
                    map.put("date", dayLabels[0]);
                } else if (examtimediff > (1000 * 60 * 60 * 24) && examtimediff < 2*(1000 *60*60*24)) {
                    map.put("date", dayLabels[1]);
                } else {
                    map.put("date", dayLabels[2]);
                }
                resultList.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return resultList;
	}
	
	 /**
	  * Maps nine subject names to their small logo drawables; null or any other name returns 0.
	  */
	 private int getSubjectLogo(String subject) {
			int logoRes = 0;
			Log.v("examlog", "setTopicLogo" + subject);
			if (subject != null) {
				// 设置学科名称小logo
				if ("语文".equals(subject)) {
					// 学科名称小图标
					logoRes = R.drawable.top_logo_chinese;
				} else if ("数学".equals(subject)) {
					logoRes = R.drawable.top_logo_math;
				} else if ("英语".equals(subject)) {
					logoRes = R.drawable.top_logo_english;
				} else if ("物理".equals(subject)) {
					logoRes = R.drawable.top_logo_physics;
				} else if ("化学".equals(subject)) {
					logoRes = R.drawable.top_logo_chemistry;
				} else if ("政治".equals(subject)) {
					logoRes = R.drawable.top_logo_politics;
				} else if ("历史".equals(subject)) {
					logoRes = R.drawable.top_logo_history;
				} else if ("生物".equals(subject)) {
					logoRes = R.drawable.top_logo_biology;
				} else if ("地理".equals(subject)) {
					logoRes = R.drawable.top_logo_geography;
				} 
				}
			return logoRes;
	 }
		
	   /**
	    * Returns the array stored by run's flag-0 branch or by setAnswerArray; it is null before
	    * either.
	    */
	   public JSONArray getAnswerArray() {
			if(answerArray!=null){
				Log.v("examlog", "getmjsonObjects"+answerArray.toString());
			}
			return answerArray;
		}
		public void setAnswerArray(JSONArray mjsonObjects) {
			this.answerArray = mjsonObjects;
		}
}
