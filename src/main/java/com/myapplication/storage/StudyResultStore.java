/*
 * Saves and loads StudyResult objects in the study_result table through StudyDbHelper. insert
 * writes one result as a row, queryAll rebuilds every row into a new list, and deleteByPostTime
 * removes rows by their post time. Each call asks the helper for the database, which opens it and
 * creates the table on first use. The column names used here must match the ones in the helper's
 * create statement.
 */
package com.myapplication.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.myapplication.model.StudyResult;

import java.util.ArrayList;
import java.util.List;

public class StudyResultStore {

    private StudyDbHelper dbHelper;
    private static final String TAG = "StudyService";

    public StudyResultStore(Context context) {
        dbHelper = new StudyDbHelper(context);
    }

    public void insert(StudyResult studyResult) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        String uid = studyResult.getUid();
        String interruptDetail = studyResult.getInterruptDetail();
        int interruptTimes = studyResult.getInterruptTimes();
        int postTime = studyResult.getPostTime();
        long time = studyResult.getTime();
        long totalInterruptTime = studyResult.getTotalInterruptTime();
        String subject = studyResult.getSubject();

        values.put("uid", uid);
        values.put("interrupt_detail", interruptDetail);
        values.put("interrupt_times", interruptTimes);
        values.put("post_time", postTime);
        values.put("time", time);
        values.put("total_interrupt_time", totalInterruptTime);
        values.put("subject", subject);
        // The returned row id, or -1 if the insert failed, is only logged.
        long insert = db.insert("study_result", null, values);
        Log.i(TAG, "insert : " + insert);
    }

    public List<StudyResult> queryAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("study_result", null, null, null, null, null, null);
        List<StudyResult> studyResultList = new ArrayList<StudyResult>();
        // The cursor starts before the first row, so an empty table gives an empty list; no
        // orderBy is passed, so no row order is requested.
        while (cursor.moveToNext()) {
            StudyResult studyResult = new StudyResult();
            studyResult.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            studyResult.setInterruptDetail(cursor.getString(cursor.getColumnIndex("interrupt_detail")));
            studyResult.setInterruptTimes(cursor.getInt(cursor.getColumnIndex("interrupt_times")));
            studyResult.setPostTime(cursor.getInt(cursor.getColumnIndex("post_time")));
            studyResult.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            studyResult.setTotalInterruptTime(cursor.getLong(cursor.getColumnIndex("total_interrupt_time")));
            studyResult.setSubject(cursor.getString(cursor.getColumnIndex("subject")));

            studyResultList.add(studyResult);
            Log.i(TAG, "queryAll : " + studyResult.toString());
        }
        cursor.close();

        return studyResultList;
    }

    public int deleteByPostTime(int postTime) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The int is passed as a text argument, so 1500 becomes "1500"; the result is the number
        // of rows removed, which is zero when none match.
        int delete = db.delete("study_result", "post_time=?", new String[]{postTime + ""});
        Log.i(TAG, "delete : " + delete);
        return delete;
    }
}
