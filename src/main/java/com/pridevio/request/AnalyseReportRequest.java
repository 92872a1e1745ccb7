/*
 * Fetches a pupil's analysis report for one subject. run posts the subject type and pupil id and
 * checks the response flag. On success it turns the data object into a list of report categories,
 * each holding its sub-items, and fires event 210; any failure fires 211. parseReports builds up
 * to four categories in a fixed order and hands each JSON array to parseSubItems, which fills that
 * category's item list.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.log.Logger;
import com.pridevio.model.AnalyseReportInfo;
import com.pridevio.model.AnalyseReportSubItemInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyseReportRequest extends BaseRequest {
	private Context context;
	private int  pupilId;
	private String subjectType;
	
	/**
	 * Stays null until a response with flag 0 and a data object is parsed. After that it holds
	 * only the categories whose arrays were present and non-empty, so it may be empty.
	 */
	private List<AnalyseReportInfo> analyseReports;
	
	
	public List<AnalyseReportInfo> getAnalyseReports() {
		return analyseReports;
	}

	public AnalyseReportRequest(Context context, int pupilId,
			String subjectType) {
		super(AppConfig.getInstance().getBaseUrl());
		this.context = context;
		this.pupilId = pupilId;
		this.subjectType = subjectType;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("subjectType", subjectType);
			map.put("pupilId", String.valueOf(pupilId));
			Logger.debug("ReqGetAnalyseReportForSubject--map=" + map);
			String result = NetworkUtils.post(this, map);
			Logger.debug("ReqGetAnalyseReportForSubject--result=" + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject object = new JSONObject(result);
				// A missing or null flag counts as 1, so only an explicit 0 is success.
				// getJSONObject throws when data is absent, and the catch turns that into event
				// 211.
				int flag = object.isNull("flag") ? 1: object.optInt("flag");
				if (flag == 0) {
					JSONObject jsonObjData = object.getJSONObject("data");
					parseReports(jsonObjData);
					dispatchEvent(210,this); // 成功
				} else {
					dispatchEvent(211,this); // 失败
				}
			} else {
				dispatchEvent(211,this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("ReqGetAnalyseReportForSubject--e:"+e);
			dispatchEvent(211,this);
		}
	}
	
	
	/**
	 * Categories are appended in the order mastery, question type, error cause, importance, each
	 * tagged with its fixed Chinese label. A JSONException from a malformed element stops the
	 * remaining categories. It is caught here, so the list keeps the categories already added and
	 * run still fires the success event.
	 */
	private void parseReports(JSONObject jsonObjData) {
		if(jsonObjData != null){
			analyseReports = new ArrayList<AnalyseReportInfo>();
			try{
				JSONArray jsonArrayMastery = null;
				if(!jsonObjData.isNull("isLearn")){
					jsonArrayMastery = jsonObjData.getJSONArray("isLearn");
				}
				// A null or empty array adds no category at all rather than an empty one.
				if(jsonArrayMastery != null && jsonArrayMastery.length() > 0){
					AnalyseReportInfo masteryInfo = new AnalyseReportInfo();
					masteryInfo.type = "掌握情况";
					parseSubItems(jsonArrayMastery,masteryInfo);
					analyseReports.add(masteryInfo);
				}
				
				JSONArray jsonArrayTexing= null;
				if(!jsonObjData.isNull("tx")){
					jsonArrayTexing = jsonObjData.getJSONArray("tx");
				}
				if(jsonArrayTexing != null && jsonArrayTexing.length() > 0){
					AnalyseReportInfo texingInfo = new AnalyseReportInfo();
					texingInfo.type = "题型";
					parseSubItems(jsonArrayTexing,texingInfo);
					analyseReports.add(texingInfo);
				}
				
				JSONArray jsonArrayFault = null;
				if(!jsonObjData.isNull("fault_analysis")){
					jsonArrayFault = jsonObjData.getJSONArray("fault_analysis");
				}
				if(jsonArrayFault != null && jsonArrayFault.length() > 0){
					AnalyseReportInfo faultInfo = new AnalyseReportInfo();
					faultInfo.type = "错因分析";
					parseSubItems(jsonArrayFault,faultInfo);
					analyseReports.add(faultInfo);
				}
				
				JSONArray jsonArrayImportance = null;
				if(!jsonObjData.isNull("importance")){
					jsonArrayImportance = jsonObjData.getJSONArray("importance");
				}
				if(jsonArrayImportance != null && jsonArrayImportance.length() > 0){
					AnalyseReportInfo importanceInfo = new AnalyseReportInfo();
					importanceInfo.type = "重要程度";
					parseSubItems(jsonArrayImportance,importanceInfo);
					analyseReports.add(importanceInfo);
				}
				
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sets the category's item list to one item per array element. avg, value and sum default to
	 * 0, and name to an empty string, when null. For example, {"name":"x","avg":3} gives title x,
	 * avg 3, value 0, sum 0. An element that is not an object makes getJSONObject throw, so the
	 * caller never adds that category.
	 */
	private void parseSubItems(JSONArray jsonArray, AnalyseReportInfo masteryInfo) throws JSONException{
		if(jsonArray != null && jsonArray.length() > 0){
			ArrayList<AnalyseReportSubItemInfo> subItemInfos = new ArrayList<AnalyseReportSubItemInfo>();
			for(int i =0; i < jsonArray.length(); i++){
				AnalyseReportSubItemInfo subItemInfo = new AnalyseReportSubItemInfo();
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				subItemInfo.avg = (int) (jsonObj.isNull("avg") ? 0 :  jsonObj.optInt("avg"));
				subItemInfo.value = (int) (jsonObj.isNull("value") ? 0 :  jsonObj.optInt("value"));
				subItemInfo.title = (jsonObj.isNull("name") ? "" : jsonObj.optString("name"));
				subItemInfo.sum = (int) (jsonObj.isNull("sum") ? 0 :  jsonObj.optInt("sum"));
				subItemInfos.add(subItemInfo);
			}
			masteryInfo.subItemInfos = subItemInfos;
		}
		
	}
}
