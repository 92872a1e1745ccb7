package com.pridevio.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.DatabaseContract;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Reads topic rows from the content provider and passes the results to a callback.
public class TopicLoader {
    private static final HandlerThread loaderThread = new HandlerThread("application-loader");
    private static final Handler loaderHandler;
    static {
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }
    private Context context;

    public void queryTopics(Context context, final HashMap<String, String> conditions, final TopicListCallback callBack, final String tag) {
        final ContentResolver contentResolver = context.getContentResolver();

        final List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
        final List<CreateTopicInfo> vipBoxTopics = new ArrayList<CreateTopicInfo>();


        final UserInfo userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo(this.context);

        if (userInfo == null) {
            return;
        }

        if (conditions != null && conditions.size() > 0) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    StringBuilder selection = new StringBuilder();
                    int size = conditions.size();
                    int count = 0;
                    ArrayList<String> selectionArg = new ArrayList<String>();

                    // A comma-separated value matches any of its parts: (name=? or name=? ...)
                    for (Map.Entry<String, String> entry : conditions.entrySet()) {
                        String name = entry.getKey();
                        String value = entry.getValue();
                        if (value != null && value.contains(",")) {
                            String[] values = value.split(",");
                            StringBuilder conditionBuilder = new StringBuilder();
                            for (int i = 0; i < values.length; i++) {
                                if (i != values.length - 1) {
                                    if (i == 0)
                                        conditionBuilder.append("(");
                                    conditionBuilder.append(name + "=? or ");
                                } else {
                                    conditionBuilder.append(name);
                                }
                            }
                            if(count != size-1){
                                selection.append(conditionBuilder.toString() + "=?) and ");
                            }else {
                                selection.append(conditionBuilder.toString() + "=?)");
                            }
                            for (int i = 0; i < values.length; i++) {
                                selectionArg.add(values[i]);
                            }
                        } else {
                            if(count != size-1){
                                selection.append(name + "=? and ");
                            }else {
                                selection.append(name + "=?");
                            }
                            selectionArg.add(value);
                        }
                        ++count;
                    }
                    selection.append(" and pupilId=?");
                    String pupilIdStr = userInfo.pupilId + "";
                    selectionArg.add(pupilIdStr + "");

                    int argSize = selectionArg.size();
                    String[] selectionArgs = new String[argSize];
                    for (int i = 0; i < argSize; i++) {
                        selectionArgs[i] = selectionArg.get(i);
                    }

                    Cursor cursor = contentResolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, selection.toString(), selectionArgs, "createTime DESC");

