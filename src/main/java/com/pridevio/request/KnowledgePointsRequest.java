/*
 * Fetches knowledge points for one subject, grade and version from a server and hands them to the
 * session manager for storage. The caller builds the request, then `run` sends it and parses the
 * reply into two lists that the getters expose. One list holds every item as a
 * KnowledgePointsInfo; the other holds only the grade-matching items as sortable entries. The
 * outcome is reported through `notifyResult`: 185 when the server says `NO_AUTH`, 151 on failure,
 * or 152 once the storage callback succeeds.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.InsertCallback;
import com.pridevio.common.KnowledgePointsInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgePointsRequest extends BaseRequest{
	private SubjectInfo subjectInfo;
	private Context context;
	private List<ItemDefineSortData> sortItems = new ArrayList<ItemDefineSortData>();
	private List<KnowledgePointsInfo> knowledgePoints = new ArrayList<KnowledgePointsInfo>();
	private String grade;
	private String version;
	
	public List<ItemDefineSortData> getSortItems(){
		return this.sortItems;
	}
	
	public List<KnowledgePointsInfo> getKnowledgePoints(){
		return this.knowledgePoints;
	}

    public KnowledgePointsRequest(Context context, SubjectInfo subjectInfo, String grade, String version) {
        // The endpoint URL is looked up in AppConfig using the string form of this class as the
        // key.
        super(AppConfig.getInstance().getRequestUrl(KnowledgePointsRequest.class.toString()));
        this.subjectInfo = subjectInfo;
        this.context = context;
        this.grade = grade;
        this.version = version;
    }

	@Override
	public void run(){
		// Any exception from building, sending or parsing falls to the catch below and is reported
		// as 151.
		try{
			HashMap<String,String> paramsMap = new HashMap<String,String>();
			JSONObject params = new JSONObject();
			
			// Only non-empty values are sent, so the server receives no empty fields.
			if(subjectInfo != null && !TextUtils.isEmpty(subjectInfo.subjectType)){
				params.put("subjectType", subjectInfo.subjectType);
			}
			
			if(!TextUtils.isEmpty(grade)){
				params.put("grade", grade);
			}
			
			if(!TextUtils.isEmpty(version)){
				params.put("version", version);
			}
			
			params.put("dataType", "getKnowledgePoints");
			
			// The whole JSON object travels as one form value named `params`, with a fixed
			// `dataType` telling the server which query to run.
			paramsMap.put("params", params.toString());
			
			Log.d("info", "----------reqGetKnowledge map = " + paramsMap.toString());
			// The network call blocks until a reply arrives, so `run` must be called off the UI
			// thread.
			String result = NetworkUtils.sendRequest(this,paramsMap);
			
			Log.d("info", "----------reqGetKnowledge result = " + result);
	        if(!TextUtils.isEmpty(result)){
	        	
	        	JSONObject reObj = new JSONObject(result);
			   	// A missing or null `flag` becomes -1, so only an explicit 0 counts as success.
			   	int flag = reObj.isNull("flag") ? -1 : reObj.optInt("flag");
			   	
	        	if(flag != 0){
	        		String errorMsg = reObj.isNull("msg") ? null : reObj.optString("msg");
	        		if("NO_AUTH".equals(errorMsg)){
	        			notifyResult(185, this);
	        		}else{
	        			notifyResult(151, this);
	        		}
	        	}else{
	        		JSONArray arrData = reObj.optJSONArray("knowledgePoints");
	        		if(arrData != null){
	        			int length = arrData.length();
	        			for(int i = 0; i < length; i++){
	        				JSONObject item = arrData.getJSONObject(i);
	        				ItemDefineSortData sortItem = new ItemDefineSortData();
	        				KnowledgePointsInfo kpItem = new KnowledgePointsInfo();
                            // The id and pid are stored as strings for the sort item, with "-1"
                            // when absent. For example, id 12 and pid 3 become "12" and "3".
                            sortItem.setId(item.isNull("id") ? "-1" : (item.optInt("id") + ""));
                            kpItem._id = item.isNull("_id") ? -1 : item.optInt("_id");
                            sortItem.setPid(item.isNull("pid") ? "-1" : (item.optInt("pid") + ""));
                            kpItem.id = item.isNull("id") ? -1 : item.optInt("id");
                            kpItem.level = item.isNull("level") ? -1 : item.optInt("level");
                            kpItem.pid = item.isNull("pid") ? -1 : item.optInt("pid");
                            sortItem.setName(item.isNull("content") ? "" : item.optString("content"));
                            kpItem.content = item.isNull("content") ? "" : item.optString("content");
                            kpItem.subjectType = item.isNull("subjectType") ? "" : item.optString("subjectType");
                            kpItem.grade = item.isNull("grade") ? "" : item.optString("grade");
                            kpItem.version = item.isNull("version") ? "" : item.optString("version");
                            // Every parsed item goes into knowledgePoints; only the grade filter
                            // below decides membership in sortItems.
                            knowledgePoints.add(kpItem);
                            
                            //年级为空或包含当前年级时加入列表；否则只有英语科目且当前年级包含“雅思”时才加入。
                            if(TextUtils.isEmpty(kpItem.grade) || (!TextUtils.isEmpty(kpItem.grade) && kpItem.grade.contains(grade))){
                            	sortItems.add(sortItem);
                            }else if("english".equals(kpItem.subjectType) && grade.contains("雅思")){
                            	sortItems.add(sortItem);
                            }
	        			}
	        			// An empty array is reported as 151 here, and storage is not attempted.
	        			if(knowledgePoints.size() > 0){
                            // The final result is delivered later by the listener, once the insert
                            // finishes.
                            ClientApplication.getInstance().getSessionManager().addKnowledgePoints(context, subjectInfo, knowledgePoints, false,
									listener);
	        			}else{
	        				notifyResult(151, this);
		            	}
	        			
	        		}
	        	}
	        }else{
	        	notifyResult(151, this);
	        }
		}catch(Exception e){
			e.printStackTrace();
			notifyResult(151, this);
		}
	}

    /**
     * This callback turns the storage result into the final notification: 152 when the insert
     * succeeds and 151 when it fails.
     */
    private InsertCallback listener = new InsertCallback() {

        @Override
        public void onInsertFinished(boolean isSuccess) {
            if(isSuccess) {
                KnowledgePointsRequest.this.notifyResult(152, KnowledgePointsRequest.this);
            } else {
                KnowledgePointsRequest.this.notifyResult(151, KnowledgePointsRequest.this);
            }
        }
    };
}
