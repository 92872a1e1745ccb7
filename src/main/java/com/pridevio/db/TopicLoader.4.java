package com.pridevio.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CountCallback;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.DatabaseContract;
import com.pridevio.common.Event;
import com.pridevio.common.StudyPlanInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicAnalysisCallback;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TopicLoader {

    private final static HandlerThread loaderThread = new HandlerThread("application-loader");
    static {
        loaderThread.start();
    }
    private final static Handler loaderHandler = new Handler(loaderThread.getLooper());
	private Context context;

    public void saveInfo(Context context, final BaseInfo info, final boolean notify) {
    	final ContentValues values = new ContentValues();
		final ContentResolver resolver = context.getContentResolver();
    	info.onAddToDatabase(values);
    	try {
        	if (info instanceof CreateTopicInfo) {
        		CreateTopicInfo topic = (CreateTopicInfo) info;
        		if (TextUtils.isEmpty(((CreateTopicInfo) info).mTopUrlKey))
        			return;
        		Cursor infoCursor = resolver.query(DatabaseContract.TopicTable.topicNotifyUri, null, "topicUrl = ?", new String[] { topic.mTopUrlKey}, null);
        		if (infoCursor != null && infoCursor.getCount() > 0) {
        			updateAnswerByUrl(context, info, false);
        			infoCursor.close();
        			return;
        		}
        		infoCursor.close();
        	} 
        	
        	resolver.insert(notify? DatabaseContract.TopicTable.topicNotifyUri : DatabaseContract.TopicTable.topicNoNotifyUri, values);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public boolean saveStudyPlan(Context context, final BaseInfo info, final boolean notify) {
		final ContentResolver resolver = context.getContentResolver();
    	UserInfo mUser = ClientApplication.getInstance().getUserManager().getLoginedUser(context);
		final ContentValues values = new ContentValues();
    	info.onAddToDatabase(values);
    	try {
        	if (info instanceof StudyPlanInfo) {
        		StudyPlanInfo item = (StudyPlanInfo) info;
        		if (TextUtils.isEmpty(mUser.jjwUserId))
        			return false;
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
    
    public void updateStudyPlan(final Context context, final BaseInfo info, final boolean notifyChange) {
    	final UserInfo user = ClientApplication.getInstance().getUserManager().getLoginedUser(context);
    	if (user != null) {
    		final ContentValues values = new ContentValues();
    		final ContentResolver resolver = context.getContentResolver();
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
		                	if (!TextUtils.isEmpty(item.studCompetedTime) && item.studCompetedTime.contains("-")) {
		                		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		                		Date d = format.parse(item.studCompetedTime);
		                		item.studCompetedTime = d.getTime() + "";
		                	}
		                	whereClause = "studyPlanId=? and studId = ?";
		                	whereArgs = new String[]{key, user.jjwUserId};
		                	result = resolver.update(notifyChange? DatabaseContract.StudyPlanTable.notifyUri : DatabaseContract.StudyPlanTable.noNotifyUri, values, whereClause, whereArgs);
			                if (result > 0) {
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
    
    public void countTopics(Context context, final CountCallback callback) {
		final ContentResolver resolver = context.getContentResolver();
		final List<BaseInfo> infos = new ArrayList<BaseInfo>();;
		final UserInfo user = ClientApplication.getInstance().getUserManager().getLoginedUser(this.context);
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
    
    public void countFaultTopics(Context context, final CountCallback callback) {
		final ContentResolver resolver = context.getContentResolver();
		final List<BaseInfo> infos = new ArrayList<BaseInfo>();;
		final UserInfo user = ClientApplication.getInstance().getUserManager().getLoginedUser(this.context);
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
    
    
    public void loadUnuploadedTopics(Context context, final TopicListCallback callback) {
		final ContentResolver resolver = context.getContentResolver();
		final List<CreateTopicInfo> infos =  new ArrayList<CreateTopicInfo>();
		final UserInfo user = ClientApplication.getInstance().getUserManager().getLoginedUser(this.context);
		if (user == null) {
			return;
		}
		try {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					String pupilId = user.pupilId + "";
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
    
    public void loadTopicsForAnalysis(Context context, final SubjectInfo info, final Calendar calendar, final TopicAnalysisCallback callback, final HashMap<Calendar, List<BaseInfo>> map, final Event.AnalysisMode mod) {
		final ContentResolver resolver = context.getContentResolver();
		final List<BaseInfo> infos = new ArrayList<BaseInfo>();
		final UserInfo user = ClientApplication.getInstance().getUserManager().getLoginedUser(this.context);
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
	
}
