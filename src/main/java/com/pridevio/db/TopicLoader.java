package com.pridevio.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import com.pridevio.activity.ClientApplication;
import com.pridevio.util.Logger;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.DatabaseContract;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Loads and saves topics; queries run on a shared background loader thread.
public class TopicLoader {

    public interface Callback {}

    private static final HandlerThread loaderThread;
    private static final Handler loaderHandler;

    private WeakReference<Callback> listenerRef;
    private final Object lock = new Object();
    private Context context;

    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    static {
        loaderThread = new HandlerThread("application-loader");
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }

    public TopicLoader(Context context) {
        this.context = context;
    }

    public void setListener(Callback listener) {
        synchronized (lock) {
            listenerRef = new WeakReference<Callback>(listener);
        }
    }

    public void save(Context context, BaseInfo info) {
        if (info.id == -1) {
            saveInfo(context, info, false);
        } else {
            updateTopicById(context, info, false);
        }
    }

    public void queryTopics(final Context context, final HashMap<String, String> conditions, final TopicListCallback callback) {
        Logger.log("devlogqueryItemByConditions " + conditions.toString());
        final ContentResolver resolver = context.getContentResolver();
        final List<CreateTopicInfo> list = new ArrayList<CreateTopicInfo>();
        UserInfo userInfo = ClientApplication.getInstance().getUserManager().getCurrentUser(this.context);
        if (userInfo == null)
            return;

        final UserInfo user = userInfo;
        if(conditions != null && conditions.size() > 0) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    String selection = "";
                    conditions.put("pupilId", user.pupilId+"");
                    int size = conditions.size();
                    String[] selectionArgs = new String[size];

                    int count = 0;
                    for(Map.Entry<String,String> entry: conditions.entrySet()){
                        String key=entry.getKey();
                        String value=entry.getValue();
                        if(count != size-1) {
                            selection += key + "=? and ";
                        } else {
                            selection += key + "=?";
                        }
                        selectionArgs[count] = value;
                        count++;
                    }

                    String orderBy = "createTime desc";
                    Cursor query = resolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, selection, selectionArgs, orderBy);
                    try {
                        if (query != null && query.getCount() > 0) {

                            while (query.moveToNext()) {
                                int _id_index = query.getColumnIndex("_id");
                                int topicUrl_index = query.getColumnIndex("topicUrl");
                                int answerUrl_index = query.getColumnIndex("answerUrl");
                                int textAnswer_index = query.getColumnIndex("textAnswer");
                                int topicType_index = query.getColumnIndex("topicType");
                                int knowledgePoint_index = query.getColumnIndex("knowledgePoint");
                                int faultAnilysis_index = query.getColumnIndex("faultAnilysis");
                                int importance_index = query.getColumnIndex("importance");
                                int errorNum_index = query.getColumnIndex("errorNum");
                                int summarize_index = query.getColumnIndex("summarize");
                                int subjectType_index = query.getColumnIndex("subjectType");
                                int needUpload_index = query.getColumnIndex("needUpload");
                                int createTime_index = query.getColumnIndex("createTime");
                                int lastModify_index = query.getColumnIndex("lastModify");
                                int topicCategory_index = query.getColumnIndex("topicCategory");
                                int topicUploaded_index = query.getColumnIndex("topicUploaded");
                                int answerUploaded_index = query.getColumnIndex("answerUploaded");
                                int isParentTopic_index = query.getColumnIndex("isParentTopic");
                                int pupilId_index = query.getColumnIndex("pupilId");
                                int isDraft_index = query.getColumnIndex("isDraft");
                                int topicSource_index = query.getColumnIndex("topicSource");
                                int voiceMsgTime_index = query.getColumnIndex("voiceMsgTime");
                                int voiceMsgUrl_index = query.getColumnIndex("voiceMsgUrl");
                                int topicTag_index = query.getColumnIndex("topicTag");
                                int topicUploaded1_index = query.getColumnIndex("topicUploaded1");
                                int topicUploaded2_index = query.getColumnIndex("topicUploaded2");
                                int answerUploaded1_index = query.getColumnIndex("answerUploaded1");
                                int answerUploaded2_index = query.getColumnIndex("answerUploaded2");


                                CreateTopicInfo info = new CreateTopicInfo();
                                info.id = query.getInt(_id_index);
                                info.mTopUrlKey = query.getString(topicUrl_index);
                                info.mAnswerUrlKey = query.getString(answerUrl_index);
                                info.mTextAnswer = query.getString(textAnswer_index);
                                info.mTopicType = query.getString(topicType_index);
                                info.mKnowledgePoint = query.getString(knowledgePoint_index);
                                info.mFaultAnilysis =  query.getString(faultAnilysis_index);
                                info.mImportance = query.getString(importance_index);
                                info.mErrorNum = query.getInt(errorNum_index);
                                info.mSummarize = query.getString(summarize_index);
                                info.mSubjectType = query.getString(subjectType_index);
                                info.mNeedUpload = query.getString(needUpload_index);
                                info.mCreateTime =  query.getLong(createTime_index);
                                info.mLastModify = query.getLong(lastModify_index);
                                info.mTopicCategory = query.getString(topicCategory_index);
                                info.mTopicBitmapUploaded = query.getInt(topicUploaded_index);
                                info.mAnswerBitmapUploaded = query.getInt(answerUploaded_index);
                                info.mIsParentTopic = query.getInt(isParentTopic_index);
                                info.pupilId = query.getInt(pupilId_index);
                                info.isDraft = query.getInt(isDraft_index);
                                info.topicSource = query.getString(topicSource_index);
                                info.mVoiceMsgTime = query.getString(voiceMsgTime_index);
                                info.mVoiceMsgUrl = query.getString(voiceMsgUrl_index);
                                info.topicTag = query.getString(topicTag_index);
                                info.mTopicBitmapUploaded1 = query.getInt(topicUploaded1_index);
                                info.mTopicBitmapUploaded2 = query.getInt(topicUploaded2_index);
                                info.mAnswerBitmapUploaded1 = query.getInt(answerUploaded1_index);
                                info.mAnswerBitmapUploaded2 = query.getInt(answerUploaded2_index);

                                list.add(info);
                            }
                        }
                        callback.onTopicsLoaded(list);
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (query != null) {
                            query.close();
                        }
                    }
                }
            };
            if (loaderThread.getThreadId() == Process.myTid()) {
                r.run();
            } else {
                loaderHandler.post(r);
            }
        } else {
            callback.onTopicsLoaded(list);
        }
    }

    // 获取指定日期内的题目
    public void queryTopicsInRange(final Context context, final HashMap<String, String> conditions, final TopicListCallback callback, final long startTime, final long endTime, final int nCount) {
        final ContentResolver resolver = context.getContentResolver();
        final List<CreateTopicInfo> acquireList = new ArrayList<CreateTopicInfo>();
        final List<CreateTopicInfo> list = new ArrayList<CreateTopicInfo>();
        UserInfo userInfo = ClientApplication.getInstance().getUserManager().getCurrentUser(this.context);
        if (userInfo == null)
            return;

        final UserInfo user = userInfo;
        if(conditions != null && conditions.size() > 0) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    String selection = "";
                    int size = conditions.size();
                    ArrayList<String> checkedDelegateSubject = new ArrayList<String>();
                    int i = 0;
                    for(Map.Entry<String,String> entry: conditions.entrySet()) {
                        String key=entry.getKey();
                        String value=entry.getValue();

                        if("topicTag".equals(key) || "faultAnilysis".equals(key) || "knowledgePoint".equals(key)) {
                            if (value != null && value.contains(",")) {
                                // 多选的条件
                                String[] vals = value.split(",");
                                String bigCondition = "";
                                for (int j = 0; j < vals.length; j++) {
                                    if (j != vals.length - 1) {
                                        if (j == 0) {
                                            bigCondition += "(";
                                        }
                                        bigCondition += key + " like ? or ";
                                    } else {
                                        bigCondition += key;
                                    }
                                }
                                if (i != size - 1) {
                                    selection += bigCondition + " like ?) and ";
                                } else {
                                    selection += bigCondition + " like ?)";
                                }

                                for (int j = 0; j < vals.length; j++) {
                                    checkedDelegateSubject.add("%" + vals[j] + "%");
                                }
                            } else {
                                // 单选的条件
                                if (i != size - 1) {
                                    selection += key + " like ? and ";
                                } else {
                                    selection += key + " like ?";
                                }
                                checkedDelegateSubject.add("%" + value + "%");
                            }

                        } else {
                            if (value != null && value.contains(",")) {
                                // 多选的条件
                                String[] vals = value.split(",");
                                String bigCondition = "";
                                for (int j = 0; j < vals.length; j++) {
                                    if (j != vals.length - 1) {
                                        if (j == 0) {
                                            bigCondition += "(";
                                        }
                                        bigCondition += key + "=? or ";
                                    } else {
                                        bigCondition += key;
                                    }
                                }
                                if (i != size - 1) {
                                    selection += bigCondition + "=?) and ";
                                } else {
                                    selection += bigCondition + "=?)";
                                }

                                for (int j = 0; j < vals.length; j++) {
                                    checkedDelegateSubject.add(vals[j]);
                                }
                            } else {
                                // 单选的条件
                                if (i != size - 1) {
                                    selection += key + " = ? and ";
                                } else {
                                    selection += key + " = ?";
                                }
                                checkedDelegateSubject.add(value);
                            }
                        }


                        i++;
                    }
                    selection += " and pupilId=?";
                    String pupilId = user.pupilId+"";
                    checkedDelegateSubject.add(pupilId+"");
                    int stringarraysize = checkedDelegateSubject.size();
                    String[] selectionArgs = new String[stringarraysize];
                    for (int j = 0; j < stringarraysize; j++) {
                        selectionArgs[j] = checkedDelegateSubject.get(j);
                    }

                    String orderBy = "createTime DESC";
                    Cursor query = resolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, selection, selectionArgs, orderBy);
                    try {
                        if (query != null && query.getCount() > 0) {
                            while (query.moveToNext()) {
                                int _id_index = query.getColumnIndex("_id");
                                int topicUrl_index = query.getColumnIndex("topicUrl");
                                int answerUrl_index = query.getColumnIndex("answerUrl");
                                int textAnswer_index = query.getColumnIndex("textAnswer");
                                int topicType_index = query.getColumnIndex("topicType");
                                int knowledgePoint_index = query.getColumnIndex("knowledgePoint");
                                int faultAnilysis_index = query.getColumnIndex("faultAnilysis");
                                int importance_index = query.getColumnIndex("importance");
                                int errorNum_index = query.getColumnIndex("errorNum");
                                int summarize_index = query.getColumnIndex("summarize");
                                int subjectType_index = query.getColumnIndex("subjectType");
                                int needUpload_index = query.getColumnIndex("needUpload");
                                int lastModify_index = query.getColumnIndex("lastModify");
                                int createTime_index = query.getColumnIndex("createTime");
                                int topicCategory_index = query.getColumnIndex("topicCategory");
                                int topicUploaded_index = query.getColumnIndex("topicUploaded");
                                int answerUploaded_index = query.getColumnIndex("answerUploaded");
                                int isParentTopic_index = query.getColumnIndex("isParentTopic");
                                int pupilId_index = query.getColumnIndex("pupilId");
                                int isDraft_index = query.getColumnIndex("isDraft");
                                int topicSource_index = query.getColumnIndex("topicSource");
                                int voiceMsgTime_index = query.getColumnIndex("voiceMsgTime");
                                int voiceMsgUrl_index = query.getColumnIndex("voiceMsgUrl");
                                int topicTag_index = query.getColumnIndex("topicTag");
                                int isLearn_index = query.getColumnIndex("isLearn");

                                CreateTopicInfo info = new CreateTopicInfo();
                                info.id = query.getInt(_id_index);
                                info.mTopUrlKey = query.getString(topicUrl_index);
                                info.mAnswerUrlKey = query.getString(answerUrl_index);
                                info.mTextAnswer = query.getString(textAnswer_index);
                                info.mTopicType = query.getString(topicType_index);
                                info.mKnowledgePoint = query.getString(knowledgePoint_index);
                                info.mFaultAnilysis =  query.getString(faultAnilysis_index);
                                info.mImportance = query.getString(importance_index);
                                info.mErrorNum = query.getInt(errorNum_index);
                                info.mSummarize = query.getString(summarize_index);
                                info.mSubjectType = query.getString(subjectType_index);
                                info.mNeedUpload = query.getString(needUpload_index);
                                info.mCreateTime =  query.getLong(createTime_index);
                                info.mLastModify = query.getLong(lastModify_index);
                                info.mTopicCategory = query.getString(topicCategory_index);
                                info.mTopicBitmapUploaded = query.getInt(topicUploaded_index);
                                info.mAnswerBitmapUploaded = query.getInt(answerUploaded_index);
                                info.mIsParentTopic = query.getInt(isParentTopic_index);
                                info.pupilId = query.getInt(pupilId_index);
                                info.isDraft = query.getInt(isDraft_index);
                                info.topicSource = query.getString(topicSource_index);
                                info.mVoiceMsgTime = query.getString(voiceMsgTime_index);
                                info.mVoiceMsgUrl = query.getString(voiceMsgUrl_index);
                                info.topicTag = query.getString(topicTag_index);
                                info.isLearn = query.getInt(isLearn_index);

                                if(startTime == 0 && endTime == 0) {
                                    acquireList.add(info);
                                } else if(startTime != 0 && endTime == 0) {
                                    if(info.mCreateTime >= startTime) {
                                        acquireList.add(info);
                                    }
                                } else if(startTime == 0 && endTime != 0) {
                                    if(info.mCreateTime <= endTime) {
                                        acquireList.add(info);
                                    }
                                } else {
                                    if(info.mCreateTime >= startTime && info.mCreateTime <= endTime) {
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                                        acquireList.add(info);
                                    }
                                }
                            }
                        }


                        // Pick nCount distinct topics at random when more were found
                        if(acquireList.size() > nCount && nCount != 0) {
                            int tempSize = acquireList.size();
                            for(int k = 0; k< nCount; k++) {
                                double d = Math.random()*tempSize;
                                int nRand = (int)d;
                                CreateTopicInfo tempInfo = acquireList.get(nRand);
                                boolean isChecked = false;
                                while(!isChecked) {
                                    if(list.contains(tempInfo)) {
                                        double kd = Math.random()*tempSize;
                                        int kk = (int)kd;
                                        tempInfo = acquireList.get(kk);
                                        isChecked = false;
                                    } else {
                                        list.add(tempInfo);
                                        isChecked = true;
                                    }
                                }
                            }
                        } else {
                            list.addAll(acquireList);
                        }

                        callback.onTopicsLoaded(list);
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (query != null) {
                            query.close();
                        }
                    }
                }
            };
            if (loaderThread.getThreadId() == Process.myTid()) {
                r.run();
            } else {
                loaderHandler.post(r);
            }
        } else {
            callback.onTopicsLoaded(list);
        }
    }
}
