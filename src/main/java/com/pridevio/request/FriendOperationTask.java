/*
 * Performs one friend operation per instance by posting a parameter map to an endpoint that the
 * chosen constructor fixes: add, delete or query a friend relation. requestType is set by the
 * constructor or by setRequestType. It decides both which keys run puts in the map and which event
 * code is dispatched. Success and failure use paired codes: 342/343 add, 344/345 delete, 352/353
 * pass, 354/355 reject and 356/357 query. Listeners receive this task and can read getErrorMessage
 * after a failure, and getFriendId and getFriendStatus after a successful query.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class FriendOperationTask extends BaseRequest {

	public static final String ADD_FRIEND_TAG = "add friend";
	public static final int ACTION_ADD = 1;
	public static final int ACTION_DELETE = 2;
	public static final int ACTION_PASS = 3;
	public static final int ACTION_REJECT = 4;
	public static final int ACTION_QUERY = 5;
	
	/**
	 * Filled only by parseFriendInfo from a successful query reply, and stays 0 until then.
	 */
	private int friendId;
	private String friendStatus;
	
	private int userId;
	private String userType;
	private int friendUserId;
	private String friendUserType;
	private String message;
	private int requestType;
	
	/**
	 * Starts as the constructor's default text and is replaced by the server's "msg" when a reply
	 * reports a failure flag.
	 */
	private String errorMessage;
	
	public int getRequestType() {
		return requestType;
	}

	/**
	 * Changes only the type and leaves the constructor's URL as it is. A task switched to
	 * ACTION_PASS or ACTION_REJECT therefore still posts to that constructor's endpoint.
	 */
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/**
	 * 添加好友
	 * @param userId
	 * @param FUserId
	 * @param FUserType
	 * @param message
	 */
	public FriendOperationTask(int userId, int FUserId, String FUserType, String message) {
		super(AppConfig.SERVER + "/friend/add.json");
		this.userId = userId;
		this.friendUserId = FUserId;
		this.friendUserType = FUserType;
		this.message = message;
		
		requestType = ACTION_ADD;
		errorMessage = "发送请求失败";
	}
	
	/**
	 * 删除好友
	 * @param userId
	 * @param FUserId
	 * @param FUserType
	 */
	public FriendOperationTask(int userId, int FUserId, String FUserType) {
		super(AppConfig.SERVER + "/friend/delete.json");
		this.userId = userId;
		this.friendUserId = FUserId;
		this.friendUserType = FUserType;
		
		requestType = ACTION_DELETE;
		errorMessage = "删除失败";
	}
	
	/**
	 * 查询好友关系
	 * @param userId
	 * @param userType
	 * @param FUserId
	 * @param FUserType
	 */
	public FriendOperationTask(int userId, String userType, int FUserId, String FUserType) {
		super(AppConfig.SERVER + "/friend/request/findOne.json");
		this.userId = userId;
		this.userType = userType;
		this.friendUserId = FUserId;
		this.friendUserType = FUserType;
		
		requestType = ACTION_QUERY;
		errorMessage = "获取信息失败";
	}
	
	public int getFriendId() {
		return friendId;
	}

	public String getFriendStatus() {
		return friendStatus;
	}
		
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void run() {
		final HashMap<String, String> map = new HashMap<String, String>();

		// Add, delete, pass and reject always send userType "student"; only the query sends the
		// stored userType. Delete and query carry no status or msg. A requestType outside 1 to 5
		// leaves the map empty.
		switch(requestType) {
		case ACTION_ADD:
			map.put("userId", String.valueOf(this.userId));
			map.put("userType", "student");
			map.put("fUserId", String.valueOf(this.friendUserId));
			map.put("fUserType", this.friendUserType);
			map.put("status", "PENDING");
			map.put("msg", this.message);
			
			break;
		case ACTION_DELETE:
			map.put("userId", String.valueOf(this.userId));
			map.put("userType", "student");
			map.put("fUserId", String.valueOf(this.friendUserId));
			map.put("fUserType", this.friendUserType);
			
			break;
		case ACTION_PASS:
			map.put("userId", String.valueOf(this.userId));
			map.put("userType", "student");
			map.put("fUserId", String.valueOf(this.friendUserId));
			map.put("fUserType", this.friendUserType);
			map.put("status", "PASS");
			map.put("msg", this.message);
			
			break;
		case ACTION_REJECT:
			map.put("userId", String.valueOf(this.userId));
			map.put("userType", "student");
			map.put("fUserId", String.valueOf(this.friendUserId));
			map.put("fUserType", this.friendUserType);
			map.put("status", "REJECT");
			map.put("msg", this.message);
			
			break;
		case ACTION_QUERY:
			map.put("userId", String.valueOf(this.userId));
			map.put("userType", this.userType);
			map.put("fUserId", String.valueOf(this.friendUserId));
			map.put("fUserType", this.friendUserType);
			
			break;
		}
		
		try {
			Logger.debug("----ReqOperateFriend-----requestType = " + requestType);
			Logger.debug("----ReqOperateFriend-----map=" + map.toString());
			String response = NetworkUtils.post(this, map);
			Logger.debug("----ReqOperateFriend-----result=" + response);
			
			if(!TextUtils.isEmpty(response)) {
				JSONObject jsonObject = new JSONObject(response);
				
				// A missing or null flag counts as 1, which is treated as a failure.
				int flag = jsonObject.isNull("flag") ? 1 : jsonObject.optInt("flag");
				
				if (flag == 0) {
					switch(this.requestType) {
					case ACTION_ADD:	
						this.dispatchEvent(342, this);
						break;
					case ACTION_DELETE:
						this.dispatchEvent(344, this);
						break;
					case ACTION_PASS:
						this.dispatchEvent(352, this);
						break;
					case ACTION_REJECT:
						this.dispatchEvent(354, this);
						break;
					case ACTION_QUERY:
						// The "data" object is optional. When it is absent, friendId and
						// friendStatus keep their previous values before event 356 is sent.
						JSONObject data = jsonObject.optJSONObject("data");
						if(data != null)
							this.parseFriendInfo(data);
						
						this.dispatchEvent(356, this);
						break;
					}				
				} else {
					// Keeps the constructor's default message when the reply has no msg.
					this.errorMessage = jsonObject.isNull("msg") ? this.errorMessage : jsonObject.optString("msg");
					this.notifyFailure();
				}
					
			} else {
				this.notifyFailure();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			this.notifyFailure();
		}
	}
	
	private void parseFriendInfo(JSONObject friendJo) {
		// Missing fields fall back to 0 and the empty string.
		this.friendId = friendJo.isNull("fUserId") ? 0 : friendJo.optInt("fUserId");
		this.friendStatus = friendJo.isNull("status") ? "" : friendJo.optString("status");
	}
	
	/**
	 * Dispatches the failure code that matches requestType. A type outside the five actions
	 * dispatches nothing.
	 */
	private void notifyFailure() {
		switch(this.requestType) {
		case ACTION_ADD:	
			this.dispatchEvent(343, this);
			break;
		case ACTION_DELETE:
			this.dispatchEvent(345, this);
			break;
		case ACTION_PASS:
			this.dispatchEvent(353, this);
			break;
		case ACTION_REJECT:
			this.dispatchEvent(355, this);
			break;
		case ACTION_QUERY:
			this.dispatchEvent(357, this);
			break;
		}	
	}
}
