/*
 * Exposes a local SQLite database of study data through Android's ContentProvider interface, using
 * the first path segment of each URI as the table name. Query, delete and update hand the URI and
 * the caller's selection to UriParser. For a one-segment URI the selection passes through
 * unchanged; for a two-segment URI it is replaced with an _id match. Insert accepts only
 * one-segment URIs. DatabaseHelper owns the schema: onCreate drops and recreates every table, and
 * onUpgrade moves a working version forward one step at a time, rebuilding everything through
 * onCreate if it does not end at DATABASE_VERSION. The provider casts its context to
 * ClientApplication and registers itself there, so it must run under that application class.
 */
package com.pridevio.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.activity.ClientApplication;

public class ApplicationProvider extends ContentProvider {

	private static final String TAG = "ApplicationProvider";

	private static final String DATABASE_NAME = "CuoTiBen.db";
	/**
	 * Version checked by SQLiteOpenHelper against the one stored in the file; raising it triggers
	 * onUpgrade, which must then contain a step ending exactly at this number, or every table is
	 * dropped and recreated.
	 */
	private static final int DATABASE_VERSION = 10;
	/**
	 * Table name constants; a content URI addresses a table by using one of these strings verbatim
	 * as its first path segment, because UriParser performs no mapping.
	 */
	public static final String TABLE_USER = "user";
	public static final String TABLE_TAGINFO = "taginfo";
	public static final String TABLE_TOPIC = "topic";
	public static final String TABLE_CHINESE ="chinese";
	public static final String TABLE_MATH ="math";
	public static final String TABLE_ENGLISH ="english";
	public static final String TABLE_PHYSICS ="physics";
	public static final String TABLE_CHEMISTRY ="chemistry";
	public static final String TABLE_BIOLOGY ="biology";
	public static final String TABLE_HISTORY ="history";
	public static final String TABLE_POLITICS ="politics";
	public static final String TABLE_GEOGRAPHY ="geography";
	public static final String TABLE_SCHOOLS ="schools";
	public static final String TABLE_CLASS ="class";
	public static final String TABLE_TOEFL ="toefl";
	/**
	 * Same value as SettingsAuthority.AUTHORITY.
	 */
	public static final String AUTHORITY = "com.cuotiben.dongtaikecheng.settings";
	public static final String TABLE_NOTIFY ="notify";
	public static ClientApplication.ContentChangeObserver clientCallback = null;
	public static final String TABLE_ANSWER ="answer";
	public static final String TABLE_EXAMINFO ="examinfo";
	public static final String TABLE_EXAMSEARCH ="examsearch";
	public static final String TABLE_STUDYPLAN = "studyplan";
	public static final String TABLE_TVSCHOOL = "tvSchool";
	public static final String TABLE_GRADE = "grade";

