/*
 * Deletes a tag on the server, then removes it from the local TopicLoader store, broadcasting a
 * tags-changed Intent whenever the local delete succeeds. A flag of 0 means the server returned
 * the deleted tag, whose fields drive the local delete. A flag of -1 means no tag came back, so
 * the TagInfo given to the constructor is used instead. Other flags send 185 for a NO_AUTH msg or
 * 273 otherwise; an empty reply sends 273 and an exception sends 263.
 */
package com.pridevio.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.TagInfo;
import com.pridevio.db.TopicLoader;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 删除标签
 * */
public class DeleteTagRequest extends BaseRequest {
	private Context context;
	private String tagInfoId;
	private TopicLoader db;
	private TagInfo tagInfo;
	
	public DeleteTagRequest(Context context,TagInfo tagInfo) {
		super(AppConfig.getInstance().getRequestUrl(DeleteTagRequest.class.toString()));
		this.context = context;
		this.tagInfoId = tagInfo.id;
		this.tagInfo = tagInfo;
		this.db = ClientApplication.getInstance().getSessionManager();
	}

	@Override
	public void run() {
		super.run();
		
		HashMap<String,String> params = new HashMap<String,String>();
		JSONObject json = new JSONObject();
		try {
			json.put("dataType", "delTagInfo");
			json.put("tagInfoId", tagInfoId);
			params.put("params", json.toString());
			
			String result = NetworkUtils.sendRequest(this,params);
			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				int code = 1;
				
				if(!jsonObject.isNull("flag")){
					code = jsonObject.optInt("flag");
				}
				
				if(code == 0){ //成功并返回结果
					// The message goes out before the local delete runs, so a receiver may see 272
					// while the local store still holds the tag.
					sendMessage(272, this);
					updateLocalTag(jsonObject);
				}else if(code == -1){ //成功无返回结果
					boolean success = db.deleteTag(context, tagInfo.subjectType, tagInfo.userName, tagInfo.tagTypeId, tagInfo.topicTag);
					sendMessage(272, this);
					if(success) { //通知界面刷新
						notifyTagsChanged(context);
					}
				}else {
					String message = null;
					if(!jsonObject.isNull("msg")) {
						message = jsonObject.optString("msg");
					}
					if("NO_AUTH".equals(message)) {//无权操作
						sendMessage(185, this);
					} else {
						sendMessage(273, this);
					}
				}
			}else{
				sendMessage(273, this);
			}
		} catch (Exception e) {
			sendMessage(263,this);
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据返回结果更新本地TAG
	 * @param object
	 */
	private void updateLocalTag(JSONObject object) {
		// Any missing field throws a JSONException here, which is caught locally. The local tag is
		// then left in place and no broadcast is sent, although 272 has already gone out.
		try {
			JSONObject tagResult = object.getJSONObject("result");
			String tagInfo = tagResult.getString("topicTag");
			String id = tagResult.getString("id");
			String subjectType = tagResult.getString("subjectType");
			String tagTypeId = tagResult.getString("tagTypeId");
			String uName = tagResult.getString("userName");
			// A tagTypeId that arrives as the string "null" is swapped for "11" before the local
			// delete.
			if("null".equals(tagTypeId)){
				tagTypeId = "11";
			}
			boolean success = db.deleteTag(context, subjectType, uName, tagTypeId, tagInfo);
			
			if(success) {
				notifyTagsChanged(context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void notifyTagsChanged(Context context) {
		Intent intent = new Intent("com.yangment.cuotiben.tagschanged");
		context.sendBroadcast(intent);
	}

}
