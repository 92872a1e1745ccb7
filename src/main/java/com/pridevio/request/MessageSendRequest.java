/*
 * Sends either a class message or a course comment, chosen by type, which defaults to a class
 * message. Class messages go to the data URL as snake_case form fields. Course comments switch to
 * the course comment URL and use camelCase fields. Each path reads its own reply shape. On
 * success, parseMessageInfo replaces messageInfo with the server's copy before 199 is reported, so
 * getMessageInfo then returns the stored message. Every failure, including an empty reply or an
 * exception, reports 200.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.common.MessageInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 消息发送请求
 * @异常码 199 发送成功  200发送失败
 */
public class MessageSendRequest extends BaseRequest{
	public static final int TYPE_CLASS_MESSAGE = 0;
	public static final int TYPE_COURSE_COMMENT = 1;
	
	
	private MessageInfo messageInfo;
	/**
	 * Must be set through setType before run, since it decides both the fields sent and how the
	 * reply is read.
	 */
	private int type = TYPE_CLASS_MESSAGE;
	
	public MessageSendRequest(MessageInfo info) {
		super(AppConfig.getInstance().getDataUrl(MessageSendRequest.class.toString()));	
		
		messageInfo = info;
	}

	public void setType(int type) {
		this.type = type;
	}

	public MessageInfo getMessageInfo() {
		return messageInfo;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			
			switch (type) {
			case TYPE_CLASS_MESSAGE:
				params.put("dataType", "class_message_add");
				params.put("class_id", String.valueOf(messageInfo.classId));
				params.put("sender_type", messageInfo.senderType);
				params.put("sender_id", String.valueOf(messageInfo.senderId));
				if(!TextUtils.isEmpty(messageInfo.receiverType)){ // 发送给指定接收者
					params.put("receiver_type", messageInfo.receiverType);
					params.put("receiver_id", String.valueOf(messageInfo.receiverId));
				}
				params.put("content", messageInfo.content);		
				break;
				
			case TYPE_COURSE_COMMENT:
				// Replaces the URL given in the constructor, so the change stays on this request
				// object.
				setUrl(AppConfig.SERVER + "/course/comment/add.json");
				
				params.put("courseId", String.valueOf(messageInfo.courseId));
				params.put("senderType", messageInfo.senderType);
				params.put("senderId", String.valueOf(messageInfo.senderId));
				// Without a receiver type, no receiver fields are sent at all.
				if(!TextUtils.isEmpty(messageInfo.receiverType)){
					params.put("receiverType", messageInfo.receiverType);
					params.put("receiverId", String.valueOf(messageInfo.receiverId));
				}
				params.put("content", messageInfo.content);
				break;
			}
			
			Logger.debug("ReqSendMessage--------map:"+params);
			
			String result = NetworkUtils.post(this, params);
			
			Logger.debug("ReqSendMessage--------result:"+result);
			
			if(!TextUtils.isEmpty(result)){
				JSONObject json = null;
				int flag = -1;
				
				switch (type) {
				case TYPE_CLASS_MESSAGE:
					json = new JSONObject(result);
					// Here the flag is at the top level and the message sits under "data".
					// getJSONObject throws when "data" is absent, which ends in the catch and
					// reports 200.
					flag = json.isNull("flag") ? -1 : json.getInt("flag");
					if(flag == 0){
						json = json.getJSONObject("data");
						parseMessageInfo(json);
						
						notifyResult(199, this); // 发送成功
					}	
					else{
						notifyResult(200, this); // 发送失败
					}
					break;
					
				case TYPE_COURSE_COMMENT:
					json = new JSONObject(result);
					// The course comment reply nests the flag in "restResult" and the saved
					// comment in "courseCommentEntity". Both must be present and the flag must be
					// 0 for success.
					JSONObject ret = json.optJSONObject("restResult");
					JSONObject data = json.optJSONObject("courseCommentEntity");
					
					if(ret != null){
						flag = ret.isNull("flag") ? -1 :ret.optInt("flag");
						if(flag == 0){
							if(data != null){
								parseMessageInfo(data);
								notifyResult(199, this); // 发送成功
							}
							else{
								notifyResult(200, this); // 发送失败
							}
						}
						else{
							notifyResult(200, this); // 发送失败
						}
					}
					else{
						notifyResult(200, this); // 发送失败
					}
					break;
				}
			}
			else{
				notifyResult(200, this); // 发送失败
			}
		} catch (Exception e) {
			notifyResult(200, this);
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a fresh MessageInfo from the reply and swaps it in. Sender name, sender header and
	 * receiver name fall back to the values that were sent. Other missing numbers become -1,
	 * missing strings become empty, and a missing createTime becomes the current time. A null item
	 * leaves messageInfo unchanged.
	 */
	private void parseMessageInfo(JSONObject item){
		MessageInfo info = new MessageInfo();
		if(item != null){
			info.messageId = item.isNull("id") ? -1 : item.optInt("id");
			info.classId = item.isNull("classId") ? -1 : item.optInt("classId");
			info.senderId = item.isNull("senderId") ? -1 : item.optInt("senderId");
			info.senderName = item.isNull("senderName") ? messageInfo.senderName : item.optString("senderName");
			info.senderHeaderUrl = item.isNull("senderHeader") ? messageInfo.senderHeaderUrl : item.optString("senderHeader");
			info.senderType = item.isNull("senderType") ? "" : item.optString("senderType");
			info.receiverId = item.isNull("receiverId") ? -1 : item.optInt("receiverId");
			info.receiverName = item.isNull("receiverName") ? messageInfo.receiverName : item.optString("receiverName");
			info.receiverHeaderUrl = item.isNull("receiverHeader") ? "" : item.optString("receiverHeader");
			info.receiverType = item.isNull("receiverType") ? "" : item.optString("receiverType");
			info.content = item.isNull("content") ? "" : item.optString("content");
			info.sendTime = item.isNull("createTime") ? System.currentTimeMillis() : item.optLong("createTime");
			
			messageInfo = info;
		}
	}

}
