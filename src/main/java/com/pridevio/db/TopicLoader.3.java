package com.pridevio.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.InfoCallback;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.common.TopicTable;
import java.util.ArrayList;
import java.util.List;

public class TopicLoader {
    private static final HandlerThread loaderThread;
    private static final Handler loaderHandler;

    private Context context;

    static {
        loaderThread = new HandlerThread("application-loader");
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }

    public void loadBySubject(final Context context, final String subjectType, final TopicListCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        final List<CreateTopicInfo> list = new ArrayList<>();
        final UserInfo userInfo = ClientApplication.getInstance().getSessionManager()
                .getUserInfo(this.context);
        if(userInfo != null){
        final Runnable doQuery = new Runnable() {
            @Override
            public void run() {
                if(userInfo != null){
                String where = TextUtils.isEmpty(subjectType)?null:"subjectType=?";
                where = TextUtils.isEmpty(where) ? "pupilId=?" : where + " and pupilId=?";
                String pupilIdStr = userInfo.pupilId+"";
                Cursor cursor = resolver.query(TopicTable.topicNotifyUri,
                        null,
                        where,
                        TextUtils.isEmpty(subjectType) ? new String[]{pupilIdStr} : new String[]{subjectType,pupilIdStr},
                        "createTime DESC");

                try {
                    if(cursor != null && cursor.getCount() > 0){
                        while (cursor.moveToNext()){
                            int index_id = cursor.getColumnIndex("_id");
                            int index_topicUrl = cursor.getColumnIndex("topicUrl");
                            int index_answerUrl = cursor.getColumnIndex("answerUrl");
                            int index_textAnswer = cursor.getColumnIndex("textAnswer");
                            int index_topicType = cursor.getColumnIndex("topicType");
                            int index_knowledge = cursor.getColumnIndex("knowledgePoint");
                            int index_faultAnalysis = cursor.getColumnIndex("faultAnilysis");
                            int index_important = cursor.getColumnIndex("importance");
                            int index_errornum = cursor.getColumnIndex("errorNum");
                            int index_summarize = cursor.getColumnIndex("summarize");
                            int index_subjectType = cursor.getColumnIndex("subjectType");
                            int index_needUpload = cursor.getColumnIndex("needUpload");
                            int index_createTime = cursor.getColumnIndex("createTime");
                            int index_lastModify = cursor.getColumnIndex("lastModify");
                            int index_topicCategory = cursor.getColumnIndex("topicCategory");
                            int index_topicBitmapUploaded = cursor.getColumnIndex("topicUploaded");
                            int index_answerBitmapUploaded = cursor.getColumnIndex("answerUploaded");
                            int index_isParent = cursor.getColumnIndex("isParentTopic");
                            int index_pupilId = cursor.getColumnIndex("pupilId");
                            int index_idDraft = cursor.getColumnIndex("isDraft");
                            int index_topicSource = cursor.getColumnIndex("topicSource");
                            int index_mVoiceMsgTime = cursor.getColumnIndex("voiceMsgTime");
                            int index_mVoiceMsgUrl = cursor.getColumnIndex("voiceMsgUrl");
                            int index_topicTag = cursor.getColumnIndex("topicTag");
                            int index_mTopicBitmapUploaded1 = cursor.getColumnIndex("topicUploaded1");
                            int index_mTopicBitmapUploaded2 = cursor.getColumnIndex("topicUploaded2");
                            int index_mAnswerBitmapUploaded1 = cursor.getColumnIndex("answerUploaded1");
                            int index_mAnswerBitmapUploaded2 = cursor.getColumnIndex("answerUploaded2");
                            int index_isLearn = cursor.getColumnIndex("isLearn");



                            CreateTopicInfo topicInfo = new CreateTopicInfo();
                            topicInfo.id = cursor.getInt(index_id);
                            topicInfo.mTopUrlKey = cursor.getString(index_topicUrl);
                            topicInfo.mAnswerUrlKey = cursor.getString(index_answerUrl);
                            topicInfo.mTextAnswer = cursor.getString(index_textAnswer);
                            topicInfo.mTopicType = cursor.getString(index_topicType);
                            topicInfo.mKnowledgePoint = cursor.getString(index_knowledge);
                            topicInfo.mFaultAnilysis = cursor.getString(index_faultAnalysis);
                            topicInfo.mImportance = cursor.getString(index_important);
                            topicInfo.mErrorNum = cursor.getInt(index_errornum);
                            topicInfo.mSummarize = cursor.getString(index_summarize);
                            topicInfo.mSubjectType = cursor.getString(index_subjectType);
                            topicInfo.mNeedUpload = cursor.getString(index_needUpload);
                            topicInfo.mCreateTime = cursor.getLong(index_createTime);
                            topicInfo.mLastModify = cursor.getLong(index_lastModify);
                            topicInfo.mTopicCategory = cursor.getString(index_topicCategory);
                            topicInfo.mTopicBitmapUploaded = cursor.getInt(index_topicBitmapUploaded);
                            topicInfo.mAnswerBitmapUploaded = cursor.getInt(index_answerBitmapUploaded);
                            topicInfo.mIsParentTopic = cursor.getInt(index_isParent);
                            topicInfo.pupilId = cursor.getInt(index_pupilId);
                            topicInfo.isDraft = cursor.getInt(index_idDraft);
                            topicInfo.topicSource = cursor.getString(index_topicSource);
                            topicInfo.mVoiceMsgTime = cursor.getString(index_mVoiceMsgTime);
                            topicInfo.mVoiceMsgUrl = cursor.getString(index_mVoiceMsgUrl);
                            topicInfo.topicTag = cursor.getString(index_topicTag);
                            topicInfo.mTopicBitmapUploaded1 = cursor.getInt(index_mTopicBitmapUploaded1);
                            topicInfo.mTopicBitmapUploaded2 = cursor.getInt(index_mTopicBitmapUploaded2);
                            topicInfo.mAnswerBitmapUploaded1 = cursor.getInt(index_mAnswerBitmapUploaded1);
                            topicInfo.mAnswerBitmapUploaded2 = cursor.getInt(index_mAnswerBitmapUploaded2);
                            topicInfo.isLearn = cursor.getInt(index_isLearn);

                            if(topicInfo.isDraft == 0){
                                list.add(topicInfo);
                            }
                        }
                    }
                    callback.onLoaded(list);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch(Exception e){
                    e.printStackTrace();
                }finally {
                    cursor.close();
                }
            }

            }
        };
            // Run directly when already on the loader thread, otherwise hand it over.
            if (Process.myTid() == loaderThread.getThreadId()) {
                doQuery.run();
            } else {
                loaderHandler.post(doQuery);
            }
        }
    }

    /**'取交集'，取包含讲这两个条件的题目的合集*/
    public void loadBySubjectAndTags(final Context context, final String subjectType,final String tags, final TopicListCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        final List<CreateTopicInfo> list = new ArrayList<>();
        final UserInfo userInfo = ClientApplication.getInstance().getSessionManager()
                .getUserInfo(this.context);
        if(userInfo != null) {
            final Runnable doQuery = new Runnable() {
                @Override
                public void run() {
                    if(userInfo != null){
                        ArrayList<String> selectionArgs = new ArrayList<String>();
                        String where = "";
                        if(!TextUtils.isEmpty(subjectType)){
                            where = "subjectType=?";
                            selectionArgs.add(subjectType);}
                        where = TextUtils.isEmpty(where) ? "pupilId=?" : where + " and pupilId=?";
                        selectionArgs.add(userInfo.pupilId+"");

                        if(!TextUtils.isEmpty(tags)){
                            if(tags.contains(",")){
                                String[] tem = tags.split(",");
                                for(int i=0; i<tem.length;i++){
                                    if(0 == i){
                                        where = where + " and "+"("+"topicTag like ?";
                                        selectionArgs.add("%"+tem[i]+"%");
                                        }else if(i < tem.length-1) {
                                        where = where + " or "+"topicTag like ?";
                                        selectionArgs.add("%"+tem[i]+"%");
                                        }else {
                                        where = where + " or "+"topicTag like ?"+")";
                                        selectionArgs.add("%"+tem[i]+"%");
                                    }
                                }
                            }else{
                                where = where + " and " +" "+"topicTag like ?";
                                selectionArgs.add("%"+tags+"%");
                            }
                        }
                        String[] selectionArgs1 = new String[selectionArgs.size()];
                        if(selectionArgs.size() > 0) {
                            int size = selectionArgs.size();
                            for (int i = 0; i < size; i++) {
                                selectionArgs1[i] = selectionArgs.get(i);
                            }
                        }
                        Cursor cursor = resolver.query(TopicTable.topicNotifyUri,
                                null,
                                where,
                                selectionArgs1,
                                "createTime DESC");

                        try {
                            if (cursor != null && cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    int index_id = cursor.getColumnIndex("_id");
                                    int index_topicUrl = cursor.getColumnIndex("topicUrl");
                                    int index_answerUrl = cursor.getColumnIndex("answerUrl");
                                    int index_textAnswer = cursor.getColumnIndex("textAnswer");
                                    int index_topicType = cursor.getColumnIndex("topicType");
                                    int index_knowledge = cursor.getColumnIndex("knowledgePoint");
                                    int index_faultAnalysis = cursor.getColumnIndex("faultAnilysis");
                                    int index_important = cursor.getColumnIndex("importance");
                                    int index_errornum = cursor.getColumnIndex("errorNum");
                                    int index_summarize = cursor.getColumnIndex("summarize");
                                    int index_subjectType = cursor.getColumnIndex("subjectType");
                                    int index_needUpload = cursor.getColumnIndex("needUpload");
                                    int index_createTime = cursor.getColumnIndex("createTime");
                                    int index_lastModify = cursor.getColumnIndex("lastModify");
                                    int index_topicCategory = cursor.getColumnIndex("topicCategory");
                                    int index_topicBitmapUploaded = cursor.getColumnIndex("topicUploaded");
                                    int index_answerBitmapUploaded = cursor.getColumnIndex("answerUploaded");
                                    int index_isParent = cursor.getColumnIndex("isParentTopic");
                                    int index_pupilId = cursor.getColumnIndex("pupilId");
                                    int index_idDraft = cursor.getColumnIndex("isDraft");
                                    int index_topicSource = cursor.getColumnIndex("topicSource");
                                    int index_mVoiceMsgTime = cursor.getColumnIndex("voiceMsgTime");
                                    int index_mVoiceMsgUrl = cursor.getColumnIndex("voiceMsgUrl");
                                    int index_topicTag = cursor.getColumnIndex("topicTag");

                                    CreateTopicInfo topicInfo = new CreateTopicInfo();
                                    topicInfo.id = cursor.getInt(index_id);
                                    topicInfo.mTopUrlKey = cursor.getString(index_topicUrl);
                                    topicInfo.mAnswerUrlKey = cursor.getString(index_answerUrl);
                                    topicInfo.mTextAnswer = cursor.getString(index_textAnswer);
                                    topicInfo.mTopicType = cursor.getString(index_topicType);
                                    topicInfo.mKnowledgePoint = cursor.getString(index_knowledge);
                                    topicInfo.mFaultAnilysis = cursor.getString(index_faultAnalysis);
                                    topicInfo.mImportance = cursor.getString(index_important);
                                    topicInfo.mErrorNum = cursor.getInt(index_errornum);
                                    topicInfo.mSummarize = cursor.getString(index_summarize);
                                    topicInfo.mSubjectType = cursor.getString(index_subjectType);
                                    topicInfo.mNeedUpload = cursor.getString(index_needUpload);
                                    topicInfo.mCreateTime = cursor.getLong(index_createTime);
                                    topicInfo.mLastModify = cursor.getLong(index_lastModify);
                                    topicInfo.mTopicCategory = cursor.getString(index_topicCategory);
                                    topicInfo.mTopicBitmapUploaded = cursor.getInt(index_topicBitmapUploaded);
                                    topicInfo.mAnswerBitmapUploaded = cursor.getInt(index_answerBitmapUploaded);
                                    topicInfo.mIsParentTopic = cursor.getInt(index_isParent);
                                    topicInfo.pupilId = cursor.getInt(index_pupilId);
                                    topicInfo.isDraft = cursor.getInt(index_idDraft);
                                    topicInfo.topicSource = cursor.getString(index_topicSource);
                                    topicInfo.mVoiceMsgTime = cursor.getString(index_mVoiceMsgTime);
                                    topicInfo.mVoiceMsgUrl = cursor.getString(index_mVoiceMsgUrl);
                                    topicInfo.topicTag = cursor.getString(index_topicTag);

                                    if (topicInfo.isDraft == 0) {
                                        list.add(topicInfo);
                                    }
                                }
                            }
                            callback.onLoaded(list);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }
                    }
                }
            };
            if(Process.myTid() == loaderThread.getThreadId()){
                doQuery.run();
            }else {
                loaderHandler.post(doQuery);
            }
        }
    }

