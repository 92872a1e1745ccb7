/*
 * Loads the online public classes of a student page by page. When the school-name filter string
 * resource is non-empty, it loads them unpaged instead and keeps only classes whose school name
 * contains that text. run builds the parameters, posts them and reports 216 on a flag of 0, or 217
 * otherwise. parseData fills classes, and also firstClass when setSelectFirst(true) was called
 * before run.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicClassListRequest extends BaseRequest {

	/**
	 * Starts empty, so getClasses returns an empty list rather than null before a reply; a
	 * successful parse replaces it.
	 */
	private List<PublicClassInfo> classes = new ArrayList<PublicClassInfo>();
	private int studentId;
	private PublicClassInfo firstClass;
	private boolean selectFirst;
	private boolean joinedOnly;
	private int pageNum;
	/**
	 * Must be non-null when run executes, since both string resources are read through it;
	 * setContext can replace it.
	 */
	private Context context;
	
	/**
	 * 构造
	 * @param studentId
	 * @param joinedOnly
	 */
	public PublicClassListRequest(Context context, int studentId, boolean joinedOnly, int pageNum) {
		super(AppConfig.SERVER + "/openCourse/findAllByStudent.json");
		this.context = context;
		this.joinedOnly = joinedOnly;
		this.studentId = studentId;
		this.pageNum =pageNum;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public List<PublicClassInfo> getClasses() {
		return classes;
	}
	
	public void setSelectFirst(boolean selectFirst) {
		this.selectFirst = selectFirst;
	}
	
	public PublicClassInfo getFirstClass() {
		return firstClass;
	}

	@Override
	public void run() {
		super.run();
		
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("studentId", String.valueOf(studentId));
			map.put("status", "ONLINE");
			if(joinedOnly) {
				// The joined-only parameter is sent only when true and omitted otherwise.
				map.put("isJoinIn", String.valueOf(joinedOnly));
			}
			
			String filterSchoolName = context.getString(R.string.public_class_list_filter_school_name);
			// Paging is used only without a school filter, with a fixed page size of 10 and
			// pageNum sent as given.
			if(TextUtils.isEmpty(filterSchoolName)) {
				map.put("_pageNum", String.valueOf(pageNum));
				map.put("_pageSize", String.valueOf(10));
			}
			
			map.put("emptyWhenNoJoinInSchool", context.getString(R.string.text_emptyWhenNoJoinInSchool));
			
			Logger.log("--ReqGetPublicClassList----------filterSchoolName:" + filterSchoolName);
			Logger.log("--ReqGetPublicClassList----------map:" + map);
			
			String result = NetworkUtils.request(this, map);
			Logger.log("--ReqGetPublicClassList----------result:" + result);
			
			if(!TextUtils.isEmpty(result)) {
				JSONObject jsonObj = new JSONObject(result);
				
				int flag = jsonObj.isNull("flag") ? 1 : jsonObj.optInt("flag");
				if(flag == 0) {
					parseData(jsonObj);
					
					notifyResult(216, this);
				} else {
					notifyResult(217, this);
				}
			} else {
				notifyResult(217, this);
			}
		} catch(Exception e) {
			notifyResult(217, this);
			e.printStackTrace();
		}
	}
	
	private void parseData(JSONObject jsonObj) {
		try {
			if(!jsonObj.isNull("data")) {
				JSONArray dataArray = jsonObj.getJSONArray("data");
				String jsonArrayStr = dataArray.toString();
				// fastjson maps each array element onto PublicClassInfo by field name.
				classes = JSON.parseArray(jsonArrayStr, PublicClassInfo.class);
				
				String filterSchoolName = context.getString(R.string.public_class_list_filter_school_name);
				Logger.log("--ReqGetPublicClassList----------filterSchoolName:" + filterSchoolName);
				// The filter is a substring match that skips null school names. With filter
				// "North", the names "North High", null and "South" keep only the first.
				if(!TextUtils.isEmpty(filterSchoolName)) {
					List<PublicClassInfo> tempList = new ArrayList<PublicClassInfo>();
					for(PublicClassInfo classInfo : classes) {
						Logger.log("--ReqGetPublicClassList----------info.schoolName:" + classInfo.schoolName);
						if(classInfo.schoolName != null && classInfo.schoolName.contains(filterSchoolName)) {
							tempList.add(classInfo);
						}
					}
					classes = tempList;
				}
				
				// 选取第一个class
				if(selectFirst && classes != null && classes.size() > 0) {
					// firstClass is taken after filtering and stays null when nothing is left.
					firstClass = classes.get(0);
				}
			}
		} catch(Exception e) {
			// A parsing error is only printed: run still reports 216, and classes keeps whatever
			// was assigned before the failure.
			e.printStackTrace();
		}
	}
	
}
