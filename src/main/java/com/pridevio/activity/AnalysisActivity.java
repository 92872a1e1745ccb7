/*
 * Shows one line chart per subject with item counts for the last 7 days, the days of the current
 * month, or the last 12 months, chosen through a radio group. A drop-down menu picks the data
 * source: captured topics through TopicLoader.loadTopicsForAnalysis, or self or invite exams
 * through loadExamsByConditions. loadAnalysisData sends one asynchronous request per subject and
 * time slot, and each subject's requests share one Calendar-keyed map. The callbacks write into
 * subjectData on the UI thread. Once every subject has an entry, they post MSG_REFRESH, and
 * refreshHandler rebuilds SubjectAdapter over subjectData.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.cuotibenexam.util.ExamInfo;
import com.telbevio.cuotibenexam.util.InviteShouldSearchExamInfo;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.ExamAnalysisCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicAnalysisCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.CustomListView;
import com.pridevio.view.MyChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 报表统计
 */
public class AnalysisActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Message code for refreshHandler: MSG_REFRESH replaces the adapter so the list redraws from
     * subjectData.
     */
    private final static int MSG_REFRESH = 1;
    private final static int MSG_DISMISS = 2;

    private TextView backButton;
    private TextView titleView;
    private TextView searchButton;

    private RadioGroup modeGroup;

    /**
     * Drop-down menu entries. updateMenuSelection gives the chosen entry the pressed colour and a
     * Boolean tag of true, and resets the others to transparent with a tag of false.
     */
    private TextView errorAnalysisView;
    private TextView topicAnalysisView;
    private TextView selfExamView;
    private TextView inviteExamView;
    private TextView examResultView;
    private TextView topicMasterView;

    private View selectedView;
    /**
     * The list holds one chart row per subject. Its adapter is replaced on every MSG_REFRESH, so
     * this field always refers to the latest SubjectAdapter.
     */
    private CustomListView listView;
    private SubjectAdapter adapter;

    /**
     * The drop-down menu. The search button opens and closes it. The back button, touches on the
     * list or a chart, list item clicks and radio changes all close it.
     */
    private LinearLayout menuLayout;
    /**
     * Spinner created when switching to month or year. It is dismissed when all subjects have
     * reported, when the exam sources return early without a login, or before a new one replaces
     * it.
     */
    private Dialog progressDialog;

    /**
     * Logged-in user from the session manager. If it is null, the exam sources load nothing,
     * because their requests need pupilUsername.
     */
    private UserInfo userInfo;
    private TopicLoader dataManager;

    HashMap<Calendar, List<CreateTopicInfo>> topicInfoMap;

    /**
     * Subjects read from AppPreferences: the temporary list when no user is logged in, otherwise
     * the saved list. getView uses its order for list rows, and its size is the target of the
     * completion check in both callbacks.
     */
    List<SubjectInfo> subjects;

    // subjectName ==> analysis map
    private TreeMap<String, HashMap<Calendar, List<BaseInfo>>> subjectData =
            new TreeMap<String, HashMap<Calendar, List<BaseInfo>>>();

    /**
     * Current period and data source. loadAnalysisData reads both; getView also reads analysisMode
     * to set the chart labels.
     */
    private Event.AnalysisMode analysisMode = Event.AnalysisMode.Week;
    private Event.AnalysisMenuMode menuMode = Event.AnalysisMenuMode.TOPIC;

    /**
     * Radio id restored when a check change arrives while the menu is open. It is updated only
     * after a period change that is actually handled.
     */
    private int lastCheckedId = R.id.analysis_week;

    /**
     * Loads the layout, then initViews wires the views and starts the first data load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analysis_activity);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Click dispatcher for the back button, the search button and every menu entry.
        switch (v.getId()) {
            case R.id.btn_back:
                // With the menu open, back only closes the menu with the fade-out animation; the
                // activity finishes only when the menu is already closed.
                if (menuLayout.isShown()) {
                    Animation goOutAnimation = AnimationUtils.loadAnimation(
                            AnalysisActivity.this, R.anim.top_menu_fade_out);
                    menuLayout.startAnimation(goOutAnimation);
                    menuLayout.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            // A source entry changes menuMode first, which reloads the data, and then updates the
            // highlight and title; updateMenuSelection also closes the menu.
            case R.id.topic_analysis:
                setMenuMode(Event.AnalysisMenuMode.TOPIC);
                updateMenuSelection(topicAnalysisView);
                Toast.makeText(AnalysisActivity.this, "您已经切换到\"拍题分析\"", Toast.LENGTH_SHORT)
                        .show();
                break;
            case R.id.self_exam_analysis:
                setMenuMode(Event.AnalysisMenuMode.SELFEXAM);
                updateMenuSelection(selfExamView);
                Toast.makeText(AnalysisActivity.this, "您已经切换到\"自测分析\"", Toast.LENGTH_SHORT)
                        .show();
                break;
            // Switching to invite exams shows no toast, unlike the two entries above.
            case R.id.invite_exam_analysis:
                setMenuMode(Event.AnalysisMenuMode.INVATEEXAM);
                updateMenuSelection(inviteExamView);
                break;
            // These two entries only change the highlight and title. menuMode stays as it was, so
            // the list keeps showing the previous source's data.
            case R.id.exam_result_analysis:
                updateMenuSelection(examResultView);
                break;
            case R.id.topic_master_analysis:
                updateMenuSelection(topicMasterView);
                break;
            case R.id.error_analysis:
                // Error analysis opens its own activity. toggleMenu then closes the menu, which
                // was open because the entry was clicked inside it.
                Intent errorIntent = new Intent(AnalysisActivity.this, ErrorAnalysisActivity.class);
                startActivity(errorIntent);
                toggleMenu();
                break;
            case R.id.btn_common:
                toggleMenu();
                break;
        }
    }

    /**
     * 更新菜单中的色彩显示（更新背景色和标题）
     *
     * @param menuItem
     */
    private void updateMenuSelection(View menuItem) {
        // Every branch follows the same pattern. The chosen view gets the pressed colour when its
        // tag is null or false, and its tag becomes true; the other four become transparent with a
        // tag of false; then the title is set. A view that matches no branch only closes the menu.
        Object obj = null;
        if (menuItem.equals(topicAnalysisView)) {
            obj = topicAnalysisView.getTag();
            if (obj != null) {
                // Tags in this class are only ever set to Boolean, so the cast holds. A tag that
                // is already true skips the repaint.
                if (!(Boolean) obj) {
                    topicAnalysisView.setBackgroundColor(getResources().getColor(
                            R.color.analysis_menu_pressed_color));
                    topicAnalysisView.setTag(true);
                }
            } else {
                topicAnalysisView.setBackgroundColor(getResources().getColor(
                        R.color.analysis_menu_pressed_color));
                topicAnalysisView.setTag(true);
            }

            selfExamView
                    .setBackgroundColor(getResources().getColor(R.color.transparent));
            selfExamView.setTag(false);
            inviteExamView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            inviteExamView.setTag(false);
            examResultView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            examResultView.setTag(false);
            topicMasterView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            topicMasterView.setTag(false);

            // The title follows the selection, so the header names the analysis currently
            // highlighted.
            titleView.setText(R.string.capture_topic_analysis);

        } else if (menuItem.equals(selfExamView)) {
            obj = selfExamView.getTag();

            if (obj != null) {
                if (!(Boolean) obj) {
                    selfExamView.setBackgroundColor(getResources().getColor(
                            R.color.analysis_menu_pressed_color));
                    selfExamView.setTag(true);
                }
            } else {
                selfExamView.setBackgroundColor(getResources().getColor(
                        R.color.analysis_menu_pressed_color));
                selfExamView.setTag(true);
            }
            topicAnalysisView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            topicAnalysisView.setTag(false);
            inviteExamView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            inviteExamView.setTag(false);
            examResultView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            examResultView.setTag(false);
            topicMasterView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            topicMasterView.setTag(false);

            titleView.setText(R.string.self_exam_analysis);

        } else if (menuItem.equals(inviteExamView)) {
            obj = inviteExamView.getTag();

            if (obj != null) {
                if (!(Boolean) obj) {
                    inviteExamView.setBackgroundColor(getResources().getColor(
                            R.color.analysis_menu_pressed_color));
                    inviteExamView.setTag(true);
                }
            } else {
                inviteExamView.setBackgroundColor(getResources().getColor(
                        R.color.analysis_menu_pressed_color));
                inviteExamView.setTag(true);
            }
            topicAnalysisView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            topicAnalysisView.setTag(false);
            selfExamView
                    .setBackgroundColor(getResources().getColor(R.color.transparent));
            selfExamView.setTag(false);
            examResultView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            examResultView.setTag(false);
            topicMasterView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            topicMasterView.setTag(false);

            titleView.setText(R.string.invite_exam_analysis);

        } else if (menuItem.equals(examResultView)) {
            obj = examResultView.getTag();

            if (obj != null) {
                if (!(Boolean) obj) {
                    examResultView.setBackgroundColor(getResources().getColor(
                            R.color.analysis_menu_pressed_color));
                    examResultView.setTag(true);
                }
            } else {
                examResultView.setBackgroundColor(getResources().getColor(
                        R.color.analysis_menu_pressed_color));
                examResultView.setTag(true);
            }

            topicAnalysisView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            topicAnalysisView.setTag(false);
            selfExamView
                    .setBackgroundColor(getResources().getColor(R.color.transparent));
            selfExamView.setTag(false);
            inviteExamView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            inviteExamView.setTag(false);
            topicMasterView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            topicMasterView.setTag(false);

            titleView.setText(R.string.exam_result_analysis);

        } else if (menuItem.equals(topicMasterView)) {
            obj = topicMasterView.getTag();

            if (obj != null) {
                if (!(Boolean) obj) {
                    topicMasterView.setBackgroundColor(getResources().getColor(
                            R.color.analysis_menu_pressed_color));
                    topicMasterView.setTag(true);
                }
            } else {
                topicMasterView.setBackgroundColor(getResources().getColor(
                        R.color.analysis_menu_pressed_color));
                topicMasterView.setTag(true);
            }

            topicAnalysisView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            topicAnalysisView.setTag(false);
            selfExamView
                    .setBackgroundColor(getResources().getColor(R.color.transparent));
            selfExamView.setTag(false);
            inviteExamView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            inviteExamView.setTag(false);
            examResultView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            examResultView.setTag(false);

            titleView.setText(R.string.topic_master_analysis);
        }

        // hide the top menu
        if (menuLayout.isShown()) {

            Animation goOutAnimation = AnimationUtils.loadAnimation(
                    AnalysisActivity.this, R.anim.top_menu_fade_out);
            menuLayout.startAnimation(goOutAnimation);
            menuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens or closes the menu. On opening, the view is made visible before the fade-in starts, so
     * the animation can be seen. On closing, the fade-out starts and the view is then set to GONE.
     */
    private void toggleMenu() {
        if (menuLayout.isShown()) {
            Animation goOutAnimation = AnimationUtils.loadAnimation(
                    AnalysisActivity.this, R.anim.top_menu_fade_out);
            menuLayout.startAnimation(goOutAnimation);
            menuLayout.setVisibility(View.GONE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
            Animation enterAnimation = AnimationUtils.loadAnimation(
                    AnalysisActivity.this, R.anim.top_menu_fade_in);
            menuLayout.startAnimation(enterAnimation);
        }
    }

    /**
     * Closes the menu only when it is shown; used by list item clicks.
     */
    private void hideMenu() {
        if (menuLayout.isShown()) {
            Animation goOutAnimation = AnimationUtils.loadAnimation(
                    AnalysisActivity.this, R.anim.top_menu_fade_out);
            menuLayout.startAnimation(goOutAnimation);
            menuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * No request result is handled here; data reaches this screen through topicListener and
     * examListener.
     */
    @Override
    public void onTaskResult(int mode, BaseRequest response) {

    }

    /**
     * Order matters: views and listeners are wired first, then the session user and subjects are
     * read, the radio group is set to week and the adapter is attached, and only then is the data
     * requested.
     */
    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText(R.string.capture_topic_analysis);
        titleView.setVisibility(View.VISIBLE);

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        searchButton = (TextView) findViewById(R.id.btn_common);
        searchButton.setVisibility(View.VISIBLE);

        // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to the
        // intrinsic size first.
        Drawable buttonDrawable = getResources().getDrawable(R.drawable.ic_search_bg_black);
        buttonDrawable.setBounds(0, 0, buttonDrawable.getIntrinsicWidth(), buttonDrawable
                .getIntrinsicHeight());
        searchButton.setCompoundDrawables(null, null, buttonDrawable, null);
        searchButton.setOnClickListener(this);

        modeGroup = (RadioGroup) findViewById(R.id.top_analysis_menu);
        modeGroup.setOnCheckedChangeListener(this);
        // The group background uses drawable levels 0, 1 and 2 for the week, month and year
        // segments; onCheckedChanged updates the level on each switch.
        Drawable background = modeGroup.getBackground();
        background.setLevel(0);

        // The session manager also serves as the loader for topics and exams used by
        // loadAnalysisData.
        dataManager = ClientApplication.getInstance().getSessionManager();
        userInfo = dataManager.getLoginedUser(this);

        menuLayout = (LinearLayout) findViewById(R.id.analysis_menu);

        listView = (CustomListView) findViewById(R.id.analysis_list);

        // Clicking a row only closes the menu; rows open nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                AnalysisActivity.this.hideMenu();
            }
        });

        errorAnalysisView = (TextView) findViewById(R.id.error_analysis);
        errorAnalysisView.setOnClickListener(this);

        topicAnalysisView = (TextView) findViewById(R.id.topic_analysis);
        topicAnalysisView.setOnClickListener(this);
        // The topic entry starts highlighted to match the initial menuMode of TOPIC. Its tag of
        // true keeps updateMenuSelection from repainting it.
        topicAnalysisView.setBackgroundColor(getResources().getColor(
                R.color.analysis_menu_pressed_color));
        topicAnalysisView.setTag(true);

        // 默认进来的是展开了拍题分析的页面，所以需要把默认选择赋值
        selectedView = topicAnalysisView;

        selfExamView = (TextView) findViewById(R.id.self_exam_analysis);
        selfExamView.setOnClickListener(this);

        inviteExamView = (TextView) findViewById(R.id.invite_exam_analysis);
        inviteExamView.setOnClickListener(this);

        examResultView = (TextView) findViewById(R.id.exam_result_analysis);
        examResultView.setOnClickListener(this);

        topicMasterView = (TextView) findViewById(R.id.topic_master_analysis);
        topicMasterView.setOnClickListener(this);

        // Without a login, the temporary subject list from preferences is used instead of the
        // saved one.
        if (dataManager.getLoginedUser(this) == null) {
            subjects = AppPreferences.getInstance().getTempSubjectInfos();
        } else {
            subjects = AppPreferences.getInstance().getSubjectInfos();
        }

        // check fires onCheckedChanged when the checked id changes. Since analysisMode already
        // starts as Week, the week branch there returns before loading, so the only load is the
        // one at the end of this method.
        modeGroup.check(R.id.analysis_week);

        RadioButton yearButton = (RadioButton) findViewById(R.id.analysis_year);

        // Derives the period from the checked button, which is week right after the call above.
        if (modeGroup.getCheckedRadioButtonId() == R.id.analysis_week) {
            analysisMode = Event.AnalysisMode.Week;
        } else if (modeGroup.getCheckedRadioButtonId() == R.id.analysis_month) {
            analysisMode = Event.AnalysisMode.Month;
        } else {
            analysisMode = Event.AnalysisMode.Year;
        }

        // menuMode starts as TOPIC, so this branch creates the initial adapter over the still
        // empty subjectData.
        if (menuMode == Event.AnalysisMenuMode.TOPIC) {
            adapter = new SubjectAdapter(this, subjectData);
        } else if (menuMode == Event.AnalysisMenuMode.SELFEXAM) {
        }

        listView.setAdapter(adapter);
        // Any touch on the list closes an open menu. Returning true consumes the event before the
        // list's own handling, so the list does not process these touches itself.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (menuLayout.isShown()) {
                    Animation goOutAnimation = AnimationUtils.loadAnimation(
                            AnalysisActivity.this, R.anim.top_menu_fade_out);
                    menuLayout.startAnimation(goOutAnimation);
                    menuLayout.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // Starts the first round of requests; their callbacks replace the adapter once each
        // subject has data.
        loadAnalysisData();
    }

    /**
     * Switching to a different source asks the radio group to check week. That check may re-enter
     * onCheckedChanged, which closes an open menu. The period is then forced to Week and the data
     * is reloaded for the new source.
     */
    public void setMenuMode(Event.AnalysisMenuMode menuMode) {
        if (this.menuMode != null) {
            if (this.menuMode != menuMode) {
                modeGroup.check(R.id.analysis_week);
            }
        }
        this.menuMode = menuMode;
        this.analysisMode = Event.AnalysisMode.Week;
        loadAnalysisData();
    }

    /**
     * Each call starts a new round. subjectData is emptied, then one asynchronous request is sent
     * for every subject and every slot (7 days, the days of the current month, or 12 months). Each
     * subject gets a fresh map that all its requests fill, keyed by the slot's Calendar.
     */
    private void loadAnalysisData() {

        // Clearing is required so that the completion check in the callbacks counts only subjects
        // answered in this round.
        if (subjectData != null) {
            subjectData.clear();
        }

        // Both exam sources query by the user's pupilUsername. Without a login, the list is
        // refreshed with the empty data and any spinner is closed.
        if (menuMode != Event.AnalysisMenuMode.TOPIC && userInfo == null) {
            refreshHandler.sendEmptyMessage(MSG_REFRESH);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }

        if (menuMode == Event.AnalysisMenuMode.TOPIC) {

            // With no subject list, no requests are sent for the topic source.
            if (subjects != null) {
                if (analysisMode == Event.AnalysisMode.Week) {
                    // Calendar is lenient, so a day number below 1 rolls back into the previous
                    // month. On the 3rd of a month that follows a 28-day month, 3 - 6 = -3 becomes
                    // the 25th of the previous month.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 6);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int month = calendar.get(Calendar.MONTH);
                    int year = calendar.get(Calendar.YEAR);

                    for (int j = 0; j < subjects.size(); j++) {
                        HashMap<Calendar, List<BaseInfo>> analysisMap = new HashMap<Calendar, List<BaseInfo>>();
                        // Each slot starts from now, goes back 6 days, then forward i days. On the
                        // 3rd (after a 28-day month), i = 0 gives the previous month's 25th and i
                        // = 6 gives today; 25 + 6 = 31 rolls over to the 3rd. The time of day
                        // stays at the current time.
                        for (int i = 0; i < 7; i++) {
                            Calendar calendarTmp = Calendar.getInstance();
                            calendarTmp.set(Calendar.DAY_OF_MONTH, calendarTmp.get
                                    (Calendar.DAY_OF_MONTH) - 6);
                            calendarTmp.set(Calendar.DAY_OF_MONTH, calendarTmp.get
                                    (Calendar.DAY_OF_MONTH) + i);

                            // Results arrive in topicListener, which stores them in this subject's
                            // analysisMap and registers the subject in subjectData. This branch
                            // adds nothing to subjectData up front, so subjects appear only as
                            // their answers arrive.
                            dataManager.loadTopicsForAnalysis(this, subjects.get(j), calendarTmp,topicListener, analysisMap, analysisMode);
                        }
                    }
                } else if (analysisMode == Event.AnalysisMode.Month) {
                    // The month view covers maxDay days ending today, where maxDay is the length
                    // of the current month. On the 15th of a 30-day month, 15 - 30 + 1 = -14 rolls
                    // back to the 17th of the previous month (when that month has 31 days), and
                    // slot 29 is today.
                    Calendar calendar = Calendar.getInstance();
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DAY_OF_MONTH, day - maxDay + 1);
                    day = calendar.get(Calendar.DAY_OF_MONTH);

                    for (int j = 0; j < subjects.size(); j++) {
                        HashMap<Calendar, List<BaseInfo>> analysisMap = new HashMap<Calendar, List<BaseInfo>>();
                        for (int i = 0; i < maxDay; i++) {
                            Calendar calendarTmp = Calendar.getInstance();
                            calendarTmp.set(Calendar.DAY_OF_MONTH, calendarTmp.get
                                    (Calendar.DAY_OF_MONTH) - maxDay + 1);
                            calendarTmp.set(Calendar.DAY_OF_MONTH, calendarTmp.get
                                    (Calendar.DAY_OF_MONTH) + i);

                            dataManager.loadTopicsForAnalysis(this, subjects.get(j), calendarTmp,
                                    topicListener, analysisMap,analysisMode);
                        }
                    }
                } else {
                    // The year view covers 12 months ending with the current one. Each slot goes
                    // back 11 months, then forward i. In May, 4 - 11 = -7 rolls back to June of
                    // the previous year for i = 0, and i = 11 is this May.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 12);
                    int month = calendar.get(Calendar.MONTH);

                    for (int j = 0; j < subjects.size(); j++) {
                        HashMap<Calendar, List<BaseInfo>> analysisMap = new HashMap<Calendar, List<BaseInfo>>();
                        for (int i = 0; i < 12; i++) {
                            Calendar calendarTmp = Calendar.getInstance();
                            calendarTmp.set(Calendar.MONTH, calendarTmp.get(Calendar.MONTH) - 11);
                            calendarTmp.set(Calendar.MONTH, calendarTmp.get(Calendar.MONTH) + i);

                            dataManager.loadTopicsForAnalysis(this, subjects.get(j), calendarTmp,
                                    topicListener, analysisMap,analysisMode);
                        }
                    }
                }
            }

        } else if (menuMode == Event.AnalysisMenuMode.SELFEXAM) {

            // The same parms map goes with every exam request. examType selects self exams,
            // examPupil is the logged-in pupil, and subjectType is overwritten for each subject
            // before its requests are sent.
            HashMap<String, String> parms = new HashMap<String, String>();
            parms.put("examType", "selfexam");
            parms.put("examPupil", userInfo.pupilUsername);

            //最近的一周数据
            if (analysisMode == Event.AnalysisMode.Week) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 6);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                for (int j = 0; j < subjects.size(); j++) {
                    HashMap<Calendar, List<BaseInfo>> analysisMap = new HashMap<Calendar, List<BaseInfo>>();
                    // Unlike the topic branch, each subject's map is put into subjectData before
                    // its requests are sent.
                    subjectData.put(subjects.get(j).subjectName, analysisMap);

                    for (int i = 0; i < 7; i++) {
                        Calendar calendarTmp = Calendar.getInstance();

                        calendarTmp.set(Calendar.DAY_OF_MONTH, calendarTmp.get
                                (Calendar.DAY_OF_MONTH) - 6);
                        calendarTmp.set(Calendar.DAY_OF_MONTH, calendarTmp.get
                                (Calendar.DAY_OF_MONTH) + i);
                        parms.put("subjectType", subjects.get(j).subjectName);

                        // Exam results arrive in examListener, which stores each slot's list in
                        // the analysisMap passed here.
                        dataManager.loadExamsByConditions(this, parms, subjects.get(j), calendarTmp,
                                examListener, analysisMode,analysisMap);
                    }
                }
            }
            //最近的一个月数据
            else if (analysisMode == Event.AnalysisMode.Month) {

                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_MONTH, day - maxDay + 1);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                for (int j = 0; j < subjects.size(); j++) {
                    HashMap<Calendar, List<BaseInfo>> analysisMap = new HashMap<Calendar, List<BaseInfo>>();
                    subjectData.put(subjects.get(j).subjectName, analysisMap);

                    for (int i = 0; i < maxDay; i++) {
                        Calendar calendarTmp = Calendar.getInstance();

                        calendarTmp.set(Calendar.DAY_OF_MONTH, calendarTmp.get
                                (Calendar.DAY_OF_MONTH) - maxDay + 1);
                        calendarTmp.set(Calendar.DAY_OF_MONTH, calendarTmp.get
                                (Calendar.DAY_OF_MONTH) + i);
                        parms.put("subjectType", subjects.get(j).subjectName);

                        dataManager.loadExamsByConditions(this, parms, subjects.get(j), calendarTmp,
                                examListener,analysisMode,analysisMap);
                    }
                }

            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 12);
                int month = calendar.get(Calendar.MONTH);

                for (int j = 0; j < subjects.size(); j++) {
                    HashMap<Calendar, List<BaseInfo>> analysisMap = new HashMap<Calendar, List<BaseInfo>>();
                    subjectData.put(subjects.get(j).subjectName, analysisMap);

                    for (int i = 0; i < 12; i++) {
                        Calendar calendarTmp = Calendar.getInstance();

                        calendarTmp.set(Calendar.MONTH, calendarTmp.get(Calendar.MONTH) - 11);
                        calendarTmp.set(Calendar.MONTH, calendarTmp.get(Calendar.MONTH) + i);
                        parms.put("subjectType", subjects.get(j).subjectName);

                        dataManager.loadExamsByConditions(this, parms, subjects.get(j), calendarTmp,
                                examListener, analysisMode,analysisMap);
                    }
                }
            }
        } else if (menuMode == Event.AnalysisMenuMode.INVATEEXAM) {
            // Same slot layout as the self-exam branch above, but examType asks for invite exams.
            HashMap<String, String> parms = new HashMap<String, String>();
            parms.put("examType", "pupilinvite");
            parms.put("examPupil", userInfo.pupilUsername);

            //最近的一周数据
            if (analysisMode == Event.AnalysisMode.Week) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 6);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                for (int j = 0; j < subjects.size(); j++) {
                    HashMap<Calendar, List<BaseInfo>> analysisMap = new HashMap<Calendar, List<BaseInfo>>();
                    subjectData.put(subjects.get(j).subjectName, analysisMap);

                    for (int i = 0; i < 7; i++) {
                        Calendar calendarTmp = Calendar.getInstance();

                        calendarTmp.set(Calendar.DAY_OF_MONTH, calendarTmp.get
                                (Calendar.DAY_OF_MONTH) - 6);
                        calendarTmp.set(Calendar.DAY_OF_MONTH, calendarTmp.get
                                (Calendar.DAY_OF_MONTH) + i);
                        parms.put("subjectType", subjects.get(j).subjectName);

                        dataManager.loadExamsByConditions(this, parms, subjects.get(j), calendarTmp,
                                examListener, analysisMode,analysisMap);
                    }
                }
                //最近的一个月数据
            } else if (analysisMode == Event.AnalysisMode.Month) {

                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_MONTH, day - maxDay + 1);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                for (int j = 0; j < subjects.size(); j++) {
                    HashMap<Calendar, List<BaseInfo>> analysisMap = new HashMap<Calendar, List<BaseInfo>>();
                    subjectData.put(subjects.get(j).subjectName, analysisMap);

                    for (int i = 0; i < maxDay; i++) {
                        Calendar calendarTmp = Calendar.getInstance();

                        calendarTmp.set(Calendar.DAY_OF_MONTH, calendarTmp.get
                                (Calendar.DAY_OF_MONTH) - maxDay + 1);
                        calendarTmp.set(Calendar.DAY_OF_MONTH, calendarTmp.get
                                (Calendar.DAY_OF_MONTH) + i);
                        parms.put("subjectType", subjects.get(j).subjectName);

                        dataManager.loadExamsByConditions(this, parms, subjects.get(j), calendarTmp,
                                examListener, analysisMode,analysisMap);
                    }
                }

            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 12);
                int month = calendar.get(Calendar.MONTH);

                for (int j = 0; j < subjects.size(); j++) {
                    HashMap<Calendar, List<BaseInfo>> analysisMap = new HashMap<Calendar, List<BaseInfo>>();
                    subjectData.put(subjects.get(j).subjectName, analysisMap);

                    for (int i = 0; i < 12; i++) {
                        Calendar calendarTmp = Calendar.getInstance();

                        calendarTmp.set(Calendar.MONTH, calendarTmp.get(Calendar.MONTH) - 11);
                        calendarTmp.set(Calendar.MONTH, calendarTmp.get(Calendar.MONTH) + i);
                        parms.put("subjectType", subjects.get(j).subjectName);

                        dataManager.loadExamsByConditions(this, parms, subjects.get(j), calendarTmp,
                                examListener, analysisMode,analysisMap);
                    }
                }
            }
        }
    }

    @Override
    public void initData() {
    }

    /**
     * Handles a period change from the radio group. The group background level is updated, and
     * data is reloaded only when the period really changes. Month and year also show a spinner,
     * because they send more requests (up to 31 or 12 per subject, against 7 for the week).
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        Log.d("dev_user", "--------------checkedId:" + checkedId);

        // A check change while the menu is open is treated as a tap to close the menu. The
        // previous button is checked again, which re-enters this method with the menu already
        // hidden.
        if (menuLayout.isShown()) {
            Animation goOutAnimation = AnimationUtils.loadAnimation(
                    AnalysisActivity.this, R.anim.top_menu_fade_out);
            menuLayout.startAnimation(goOutAnimation);
            menuLayout.setVisibility(View.GONE);
            modeGroup.check(lastCheckedId);

            return;
        }

        if (checkedId == R.id.analysis_week) {
            Drawable background = modeGroup.getBackground();
            background.setLevel(0);
            // Returning when the period is unchanged avoids a second reload. It also leaves
            // lastCheckedId as it was.
            if (analysisMode != Event.AnalysisMode.Week) {
                analysisMode = Event.AnalysisMode.Week;
            } else {
                return;
            }

            loadAnalysisData();

        } else if (checkedId == R.id.analysis_month) {
            Drawable background = modeGroup.getBackground();
            background.setLevel(1);
            if (analysisMode != Event.AnalysisMode.Month) {
                analysisMode = Event.AnalysisMode.Month;
            } else {
                return;
            }

            // An existing spinner is dismissed before a new one replaces the reference, so none is
            // left on screen without a handle.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = DialogHelper.createRotateDialog(this);
            progressDialog.show();
            loadAnalysisData();

        } else {
            Drawable background = modeGroup.getBackground();
            background.setLevel(2);
            if (analysisMode != Event.AnalysisMode.Year) {
                analysisMode = Event.AnalysisMode.Year;
            } else {
                return;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = DialogHelper.createRotateDialog(this);
            progressDialog.show();
            loadAnalysisData();
        }

        // Reached only after a period change that started a reload.
        lastCheckedId = checkedId;
    }

    /**
     * 自定义的ViewHolder
     */
    class ViewHolder {
        /**
         * Holds the two views of an analysis_item row. getView creates a new holder on every call
         * and looks the views up again.
         */
        public TextView subjectView;
        public MyChartView chartView;
    }

    /**
     * One row per subject, each holding a line chart. itemData is the activity's own subjectData
     * map, not a copy, so later puts made by the callbacks are visible to this adapter.
     */
    class SubjectAdapter extends BaseAdapter {
        private TreeMap<String, HashMap<Calendar, List<BaseInfo>>> itemData = null;

        private Context context = null;

        /**
         * Subject names in the order of subjects, keeping only those that have an entry in
         * itemData; rebuilt by refreshSubjectNames.
         */
        private List<String> subjectNames = new ArrayList<String>();

        private LayoutInflater inflater; // 视图容器

        public SubjectAdapter(Context _context,
                              TreeMap<String, HashMap<Calendar, List<BaseInfo>>> dataTmp) {
            context = _context;
            if (itemData != null) {
                itemData.clear();
            }
            itemData = dataTmp;

            refreshSubjectNames();

            inflater = LayoutInflater.from(context);
        }

        /**
         * For each subject in turn, scans every itemData entry and adds the names that match. The
         * result follows the order of subjects, not the sorted order of the TreeMap.
         */
        public void refreshSubjectNames() {
            subjectNames.clear();

            for (int i = 0; i < subjects.size(); i++) {
                SubjectInfo subjectInfo = subjects.get(i);
                Set keys = itemData.entrySet();
                Iterator iterator = keys.iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, HashMap<Calendar, List<BaseInfo>>> entry = (Map.Entry<String,
                            HashMap<Calendar, List<BaseInfo>>>) iterator.next();
                    String subjectName = entry.getKey();

                    if (subjectInfo.subjectName.equals(subjectName)) {
                        subjectNames.add(subjectName);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // The row count is the number of subjects that already have data. Before the first
            // callback of a round, the list is therefore empty.
            return itemData != null ? itemData.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            if (itemData != null && itemData.size() > 0) {
            }
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Builds a subject's chart. The row position indexes subjects for the name. Each slot's
         * list size becomes a point, and the largest size sets the scale.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();

            // Only the inflated layout is reused; the views are looked up on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.analysis_item, null);
            }
            holder.subjectView = (TextView) convertView.findViewById(R.id.analysis_subject);
            holder.chartView = (MyChartView) convertView.findViewById(R.id.analysis_view);

            HashMap<Calendar, Integer> chartData = new HashMap<Calendar, Integer>();
            HashMap<Calendar, List<BaseInfo>> itemDataMap;

            int maxValue = 0;
            String subjectName = subjects.get(position).subjectName;
            holder.subjectView.setText(subjectName);

            // A null map means this subject has not answered yet; an empty map then draws no
            // points, and the default scale applies.
            itemDataMap = itemData.get(subjectName);

            if (itemDataMap != null) {
                // The chart also receives the raw per-slot lists, not just the counts.
                holder.chartView.setTopicInfos(itemDataMap);
            } else {
                itemDataMap = new HashMap<>();
            }

            int size;

            // Converts lists to counts. For example, slots holding 3 and 0 items give chartData
            // values of 3 and 0 and a maxValue of 3.
            for (Map.Entry<Calendar, List<BaseInfo>> entry : itemDataMap.entrySet()) {
                Calendar key = entry.getKey();
                size = entry.getValue().size();
                chartData.put(key, size);

                if (maxValue < size)
                    maxValue = size;
            }

            // Week labels every point, and month labels every sixth day because there are up to 31
            // points. Year switches the chart to month mode and uses the month suffix.
            if (analysisMode == Event.AnalysisMode.Week) {

                holder.chartView.setChartData(chartData, 10, 2, "日", "道",
                        false);
                holder.chartView.setLabelInterval(1);
                holder.chartView.setMonthMode(false);

            } else if (analysisMode == Event.AnalysisMode.Month) {

                holder.chartView.setChartData(chartData, 10, 2, "日", "\u9053\u0081\u0093",
                        false);
                holder.chartView.setLabelInterval(6);
                holder.chartView.setMonthMode(false);

            } else if (analysisMode == Event.AnalysisMode.Year) {

                holder.chartView.setChartData(chartData, 10, 2, "月", "道",
                        false);
                holder.chartView.setLabelInterval(1);
                holder.chartView.setMonthMode(true);
            }


            // The Y axis spans at least 20 in steps of 5. Larger values use the maximum itself
            // with a fifth of it as the step, for example 37 gives a step of 37 / 5 = 7 by integer
            // division.
            if (maxValue <= 20) {
                holder.chartView.setMaxValue(20);
                holder.chartView.setStep(5);
            } else {
                holder.chartView.setMaxValue(maxValue);
                holder.chartView.setStep(maxValue / 5);
            }

            holder.chartView.setOffsetY(15);
            holder.chartView.setBottomMargin(50);
            holder.chartView.setStyle(MyChartView.Mstyle.Line);
            // 分析图表
            holder.chartView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (menuLayout.isShown()) {
                        Animation goOutAnimation = AnimationUtils.loadAnimation(
                                AnalysisActivity.this, R.anim.top_menu_fade_out);
                        menuLayout.startAnimation(goOutAnimation);
                        menuLayout.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
            return convertView;
        }
    }

    /**
     * Receives exam results for one subject and one slot. Its work moves to the UI thread so that
     * the map updates and the adapter refresh run there.
     */
    private ExamAnalysisCallback examListener = new ExamAnalysisCallback() {
        @Override
        public void onExamsAnalyzed(final List<BaseInfo> infos,
                                  final SubjectInfo subjectInfo,final HashMap<Calendar, List<BaseInfo>> analysisMapCopy,
                                  final Calendar day) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The slot's list goes into the map shared by that subject's requests, and the
                    // subject is registered in subjectData.
                    analysisMapCopy.put(day, infos);
                    subjectData.put(subjectInfo.subjectName, analysisMapCopy);
                    // Once subjectData holds as many entries as there are subjects, every further
                    // callback posts another refresh, so charts fill in as the remaining slots
                    // arrive. With 3 subjects, the first refresh comes once all three names are
                    // present.
                    if (subjectData.size() == subjects.size()) {
                        refreshHandler.sendEmptyMessage(MSG_REFRESH);

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }

        @Override
        public void onInviteExamsLoaded(List<InviteShouldSearchExamInfo> infos) {

        }

        @Override
        public void onExamsLoaded(List<ExamInfo> infos) {

        }
    };

    /**
     * Receives topic results for one subject and one slot. It keeps the same completion rule as
     * examListener and also runs on the UI thread.
     */
    private TopicAnalysisCallback topicListener = new TopicAnalysisCallback() {
        @Override
        public void onTopicsLoaded(List<CreateTopicInfo> infos) {
        }

        @Override
        public void onTopicsLoaded(final List<BaseInfo> infos,   final Calendar day,
                                       final SubjectInfo subjectInfo, final HashMap<Calendar, List<BaseInfo>> analysisMap) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //map的put方法内部的key不相同应放到一个map里面
                    analysisMap.put(day, infos);
                    subjectData.put(subjectInfo.subjectName, analysisMap);
                    // Logs the slot's item count for debugging.
                    Log.d("dev_user", "---------------infos .size:" + infos.size());
                    if (subjectData.size() == subjects.size()) {
                        refreshHandler.sendEmptyMessage(MSG_REFRESH);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    };

    /**
     * Created with the activity's thread looper, so refreshes run on the main thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_REFRESH: {
                    // The old adapter is notified, then a new one is built over the same
                    // subjectData, so its subject-name list is rebuilt and the list binds to it
                    // again.
                    adapter.notifyDataSetChanged();
                    adapter = new SubjectAdapter(AnalysisActivity.this, subjectData);
                    listView.setAdapter(adapter);

                }

                break;
            }
        }
    };
}
