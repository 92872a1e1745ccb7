/*
 * Posts a pupil id and a fee class id to one of two configured endpoints, chosen by the action
 * given to the constructor, and reports the outcome by dispatching an event. The event id depends
 * on both the action and the result: add gives 282 or 283, and cancel gives 284 or 285. After a
 * failure event, a listener reads getErrorMessage. It holds the server's "msg" text when there is
 * one, or otherwise the default set in the constructor.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AddOrCancelCollectClassRequest extends BaseRequest {

	public static final int TYPE_ADD_COLLECT = 1;
	public static final int TYPE_CANCEL_COLLECT = 2;
	private int feeClassId;
	private int pupilId;
	private int action;
    private String errorMessage;
    
	public AddOrCancelCollectClassRequest(int pupilId, int feeClassId, int action) {
		super();
		this.feeClassId = feeClassId;
		this.pupilId = pupilId;
		this.action = action;
		errorMessage = "添加/取消收藏失败";
	}

	
	public String getErrorMessage() {
		return errorMessage;
	}


	@Override
	public void run() {
		super.run();
		// An action other than TYPE_ADD_COLLECT or TYPE_CANCEL_COLLECT leaves the URL unset here,
		// and onSuccess and onFailure then dispatch nothing.
		switch(action) {
		case TYPE_ADD_COLLECT:
			setUrl(AppConfig.ADD_COLLECT_CLASS_URL);
			break;
		case TYPE_CANCEL_COLLECT:
			setUrl(AppConfig.CANCEL_COLLECT_CLASS_URL);
			break;
		}
		
		  HashMap map = new HashMap(); map.put("pupilId",
		  String.valueOf(pupilId)); map.put("feeClassId",
		  String.valueOf(feeClassId));

		  Logger.debug("------------ReqAddOrCancelCollectClass-----map.toString() = " +
		  map.toString()); try { String result =
		  NetworkUtils.post(AddOrCancelCollectClassRequest.this, map); Logger.debug(
		  "------------ReqAddOrCancelCollectClass-----result = " + result); if
		  (!TextUtils.isEmpty(result)) { JSONObject json = new JSONObject(result);
		  // A missing "flag" counts as 1, so only an explicit 0 is success. For example,
		  // {"flag":0} calls onSuccess, while {"msg":"x"} sets errorMessage to "x" and calls
		  // onFailure.
		  int flag = json.isNull("flag") ? 1 : json.optInt("flag"); if (0 == flag) {
		  onSuccess(); } else {
		  errorMessage = json.isNull("msg") ? errorMessage : json.optString("msg");
		  // An empty reply, or any exception such as a JSON parse error, fails with the default
		  // message.
		  onFailure(); } } else { onFailure(); } } catch (Exception e) {
		  e.printStackTrace(); onFailure(); }
		 
	}

	private void onSuccess() {
		switch(action) {
		case TYPE_ADD_COLLECT:
			dispatchEvent(282, AddOrCancelCollectClassRequest.this);
			break;
		case TYPE_CANCEL_COLLECT:
			dispatchEvent(284, AddOrCancelCollectClassRequest.this);
			break;
		}
		
	}
	
	private void onFailure() {
		switch(action) {
		case TYPE_ADD_COLLECT:
			dispatchEvent(283, AddOrCancelCollectClassRequest.this);
			break;
		case TYPE_CANCEL_COLLECT:
			dispatchEvent(285, AddOrCancelCollectClassRequest.this);
			break;
		}
	}
}
