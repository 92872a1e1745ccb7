package com.myapplication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.myapplication.fragment.TotalCountFragment;
import com.myapplication.fragment.WeekCountFragment;
import com.pridevio.cuotiben.R;

/**
 * 学习统计: 本周 (WeekCountFragment) 和历年 (TotalCountFragment) 的学习时间、打断次数和科目.
 */
public class StudyModeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_mode);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tab_week).setOnClickListener(this);
        findViewById(R.id.tab_total).setOnClickListener(this);
        show(new WeekCountFragment());
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.study_count_container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tab_week:
                show(new WeekCountFragment());
                break;
            case R.id.tab_total:
                show(new TotalCountFragment());
                break;
        }
    }
}
