package com.pridevio.db;

import static com.pridevio.common.DataUris.ExamTables.answerNoNotifyUri;
import static com.pridevio.common.DataUris.ExamTables.answerNotifyUri;
import static com.pridevio.common.DataUris.ExamTables.examInfoNoNotifyUri;
import static com.pridevio.common.DataUris.ExamTables.examInfoNotifyUri;
import static com.pridevio.common.DataUris.ExamTables.examSearchNoNotifyUri;
import static com.pridevio.common.DataUris.ExamTables.examSearchNotifyUri;
import static com.pridevio.common.DataUris.ExamTables.topicNoNotifyUri;
import static com.pridevio.common.DataUris.ExamTables.topicNotifyUri;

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

import com.telbevio.cuotibenexam.util.ExamAnswerInfo;
import com.telbevio.cuotibenexam.util.ExamInfo;
import com.pridevio.common.AnswerListCallback;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.DataUris;
import com.pridevio.common.Event;
import com.pridevio.common.ExamAnalysisCallback;
import com.pridevio.common.SubjectCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.model.ItemDefineSortData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TopicLoader {

	private final static HandlerThread loaderThread = new HandlerThread("application-loader");

	static{
		loaderThread.start();
	}

	private final static Handler loaderHandler = new Handler(loaderThread.getLooper()); 

	private Context context;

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
					Uri uri = subjectInfo.subjectType.equals("chinese") ? DataUris.SubjectTree.chineseUri
							: subjectInfo.subjectType.equals("math") ? DataUris.SubjectTree.mathUri
							: subjectInfo.subjectType.equals("english") ? DataUris.SubjectTree.englishUri
							: subjectInfo.subjectType.equals("physics") ? DataUris.SubjectTree.physicsUri
							: subjectInfo.subjectType.equals("chemistry") ? DataUris.SubjectTree.chemistryUri
							: subjectInfo.subjectType.equals("biology") ? DataUris.SubjectTree.biologyUri
							: subjectInfo.subjectType.equals("history") ? DataUris.SubjectTree.historyUri
							: subjectInfo.subjectType.equals("politics") ? DataUris.SubjectTree.politicsUri
							: subjectInfo.subjectType.equals("geography") ? DataUris.SubjectTree.geographyUri
							: subjectInfo.subjectType.equals("toefl") ? DataUris.SubjectTree.toeflUri : null;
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
	
	public void loadAnswers(final Context context, final String examKey, final AnswerListCallback callback){
		final ContentResolver resolver = context.getContentResolver();
		final List<BaseInfo> answerList = new ArrayList<BaseInfo>();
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

       public void deleteTopic(final Context context, final BaseInfo info,final boolean isnotify) {
		
		final ContentResolver cResolver = context.getContentResolver();
		try {
			String where = "topicUrl=?";
			String[] whereArgs = new String[] { ((CreateTopicInfo) info).mTopUrlKey };
			int type = cResolver.delete(isnotify?topicNotifyUri:topicNoNotifyUri, where, whereArgs);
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
		    		   selects=selects+selec+"=? and ";
		    		}else{
		    		   selects=selects+selec+"=?"; 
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
 }
