/*
 * Requests the first page of pupils in a fee class and keeps only their header picture URLs. run
 * always asks for page 1 with the caller's page size. On flag 0 it appends one entry per pupil to
 * headerUrls, then dispatches 300. Otherwise it dispatches 301, and when the flag is non-zero it
 * takes the server msg as errorMsg.
 */
package com.pridevio.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pridevio.common.AppConfig;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

public class ChargeClassStuListRequest extends BaseRequest {

	private int pageSize;
	private int pupilId;
	private int feeClassId;
	
	private List<String> headerUrls;
	
	/**
	 * The page number is fixed, so this request never reads past the first page.
	 */
	private static final int DEFAULT_PAGE_NUM=1;
	
	private String errorMsg;
	
	/**
	 * Construction
	 *
	 * @param pupilId
	 * @param feeClassId
	 * @param pageSize
	 */
	public ChargeClassStuListRequest(int pupilId,int feeClassId,int pageSize) {
		super(AppConfig.CHARGE_CLASS_PUPILS_URL);
		this.pupilId=pupilId;
		this.feeClassId=feeClassId;
		this.pageSize=pageSize;
		
		errorMsg="获取用户列表失败";
		headerUrls = new ArrayList<>();
	}

	/**
	 * Get errorMsg
	 * @return The error message
	 */
	public String getErrorMsg(){
		return errorMsg;
	}
	
	/**
	 * @return the headerUrls
	 */
	public List<String> getHeaderUrls() {
		return headerUrls;
	}

	@Override
	public void run() {
		String result = null;
		Map<String, String> map =new HashMap<>();
		map.put("pupilId", String.valueOf(pupilId));
		map.put("feeClassId", String.valueOf(feeClassId));
		map.put("_pageNum", String.valueOf(DEFAULT_PAGE_NUM));
		map.put("_pageSize", String.valueOf(pageSize));
		Logger.debug("------------ReqGetChargeClassStuList-----map.toString() = " + map.toString());
		try {
			result = NetworkUtils.doPost(this, map);
			Logger.debug("------------ReqGetChargeClassStuList-----result = " + result);
			if (!TextUtils.isEmpty(result)){
				JSONObject response = new JSONObject(result);
				int flag = response.isNull("flag") ? 1 : response.optInt("flag");
				if (flag == 0){
					JSONObject data = response.getJSONObject("data");
					JSONArray array = data.getJSONArray("pupils");
					if (array != null && array.length() > 0){
						int size = array.length();
						for (int i = 0; i < size; i++) {
							JSONObject obj = array.getJSONObject(i);
							// A null or missing pupilHeaderPic becomes an empty string, keeping
							// headerUrls one-to-one with the pupils array.
							String temp = obj.isNull("pupilHeaderPic") ? "" : obj.optString("pupilHeaderPic");
							// headerUrls is appended to and never cleared, so running the same
							// instance twice doubles the list.
							headerUrls.add(temp);
						}
					}
					Logger.debug("---------headerUrlList = " + headerUrls.size());
					dispatchEvent(300, this);
				} else {
					// The default message stays when msg is absent or null, so getErrorMsg does
					// not return null.
					errorMsg = response.isNull("msg") ? errorMsg : response.optString("msg");
					dispatchEvent(301, this);
				} 
			} else {
				dispatchEvent(301, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(301, this);
		}
	}


}
