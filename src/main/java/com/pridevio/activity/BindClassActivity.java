/*
 * Shows one class's details and lets the logged-in student join it. initData takes class and
 * teacher ids, or a serialized ClassInfo, from the launching intent; with a ClassInfo it renders
 * at once, otherwise it sends a GetClassInfoRequest. The join button sends a second
 * GetClassInfoRequest that carries the student's id. Request results arrive in onTaskResult, which
 * stores the payload in fields and posts the result code to the Handler, whose handleMessage does
 * the UI work: rendering, toasts and closing the screen.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.ClassInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.GetClassInfoRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BindClassActivity extends BaseActivity {

    private UserInfo userInfo;

    private TextView backButton;
    private TextView titleView;

    private ImageView subjectIcon;
    private TextView topClassName;
    private TextView classGrade;
    private TextView teacherName;
    private TextView createTime;
    private TextView schoolName;
    private TextView joinButton;

    private String classId;
    private String teacherId;
    /**
     * Filled from the intent or from a successful fetch; showClassInfo reads its fields directly.
     */
    private ClassInfo classInfo;
    /**
     * Starts empty so the failure branches fall back to their fixed toast text until a request
     * supplies a message.
     */
    private String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs before initData because initData may call showClassInfo, which writes to
        // the views found in initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_class_activity);
        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_join_class:
                if (classInfo == null) {
                    Toast.makeText(this, "\u73ed\u7ea7\u4e0d\u5b58\u5728\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc!", Toast.LENGTH_SHORT).show();
                }
                // The third argument is 2 here versus 1 for the fetch in initData, and the student
                // id comes from the user loaded in initViews.
                GetClassInfoRequest task = new GetClassInfoRequest(teacherId, classId, 2);
                task.setStuId(userInfo.pupilId);
                this.sendRequest(task, this);

                break;


            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onTaskResult(int type, BaseRequest baseRequest) {

        // Each handled code stores the request's payload or message in a field before posting the
        // same code, so the Handler finds the value in place when it runs.
        switch (type) {

            case 185:

                classInfo = ((GetClassInfoRequest) baseRequest).getClassInfo();
                handler.sendEmptyMessage(185);
                break;
            case 186:

                errorMessage = ((GetClassInfoRequest) baseRequest).getMessage();

                handler.sendEmptyMessage(186);

                break;
            case 193:

                handler.sendEmptyMessage(193);

                break;
            case 194:

                errorMessage = ((GetClassInfoRequest) baseRequest).getMessage();

                handler.sendEmptyMessage(194);

                break;
            default:
                break;
        }
    }

    /**
     * Created during activity construction, so this no-argument Handler is bound to that thread's
     * looper and handleMessage does all UI work there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 185:
                    showClassInfo();
                    break;

                // A fetch failure closes the screen, preferring the server message and using a
                // fixed text when that message is empty.
                case 186:
                    if (TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(BindClassActivity.this, "\u83b7\u53d6\u73ed\u7ea7\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BindClassActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;

                case 193:
                    Toast.makeText(BindClassActivity.this, "\u52a0\u5165\u73ed\u7ea7\u6210\u529f!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                // A failed join only shows a toast and leaves the screen open, unlike the fetch
                // failure.
                case 194:
                    if (TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(BindClassActivity.this, "\u52a0\u5165\u73ed\u7ea7\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BindClassActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

                    }
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.title_bind_class);

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        subjectIcon = (ImageView) findViewById(R.id.class_subject_icon);
        topClassName = (TextView) findViewById(R.id.tv_top_class_name);
        classGrade = (TextView) findViewById(R.id.tv_class_grade);
        teacherName = (TextView) findViewById(R.id.teacher_name);
        createTime = (TextView) findViewById(R.id.create_time);
        schoolName = (TextView) findViewById(R.id.school_name);
        joinButton = (TextView) findViewById(R.id.btn_join_class);
        joinButton.setOnClickListener(this);

        // Loaded here rather than in initData, but still before any click can reach the join
        // branch that reads pupilId.
        userInfo = ClientApplication.getInstance().getSessionManager().getLoginedUser(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            classId = intent.getStringExtra("classId");
            teacherId = intent.getStringExtra("teacherId");
            // A serialized ClassInfo extra takes priority: its ids replace the string extras and
            // no request is sent.
            classInfo = (ClassInfo) intent.getSerializableExtra("imClassInfo");
        }

        if (classInfo != null) {
            classId = String.valueOf(classInfo.classId);
            teacherId = String.valueOf(classInfo.teacherId);

            showClassInfo();
        } else {
            // Without a ClassInfo the string extras are used as they are; either may be null if
            // the intent lacked it.
            GetClassInfoRequest getClassInfoTask = new GetClassInfoRequest(teacherId, classId, 1);
            this.sendRequest(getClassInfoTask, this);
        }
    }

    private void showClassInfo() {

        setSubjectIcon(subjectIcon, classInfo.subjectName);
        topClassName.setText(classInfo.className);
        classGrade.setText(classInfo.grade);
        teacherName.setText(classInfo.teacherName);

        // Zero or negative times leave the view's existing text; positive values are epoch
        // milliseconds, e.g. 86400000 formats as 1970.01.02 in a UTC default zone.
        if (classInfo.createTime > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            String time = sdf.format(new Date(classInfo.createTime));
            createTime.setText(time);
        }

        schoolName.setText(classInfo.schoolName);
    }

    /**
     * Matches the subject name against fixed literals with equals, so a null or unknown name falls
     * through to the launcher icon.
     */
    private void setSubjectIcon(ImageView iconView, String subjectName) {
        if ("\u8bed\u6587".equals(subjectName)) {
            iconView.setImageResource(R.drawable.top_logo_chinese);
        } else if ("\u6570\u5b66".equals(subjectName)) {
            iconView.setImageResource(R.drawable.top_logo_math);
        } else if ("\u82f1\u8bed".equals(subjectName)) {
            iconView.setImageResource(R.drawable.top_logo_english);
        } else if ("\u7269\u7406".equals(subjectName)) {
            iconView.setImageResource(R.drawable.top_logo_physics);
        } else if ("\u5316\u5b66".equals(subjectName)) {
            iconView.setImageResource(R.drawable.top_logo_chemistry);
        } else if ("\u751f\u7269".equals(subjectName)) {
            iconView.setImageResource(R.drawable.top_logo_biology);
        } else if ("\u653f\u6cbb".equals(subjectName)) {
            iconView.setImageResource(R.drawable.top_logo_politics);
        } else if ("\u5386\u53f2".equals(subjectName)) {
            iconView.setImageResource(R.drawable.top_logo_history);
        } else if ("\u5730\u7406".equals(subjectName)) {
            iconView.setImageResource(R.drawable.top_logo_geography);
        } else {
            iconView.setImageResource(R.drawable.ic_launcher);
        }
    }
}
