/*
 * Loads a pupil's learning analysis: overall score, topic count, study time and efficiency, each
 * with a ranking, plus a per-subject ability table. run sends the pupil id and checks the reply's
 * flag. On flag zero it hands the data object to parseAnalyseInfo, which fills the summary and
 * then feeds each ability entry to setSubjectAbility. The getters are read after notifyResult
 * reports 313. A non-zero flag, a null reply or an exception reports 320, and a non-zero flag puts
 * the server's msg into errorMessage when one is given.
 */
package com.pridevio.request;

import android.util.Log;

import com.pridevio.common.AnalyseSummary;
import com.pridevio.common.AppConfig;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LearnAnalyseRequest extends BaseRequest{
	
	private int pupilId;
	private AnalyseSummary analyseInfo;
	/**
	 * Stays null until the zhnl array is read; after that it holds nine slots in the order
	 * chinese, math, english, physics, chemistry, biology, politics, history, geography.
	 */
	private int[] abilities;
	/**
	 * Three slots that mirror the first three entries of abilities; allocated up front, so it
	 * reads as zeros when no ability arrives.
	 */
	private int[] mainAbilities;
	private String errorMessage = "获取信息失败";
	
	public LearnAnalyseRequest(int pupilId){
        super(AppConfig.getInstance().getLearnAnalyseUrl());
		this.pupilId = pupilId;
		this.analyseInfo = new AnalyseSummary();
		this.mainAbilities = new int[3];
	}
	
	public AnalyseSummary getAnalyseInfo(){
		return analyseInfo;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	public int[] getAbilities(){
		return abilities;
	}
	
	public int[] getMainAbilities(){
		return mainAbilities;
	}
	
	@Override
	public void run(){
		try{
			HashMap<String,String> paramsMap = new HashMap<String,String>();

			paramsMap.put("pupilId", String.valueOf(pupilId));
			
			Log.d("info", "-----ReqGetLearnAnalyseInfo" + "----map = " + paramsMap.toString());
			
			String result = NetworkUtils.sendRequest(this, paramsMap);
			Log.d("info", "-----ReqGetLearnAnalyseInfo" + "----result = " + result);
			// Only null is rejected here; an empty string reaches the JSONObject constructor,
			// throws, and ends in 320 through the catch.
			if(result != null){
				JSONObject reObj = new JSONObject(result);
				int flag = reObj.isNull("flag") ? -1 : reObj.optInt("flag");
				
		        if(flag == 0){
		        	// A missing data object throws and yields 320 without any parsing.
		        	JSONObject dataObj = reObj.getJSONObject("data");
		        	if(dataObj != null){
		        		parseAnalyseInfo(dataObj);
		        	}
		        	notifyResult(313, this);
		        }else{
		        	errorMessage = reObj.isNull("msg") ? errorMessage : reObj.optString("msg");
		        	notifyResult(320, this);
		        }
		        
			}else{
				notifyResult(320, this);
			}
		}catch(Exception e){
			notifyResult(320, this);
			e.printStackTrace();
		}
	}
	
	private void parseAnalyseInfo(JSONObject json){
		// Absent or null fields fall back to 0, so a zero score cannot be told apart from a
		// missing one.
		this.analyseInfo.score = json.isNull("count_zhdf") ? 0 : json.optInt("count_zhdf");
        this.analyseInfo.ranking = json.isNull("rank_zhdf") ? 0 : json.optInt("rank_zhdf");
        this.analyseInfo.topicCount = json.isNull("count_topic") ? 0 : json.optInt("count_topic");
        this.analyseInfo.topicCountRanking = json.isNull("rank_topic") ? 0 : json.optInt("rank_topic");
        this.analyseInfo.learnTime = json.isNull("learn_time") ? 0 : json.optLong("learn_time");
        this.analyseInfo.learnTimeRanking = json.isNull("rank_learn_time") ? 0 : json.optInt("rank_learn_time");
        this.analyseInfo.efficiency = json.isNull("study_efficiency_value") ? 0 : json.optInt("study_efficiency_value");
        this.analyseInfo.efficiencyRanking = json.isNull("rank_study_efficiency_value") ? 0 : json.optInt("rank_study_efficiency_value");
        
        try{
        	// Fetched before the array is allocated: if zhnl is missing, the exception skips the
        	// allocation, abilities stays null, and run still reports 313.
        	JSONArray arrAbility = json.getJSONArray("zhnl");
        	abilities = new int[9];
        	int length = arrAbility.length();
        	for(int i = 0; i < length; i++){
        		JSONObject item = arrAbility.getJSONObject(i);
        		String subjectType = item.isNull("subjectType") ? "" : item.getString("subjectType");
        		int ability = item.isNull("ability") ? 0 : item.optInt("ability");
        		// For example, an entry with subjectType "math" and ability 80 sets abilities[1]
        		// and mainAbilities[1] to 80; an error on one entry stops the loop but keeps the
        		// entries already stored.
        		setSubjectAbility(subjectType,ability);
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	
	/**
	 * Unknown subject names are ignored, and a subject listed twice keeps the later value.
	 */
	private void setSubjectAbility(String subjectType, int ability){
		if("chinese".equals(subjectType)){
			this.abilities[0] = ability;
			this.mainAbilities[0] = ability;
		}else if("math".equals(subjectType)){
			this.abilities[1] = ability;
			this.mainAbilities[1] = ability;
		}else if("english".equals(subjectType)){
			this.abilities[2] = ability;
			this.mainAbilities[2] = ability;
		}else if("physics".equals(subjectType)){
			this.abilities[3] = ability;
		}else if("chemistry".equals(subjectType)){
			this.abilities[4] = ability;
		}else if("biology".equals(subjectType)){
			this.abilities[5] = ability;
		}else if("politics".equals(subjectType)){
			this.abilities[6] = ability;
		}else if("history".equals(subjectType)){
			this.abilities[7] = ability;
		}else if("geography".equals(subjectType)){
			this.abilities[8] = ability;
		}
	}
}