	/**
	 * Created once in onCreate and shared by every CRUD method; each call asks it for the writable
	 * database, which SQLiteOpenHelper opens lazily and creates or upgrades on that first open.
	 */
	private DatabaseHelper dbHelper;
	@Override
	public boolean onCreate() {
		// Constructing the helper does not touch the file, so schema creation and upgrade happen
		// on the first query, insert, update or delete.
		dbHelper = new DatabaseHelper(getContext());
		((ClientApplication)getContext()).setProvider(this);
		// Always true once reached, since dbHelper has just been given a new instance; a context
		// that is not a ClientApplication throws ClassCastException before this point.
		return dbHelper != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		UriParser parser = new UriParser(uri, selection, selectionArgs);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(parser.table);
		// Reads also go through the writable database, and grouping and having are never applied.
		Cursor cursor = builder.query(dbHelper.getWritableDatabase(),
				projection, parser.selection, parser.selectionArgs, null, null,
				sortOrder);
		// A notifyChange on this URI refreshes the cursor, but insert, update and delete in this
		// class never call notifyChange themselves.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/**
	 * Gives callers direct access to the helper, for example to run clearTable or raw SQL outside
	 * the URI interface.
	 */
	public DatabaseHelper getDbHelper(){
		return dbHelper;
	}
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Uses the one-argument parser, so a row URI such as one ending in /topic/5 throws
		// IllegalArgumentException here.
		UriParser parser = new UriParser(uri);
		long id = dbHelper.getWritableDatabase().insert(parser.table, null,
				values);
		// SQLiteDatabase.insert returns -1 when the row is rejected, for example on a duplicate
		// topicUrl. A URI ending in /topic with new row id 12 becomes one ending in /topic/12;
		// failure yields null.
		if (id > 0)
			return ContentUris.withAppendedId(uri, id);
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		UriParser parser = new UriParser(uri, selection, selectionArgs);

		// With a null selection every row of the table is deleted; the return value is the number
		// of rows removed.
		return dbHelper.getWritableDatabase().delete(parser.table,
				parser.selection, parser.selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		UriParser parser = new UriParser(uri, selection, selectionArgs);

		// Returns the number of rows changed; a null selection updates every row in the table.
		return dbHelper.getWritableDatabase().update(parser.table, values,
				parser.selection, parser.selectionArgs);
	}

	/**
	 * Splits a content URI into a table name and WHERE clause; the table comes from the first path
	 * segment without being checked against the constants above.
	 */
	static class UriParser {
		public final String table;
		public final String selection;
		public final String[] selectionArgs;

		UriParser(Uri uri, String selection, String[] selectionArgs) {
			// A table URI keeps the caller's selection and arguments exactly as given.
			if (uri.getPathSegments().size() == 1) {
				this.table = uri.getPathSegments().get(0);
				this.selection = selection;
				this.selectionArgs = selectionArgs;
			} else if (uri.getPathSegments().size() == 2) {
				// A row URI carries its own filter, so a caller selection is rejected rather than
				// combined with it.
				if (!TextUtils.isEmpty(selection))
					throw new UnsupportedOperationException(
							"WHERE clause not supported: " + uri);
				this.table = uri.getPathSegments().get(0);
				// parseId reads the last segment as a long, so a URI ending in /math/42 gives the
				// filter _id=42. A non-numeric last segment makes parseId throw
				// NumberFormatException. Only tables that define an _id column can be reached this
				// way; user, taginfo, class and grade have none.
				this.selection = "_id=" + ContentUris.parseId(uri);
				this.selectionArgs = null;
			} else {
				// A URI with no path segments, or with three or more, is rejected.
				throw new IllegalArgumentException("Invalid URI: " + uri);
			}
		}

		/**
		 * Insert-only form: only a bare table URI is accepted, and there is never a selection.
		 */
		UriParser(Uri uri) {
			if (uri.getPathSegments().size() == 1) {
				this.table = uri.getPathSegments().get(0);
				this.selection = null;
				this.selectionArgs = null;
			} else {
				throw new IllegalArgumentException("Invalid URI: " + uri);
			}
		}
	}

	/**
	 * SQLiteOpenHelper subclass that calls onCreate for a new database file and onUpgrade when the
	 * stored version is below DATABASE_VERSION.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		private final Context context;

		private long maxId = -1;
		
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			Log.d(TAG, "---------DatabaseHelper");
			this.context = context;

		}

		/**
		 * Runs SELECT MAX(_id) and returns its single value. The table name is concatenated into
		 * the SQL, so it must be a bare table name, and the table must have an _id column.
		 */
		private long queryMaxId(SQLiteDatabase db, String table) {
			long id = -1;
			String sql = "SELECT MAX(_id) FROM " + table;
			Cursor cursor = db.rawQuery(sql, null);
			// The loop reads at most one row; break stops after the first.
			while (cursor != null && cursor.moveToNext()) {
				id = cursor.getLong(0);
				break;
			}
			if (cursor != null) {
				cursor.close();
			}
			// id is still -1 only if no row came back, which is treated as an error.
			if (id == -1) {
				throw new RuntimeException("Error: could not query max id");
			}
			return id;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS topic");
			// AUTOINCREMENT makes SQLite keep the last issued id in sqlite_sequence, which
			// resetSequence rewrites. Because topicUrl is UNIQUE, inserting the same URL a second
			// time fails and the provider's insert returns null.
			db.execSQL("CREATE TABLE topic ("
					+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "topicUrl TEXT UNIQUE,answerUrl TEXT,textAnswer TEXT,"
					+"topicType TEXT,"
					+ "knowledgePoint TEXT,faultAnilysis TEXT,importance TEXT,errorNum NUMERIC,summarize TEXT,"
					+ "subjectType TEXT,"
					+ "needUpload TEXT,createTime NUMERIC,"
					+ "lastModify NUMERIC,"
					+ "topicCategory TEXT,topicUploaded INTEGER,topicUploaded1 INTEGER,topicUploaded2 INTEGER,answerUploaded INTEGER,answerUploaded1 INTEGER,"
					+ "answerUploaded2 INTEGER,isParentTopic INTEGER,pupilId INTEGER,isDraft INTEGER DEFAULT(0),"
					+ "topicSource TEXT,voiceMsgTime TEXT,voiceMsgUrl TEXT ,voiceFileUploaded INTEGER ,topicTag TEXT ,"
					+ "isLearn INTEGER "
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS answer");
			// AUTO_INCREMENT is not a SQLite keyword, so this _id is an ordinary integer column
			// that stays null unless the caller supplies a value.
			db.execSQL("CREATE TABLE answer ("
					+"_id INTEGER AUTO_INCREMENT ,"
					+"examKey TEXT,"
					+"topicUrl TEXT,"
					+"topicType TEXT,"
					+"selectAnswer TEXT,"
					+"noselectUrl TEXT,"
					+"knowledgePoint TEXT,"
					+ "needUpload NUMERIC"
					+ ");");

			Log.d("sample_dev", "---------Create a new answer info  table");
			db.execSQL("DROP TABLE IF EXISTS examinfo");
			// examKey is the primary key, so a second row with the same key is rejected.
			db.execSQL("CREATE TABLE examinfo ("
					+"_id INTEGER AUTO_INCREMENT ,"
					+"examKey TEXT PRIMARY KEY,"
					+"examType TEXT,"
					+"examStatus TEXT,"
					+"examParent TEXT,"
					+"examPupil TEXT,"
					+ "examTime NUMERIC,"//考试的时间戳
					+"examTimeDate TEXT,"
					+ "selfExamScore NUMERIC,"
					+ "inviteExamScore NUMERIC,"
					+ "shouldExamScore NUMERIC,"
					+ "selfExamcount NUMERIC,"
					+ "inviteExamcount NUMERIC,"
					+ "shouldExamcount NUMERIC,"
					+"subjectType TEXT,"
					+"presentCount TEXT,"
					+"inviteExamKnowledge TEXT,"
					+"inviteTopicType TEXT,"
					+"inviteErrorAnalyse TEXT,"
					+"inviteImportance TEXT,"
					+"inviteErrorCount TEXT,"
					+"inviteTopicCount TEXT,"
					+"inviteTopicCategory TEXT,"
					+"isConfirm TEXT,"
					+ "topicStartTime NUMERIC,"
					+ "topicStopTime NUMERIC,"
					+"needUpload NUMERIC"
					+");");
			Log.d("sample_dev", "---------Create a new shouldinvite  info  table");
			db.execSQL("DROP TABLE IF EXISTS examsearch");
			// _id INTEGER PRIMARY KEY aliases the rowid, so SQLite fills it in when an insert
			// leaves it out.
			db.execSQL("CREATE TABLE examsearch ("
					+"_id INTEGER PRIMARY KEY,"
					+"parentName TEXT,"
					+"pupilName TEXT,"
					+"inviteExamKey TEXT,"
					+"presentCount TEXT,"
					+"inviteExamSubject TEXT,"
					+"inviteExamKnowledge TEXT,"
					+"inviteTopicType TEXT,"
					+"inviteErrorAnalyse TEXT,"
					+"inviteImportance TEXT,"
					+"inviteErrorCount TEXT,"
					+"inviteTestCount TEXT,"
					+ "currentTime NUMERIC,"
					+"isExamed TEXT,"
					+"examType NUMERIC,"
					+"currentTimeDate TEXT,"
					+"examTimeDate TEXT"
					+ ");");

			db.execSQL("DROP TABLE IF EXISTS chinese");
			// The subject tables from here through geography, and toefl below, share one layout:
			// id is the primary key, and level, pid and content sit beside it.
			db.execSQL("CREATE TABLE chinese ("
					+"_id INTEGER AUTO_INCREMENT ,"
					+"id INTEGER PRIMARY KEY,"
					+"level INTEGER,"
					+"pid INTEGER,"
					+"content TEXT,"
					+"subjectType TEXT,"
					+"grade TEXT,"
					+"version TEXT"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS math");
			db.execSQL("CREATE TABLE math ("
					+"_id INTEGER AUTO_INCREMENT ,"
					+"id INTEGER PRIMARY KEY ,"
					+"level INTEGER,"
					+"pid INTEGER,"
					+"content TEXT,"
					+"subjectType TEXT,"
					+"grade TEXT,"
					+"version TEXT"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS english");
			db.execSQL("CREATE TABLE english ("
					+"_id INTEGER AUTO_INCREMENT ,"
					+"id INTEGER PRIMARY KEY,"
					+"level INTEGER,"
					+"pid INTEGER,"
					+"content TEXT,"
					+"subjectType TEXT,"
					+"grade TEXT,"
					+"version TEXT"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS physics");
			db.execSQL("CREATE TABLE physics ("
					+"_id INTEGER AUTO_INCREMENT ,"
					+"id INTEGER PRIMARY KEY,"
					+"level INTEGER,"
					+"pid INTEGER,"
					+"content TEXT,"
					+"subjectType TEXT,"
					+"grade TEXT,"
					+"version TEXT"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS chemistry");
			db.execSQL("CREATE TABLE chemistry ("
					+"_id INTEGER AUTO_INCREMENT ,"
					+"id INTEGER PRIMARY KEY,"
					+"level INTEGER,"
					+"pid INTEGER,"
					+"content TEXT,"
					+"subjectType TEXT,"
					+"grade TEXT,"
					+"version TEXT"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS biology");
			db.execSQL("CREATE TABLE biology ("
					+"_id INTEGER AUTO_INCREMENT ,"
					+"id INTEGER PRIMARY KEY,"
					+"level INTEGER,"
					+"pid INTEGER,"
					+"content TEXT,"
					+"subjectType TEXT,"
					+"grade TEXT,"
					+"version TEXT"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS history");
			db.execSQL("CREATE TABLE history ("
					+"_id INTEGER AUTO_INCREMENT ,"
					+"id INTEGER PRIMARY KEY,"
					+"level INTEGER,"
					+"pid INTEGER,"
					+"content TEXT,"
					+"subjectType TEXT,"
					+"grade TEXT,"
					+"version TEXT"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS politics");
			db.execSQL("CREATE TABLE politics ("
					+"_id INTEGER AUTO_INCREMENT ,"
					+"id INTEGER PRIMARY KEY,"
					+"level INTEGER,"
					+"pid INTEGER,"
					+"content TEXT,"
					+"subjectType TEXT,"
					+"grade TEXT,"
					+"version TEXT"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS geography");
			db.execSQL("CREATE TABLE geography ("
					+"_id INTEGER AUTO_INCREMENT ,"
					+"id INTEGER PRIMARY KEY,"
					+"level INTEGER,"
					+"pid INTEGER,"
					+"content TEXT,"
					+"subjectType TEXT,"
					+"grade TEXT,"
					+"version TEXT"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS schools");
			db.execSQL("CREATE TABLE schools ("
					+"_id INTEGER AUTO_INCREMENT PRIMARY KEY,"
					+"province TEXT,"
					+"city TEXT,"
					+"district TEXT,"
					+"school TEXT,"
					+"stage TEXT"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS class");
			// classCode is the primary key here; the table has an id column but no _id.
			db.execSQL("CREATE TABLE class ("
					+ "id INTEGER AUTO_INCREMENT,"
					+"classCode INTEGER PRIMARY KEY,"
					+"className TEXT,"
					+"gradeName TEXT,"
					+"teachers TEXT,"
					+"students TEXT,"
					+"classSubjectType TEXT,"
					+"subjectCode TEXT,"
					+"classProvince TEXT,"
					+"classCity TEXT,"
					+"classDistrict TEXT,"
					+"classType INTEGER"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS user");
			// user has no primary key, so repeated inserts add more rows. loginStatus starts at 0
			// when omitted.
			db.execSQL("CREATE TABLE user ("
					+"pupilId INTEGER,"
					+"pupilUsername TEXT,"
					+"pupilPhoneNumber TEXT,"
					+"pupilName TEXT,"
					+"pupilPassword TEXT,"
					+"pupilHeaderPic TEXT,"
					+"region TEXT,"
					+"school TEXT,"
					+"grade TEXT,"
					+"pupilClass TEXT,"
					+"pupilNickName TEXT,"
					+ "pupilRegisterTime NUMERIC,"
					+"signature TEXT,"
					+"gender TEXT,"
					+"qr_code TEXT,"
					+"infoComplete TEXT,"
					+"channelId TEXT,"
					+"province INTEGER,"
					+"city TEXT,"
					+"district TEXT,"
					+"parentId INTEGER,"
					+"parentUsername TEXT,"
					+"parentPhoneNumber TEXT,"
					+"parentName TEXT,"
					+"parentPassword TEXT,"
					+"parentHeaderPic TEXT,"
					+"parentNickName TEXT,"
					+"parentRegisterTime NUMERIC,"
					+"userType INTEGER,"
					+"classCode TEXT,"
					+"userBelongs INTEGER,"
					+"loginStatus INTEGER DEFAULT(0),"
					+"jjwUserId TEXT"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS taginfo");
			// taginfo has no key, so repeated inserts of the same tag add duplicate rows.
			db.execSQL("create table taginfo ("
					+"id INTEGER,"
					+"subjectType TEXT,"
					+"topicTag TEXT,"
					+"tagId TEXT,"
					+"tagTypeId TEXT,"
					+"typeName TEXT,"
					+"alias TEXT,"
					+"id_typeName TEXT,"
					+"category TEXT,"
					+"categoryUsername TEXT,"
					+"userName TEXT"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS toefl");
			db.execSQL("CREATE TABLE toefl ("
					+"_id INTEGER AUTO_INCREMENT ,"
					+"id INTEGER PRIMARY KEY,"
					+"level INTEGER,"
					+"pid INTEGER,"
					+"content TEXT,"
					+"subjectType TEXT,"
					+"grade TEXT,"
					+"version TEXT"
					+ ");");
			db.execSQL("DROP TABLE IF EXISTS studyplan");
			// SQLite column names are case-insensitive, so _ID also answers to _id in row URIs and
			// queryMaxId.
			db.execSQL("create table studyplan("
					+"_ID INTEGER AUTO_INCREMENT,"                        
					+"studyPlanId TEXT,"
					+"studId TEXT,"
					+"name TEXT,"
					+"subjectCode TEXT,"
					+"subjectName TEXT,"
					+"teacherName TEXT,"
					+"startTime TEXT,"
					+"endTime TEXT,"
					+"studDesc TEXT,"
					+"studUploadFlag TEXT,"
					+"projectId TEXT,"
					+"courseId TEXT,"
					+"courseName TEXT,"
					+"videoId TEXT,"
					+"videoName TEXT,"
					+"videoExt TEXT,"
					+"thumbnail TEXT,"
					+"duration TEXT,"
					+"fileName TEXT,"
					+"fileSize TEXT,"
					+"fileExt TEXT,"
					+"filePath TEXT,"
					+"createDate TEXT,"
					+"attachmentPath TEXT,"
					+"attachmentName TEXT,"
					+"uploadTime TEXT,"
					+"studFeedBack TEXT,"
					+"studCompetedTime TEXT,"
					+"teacherComment TEXT,"
					+"isLooked TEXT"
					+ ");");

			db.execSQL("DROP TABLE IF EXISTS tvSchool");
			db.execSQL("create table tvSchool("
					+"_id INTEGER AUTO_INCREMENT,"
					+"content TEXT,"
					+"grade TEXT,"
					+"subjectType TEXT,"
					+"lecture TEXT"
					+")");

			db.execSQL("DROP TABLE IF EXISTS grade");
			db.execSQL("CREATE TABLE grade ("
					+ "id INTEGER PRIMARY KEY,"
					+ "name TEXT"
					+ ");");
		}

		/**
		 * Empties the table, then rewinds its AUTOINCREMENT counter. A failure while rewriting
		 * sqlite_sequence is only printed, and the rows stay deleted.
		 */
		public void clearTable(SQLiteDatabase db,String tableName){
			db.execSQL("DELETE FROM "+tableName+";");
			try {
				resetSequence(db,tableName);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		private void resetSequence(SQLiteDatabase db,String tableName) {
			// Setting seq to 0 makes the next AUTOINCREMENT id 1. A table with no sqlite_sequence
			// entry matches nothing and is left unchanged. tableName is placed inside a quoted
			// literal, so it must not contain a quote.
			db.execSQL("update sqlite_sequence set seq=0 where name='"+tableName+"'");
		}

		/**
		 * newV records the schema reached so far. Each block applies one step when newV is below
		 * its target and then raises newV, so a database at version 5 runs the steps to 6, 7, 8, 9
		 * and 10 in that order.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			int newV = oldVersion;
			// Versions below 4 only get three added columns and then fall through every later
			// step.
			if (oldVersion < 4) {
				Log.v("sample_dev", "onUpgrade DATABASE_VERSION"+DATABASE_VERSION);
				addNewColumns(db);
				newV = 4;
			}
			// Rebuilding answer discards every stored answer row.
			if (newV < 5) {
				db.execSQL("DROP TABLE IF EXISTS answer");
				db.execSQL("CREATE TABLE answer ("
						+"_id INTEGER AUTO_INCREMENT ,"
						+"examKey TEXT,"
						+"topicUrl TEXT,"
						+"topicType TEXT,"
						+"selectAnswer TEXT,"
						+"noselectUrl TEXT,"
						+"knowledgePoint TEXT,"
						+ "needUpload NUMERIC"
						+ ");");
				newV = 5;
			}
			// The step to 6 recreates math empty, adds inviteTopicCategory to examinfo and empties
			// the other subject tables in place.
			if(newV < 6){
				db.execSQL("DROP TABLE IF EXISTS math");
				db.execSQL("CREATE TABLE math ("+"_id INTEGER AUTO_INCREMENT ,"
						+"id INTEGER PRIMARY KEY ,"
						+"level INTEGER,"
						+"pid INTEGER,"
						+"content TEXT,"
						+"subjectType TEXT,"
						+"grade TEXT,"
						+"version TEXT"
						+ ");");
				db.execSQL("ALTER TABLE examinfo ADD COLUMN inviteTopicCategory TEXT;");
				clearTable(db,TABLE_CHINESE);
				clearTable(db,TABLE_ENGLISH);
				clearTable(db,TABLE_PHYSICS);
				clearTable(db,TABLE_CHEMISTRY);
				clearTable(db,TABLE_BIOLOGY);
				clearTable(db,TABLE_POLITICS);
				clearTable(db,TABLE_HISTORY);
				clearTable(db,TABLE_GEOGRAPHY);
				newV = 6;
			}
			if(newV < 7){
				// The whole step to 7 runs inside one try. If any statement fails, for example an
				// ALTER on a column that already exists, the remaining statements in the block are
				// skipped, yet finally still marks version 7.
				try {
					db.execSQL("ALTER TABLE topic ADD COLUMN isDraft INTEGER DEFAULT(0);");
					db.execSQL("ALTER TABLE topic ADD COLUMN topicSource TEXT; ");
					db.execSQL("ALTER TABLE topic ADD COLUMN voiceMsgTime TEXT; ");//语音文件时长
					db.execSQL("ALTER TABLE topic ADD COLUMN voiceMsgUrl TEXT; ");//语音文件Url
					db.execSQL("ALTER TABLE topic ADD COLUMN voiceFileUploaded INTEGER DEFAULT(0);");//是否上传了语音消息文件
					db.execSQL("ALTER TABLE topic ADD COLUMN topicTag TEXT; ");
					//班级信息表
					db.execSQL("DROP TABLE IF EXISTS class");
					db.execSQL("CREATE TABLE class ("
							+ "id INTEGER AUTO_INCREMENT,"
							+"classCode INTEGER PRIMARY KEY,"
							+"className TEXT,"
							+"gradeName TEXT,"
							+"teachers TEXT,"
							+"students TEXT,"
							+"classSubjectType TEXT,"
							+"subjectCode TEXT,"
							+"classProvince TEXT,"
							+"classCity TEXT,"
							+"classDistrict TEXT,"
							+"classType INTEGER"
							+ ");");
					// This user layout has no jjwUserId column; the step to 8 adds it.
					db.execSQL("DROP TABLE IF EXISTS user");
					db.execSQL("CREATE TABLE user ("
							+"pupilId INTEGER,"
							+"pupilUsername TEXT,"
							+"pupilPhoneNumber TEXT,"
							+"pupilName TEXT,"
							+"pupilPassword TEXT,"
							+"pupilHeaderPic TEXT,"
							+"region TEXT,"
							+"school TEXT,"
							+"grade TEXT,"
							+"pupilClass TEXT,"
							+"pupilNickName TEXT,"
							+ "pupilRegisterTime NUMERIC,"
							+"signature TEXT,"
							+"gender TEXT,"
							+"qr_code TEXT,"
							+"infoComplete TEXT,"
							+"channelId TEXT,"
							+"province INTEGER,"
							+"city TEXT,"
							+"district TEXT,"
							+"parentId INTEGER,"
							+"parentUsername TEXT,"
							+"parentPhoneNumber TEXT,"
							+"parentName TEXT,"
							+"parentPassword TEXT,"
							+"parentHeaderPic TEXT,"
							+"parentNickName TEXT,"
							+"parentRegisterTime NUMERIC,"
							+"userType INTEGER,"
							+"classCode TEXT,"
							+"userBelongs INTEGER,"
							+"loginStatus INTEGER DEFAULT(0)"
							+ ");");
					db.execSQL("DROP TABLE IF EXISTS taginfo");
					db.execSQL("create table taginfo ("
							+"id INTEGER,"
							+"subjectType TEXT,"
							+"topicTag TEXT,"
							+"tagId TEXT,"
							+"tagTypeId TEXT,"
							+"typeName TEXT,"
							+"alias TEXT,"
							+"id_typeName TEXT,"
							+"category TEXT,"
							+"categoryUsername TEXT,"
							+"userName TEXT"
							+ ");");
				} catch (SQLException e) {
					Log.e(TAG, e.getMessage(), e);
				}finally{
					newV = 7;
				}
			}
			if(newV < 8){	//7--》8 
				// toefl is rebuilt outside the try. A failure here leaves onUpgrade, and
				// SQLiteOpenHelper rolls back the whole upgrade transaction, whereas errors inside
				// the try below are only printed.
				db.execSQL("DROP TABLE IF EXISTS toefl");
				db.execSQL("CREATE TABLE toefl ("+"_id INTEGER AUTO_INCREMENT ,"
						+"id INTEGER PRIMARY KEY,"
						+"level INTEGER,"
						+"pid INTEGER,"
						+"content TEXT,"
						+"subjectType TEXT,"
						+"grade TEXT,"
						+"version TEXT"
						+ ");");
				try {
					db.execSQL("ALTER TABLE user ADD COLUMN jjwUserId TEXT;");
					db.execSQL("ALTER TABLE topic ADD COLUMN topicUploaded1 INTEGER; ");
					db.execSQL("ALTER TABLE topic ADD COLUMN topicUploaded2 INTEGER; ");
					db.execSQL("ALTER TABLE topic ADD COLUMN answerUploaded1 INTEGER; ");
					db.execSQL("ALTER TABLE topic ADD COLUMN answerUploaded2 INTEGER; ");
					db.execSQL("DROP TABLE IF EXISTS taginfo");
					db.execSQL("create table taginfo ("
							+"id INTEGER,"
							+"subjectType TEXT,"
							+"topicTag TEXT,"
							+"tagId TEXT,"
							+"tagTypeId TEXT,"
							+"typeName TEXT,"
							+"alias TEXT,"
							+"id_typeName TEXT,"
							+"category TEXT,"
							+"categoryUsername TEXT,"
							+"userName TEXT"
							+ ");");
				} catch (Exception e) {
					e.printStackTrace();
				}
				newV = 8;
			}
			// The step to 9 adds isLearn and recreates studyplan and tvSchool empty; a failure
			// skips the rest of the block but newV still becomes 9.
			if(newV < 9){
				try {
					db.execSQL("ALTER TABLE topic ADD COLUMN isLearn INTEGER; ");
					db.execSQL("DROP TABLE IF EXISTS studyplan");
					db.execSQL("create table studyplan("
							+"_ID INTEGER AUTO_INCREMENT,"                        
							+"studyPlanId TEXT,"
							+"studId TEXT,"
							+"name TEXT,"
							+"subjectCode TEXT,"
							+"subjectName TEXT,"
							+"teacherName TEXT,"
							+"startTime TEXT,"
							+"endTime TEXT,"
							+"studDesc TEXT,"
							+"studUploadFlag TEXT,"
							+"projectId TEXT,"
							+"courseId TEXT,"
							+"courseName TEXT,"
							+"videoId TEXT,"
							+"videoName TEXT,"
							+"videoExt TEXT,"
							+"thumbnail TEXT,"
							+"duration TEXT,"
							+"fileName TEXT,"
							+"fileSize TEXT,"
							+"fileExt TEXT,"
							+"filePath TEXT,"
							+"createDate TEXT,"
							+"attachmentPath TEXT,"
							+"attachmentName TEXT,"
							+"uploadTime TEXT,"
							+"studFeedBack TEXT,"
							+"studCompetedTime TEXT,"
							+"teacherComment TEXT,"
							+"isLooked TEXT"
							+ ");");
					db.execSQL("DROP TABLE IF EXISTS tvSchool");
					db.execSQL("create table tvSchool("
							+"_id INTEGER AUTO_INCREMENT,"
							+"content TEXT,"
							+"grade TEXT,"
							+"subjectType TEXT,"
							+"lecture TEXT"
							+")");
				} catch (Exception e) {
					e.printStackTrace();
				}
				newV = 9;
			}
			if (newV < 10) {
				db.execSQL("DROP TABLE IF EXISTS grade");
				db.execSQL("CREATE TABLE grade ("
						+ "id INTEGER PRIMARY KEY,"
						+ "name TEXT"
						+ ");");	
				newV = 10;
			}
			// A mismatch arises only when DATABASE_VERSION is raised with no matching step. For
			// example, at 11 newV stops at 10, and every table is then dropped and recreated.
			if(newV != DATABASE_VERSION) {
				Log.w(TAG, "Destroying all old data.");
				onCreate(db);
			}           
		}

		/**
		 * Runs only for versions below 4. The two answer columns it adds are dropped again when
		 * the step to 5 rebuilds answer.
		 */
		private void addNewColumns(SQLiteDatabase db) {

			db.execSQL("ALTER TABLE answer ADD COLUMN knowledgePoint TEXT;");
			db.execSQL("ALTER TABLE answer ADD COLUMN needUpload NUMERIC;");
			db.execSQL("ALTER TABLE examinfo ADD COLUMN needUpload NUMERIC;");
		}

	}
}
