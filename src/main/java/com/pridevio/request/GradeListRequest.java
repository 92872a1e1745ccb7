/*
 * Downloads the list of grades, stores it through the session manager's saveGrades and keeps it in
 * gradeList. run sends dataType "teacher_get_grade". Flag 0 parses each id and name entry and
 * dispatches 305, while a null reply, another flag or an exception dispatches 306.
 */
package com.pridevio.request;

import android.content.Context;
import android.util.Log;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.GradeInfo;
import com.pridevio.db.TopicLoader;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GradeListRequest extends BaseRequest {
	private Context context;
	/**
	 * Created once in the constructor, so a later run adds to the grades already held.
	 */
	List<GradeInfo> gradeList;
	private TopicLoader gradeDao;
	public GradeListRequest(Context context) {
		super(AppConfig.getInstance().getRequestUrl(GradeListRequest.class.toString()));
		this.context = context;
		gradeList = new ArrayList<GradeInfo>();
		gradeDao = ClientApplication.getInstance().getSessionManager();
	}

	public List<GradeInfo> getGradeList() {
		return gradeList;
	}

	@Override
	public void run() {
		int flag;
		try {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("dataType", "teacher_get_grade"); // 年级接口 
			
			String rt = NetworkUtils.sendRequest(this, data);
			Log.d("info", "---------result = "+rt);
			
            if(rt!=null){
            	JSONObject jsonData = new JSONObject(rt);
				 // A missing or null flag counts as 1, which takes the failure path.
				 flag = jsonData.isNull("flag")?1:jsonData.optInt("flag");
				if(flag==0){ 
                 	JSONArray dataArray = jsonData.optJSONArray("data");
                 	if(dataArray != null){
                 		int len = dataArray.length();
                 		for (int i = 0; i < len; i++) {
							// getJSONObject throws on a non-object element, so 306 is dispatched,
							// with earlier grades already in gradeList but not saved.
							JSONObject obj = dataArray.getJSONObject(i);
							GradeInfo gradeInfo = new GradeInfo();
							gradeInfo.id = obj.isNull("id")?0:obj.optInt("id");
							gradeInfo.name = obj.isNull("name")?"":obj.optString("name");
							gradeList.add(gradeInfo);
						}
						// saveGrades runs only when a "data" array exists, and its return value is
						// only logged.
						Log.d("info", "----------flagX = " + gradeDao.saveGrades(context, gradeList));
                 	}
                 	dispatchEvent(305, this);
				}else{
					dispatchEvent(306, this);
				}
            }else{
            	dispatchEvent(306, this);
            }
		} catch (Exception e) {
			dispatchEvent(306, this);
			e.printStackTrace();
		}
	}
}
