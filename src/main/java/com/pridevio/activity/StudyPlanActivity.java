package com.pridevio.activity;

import android.app.Activity;

/**
 * 学习计划: the screen SimilarityActivity opens (minimal; the study plans issue fills it).
 */
public class StudyPlanActivity extends Activity {
}
