/*
 * Shows an exam screen for one subject inside a tab host, where a horizontal fling switches tabs.
 * onCreate inflates the layout, then initViews reads the subject from the launching intent, finds
 * the views and builds a gesture detector with this activity as its listener. Every touch first
 * passes through dispatchTouchEvent, which feeds the detector before the views get it, so onFling
 * sees swipes made anywhere on the screen. Of the listener callbacks, only onFling acts.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;

public class ctbExamActivity extends ActivityGroup implements GestureDetector.OnGestureListener {

    private SubjectInfo subjectInfo;
    private TextView titleText;
    private TextView backButton;

    private CuoTiBenExamTabHost tabHost;
    private TopicLoader appSettings;
    private LinearLayout fullView;

    private GestureDetector gestureDetector = null;
    private int currentTabIndex = 0;
    /**
     * Minimum horizontal distance in pixels between the fling's start and end points; a shorter
     * fling re-selects the current tab.
     */
    private int swipeThreshold = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("billmao", "onCreater 1111111");
        setContentView(R.layout.ctb_exam_activity);
        initViews();
    }

    public void initViews() {
        if (getIntent() != null) {
            // The extra may be absent, leaving subjectInfo null, so the title is only set further
            // down when a subject arrived.
            subjectInfo = (SubjectInfo) getIntent().getSerializableExtra(
                    "subjectInfo");
        }
        appSettings = ClientApplication.getInstance().getSessionManager();

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        fullView = (LinearLayout) findViewById(R.id.ctn_full_view);
        // The activity itself is the listener, so the detector calls back into onFling and the
        // other callbacks below.
        gestureDetector = new GestureDetector(ctbExamActivity.this);

        tabHost = (CuoTiBenExamTabHost) findViewById(R.id.ctb_exam_tabhost);
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setVisibility(View.VISIBLE);
        if (null != subjectInfo)
            titleText.setText(subjectInfo.subjectName);

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // a recognized gesture cancels the event for the child views
        if (gestureDetector.onTouchEvent(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        currentTabIndex = tabHost.getCurrentTab();
        // Start minus end is negative when the finger moved right, e.g. a 150 px move right gives
        // -150 <= -120, so the previous tab is chosen.
        if (e1.getX() - e2.getX() <= -swipeThreshold) {
            currentTabIndex = tabHost.getCurrentTab() - 1;
            if (currentTabIndex < 0) {
                // With three tabs, going back from tab 0 gives -1, which wraps to tab 2.
                currentTabIndex = tabHost.getTabCount() - 1;
            }
        } else if (e1.getX() - e2.getX() >= swipeThreshold) {
            currentTabIndex = tabHost.getCurrentTab() + 1;
            if (currentTabIndex >= tabHost.getTabCount()) {
                // Going forward from the last tab wraps to tab 0.
                currentTabIndex = 0;
            }

        }
        tabHost.setCurrentTab(currentTabIndex);
        // The fling is reported as unhandled, so dispatchTouchEvent does not cancel it for the
        // child views.
        return false;
    }

}
