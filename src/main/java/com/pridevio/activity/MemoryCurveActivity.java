/*
 * Shows a month calendar filled with a subject's wrong-answer topics. onCreate builds the
 * calendar, then initViews reads the subject from the Intent and asks the session's TopicLoader
 * for that subject's topics. If that list is non-empty, the callback hands it to the calendar. If
 * it is empty, the callback sends a TopicListRequest, and onTaskResult passes that request's
 * topics to the same calendar. The arrow buttons step the shown month and refresh the header text,
 * and tapping a day shows a toast with the date.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.cuotiben.R;
import com.pridevio.request.TopicListRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.db.TopicLoader;
import com.pridevio.view.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MemoryCurveActivity extends BaseActivity {

    private TopicLoader topicManager;
    private SubjectInfo subjectInfo;
    private UserInfo currentUser;

    private List<CreateTopicInfo> topics;
    private CalendarView calendarView;
    private ImageButton calendarLeftButton;
    private TextView calendarCenterText;
    private ImageButton calendarRightButton;
    private SimpleDateFormat dateFormat;
    LinearLayout contentContainer = null;

    private int counterX = 0;
    private int counterY = 0;
    private int counterZ = 0;

    TextView emptyTextView = null;
    Button firstButton = null;
    Button secondButton = null;
    TextView statusTextView = null;

    public static int reviewStateA = 0;
    public static int reviewStateB = 0;
    public static int reviewStateC = 0;
    public static int reviewStateD = 0;
    public static int reviewStateE = 0;
    public static int reviewStateF = 0;
    public static int reviewStateG = 0;
    public static int reviewStateH = 0;
    public static int reviewStateI = 0;

    private final static int DEFAULT_STATE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.memory_curve_layout);
        // One pattern serves two jobs: stripping the time from today below and formatting dates in
        // the toasts.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        calendarView = (CalendarView) findViewById(R.id.calendar);
        calendarView.setSelectRange(false);
        // initViews runs only after calendarView is found, so a topics callback that fires at once
        // can still reach the calendar.
        initViews();

        calendarLeftButton = (ImageButton) findViewById(R.id.calendarLeft);
        calendarCenterText = (TextView) findViewById(R.id.calendarCenter);
        calendarRightButton = (ImageButton) findViewById(R.id.calendarRight);

        try {
            // Formatting and then parsing with a date-only pattern drops the time of day, so 14:35
            // today becomes 00:00 today.
            Date date = dateFormat.parse(dateFormat.format(new Date()));
            calendarView.setCalendarDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The year-month string must have at least two dash-separated parts. Index 0 is shown
        // before 年 and index 1 before 月.
        String[] ma = calendarView.getYearAndMonth().split("-");
        calendarCenterText.setText(ma[0] + "年" + ma[1] + "月");

        calendarLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickLeftMonth moves the calendar back one month and returns the new year-month
                // in the same dash form, so the header is rebuilt the same way.
                String[] ma = calendarView.clickLeftMonth().split("-");
                calendarCenterText.setText(ma[0] + "年" + ma[1] + "月");
            }
        });
        calendarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] ma = calendarView.clickRightMonth().split("-");
                calendarCenterText.setText(ma[0] + "年" + ma[1] + "月");
            }
        });
        calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(Date d1, Date d2, Date currentDate,
                                 List<CreateTopicInfo> list) {
                // In range mode the toast joins the two ends with 到. Otherwise it shows only the
                // tapped date.
                if (calendarView.isSelectRange()) {
                    Toast.makeText(getApplicationContext(),
                            dateFormat.format(d1) + "到" + dateFormat.format(d2),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            dateFormat.format(currentDate), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        if(null != intent) {
            subjectInfo = (SubjectInfo) intent.getSerializableExtra("subjectInfo");
        }
        topicManager = ClientApplication.getInstance().getSessionManager();
        // Kept in a field because the empty-list branch of the callback needs the user's pupilId.
        currentUser = topicManager.getLoginedUser(this);
        topicManager.loadBySubject(this, subjectInfo.subjectType, topicsListener);
    }

    /**
     * A field initializer runs before onCreate, so the listener already exists when initViews
     * passes it to the loader.
     */
    private TopicListCallback topicsListener = new TopicListCallback() {

        @Override
        public void onTopicsLoaded(List<CreateTopicInfo> list) {
            topics = list;
            // list must be non-null, because size() is called on it directly.
            if(list.size() > 0) {
                calendarView.setTopics(topics);
            } else {
                // 本地没有错题时从服务器拉取第一页
                UserInfo user = currentUser;
                TopicListRequest request = new TopicListRequest(MemoryCurveActivity.this, user.pupilId,subjectInfo.subjectType,0);
                // The reply does not come back here. It arrives in onTaskResult, which hands the
                // fetched topics to the calendar.
                sendRequest(request,MemoryCurveActivity.this);
            }
        }
    };

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onTaskResult(int mWhat, BaseRequest task) {
        switch (mWhat) {
            // Code 113 casts the task to TopicListRequest, so that code must only arrive with that
            // request type. Other codes are ignored.
            case 113:
                topics = ((TopicListRequest) task).getTopics();
                calendarView.setTopics(topics);
                break;
        }
    }

}
