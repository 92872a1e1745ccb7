/*
 * Uploads a single tag to the server, then stores it locally with the id the server assigned. run
 * wraps the tag's fields in a JSON object sent as the "params" form field, posts it, and on flag 0
 * calls parseResponse. parseResponse copies result.id into the same TagInfo and passes it to
 * saveToDatabase, and a successful save sends a tags-changed broadcast through the stored Context.
 * Failures are reported through notifyResult codes or, when the context is a TagActivity, by
 * sending message 4 to its handler54.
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTagInfoTask extends BaseRequest {

	private Context context;
	/**
	 * Session manager taken from the application singleton at construction; it performs the local
	 * save.
	 */
	private TopicLoader database;

	public AddTagInfoTask(Context context, TagInfo tagInfo) {
		// The endpoint is looked up from AppConfig by this class's name.
		super(AppConfig.getInstance().getUrl(AddTagInfoTask.class.toString()));
		this.context = context;
		this.tagInfo = tagInfo;
		database = ClientApplication.getInstance().getSessionManager();
	}

	private TagInfo tagInfo;

	@Override
	public void run() {
		// BaseRequest's run executes first, before any network work.
		super.run();
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject objAll = new JSONObject();
			JSONObject objTagInfo = new JSONObject();
			objTagInfo.put("subjectType", tagInfo.subjectType);
			objTagInfo.put("userName", tagInfo.userName);
			objTagInfo.put("topicTag", tagInfo.topicTag);
			objTagInfo.put("tagTypeId", tagInfo.tagTypeId);

			Logger.log("----ReqAddTagInfo-----jsonObj=" + objTagInfo);
			objAll.put("tagInfo", objTagInfo);
			objAll.put("dataType", "addTagInfo");
			map.put("params", objAll.toString());
			Logger.log("----ReqAddTagInfo-----map=" + map);
			String result = NetworkUtils.post(this, map);
			Logger.log("----ReqAddTagInfo-----result=" + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObj = new JSONObject(result);
				// A missing flag is treated as 1, i.e. failure.
				int flag = jsonObj.isNull("flag") ? 1 : jsonObj.optInt("flag");

				if (flag == 0) {
					parseResponse(jsonObj);
					notifyResult(275, this);
				} else {
					String msg = jsonObj.isNull("msg") ? null : jsonObj
							.optString("msg");
					// A "NO_AUTH" msg is reported as code 185; any other failure message only
					// reaches a TagActivity context, with no notifyResult call.
					if ("NO_AUTH".equals(msg)) {
						notifyResult(185, this);
					} else {
						if (context instanceof TagActivity) {
							((TagActivity) context).handler54.sendEmptyMessage(4);
						}
					}
				}
			} else {
				// Empty reply: code 265, plus handler message 4 for a TagActivity.
				notifyResult(265, this);

				if (context instanceof TagActivity) {
					((TagActivity) context).handler54.sendEmptyMessage(4);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions from building the JSON, posting or parsing the reply are reported as 263.
			notifyResult(263, this);

		}
	}

	private void parseResponse(JSONObject obj) {
		try {
			// A missing result or id throws JSONException, caught below, so nothing is saved, yet
			// run still reports 275.
			JSONObject jsonObj = obj.getJSONObject("result");

			String id = jsonObj.getString("id");
			// Writes into the caller's TagInfo, so the caller sees the new id.
			tagInfo.id = id;
			saveToDatabase(tagInfo);
		} catch (JSONException e) {
			Logger.log("tester-----ReqAddTagInfo--parseJson------catch");
			e.printStackTrace();
		}
	}

	private void saveToDatabase(TagInfo tagInfo) {
		boolean isAddSuccess = database.saveTag(context, tagInfo, true);

		Logger.log("tester----ReqAddTagInfo--addToDatabase------isAddSuccess="
				+ isAddSuccess + "，tagInfo=" + tagInfo);

		// A failed save notifies a TagActivity only when its handler54 is non-null.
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

	private void sendTagsChangedBroadcast(Context context) {
		Intent intent = new Intent("com.yangment.cuotiben.tagschanged");
		context.sendBroadcast(intent);
	}



}
