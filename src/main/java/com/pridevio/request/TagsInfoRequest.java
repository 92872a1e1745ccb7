/*
 * Downloads the tag groups for a subject type and user, stores each tag through the session's
 * TopicLoader, then broadcasts that tags changed. run packs the query into one JSON string sent as
 * the params form field, checks the reply's flag and hands the whole reply to parseTags. A
 * successful parse ends with the broadcast rather than a result code; other outcomes report 185,
 * 274, 263 or 265.
 */
package com.pridevio.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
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

/**
 * 获取标签信息
 */
public class TagsInfoRequest extends BaseRequest {
  private String subjectType;
  /**
   * Taken from the application's session manager at construction, so the application instance must
   * exist before this request is built.
   */
  private TopicLoader tagDao;
  /**
   * Every parsed tag is also appended here as it is saved.
   */
  ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
  private Context context;
  private String userName;

  public TagsInfoRequest(Context context, String subjectType, String userName) {
    // Uses getAlternateUrlForClass, unlike the other requests, which use getUrlForClass or a fixed
    // server path.
    super(AppConfig.getInstance().getAlternateUrlForClass(TagsInfoRequest.class.toString()));
    this.subjectType = subjectType;
    this.context = context;
    this.userName = userName;
    tagDao = ClientApplication.getInstance().getSessionManager();
  }

  @Override
  public void run() {
    HashMap<String, String> params = new HashMap<String, String>();
    JSONObject jsparams = new JSONObject();
    try {
      jsparams.put("dataType", "getTagInfos");
      jsparams.put("subjectType", this.subjectType);
      jsparams.put("userName", this.userName);
      // The three query values travel as one JSON text under the single form key params.
      params.put("params", jsparams.toString());
      Logger.debug(
        "devuser---ReqGetTagsInfo--------params=" + jsparams);
      String result = NetworkUtils.executeFormRequest(this, params);
      Logger.debug(
        "devuser---eqGetTagsInfo--------result=" + result);
      if (!TextUtils.isEmpty(result)) {
        JSONObject object = new JSONObject(result);
        // A missing flag counts as failure (1); getInt throws on a non-numeric flag, which lands
        // in the catch.
        int flag = object.isNull("flag") ? 1 : object.getInt("flag");
        if (flag == 0)
        {
          parseTags(object);
        } else {
          String errorMsg = object.isNull("msg") ? null : object
            .optString("msg");
          // Only the exact msg NO_AUTH reports 185; any other message, or none, reports 274.
          if ("NO_AUTH".equals(errorMsg)){
            notifyResult(185, this);
          }else{
            notifyResult(274, this);
          }
        }
      } else {
        notifyResult(274, this);
      }
    } catch (Exception e) {
      // Exceptions while building or reading the reply report 263, distinct from the 265 that
      // parseTags reports for its own failures.
      e.printStackTrace();
      notifyResult(263, this);
    }
  }

  /**
   * Walks the result array of groups; each group's typeName, alias and id are required, since
   * getString throws when they are missing, and they are copied onto every tag in that group. Tags
   * saved before an exception stay saved, the broadcast is skipped and 265 is reported.
   */
  private void parseTags(JSONObject object){
    try {
      JSONArray array = object.getJSONArray("result");
      for (int j= 0 ;j < array.length();j++){
        JSONObject object2 = array.getJSONObject(j);
        String typeName = object2.getString("typeName");
        String alias = object2.getString("alias");
        String id = object2.getString("id");
        Object object3 = object2.get("tags");
        // Groups whose tags value is not an array are skipped, while a missing tags key throws
        // from get.
        if ((object3 != null) && ((object3 instanceof JSONArray))){
          if (object2.getJSONArray("tags") != null) {
            JSONArray array2 = object2.getJSONArray("tags");
            for (int i = 0; i < array2.length(); i++) {
              JSONObject obj = array2.getJSONObject(i);
              TagInfo tag = new TagInfo();
              tag.id = (obj.isNull("id") ? ""
                      : obj.getString("id"));
              tag.subjectType = (obj.isNull("subjectType") ? ""
                      : obj.getString("subjectType"));
              tag.category = (this.subjectType);
              tag.categoryUsername = (this.userName);
              // A null userName is stored as the text null, not as an empty string like the other
              // fields.
              tag.userName = (obj.isNull("userName") ? "null"
                      : obj.getString("userName"));
              tag.topicTag = (obj.isNull("topicTag") ? ""
                      : obj.getString("topicTag"));
              tag.tagId = (obj.isNull("tagId") ? ""
                      : obj.getString("tagId"));
              tag.tagTypeId = (obj.isNull("tagTypeId") ? ""
                      : obj.getString("tagTypeId"));
              // A tagTypeId that arrives as the text null is replaced with the fixed id 11.
              if ("null".equals(tag.tagTypeId))
                tag.tagTypeId = "11";
              
              tag.typeName = typeName;
              tag.alias = alias;
              tag.id_typeName = id;
              this.tags.add(tag);
              this.tagDao.saveTag(this.context, tag, true);
            }
          }
        }
      }
      // Sent once after every group is processed, and only when no exception occurred.
      notifyTagsChanged(this.context);
    } catch (Exception e) {
      e.printStackTrace();
      notifyResult(265, this);
    }
  }

  /**
   * Broadcasts an intent with the tagschanged action and no extras through the given context, for
   * any receiver registered for that action.
   */
  private void notifyTagsChanged(Context context)
  {
    Intent tagChangeIntent = new Intent("com.yangment.cuotiben.tagschanged");
    context.sendBroadcast(tagChangeIntent);
  }

  public static List<TagInfo> getTags()
  {
     return null;
  }
}