    public void loadParentTopics(final Context context,final TopicListCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        final List<CreateTopicInfo> list = new ArrayList<>();
        final UserInfo userInfo = ClientApplication.getInstance().getSessionManager()
                .getUserInfo(this.context);
        if(userInfo != null) {
            final Runnable doQuery = new Runnable() {
                @Override
                public void run() {
                    String pupilIdStr = userInfo.pupilId + "";
                    Cursor cursor = resolver.query(TopicTable.topicNotifyUri,
                            null,
                            "isParentTopic=? and pupilId=?",
                            new String[]{"1", pupilIdStr},
                            "createTime DESC");

                    try {
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                int index_id = cursor.getColumnIndex("_id");
                                int index_topicUrl = cursor.getColumnIndex("topicUrl");
                                int index_answerUrl = cursor.getColumnIndex("answerUrl");
                                int index_textAnswer = cursor.getColumnIndex("textAnswer");
                                int index_topicType = cursor.getColumnIndex("topicType");
                                int index_knowledge = cursor.getColumnIndex("knowledgePoint");
                                int index_faultAnalysis = cursor.getColumnIndex("faultAnilysis");
                                int index_important = cursor.getColumnIndex("importance");
                                int index_errornum = cursor.getColumnIndex("errorNum");
                                int index_summarize = cursor.getColumnIndex("summarize");
                                int index_subjectType = cursor.getColumnIndex("subjectType");
                                int index_needUpload = cursor.getColumnIndex("needUpload");
                                int index_createTime = cursor.getColumnIndex("createTime");
                                int index_lastModify = cursor.getColumnIndex("lastModify");
                                int index_topicCategory = cursor.getColumnIndex("topicCategory");
                                int index_topicBitmapUploaded = cursor.getColumnIndex("topicUploaded");
                                int index_answerBitmapUploaded = cursor.getColumnIndex("answerUploaded");
                                int index_isParent = cursor.getColumnIndex("isParentTopic");
                                int index_pupilId = cursor.getColumnIndex("pupilId");
                                int index_idDraft = cursor.getColumnIndex("isDraft");
                                int index_topicSource = cursor.getColumnIndex("topicSource");
                                int index_mVoiceMsgTime = cursor.getColumnIndex("voiceMsgTime");
                                int index_mVoiceMsgUrl = cursor.getColumnIndex("voiceMsgUrl");
                                int index_topicTag = cursor.getColumnIndex("topicTag");

                                CreateTopicInfo topicInfo = new CreateTopicInfo();
                                topicInfo.id = cursor.getInt(index_id);
                                topicInfo.mTopUrlKey = cursor.getString(index_topicUrl);
                                topicInfo.mAnswerUrlKey = cursor.getString(index_answerUrl);
                                topicInfo.mTextAnswer = cursor.getString(index_textAnswer);
                                topicInfo.mTopicType = cursor.getString(index_topicType);
                                topicInfo.mKnowledgePoint = cursor.getString(index_knowledge);
                                topicInfo.mFaultAnilysis = cursor.getString(index_faultAnalysis);
                                topicInfo.mImportance = cursor.getString(index_important);
                                topicInfo.mErrorNum = cursor.getInt(index_errornum);
                                topicInfo.mSummarize = cursor.getString(index_summarize);
                                topicInfo.mSubjectType = cursor.getString(index_subjectType);
                                topicInfo.mNeedUpload = cursor.getString(index_needUpload);
                                topicInfo.mCreateTime = cursor.getLong(index_createTime);
                                topicInfo.mLastModify = cursor.getLong(index_lastModify);
                                topicInfo.mTopicCategory = cursor.getString(index_topicCategory);
                                topicInfo.mTopicBitmapUploaded = cursor.getInt(index_topicBitmapUploaded);
                                topicInfo.mAnswerBitmapUploaded = cursor.getInt(index_answerBitmapUploaded);
                                topicInfo.mIsParentTopic = cursor.getInt(index_isParent);
                                topicInfo.pupilId = cursor.getInt(index_pupilId);
                                topicInfo.isDraft = cursor.getInt(index_idDraft);
                                topicInfo.topicSource = cursor.getString(index_topicSource);
                                topicInfo.mVoiceMsgTime = cursor.getString(index_mVoiceMsgTime);
                                topicInfo.mVoiceMsgUrl = cursor.getString(index_mVoiceMsgUrl);
                                topicInfo.topicTag = cursor.getString(index_topicTag);

                                list.add(topicInfo);
                            }
                        }
                        callback.onLoaded(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }
            };
            if (Process.myTid() == loaderThread.getThreadId()) {
                doQuery.run();
            } else {
                loaderHandler.post(doQuery);
            }
        }
    }

