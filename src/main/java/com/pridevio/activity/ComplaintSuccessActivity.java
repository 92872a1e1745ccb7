/*
 * Shows a static confirmation screen after a rating has been submitted.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pridevio.cuotiben.R;

/**
 * 问题评价成功
 *
 */

public class ComplaintSuccessActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ComplaintSuccessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complaint_success);
    }

    /**
     * Finishes through the default back handling, then broadcasts "refresh_answer_data" so any
     * registered receiver can reload its answers. Leaving this screen by any other path sends no
     * broadcast.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendBroadcast(new Intent("refresh_answer_data"));
    }
}
