package com.pridevio.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TVSchoolActivity;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.DatabaseContract;
import com.pridevio.common.GradeInfo;
import com.pridevio.common.TvSchoolInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.task.lecture.LectureTask;
import java.util.ArrayList;
import java.util.List;

public class TopicLoader {

	public interface Callback {
	}

	private static final HandlerThread loaderThread = new HandlerThread("application-loader");
	private static final Handler loaderHandler;
	private Context context;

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
			String where = (new StringBuilder()).append("pupilUsername=? or ")
					.append("parentUsername").append("=?").toString();
			String[] selectionArgs = { user.pupilUsername, user.parentUsername };
			cursor = resolver.query(DatabaseContract.UserTable.notifyUri, null,
					where, selectionArgs, null);
			try {
				int count = 0;
				if (cursor != null)
					count = cursor.getCount();
				if (count > 0) {
					ContentValues values = new ContentValues();
					values.put("loginStatus", Integer.valueOf(1));
					values.put("userType", Integer.valueOf(user.userType));
					result = resolver.update(DatabaseContract.UserTable.notifyUri, values, where,
							selectionArgs);
					if (result > 0)
						flag = true;
				} else {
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

		final ArrayList<TvSchoolInfo> tvSchoolInfos = new ArrayList<TvSchoolInfo>();

		final ContentResolver resolver = context.getContentResolver();

		final Runnable queryRunnable = new Runnable() {
			@Override
			public void run() {
				String where = "";
				List<String> args = new ArrayList<String>();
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
			final LectureTask.LectureCallback callback) {
		if (tvSchools != null) {
			final SQLiteDatabase database = ClientApplication.getInstance().getDbManager().getDbHelper()
					.getWritableDatabase();
			final Runnable saveRunnable = new Runnable() {
				public void run() {

					try {
						String sql = "insert into tvSchool(_id,content,grade,subjectType,lecture) values(?,?,?,?,?)";
						SQLiteStatement statement = database
								.compileStatement(sql);
						database.beginTransaction();
						int size = tvSchools.size();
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
						database.close();

					} catch (Exception e) {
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
					SQLiteDatabase database = ClientApplication.getInstance().getDbManager().getDbHelper()
							.getWritableDatabase();
					String sql = "insert into grade(id,name) values(?,?)";
					SQLiteStatement statement = database.compileStatement(sql);

					database.beginTransaction();
					int size = gradeInfos.size();
					for (int i = 0; i < size; i++) {
						GradeInfo gradeInfo = gradeInfos.get(i);
						statement.bindLong(1, gradeInfo.id);
						statement.bindString(2, gradeInfo.name);

						statement.executeInsert();
					}

					database.setTransactionSuccessful();
					database.endTransaction();
					database.close();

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
		String[] selectionArgs = { String.valueOf(gradeName) };
		Cursor cursor = null;
		try {
			cursor = resolver.query(DatabaseContract.GradeTable.gradeUri, null, where,
					selectionArgs, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					gradeInfo = new GradeInfo();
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
		if (!topicInfos.isEmpty()) {

			Cursor cursor = context.getContentResolver().query(
					DatabaseContract.TopicTable.topicNotifyUri, null, null, null, null);
			int i = 0;
			if (cursor != null) {
				i = cursor.getCount();
				if (i > 0) {
					deleteAllTopics(context);
					cursor.close();
				}
			}

			final SQLiteDatabase database = ClientApplication.getInstance().getDbManager().getDbHelper()
					.getWritableDatabase();

			final Runnable saveRunnable = new Runnable() {
				public void run() {
					try {
						String sql = "insert into topic(_id,topicUrl,answerUrl,textAnswer,topicType,knowledgePoint,faultAnilysis,importance,errorNum,summarize,subjectType,needUpload,createTime,lastModify,topicCategory,topicUploaded,topicUploaded1,topicUploaded2,answerUploaded,answerUploaded1,answerUploaded2,isParentTopic,pupilId,isDraft,topicSource,voiceMsgTime,voiceMsgUrl,voiceFileUploaded,topicTag,isLearn) "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						SQLiteStatement statement = database
								.compileStatement(sql);
						database.beginTransaction();

						for (CreateTopicInfo topicInfo : topicInfos) {
							statement.bindLong(1, topicInfo.id);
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
						database.close();
					} catch (Exception e) {
						e.printStackTrace();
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
	 * 清空数据库中的题目.
	 * 
	 * @param context
	 */
	public boolean deleteAllTopics(Context context) {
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
}
