/*
 * Reads and writes the app's local records through the ContentResolver: topics, study plans, exams
 * and exam answers, per-subject knowledge-point tables, schools, tags, grades, TV-school lectures
 * and the logged-in user. Bulk inserts go directly through the provider's SQLiteDatabase in one
 * transaction instead. Most topic loaders first fetch the logged-in user with getLoginedUser and
 * build a parameterised selection that includes that user's pupilId. They wrap the query in a
 * Runnable that runs inline when already on the shared loader HandlerThread, or is posted to it,
 * then copy each row into an info object and hand the list to a callback on that thread. Writes
 * choose a notifying or non-notifying URI from a boolean flag. Several methods, among them
 * saveInfo, getTags and the user, grade and tag methods, run synchronously on the caller's thread
 * instead.
 */
package com.pridevio.db;

import static com.pridevio.common.DatabaseContract.TopicTable.answerNoNotifyUri;
import static com.pridevio.common.DatabaseContract.TopicTable.answerNotifyUri;
import static com.pridevio.common.DatabaseContract.TopicTable.examInfoNoNotifyUri;
import static com.pridevio.common.DatabaseContract.TopicTable.examInfoNotifyUri;
import static com.pridevio.common.DatabaseContract.TopicTable.examSearchNoNotifyUri;
import static com.pridevio.common.DatabaseContract.TopicTable.examSearchNotifyUri;
import static com.pridevio.common.DatabaseContract.TopicTable.topicNoNotifyUri;
import static com.pridevio.common.DatabaseContract.TopicTable.topicNotifyUri;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TVSchoolActivity;
import com.pridevio.activity.TagActivity;
import com.pridevio.common.AnswerListCallback;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CountCallback;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.DataCallback;
import com.pridevio.common.DatabaseContract;
import com.pridevio.common.DatabaseContract.TopicTable;
import com.pridevio.common.Event;
import com.pridevio.common.ExamAnalysisCallback;
import com.pridevio.common.GradeInfo;
import com.pridevio.common.InfoCallback;
import com.pridevio.common.InsertCallback;
import com.pridevio.common.KnowledgePointsInfo;
import com.pridevio.common.KnowledgeTreeListener;
import com.pridevio.common.SchoolInfo;
import com.pridevio.common.StudyPlanInfo;
import com.pridevio.common.StudyPlanListener;
import com.pridevio.common.SubjectCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TagInfo;
import com.pridevio.common.TopicAnalysisCallback;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.TvSchoolInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.request.ImportTasks;
import com.pridevio.request.TvSchoolRequest;

import com.telbevio.cuotibenexam.util.ExamAnswerInfo;
import com.telbevio.cuotibenexam.util.ExamInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Loads and saves topics; queries run on a shared background loader thread.
public class TopicLoader {

    /**
     * Marker type with no methods; setListener stores an instance of it through a weak reference.
     */
    public interface Callback {}

    /**
     * Created once in the static block and shared by every TopicLoader instance, so all work
     * posted to it runs one task at a time, in the order it was posted.
     */
    private static final HandlerThread loaderThread;
    /**
     * Handler bound to loaderThread's Looper; post() queues a Runnable there. Methods compare
     * Process.myTid() with loaderThread.getThreadId() and call run() directly when they match,
     * because posting from inside a loader task would defer the work until that task returns.
     */
    private static final Handler loaderHandler;

    /**
     * Held through a WeakReference, so registering a listener does not by itself keep the listener
     * object alive; once it is collected, get() yields null.
     */
    private WeakReference<Callback> listenerRef;
    /**
     * Monitor for replacing listenerRef, so a swap made on one thread is seen whole by another
     * thread that synchronises on the same object.
     */
    private final Object lock = new Object();
    /**
     * The context passed to the constructor. getLoginedUser(this.context) uses it for the user
     * lookup, while the queries use the resolver of the context argument each method receives, so
     * the two may be different contexts.
     */
    private Context context;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the product is computed in int, where it fits, and then
     * widened to long.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    static {
        // The thread is started before its Looper is read; HandlerThread.getLooper() waits until
        // the thread has prepared its Looper, so the Handler below is usable as soon as the class
        // is loaded.
        loaderThread = new HandlerThread("application-loader");
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }

    /**
     * Only keeps the context for later user lookups; nothing is queried until a method is called.
     */
    public TopicLoader(Context context) {
        this.context = context;
    }

    /**
     * Replaces any earlier listener, so only the latest registration is kept.
     */
    public void setListener(Callback listener) {
        synchronized (lock) {
            listenerRef = new WeakReference<Callback>(listener);
        }
    }

    /**
     * An id of -1 marks a record not yet stored: it goes to saveInfo, which inserts it or updates
     * the row with the same topicUrl. Any other id updates the row whose _id matches, which needs
     * info to be a CreateTopicInfo. Neither path uses the notifying URI.
     */
    public void save(Context context, BaseInfo info) {
        if (info.id == -1) {
            saveInfo(context, info, false);
        } else {
            updateTopicById(context, info, false);
        }
    }

