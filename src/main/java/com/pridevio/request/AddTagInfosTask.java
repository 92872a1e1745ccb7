/*
 * Uploads a list of tags in one request and saves the server's copies locally. run serializes each
 * TagInfo into a JSON array under "tagInfos", posts it, and on flag 0 calls parseResponse.
 * parseResponse builds new TagInfo objects from the reply's result array, keeps those with a
 * non-empty id in savedTags and saves them in one database call. A successful save sends a
 * tags-changed broadcast. Failures use the same notifyResult codes and TagActivity handler message
 * as the single-tag request. getSavedTags has content only after run has parsed a successful
 * reply.
 */
package com.pridevio.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TagActivity;
import com.pridevio.common.AppConfig;
import com.pridevio.common.TagInfo;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddTagInfosTask extends BaseRequest {

	private Context context;
	private TopicLoader database;
	private List<TagInfo> tagInfos;
	/**
	 * Created lazily in parseResponse, so it stays null if the reply had no result entries;
	 * callers of getSavedTags must handle null.
	 */
	private List<TagInfo> savedTags;

	public List<TagInfo> getSavedTags() {
		return savedTags;
	}
	
	public AddTagInfosTask(Context context, List<TagInfo> tagInfos) {
		// The endpoint comes from AppConfig, keyed by this class's name.
		super(AppConfig.getInstance().getUrl(AddTagInfosTask.class.toString()));
		this.context = context;
		this.tagInfos = tagInfos;
		database = ClientApplication.getInstance().getSessionManager();
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject objAll = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			// Tags are serialized in list order; an empty list posts an empty array.
			for (int i=0; i<tagInfos.size(); i++) {
				TagInfo info = tagInfos.get(i);
				Logger.log("----ReqAddTagInfo-----i="+i+"  info="+info);
				JSONObject objTagInfo = new JSONObject();
				objTagInfo.put("subjectType", info.subjectType);
				objTagInfo.put("userName", info.userName);
				objTagInfo.put("topicTag", info.topicTag);
				objTagInfo.put("tagTypeId", info.tagTypeId);
				jsonArray.put(objTagInfo);
			}

			Logger.log("----ReqAddTagInfo-----jsonArray=" + jsonArray);
			objAll.put("tagInfos", jsonArray);
			objAll.put("dataType", "addTagInfos");
			map.put("params", objAll.toString());
			Logger.log("----ReqAddTagInfo-----map=" + map);
			String result = NetworkUtils.post(this, map);
			Logger.log("----ReqAddTagInfo-----result=" + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObj = new JSONObject(result);
				// A missing flag counts as failure (1).
				int flag = jsonObj.isNull("flag") ? 1 : jsonObj.optInt("flag");

				if (flag == 0) {
					parseResponse(jsonObj);
					notifyResult(275, this);
				} else {
					String msg = jsonObj.isNull("msg") ? null : jsonObj
							.optString("msg");
					// NO_AUTH gives 185; any other failure message only notifies a TagActivity
					// through handler message 4.
					if ("NO_AUTH".equals(msg)) {
						notifyResult(185, this);
					} else {
						if (context instanceof TagActivity) {
							((TagActivity) context).handler54.sendEmptyMessage(4);
						}
					}
				}
			} else {
				notifyResult(265, this);

				if (context instanceof TagActivity) {
					((TagActivity) context).handler54.sendEmptyMessage(4);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building, posting or parsing gives 263.
			notifyResult(263, this);

		}
	}

	private void parseResponse(JSONObject obj) {
		try {
			// getJSONArray throws if result is missing, which is caught below; run still reports
			// 275 afterwards.
			JSONArray jsonArray = obj.getJSONArray("result");
			if(jsonArray != null && jsonArray.length()>0) {
				// savedTags is appended to, not replaced, so running the same task twice
				// accumulates entries.
				if(savedTags == null) {
					savedTags = new ArrayList<TagInfo>();
				}
				for(int i=0; i<jsonArray.length(); i++) {
					TagInfo info =new TagInfo();
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// optString returns an empty string for absent keys, so entries without an id
					// are dropped by the check below.
					info.id = jsonObj.optString("id");
					info.tagId = jsonObj.optString("tagId");
					info.tagTypeId = jsonObj.optString("tagTypeId");
					info.subjectType = jsonObj.optString("subjectType");
					info.topicTag = jsonObj.optString("topicTag");
					info.userName = jsonObj.optString("userName");
					
					// The server's tagTypeId, subjectType and userName are also copied into
					// id_typeName, category and categoryUsername.
					info.id_typeName = info.tagTypeId;
					info.category = info.subjectType;
					info.categoryUsername = info.userName;
					
					Logger.log("TagInfos--------info="+info);
					if(!TextUtils.isEmpty(info.id)) {
						savedTags.add(info);
					}
				}
				
				// All kept tags are saved in one call; the broadcast is sent only when it reports
				// success, and a failure here does not notify the activity.
				boolean isSuccess = database.saveTags(context, savedTags);
				
				if(isSuccess) {
					sendTagsChangedBroadcast(context);
				}
				
				Logger.log("TagInfos--------isSuccess="+isSuccess);
			}
		} catch (Exception e) {
			Logger.log("tester-----ReqAddTagInfo--parseJson------catch");
			e.printStackTrace();
		}
	}

	private void saveToDatabase(TagInfo tagInfo) {
		boolean isAddSuccess = database.saveTag(context, tagInfo, true);

		Logger.log("tester----ReqAddTagInfo--addToDatabase------isAddSuccess="
				+ isAddSuccess + "，tagInfo=" + tagInfo);

		if (isAddSuccess) {
			sendTagsChangedBroadcast(context);
		} else {
			if (context instanceof TagActivity) {
				if (((TagActivity) context).handler54 != null) {
					((TagActivity) context).handler54.sendEmptyMessage(4);
				}
			}
		}
	}

	/**
	 * Broadcast through the given Context so other components can react to changed tags.
	 */
	private void sendTagsChangedBroadcast(Context context) {
		Intent intent = new Intent("com.yangment.cuotiben.tagschanged");
		context.sendBroadcast(intent);
	}

}
