package com.pridevio.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.DatabaseContract;
import com.pridevio.common.InsertCallback;
import com.pridevio.common.KnowledgePointsInfo;
import com.pridevio.common.KnowledgeTreeListener;
import com.pridevio.common.StudyPlanInfo;
import com.pridevio.common.StudyPlanListener;
import com.pridevio.common.SubjectCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.model.ItemDefineSortData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TopicLoader {
    private static final HandlerThread loaderThread = new HandlerThread("application-loader");
    private static final Handler loaderHandler;
    private Context context;

    public void queryStudyPlans(final Context context, final HashMap<String, String> conditions, final StudyPlanListener listener) {
		final ContentResolver resolver = context.getContentResolver();
		final List<StudyPlanInfo> studyPlans = new ArrayList<StudyPlanInfo>();
		final ClientApplication ca = ClientApplication.getInstance();
		ca.getSessionManager().getUserInfo(context);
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
		    		if(!TextUtils.isEmpty(value)){
		    			// comma separated values are matched with "or"
		    			if(null != value && value.contains(",")){
		    				String[] values = value.split(",");
		    				String cond = "";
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
		    	
			    String[] strArgs=new String[whereArgs.size()];
				  for(int n=0;n<whereArgs.size();n++){
						strArgs[n]=(String) whereArgs.get(n);
				  }
			    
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
    
    public void loadStudyPlansForUser(final Context context, final StudyPlanListener listener) {
		final ContentResolver resolver = context.getContentResolver();
		final List<StudyPlanInfo> studyPlans = new ArrayList<StudyPlanInfo>();
		final ClientApplication ca = ClientApplication.getInstance();
		final UserInfo userinfo = ca.getSessionManager().getUserInfo(context);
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
    
    public void insertKnowledgePoints(final Context context, final SubjectInfo subjectInfo,final List<KnowledgePointsInfo> knowledgePoints, boolean clearTable,final InsertCallback callback) {
		final ContentValues values = new ContentValues();
		final ContentResolver resolver = context.getContentResolver();
		final Runnable task = new Runnable() {
		    @Override
		    public void run() {
				try {
					  int size=knowledgePoints.size();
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
					  for(int i=0;i<size;i++){
						 knowledgePoints.get(i).onAddToDatabase(values);				 
					     resolver.insert(notifyUri, values);
					  }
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
    
    
    public void loadItemDefineSorts(final Context context,final SubjectInfo subjectInfo,final String grade,final SubjectCallback callback) {
		final ContentResolver resolver = context.getContentResolver();
		final List<ItemDefineSortData> result = new ArrayList<ItemDefineSortData>();
		
		if(null == subjectInfo){
		    callback.onSubjectLoaded(result, subjectInfo);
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
							  result.add(itemDefineSortData);
						}
					}
					callback.onSubjectLoaded(result, subjectInfo);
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
    
    public void loadItemDefineSortsWithCount(final Context context,final SubjectInfo subjectInfo,final String grade,final KnowledgeTreeListener callback) {
		final ContentResolver resolver = context.getContentResolver();
		final List<ItemDefineSortData> result = new ArrayList<ItemDefineSortData>();
		final ClientApplication ca = ClientApplication.getInstance();
		final UserInfo userinfo = ca.getSessionManager().getUserInfo(this.context);
		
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
							  if(dataCount > 0){
								  itemDefineSortData.setDataCount(dataCount);
								  result.add(itemDefineSortData);
							  }
						}
					}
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
    	int count=0;
		Cursor cursor=context.getContentResolver().query(DatabaseContract.TopicTable.topicNotifyUri,
				null,"pupilId=" +pupilId+" and knowledgePoint like ?", new String[]{"%"+knowledgePoint+"%"},"createTime DESC");
		if (null != cursor && cursor.getCount() > 0) {
			count=cursor.getCount();
		}
		if(null!=cursor) cursor.close();
		
		return count;
    }
}