    /**
     * Loads the logged-in pupil's topics whose columns equal every key/value pair in conditions,
     * newest first, and passes them to callback.onTopicsLoaded on the loader thread. With null or
     * empty conditions the callback gets an empty list at once on the calling thread; with no
     * logged-in user it is not called at all.
     */
    public void queryTopics(final Context context, final HashMap<String, String> conditions, final TopicListCallback callback) {
        Logger.log("devlogqueryItemByConditions " + conditions);
        final ContentResolver resolver = context.getContentResolver();
        final List<CreateTopicInfo> list = new ArrayList<CreateTopicInfo>();
        // The login row is read synchronously on the calling thread before any work is queued, so
        // this lookup is not moved to the loader thread.
        UserInfo userInfo = getLoginedUser(this.context);
        if (userInfo == null)
            return;

        final UserInfo user = userInfo;
        if(conditions != null && conditions.size() > 0) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    String selection = "";
                    // Adds pupilId to the caller's own map, so the map keeps that entry after the
                    // call and any pupilId the caller put there is replaced by the logged-in
                    // pupil's id. When the task is posted, the map is read and changed after this
                    // method has returned.
                    conditions.put("pupilId", user.pupilId+"");
                    int size = conditions.size();
                    String[] selectionArgs = new String[size];

                    int count = 0;
                    for(Map.Entry<String,String> entry: conditions.entrySet()){
                        String key=entry.getKey();
                        String value=entry.getValue();
                        // Selection and arguments are built in the same pass over entrySet, so
                        // they line up even though HashMap iteration order is not fixed. For
                        // {subjectType=math, pupilId=7} in that order the result is "subjectType=?
                        // and pupilId=?" with args {"math","7"}; the " and " joiner is left off
                        // the entry counted last.
                        if(count != size-1) {
                            selection += key + "=? and ";
                        } else {
                            selection += key + "=?";
                        }
                        selectionArgs[count] = value;
                        count++;
                    }

                    String orderBy = "createTime desc";
                    // A null projection requests every column, and the provider is asked to sort
                    // by createTime descending.
                    Cursor query = resolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, selection, selectionArgs, orderBy);
                    try {
                        if (query != null && query.getCount() > 0) {

                            while (query.moveToNext()) {
                                // Column indexes are looked up again on every row; getColumnIndex
                                // returns -1 for a column the cursor does not have.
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


                                // One CreateTopicInfo per row; this loader also reads the four
                                // per-image upload flags (topicUploaded1/2, answerUploaded1/2),
                                // which some of the other loaders below do not read.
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
                        // Called even when no row matched, with the empty list; an exception while
                        // reading skips the callback and only prints the stack trace.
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
            // Running inline on the loader thread keeps the call synchronous for callers that are
            // themselves loader tasks; from any other thread the query is queued and this method
            // returns before the callback fires.
            if (loaderThread.getThreadId() == Process.myTid()) {
                r.run();
            } else {
                loaderHandler.post(r);
            }
        } else {
            // Null or empty conditions short-circuit with an empty list on the caller's thread,
            // without touching the database.
            callback.onTopicsLoaded(list);
        }
    }

    // 获取指定日期内的题目
    public void queryTopicsInRange(final Context context, final HashMap<String, String> conditions, final TopicListCallback callback, final long startTime, final long endTime, final int nCount) {
        // Like queryTopics, but three text keys match as substrings, comma-separated values mean
        // any of several, the createTime window is applied in memory, and at most nCount topics
        // are returned, picked at random. conditions is not changed here; pupilId is appended to
        // the selection instead.
        final ContentResolver resolver = context.getContentResolver();
        final List<CreateTopicInfo> acquireList = new ArrayList<CreateTopicInfo>();
        final List<CreateTopicInfo> list = new ArrayList<CreateTopicInfo>();
        UserInfo userInfo = getLoginedUser(this.context);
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

                        // These three columns are matched with LIKE against %value% patterns;
                        // every other key is compared with =.
                        if("topicTag".equals(key) || "faultAnilysis".equals(key) || "knowledgePoint".equals(key)) {
                            if (value != null && value.contains(",")) {
                                // 多选的条件
                                String[] vals = value.split(",");
                                // For key topicTag and value "a,b" this loop yields "(topicTag
                                // like ? or topicTag", and the append below closes it with " like
                                // ?)", giving "(topicTag like ? or topicTag like ?)" with args
                                // "%a%" and "%b%". A three-part value adds one more "or" clause
                                // the same way.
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
                                // The " and " joiner follows each condition except the one for the
                                // last entry, counted by i.
                                if (i != size - 1) {
                                    selection += bigCondition + " like ?) and ";
                                } else {
                                    selection += bigCondition + " like ?)";
                                }

                                // Arguments are added in the same order as their placeholders, one
                                // %part% per split value.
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
                            // Same grouping as above but with exact equality: subjectType
                            // "math,physics" becomes "(subjectType=? or subjectType=?)" with args
                            // "math" and "physics".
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
                    // pupilId is appended after all joined conditions, so its argument comes last;
                    // conditions is non-empty on this path, so the leading " and " follows a real
                    // clause.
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
                        // The cursor is walked only when it exists and has rows; otherwise
                        // acquireList stays empty and the callback gets an empty list.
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

                                // Unlike queryTopics, this loader reads isLearn but not the
                                // numbered upload flags.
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

                                // A bound of 0 means that side is open. With startTime 1000 and
                                // endTime 0, a topic created at 999 is dropped and one created at
                                // 1000 is kept; bounds that are set are inclusive.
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
                            // Each of the nCount picks draws an index in [0, tempSize) from
                            // Math.random; the cast truncates, so 9.7 becomes 9 and the index
                            // stays below tempSize.
                            int tempSize = acquireList.size();
                            for(int k = 0; k< nCount; k++) {
                                double d = Math.random()*tempSize;
                                int nRand = (int)d;
                                CreateTopicInfo tempInfo = acquireList.get(nRand);
                                boolean isChecked = false;
                                // When the drawn topic is already in list, another index is drawn
                                // until list.contains no longer reports it. For 10 candidates and
                                // nCount 3 the result is 3 topics in draw order, not in createTime
                                // order.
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
                            // With nCount 0, or with no more matches than nCount, every topic in
                            // the window is returned in createTime-descending order.
                            list.addAll(acquireList);
                        }

                        // Runs on the loader thread with the trimmed or full list; an exception
                        // while reading skips this call.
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

    // Reads topic rows from the content provider and passes the results to a callback.
    public void queryTopics(Context context, final HashMap<String, String> conditions, final TopicListCallback callBack, final String tag) {
        // Keys are matched with = only; unlike the range variant there is no LIKE, no time window
        // and no limit, and the tag argument is applied afterwards in memory.
        final ContentResolver contentResolver = context.getContentResolver();

        final List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
        final List<CreateTopicInfo> vipBoxTopics = new ArrayList<CreateTopicInfo>();


        final UserInfo userInfo = getLoginedUser(this.context);

        if (userInfo == null) {
            return;
        }

        // Nothing is queried when conditions is null or empty; the callback then receives the
        // empty list directly on the calling thread.
        if (conditions != null && conditions.size() > 0) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Built with a StringBuilder and an argument list, but the selection has the
                    // same shape as in queryTopics.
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
                            // For name importance and value "1,2", conditionBuilder holds
                            // "(importance=? or importance" and this append finishes it as
                            // "(importance=? or importance=?)", followed by " and " unless this is
                            // the last entry.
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
                    // Appended after the loop, so the pupil's id is the final selection argument.
                    selection.append(" and pupilId=?");
                    String pupilIdStr = userInfo.pupilId + "";
                    selectionArg.add(pupilIdStr + "");

                    int argSize = selectionArg.size();
                    String[] selectionArgs = new String[argSize];
                    for (int i = 0; i < argSize; i++) {
                        selectionArgs[i] = selectionArg.get(i);
                    }

                    // Sorting by createTime DESC is requested from the provider, and the in-memory
                    // tag filter below keeps that order.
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
                                        // With tag "a,b", a topic whose topicTag is "b;a;c" is
                                        // kept because both parts occur as substrings, while one
                                        // tagged only "a" is left out. A topic with an empty
                                        // topicTag is not added, whatever tag is.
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
                                            // A single tag is a plain substring test, so tag "ab"
                                            // also matches a topicTag of "xabx".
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
        // Runs entirely on the calling thread and calls back before returning. No logged-in user
        // is needed, because pupilId is an argument. An exception while reading skips the
        // callback.
        ContentResolver contentResolver = context.getContentResolver();

        List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();

        // Both bounds are exclusive, so a topic created exactly at start or end is left out.
        // Drafts are filtered in SQL here, not in memory. No sort order is passed, so rows come
        // back in provider order.
        Cursor cursor = contentResolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, "( ? < createTime and createTime< ?) and pupilId = ? and isDraft = 0", new String[]{start, end, pupilId}, null);


        try {

            // A null cursor or an empty result leaves topics empty, and the callback still fires
            // with it.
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
        // Same as the range query above, with subjectType as an extra equality and without the
        // isDraft test, so draft topics are included.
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

    /**
     * Loads the logged-in pupil's non-draft topics, optionally limited to one subject, newest
     * first. With no logged-in user nothing is queued and the callback is not called.
     */
    public void loadBySubject(final Context context, final String subjectType, final TopicListCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        final List<CreateTopicInfo> list = new ArrayList<>();
        final UserInfo userInfo = getLoginedUser(this.context);
        if(userInfo != null){
        final Runnable doQuery = new Runnable() {
            @Override
            public void run() {
                if(userInfo != null){
                // An empty subjectType leaves only "pupilId=?", and the argument array below is
                // chosen by the same test, {pupilId} or {subjectType, pupilId}, which keeps
                // placeholders and arguments aligned.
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

                            // Drafts are dropped here after reading rather than in SQL, so the
                            // cursor still walks them.
                            if(topicInfo.isDraft == 0){
                                list.add(topicInfo);
                            }
                        }
                    }
                    callback.onTopicsLoaded(list);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch(Exception e){
                    e.printStackTrace();
                }finally {
                    // Closed in finally, so the cursor is released whether reading succeeds or
                    // throws.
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
        final UserInfo userInfo = getLoginedUser(this.context);
        if(userInfo != null) {
            final Runnable doQuery = new Runnable() {
                @Override
                public void run() {
                    if(userInfo != null){
                        ArrayList<String> selectionArgs = new ArrayList<String>();
                        String where = "";
                        // Arguments are collected in the order their placeholders are written:
                        // subjectType if given, then pupilId, then one per tag.
                        if(!TextUtils.isEmpty(subjectType)){
                            where = "subjectType=?";
                            selectionArgs.add(subjectType);}
                        where = TextUtils.isEmpty(where) ? "pupilId=?" : where + " and pupilId=?";
                        selectionArgs.add(userInfo.pupilId+"");

                        if(!TextUtils.isEmpty(tags)){
                            // For tags "a,b,c" the loop appends " and (topicTag like ? or topicTag
                            // like ? or topicTag like ?)" with args "%a%", "%b%" and "%c%", so a
                            // topic carrying any one of the tags matches. The first part opens the
                            // bracket and the last closes it.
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
                        // selectionArgs1 holds at least the pupilId, and its length equals the
                        // number of ? marks written above.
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

                                    // As in loadBySubject, drafts are removed after the query
                                    // rather than in SQL.
                                    if (topicInfo.isDraft == 0) {
                                        list.add(topicInfo);
                                    }
                                }
                            }
                            callback.onTopicsLoaded(list);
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

    /**
     * Loads every topic of the logged-in pupil that has isParentTopic = 1, newest first, drafts
     * included, and returns them through callback.onTopicsLoaded on the loader thread. With no
     * logged-in user nothing is queued.
     */
    public void loadParentTopics(final Context context,final TopicListCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        final List<CreateTopicInfo> list = new ArrayList<>();
        final UserInfo userInfo = getLoginedUser(this.context);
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
                        callback.onTopicsLoaded(list);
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

    /**
     * Loads topics whose faultAnilysis equals the given text. The list goes only to callbacks that
     * also implement InfoCallback, together with the text that was searched.
     */
    public void loadByFaultAnalysis(final Context context,final String faultAnalysis, final TopicListCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        final List<CreateTopicInfo> list = new ArrayList<>();
        final UserInfo userInfo = getLoginedUser(this.context);
        if(userInfo != null) {
            final Runnable doQuery = new Runnable() {
                @Override
                public void run() {
                    String pupilIdStr = userInfo.pupilId+"";
                    // An empty faultAnalysis sends a null selection and null arguments, so every
                    // row of the topic table is returned, for all pupils, not just the logged-in
                    // one. No order is requested.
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

                                // createTime is not read in this loader, so mCreateTime keeps the
                                // value a new CreateTopicInfo starts with.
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
                        // A plain TopicListCallback receives nothing; the list is delivered only
                        // through onFaultAnalysisLoaded.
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

    /**
     * Runs synchronously on the caller's thread. values is filled before the duplicate check, but
     * an info that turns out to exist already is not inserted; it goes to updateAnswerByUrl
     * instead.
     */
    public void saveInfo(Context context, final BaseInfo info, final boolean notify) {
    	final ContentValues values = new ContentValues();
		final ContentResolver resolver = context.getContentResolver();
    	info.onAddToDatabase(values);
    	try {
        	if (info instanceof CreateTopicInfo) {
        		CreateTopicInfo topic = (CreateTopicInfo) info;
        		// A CreateTopicInfo without a topicUrl is neither inserted nor updated; the method
        		// returns without any signal.
        		if (TextUtils.isEmpty(((CreateTopicInfo) info).mTopUrlKey))
        			return;
        		Cursor infoCursor = resolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, "topicUrl = ?", new String[] { topic.mTopUrlKey}, null);
        		// topicUrl serves as the key for topics here. A match for any pupil turns the save
        		// into an update by topicUrl, queued on the loader thread through the
        		// non-notifying URI, whatever notify was.
        		if (infoCursor != null && infoCursor.getCount() > 0) {
        			updateAnswerByUrl(context, info, false);
        			infoCursor.close();
        			return;
        		}
        		infoCursor.close();
        	} 
        	
        	// Infos that are not CreateTopicInfo skip the check and are inserted straight into the
        	// topic URI with whatever onAddToDatabase put into values.
        	resolver.insert(notify? DatabaseContract.TopicTable.topicNotifyUri : DatabaseContract.TopicTable.topicNoNotifyUri, values);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Returns true only when a new study-plan row was inserted. It returns false when the user has
     * no jjwUserId, when info is not a StudyPlanInfo, when the plan already exists (an update is
     * queued instead), and on any exception.
     */
    public boolean saveStudyPlan(Context context, final BaseInfo info, final boolean notify) {
		final ContentResolver resolver = context.getContentResolver();
    	UserInfo mUser = getLoginedUser(context);
		final ContentValues values = new ContentValues();
    	info.onAddToDatabase(values);
    	try {
        	if (info instanceof StudyPlanInfo) {
        		StudyPlanInfo item = (StudyPlanInfo) info;
        		if (TextUtils.isEmpty(mUser.jjwUserId))
        			return false;
        		// A plan is identified by the pair studyPlanId and studId taken from the info, not
        		// from the logged-in user.
        		Cursor infoCursor = resolver.query(DatabaseContract.StudyPlanTable.notifyUri, null, "studyPlanId = ? and studId = ?", new String[] { item.studPlanId, item.studId}, null);
        		if (infoCursor != null && infoCursor.getCount() > 0) {
        			updateStudyPlan(context, info, false);
        			infoCursor.close();
        			return false;
        		}
        		infoCursor.close();
        		Uri ret = resolver.insert(notify? DatabaseContract.StudyPlanTable.notifyUri : DatabaseContract.StudyPlanTable.noNotifyUri, values);
        		if (ret != null)
        			return true;
        	} 
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return false;
    }
    
    /**
     * Updates the study-plan row that matches info's studPlanId and the logged-in user's
     * jjwUserId, on the loader thread. Without a logged-in user nothing happens.
     */
    public void updateStudyPlan(final Context context, final BaseInfo info, final boolean notifyChange) {
    	final UserInfo user = getLoginedUser(context);
    	if (user != null) {
    		final ContentValues values = new ContentValues();
    		final ContentResolver resolver = context.getContentResolver();
        	// values is filled here on the calling thread, and filled again on the loader thread
        	// if the completion time has to be converted first.
        	info.onAddToDatabase(values);
        	Runnable r = new Runnable() {
				@Override
				public void run() {
		            int result = 0;
		            String whereClause;
		            String[] whereArgs;
		            try {
		                if (info instanceof StudyPlanInfo) {
		                	StudyPlanInfo item = (StudyPlanInfo) info;
		                	String key = ((StudyPlanInfo) info).studPlanId;
		                	// A completion time containing '-' is parsed with the pattern
		                	// yyyy-MM-dd HH:mm:ss in the default time zone. The info itself then
		                	// gets its millisecond count as a string, and the second
		                	// onAddToDatabase call puts that value into values. A parse failure
		                	// ends in the catch and nothing is updated.
		                	if (!TextUtils.isEmpty(item.studCompetedTime) && item.studCompetedTime.contains("-")) {
		                		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		                		Date d = format.parse(item.studCompetedTime);
		                		item.studCompetedTime = d.getTime() + "";
		                		info.onAddToDatabase(values);
		                	}
		                	// The row is matched by the logged-in user's jjwUserId, whereas
		                	// saveStudyPlan matched on the info's studId.
		                	whereClause = "studyPlanId=? and studId = ?";
		                	whereArgs = new String[]{key, user.jjwUserId};
		                	result = resolver.update(notifyChange? DatabaseContract.StudyPlanTable.notifyUri : DatabaseContract.StudyPlanTable.noNotifyUri, values, whereClause, whereArgs);
			                if (result > 0) {
			                	// The study-plan-changed broadcast is sent only when at least one
			                	// row changed.
			                	context.sendBroadcast(new Intent("com.yangment.cuotiben.studyplanchanged"));
			                }
		                }
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
				}
        	};
    		if (loaderThread.getThreadId() == Process.myTid()) {
                r.run();
            } else {
            	loaderHandler.post(r);
            }
    	}
        
    }

    /**
     * Synchronous check for a topic row with this topicUrl, for any pupil; a null or empty url
     * returns false without a query.
     */
    public boolean hasTopicWithUrl(Context context, String topicUrl) {
		ContentResolver resolver = context.getContentResolver();
		if (!TextUtils.isEmpty(topicUrl)) {
			Cursor cursor = resolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, "topicUrl=?", new String[] {topicUrl}, "createTime DESC");
	        try {
	        	int count = 0;
	        	if (cursor != null)
	        		count = cursor.getCount();
	            if (count > 0) {
	            	return true;
	            }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        } finally {
	        	cursor.close();
	        }
		}
		return false;
	}    
    
    /**
     * Counts all topic rows of the logged-in pupil, drafts included. The query runs on a new
     * Thread started for each call rather than on the loader thread. The callback therefore
     * arrives on that thread and is not ordered with queued loader work.
     */
    public void countTopics(Context context, final CountCallback callback) {
		final ContentResolver resolver = context.getContentResolver();
		final List<BaseInfo> infos = new ArrayList<BaseInfo>();;
		final UserInfo user = getLoginedUser(this.context);
		if (user == null) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String pupilId = user.pupilId + "";
				Cursor cursor = resolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, "pupilId=?",new String[] {pupilId}, null);
		    	int count = 0;
		    	if (cursor != null)
		    		count = cursor.getCount();
	        	cursor.close();
	            callback.onCount(count);
			}
		};
		new Thread(r).start();
	}
    
    /**
     * Counts the logged-in pupil's topics that have a non-empty faultAnilysis, drafts included;
     * every row is read because the test is done in Java.
     */
    public void countFaultTopics(Context context, final CountCallback callback) {
		final ContentResolver resolver = context.getContentResolver();
		final List<BaseInfo> infos = new ArrayList<BaseInfo>();;
		final UserInfo user = getLoginedUser(this.context);
		if (user == null) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				int faultTopicCount = 0;
				String pupilId = user.pupilId + "";
				Cursor cursor = resolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, "pupilId=?",new String[] {pupilId}, null);
		    	if (cursor != null && cursor != null && cursor.getCount() > 0) {
		    		while (cursor.moveToNext()) {
		    			int index = cursor.getColumnIndex("faultAnilysis");
		    			String faultAnilysis = cursor.getString(index);
		    			// TextUtils.isEmpty treats both null and "" as empty, so only topics with
		    			// some analysis text are counted.
		    			if (!TextUtils.isEmpty(faultAnilysis)) {
		    				faultTopicCount++;
		    			}
		    		}
		    	}
	        	cursor.close();
	            callback.onCount(faultTopicCount);
			}
		};
		if (loaderThread.getThreadId() == Process.myTid()) {
            r.run();
        } else {
        	loaderHandler.post(r);
        }
	}
    
    
    /**
     * Loads the logged-in pupil's topics that still have something to upload and passes them to
     * callback on the loader thread.
     */
    public void loadUnuploadedTopics(Context context, final TopicListCallback callback) {
		final ContentResolver resolver = context.getContentResolver();
		final List<CreateTopicInfo> infos =  new ArrayList<CreateTopicInfo>();
		final UserInfo user = getLoginedUser(this.context);
		if (user == null) {
			return;
		}
		// This outer try only surrounds creating and posting the task; exceptions inside the task
		// are handled by the inner try.
		try {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					String pupilId = user.pupilId + "";
					// A row qualifies when any of the six image flags equals "0" or needUpload is
					// the text "true". The OR group is bracketed, so the pupilId test applies to
					// all of it: a row with topicUploaded 1 but answerUploaded1 0 is selected
					// because of answerUploaded1.
					Cursor cursor = resolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, "(topicUploaded=? or topicUploaded1=? or topicUploaded2=? or "
								+ "answerUploaded=? or answerUploaded1=? or answerUploaded2=? or needUpload=?)and pupilId=?", new String[] { "0", "0", "0" ,"0", "0", "0","true", pupilId }, null);
					try {
						if (cursor != null && cursor.getCount() > 0) {
							while (cursor.moveToNext()) {
								int idIndex = cursor
										.getColumnIndex("_id");
								int topicUrlIndex = cursor
										.getColumnIndex("topicUrl");
								int answerUrlIndex = cursor
										.getColumnIndex("answerUrl");
								int textAnswerIndex = cursor
										.getColumnIndex("textAnswer");
								int topicTypeIndex = cursor
										.getColumnIndex("topicType");
								int knowledgeIndex = cursor
										.getColumnIndex("knowledgePoint");
								int faultAnilysisIndex = cursor
										.getColumnIndex("faultAnilysis");
								int importanceIndex = cursor
										.getColumnIndex("importance");
								int errorNumIndex = cursor
										.getColumnIndex("errorNum");
								int summarizeIndex = cursor
										.getColumnIndex("summarize");
								int subjectTypeIndex = cursor
										.getColumnIndex("subjectType");
								int needUploadIndex = cursor
										.getColumnIndex("needUpload");
								int createTimeIndex = cursor
										.getColumnIndex("createTime");
								int lastModifyIndex = cursor
										.getColumnIndex("lastModify");
								int tagIndex = cursor.getColumnIndex("topicCategory");
								int topicUploadedIndex = cursor.getColumnIndex("topicUploaded");
								int topicUploadedIndex1 = cursor.getColumnIndex("topicUploaded1");
								int topicUploadedIndex2 = cursor.getColumnIndex("topicUploaded2");
								int answerUploadedIndex = cursor.getColumnIndex("answerUploaded");
								int answerUploadedIndex1 = cursor.getColumnIndex("answerUploaded1");
								int answerUploadedIndex2 = cursor.getColumnIndex("answerUploaded2");
								int isParentIndex = cursor.getColumnIndex("isParentTopic");
								int pupilIdIndex = cursor.getColumnIndex("pupilId");
								int draftIndex = cursor.getColumnIndex("isDraft");
								int sourceIndex = cursor.getColumnIndex("topicSource");
								int voiceTimeIndex = cursor.getColumnIndex("voiceMsgTime");
								int voiceUrlIndex = cursor.getColumnIndex("voiceMsgUrl");
								int topicTagIndex = cursor.getColumnIndex("topicTag");
								CreateTopicInfo info = new CreateTopicInfo();
								info.id = cursor.getInt(idIndex);
								info.mTopUrlKey = cursor
										.getString(topicUrlIndex);
								info.mAnswerUrlKey = cursor
										.getString(answerUrlIndex);
								info.mTextAnswer = cursor
										.getString(textAnswerIndex);
								info.mTopicType = cursor
										.getString(topicTypeIndex);
								info.mKnowledgePoint = cursor
										.getString(knowledgeIndex);
								info.mFaultAnilysis = cursor
										.getString(faultAnilysisIndex);
								info.mImportance = cursor
										.getString(importanceIndex);
								info.mErrorNum = cursor.getInt(errorNumIndex);
								info.mSummarize = cursor
										.getString(summarizeIndex);
								info.mSubjectType = cursor
										.getString(subjectTypeIndex);
								info.mNeedUpload = cursor
										.getString(needUploadIndex);
								info.mCreateTime = cursor
										.getLong(createTimeIndex);
								info.mLastModify = cursor.getLong(lastModifyIndex);
								info.mTopicCategory = cursor.getString(tagIndex);
								info.mTopicBitmapUploaded = cursor.getInt(topicUploadedIndex);
								info.mAnswerBitmapUploaded = cursor.getInt(answerUploadedIndex);
								info.mTopicBitmapUploaded1 = cursor.getInt(topicUploadedIndex1);
								info.mTopicBitmapUploaded2 = cursor.getInt(topicUploadedIndex2);
								info.mAnswerBitmapUploaded1 = cursor.getInt(answerUploadedIndex1);
								info.mAnswerBitmapUploaded2 = cursor.getInt(answerUploadedIndex2);
								info.mIsParentTopic = cursor.getInt(isParentIndex);
								info.pupilId = cursor.getInt(pupilIdIndex);
								info.isDraft = cursor.getInt(draftIndex);
								info.topicSource = cursor.getString(sourceIndex);
								info.mVoiceMsgTime = cursor.getString(voiceTimeIndex);
								info.mVoiceMsgUrl = cursor.getString(voiceUrlIndex);
								info.topicTag = cursor.getString(topicTagIndex);
								infos.add(info);
							}
						}
						callback.onTopicsLoaded(infos);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						cursor.close();
					}
				}
			};
			if (loaderThread.getThreadId() == Process.myTid()) {
				r.run();
			} else {
				loaderHandler.post(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Loads the pupil's topics, optionally of one subject, and keeps those whose createTime falls
     * on calendar's day (Week or Month mode) or in its month (Year mode). callback receives the
     * kept list with calendar, info and map passed back unchanged.
     */
    public void loadTopicsForAnalysis(Context context, final SubjectInfo info, final Calendar calendar, final TopicAnalysisCallback callback, final HashMap<Calendar, List<BaseInfo>> map, final Event.AnalysisMode mod) {
		final ContentResolver resolver = context.getContentResolver();
		final List<BaseInfo> infos = new ArrayList<BaseInfo>();
		final UserInfo user = getLoginedUser(this.context);
		if (user == null) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (user == null)
					return;
		        String subjectType = info.subjectType;
		        // without a subject type, all topics of the pupil are loaded
		        String selection = TextUtils.isEmpty(subjectType) ? ""
		                : "subjectType=? and ";
		        selection += "pupilId=?";
		        String pupilId = user.pupilId + "";
		        Cursor cursor = resolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, selection,
		                TextUtils.isEmpty(subjectType) ? new String[] { pupilId } : new String[] {
		                        subjectType, pupilId }, "createTime DESC");
		        try {
		            if (cursor != null && cursor.getCount() > 0) {
		                while (cursor.moveToNext()) {
		                    int idIndex = cursor
		                            .getColumnIndex("_id");
		                    int topicUrlIndex = cursor
		                            .getColumnIndex("topicUrl");
		                    int answerUrlIndex = cursor
		                            .getColumnIndex("answerUrl");
		                    int textAnswerIndex = cursor
		                            .getColumnIndex("textAnswer");
		                    int topicTypeIndex = cursor
		                            .getColumnIndex("topicType");
		                    int knowledgeIndex = cursor
		                            .getColumnIndex("knowledgePoint");
		                    int faultAnilysisIndex = cursor
		                            .getColumnIndex("faultAnilysis");
		                    int importanceIndex = cursor
		                            .getColumnIndex("importance");
		                    int errorNumIndex = cursor
		                            .getColumnIndex("errorNum");
		                    int summarizeIndex = cursor
		                            .getColumnIndex("summarize");
		                    int subjectTypeIndex = cursor
		                            .getColumnIndex("subjectType");
		                    int needUploadIndex = cursor
		                            .getColumnIndex("needUpload");
		                    int createTimeIndex = cursor
		                            .getColumnIndex("createTime");
		                    int lastModifyIndex = cursor
		                            .getColumnIndex("lastModify");
		                    int tagIndex = cursor.getColumnIndex("topicCategory");
		                    int topicUploadedIndex = cursor.getColumnIndex("topicUploaded");
		                    int answerUploadedIndex = cursor.getColumnIndex("answerUploaded");
		                    int isParentIndex = cursor.getColumnIndex("isParentTopic");
		                    int pupilIdIndex = cursor.getColumnIndex("pupilId");
		                    int draftIndex = cursor.getColumnIndex("isDraft");
		                    int sourceIndex = cursor.getColumnIndex("topicSource");
		                    int voiceTimeIndex = cursor.getColumnIndex("voiceMsgTime");
		                    int voiceUrlIndex = cursor.getColumnIndex("voiceMsgUrl");
		                    int topicTagIndex = cursor.getColumnIndex("topicTag");
		                    CreateTopicInfo item = new CreateTopicInfo();
		                    item.id = cursor.getInt(idIndex);
		                    item.mTopUrlKey = cursor.getString(topicUrlIndex);
		                    item.mAnswerUrlKey = cursor.getString(answerUrlIndex);
		                    item.mTextAnswer = cursor.getString(textAnswerIndex);
		                    item.mTopicType = cursor.getString(topicTypeIndex);
		                    item.mKnowledgePoint = cursor.getString(knowledgeIndex);
		                    item.mFaultAnilysis = cursor.getString(faultAnilysisIndex);
		                    item.mImportance = cursor.getString(importanceIndex);
		                    item.mErrorNum = cursor.getInt(errorNumIndex);
		                    item.mSummarize = cursor.getString(summarizeIndex);
		                    item.mSubjectType = cursor.getString(subjectTypeIndex);
		                    item.mNeedUpload = cursor.getString(needUploadIndex);
		                    item.mCreateTime = cursor.getLong(createTimeIndex);
		                    item.mLastModify = cursor.getLong(lastModifyIndex);
		                    item.mTopicCategory = cursor.getString(tagIndex);
		                    item.mTopicBitmapUploaded = cursor.getInt(topicUploadedIndex);
		                    item.mAnswerBitmapUploaded = cursor.getInt(answerUploadedIndex);
		                    item.mIsParentTopic = cursor.getInt(isParentIndex);
		                    item.pupilId = cursor.getInt(pupilIdIndex);
		                    item.isDraft = cursor.getInt(draftIndex);
		                    item.topicSource = cursor.getString(sourceIndex);
		                    item.mVoiceMsgTime = cursor.getString(voiceTimeIndex);
		                    item.mVoiceMsgUrl = cursor.getString(voiceUrlIndex);
		                    item.topicTag = cursor.getString(topicTagIndex);
		                    // Both calendars use the default time zone, so a topic counts for the
		                    // local calendar day of its createTime. In Week and Month mode the
		                    // year, month and day of month must all match.
		                    if (mod == Event.AnalysisMode.Week || mod == Event.AnalysisMode.Month) {
			                    Calendar calendar1 = Calendar.getInstance();
			                    calendar1.setTimeInMillis(item.mCreateTime);
			                    int day = calendar1.get(Calendar.DATE);
			                    int month = calendar1.get(Calendar.MONTH);
			                    int year = calendar1.get(Calendar.YEAR);
			                    if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH) && day == calendar.get(Calendar.DATE)) {
			                    	infos.add(item);
			                    }
		                    }else if (mod == Event.AnalysisMode.Year) {
			                    Calendar calendar1 = Calendar.getInstance();
			                    calendar1.setTimeInMillis(item.mCreateTime);
			                    int day = calendar1.get(Calendar.DATE);
			                    int month = calendar1.get(Calendar.MONTH);
			                    int year = calendar1.get(Calendar.YEAR);
			                    if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH)) {
			                    	infos.add(item);
			                    }
		                    }
		                }
		            }
		            // Reached with an empty list when nothing matched; an exception while reading
		            // skips it.
		            callback.onTopicsLoaded(infos, calendar, info, map);
		        } catch (Exception e) {
		        	e.printStackTrace();
		        } finally {
		        	cursor.close();
		        }
			}
		};
		if (loaderThread.getThreadId() == Process.myTid()) {
            r.run();
        } else {
        	loaderHandler.post(r);
        }
	}

    /**
     * Loads study plans whose columns match conditions; no pupil filter is added. Null or empty
     * conditions get an empty list at once on the calling thread; otherwise the listener is called
     * from the loader thread, also when reading the cursor throws.
     */
    public void queryStudyPlans(final Context context, final HashMap<String, String> conditions, final StudyPlanListener listener) {
		final ContentResolver resolver = context.getContentResolver();
		final List<StudyPlanInfo> studyPlans = new ArrayList<StudyPlanInfo>();
		final ClientApplication ca = ClientApplication.getInstance();
		getLoginedUser(context);
		if(null == conditions || conditions.size() <= 0){
	    	listener.onStudyPlansLoaded(studyPlans);
	    	return;
		}
		
		final Runnable task = new Runnable() {
		    @Override
		    public void run() {
		    	String whereClause = "";
		    	List<String> whereArgs = new ArrayList<String>();
		    	int index = 0;
		    	for(Iterator it = conditions.entrySet().iterator(); it.hasNext();){	
		    		
		    		Map.Entry entry = (Map.Entry) it.next();
		    		String key = (String) entry.getKey();
		    		String value = (String) entry.getValue();
		    		// Entries with an empty value are skipped, and index counts only the entries
		    		// used, so the first used entry gets no leading " and ".
		    		if(!TextUtils.isEmpty(value)){
		    			// comma separated values are matched with "or"
		    			if(null != value && value.contains(",")){
		    				String[] values = value.split(",");
		    				String cond = "";
		    				// For key studId and value "a,b,c" the loop builds "(studId = ?  or
		    				// studId = ?  or studId = ? )" with args a, b and c; the first part
		    				// opens the bracket and the last one closes it.
		    				for(int i=0; i<values.length; i++){
		    					if(i == 0){
		    						cond += "(" + key + " = ? ";
		    					} else if(i == (values.length-1)){
		    						cond += " or " + key + " = ? )";
		    					} else {
		    						cond += " or " + key + " = ? ";
		    					}
		    					whereArgs.add(values[i]);
		    				}
		    				// Conditions are joined with " and ", so each used entry narrows the
		    				// result further.
		    				if(index == 0){
		    					whereClause += cond;
		    				}else{
		    					whereClause += " and " + cond;
		    				}
		    			}else{
			    			if(index == 0){
			    				whereClause += key + " = ?";
				    			whereArgs.add(value);
			    			}else{
			    				whereClause += " and " + key + " = ?";
				    			whereArgs.add(value);
			    			}
		    			}
		    			index++;
		    		}
		    	}
		    	
			    // Converts the argument list to the array form query needs; the order matches the
			    // placeholders because both were appended in the same loop.
			    String[] strArgs=new String[whereArgs.size()];
				  for(int n=0;n<whereArgs.size();n++){
						strArgs[n]=(String) whereArgs.get(n);
				  }
			    
			    // Every column, no sort order; rows come back in provider order.
			    Cursor cur = resolver.query(DatabaseContract.StudyPlanTable.notifyUri, null, whereClause, strArgs, null);
				try {
					if (cur != null && cur.getCount() > 0) {
						while (cur.moveToNext()) {
							StudyPlanInfo studyPlanInfo = new StudyPlanInfo();
							studyPlanInfo.studPlanId = cur.getString(cur.getColumnIndex("studyPlanId"));
							studyPlanInfo.studId = cur.getString(cur.getColumnIndex("studId"));
							studyPlanInfo.name = cur.getString(cur.getColumnIndex("name"));
							studyPlanInfo.subjectCode = cur.getString(cur.getColumnIndex("subjectCode"));
							studyPlanInfo.subjectName = cur.getString(cur.getColumnIndex("subjectName"));
							studyPlanInfo.teacherName = cur.getString(cur.getColumnIndex("teacherName"));
							studyPlanInfo.startTime = cur.getString(cur.getColumnIndex("startTime"));
							studyPlanInfo.endTime = cur.getString(cur.getColumnIndex("endTime"));
							studyPlanInfo.studyDesc = cur.getString(cur.getColumnIndex("studDesc"));
							studyPlanInfo.stuUploadFlag = cur.getString(cur.getColumnIndex("studUploadFlag"));
							studyPlanInfo.projectId=cur.getString(cur.getColumnIndex("projectId"));
							studyPlanInfo.courseId=cur.getString(cur.getColumnIndex("courseId"));
							studyPlanInfo.courseName=cur.getString(cur.getColumnIndex("courseName"));
							studyPlanInfo.videoId=cur.getString(cur.getColumnIndex("videoId"));
							studyPlanInfo.videoName=cur.getString(cur.getColumnIndex("videoName"));
							studyPlanInfo.videoExt=cur.getString(cur.getColumnIndex("videoExt"));
							studyPlanInfo.thumbnail=cur.getString(cur.getColumnIndex("thumbnail"));
							studyPlanInfo.duration=cur.getString(cur.getColumnIndex("duration"));
							studyPlanInfo.fileNameName=cur.getString(cur.getColumnIndex("fileName"));
							studyPlanInfo.fileSize=cur.getString(cur.getColumnIndex("fileSize"));
							studyPlanInfo.fileExt=cur.getString(cur.getColumnIndex("fileExt"));
							studyPlanInfo.filePath=cur.getString(cur.getColumnIndex("filePath"));
							studyPlanInfo.createDate=cur.getString(cur.getColumnIndex("createDate"));
							studyPlanInfo.attachmentPath=cur.getString(cur.getColumnIndex("attachmentPath"));
							studyPlanInfo.attachmentName=cur.getString(cur.getColumnIndex("attachmentName"));
							studyPlanInfo.uploadTime=cur.getString(cur.getColumnIndex("uploadTime"));
							studyPlanInfo.studFeedBack=cur.getString(cur.getColumnIndex("studFeedBack"));
							studyPlanInfo.studCompetedTime=cur.getString(cur.getColumnIndex("studCompetedTime"));
							studyPlanInfo.teacherComment=cur.getString(cur.getColumnIndex("teacherComment"));
							studyPlanInfo.isLooked=cur.getString(cur.getColumnIndex("isLooked"));

							studyPlans.add(studyPlanInfo);
						}
						// Both branches deliver the same list object, which is empty when nothing
						// matched.
						listener.onStudyPlansLoaded(studyPlans);
					} else {
						listener.onStudyPlansLoaded(studyPlans);
					}
				} catch (Exception e) {
					listener.onStudyPlansLoaded(studyPlans);
					e.printStackTrace();
				} finally {
					cur.close();
				}
		    }
		};
	
        // run directly on the loader thread, otherwise post to it
        if (this.loaderThread.getThreadId() == android.os.Process.myTid()) {
            task.run();
        } else {
            this.loaderHandler.post(task);
        }
    }
    
    /**
     * Loads every study plan whose studId equals the logged-in user's jjwUserId. Without a user,
     * or with an empty jjwUserId, the listener gets an empty list at once on the calling thread.
     */
    public void loadStudyPlansForUser(final Context context, final StudyPlanListener listener) {
		final ContentResolver resolver = context.getContentResolver();
		final List<StudyPlanInfo> studyPlans = new ArrayList<StudyPlanInfo>();
		final ClientApplication ca = ClientApplication.getInstance();
		final UserInfo userinfo = getLoginedUser(context);
	    if(null == userinfo){
		    listener.onStudyPlansLoaded(studyPlans);
	    	return;
	    }
    	if(TextUtils.isEmpty(userinfo.jjwUserId)){
    		listener.onStudyPlansLoaded(studyPlans);
	    	return;
    	}
		final Runnable task = new Runnable() {
		    @Override
		    public void run() {
		    	String whereClause = "studId=?";
		    	String whereArgs[] = new String[1];
		    	whereArgs[0] = userinfo.jjwUserId;
			    Cursor cur = resolver.query(DatabaseContract.StudyPlanTable.notifyUri, null, whereClause,whereArgs, null);
			    // There is no try around this block: the cursor is closed and the listener called
			    // after all rows have been read.
			    if (cur != null && cur.getCount() > 0) {
					  while (cur.moveToNext()) {
						  StudyPlanInfo studyPlanInfo = new StudyPlanInfo();
						  studyPlanInfo.studPlanId=cur.getString(cur.getColumnIndex("studyPlanId"));
						  studyPlanInfo.studId=cur.getString(cur.getColumnIndex("studId"));
						  studyPlanInfo.name=cur.getString(cur.getColumnIndex("name"));
						  studyPlanInfo.subjectCode=cur.getString(cur.getColumnIndex("subjectCode"));
						  studyPlanInfo.subjectName=cur.getString(cur.getColumnIndex("subjectName"));
						  studyPlanInfo.teacherName=cur.getString(cur.getColumnIndex("teacherName"));
						  studyPlanInfo.startTime=cur.getString(cur.getColumnIndex("startTime"));
						  studyPlanInfo.endTime=cur.getString(cur.getColumnIndex("endTime"));
						  studyPlanInfo.studyDesc=cur.getString(cur.getColumnIndex("studDesc"));
						  studyPlanInfo.stuUploadFlag=cur.getString(cur.getColumnIndex("studUploadFlag"));
						  studyPlanInfo.projectId=cur.getString(cur.getColumnIndex("projectId"));
						  studyPlanInfo.courseId=cur.getString(cur.getColumnIndex("courseId"));
						  studyPlanInfo.courseName=cur.getString(cur.getColumnIndex("courseName"));
						  studyPlanInfo.videoId=cur.getString(cur.getColumnIndex("videoId"));
						  studyPlanInfo.videoName=cur.getString(cur.getColumnIndex("videoName"));
						  studyPlanInfo.videoExt=cur.getString(cur.getColumnIndex("videoExt"));
						  studyPlanInfo.thumbnail=cur.getString(cur.getColumnIndex("thumbnail"));
						  studyPlanInfo.duration=cur.getString(cur.getColumnIndex("duration"));
						  studyPlanInfo.fileNameName=cur.getString(cur.getColumnIndex("fileName"));
						  studyPlanInfo.fileSize=cur.getString(cur.getColumnIndex("fileSize"));
						  studyPlanInfo.fileExt=cur.getString(cur.getColumnIndex("fileExt"));
						  studyPlanInfo.filePath=cur.getString(cur.getColumnIndex("filePath"));
						  studyPlanInfo.createDate=cur.getString(cur.getColumnIndex("createDate"));
						  studyPlanInfo.attachmentPath=cur.getString(cur.getColumnIndex("attachmentPath"));
						  studyPlanInfo.attachmentName=cur.getString(cur.getColumnIndex("attachmentName"));
						  studyPlanInfo.uploadTime=cur.getString(cur.getColumnIndex("uploadTime"));
						  studyPlanInfo.studFeedBack=cur.getString(cur.getColumnIndex("studFeedBack"));
						  studyPlanInfo.studCompetedTime=cur.getString(cur.getColumnIndex("studCompetedTime"));
						  studyPlanInfo.teacherComment=cur.getString(cur.getColumnIndex("teacherComment"));
						  studyPlanInfo.isLooked=cur.getString(cur.getColumnIndex("isLooked"));
						  studyPlans.add(studyPlanInfo);
					  }
				  }
				  cur.close();
				  listener.onStudyPlansLoaded(studyPlans);
		    }
		};
	
        if (this.loaderThread.getThreadId() == android.os.Process.myTid()) {
            task.run();
        } else {
            this.loaderHandler.post(task);
        }
    }
    
    /**
     * Inserts every knowledge point into the table for subjectInfo's subject, on the loader
     * thread, and reports the outcome through callback.
     */
    public void insertKnowledgePoints(final Context context, final SubjectInfo subjectInfo,final List<KnowledgePointsInfo> knowledgePoints, boolean clearTable,final InsertCallback callback) {
		final ContentValues values = new ContentValues();
		final ContentResolver resolver = context.getContentResolver();
		final Runnable task = new Runnable() {
		    @Override
		    public void run() {
				try {
					  int size=knowledgePoints.size();
					  Uri notifyUri = null;
					  // Ten subject names map to their own URIs, and any other name falls back to
					  // the english table. The comparison is case-sensitive, so "Math" also goes
					  // to english.
					  if(subjectInfo.subjectType.equals("chinese")){
						  notifyUri = DatabaseContract.SubjectTable.chineseNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("math")){
				  		  notifyUri = DatabaseContract.SubjectTable.mathNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("english")){
				  		  notifyUri = DatabaseContract.SubjectTable.englishNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("physics")){
				  		  notifyUri = DatabaseContract.SubjectTable.physicsNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("chemistry")){
				  		  notifyUri = DatabaseContract.SubjectTable.chemistryNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("biology")){
				  		  notifyUri = DatabaseContract.SubjectTable.biologyNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("history")){
				  		  notifyUri = DatabaseContract.SubjectTable.historyNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("politics")){
				  		  notifyUri = DatabaseContract.SubjectTable.politicsNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("geography")){
				  		  notifyUri = DatabaseContract.SubjectTable.geographyNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("toefl")){
				  		  notifyUri = DatabaseContract.SubjectTable.toeflNotifyUri;
				  	  }else{
				  		  notifyUri = DatabaseContract.SubjectTable.englishNotifyUri;
				  	  }
					  // One ContentValues is refilled by onAddToDatabase for each point and
					  // inserted. The inserts are separate calls, not one transaction, so a
					  // failure part-way keeps the rows already inserted.
					  for(int i=0;i<size;i++){
						 knowledgePoints.get(i).onAddToDatabase(values);				 
					     resolver.insert(notifyUri, values);
					  }
					  // true after the last insert; any exception reports false, even when some
					  // rows were already inserted.
					  callback.onInsertFinished(true);
				} catch (Exception e) {
					callback.onInsertFinished(false);
					e.printStackTrace();
				}
		    }
		};
	
        if (this.loaderThread.getThreadId() == android.os.Process.myTid()) {
            task.run();
        } else {
            this.loaderHandler.post(task);
        }
    }
    
    /**
     * Deletes every row of one subject's knowledge-point table on the loader thread, with no
     * callback. Unlike insertKnowledgePoints there is no english fallback: only the ten listed
     * names select a table.
     */
    public void clearSubjectData(final Context context,final SubjectInfo subjectInfo, boolean clearTable) {
		new ContentValues();
		final ContentResolver resolver = context.getContentResolver();
		final Runnable task = new Runnable() {
		    @Override
		    public void run() {
				try {
					  Uri notifyUri = null;
					  if(subjectInfo.subjectType.equals("chinese")){
						  notifyUri = DatabaseContract.SubjectTable.chineseNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("math")){
				  		  notifyUri = DatabaseContract.SubjectTable.mathNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("english")){
				  		  notifyUri = DatabaseContract.SubjectTable.englishNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("physics")){
				  		  notifyUri = DatabaseContract.SubjectTable.physicsNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("chemistry")){
				  		  notifyUri = DatabaseContract.SubjectTable.chemistryNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("biology")){
				  		  notifyUri = DatabaseContract.SubjectTable.biologyNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("history")){
				  		  notifyUri = DatabaseContract.SubjectTable.historyNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("politics")){
				  		  notifyUri = DatabaseContract.SubjectTable.politicsNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("geography")){
				  		  notifyUri = DatabaseContract.SubjectTable.geographyNotifyUri;
				  	  }else if(subjectInfo.subjectType.equals("toefl")){
				  		  notifyUri = DatabaseContract.SubjectTable.toeflNotifyUri;
				  	  }
					  // A null selection deletes all rows of the chosen table.
					  resolver.delete(notifyUri, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		};
	
        if (this.loaderThread.getThreadId() == android.os.Process.myTid()) {
            task.run();
        } else {
            this.loaderHandler.post(task);
        }
    }
    
    
    /**
     * Loads the knowledge-point tree nodes of one subject, optionally limited by grade, and passes
     * them to callback.onSortDataLoaded on the loader thread. A null subjectInfo is reported at
     * once on the calling thread with an empty list.
     */
    public void loadItemDefineSorts(final Context context,final SubjectInfo subjectInfo,final String grade,final SubjectCallback callback) {
		final ContentResolver resolver = context.getContentResolver();
		final List<ItemDefineSortData> result = new ArrayList<ItemDefineSortData>();
		
		if(null == subjectInfo){
		    callback.onSortDataLoaded(result, subjectInfo);
	    	return;
		}

		final Runnable task = new Runnable() {
		    @Override
		    public void run() {
		    	String selection = null;
		    	List<String> selectionList = new ArrayList<String>();
		    	if(null != subjectInfo && !TextUtils.isEmpty(subjectInfo.subjectType)){
		    		selection = "subjectType=?";
		    		selectionList.add(subjectInfo.subjectType);
		    	}
		    	
		    	// grades separated by "#" are matched with "or"
		    	if(!TextUtils.isEmpty(grade)){
		    		// For subjectType "math" and grade "g1#g2" the selection becomes
		    		// "subjectType=? and (grade LIKE ? or grade LIKE ?)"; a grade without '#' adds
		    		// " and grade LIKE ?".
		    		if(grade.contains("#")){
						String[] grades = grade.split("#");
						for(int i=0; i<grades.length; i++){
							if(i == 0){
								selection = selection + " and (grade LIKE ?";
							} else if(i == (grades.length-1)){
	    						selection = selection + " or grade LIKE ?)";
	    					} else {
	    						selection = selection + " or grade LIKE ?";
	    					}
		    				selectionList.add(grades[i]);
						}
		    		} else {
		    			selection = selection + " and grade LIKE ?";
			    		selectionList.add(grade);
		    		}
		    	}
		    	
		    	// The first argument, the subject type, is matched exactly, and every later one is
		    	// wrapped in % for LIKE, so the example above gets args {"math", "%g1%", "%g2%"}.
		    	// This relies on the subject argument being added first.
		    	String selectionArgs[] = null;
		    	if(selectionList.size() > 0) {
		    		selectionArgs = new String[selectionList.size()];
		    		for(int n=0; n<selectionList.size(); n++){
		    			if(n > 0){
		    				selectionArgs[n] = "%"+(String) selectionList.get(n)+"%";
		    			} else {
		    				selectionArgs[n] = (String) selectionList.get(n);
		    			}
		    		}
		    	}
			    
			      // The subject also chooses the table itself, so subjectType=? filters rows
			      // inside an already subject-specific table.
			      Uri notifyUri = null;
				  if(subjectInfo.subjectType.equals("chinese")){
					  notifyUri = DatabaseContract.SubjectTable.chineseNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("math")){
			  		  notifyUri = DatabaseContract.SubjectTable.mathNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("english")){
			  		  notifyUri = DatabaseContract.SubjectTable.englishNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("physics")){
			  		  notifyUri = DatabaseContract.SubjectTable.physicsNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("chemistry")){
			  		  notifyUri = DatabaseContract.SubjectTable.chemistryNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("biology")){
			  		  notifyUri = DatabaseContract.SubjectTable.biologyNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("history")){
			  		  notifyUri = DatabaseContract.SubjectTable.historyNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("politics")){
			  		  notifyUri = DatabaseContract.SubjectTable.politicsNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("geography")){
			  		  notifyUri = DatabaseContract.SubjectTable.geographyNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("toefl")){
			  		  notifyUri = DatabaseContract.SubjectTable.toeflNotifyUri;
			  	  }else{
			  		  notifyUri = DatabaseContract.SubjectTable.englishNotifyUri;
			  	  }
			    Cursor cur = resolver.query(notifyUri, null, selection,selectionArgs, null);
				try {
					if (cur != null && cur.getCount() > 0) {
						while (cur.moveToNext()) {
							  int _idIndex = cur.getColumnIndex("_id");
							  int idIndex = cur.getColumnIndex("id");
							  int levelIndex = cur.getColumnIndex("level");
							  int pidIndex = cur.getColumnIndex("pid");
							  int contentIndex = cur.getColumnIndex("content");
							  int subjectTypeIndex=cur.getColumnIndex("subjectType");
							  int gradeIndex=cur.getColumnIndex("grade");
							  int versionIndex=cur.getColumnIndex("version");
							  ItemDefineSortData itemDefineSortData = new ItemDefineSortData();
							  // id and pid are read as ints and stored as strings; this loader
							  // sets only id, pid and name, not level.
							  itemDefineSortData.setId(""+cur.getInt(idIndex));
							  itemDefineSortData.setPid(""+cur.getInt(pidIndex));
							  itemDefineSortData.setName(cur.getString(contentIndex));
							  result.add(itemDefineSortData);
						}
					}
					callback.onSortDataLoaded(result, subjectInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
                 finally{
					cur.close();
				}
		    }
		};
	
        if (this.loaderThread.getThreadId() == android.os.Process.myTid()) {
            task.run();
        } else {
            this.loaderHandler.post(task);
        }
    }
    
    /**
     * Like loadItemDefineSorts, but it also sets each node's level and keeps only nodes whose name
     * occurs in at least one of the logged-in pupil's topics, storing that count. Without a user
     * or subject, onKnowledgeTreeUnavailable is called at once on the calling thread.
     */
    public void loadItemDefineSortsWithCount(final Context context,final SubjectInfo subjectInfo,final String grade,final KnowledgeTreeListener callback) {
		final ContentResolver resolver = context.getContentResolver();
		final List<ItemDefineSortData> result = new ArrayList<ItemDefineSortData>();
		final ClientApplication ca = ClientApplication.getInstance();
		final UserInfo userinfo = getLoginedUser(this.context);
		
	    if(null == userinfo || null == subjectInfo){
		    callback.onKnowledgeTreeUnavailable(result, subjectInfo);
	    	return;
	    }
		
		final Runnable task = new Runnable() {
		    @Override
		    public void run() {
		    	String selection = null;
		    	List<String> selectionList = new ArrayList<String>();
		    	if(null != subjectInfo && !TextUtils.isEmpty(subjectInfo.subjectType)){
		    		selection = "subjectType=?";
		    		selectionList.add(subjectInfo.subjectType);
		    	}
		    	
		    	if(!TextUtils.isEmpty(grade)){
		    		if(grade.contains("#")){
						String[] grades = grade.split("#");
						for(int i=0; i<grades.length; i++){
							if(i == 0){
								selection = selection + " and (grade LIKE ?";
							} else if(i == (grades.length-1)){
	    						selection = selection + " or grade LIKE ?)";
	    					} else {
	    						selection = selection + " or grade LIKE ?";
	    					}
		    				selectionList.add(grades[i]);
						}
		    		} else {
		    			selection = selection + " and grade LIKE ?";
			    		selectionList.add(grade);
		    		}
		    	}
		    	
		    	String selectionArgs[] = null;
		    	if(selectionList.size() > 0) {
		    		selectionArgs = new String[selectionList.size()];
		    		for(int n=0; n<selectionList.size(); n++){
		    			if(n > 0){
		    				selectionArgs[n] = "%"+(String) selectionList.get(n)+"%";
		    			} else {
		    				selectionArgs[n] = (String) selectionList.get(n);
		    			}
		    		}
		    	}
			    Uri notifyUri = null;
				  if(subjectInfo.subjectType.equals("chinese")){
					  notifyUri = DatabaseContract.SubjectTable.chineseNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("math")){
			  		  notifyUri = DatabaseContract.SubjectTable.mathNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("english")){
			  		  notifyUri = DatabaseContract.SubjectTable.englishNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("physics")){
			  		  notifyUri = DatabaseContract.SubjectTable.physicsNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("chemistry")){
			  		  notifyUri = DatabaseContract.SubjectTable.chemistryNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("biology")){
			  		  notifyUri = DatabaseContract.SubjectTable.biologyNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("history")){
			  		  notifyUri = DatabaseContract.SubjectTable.historyNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("politics")){
			  		  notifyUri = DatabaseContract.SubjectTable.politicsNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("geography")){
			  		  notifyUri = DatabaseContract.SubjectTable.geographyNotifyUri;
			  	  }else if(subjectInfo.subjectType.equals("toefl")){
			  		  notifyUri = DatabaseContract.SubjectTable.toeflNotifyUri;
			  	  }else{
			  		  notifyUri = DatabaseContract.SubjectTable.englishNotifyUri;
			  	  }
			    Cursor cur = resolver.query(notifyUri, null, selection,selectionArgs, null);
				try {
					if (cur != null && cur.getCount() > 0) {
						while (cur.moveToNext()) {
							  int _idIndex = cur.getColumnIndex("_id");
							  int idIndex = cur.getColumnIndex("id");
							  int levelIndex = cur.getColumnIndex("level");
							  int pidIndex = cur.getColumnIndex("pid");
							  int contentIndex = cur.getColumnIndex("content");
							  int subjectTypeIndex=cur.getColumnIndex("subjectType");
							  int gradeIndex=cur.getColumnIndex("grade");
							  int versionIndex=cur.getColumnIndex("version");
							  ItemDefineSortData itemDefineSortData = new ItemDefineSortData();
							  itemDefineSortData.setId(""+cur.getInt(idIndex));
							  itemDefineSortData.setPid(""+cur.getInt(pidIndex));
							  itemDefineSortData.setName(cur.getString(contentIndex));
							  itemDefineSortData.setLevel(cur.getInt(levelIndex));

							  // only knowledge points that have topics of this pupil are kept
							  int dataCount = countKnowledgePoints(context,itemDefineSortData.getName(), userinfo.pupilId);
							  // countKnowledgePoints runs one more synchronous query per node on
							  // the loader thread, so the cost grows with the number of tree
							  // nodes. With five nodes of which two appear in topics, result holds
							  // those two nodes.
							  if(dataCount > 0){
								  itemDefineSortData.setDataCount(dataCount);
								  result.add(itemDefineSortData);
							  }
						}
					}
					// The last argument is true whenever the subject table had matching nodes,
					// even if every node was dropped for having no topics. Five nodes and no
					// topics give an empty list with true.
					callback.onKnowledgeTreeLoaded(result, subjectInfo, cur.getCount()>0);
				} catch (Exception e) {
					e.printStackTrace();
				}
                 finally{
					cur.close();
				}
		    }
		};
	
        if (this.loaderThread.getThreadId() == android.os.Process.myTid()) {
            task.run();
        } else {
            this.loaderHandler.post(task);
        }
    }

    // Counts the topics of a pupil whose knowledge point contains the given text.
    public int countKnowledgePoints(Context context,String knowledgePoint,int pupilId){
    	// Runs synchronously. pupilId is written into the SQL text as a number, and the knowledge
    	// point is matched as a substring, so "angle" also counts topics whose knowledge point is
    	// "triangle". Returns 0 when there is no cursor or no rows.
    	int count=0;
		Cursor cursor=context.getContentResolver().query(DatabaseContract.TopicTable.topicNotifyUri,
				null,"pupilId=" +pupilId+" and knowledgePoint like ?", new String[]{"%"+knowledgePoint+"%"},"createTime DESC");
		if (null != cursor && cursor.getCount() > 0) {
			count=cursor.getCount();
		}
		if(null!=cursor) cursor.close();
		
		return count;
    }

	/**
	 * Loads the tree nodes of one subject whose content contains keyword, on the loader thread; a
	 * null subjectInfo is answered at once with an empty list on the calling thread.
	 */
	public void loadSubjectSortData(final Context context, final SubjectInfo subjectInfo, final String keyword, final SubjectCallback callback) {
		final ContentResolver resolver = context.getContentResolver();
		final List<ItemDefineSortData> sortList = new ArrayList<ItemDefineSortData>();
		if (subjectInfo == null) {
			callback.onSortDataLoaded(sortList, subjectInfo);
		} else {
			Runnable action = new Runnable() {
				@Override
				public void run() {
					List<String> argList = new ArrayList<String>();
					String selection;
					if (subjectInfo != null && !TextUtils.isEmpty(subjectInfo.subjectType)) {
						selection = "subjectType=?";
						argList.add(subjectInfo.subjectType);
					} else {
						selection = null;
					}
					// With subjectType "math" and keyword "frac", the query is "subjectType=? and
					// content LIKE ?" with args {"math", "%frac%"}.
					if (!TextUtils.isEmpty(keyword)) {
						selection = selection + " and content LIKE ?";
						argList.add(keyword);
					}
					String[] selectArgs;
					if (argList.size() > 0) {
						selectArgs = new String[argList.size()];
						for (int i = 0; i < argList.size(); i++) {
							// every argument after the first is matched as a substring
							if (i > 0) {
								selectArgs[i] = "%" + argList.get(i) + "%";
							} else {
								selectArgs[i] = argList.get(i);
							}
						}
					} else {
						selectArgs = null;
					}
					// Subject names map to tables as in loadItemDefineSorts, except that no
					// fallback table is chosen for other names.
					Uri uri = subjectInfo.subjectType.equals("chinese") ? DatabaseContract.SubjectTable.chineseNotifyUri
							: subjectInfo.subjectType.equals("math") ? DatabaseContract.SubjectTable.mathNotifyUri
							: subjectInfo.subjectType.equals("english") ? DatabaseContract.SubjectTable.englishNotifyUri
							: subjectInfo.subjectType.equals("physics") ? DatabaseContract.SubjectTable.physicsNotifyUri
							: subjectInfo.subjectType.equals("chemistry") ? DatabaseContract.SubjectTable.chemistryNotifyUri
							: subjectInfo.subjectType.equals("biology") ? DatabaseContract.SubjectTable.biologyNotifyUri
							: subjectInfo.subjectType.equals("history") ? DatabaseContract.SubjectTable.historyNotifyUri
							: subjectInfo.subjectType.equals("politics") ? DatabaseContract.SubjectTable.politicsNotifyUri
							: subjectInfo.subjectType.equals("geography") ? DatabaseContract.SubjectTable.geographyNotifyUri
							: subjectInfo.subjectType.equals("toefl") ? DatabaseContract.SubjectTable.toeflNotifyUri : null;
					Cursor cursor = resolver.query(uri, null, selection, selectArgs, null);
					try {
						if (cursor != null && cursor.getCount() > 0) {
							while (cursor.moveToNext()) {
								cursor.getColumnIndex("_id");
								int idIndex = cursor.getColumnIndex("id");
								cursor.getColumnIndex("level");
								int pidIndex = cursor.getColumnIndex("pid");
								int contentIndex = cursor.getColumnIndex("content");
								cursor.getColumnIndex("subjectType");
								cursor.getColumnIndex("grade");
								cursor.getColumnIndex("version");
								ItemDefineSortData data = new ItemDefineSortData();
								data.setId("" + cursor.getInt(idIndex));
								data.setPid("" + cursor.getInt(pidIndex));
								data.setName(cursor.getString(contentIndex));
								sortList.add(data);
							}
						}
						callback.onSortDataLoaded(sortList, subjectInfo);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			};
			if (loaderThread.getThreadId() == Process.myTid()) {
				action.run();
			} else {
				loaderHandler.post(action);
			}
		}
	}
	
	/**
	 * Loads the stored answers of one exam by examKey and passes them to callback.onAnswersLoaded
	 * on the loader thread; a null key gets an empty list at once on the calling thread.
	 */
	public void loadAnswers(final Context context, final String examKey, final AnswerListCallback callback){
		final ContentResolver resolver = context.getContentResolver();
		final List<ExamAnswerInfo> answerList = new ArrayList<ExamAnswerInfo>();
        if(examKey==null){
        	callback.onAnswersLoaded(answerList);
        }else{
        	Runnable action = new Runnable() {
        		
        		@Override 
        		public void run() {
        			Cursor cursor = null;
        	                String selection = "examKey=?";
        	                String selectArgs[]=new String[] {
        	                		examKey
        	                };
        		        // No sort order is passed, so answers come back in provider order.
        		        cursor = resolver.query(answerNotifyUri,null,selection,selectArgs,null);
        			try{
        				if (cursor != null && cursor.getCount() > 0) {
						while(cursor.moveToNext()){
							int topicUrlId = cursor.getColumnIndex("topicUrl");
							int noSelectId = cursor.getColumnIndex("noselectUrl");
							int selectAnswerId = cursor.getColumnIndex("selectAnswer");
							int topicType = cursor.getColumnIndex("topicType");
							int url = cursor.getColumnIndex("noselectUrl");
							int knowledgePointId = cursor.getColumnIndex("knowledgePoint");
							ExamAnswerInfo examanswerinfo = new ExamAnswerInfo();
							examanswerinfo.mtopicUrl = cursor.getString(topicUrlId);
							examanswerinfo.mnoselectUrl = cursor.getString(noSelectId);
							examanswerinfo.mselectAnswer = cursor.getString(selectAnswerId);
							examanswerinfo.mtopicType = cursor.getString(topicType);
							examanswerinfo.mTopicknowPoint = cursor.getString(knowledgePointId);
							answerList.add(examanswerinfo);
						}
        				}
					callback.onAnswersLoaded(answerList);
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						if (cursor != null) {
							cursor.close();
						}
					}
        			}
        		};

        		if(loaderThread.getThreadId() == Process.myTid()){
        			action.run();
        		}else{
        			loaderHandler.post(action);
        		}

        	}
        }
	 /**
	  * Loads exams with the given status and type and passes them to callback.onExamsLoaded on the
	  * loader thread; a null status gets an empty list at once on the calling thread.
	  */
	 public void loadExamsByStatus(final Context context,final String status,final String type,final ExamAnalysisCallback callback) {
		   
		   final ContentResolver resolver = context.getContentResolver();
		   final  List<ExamInfo> examList = new ArrayList<ExamInfo>();
		   if(status==null){
			   callback.onExamsLoaded(examList);
		   }else {
			Runnable action=new Runnable(){

				@Override
				public void run() {
					   Cursor cursor = null;
	                   String selection = "examStatus=? and examType=?";
	                   String selectArgs[]=new String[] {
	                		  	status,type
	                   };
	                   // Rows are ordered by examTime descending, newest exam first.
	                   cursor = resolver.query(examInfoNotifyUri,null,selection,selectArgs,"examTime DESC");
				       try{
					    if (cursor != null && cursor.getCount() > 0) {
					    	   while(cursor.moveToNext()){
					    		   int examId = cursor.getColumnIndex("examKey");
					    		   int examType = cursor.getColumnIndex("examType");
					    		   int inviteExamParent = cursor.getColumnIndex("examParent");
					    		   int inviteExamPupil = cursor.getColumnIndex("examPupil");
					    		   int inviteExamTime = cursor.getColumnIndex("examTime");
					    		   int isubjectType = cursor.getColumnIndex("subjectType");
					    		   int examTimeData = cursor.getColumnIndex("examTimeDate");
					    		   
					    		   ExamInfo examInfo=new ExamInfo();
					    		   examInfo.mexamKey = cursor.getString(examId);
					    		   examInfo.mexamType = cursor.getString(examType);
					    		   examInfo.mexamParent = cursor.getString(inviteExamParent);
					    		   examInfo.mexamPupil = cursor.getString(inviteExamPupil);
					    		   examInfo.mexamTime = cursor.getLong(inviteExamTime);
					    		   examInfo.msubjectType = cursor.getString(isubjectType);
					    		   examInfo.mexamTimeDate =cursor.getString(examTimeData);
					    		   examList.add(examInfo);
					    	   }
					       }
					    callback.onExamsLoaded(examList);
				       }catch(Exception e){
				    	   e.printStackTrace();
				       }finally{
				    	   if (cursor != null) {
				    		   cursor.close();
				    	   }
				       }
				}
				
			};
			if (loaderThread.getThreadId() == Process.myTid()) {
				action.run();
			} else {
				loaderHandler.post(action);
			}
		}
	}
	/**
	 * Loads the exams of one pupil and type, newest first, also reading the score and analysis
	 * columns; a null type gets an empty list at once on the calling thread.
	 */
	public void loadExamsByPupil(final Context context,final String type,final String pupilId, final ExamAnalysisCallback callback) {
		
		final ContentResolver resolver = context.getContentResolver();
		final List<ExamInfo> answerList = new ArrayList<ExamInfo>();
		if(type == null){
			callback.onExamsLoaded(answerList);		
		} else {	
			Runnable action = new Runnable() {
					@Override 
					public void run() {				
		                Cursor cursor = null;
		                String[] conditionParams=new String[]{pupilId,type};
		                // pupilId is used as given and compared with examPupil; the logged-in user
		                // is not consulted.
		                cursor = resolver.query(examInfoNotifyUri,null,"examPupil=? and examType=?",conditionParams,"examTime desc");
			     			try{
								if (cursor != null && cursor.getCount() > 0) {
									 while(cursor.moveToNext()){
										    int examId = cursor.getColumnIndex("examKey");
										    int examType = cursor.getColumnIndex("examType");
											int inviteExamStatus = cursor.getColumnIndex("examStatus");
											int inviteExamParent = cursor.getColumnIndex("examParent");
											int inviteExamPupil = cursor.getColumnIndex("examPupil");
											int inviteExamTime = cursor.getColumnIndex("examTime");
											int inviteExamTimeDate= cursor.getColumnIndex("examTimeDate");
											int present = cursor.getColumnIndex("presentCount");			
											int subjectType = cursor.getColumnIndex("subjectType");
											
											//试卷作答记录解析试卷数据 
											int topicExamKnowledgeId = cursor.getColumnIndex("inviteExamKnowledge");
											int topicTypeId = cursor.getColumnIndex("inviteTopicType");
											int analysisId = cursor.getColumnIndex("inviteErrorAnalyse");
											int importanceId = cursor.getColumnIndex("inviteImportance");
											int errorCountId = cursor.getColumnIndex("inviteErrorCount");
											int topicCountId = cursor.getColumnIndex("inviteTopicCount");
											
											int examTimeId = cursor.getColumnIndex("examTime");
											int examTimeDataId = cursor.getColumnIndex("examTimeDate");
										    int selfexamScoreid=cursor.getColumnIndex("selfExamScore");

											ExamInfo examInfoBean = new ExamInfo();
											examInfoBean.mexamKey = cursor.getString(examId);
											examInfoBean.mexamType = cursor.getString(examType);
											examInfoBean.mexamParent = cursor.getString(inviteExamParent);
											examInfoBean.mexamPupil = cursor.getString(inviteExamPupil);
											examInfoBean.mexamTime = cursor.getLong(inviteExamTime);
											examInfoBean.mexamTimeDate = cursor.getString(inviteExamTimeDate);
											//考试类型 
											examInfoBean.mexamType= cursor.getString(subjectType);
											examInfoBean.presentCount = cursor.getString(present);
											//试题分析
											examInfoBean.inviteErrorAnalyse = cursor.getString(analysisId);
											examInfoBean.inviteImportance = cursor.getString(importanceId);
											//错题人数
											examInfoBean.inviteErrorCount = cursor.getString(errorCountId);
											examInfoBean.minviteExamcount = cursor.getInt(topicCountId);
											
											//解析试卷返回的成绩单 
											examInfoBean.mexamTime = cursor.getLong(examTimeId);
											examInfoBean.mexamStatus = cursor.getString(inviteExamStatus);
											// mexamType is assigned three times per row, and this
											// last write from the examType column is the value
											// kept, while the subjectType column ends up in
											// msubjectType. mexamTime and mexamTimeDate are
											// likewise written twice from the same columns.
											examInfoBean.mexamType = cursor.getString(examType);
											examInfoBean.mexamTimeDate = cursor.getString(examTimeDataId);
											
											//解析试卷
											examInfoBean.msubjectType = cursor.getString(subjectType);
											examInfoBean.inviteExamKnowledge = cursor.getString(topicExamKnowledgeId);
											examInfoBean.inviteTopicType = cursor.getString(topicTypeId);
											examInfoBean.mselfExamScore=cursor.getInt(selfexamScoreid);
										answerList.add(examInfoBean);
			     			} }
							callback.onExamsLoaded(answerList);
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							if (cursor != null) {
								cursor.close();
							}
						}
			}
		};
        if(loaderThread.getThreadId() == Process.myTid()){
			action.run();
		}else{
			loaderHandler.post(action);
		}

	}
   }
	
	/**
	 * values is filled on the calling thread before the task is queued, so changes made to
	 * answerinfo after this call do not reach the inserted row. The insert runs on the loader
	 * thread and no result is reported.
	 */
	public void insertAnswer(final Context context, final BaseInfo answerinfo,final boolean isnotify) {

		final ContentValues values = new ContentValues();
		final ContentResolver cResolver = context.getContentResolver();
		answerinfo.onAddToDatabase(values);		
		Runnable action = new Runnable() {
			@Override
			public void run() {
				try {
					cResolver.insert(isnotify?answerNotifyUri:answerNoNotifyUri, values);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (loaderThread.getThreadId() == Process.myTid()) {

			action.run();
		} else {
			loaderHandler.post(action);
		}
	}

	/**
	 * Inserts one record into the exam-search table, with the same fill-now, insert-later split as
	 * insertAnswer.
	 */
	public void insertSummary(final Context context, final BaseInfo info, final boolean isnotify) {
		final ContentValues values = new ContentValues();
		final ContentResolver cResolver = context.getContentResolver();
		info.onAddToDatabase(values);
		Runnable action = new Runnable() {
			@Override
			public void run() {
				try{
					cResolver.insert(isnotify?examSearchNotifyUri:examSearchNoNotifyUri, values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		 if(loaderThread.getThreadId() == Process.myTid()){
				action.run();
			}else{
				loaderHandler.post(action);
			}
	}
	
	//保存试卷 
	 public void insertExam(final Context context, final BaseInfo examInfo,final boolean isnotify) {
            // Inserts one exam into the exam-info table on the loader thread; values is filled
            // now, so the row reflects examInfo as it was at call time.
            final ContentValues values = new ContentValues();
	        final ContentResolver cResolver = context.getContentResolver();
	        examInfo.onAddToDatabase(values);
	        Runnable action = new Runnable() {
	            @Override
	            public void run() {
	                try {
	                	 cResolver.insert(isnotify?examInfoNotifyUri:examInfoNoNotifyUri, values);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        };

	        if (loaderThread.getThreadId() == Process.myTid()) {
	            action.run();
	        } else {
	            loaderHandler.post(action);
	        }
	 }
	 /**
	  * Inserts each exam of the list in turn on the loader thread; a null or empty list returns
	  * without queuing anything.
	  */
	 public void insertExams(final Context context, final List<ExamInfo> examInfo,final boolean isnotify) {
	        if(examInfo==null||examInfo.size()<=0) {
				return;
			}

	        final ContentValues values = new ContentValues();
	        final ContentResolver cResolver = context.getContentResolver();
	        Runnable action = new Runnable() {
	            @Override
	            public void run() {
	                try {
		                final int size = examInfo.size();
						for (int i = 0; i < size; i++) {
							ExamInfo info=examInfo.get(i);
							// Unlike the single inserts, onAddToDatabase runs on the loader thread
							// here, so the items are read when the task runs, not when it is
							// queued. One ContentValues is reused for all rows and inserts are
							// separate, so a failure stops the loop and keeps the earlier rows.
							info.onAddToDatabase(values);
							cResolver.insert(isnotify?examInfoNotifyUri:examInfoNoNotifyUri, values);
	                 }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        };

	        if (loaderThread.getThreadId() == Process.myTid()) {
	            action.run();
	        } else {
	            loaderHandler.post(action);
	        }
	 }

	/**
	 * Updates the topic row whose topicUrl equals info's mTopUrlKey with all values from info, on
	 * the loader thread. A non-CreateTopicInfo fails the cast inside the task, which only prints a
	 * stack trace.
	 */
	public void updateTopicByKey(final Context context, final BaseInfo info, final boolean isnotify) {
		final ContentValues values = new ContentValues();
		final ContentResolver cResolver = context.getContentResolver();
		info.onAddToDatabase(values);

		Runnable action = new Runnable() {
			@Override
			public void run() {
				try{
				String where = "topicUrl=?";
				String[] whereArgs = new String[] {
						((CreateTopicInfo) info).mTopUrlKey
		            };
		          cResolver.update(isnotify?topicNotifyUri:topicNoNotifyUri,values,where,whereArgs);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};

		if (loaderThread.getThreadId() == Process.myTid()) {
			action.run();
		} else {
			loaderHandler.post(action);
		}
	}

	/**
	 * Same as updateTopicByKey, but the row is found by _id; save calls this for records whose id
	 * is not -1.
	 */
	public void updateTopicById(final Context context, final BaseInfo info, final boolean isnotify) {
		final ContentValues values = new ContentValues();
		final ContentResolver cResolver = context.getContentResolver();
		info.onAddToDatabase(values);

		Runnable action = new Runnable() {
			@Override
			public void run() {
				try{
				String where = "_id=?";
				String[] whereArgs = new String[] {
						String.valueOf(((CreateTopicInfo) info).id)
		            };
		          cResolver.update(isnotify?topicNotifyUri:topicNoNotifyUri,values,where,whereArgs);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};

		if (loaderThread.getThreadId() == Process.myTid()) {
			action.run();
		} else {
			loaderHandler.post(action);
		}
	}

	    /**
	     * The row is found by the url argument rather than by info's mTopUrlKey, so values may
	     * carry a new topicUrl that replaces the old one.
	     */
	    public void updateTopicByUrl(final Context context, final BaseInfo info, final String url,final boolean isnotify) {
		   
		    final ContentValues values = new ContentValues();
		    final ContentResolver cResolver = context.getContentResolver();
		    info.onAddToDatabase(values);
			
			Runnable action = new Runnable() {
				@Override
				public void run() {
					try{
					String where = "topicUrl=?";
					String[] whereArgs = new String[] {
							url
			            };
			          cResolver.update(isnotify?topicNotifyUri:topicNoNotifyUri,values,where,whereArgs);
					
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};

			if (loaderThread.getThreadId() == Process.myTid()) {
				action.run();
			} else {
				loaderHandler.post(action);
			}
	}
	//更新已经创建的试卷
	public void updateExamByKey(final Context context, final BaseInfo info,final boolean isnotify) {
		// Updates the exam row that matches info's mexamKey; info must be an ExamInfo, otherwise
		// the cast fails inside the task and nothing is updated.
		final ContentValues values = new ContentValues();
		final ContentResolver cResolver = context.getContentResolver();
		info.onAddToDatabase(values);

		Runnable action = new Runnable() {
			@Override
			public void run() {
				try{
				String where = "examKey=?";
				String[] whereArgs = new String[] {
						((ExamInfo) info).mexamKey
		            };
		          cResolver.update(isnotify?examInfoNotifyUri:examInfoNoNotifyUri,values,where,whereArgs);
				
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};

		if (loaderThread.getThreadId() == Process.myTid()) {
			action.run();
		} else {
			loaderHandler.post(action);
		}
	}

       /**
        * Deletes topic rows with info's topicUrl synchronously on the calling thread, for any
        * pupil.
        */
       public void deleteTopic(final Context context, final BaseInfo info,final boolean isnotify) {
		
		final ContentResolver cResolver = context.getContentResolver();
		try {
			String where = "topicUrl=?";
			String[] whereArgs = new String[] { ((CreateTopicInfo) info).mTopUrlKey };
			int type = cResolver.delete(isnotify?topicNotifyUri:topicNoNotifyUri, where, whereArgs);
			// The delete_topic_success broadcast is sent only when at least one row was removed.
			if (type > 0) {
				Intent intent = new Intent("delete_topic_success");
				context.sendBroadcast(intent);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
       //根据条件查询试卷  
		public void loadExamsByConditions(final Context context,final HashMap<String, String> params,
		 final SubjectInfo subjectInfo,final Calendar mcalendar, final ExamAnalysisCallback callback,
		  final Event.AnalysisMode mode,final HashMap<Calendar, List<BaseInfo>> mexamDatelist) {
		// Runs synchronously on the calling thread, unlike the other exam loaders. It builds an
		// equality selection from params, queries exams with no pupil filter and no order, and
		// keeps those dated on calendar's day (Week, Month) or month (Year). A null params map
		// calls back at once with an empty list.
		final ContentResolver resolver = context.getContentResolver();
		final List<BaseInfo> examList = new ArrayList<BaseInfo>();
        if(params==null){
        	callback.onExamsAnalyzed(examList,subjectInfo,mexamDatelist,mcalendar);
        } else {
		    String selects="";
            int index=0;
    		final int size=params.size();
	        final List<String> selectArgsList=new ArrayList<String>();
		    Set<Map.Entry<String, String>> I=params.entrySet();
		    for(Map.Entry<String, String> entry:I){
		    	String key=entry.getKey();
		    	String value=entry.getValue();
		    	// For key subjectType and value "math,physics" the loop makes "subjectType=? or
		    	// subjectType", and the next step wraps it as "(subjectType=? or subjectType=?)",
		    	// followed by " and " unless this is the last entry.
		    	if(value.contains(",")){
		    		String[] V=value.split(",");
		    		String selec="";
		    		for(int k=0;k<V.length;k++){
		    			if(k!=V.length-1){
		    			   selec=selec+key+"=? or ";
		    			}else{
		    				selec=selec+key;
		    			}
					}
		    		if(index!=size-1){
		    		   selects=selects+"("+selec+"=?) and ";
		    		}else{
		    		   selects=selects+"("+selec+"=?)"; 
		    		}
		    		for(int i=0;i<V.length;i++){
		    			selectArgsList.add(V[i]);
		    		}
		    	}else{
		    		if(index!=size-1){
			    		selects=selects+key+"=? and ";
			    		}else{
			    		selects=selects+key+"=?";
			    	}
		    		selectArgsList.add(value);
		    	}
		    	 index++;
	    }
            int Size = selectArgsList.size();//将动态集合转换为数组
		    String[] selectArgs = new String[Size];
		    for(int i=0;i<Size;i++){
		       selectArgs[i]=selectArgsList.get(i);
		    }
		    Cursor cursor=resolver.query(examInfoNotifyUri,null,selects,selectArgs,null);
		    try{
		   if (cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()){
					    ExamInfo examInfoBean = new ExamInfo();
					    final int inviteExamKey =  cursor.getColumnIndex("examKey");
			    		final int inviteExamType = cursor.getColumnIndex("examType");
			    		final int inviteExamParent = cursor.getColumnIndex("examParent");
			    		final int inviteExamPupil = cursor.getColumnIndex("examPupil");
			    		final int inviteExamTime = cursor.getColumnIndex("examTime");
			    		final int subjectType=cursor.getColumnIndex("subjectType");
			    		final int examStatusId = cursor.getColumnIndex("examStatus");
			    		
			    		examInfoBean.mexamKey = cursor.getString(inviteExamKey);
			    		examInfoBean.mexamType = cursor.getString(inviteExamType);
			    		examInfoBean.mexamParent = cursor.getString(inviteExamParent);
			    		examInfoBean.mexamPupil = cursor.getString(inviteExamPupil);
			    		examInfoBean.mexamTime = cursor.getLong(inviteExamTime); 
			    		examInfoBean.msubjectType = cursor.getString(subjectType);
			    		examInfoBean.mexamStatus = cursor.getString(examStatusId);
			    		// Same date rule as loadTopicsForAnalysis (DAY_OF_MONTH and DATE are the
			    		// same Calendar field); any other mode keeps nothing.
			    		if(mode==Event.AnalysisMode.Week||mode==Event.AnalysisMode.Month){
			    			Calendar examDate=Calendar.getInstance();
			    			examDate.setTimeInMillis(examInfoBean.mexamTime);
			    			int day=examDate.get(Calendar.DAY_OF_MONTH);
			    			int month=examDate.get(Calendar.MONTH);
			    			if(examDate.get(Calendar.YEAR)==mcalendar.get(Calendar.YEAR)&&month==mcalendar.get(Calendar.MONTH)&&day==mcalendar.get(Calendar.DAY_OF_MONTH)){  
			    				examList.add(examInfoBean);
			    			}
			    		}else if(mode==Event.AnalysisMode.Year){
			    			Calendar examDate=Calendar.getInstance();
			    			examDate.setTimeInMillis(examInfoBean.mexamTime);
			    			int month=examDate.get(Calendar.MONTH);
			    			if(examDate.get(Calendar.YEAR)==mcalendar.get(Calendar.YEAR)&&month==mcalendar.get(Calendar.MONTH)){  
			    				examList.add(examInfoBean);
			    			}
			    		}
		 }
		}  
			// mexamDatelist and mcalendar are handed back untouched together with the filtered
			// list.
			callback.onExamsAnalyzed(examList,subjectInfo,mexamDatelist,mcalendar);
	  }catch(Exception e){
		  e.printStackTrace();
	  }finally{
		  if (cursor != null) {
			  cursor.close();
		  }
	  }
	}
  }

    /**
     * Bulk-inserts SchoolInfo rows into the schools table with one compiled statement in one
     * transaction, on the loader thread. It writes through the provider's SQLiteDatabase rather
     * than the ContentResolver, so this path notifies no content URI. A null or empty list does
     * nothing and calls no listener.
     */
    public void insertSchools(Context context, List<BaseInfo> infos,boolean isFirst, ImportTasks.ImportListener listener) {
        if(null != infos && infos.size() > 0){
            final SQLiteDatabase sqLiteDatabase = ClientApplication.getInstance().getProvider().getDbHelper().getWritableDatabase();
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        SQLiteStatement stmt = sqLiteDatabase.compileStatement("insert into schools(_id,province,city,district,school,stage) values(?,?,?,?,?,?)");
                        sqLiteDatabase.beginTransaction();// 手动设置开始事务
                        for(int i = 0, len = infos.size(); i < len; i ++){
                            // Each element must be a SchoolInfo, or the cast throws and the batch
                            // is rolled back. bindString rejects null, so a school with a null
                            // text field also aborts the whole batch.
                            SchoolInfo schoolInfo = (SchoolInfo)infos.get(i);
                            stmt.bindLong(1, schoolInfo.id);
                            stmt.bindString(2, schoolInfo.province);
                            stmt.bindString(3, schoolInfo.city);
                            stmt.bindString(4, schoolInfo.district);
                            stmt.bindString(5, schoolInfo.school);
                            stmt.bindString(6, schoolInfo.stage);
                            stmt.executeInsert();
                        }
                        sqLiteDatabase.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
                        sqLiteDatabase.endTransaction();
                        /**
                         * 回调listener执行导入完成后的操作
                         */
                        listener.onSuccess();
                        // The database is closed after the listener returns, so the listener still
                        // runs with it open.
                        sqLiteDatabase.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Ending a transaction that was not marked successful rolls back every row
                        // of this batch, so a failure before the commit stores no schools at all.
                        if (sqLiteDatabase.inTransaction()) {
                            sqLiteDatabase.endTransaction();
                        }
                        listener.onFailure();
                    }
                }
            };
            if (loaderThread.getThreadId() == Process.myTid()) {
                runnable.run();
            }else{
                loaderHandler.post(runnable);
            }
        }
    }

    /**
     * Inserts one record into the school table through the ContentResolver on the loader thread.
     * Unlike the other single inserts, values is filled inside the task, so info is read when the
     * task runs. A null info does nothing.
     */
    public void saveInfo2(Context context, BaseInfo info, final boolean isNotify) {
        if(null != info){
            final BaseInfo info_inter = info;
            final ContentValues v = new ContentValues();
            final ContentResolver resolver = context.getContentResolver();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        info_inter.onAddToDatabase(v);
                        resolver.insert(DatabaseContract.SchoolTable.notifyUri,v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            if (loaderThread.getThreadId() == Process.myTid()) {
                runnable.run();
            }else{
                loaderHandler.post(runnable);
            }
        }
    }

    /**
     * Counts all rows of the school table on the loader thread and reports through
     * callback.onCount; an exception skips the callback.
     */
    public void countSchools(Context context, final DataCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Cursor cursor = resolver.query(DatabaseContract.SchoolTable.notifyUri, null, null, null, null);
                    int count = 0;
                    if(cursor != null){
                        count = cursor.getCount();
                    }
                    cursor.close();
                    callback.onCount(count);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (loaderThread.getThreadId() == Process.myTid()) {
            runnable.run();
        }else{
            loaderHandler.post(runnable);
        }
    }

    /**
     * Loads every school whose province equals the argument exactly, in provider order, and passes
     * them to callback.onList on the loader thread.
     */
    public void getSchoolsByProvince(Context context, final String province, final DataCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        final List<BaseInfo> schools = new ArrayList<BaseInfo>();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Cursor cursor = resolver.query(DatabaseContract.SchoolTable.notifyUri,null,"province=?",new String[]{province},null);
                try {
                    if(null != cursor && cursor.getCount() > 0){
                        while(cursor.moveToNext()){
                            int _id = cursor.getColumnIndex("_id");//id
                            int _province = cursor.getColumnIndex("province");
                            int _city = cursor.getColumnIndex("city");
                            int _district = cursor.getColumnIndex("district");
                            int _school = cursor.getColumnIndex("school");
                            int _stage = cursor.getColumnIndex("stage");
                            SchoolInfo schoolInfo = new SchoolInfo();
                            schoolInfo.id = cursor.getInt(_id);
                            schoolInfo.province = cursor.getString(_province);
                            schoolInfo.city = cursor.getString(_city);
                            schoolInfo.district = cursor.getString(_district);
                            schoolInfo.school = cursor.getString(_school);
                            schoolInfo.stage = cursor.getString(_stage);
                            schools.add(schoolInfo);
                        }
                    }
                    callback.onList(schools);
                }catch(Exception e){
                    e.printStackTrace();
                }finally {
                    cursor.close();
                }

            }
        };
        if (loaderThread.getThreadId() == Process.myTid()) {
            runnable.run();
        }else{
            loaderHandler.post(runnable);
        }
    }

    /**
     * Same as getSchoolsByProvince, matched on city.
     */
    public void getSchoolsByCity(Context context, final String city, final DataCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        final List<BaseInfo> schools = new ArrayList<BaseInfo>();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Cursor cursor = resolver.query(DatabaseContract.SchoolTable.notifyUri,null,"city=?",new String[]{city},null);
                try {
                    if(null != cursor && cursor.getCount() > 0){
                        while(cursor.moveToNext()){
                            int _id = cursor.getColumnIndex("_id");//id
                            int _province = cursor.getColumnIndex("province");
                            int _city = cursor.getColumnIndex("city");
                            int _district = cursor.getColumnIndex("district");
                            int _school = cursor.getColumnIndex("school");
                            int _stage = cursor.getColumnIndex("stage");
                            SchoolInfo schoolInfo = new SchoolInfo();
                            schoolInfo.id = cursor.getInt(_id);
                            schoolInfo.province = cursor.getString(_province);
                            schoolInfo.city = cursor.getString(_city);
                            schoolInfo.district = cursor.getString(_district);
                            schoolInfo.school = cursor.getString(_school);
                            schoolInfo.stage = cursor.getString(_stage);
                            schools.add(schoolInfo);
                        }
                    }
                    callback.onList(schools);
                }catch(Exception e){
                    e.printStackTrace();
                }finally {
                    cursor.close();
                }
            }
        };
        if (loaderThread.getThreadId() == Process.myTid()) {
            runnable.run();
        }else{
            loaderHandler.post(runnable);
        }
    }

    /**
     * Same as getSchoolsByProvince, matched on district.
     */
    public void getSchoolsByDistrict(Context context, final String district, final DataCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        final List<BaseInfo> schools = new ArrayList<BaseInfo>();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Cursor cursor = resolver.query(DatabaseContract.SchoolTable.notifyUri,null,"district=?",new String[]{district},null);
                try {
                    if(null != cursor && cursor.getCount() > 0){
                        while(cursor.moveToNext()){
                            int _id = cursor.getColumnIndex("_id");//id
                            int _province = cursor.getColumnIndex("province");
                            int _city = cursor.getColumnIndex("city");
                            int _district = cursor.getColumnIndex("district");
                            int _school = cursor.getColumnIndex("school");
                            int _stage = cursor.getColumnIndex("stage");
                            SchoolInfo schoolInfo = new SchoolInfo();
                            schoolInfo.id = cursor.getInt(_id);
                            schoolInfo.province = cursor.getString(_province);
                            schoolInfo.city = cursor.getString(_city);
                            schoolInfo.district = cursor.getString(_district);
                            schoolInfo.school = cursor.getString(_school);
                            schoolInfo.stage = cursor.getString(_stage);
                            schools.add(schoolInfo);
                        }
                    }
                    callback.onList(schools);
                }catch(Exception e){
                    e.printStackTrace();
                }finally {
                    cursor.close();
                }

            }
        };
        if (loaderThread.getThreadId() == Process.myTid()) {
            runnable.run();
        }else{
            loaderHandler.post(runnable);
        }
    }

    /**
     * Deletes the draft topics (isDraft = 1) of every pupil on the loader thread through the
     * notifying URI; no result is reported.
     */
    public void deleteDrafts(Context context, boolean isNotify){
        ContentValues contentvalues = new ContentValues();
        final ContentResolver resolver = context.getContentResolver();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try{
                    Uri notifyUri = DatabaseContract.TopicTable.topicNotifyUri;
                    resolver.delete(notifyUri,"isDraft=?",new String[]{"1"});
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        if (loaderThread.getThreadId() == Process.myTid()) {
            runnable.run();
        }else{
            loaderHandler.post(runnable);
        }
    }

    /**
     * Inserts one tag synchronously; true when the provider returned a row URI, false when it
     * returned null or threw.
     */
    public boolean saveTag(Context context, TagInfo tag, boolean isNotify) {
        ContentValues contentvalues = new ContentValues();
        Uri uri = null;
        final ContentResolver resolver = context.getContentResolver();
        tag.onAddToDatabase(contentvalues);
        try {
            if (isNotify) {
                uri = resolver.insert(DatabaseContract.TagTable.notifyUri, contentvalues);
                return (uri != null);
            } else {
                uri = resolver.insert(DatabaseContract.TagTable.noNotifyUri, contentvalues);
                return (uri != null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Bulk-inserts tags synchronously on the calling thread in one transaction through the
     * provider's database, then closes that database.
     */
    public boolean saveTags(Context context, List<TagInfo> tagInfos) {
        SQLiteDatabase sqLiteDatabase = ClientApplication.getInstance().getProvider().getDbHelper().getWritableDatabase();
        SQLiteStatement stmt = sqLiteDatabase.compileStatement("insert into taginfo(id,subjectType,userName,topicTag,tagId,tagTypeId,typeName,alias,id_typeName,category,categoryUsername) values(?,?,?,?,?,?,?,?,?,?,?)");
        sqLiteDatabase.beginTransaction();// 手动设置开始事务
        try {
            for(int i = 0, len = tagInfos.size(); i < len; i ++){
                TagInfo tagInfo = tagInfos.get(i);
                // Null or empty fields are bound as "" because bindString rejects null; this stops
                // one missing field from aborting the batch.
                stmt.bindString(1,TextUtils.isEmpty(tagInfo.id) ? "" : tagInfo.id);
                stmt.bindString(2,TextUtils.isEmpty(tagInfo.subjectType) ? "" : tagInfo.subjectType);
                stmt.bindString(3,TextUtils.isEmpty(tagInfo.userName) ? "" : tagInfo.userName);
                stmt.bindString(4,TextUtils.isEmpty(tagInfo.topicTag) ? "" : tagInfo.topicTag);
                stmt.bindString(5,TextUtils.isEmpty(tagInfo.tagId) ? "" : tagInfo.tagId);
                stmt.bindString(6,TextUtils.isEmpty(tagInfo.tagTypeId) ? "" : tagInfo.tagTypeId);
                stmt.bindString(7,TextUtils.isEmpty(tagInfo.typeName) ? "" : tagInfo.typeName);
                stmt.bindString(8,TextUtils.isEmpty(tagInfo.alias) ? "" : tagInfo.alias);
                stmt.bindString(9,TextUtils.isEmpty(tagInfo.id_typeName) ? "" : tagInfo.id_typeName);
                stmt.bindString(10,TextUtils.isEmpty(tagInfo.category) ? "" : tagInfo.category);
                stmt.bindString(11,TextUtils.isEmpty(tagInfo.categoryUsername) ? "" : tagInfo.categoryUsername);
                long insert = stmt.executeInsert();
                Logger.info("addTagInfosToDataBase--insert="+ insert);
            }
            sqLiteDatabase.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
        }catch(SQLException e){
            e.printStackTrace();
            Logger.info("addTagInfosToDataBase--e="+e);
            return false;
        } finally {
            // Runs on every exit: it commits when setTransactionSuccessful was reached and rolls
            // back otherwise.
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return true;
    }

    public ArrayList<TagInfo> getTags(Context context, String subjectType, String userName) {
        ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
        final ContentResolver resolver = context.getContentResolver();
        // A tag matches when its subjectType is "ALL" or the given subject and its userName is the
        // literal text "null" or the given user. Its category and categoryUsername must also equal
        // the subject and user. Rows stored with ALL or with userName "null" thus come back
        // alongside the user's own tags, under this category pair.
        Cursor c = resolver.query(DatabaseContract.TagTable.notifyUri, null, "(subjectType=? or subjectType=?) and (userName=? or userName=?) and category=? and categoryUsername=?", new String[]{"ALL", subjectType, "null", userName, subjectType, userName}, null);
        try {
            if (c != null && c.getCount() > 0) {
                TagInfo tag = null;
                while(c.moveToNext()) {
                    tag = new TagInfo();
                    int _id = c.getColumnIndex("id");
                    int _subjecttype = c.getColumnIndex("subjectType");
                    int _username = c.getColumnIndex("userName");
                    int _topictag = c.getColumnIndex("topicTag");
                    tag.id = c.getString(_id);
                    tag.subjectType = c.getString(_subjecttype);
                    tag.userName = c.getString(_username);
                    tag.topicTag = c.getString(_topictag);
                    tag.tagTypeId = c.getString(c.getColumnIndex("tagTypeId"));
                    tag.category = c.getString(c.getColumnIndex("category"));
                    tag.categoryUsername = c.getString(c.getColumnIndex("categoryUsername"));
                    tags.add(tag);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            c.close();
        }
        return tags;
    }

    public boolean deleteTag(Context context, String subjectType, String userName, String tagTypeId, String topic_name) {
        final ContentResolver resolver = context.getContentResolver();
        try {
            int count = resolver.delete(DatabaseContract.TagTable.notifyUri, "subjectType=? and userName=? and topicTag=? and  tagTypeId=? and category=? and categoryUsername=?", new String[]{subjectType, userName, topic_name, tagTypeId, subjectType, userName});
            // A TagActivity passed as context gets message 3 on its handler after the delete,
            // whether or not a row was removed.
            if (context != null && context instanceof TagActivity) {
                if (((TagActivity)context).handler != null) {
                    ((TagActivity)context).handler.sendEmptyMessage(3);
                }
            }
            return (count > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Synchronous delete of the plan with this id and studId; true when at least one row was
     * removed.
     */
    public boolean deleteStudyPlan(Context context, String studyPlanId, String studId) {
        Logger.debug("alex---deleteStudyPlanInfo--- studyPlanId = " + studyPlanId + " studyId="+studId);
        final ContentResolver resolver = context.getContentResolver();
        try {
            int count = resolver.delete(DatabaseContract.StudyPlanTable.notifyUri, "studyPlanId=? and studId = ?", new String[]{studyPlanId, studId});
            Logger.debug("alex---deleteStudyPlanInfo-deleteRowId = " + count);
            return (count > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a partial topic, with only id, answerUrl and textAnswer set. It returns null when
     * the url is empty or no row matches; if several rows share the url, the last one read wins.
     */
    public CreateTopicInfo getTopicByUrl(Context context, String topicUrl) {
        CreateTopicInfo topicInfo = null;
        if(TextUtils.isEmpty(topicUrl)){
            return topicInfo;
        }
        final ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, "topicUrl = ?", new String[]{topicUrl}, null);
        try {
            if (c != null && c.getCount() > 0) {
                while(c.moveToNext()) {
                    int _mTextAnswer = c.getColumnIndex("textAnswer");
                    int _mAnswerUrlKey = c.getColumnIndex("answerUrl");
                    int _id = c.getColumnIndex("_id");
                    topicInfo = new CreateTopicInfo();
                    topicInfo.id = c.getInt(_id);
                    topicInfo.mAnswerUrlKey = c.getString(_mAnswerUrlKey);
                    topicInfo.mTextAnswer = c.getString(_mTextAnswer);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            c.close();
        }
        return topicInfo;
    }

    /**
     * Inserts a user row synchronously; true when the provider returned a URI.
     */
    public boolean saveUserInfo(Context context, BaseInfo user, boolean isNotify) {
        ContentValues contentvalues = new ContentValues();
        Uri uri = null;
        final ContentResolver resolver = context.getContentResolver();
        user.onAddToDatabase(contentvalues);
        try {
            if (isNotify) {
                uri = resolver.insert(DatabaseContract.UserTable.notifyUri, contentvalues);
                return (uri != null);
            } else {
                uri = resolver.insert(DatabaseContract.UserTable.noNotifyUri, contentvalues);
                return (uri != null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Synchronous lookup of the user whose loginStatus is 1; null when none match or the query
     * fails. Most topic loaders call this first and stop when it returns null.
     */
    public UserInfo getLoginedUser(Context context) {
        UserInfo user = null;
        Cursor c = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            c = resolver.query(DatabaseContract.UserTable.notifyUri, null, "loginStatus=?", new String[]{"1"}, null);
            Logger.info("--T-getLoginedUser------c="+c);
            if(null != c && c.getCount() > 0){
                // A new UserInfo is built for each matching row and replaces the previous one, so
                // with several logged-in rows the last row read is returned.
                while(c.moveToNext()){
                    user = new UserInfo();
                    int _pupilId = c.getColumnIndex("pupilId");//id
                    int _pupilUsername = c.getColumnIndex("pupilUsername");
                    int _pupilPhoneNumber = c.getColumnIndex("pupilPhoneNumber");
                    int _pupilRealname = c.getColumnIndex("pupilName");
                    int _pupilPwd = c.getColumnIndex("pupilPassword");
                    int _headUrl = c.getColumnIndex("pupilHeaderPic");
                    int _region = c.getColumnIndex("region");
                    int _school = c.getColumnIndex("school");
                    int _grade = c.getColumnIndex("grade");
                    int _class = c.getColumnIndex("pupilClass");
                    int _nickname = c.getColumnIndex("pupilNickName");
                    int _signature = c.getColumnIndex("signature");
                    int _registerTime = c.getColumnIndex("pupilRegisterTime");
                    int _gender = c.getColumnIndex("gender");
                    int _qrcode = c.getColumnIndex("qr_code");
                    int _iscomplete = c.getColumnIndex("infoComplete");
                    int _userChanelId = c.getColumnIndex("channelId");
                    int _province = c.getColumnIndex("province");
                    int _city = c.getColumnIndex("city");
                    int _district = c.getColumnIndex("district");

                    int _parentId = c.getColumnIndex("parentId");
                    int _parentUserName = c.getColumnIndex("parentUsername");
                    int _parentpPhoneNumber = c.getColumnIndex("parentPhoneNumber");
                    int _parentRealname = c.getColumnIndex("parentName");
                    int _parentPwd = c.getColumnIndex("parentPassword");
                    int _parentHeadUrl = c.getColumnIndex("parentHeaderPic");
                    int _parentNickname = c.getColumnIndex("parentNickName");
                    int _parentRegT = c.getColumnIndex("parentRegisterTime");

                    int _userType = c.getColumnIndex("userType");
                    int _userBelongs = c.getColumnIndex("userBelongs");
                    int _isLoginStatus = c.getColumnIndex("loginStatus");
                    int _classcode = c.getColumnIndex("classCode");
                    int _jjwUserId = c.getColumnIndex("jjwUserId");

                    user.pupilId = c.getInt(_pupilId);
                    user.pupilUsername = c.getString(_pupilUsername);
                    user.pupilPhoneNumber = c.getString(_pupilPhoneNumber);
                    user.pupilRealName = c.getString(_pupilRealname);
                    user.pupilPassword = c.getString(_pupilPwd);
                    user.pupilHeaderPic = c.getString(_headUrl);
                    user.region = c.getString(_region);
                    user.school = c.getString(_school);
                    user.grade = c.getString(_grade);
                    user.pupilClass = c.getString(_class);

                    user.pupilNickName = c.getString(_nickname);

                    user.signature = c.getString(_signature);
                    user.pupilRegisterTime = c.getLong(_registerTime);
                    user.gender = c.getString(_gender);
                    user.qrCode = c.getString(_qrcode);
                    user.infoComplete = c.getString(_iscomplete);
                    user.channelId = c.getString(_userChanelId);
                    user.province = c.getString(_province);
                    user.city = c.getString(_city);
                    user.district = c.getString(_district);

                    user.parentId = c.getInt(_parentId);
                    user.parentUsername = c.getString(_parentUserName);
                    // pupilClass is read a second time from the same column, giving the same
                    // value.
                    user.pupilClass = c.getString(_class);
                    user.parentPhoneNumber = c.getString(_parentpPhoneNumber);
                    user.parentRealName = c.getString(_parentRealname);
                    user.parentPassword = c.getString(_parentPwd);
                    user.parentHeaderPic = c.getString(_parentHeadUrl);
                    user.parentNickName = c.getString(_parentNickname);
                    user.parentRegisterTime = c.getLong(_parentRegT);

                    user.userType = c.getInt(_userType);
                    user.userBelongs = c.getInt(_userBelongs);
                    user.loginStatus = c.getInt(_isLoginStatus);

                    user.classCode = c.getString(_classcode);
                    user.jjwUserId = c.getString(_jjwUserId);

                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(null != c)c.close();
        }
        return user;
    }

	/**
	 * Logging out deletes the logged-in user rows instead of setting loginStatus to 0, so their
	 * stored details are gone afterwards. It uses the non-notifying URI and returns true when any
	 * row was deleted.
	 */
	public boolean clearLoginStatus(Context context) {
		ContentResolver resolver = context.getContentResolver();
		boolean flag = false;
		String[] selectionArgs = { "1" };
		int result = resolver.delete(DatabaseContract.UserTable.noNotifyUri,
				"loginStatus=?", selectionArgs);
		if (result > 0)
			flag = true;
		return flag;
	}

	/**
	 * 保存登录用户.
	 * 
	 * @param context
	 *            上下文.
	 * @param user
	 *            用户信息.
	 * @return true 储存成功 ﹔false 储存失败.
	 */
	public boolean saveLoginUser(Context context, UserInfo user) {
		ContentResolver resolver;
		Cursor cursor;
		boolean flag = false;
		int result = 0;
		resolver = null;
		cursor = null;
		if (user != null) {
			resolver = context.getContentResolver();
			// A row is found by either username: "pupilUsername=? or parentUsername=?" with the
			// user's pupil and parent usernames.
			String where = (new StringBuilder()).append("pupilUsername=? or ")
					.append("parentUsername").append("=?").toString();
			String[] selectionArgs = { user.pupilUsername, user.parentUsername };
			cursor = resolver.query(DatabaseContract.UserTable.notifyUri, null,
					where, selectionArgs, null);
			try {
				int count = 0;
				if (cursor != null)
					count = cursor.getCount();
				// An existing row only gets loginStatus 1 and the new userType; its other columns
				// keep their stored values, and rows of other users are not changed here.
				if (count > 0) {
					ContentValues values = new ContentValues();
					values.put("loginStatus", Integer.valueOf(1));
					values.put("userType", Integer.valueOf(user.userType));
					result = resolver.update(DatabaseContract.UserTable.notifyUri, values, where,
							selectionArgs);
					if (result > 0)
						flag = true;
				} else {
					// A new user is inserted with loginStatus set to 1 first, through the
					// non-notifying URI.
					user.loginStatus = 1;
					flag = saveUserInfo(context, user, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return flag;
	}

	/**
	 * 更新用户信息.
	 * 
	 * @param info
	 *            新的用户信息
	 */
	public boolean updateUserInfo(Context context, BaseInfo info,
			boolean needNotify) {
		// Overwrites the user row matched by pupil or parent username with every value from info.
		// info must be a UserInfo; otherwise the cast fails, the exception is printed and false is
		// returned.
		int result = 0;
		boolean flag = false;
		ContentValues values = new ContentValues();
		ContentResolver resolver = context.getContentResolver();
		info.onAddToDatabase(values);
		try {
			UserInfo user = (UserInfo) info;
			String where = (new StringBuilder()).append("pupilUsername=? or ")
					.append("parentUsername").append("=?").toString();
			String[] selectionArgs = { user.pupilUsername, user.parentUsername };
			result = resolver.update(DatabaseContract.UserTable.notifyUri, values, where,
					selectionArgs);
			if (result > 0)
				flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 查询电视学堂的课程信息.
	 * 
	 * @param context
	 *            上下文.
	 * @param key
	 *            选择内容.
	 * @param callback
	 *            回调.
	 */
	public ArrayList<TvSchoolInfo> queryTvSchoolInfos(final Context context,
			final String key, final TVSchoolActivity.TvSchoolCallback callback) {

		// Returns the list object at once, before a posted task has filled it; the filled list is
		// delivered through callback.onTvSchoolLoaded on the loader thread. Only a call made on
		// the loader thread itself returns an already filled list.
		final ArrayList<TvSchoolInfo> tvSchoolInfos = new ArrayList<TvSchoolInfo>();

		final ContentResolver resolver = context.getContentResolver();

		final Runnable queryRunnable = new Runnable() {
			@Override
			public void run() {
				String where = "";
				List<String> args = new ArrayList<String>();
				// Key "a, b" becomes "content=?  or content=?" with the trimmed args "a" and "b",
				// so any listed content matches. A key without a comma is matched exactly and is
				// not trimmed.
				if (key.contains(",")) {
					String[] split = key.split(",");
					for (int i = 0, ix = split.length; i < ix; i++) {
						if (TextUtils.isEmpty(where)) {
							where += "content=? ";
						} else {
							where += " or content=?";
						}
						args.add(split[i].trim());
					}
				} else {
					where += "content=?";
					args.add(key);
				}
				String[] selectionArgs = new String[args.size()];
				for (int i = 0, ix = args.size(); i < ix; i++) {
					selectionArgs[i] = args.get(i);
				}
				Cursor cursor = resolver.query(
						DatabaseContract.TvSchoolTable.notifyUri, null, where,
						selectionArgs, null);

				// The callback is invoked before the cursor is closed.
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						TvSchoolInfo tvInfo = new TvSchoolInfo();
						int columnIndex = cursor
								.getColumnIndex("content");
						int colGrade = cursor
								.getColumnIndex("grade");
						int colSubjectType = cursor
								.getColumnIndex("subjectType");
						int columnLecture = cursor
								.getColumnIndex("lecture");

						tvInfo.content = cursor.getString(columnIndex);
						tvInfo.grade = cursor.getString(colGrade);
						tvInfo.lecture = cursor.getString(columnLecture);
						tvInfo.subjectType = cursor.getString(colSubjectType);
						tvSchoolInfos.add(tvInfo);
					}
				}
				callback.onTvSchoolLoaded(tvSchoolInfos);
				cursor.close();
			};

		};

		if (Process.myTid() == loaderThread.getThreadId()) {
			queryRunnable.run();
		} else {
			loaderHandler.post(queryRunnable);
		}

		return tvSchoolInfos;
	}

	/**
	 * 保存电视课堂列表中的课程.
	 * 
	 * @param context
	 *            上下文.
	 * @param tvSchools
	 *            获取课程列表
	 * @param callback
	 *            回调.
	 */
	public void saveTvSchools(final Context context,
			final ArrayList<TvSchoolInfo> tvSchools, boolean showLoading,
			final TvSchoolRequest.LectureCallback callback) {
		// Bulk-inserts lectures into the tvSchool table in one transaction on the loader thread,
		// through the provider's database. A null list does nothing and calls neither callback.
		if (tvSchools != null) {
			// The database is opened on the calling thread, but every statement runs on the loader
			// thread.
			final SQLiteDatabase database = ClientApplication.getInstance().getProvider().getDbHelper()
					.getWritableDatabase();
			final Runnable saveRunnable = new Runnable() {
				public void run() {

					try {
						String sql = "insert into tvSchool(_id,content,grade,subjectType,lecture) values(?,?,?,?,?)";
						SQLiteStatement statement = database
								.compileStatement(sql);
						database.beginTransaction();
						int size = tvSchools.size();
						// The compiled statement is reused for every lecture; a binding stays in
						// place until it is replaced, so only columns 2 to 5 are rebound on each
						// pass.
						for (int i = 0; i < size; i++) {
							TvSchoolInfo tvSchoolInfo = tvSchools.get(i);
							// _id is left unbound so the database assigns it
							statement.bindString(2, tvSchoolInfo.content);
							statement.bindString(3, tvSchoolInfo.grade);
							statement.bindString(4, tvSchoolInfo.subjectType);
							statement.bindString(5, tvSchoolInfo.lecture);

							statement.executeInsert();
						}
						database.setTransactionSuccessful();
						database.endTransaction();
						callback.onTvSchoolInsertSuccess();

					} catch (Exception e) {
						// A failed batch, including one with a lecture that has a null field
						// (bindString rejects null), is rolled back completely before
						// onTvSchoolInsertFailed. Unlike insertSchools, the database is not closed
						// here.
						if (database.inTransaction()) {
							database.endTransaction();
						}
						callback.onTvSchoolInsertFailed();
					}
				};
			};
			if (Process.myTid() == loaderThread.getThreadId()) {
				saveRunnable.run();
			} else {
				loaderHandler.post(saveRunnable);
			}
		}
	}

	/**
	 * 储存年级信息
	 */
	public boolean saveGrades(Context context, List<GradeInfo> gradeInfos) {
		// Seeds the grade table once: if it already holds any row, this returns true without
		// inserting, even when gradeInfos differs from what is stored.
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(DatabaseContract.GradeTable.gradeUri, null, null, null,
				null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
		}

		boolean flag = false;
		try {
			if (gradeInfos != null) {
				if (gradeInfos.size() > 0) {
					// The insert runs synchronously on the calling thread in one transaction. The
					// inner finally ends it on every exit, so it commits only after all rows were
					// inserted.
					SQLiteDatabase database = ClientApplication.getInstance().getProvider().getDbHelper()
							.getWritableDatabase();
					String sql = "insert into grade(id,name) values(?,?)";
					SQLiteStatement statement = database.compileStatement(sql);

					database.beginTransaction();
					try {
					int size = gradeInfos.size();
					for (int i = 0; i < size; i++) {
						GradeInfo gradeInfo = gradeInfos.get(i);
						statement.bindLong(1, gradeInfo.id);
						statement.bindString(2, gradeInfo.name);

						statement.executeInsert();
					}

					database.setTransactionSuccessful();
					} finally {
					database.endTransaction();
					}

					// Reached only after the commit; a null or empty list, or an insert that
					// throws, leaves the result false.
					flag = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return flag;

	}

	/**
	 * 根据年级的name来获取年级信息.
	 * 
	 * @return 年级信息, 未找到时为 null.
	 */
	public GradeInfo getGradeByName(Context context, String gradeName) {

		GradeInfo gradeInfo = null;
		ContentResolver resolver = context.getContentResolver();
		String where = "name=?";
		// String.valueOf turns a null gradeName into the text "null", so the query then looks for
		// a grade with that name.
		String[] selectionArgs = { String.valueOf(gradeName) };
		Cursor cursor = null;
		try {
			cursor = resolver.query(DatabaseContract.GradeTable.gradeUri, null, where,
					selectionArgs, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					gradeInfo = new GradeInfo();
					// The same GradeInfo is overwritten for each match, so with duplicate names
					// the last row read is returned.
					while (cursor.moveToNext()) {
						int id = cursor.getColumnIndex("id");
						int name = cursor.getColumnIndex("name");

						gradeInfo.id = cursor.getInt(id);
						gradeInfo.name = cursor.getString(name);
					}
				} else {
					gradeInfo = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return gradeInfo;
	}

	/**
	 * Find all grades
	 */
	public List<GradeInfo> getAllGrades(Context context) {
		// Returns all grades in provider order; the list is empty, not null, when the table is
		// empty or the query fails.
		List<GradeInfo> gradeInfos = new ArrayList<GradeInfo>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(DatabaseContract.GradeTable.gradeUri, null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						GradeInfo gradeInfo = new GradeInfo();
						int id = cursor.getColumnIndex("id");
						int name = cursor.getColumnIndex("name");

						gradeInfo.id = cursor.getInt(id);
						gradeInfo.name = cursor.getString(name);

						gradeInfos.add(gradeInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return gradeInfos;
	}
	
	
	/**
	 * 保存题目到本地, 已有的题目先被清空.
	 * 
	 * @param context
	 * @param topicInfos
	 */
	public void saveTopics(final Context context,
			final List<CreateTopicInfo> topicInfos) {
		// Replaces all stored topics with topicInfos, while an empty list leaves the table
		// untouched. The delete runs synchronously before the insert task is queued, so a loader
		// task already queued ahead of the insert sees an empty table.
		if (!topicInfos.isEmpty()) {

			Cursor cursor = context.getContentResolver().query(
					DatabaseContract.TopicTable.topicNotifyUri, null, null, null, null);
			int i = 0;
			if (cursor != null) {
				i = cursor.getCount();
				if (i > 0) {
					// deleteAllTopics removes the topics of every pupil, not just the logged-in
					// one.
					deleteAllTopics(context);
					cursor.close();
				}
			}

			final SQLiteDatabase database = ClientApplication.getInstance().getProvider().getDbHelper()
					.getWritableDatabase();

			final Runnable saveRunnable = new Runnable() {
				public void run() {
					try {
						// Thirty columns and thirty placeholders; the position numbers in the bind
						// calls below follow this column order, so columns and binds must be
						// changed together.
						String sql = "insert into topic(_id,topicUrl,answerUrl,textAnswer,topicType,knowledgePoint,faultAnilysis,importance,errorNum,summarize,subjectType,needUpload,createTime,lastModify,topicCategory,topicUploaded,topicUploaded1,topicUploaded2,answerUploaded,answerUploaded1,answerUploaded2,isParentTopic,pupilId,isDraft,topicSource,voiceMsgTime,voiceMsgUrl,voiceFileUploaded,topicTag,isLearn) "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						SQLiteStatement statement = database
								.compileStatement(sql);
						database.beginTransaction();

						for (CreateTopicInfo topicInfo : topicInfos) {
							statement.bindLong(1, topicInfo.id);
							// bindString rejects null, so a topic with any null text field aborts
							// the batch and rolls back every row, leaving the table empty after
							// the earlier delete.
							statement.bindString(2, topicInfo.mTopUrlKey);
							statement.bindString(3, topicInfo.mAnswerUrlKey);
							statement.bindString(4, topicInfo.mTextAnswer);
							statement.bindString(5, topicInfo.mTopicType);
							statement.bindString(6, topicInfo.mKnowledgePoint);
							statement.bindString(7, topicInfo.mFaultAnilysis);
							statement.bindString(8, topicInfo.mImportance);
							statement.bindString(9,
									String.valueOf(topicInfo.mErrorNum));
							statement.bindString(10, topicInfo.mSummarize);
							statement.bindString(11, topicInfo.mSubjectType);
							statement.bindString(12, topicInfo.mNeedUpload);
							statement.bindLong(13, topicInfo.mCreateTime);
							statement.bindLong(14, topicInfo.mLastModify);
							statement.bindString(15, topicInfo.mTopicCategory);
							statement.bindString(16, String.valueOf(topicInfo.mTopicBitmapUploaded));
							statement.bindString(17, String.valueOf(topicInfo.mTopicBitmapUploaded1));
							statement.bindString(18, String.valueOf(topicInfo.mTopicBitmapUploaded2));
							statement.bindString(19,
									String.valueOf(topicInfo.mAnswerBitmapUploaded));
							statement.bindString(20,
									String.valueOf(topicInfo.mAnswerBitmapUploaded1));
							statement.bindString(21,
									String.valueOf(topicInfo.mAnswerBitmapUploaded2));
							statement.bindString(22,
									String.valueOf(topicInfo.mIsParentTopic));
							statement
									.bindString(23, String.valueOf(topicInfo.pupilId));
							statement.bindString(24,
									String.valueOf(topicInfo.isDraft));
							statement
									.bindString(25, topicInfo.topicSource);
							statement.bindString(26, topicInfo.mVoiceMsgTime);
							statement.bindString(27, topicInfo.mVoiceMsgUrl);
							statement.bindString(28,
									String.valueOf(topicInfo.mVoiceFileUploaded));
							statement.bindString(29, topicInfo.topicTag);
							statement.bindString(30, String.valueOf(topicInfo.isLearn));
							statement.executeInsert();
						}
						database.setTransactionSuccessful();
						database.endTransaction();
					} catch (Exception e) {
						e.printStackTrace();
						if (database.inTransaction()) {
							database.endTransaction();
						}
					}
				};
			};

			// When the task is posted, this method returns before the rows are written, and no
			// callback reports completion.
			if (Process.myTid() == loaderThread.getThreadId()) {
				saveRunnable.run();
			} else {
				loaderHandler.post(saveRunnable);
			}
		}
	}
	
	/**
	 * 清空数据库中的题目.
	 * 
	 * @param context
	 */
	public boolean deleteAllTopics(Context context) {
		// Synchronous delete of every topic row through the notifying URI; true when at least one
		// row was removed.
		boolean flag = false;
		ContentResolver resolver = context.getContentResolver();
		int count = resolver.delete(DatabaseContract.TopicTable.topicNotifyUri, null, null);
		Logger.debug("-------------count = " + count);
		if (count > 0) {
			flag = true;
		}
		return flag;
	}
	
	
	/**
	 * 根据题目地址查询题目.
	 * 
	 * @param context
	 */
	public CreateTopicInfo getTopicByUrl2(Context context, String topicUrl) {
		// Returns a fully read topic, unlike getTopicByUrl, which sets only three fields. It
		// returns null when the url is empty, no row matches or reading throws; with several rows
		// for the url, the last one read wins.
		CreateTopicInfo topicInfo = null;

		if (TextUtils.isEmpty(topicUrl))
			return topicInfo;

		String[] selectionArgs = new String[] { topicUrl };
		Cursor cursor = context.getContentResolver().query(
				DatabaseContract.TopicTable.topicNotifyUri, null,
				"topicUrl = ?", selectionArgs, null);
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {

						int col_id = cursor
								.getColumnIndex("_id");
						int col_topicUrl = cursor
								.getColumnIndex("topicUrl");
						int col_answerUrl = cursor
								.getColumnIndex("answerUrl");
						int col_textAnswer = cursor
								.getColumnIndex("textAnswer");
						int col_topicType = cursor
								.getColumnIndex("topicType");
						int col_knowledgePoint = cursor
								.getColumnIndex("knowledgePoint");
						int col_faultAnilysis = cursor
								.getColumnIndex("faultAnilysis");
						int col_importance = cursor
								.getColumnIndex("importance");
						int col_errorNum = cursor
								.getColumnIndex("errorNum");
						int col_summarize = cursor
								.getColumnIndex("summarize");
						int col_subjectType = cursor
								.getColumnIndex("subjectType");
						int col_needUpload = cursor
								.getColumnIndex("needUpload");
						int col_createTime = cursor
								.getColumnIndex("createTime");
						int col_lastModify = cursor
								.getColumnIndex("lastModify");
						int col_topicCategory = cursor
								.getColumnIndex("topicCategory");
						int col_topicBitmapUploaded = cursor
								.getColumnIndex("topicUploaded");
						int col_answerBitmapUploaded = cursor
								.getColumnIndex("answerUploaded");
						int col_isParentTopic = cursor
								.getColumnIndex("isParentTopic");
						int col_pupilId = cursor
								.getColumnIndex("pupilId");
						int col_isDraft = cursor
								.getColumnIndex("isDraft");
						int col_topicSource = cursor
								.getColumnIndex("topicSource");
						int col_voiceMsgTime = cursor
								.getColumnIndex("voiceMsgTime");
						int col_voiceMsgUrl = cursor
								.getColumnIndex("voiceMsgUrl");
						int col_topicTag = cursor
								.getColumnIndex("topicTag");

						int col_topicBitmapUploaded1 = cursor
								.getColumnIndex("topicUploaded1");
						int col_topicBitmapUploaded2 = cursor
								.getColumnIndex("topicUploaded2");
						int col_answerBitmapUploaded1 = cursor
								.getColumnIndex("answerUploaded1");
						int col_answerBitmapUploaded2 = cursor
								.getColumnIndex("answerUploaded2");

						topicInfo = new CreateTopicInfo();
						topicInfo.id = cursor.getInt(col_id);
						topicInfo.mTopUrlKey = cursor.getString(col_topicUrl);
						topicInfo.mAnswerUrlKey = cursor
								.getString(col_answerUrl);
						topicInfo.mTextAnswer = cursor
								.getString(col_textAnswer);
						topicInfo.mTopicType = cursor.getString(col_topicType);
						topicInfo.mKnowledgePoint = cursor
								.getString(col_knowledgePoint);
						topicInfo.mFaultAnilysis = cursor
								.getString(col_faultAnilysis);
						topicInfo.mImportance = cursor
								.getString(col_importance);
						topicInfo.mErrorNum = cursor.getInt(col_errorNum);
						topicInfo.mSummarize = cursor.getString(col_summarize);
						topicInfo.mSubjectType = cursor
								.getString(col_subjectType);
						topicInfo.mNeedUpload = cursor
								.getString(col_needUpload);
						topicInfo.mCreateTime = cursor.getLong(col_createTime);
						topicInfo.mLastModify = cursor.getLong(col_lastModify);
						topicInfo.mTopicCategory = cursor
								.getString(col_topicCategory);
						topicInfo.mTopicBitmapUploaded = cursor
								.getInt(col_topicBitmapUploaded);
						topicInfo.mAnswerBitmapUploaded = cursor
								.getInt(col_answerBitmapUploaded);
						topicInfo.mIsParentTopic = cursor
								.getInt(col_isParentTopic);
						topicInfo.pupilId = cursor.getInt(col_pupilId);
						topicInfo.isDraft = cursor.getInt(col_isDraft);
						topicInfo.topicSource = cursor
								.getString(col_topicSource);
						topicInfo.mVoiceMsgTime = cursor
								.getString(col_voiceMsgTime);
						topicInfo.mVoiceMsgUrl = cursor
								.getString(col_voiceMsgUrl);
						topicInfo.topicTag = cursor.getString(col_topicTag);
						topicInfo.mTopicBitmapUploaded1 = cursor
								.getInt(col_topicBitmapUploaded1);
						topicInfo.mTopicBitmapUploaded2 = cursor
								.getInt(col_topicBitmapUploaded2);
						topicInfo.mAnswerBitmapUploaded1 = cursor
								.getInt(col_answerBitmapUploaded1);
						topicInfo.mAnswerBitmapUploaded2 = cursor
								.getInt(col_answerBitmapUploaded2);
					} 
				} else {
					topicInfo = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			topicInfo = null;
		} finally {
			cursor.close();
		}
		return topicInfo;
	}

    // Other names the callers use for the methods above.
    public UserInfo getUserInfo(Context context) { return getLoginedUser(context); }
    public UserInfo getCurrentUser(Context context) { return getLoginedUser(context); }
    public UserInfo getLoginUser(Context context) { return getLoginedUser(context); }
    /**
     * Like clearLoginStatus, this deletes the logged-in user rows rather than marking them as
     * logged out.
     */
    public boolean logout(Context context) { return clearLoginStatus(context); }
    public boolean clearLoginedUser(Context context) { return clearLoginStatus(context); }
    public boolean containsTopic(Context context, String topicUrl) { return hasTopicWithUrl(context, topicUrl); }
    /**
     * Behaves exactly like saveInfo, including the switch to a non-notifying update when the
     * topicUrl already exists.
     */
    public void saveTopic(Context context, BaseInfo info, boolean notify) { saveInfo(context, info, notify); }
    public boolean insertStudyPlan(Context context, BaseInfo info, boolean notify) { return saveStudyPlan(context, info, notify); }
    public void saveExamInfo(Context context, BaseInfo examInfo, boolean notify) { insertExam(context, examInfo, notify); }
    public ArrayList<TagInfo> getTagInfos(Context context, String subjectType, String userName) { return getTags(context, subjectType, userName); }
    public void loadTopics(Context context, String subjectType, TopicListCallback callback) { loadBySubject(context, subjectType, callback); }
    /**
     * Forwards to the conditions-based queryTopicsInRange, with its LIKE matching, time window and
     * random pick of nCount topics.
     */
    public void loadTopicsByFilter(Context context, HashMap<String, String> conditions, TopicListCallback callback, long startTime, long endTime, int nCount) { queryTopicsInRange(context, conditions, callback, startTime, endTime, nCount); }
    public void loadKnowledgePoints(Context context, SubjectInfo subjectInfo, String grade, SubjectCallback callback) { loadItemDefineSorts(context, subjectInfo, grade, callback); }
    /**
     * The two loadKnowledgePoints overloads are told apart by callback type: a SubjectCallback
     * gets the plain tree, and a KnowledgeTreeListener gets the tree filtered by the pupil's topic
     * counts.
     */
    public void loadKnowledgePoints(Context context, SubjectInfo subjectInfo, String grade, KnowledgeTreeListener callback) { loadItemDefineSortsWithCount(context, subjectInfo, grade, callback); }
    public void loadKnowledgeSorts(Context context, SubjectInfo subjectInfo, String grade, SubjectCallback callback) { loadItemDefineSorts(context, subjectInfo, grade, callback); }
    public void loadSubjectItems(Context context, SubjectInfo subjectInfo, String keyword, SubjectCallback callback) { loadSubjectSortData(context, subjectInfo, keyword, callback); }
    public void loadStudyPlans(Context context, HashMap<String, String> conditions, StudyPlanListener listener) { queryStudyPlans(context, conditions, listener); }
    public void addKnowledgePoints(Context context, SubjectInfo subjectInfo, List<KnowledgePointsInfo> knowledgePoints, boolean clearTable, InsertCallback callback) { insertKnowledgePoints(context, subjectInfo, knowledgePoints, clearTable, callback); }
    /**
     * Counts only topics with a non-empty fault analysis, through countFaultTopics, not all of the
     * pupil's topics.
     */
    public void loadTopicCount(Context context, CountCallback callback) { countFaultTopics(context, callback); }
    /**
     * updateAnswerByUrl, updateVoiceUploadState and updateTopic all run the same update by the
     * info's own topicUrl; saveInfo calls updateAnswerByUrl with notify set to false.
     */
    public void updateAnswerByUrl(Context context, BaseInfo info, boolean notify) { updateTopicByKey(context, info, notify); }
    public void updateAnswerByUrlValue(Context context, BaseInfo info, String url, boolean notify) { updateTopicByUrl(context, info, url, notify); }
    public void updateVoiceUploadState(Context context, BaseInfo info, boolean notify) { updateTopicByKey(context, info, notify); }
    public void updateTopic(Context context, BaseInfo info, boolean notify) { updateTopicByKey(context, info, notify); }
    /**
     * This insertSchools overload writes TV-school lectures through saveTvSchools, not rows of the
     * schools table.
     */
    public void insertSchools(Context context, ArrayList<TvSchoolInfo> tvSchools, boolean showLoading, TvSchoolRequest.LectureCallback callback) { saveTvSchools(context, tvSchools, showLoading, callback); }
    // true when the grade table holds any grade (the second argument is not used)
    public boolean hasGradeList(Context context, Object unused) { return !getAllGrades(context).isEmpty(); }
}