    public void loadByFaultAnalysis(final Context context,final String faultAnalysis, final TopicListCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        final List<CreateTopicInfo> list = new ArrayList<>();
        final UserInfo userInfo = ClientApplication.getInstance().getSessionManager()
                .getUserInfo(this.context);
        if(userInfo != null) {
            final Runnable doQuery = new Runnable() {
                @Override
                public void run() {
                    String pupilIdStr = userInfo.pupilId+"";
                    Cursor cursor = resolver.query(TopicTable.topicNotifyUri,
                            null,
                            TextUtils.isEmpty(faultAnalysis) ? null : "faultAnilysis=? and pupilId=?",
                            TextUtils.isEmpty(faultAnalysis) ? null : new String[]{faultAnalysis,pupilIdStr},
                            null);

                    try {
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                int index_id = cursor.getColumnIndex("_id");
                                int index_topicUrl = cursor.getColumnIndex("topicUrl");
                                int index_answerUrl = cursor.getColumnIndex("answerUrl");
                                int index_textAnswer = cursor.getColumnIndex("textAnswer");
                                int index_topicType = cursor.getColumnIndex("topicType");
                                int index_knowledge = cursor.getColumnIndex("knowledgePoint");
                                int index_faultAnalysis = cursor.getColumnIndex("faultAnilysis");
                                int index_important = cursor.getColumnIndex("importance");
                                int index_errornum = cursor.getColumnIndex("errorNum");
                                int index_summarize = cursor.getColumnIndex("summarize");
                                int index_subjectType = cursor.getColumnIndex("subjectType");
                                int index_needUpload = cursor.getColumnIndex("needUpload");
                                int index_lastModify = cursor.getColumnIndex("lastModify");
                                int index_topicCategory = cursor.getColumnIndex("topicCategory");
                                int index_topicBitmapUploaded = cursor.getColumnIndex("topicUploaded");
                                int index_answerBitmapUploaded = cursor.getColumnIndex("answerUploaded");
                                int index_isParent = cursor.getColumnIndex("isParentTopic");
                                int index_pupilId = cursor.getColumnIndex("pupilId");
                                int index_idDraft = cursor.getColumnIndex("isDraft");
                                int index_topicSource = cursor.getColumnIndex("topicSource");
                                int index_mVoiceMsgTime = cursor.getColumnIndex("voiceMsgTime");
                                int index_mVoiceMsgUrl = cursor.getColumnIndex("voiceMsgUrl");
                                int index_topicTag = cursor.getColumnIndex("topicTag");

                                CreateTopicInfo topicInfo = new CreateTopicInfo();
                                topicInfo.id = cursor.getInt(index_id);
                                topicInfo.mTopUrlKey = cursor.getString(index_topicUrl);
                                topicInfo.mAnswerUrlKey = cursor.getString(index_answerUrl);
                                topicInfo.mTextAnswer = cursor.getString(index_textAnswer);
                                topicInfo.mTopicType = cursor.getString(index_topicType);
                                topicInfo.mKnowledgePoint = cursor.getString(index_knowledge);
                                topicInfo.mFaultAnilysis = cursor.getString(index_faultAnalysis);
                                topicInfo.mImportance = cursor.getString(index_important);
                                topicInfo.mErrorNum = cursor.getInt(index_errornum);
                                topicInfo.mSummarize = cursor.getString(index_summarize);
                                topicInfo.mSubjectType = cursor.getString(index_subjectType);
                                topicInfo.mNeedUpload = cursor.getString(index_needUpload);
                                topicInfo.mLastModify = cursor.getLong(index_lastModify);
                                topicInfo.mTopicCategory = cursor.getString(index_topicCategory);
                                topicInfo.mTopicBitmapUploaded = cursor.getInt(index_topicBitmapUploaded);
                                topicInfo.mAnswerBitmapUploaded = cursor.getInt(index_answerBitmapUploaded);
                                topicInfo.mIsParentTopic = cursor.getInt(index_isParent);
                                topicInfo.pupilId = cursor.getInt(index_pupilId);
                                topicInfo.isDraft = cursor.getInt(index_idDraft);
                                topicInfo.topicSource = cursor.getString(index_topicSource);
                                topicInfo.mVoiceMsgTime = cursor.getString(index_mVoiceMsgTime);
                                topicInfo.mVoiceMsgUrl = cursor.getString(index_mVoiceMsgUrl);
                                topicInfo.topicTag = cursor.getString(index_topicTag);

                                list.add(topicInfo);
                            }
                        }
                        if(callback instanceof InfoCallback) {
                            ((InfoCallback) callback).onFaultAnalysisLoaded(list,faultAnalysis);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }
            };
            if (Process.myTid() == loaderThread.getThreadId()) {
                doQuery.run();
            } else {
                loaderHandler.post(doQuery);
            }
        }
    }

}
