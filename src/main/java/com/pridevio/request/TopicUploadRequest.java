/*
 * Sends one topic operation to the server, chosen by operation (default 1, changed by setOperation
 * or prepare), as a JSON "params" form field posted from run(). Operations 1, 2 and 4 serialize
 * the CreateTopicInfo; 3 sends the old and new answer URLs; 5 targets the user's drafts; and 6
 * sends fileUrl. The outcome is reported by dispatching numeric events with this request as the
 * source. After a successful upload, the server id is kept for getResultId and, when saving is
 * marked, is written back into the topic and the local store. Setters take effect only if called
 * before run().
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class TopicUploadRequest extends BaseRequest {

	private CreateTopicInfo topicInfo;
	private UserInfo userInfo;
	private TopicLoader store;
	private Context context;
	private int operation = 1;// 1表示上传，2表示更新。
	/**
	 * Only assigned after a successful operation 1: the server's "result", or -1 if that is
	 * absent; it stays 0 otherwise.
	 */
	private int resultId;
	private String oldAnswerUrl;
	/**
	 * When 1, a successful upload writes the new id back locally; it is set by markSaveAfterUpload
	 * or prepare.
	 */
	private int saveAfterUpload = 0;
	private String fileUrl;

	public TopicUploadRequest(Context context, CreateTopicInfo topicInfo, UserInfo userInfo) {
		super(AppConfig.getInstance().getRequestUrl(TopicUploadRequest.class.toString()));
		this.topicInfo = topicInfo;
		this.userInfo = userInfo;
		// The session manager serves as the TopicLoader for the local lookup and update after an
		// upload.
		this.store = ClientApplication.getInstance().getSessionManager();
		this.context = context;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public void setOldAnswerUrl(String url) {
		this.oldAnswerUrl = url;
	}

	public CreateTopicInfo getTopicInfo() {
		return topicInfo;
	}

	public void setFileUrl(String url) {
		this.fileUrl = url;
	}

	public int getResultId() {
		return resultId;
	}

	public void markSaveAfterUpload() {
		saveAfterUpload = 1;
	}

	// 作为新错题上传，成功后保存服务器的id并标记为已上传
	public void prepare() {
		operation = 1;
		saveAfterUpload = 1;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject params = new JSONObject();
			// Branches 1, 2 and 4 each build their own field list (2 adds id, 4 omits isLearn), so
			// a new topic field must be added to every branch that needs it.
			if (operation == 1) {
				JSONObject infoJson = new JSONObject();
				infoJson.put("topicurl", topicInfo.mTopUrlKey);
				infoJson.put("answerurl", topicInfo.mAnswerUrlKey);
				infoJson.put("textanswer", topicInfo.mTextAnswer);
				infoJson.put("topictype", topicInfo.mTopicType);
				infoJson.put("knowledgepoint", topicInfo.mKnowledgePoint);
				infoJson.put("faultanilysis", topicInfo.mFaultAnilysis);
				infoJson.put("importance", topicInfo.mImportance);
				infoJson.put("errornum", topicInfo.mErrorNum);
				infoJson.put("surmmarize", topicInfo.mSummarize);
				infoJson.put("subjecttype", topicInfo.mSubjectType);
				infoJson.put("createTime", topicInfo.mCreateTime);
				infoJson.put("lastmodify", topicInfo.mLastModify);
				infoJson.put("topicUploaded", topicInfo.mTopicBitmapUploaded);
				infoJson.put("anwserUploaded", topicInfo.mAnswerBitmapUploaded);
				infoJson.put("isParentTopic", topicInfo.mIsParentTopic);
				infoJson.put("topicCategory", topicInfo.mTopicCategory);
				int userId = userInfo.pupilId;
				infoJson.put("isLearn", topicInfo.isLearn);
				infoJson.put("userid", userId);
				infoJson.put("isDraft", topicInfo.isDraft);
				infoJson.put("topicSource", topicInfo.topicSource);
				infoJson.put("voiceMsgTime", topicInfo.mVoiceMsgTime);
				infoJson.put("voiceMsgUrl", topicInfo.mVoiceMsgUrl);
				infoJson.put("topicTag", topicInfo.topicTag);

				// The flag is true when jjwUserId is non-empty. It goes beside topicInfo in the
				// outer params, not inside it.
				boolean isJjwUser = !TextUtils.isEmpty(userInfo.jjwUserId) ? true : false;
				params.put("isJjwUser", isJjwUser);
				params.put("dataType", "uploadTopic");
				params.put("topicInfo", infoJson);
				map.put("params", params.toString());
			} else if (operation == 2) {
				JSONObject infoJson = new JSONObject();
				// The id selects the server record to update; after a saved upload it holds the
				// resultId from operation 1.
				infoJson.put("id", ((CreateTopicInfo) topicInfo).id);
				infoJson.put("topicurl", topicInfo.mTopUrlKey);
				infoJson.put("answerurl", topicInfo.mAnswerUrlKey);
				infoJson.put("textanswer", topicInfo.mTextAnswer);
				infoJson.put("topictype", topicInfo.mTopicType);
				infoJson.put("knowledgepoint", topicInfo.mKnowledgePoint);
				infoJson.put("faultanilysis", topicInfo.mFaultAnilysis);
				infoJson.put("importance", topicInfo.mImportance);
				infoJson.put("errornum", topicInfo.mErrorNum);
				infoJson.put("surmmarize", topicInfo.mSummarize);
				infoJson.put("subjecttype", topicInfo.mSubjectType);
				infoJson.put("createTime", topicInfo.mCreateTime);
				infoJson.put("lastmodify", topicInfo.mLastModify);
				infoJson.put("topicUploaded", topicInfo.mTopicBitmapUploaded);
				infoJson.put("anwserUploaded", topicInfo.mAnswerBitmapUploaded);
				infoJson.put("isParentTopic", topicInfo.mIsParentTopic);
				infoJson.put("topicCategory", topicInfo.mTopicCategory);
				infoJson.put("userid", userInfo.pupilId);
				infoJson.put("isDraft", topicInfo.isDraft);
				infoJson.put("topicSource", topicInfo.topicSource);
				infoJson.put("voiceMsgTime", topicInfo.mVoiceMsgTime);
				infoJson.put("voiceMsgUrl", topicInfo.mVoiceMsgUrl);
				infoJson.put("topicTag", topicInfo.topicTag);
				boolean isJjwUser = !TextUtils.isEmpty(userInfo.jjwUserId) ? true : false;
				infoJson.put("isLearn", topicInfo.isLearn);
				params.put("isJjwUser", isJjwUser);
				params.put("dataType", "updateTopic");
				params.put("topicInfo", infoJson);
				map.put("params", params.toString());
				Logger.debug("info--1---update--------mInfo.isLearn = " + topicInfo.isLearn);
			} else if (operation == 3) {
				// Operation 3 sends flat fields with no topicInfo object. With org.json, a null
				// oldAnswerUrl removes the key, so skipping setOldAnswerUrl leaves olderAnswerUrl
				// out of the payload.
				params.put("dataType", "updateTopicAnswer");
				params.put("olderAnswerUrl", oldAnswerUrl);
				params.put("newAnswerUrl", topicInfo.mAnswerUrlKey);
				params.put("topicurl", topicInfo.mTopUrlKey);
				int userId = userInfo.pupilId;
				params.put("userid", userId);
				map.put("params", params.toString());
			} else if (operation == 4) {
				// Deletion sends the topic fields without id or isJjwUser; the id only appears in
				// the debug log.
				JSONObject infoJson = new JSONObject();
				infoJson.put("topicurl", topicInfo.mTopUrlKey);
				infoJson.put("answerurl", topicInfo.mAnswerUrlKey);
				infoJson.put("textanswer", topicInfo.mTextAnswer);
				infoJson.put("topictype", topicInfo.mTopicType);
				infoJson.put("knowledgepoint", topicInfo.mKnowledgePoint);
				infoJson.put("faultanilysis", topicInfo.mFaultAnilysis);
				infoJson.put("importance", topicInfo.mImportance);
				infoJson.put("errornum", topicInfo.mErrorNum);
				infoJson.put("surmmarize", topicInfo.mSummarize);
				infoJson.put("subjecttype", topicInfo.mSubjectType);
				infoJson.put("createTime", topicInfo.mCreateTime);
				infoJson.put("lastmodify", topicInfo.mLastModify);
				infoJson.put("topicUploaded", topicInfo.mTopicBitmapUploaded);
				infoJson.put("anwserUploaded", topicInfo.mAnswerBitmapUploaded);
				infoJson.put("isParentTopic", topicInfo.mIsParentTopic);
				infoJson.put("topicCategory", topicInfo.mTopicCategory);
				infoJson.put("userid", userInfo.pupilId);
				infoJson.put("isDraft", topicInfo.isDraft);
				infoJson.put("topicSource", topicInfo.topicSource);
				infoJson.put("voiceMsgTime", topicInfo.mVoiceMsgTime);
				infoJson.put("voiceMsgUrl", topicInfo.mVoiceMsgUrl);
				infoJson.put("topicTag", topicInfo.topicTag);
				params.put("dataType", "deleteTopic");
				params.put("topicInfo", infoJson);
				Logger.debug("xiaoming-------------topicId:" + ((CreateTopicInfo) topicInfo).id);
				map.put("params", params.toString());
			} else if (operation == 5) {
				params.put("dataType", "clearAllDraftTopics");
				// This key is spelled userId, unlike the userid used by the other payloads.
				params.put("userId", userInfo.pupilId);
				map.put("params", params.toString());
			} else if (operation == 6) {
				params.put("dataType", "deletePicture");
				// This needs setFileUrl first; a null fileUrl leaves the key out.
				params.put("fileUrl", fileUrl);
				map.put("params", params.toString());
			}

			Logger.debug("info----TopicUploadRequest---map = " + map.toString());
			// For an operation outside 1 to 6, the map stays empty and the post goes out with no
			// params field.
			String result = NetworkUtils.post(TopicUploadRequest.this, map);
			Logger.debug("info----TopicUploadRequest---result = " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				// A missing flag counts as 1, which takes the failure branch below.
				int flag = json.isNull("flag") ? 1 : json.optInt("flag");
				if (0 == flag) {
					// The success events are 157, 160, 311 and 166 for operations 1, 2, 4 and 5;
					// operations 3 and 6 dispatch nothing on success.
					if (operation == 1) {
						resultId = json.isNull("result") ? -1 : json.optInt("result");
						// Event 157 is dispatched before the id and mNeedUpload write-back below.
						dispatchEvent(157, TopicUploadRequest.this);
						if (saveAfterUpload == 1) {
							((CreateTopicInfo) topicInfo).id = resultId;
							((CreateTopicInfo) topicInfo).mNeedUpload = "false";
							// The stored copy is reloaded by topic URL so its six bitmap-upload
							// flags replace the in-memory ones before the update writes the topic
							// back. If no stored copy is found, the in-memory flags are written as
							// they are.
							CreateTopicInfo persistTopic = store.getTopicByUrl2(context, topicInfo.mTopUrlKey);
							if (persistTopic != null) {
								topicInfo.mTopicBitmapUploaded = persistTopic.mTopicBitmapUploaded;
								topicInfo.mTopicBitmapUploaded1 = persistTopic.mTopicBitmapUploaded1;
								topicInfo.mTopicBitmapUploaded2 = persistTopic.mTopicBitmapUploaded2;
								topicInfo.mAnswerBitmapUploaded = persistTopic.mAnswerBitmapUploaded;
								topicInfo.mAnswerBitmapUploaded1 = persistTopic.mAnswerBitmapUploaded1;
								topicInfo.mAnswerBitmapUploaded2 = persistTopic.mAnswerBitmapUploaded2;
							}
							// This persists the topic, now carrying the server id and mNeedUpload
							// "false", under its topic URL.
							store.updateAnswerByUrlValue(context, topicInfo, topicInfo.mTopUrlKey, false);
						}

					} else if (operation == 2) {
						dispatchEvent(160, TopicUploadRequest.this);
					} else if (operation == 4) { // 删除成功
						dispatchEvent(311, TopicUploadRequest.this);
					} else if (operation == 5) {
						dispatchEvent(166, TopicUploadRequest.this);
					} else if (operation == 6) {
						
					}
				} else {
					// token无效或者已经过期
					String msg = json.isNull("msg") ? null : json.optString("msg");
					// NO_AUTH takes precedence for every operation and gives 185. Other failures
					// map 1 to 158, 2 to 159, 4 to 312 and 5 to 167, while 3 and 6 dispatch
					// nothing.
					if ("NO_AUTH".equals(msg)) {
						dispatchEvent(185, TopicUploadRequest.this);

					} else {
						if (operation == 1) {
							dispatchEvent(158, TopicUploadRequest.this);
						} else if (operation == 2) {
							dispatchEvent(159, TopicUploadRequest.this);
						} else if (operation == 4) { // 删除失败
							dispatchEvent(312, TopicUploadRequest.this);
						} else if (operation == 5) {
							dispatchEvent(167, TopicUploadRequest.this);
						} else if (operation == 6) {
							
						}
					}
				}
			} else {
				// For an empty or null response, only operations 1, 2 and 4 dispatch (158, 159,
				// 312); operations 3, 5 and 6 report nothing.
				if (operation == 1) {
					dispatchEvent(158, TopicUploadRequest.this);
				} else if (operation == 2) {
					dispatchEvent(159, TopicUploadRequest.this);
				} else if (operation == 4) { // 删除失败
					dispatchEvent(312, TopicUploadRequest.this);
				} else if (operation == 5) {
					
				}
			}
		} catch (Exception e) {
			// Any exception, from JSON building or parsing or a null field, maps 1 to 158 and 4 to
			// 122, and sends 159 for every other operation. For example, operation 5 failing here
			// sends 159, not the 167 used for a server-side failure.
			if (operation == 1) {
				dispatchEvent(158, TopicUploadRequest.this);
			} else if (operation == 4) {
				dispatchEvent(122, TopicUploadRequest.this);
			} else {
				dispatchEvent(159, TopicUploadRequest.this);
			}
			e.printStackTrace();
		}
	}
}