                    try {

                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    int colId = cursor.getColumnIndex("_id");
                                    int colTopUrlKey = cursor.getColumnIndex("topicUrl");
                                    int colAnswerUrlKey = cursor.getColumnIndex("answerUrl");
                                    int colAnswerText = cursor.getColumnIndex("textAnswer");
                                    int colTopicType = cursor.getColumnIndex("topicType");
                                    int colKnowledgePoint = cursor.getColumnIndex("knowledgePoint");
                                    int colFaultAnilysis = cursor.getColumnIndex("faultAnilysis");
                                    int colImportance = cursor.getColumnIndex("importance");
                                    int colErrorNum = cursor.getColumnIndex("errorNum");
                                    int colSummarize = cursor.getColumnIndex("summarize");
                                    int colSubjectType = cursor.getColumnIndex("subjectType");
                                    int colNeedUpload = cursor.getColumnIndex("needUpload");
                                    int colCreateTime = cursor.getColumnIndex("createTime");
                                    int colLastModify = cursor.getColumnIndex("lastModify");
                                    int colTopicCategory = cursor.getColumnIndex("topicCategory");
                                    int colTopicBitmapUploaded = cursor.getColumnIndex("topicUploaded");
                                    int colAanswerBitmapUploaded = cursor.getColumnIndex("answerUploaded");
                                    int colIsParentTopic = cursor.getColumnIndex("isParentTopic");
                                    int colPupilID = cursor.getColumnIndex("pupilId");
                                    int colIsDraft = cursor.getColumnIndex("isDraft");

                                    int colTopicSource = cursor.getColumnIndex("topicSource");

                                    int colVoiceMsgTime = cursor.getColumnIndex("voiceMsgTime");
                                    int colVoiceMsgUrl = cursor.getColumnIndex("voiceMsgUrl");

                                    int colTopicTag = cursor.getColumnIndex("topicTag");

                                    CreateTopicInfo createTopicInfo = new CreateTopicInfo();
                                    createTopicInfo.id = cursor.getInt(colId);
                                    createTopicInfo.mTopUrlKey = cursor.getString(colTopUrlKey);
                                    createTopicInfo.mAnswerUrlKey = cursor.getString(colAnswerUrlKey);
                                    createTopicInfo.mTextAnswer = cursor.getString(colAnswerText);
                                    createTopicInfo.mTopicType = cursor.getString(colTopicType);
                                    createTopicInfo.mKnowledgePoint = cursor.getString(colKnowledgePoint);
                                    createTopicInfo.mFaultAnilysis = cursor.getString(colFaultAnilysis);
                                    createTopicInfo.mImportance = cursor.getString(colImportance);
                                    createTopicInfo.mErrorNum = cursor.getInt(colErrorNum);
                                    createTopicInfo.mSummarize = cursor.getString(colSummarize);
                                    createTopicInfo.mSubjectType = cursor.getString(colSubjectType);
                                    createTopicInfo.mNeedUpload = cursor.getString(colNeedUpload);
                                    createTopicInfo.mCreateTime = cursor.getLong(colCreateTime);
                                    createTopicInfo.mLastModify = cursor.getLong(colLastModify);
                                    createTopicInfo.mTopicCategory = cursor.getString(colTopicCategory);
                                    createTopicInfo.mTopicBitmapUploaded = cursor.getInt(colTopicBitmapUploaded);
                                    createTopicInfo.mAnswerBitmapUploaded = cursor.getInt(colAanswerBitmapUploaded);
                                    createTopicInfo.mIsParentTopic = cursor.getInt(colIsParentTopic);
                                    createTopicInfo.pupilId = cursor.getInt(colPupilID);
                                    createTopicInfo.isDraft = cursor.getInt(colIsDraft);

                                    createTopicInfo.topicSource = cursor.getString(colTopicSource);

                                    createTopicInfo.mVoiceMsgTime = cursor.getString(colVoiceMsgTime);
                                    createTopicInfo.mVoiceMsgUrl = cursor.getString(colVoiceMsgUrl);
                                    createTopicInfo.topicTag = cursor.getString(colTopicTag);
                                    // With several comma-separated tags, the topic must carry all of them
                                    if (!TextUtils.isEmpty(createTopicInfo.topicTag)) {
                                        if (tag.contains(",")) {
                                            String[] tags = tag.split(",");
                                            boolean tagResult = true;
                                            for (int i = 0; i < tags.length; i++) {
                                                if (!createTopicInfo.topicTag.contains(tags[i])) {
                                                    tagResult = false;
                                                }
                                            }
                                            if (tagResult) {
                                                topics.add(createTopicInfo);
                                            }
                                        } else {
                                            if (createTopicInfo.topicTag.contains(tag)) {
                                                topics.add(createTopicInfo);
                                            }
                                        }
                                    }


                                }
                            }
                        }
                        topics.addAll(vipBoxTopics);
                        callBack.onTopicsLoaded(topics);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            };
            if (loaderThread.getThreadId() == Process.myTid()) {
                runnable.run();
            } else {
                loaderHandler.post(runnable);
            }
        } else {
            callBack.onTopicsLoaded(topics);
        }

    }

    // Loads the pupil's non-draft topics created strictly between start and end
    public void queryTopicsInRange(Context context, String start, String end, String pupilId, TopicListCallback topicListCallback) {
        ContentResolver contentResolver = context.getContentResolver();

        List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();

        Cursor cursor = contentResolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, "( ? < createTime and createTime< ?) and pupilId = ? and isDraft = 0", new String[]{start, end, pupilId}, null);


        try {

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int colId = cursor.getColumnIndex("_id");
                        int colTopUrlKey = cursor.getColumnIndex("topicUrl");
                        int colAnswerUrlKey = cursor.getColumnIndex("answerUrl");
                        int colAnswerText = cursor.getColumnIndex("textAnswer");
                        int colTopicType = cursor.getColumnIndex("topicType");
                        int colKnowledgePoint = cursor.getColumnIndex("knowledgePoint");
                        int colFaultAnilysis = cursor.getColumnIndex("faultAnilysis");
                        int colImportance = cursor.getColumnIndex("importance");
                        int colErrorNum = cursor.getColumnIndex("errorNum");
                        int colSummarize = cursor.getColumnIndex("summarize");
                        int colSubjectType = cursor.getColumnIndex("subjectType");
                        int colNeedUpload = cursor.getColumnIndex("needUpload");
                        int colCreateTime = cursor.getColumnIndex("createTime");
                        int colLastModify = cursor.getColumnIndex("lastModify");
                        int colTopicCategory = cursor.getColumnIndex("topicCategory");
                        int colTopicBitmapUploaded = cursor.getColumnIndex("topicUploaded");
                        int colAanswerBitmapUploaded = cursor.getColumnIndex("answerUploaded");
                        int colIsParentTopic = cursor.getColumnIndex("isParentTopic");
                        int colPupilID = cursor.getColumnIndex("pupilId");
                        int colIsDraft = cursor.getColumnIndex("isDraft");

                        int colTopicSource = cursor.getColumnIndex("topicSource");

                        int colVoiceMsgTime = cursor.getColumnIndex("voiceMsgTime");
                        int colVoiceMsgUrl = cursor.getColumnIndex("voiceMsgUrl");

                        int colTopicTag = cursor.getColumnIndex("topicTag");

                        int colmTopicBitmapUploaded1 = cursor.getColumnIndex("topicUploaded1");
                        int colmTopicBitmapUploaded2 = cursor.getColumnIndex("topicUploaded2");
                        int colmAnswerBitmapUploaded1 = cursor.getColumnIndex("answerUploaded1");
                        int colmAnswerBitmapUploaded2 = cursor.getColumnIndex("answerUploaded2");

                        CreateTopicInfo createTopicInfo = new CreateTopicInfo();
                        createTopicInfo.id = cursor.getInt(colId);
                        createTopicInfo.mTopUrlKey = cursor.getString(colTopUrlKey);
                        createTopicInfo.mAnswerUrlKey = cursor.getString(colAnswerUrlKey);
                        createTopicInfo.mTextAnswer = cursor.getString(colAnswerText);
                        createTopicInfo.mTopicType = cursor.getString(colTopicType);
                        createTopicInfo.mKnowledgePoint = cursor.getString(colKnowledgePoint);
                        createTopicInfo.mFaultAnilysis = cursor.getString(colFaultAnilysis);
                        createTopicInfo.mImportance = cursor.getString(colImportance);
                        createTopicInfo.mErrorNum = cursor.getInt(colErrorNum);
                        createTopicInfo.mSummarize = cursor.getString(colSummarize);
                        createTopicInfo.mSubjectType = cursor.getString(colSubjectType);
                        createTopicInfo.mNeedUpload = cursor.getString(colNeedUpload);
                        createTopicInfo.mCreateTime = cursor.getLong(colCreateTime);
                        createTopicInfo.mLastModify = cursor.getLong(colLastModify);
                        createTopicInfo.mTopicCategory = cursor.getString(colTopicCategory);
                        createTopicInfo.mTopicBitmapUploaded = cursor.getInt(colTopicBitmapUploaded);
                        createTopicInfo.mAnswerBitmapUploaded = cursor.getInt(colAanswerBitmapUploaded);
                        createTopicInfo.mIsParentTopic = cursor.getInt(colIsParentTopic);
                        createTopicInfo.pupilId = cursor.getInt(colPupilID);
                        createTopicInfo.isDraft = cursor.getInt(colIsDraft);

                        createTopicInfo.topicSource = cursor.getString(colTopicSource);

                        createTopicInfo.mVoiceMsgTime = cursor.getString(colVoiceMsgTime);
                        createTopicInfo.mVoiceMsgUrl = cursor.getString(colVoiceMsgUrl);

                        createTopicInfo.topicTag = cursor.getString(colTopicTag);
                        createTopicInfo.mTopicBitmapUploaded1 = cursor.getInt(colmTopicBitmapUploaded1);
                        createTopicInfo.mTopicBitmapUploaded2 = cursor.getInt(colmTopicBitmapUploaded2);
                        createTopicInfo.mAnswerBitmapUploaded1 = cursor.getInt(colmAnswerBitmapUploaded1);
                        createTopicInfo.mAnswerBitmapUploaded2 = cursor.getInt(colmAnswerBitmapUploaded2);
                        topics.add(createTopicInfo);
                    }
                }
            }
            topicListCallback.onTopicsLoaded(topics);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    // Loads the pupil's topics of one subject created strictly between start and end
    public void queryTopicsBySubject(Context context, String start, String end, String pupilId, String subjectType, TopicListCallback topicListCallback) {
        ContentResolver contentResolver = context.getContentResolver();

        List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();

        Cursor cursor = contentResolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, "( ? < createTime and createTime< ?) and pupilId = ? and subjectType=?", new String[]{start, end, pupilId, subjectType}, null);


        try {

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int colId = cursor.getColumnIndex("_id");
                        int colTopUrlKey = cursor.getColumnIndex("topicUrl");
                        int colAnswerUrlKey = cursor.getColumnIndex("answerUrl");
                        int colAnswerText = cursor.getColumnIndex("textAnswer");
                        int colTopicType = cursor.getColumnIndex("topicType");
                        int colKnowledgePoint = cursor.getColumnIndex("knowledgePoint");
                        int colFaultAnilysis = cursor.getColumnIndex("faultAnilysis");
                        int colImportance = cursor.getColumnIndex("importance");
                        int colErrorNum = cursor.getColumnIndex("errorNum");
                        int colSummarize = cursor.getColumnIndex("summarize");
                        int colSubjectType = cursor.getColumnIndex("subjectType");
                        int colNeedUpload = cursor.getColumnIndex("needUpload");
                        int colCreateTime = cursor.getColumnIndex("createTime");
                        int colLastModify = cursor.getColumnIndex("lastModify");
                        int colTopicCategory = cursor.getColumnIndex("topicCategory");
                        int colTopicBitmapUploaded = cursor.getColumnIndex("topicUploaded");
                        int colAanswerBitmapUploaded = cursor.getColumnIndex("answerUploaded");
                        int colIsParentTopic = cursor.getColumnIndex("isParentTopic");
                        int colPupilID = cursor.getColumnIndex("pupilId");
                        int colIsDraft = cursor.getColumnIndex("isDraft");

                        int colTopicSource = cursor.getColumnIndex("topicSource");

                        int colVoiceMsgTime = cursor.getColumnIndex("voiceMsgTime");
                        int colVoiceMsgUrl = cursor.getColumnIndex("voiceMsgUrl");

                        int colTopicTag = cursor.getColumnIndex("topicTag");

                        int colmTopicBitmapUploaded1 = cursor.getColumnIndex("topicUploaded1");
                        int colmTopicBitmapUploaded2 = cursor.getColumnIndex("topicUploaded2");
                        int colmAnswerBitmapUploaded1 = cursor.getColumnIndex("answerUploaded1");
                        int colmAnswerBitmapUploaded2 = cursor.getColumnIndex("answerUploaded2");

                        CreateTopicInfo createTopicInfo = new CreateTopicInfo();
                        createTopicInfo.id = cursor.getInt(colId);
                        createTopicInfo.mTopUrlKey = cursor.getString(colTopUrlKey);
                        createTopicInfo.mAnswerUrlKey = cursor.getString(colAnswerUrlKey);
                        createTopicInfo.mTextAnswer = cursor.getString(colAnswerText);
                        createTopicInfo.mTopicType = cursor.getString(colTopicType);
                        createTopicInfo.mKnowledgePoint = cursor.getString(colKnowledgePoint);
                        createTopicInfo.mFaultAnilysis = cursor.getString(colFaultAnilysis);
                        createTopicInfo.mImportance = cursor.getString(colImportance);
                        createTopicInfo.mErrorNum = cursor.getInt(colErrorNum);
                        createTopicInfo.mSummarize = cursor.getString(colSummarize);
                        createTopicInfo.mSubjectType = cursor.getString(colSubjectType);
                        createTopicInfo.mNeedUpload = cursor.getString(colNeedUpload);
                        createTopicInfo.mCreateTime = cursor.getLong(colCreateTime);
                        createTopicInfo.mLastModify = cursor.getLong(colLastModify);
                        createTopicInfo.mTopicCategory = cursor.getString(colTopicCategory);
                        createTopicInfo.mTopicBitmapUploaded = cursor.getInt(colTopicBitmapUploaded);
                        createTopicInfo.mAnswerBitmapUploaded = cursor.getInt(colAanswerBitmapUploaded);
                        createTopicInfo.mIsParentTopic = cursor.getInt(colIsParentTopic);
                        createTopicInfo.pupilId = cursor.getInt(colPupilID);
                        createTopicInfo.isDraft = cursor.getInt(colIsDraft);

                        createTopicInfo.topicSource = cursor.getString(colTopicSource);

                        createTopicInfo.mVoiceMsgTime = cursor.getString(colVoiceMsgTime);
                        createTopicInfo.mVoiceMsgUrl = cursor.getString(colVoiceMsgUrl);

                        createTopicInfo.topicTag = cursor.getString(colTopicTag);
                        createTopicInfo.mTopicBitmapUploaded1 = cursor.getInt(colmTopicBitmapUploaded1);
                        createTopicInfo.mTopicBitmapUploaded2 = cursor.getInt(colmTopicBitmapUploaded2);
                        createTopicInfo.mAnswerBitmapUploaded1 = cursor.getInt(colmAnswerBitmapUploaded1);
                        createTopicInfo.mAnswerBitmapUploaded2 = cursor.getInt(colmAnswerBitmapUploaded2);
                        topics.add(createTopicInfo);
                    }
                }
            }
            topicListCallback.onTopicsLoaded(topics);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
}
