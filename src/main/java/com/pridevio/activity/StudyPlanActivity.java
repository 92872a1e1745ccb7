package com.pridevio.activity;

import android.app.Activity;

/**
 * 学习单详情 (extra "info": StudyPlanInfo); the minimal screen its callers start.
 */
public class StudyPlanActivity extends Activity {
}
