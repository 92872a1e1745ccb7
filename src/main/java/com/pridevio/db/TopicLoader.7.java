package com.pridevio.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import com.pridevio.activity.TagActivity;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.DataCallback;
import com.pridevio.common.DatabaseContract;
import com.pridevio.common.SchoolInfo;
import com.pridevio.common.TagInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.util.Logger;
import com.pridevio.request.ImportTasks;
import java.util.ArrayList;
import java.util.List;

public class TopicLoader {
    private static final HandlerThread loaderThread = new HandlerThread("application-loader");
    private static final Handler loaderHandler;
    private Context context;

    public void insertSchools(Context context, List<BaseInfo> infos,boolean isFirst, ImportTasks.ImportListener listener) {
        if(null != infos && infos.size() > 0){
            final SQLiteDatabase sqLiteDatabase = ClientApplication.getInstance().getProvider().getDbHelper().getWritableDatabase();
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        SQLiteStatement stmt = sqLiteDatabase.compileStatement("insert into schools(_id,province,city,district,school,stage) values(?,?,?,?,?,?)");
                        sqLiteDatabase.beginTransaction();// 手动设置开始事务
                        for(int i = 0, len = infos.size(); i < len; i ++){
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
                        sqLiteDatabase.close();
                    } catch (Exception e) {
                        e.printStackTrace();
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

    public void getSchoolsByProvince(Context context, final String province, final DataCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        final List<SchoolInfo> schools = new ArrayList<SchoolInfo>();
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

    public void getSchoolsByCity(Context context, final String city, final DataCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        final List<SchoolInfo> schools = new ArrayList<SchoolInfo>();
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

    public void getSchoolsByDistrict(Context context, final String district, final DataCallback callback){
        final ContentResolver resolver = context.getContentResolver();
        final List<SchoolInfo> schools = new ArrayList<SchoolInfo>();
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

    public boolean saveTags(Context context, List<TagInfo> tagInfos) {
        SQLiteDatabase sqLiteDatabase = ClientApplication.getInstance().getProvider().getDbHelper().getWritableDatabase();
        SQLiteStatement stmt = sqLiteDatabase.compileStatement("insert into taginfo(id,subjectType,userName,topicTag,tagId,tagTypeId,typeName,alias,id_typeName,category,categoryUsername) values(?,?,?,?,?,?,?,?,?,?,?)");
        sqLiteDatabase.beginTransaction();// 手动设置开始事务
        try {
            for(int i = 0, len = tagInfos.size(); i < len; i ++){
                TagInfo tagInfo = tagInfos.get(i);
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
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return true;
    }

    public ArrayList<TagInfo> getTags(Context context, String subjectType, String userName) {
        ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
        final ContentResolver resolver = context.getContentResolver();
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
            if (context != null && context instanceof TagActivity) {
                if (((TagActivity)context).handler54 != null) {
                    ((TagActivity)context).handler54.sendEmptyMessage(3);
                }
            }
            return (count > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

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
    public UserInfo getLoginedUser(Context context) {
        UserInfo user = null;
        Cursor c = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            c = resolver.query(DatabaseContract.UserTable.notifyUri, null, "loginStatus=?", new String[]{"1"}, null);
            Logger.info("--T-getLoginedUser------c="+c);
            if(null != c && c.getCount() > 0){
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

}
