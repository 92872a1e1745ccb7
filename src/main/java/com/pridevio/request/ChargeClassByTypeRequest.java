/*
 * Loads paid classes for a pupil in a mode chosen by the type code. run picks the URL and paging
 * fields for that mode and posts them. It then maps the data array onto chargeClasses, onto the
 * single chargeClass, or, in fee-class mode, onto a filtered list of classes still open. Flag 0
 * dispatches 278 whether or not data held entries; an empty reply, a non-zero flag or any
 * exception dispatches 279.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ChargeClass;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeClassByTypeRequest extends BaseRequest {

	public final static int TYPE_LIST_1 = 100;
	public final static int TYPE_LIST_2 = 101;
	public final static int TYPE_LIST_3 = 102;
	public final static int TYPE_SINGLE = 103;
	public final static int TYPE_LIST_4 = 104;
	public final static int TYPE_FEE_CLASS = 105;
	public final static int TYPE_LIST_5 = 106;

	//请求当前页码
	private int pageNum;
	//每页显示数据的条目个数
	private final static int PAGE_SIZE = 4;

	private ChargeClass chargeClass;

	private List<ChargeClass> chargeClasses;

	private int pupilId;

	private int feeClassId;

	private int type;

	private String errorMsg;

	public ChargeClassByTypeRequest(int pupilId, int type, int pageNum) {
		this.pupilId = pupilId;
		this.type = type;
		this.pageNum = pageNum;

		errorMsg = "获取班级列表失败";
		chargeClasses = new ArrayList<>();
	}

	/**
	 * This constructor leaves chargeClasses and errorMsg null; chargeClasses is set only when
	 * keepAvailable runs.
	 */
	public ChargeClassByTypeRequest(int pupilId, int feeClassId) {
		super(AppConfig.FEE_CLASS_URL);
		this.pupilId = pupilId;
		this.feeClassId = feeClassId;
		this.type = TYPE_FEE_CLASS;
	}

	public ChargeClass getChargeClass() {
		return chargeClass;
	}

	public List<ChargeClass> getChargeClasses() {
		return chargeClasses;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public void run() {
		Map<String, String> map = new HashMap<>();
		map.put("pupilId", String.valueOf(pupilId));
		try {
			switch (type) {
			case TYPE_LIST_1:
			case TYPE_SINGLE:
				// TYPE_SINGLE shares the first list URL and paging but later keeps only the first
				// element.
				setUrl(AppConfig.CHARGE_CLASS_LIST_URL);
				map.put("_pageNum", String.valueOf(pageNum));
				map.put("_pageSize", String.valueOf(PAGE_SIZE));
				break;
			case TYPE_LIST_2:
				setUrl(AppConfig.CHARGE_CLASS_LIST_ALT_URL);
				map.put("_pageNum", String.valueOf(pageNum));
				map.put("_pageSize", String.valueOf(PAGE_SIZE));
				break;
			case TYPE_LIST_3:
				setUrl(AppConfig.CHARGE_CLASS_LIST_EXTRA_URL);
				map.put("_pageNum", String.valueOf(pageNum));
				map.put("_pageSize", String.valueOf(PAGE_SIZE));
				break;
			// Fee-class mode keeps the URL from its constructor and sends feeClassId without
			// paging fields.
			case TYPE_FEE_CLASS:
				map.put("feeClassId", String.valueOf(feeClassId));
				break;
			}

			Log.d("info", "----------ReqGetChargeClassByType-----map.toString = " + map.toString());

			String result = NetworkUtils.doPost(this, map);
			Log.d("info", "-----------ReqGetChargeClassByType----result = " + result);
			if (!TextUtils.isEmpty(result)){
				JSONObject response = new JSONObject(result);
				int flag = response.isNull("flag") ? 1 : response.optInt("flag");
				if (flag == 0){
					// getJSONArray throws if data is missing or is not an array, ending in the
					// catch with 279; an empty array still dispatches 278.
					JSONArray data = response.getJSONArray("data");
					if (data != null && data.length() > 0){
						switch (type) {
						case TYPE_LIST_1:
							// Each list mode replaces chargeClasses with the parsed page, so the
							// object holds only the latest page.
							chargeClasses = JSON.parseArray(data.toString(), ChargeClass.class);
							break;
						case TYPE_LIST_2:
							chargeClasses = JSON.parseArray(data.toString(), ChargeClass.class);
							break;
						case TYPE_LIST_3:
							chargeClasses = JSON.parseArray(data.toString(), ChargeClass.class);
							break;
						case TYPE_SINGLE:
							JSONObject obj = data.getJSONObject(0);
							chargeClass = JSON.parseObject(obj.toString(), ChargeClass.class);
							break;
						case TYPE_FEE_CLASS:
							List<ChargeClass> tempList = JSON.parseArray(data.toString(), ChargeClass.class);

							if (null != tempList && tempList.size() > 0){
								keepAvailable(tempList);
							}
							break;
						}
						dispatchEvent(278, this);
					} else {
						dispatchEvent(278, this);
					}
				} else {
					dispatchEvent(279, this);
				}
			} else {
				dispatchEvent(279, this);
			}

		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(279, this);
		}
	}

	/**
	 * 只保留未结束和未满额的
	 */
	private void keepAvailable(List<ChargeClass> tempList){
		chargeClasses = new ArrayList<>(PAGE_SIZE);

		Log.d("info", "---------tempList.size() = " + tempList.size());

		for(int i=0,j=tempList.size();i<j;i++){
			ChargeClass cc = tempList.get(i);
			if(!isUnavailable(cc)){
				chargeClasses.add(cc);
				if(chargeClasses.size() == PAGE_SIZE){
					break;
				}
			}
		}
	}

	/**
	 * 是否已结束或已满额
	 */
	private boolean isUnavailable(ChargeClass fc) {
		// Unavailable means registration is disabled, the current time in milliseconds has reached
		// regEndTime, or orderedNum has reached numberLimit.
		return !fc.isRegEnable()
				|| System.currentTimeMillis()>=fc.getRegEndTime()
				|| fc.getOrderedNum()>=fc.getNumberLimit();
	}

	/**
	 * Dispatches 278 only for the list, single and TYPE_LIST_4 modes; fee-class mode gets no
	 * event.
	 */
	private void notifySuccess() {
		switch (type) {
		case TYPE_LIST_1:
		case TYPE_LIST_2:
		case TYPE_LIST_3:
		case TYPE_SINGLE:
		case TYPE_LIST_4:
			dispatchEvent(278, this);
			break;
		}
	}

	/**
	 * Same mode filter as notifySuccess, dispatching 279.
	 */
	private void notifyFailure() {
		switch (type) {
		case TYPE_LIST_1:
		case TYPE_LIST_2:
		case TYPE_LIST_3:
		case TYPE_SINGLE:
		case TYPE_LIST_4:
			dispatchEvent(279, this);
			break;
		}
	}
}
