/*
 * Opens the local study_mode SQLite database at version 1 and creates the study_result table that
 * StudyResultStore reads and writes.
 */
package com.myapplication.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StudyDbHelper extends SQLiteOpenHelper {

    public StudyDbHelper(Context context) {
        super(context, "study_mode", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The if not exists clause makes running this again harmless; id is an integer primary
        // key, so SQLite assigns it when an insert leaves it out.
        String sql = "create table if not exists study_result(id integer primary key,uid varchar(20),post_time INTERGER,time INTERGER,total_interrupt_time INTERGER,interrupt_times INTERGER,interrupt_detail INTERGER,subject varchar(50))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
