/*
 * Hosts StudyPlanFragment in the study_plan_layout container below a title bar with a fixed title
 * and a back button; tapping back finishes the activity. initViews builds the whole screen and
 * initData does nothing.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.fragment.StudyPlanFragment;

public class StudyPlanJJWActivity extends BaseActivity {

    private TextView titleView;
    private TextView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_plan_jjw);
        initViews();
        initData();
    }

    @Override
    public void onTaskResult(int action, BaseRequest response) {

    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText("学习单");
        titleView.setVisibility(View.VISIBLE);
        backView = (TextView) findViewById(R.id.btn_back);
        backView.setVisibility(View.VISIBLE);
        // The activity itself handles the click, in onClick below.
        backView.setOnClickListener(this);
        // After a configuration change the fragment manager restores the fragment itself. A new
        // one is added only when the container is empty; otherwise two copies would be stacked.
        if (getSupportFragmentManager().findFragmentById(R.id.study_plan_layout) == null) {
            StudyPlanFragment planFragment = new StudyPlanFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.study_plan_layout, planFragment).commit();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
