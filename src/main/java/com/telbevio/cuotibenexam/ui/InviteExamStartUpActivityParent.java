/*
 * Lets a parent set up an invite exam by filling a form of selection rows: subject, knowledge
 * points, topic type, error analysis, importance, error count, presentation, test count and
 * question type. Tapping a row starts a picker activity for a result, and onActivityResult writes
 * the picked text into the row, into the extras map and into inviteExamInfo. Picking a subject
 * loads that subject's sort data through TopicLoader. subjectDataListener turns that data into
 * knowledgeTree, or falls back to a KnowledgePointsRequest whose answer arrives in onTaskResult.
 * When launched with an ExamInfo under "content", showExamInfo fills the rows after all views are
 * bound. The invite button uploads inviteExamInfo, stores it locally and closes the screen.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.cuotibenexam.util.ExamInfo;
import com.telbevio.cuotibenexam.util.ExamInfoUploadTask;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.KnowledgePointSelectActivity;
import com.pridevio.activity.SubjectSelectActivity;
import com.pridevio.activity.TimePickerActivity;
import com.pridevio.adapter.TreeAdapter;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TreeNode;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.model.IData;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.model.SearchResponseData;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.KnowledgePointsRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.ComboBox;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 邀约考试启动页面(家长)
 */
public class InviteExamStartUpActivityParent extends BaseActivity {

    public ImageView topicView;
    /**
     * 头部
     */
    private TextView backButton;
    private TextView titleView;

    //发起邀约
    private TextView modifyView;

    //预览考试
    private TextView agreedView;

    //开始考试
    private TextView startExamView;

    //开始时间
    private TextView startTimeView;
    //结束时间
    private TextView endTimeView;

    /**
     * 科目选择布局
     */
    public RelativeLayout subjectSelectLayout;
    /**
     * 知识点选择布局
     */
    public RelativeLayout knowledgeSelectLayout;
    /**
     * 错题类型选择布局
     */
    public RelativeLayout topicTypeSelectLayout;
    /**
     * 错误分析选择布局
     */
    public RelativeLayout errorAnalyseSelectLayout;
    /**
     * 重要程度选择布局
     */
    public RelativeLayout importanceSelectLayout;
    /**
     * 错题次数选择布局
     */
    public RelativeLayout errorCountSelectLayout;
    /**
     * (出卷）：题目呈现选择布局
     */
    public RelativeLayout presentSelectLayout;
    /**
     * (出卷）：试题数量选择布局
     */
    public RelativeLayout testCountSelectLayout;
    /**
     * (自主出卷）：题型选择布局
     */
    public RelativeLayout selfExamQuestionTypeLayout;
    public EditText fieldEditText;

    public ImageButton fieldImageButton;
    public TextView fieldTextView;


    /**
     * 下拉选择框
     */
    private ComboBox subjectCombo;
    private ComboBox gradeCombo;
    private ComboBox sortCombo;
    private ComboBox termCombo;
    private ComboBox typeCombo;
    private ComboBox difficultyCombo;

    // 显示科目选择
    private TextView subjectTextView;

    /**
     * 显示科目
     */
    private TextView subjectView;

    /**
     * Shows the chosen knowledge points, comma joined, taken either from the knowledge picker
     * result or from inviteExamKnowledge of a passed-in exam.
     */
    private TextView topicKnowledgeView;

    /**
     * Shows the chosen topic types as comma-joined text; it is filled from the picker result whose
     * first item is the first topic-type label, or from inviteTopicType.
     */
    private TextView topicTypeView;

    /**
     * 显示错误分析
     */
    private TextView errorAnalyseView;

    /**
     * 显示重要程度
     */
    private TextView importanceView;


    /**
     * 显示错题次数
     */
    private TextView errorCountView;
    /**
     * 显示题目呈现
     */
    private TextView presentCountView;
    /**
     * 选择试题数量
     */
    private TextView testCountView;


    /**
     * 更多选项
     */
    private TextView moreOptionsView;
    /**
     * Collapsible block of extra options; onClick flips it between GONE and VISIBLE when the
     * more-options text is tapped.
     */
    private LinearLayout detailOptionsLayout;

    /**
     * Key/value filter settings sent as the "content" extra to the begin and preview activities;
     * keys written here are subjectType, knowledgePoint, topicType, faultAnilysis, importance,
     * errorNum and topicCategory.
     */
    private HashMap<String, String> extras = new HashMap<String, String>();

    /**
     * Reset to empty at the start of every onActivityResult and rebuilt from the returned list, so
     * the initial value is not read by the result handling.
     */
    private String selectedText = "全部";
    /**
     * Subject handed to KnowledgePointSelectActivity; it is set only when a subject pick leads to
     * loadItemDefineSorts, and stays null before that.
     */
    private SubjectInfo selectedSubject;
    /**
     * Display name of the chosen subject, sent as the "subjectInfo" extra to the begin and preview
     * screens; null until a subject is picked or an exam is shown.
     */
    private String subjectName = null;

    // Activity
    private Activity activity;
    private String unusedText;
    /**
     * Question-type filter code: empty for the first entry of R.array.question_types,
     * "singleOption" for the second, "otherOption" for any other entry.
     */
    private String topicCategory;
    private TextView questionTypeView;

    /**
     * 保存框中选择的条目
     */
    private List<String> selectedItems;

    /**
     * Logged-in user from TopicLoader; its pupilId forms the exam key and its grade picks which
     * sort data and knowledge points are loaded.
     */
    private UserInfo userInfo;
    private TreeAdapter adapter;
    /**
     * Root nodes of the knowledge-point tree built from flat sort data; it stays null until a
     * subject's data arrives, and is passed as is to the knowledge picker.
     */
    private List<TreeNode> knowledgeTree;
    /**
     * Shared TopicLoader from the application, used for the login user, local exam insert and
     * sort-data loading.
     */
    private TopicLoader appManager;
    private boolean isAllSelect;
    /**
     * Fresh CreateTopicInfo made in onCreate; its fields only decide the starting text and colour
     * of each row.
     */
    private CreateTopicInfo topicInfo;
    /**
     * Exam passed in through the "content" extra; when present it replaces inviteExamInfo and is
     * shown in the rows.
     */
    private ExamInfo examInfo;

    /**
     * Exam record built up by each picker result and uploaded on invite; if an exam is passed in,
     * this points to that same object, so edits go into it.
     */
    private ExamInfo inviteExamInfo = new ExamInfo();

    //邀约考试页面家长端标志位
    boolean inviteMode = true;


    //开始的时间
    private long startTimeMillis;


    //结束的时间
    private long endTimeMillis;

    /**
     * 选择时间
     */
    private static final int REQUEST_START_TIME = 9;

    /**
     * Together with REQUEST_START_TIME, marks time-picker results, which onActivityResult handles
     * apart from the other pickers.
     */
    private static final int REQUEST_END_TIME = 10;

    /**
     * Binds every view and listener. isInvite must be read from the intent before the picker
     * listeners are set, because it decides whether they are set at all. showExamInfo runs last
     * because it writes into views that are found earlier.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All later findViewById calls depend on this layout being set first.
        setContentView(R.layout.startup_invite_activity_forparent);
        topicView = (ImageView) findViewById(R.id.topic_view);
        // Kept so the anonymous listeners below can start activities and finish this screen.
        activity = this;


        startExamView = (TextView) findViewById(R.id.start_exam);
        // Starting the exam is hidden on this screen, though its listener is still wired.
        startExamView.setVisibility(View.GONE);
        topicInfo = new CreateTopicInfo();
        appManager = ClientApplication.getInstance().getTopicLoader();
        // userInfo may come back null; the grade lookups check for that, and the invite click
        // reads pupilId from it.
        userInfo = appManager.getLoginedUser((Context) this);

        // Opens the exam screen with the subject name and the current extras map as filters.
        startExamView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, AllExamBeginActivity.class);
                        Log.v("devtrace", "mBeginExam onClick " + extras.toString());
                        Log.v("devtrace", "mBeginExam onClickmBegin " + subjectName);
                        intent.putExtra("subjectInfo", subjectName);
                        intent.putExtra("content", extras);
                        activity.startActivity(intent);
                    }
                });
        agreedView = (TextView) findViewById(R.id.agreed);
        // The preview button is hidden too, while keeping a listener that passes the same extras
        // as the start button.
        agreedView.setVisibility(View.GONE);
        agreedView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, AllExamPreViewActivity.class);
                        Log.v("devtrace", "mPreExam onClick " + extras.toString());
                        intent.putExtra("subjectInfo", subjectName);
                        intent.putExtra("content", extras);
                        activity.startActivity(intent);
                    }
                });

        modifyView = (TextView) findViewById(R.id.modify);

        // isInvite gates every picker listener below; examInfo, if present, is shown at the end of
        // onCreate.
        if (getIntent() != null) {
            isInvite = getIntent().getBooleanExtra("isInvite", false);
            examInfo = (ExamInfo) getIntent()
                    .getSerializableExtra("content");
        }


        if (inviteMode) {
            // Relabels the modify button as the invite action in invite mode.
            modifyView.setText("发起邀约");
        }

        modifyView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Subject is the only required field: an empty subject text shows a toast
                        // and nothing is uploaded.
                        if (TextUtils.isEmpty(subjectView.getText().toString())) {
                            Toast.makeText(activity, "请选择科目！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (inviteMode) {
                                Toast.makeText(
                                        activity,
                                        "成功发起一邀约考试",
                                        Toast.LENGTH_LONG)
                                        .show();
                                //需要上传到服务器，并且插入数据库
                                inviteExamInfo.mexamTimeDate = CommonUtils.getCurrentTimeString();
                                // Type and status mark this as a parent-sent exam that has not
                                // been taken yet.
                                inviteExamInfo.mexamType = "parentinvite";
                                // Key is pupilId, then the literal "parentinvite", then the
                                // current time string, so two invites from one pupil differ only
                                // by their time text.
                                inviteExamInfo.mexamKey = userInfo.pupilId + "parentinvite" + CommonUtils.getCurrentTimeString();
                                inviteExamInfo.mexamStatus = "notexam";
                                // Exam time is the start of today in millis, not the current
                                // moment.
                                inviteExamInfo.mexamTime = CommonUtils.getTodayStartMillis();
                                Log.v("devtrace", "mInviteExamInfo.mexamTime" + inviteExamInfo.mexamTime);
                                //上传邀约考试数据
                                ExamInfoUploadTask examInfoUploadTask = new ExamInfoUploadTask(inviteExamInfo, userInfo);
                                // Upload and local insert both start here, and the screen closes
                                // at once, without waiting for the upload to finish.
                                sendRequest(examInfoUploadTask, InviteExamStartUpActivityParent.this);
                                // Stores the same exam record in the local database, passing false
                                // as the flag.
                                appManager.insertExam(activity, inviteExamInfo, false);
                                //邀约完之后关闭当前界面
                                activity.finish();
                            }
                        }
                    }
                });

        startTimeView = (TextView) findViewById(R.id.start_time);
        // Default range start comes from CommonUtils.getLastMonthDate, shown until a time picker
        // returns.
        startTimeView.setText(CommonUtils.getLastMonthDate());

        // Time pickers are only clickable when the screen was not opened with isInvite set.
        if (!isInvite) {
            startTimeView
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(InviteExamStartUpActivityParent.this,
                                    TimePickerActivity.class);
                            startActivityForResult(intent, REQUEST_START_TIME);
                        }
                    });
        }
        endTimeView = (TextView) findViewById(R.id.end_time);
        // Default end is today formatted as yyyy-MM-dd; that string is exactly ten characters, so
        // the substring keeps it whole.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String current_date = format.format(new Date());
        endTimeView.setText(current_date.substring(0, 10));

        if (!isInvite) {
            endTimeView
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(InviteExamStartUpActivityParent.this,
                                    TimePickerActivity.class);
                            startActivityForResult(intent, REQUEST_END_TIME);
                        }
                    });
        }


        backButton = (TextView) findViewById(R.id.btn_back);

        backButton.setVisibility(View.VISIBLE);

        backButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });

        titleView = (TextView) findViewById(R.id.txt_title);
        // Title reads as the invite-exam heading, fixed for this screen.
        titleView.setText("邀约考试");
        titleView.setVisibility(View.VISIBLE);


        /**
         * 选择科目
         */
        subjectSelectLayout = (RelativeLayout) findViewById(R.id.subject_select_layout);

        // Each selection row below gets a click listener only when not opened with isInvite, so a
        // shown invite is read-only.
        if (!isInvite) {
            subjectSelectLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, SubjectSelectActivity.class);
                            // 将全部科目名称写入到intent中
                            List<SubjectInfo> list = AppPreferences.getInstance().getSubjectInfos();
                            if (list != null) {
                                ArrayList<String> selectedItems = new ArrayList<String>();
                                for (int i = 0; i < list.size(); i++) {
                                    selectedItems.add(list.get(i).subjectName);
                                }
                                intent.putStringArrayListExtra("select_items", selectedItems);
                            }
                            // Single choice with request code 33, which onActivityResult treats as
                            // the subject result.
                            intent.putExtra("multiple_choice", false);
                            activity.startActivityForResult(intent, 33);
                            activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                        }
                    });
        }

        subjectView = (TextView) subjectSelectLayout.findViewById(R.id.topic_subject);
        // If topicInfo names a subject type, the matching stored subject name is shown; on several
        // matches the last one wins.
        if (!TextUtils.isEmpty(topicInfo.mSubjectType)) {
            List<SubjectInfo> list = AppPreferences.getInstance().getSubjectInfos();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).subjectType.equals(topicInfo.mSubjectType)) {
                    subjectView.setText(list.get(i).subjectName);
                }
            }
            // Selected colour when there is a value, default item colour otherwise; the same
            // pattern is repeated for each row below.
            subjectView.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            subjectView.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }


        /**
         * 选择知识点
         */
        knowledgeSelectLayout = (RelativeLayout) findViewById(R.id.knowledge_select_layout);

        if (!isInvite) {
            knowledgeSelectLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, KnowledgePointSelectActivity.class);
                            Bundle bundle = new Bundle();
                            // Passes the current tree and subject; both are null until a subject
                            // has loaded, so the picker then gets nulls.
                            bundle.putSerializable("knowledge_point", (Serializable) knowledgeTree);
                            bundle.putSerializable("subjectInfo", selectedSubject);
                            intent.putExtras(bundle);
                            // Request code 22 routes the result to the knowledge-point branch.
                            startActivityForResult(intent, 22);
                            overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                        }
                    });
        }
        topicKnowledgeView = (TextView) knowledgeSelectLayout.findViewById(R.id.topic_knowledge);
        if (!TextUtils.isEmpty(topicInfo.mKnowledgePoint)) {
            topicKnowledgeView.setText(topicInfo.mKnowledgePoint);
            topicKnowledgeView.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            topicKnowledgeView.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }


        /**
         * 选择错题类型
         */
        topicTypeSelectLayout = (RelativeLayout) findViewById(R.id.topic_type_select_layout);

        if (!isInvite) {
            topicTypeSelectLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 进入多选页面
                            Intent intent = new Intent(activity, SubjectSelectActivity.class);
                            ArrayList<String> selectedItems = new ArrayList<String>();
                            // Result is recognised later by its first returned item equal to the
                            // first label here, not by request code 21.
                            String[] items = {"易错题", "难点题", "典型题", "好题", "其它"};
                            for (int i = 0; i < items.length; i++) {
                                selectedItems.add(items[i]);
                            }
                            intent.putStringArrayListExtra("select_items", selectedItems);
                            activity.startActivityForResult(intent, 21);
                            activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                        }
                    });
        }
        topicTypeView = (TextView) topicTypeSelectLayout.findViewById(R.id.topic_type);
        if (!TextUtils.isEmpty(topicInfo.mTopicType)) {
            topicTypeView.setText(topicInfo.mTopicType);
            topicTypeView.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            topicTypeView.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }

        /**
         * 选择错误分析
         */
        errorAnalyseSelectLayout = (RelativeLayout) findViewById(R.id.error_analyse_select_layout);

        if (!isInvite) {
            errorAnalyseSelectLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 进入多选页面
                            Intent intent = new Intent(activity, SubjectSelectActivity.class);
                            ArrayList<String> selectedItems = new ArrayList<String>();
                            // Eight error-analysis labels; onActivityResult matches this row by
                            // the first label, so its order matters.
                            String[] items = {"理解错误", "知识错误", "思路错误", "概念错误", "审题错误", "运算错误", "粗心错误", "其它"};
                            for (int i = 0; i < items.length; i++) {
                                selectedItems.add(items[i]);
                            }
                            intent.putStringArrayListExtra("select_items", selectedItems);
                            activity.startActivityForResult(intent, 23);
                            activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                        }
                    });
        }
        errorAnalyseView = (TextView) errorAnalyseSelectLayout.findViewById(R.id.topic_error_analyse);
        if (!TextUtils.isEmpty(topicInfo.mFaultAnilysis)) {
            errorAnalyseView.setText(topicInfo.mFaultAnilysis);
            errorAnalyseView.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            errorAnalyseView.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }

        /**
         * 选择重要程度
         */
        importanceSelectLayout = (RelativeLayout) findViewById(R.id.importance_select_layout);
        if (!isInvite) {
            importanceSelectLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, SubjectSelectActivity.class);
                            ArrayList<String> selectedItems = new ArrayList<String>();
                            // Single choice of star rating; its result is told apart by the first
                            // label, since code 24 is shared by several rows.
                            String[] items = {"一颗星", "二颗星", "三颗星", "四颗星", "五颗星"};
                            for (int i = 0; i < items.length; i++) {
                                selectedItems.add(items[i]);
                            }
                            intent.putExtra("multiple_choice", false);
                            intent.putStringArrayListExtra("select_items", selectedItems);
                            activity.startActivityForResult(intent, 24);
                            activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                        }
                    });
        }
        importanceView = (TextView) importanceSelectLayout.findViewById(R.id.topic_importance);
        if (!TextUtils.isEmpty(topicInfo.mImportance)) {
            importanceView.setText(topicInfo.mImportance);
            importanceView.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            importanceView.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }


        /**
         * 选择错题次数
         */
        errorCountSelectLayout = (RelativeLayout) findViewById(R.id.errorcount_select_layout);

        if (!isInvite) {
            errorCountSelectLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 进入多选页面
                            Intent intent = new Intent(activity, SubjectSelectActivity.class);
                            ArrayList<String> selectedItems = new ArrayList<String>();
                            // Counts as strings "1" to "5"; the result is matched on "1" as the
                            // first returned item.
                            String[] items = {"1", "2", "3", "4", "5"};
                            for (int i = 0; i < items.length; i++) {
                                selectedItems.add(items[i]);
                            }
                            intent.putStringArrayListExtra("select_items", selectedItems);
                            activity.startActivityForResult(intent, 24);
                            activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                        }
                    });
        }
        errorCountView = (TextView) errorCountSelectLayout.findViewById(R.id.error_count);
        if (!TextUtils.isEmpty(topicInfo.mImportance)) {
            errorCountView.setText(topicInfo.mImportance);
            errorCountView.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            errorCountView.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }

        /**
         * 选择题目呈现
         */
        presentSelectLayout = (RelativeLayout) findViewById(R.id.present_select_layout);
        if (!isInvite) {
            presentSelectLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 进入多选页面
                            Intent intent = new Intent(activity, SubjectSelectActivity.class);
                            ArrayList<String> selectedItems = new ArrayList<String>();
                            // Presentation options; a result whose first item is the first label
                            // here goes only into inviteExamInfo.presentCount, not into extras.
                            String[] items = {"1台PLUS", "2台PLUS", "3台PLUS", "4台PLUS", "5台PLUS"};
                            for (int i = 0; i < items.length; i++) {
                                selectedItems.add(items[i]);
                            }
                            intent.putStringArrayListExtra("select_items", selectedItems);
                            activity.startActivityForResult(intent, 24);
                            activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                        }
                    });
        }
        presentCountView = (TextView) presentSelectLayout.findViewById(R.id.present_count);
        if (!TextUtils.isEmpty(topicInfo.mImportance)) {
            presentCountView.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            presentCountView.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }

        /**
         * （出卷）：试题数量选择布局
         */
        testCountSelectLayout = (RelativeLayout) findViewById(R.id.testcount_select_layout);

        if (!isInvite) {
            testCountSelectLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 进入多选页面
                            Intent intent = new Intent(activity, SubjectSelectActivity.class);
                            ArrayList<String> selectedItems = new ArrayList<String>();
                            // Question counts; the matching result also reads an int "SaveCount"
                            // extra, with 5 as the fallback.
                            String[] items = {"1道", "2道", "3道", "4道", "5道"};
                            for (int i = 0; i < items.length; i++) {
                                selectedItems.add(items[i]);
                            }
                            intent.putStringArrayListExtra("select_items", selectedItems);
                            activity.startActivityForResult(intent, 24);
                            activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                        }
                    });
        }
        testCountView = (TextView) testCountSelectLayout.findViewById(R.id.test_count);
        if (!TextUtils.isEmpty(topicInfo.mImportance)) {
            testCountView.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            testCountView.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }

        detailOptionsLayout = (LinearLayout) findViewById(R.id.detail_options_layout);
        moreOptionsView = (TextView) findViewById(R.id.more_options_text);
        // The activity itself is the listener, so taps land in onClick and toggle the detail
        // options block.
        moreOptionsView.setOnClickListener(InviteExamStartUpActivityParent.this);

        // 选择（自主出卷）：题型
        selfExamQuestionTypeLayout = (RelativeLayout) findViewById(R.id.self_exam_question_type_layout);
        if (!isInvite) {
            selfExamQuestionTypeLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, SubjectSelectActivity.class);
                            ArrayList<String> selectedItems = new ArrayList<String>();
                            // Options come from R.array.question_types; showExamInfo and
                            // onActivityResult read indexes 0, 1 and 2 of this array, so it must
                            // hold at least three entries.
                            String[] items = activity.getResources().getStringArray(R.array.question_types);
                            for (int i = 0; i < items.length; i++) {
                                selectedItems.add(items[i]);
                            }
                            intent.putExtra("multiple_choice", false);
                            intent.putStringArrayListExtra("select_items", selectedItems);
                            activity.startActivityForResult(intent, 24);
                            activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                        }
                    });
        }
        questionTypeView = (TextView) findViewById(R.id.question_type);

        // Empty means no topicCategory key is put into extras.
        topicCategory = "";


        if (examInfo != null) {
            // Shares the passed object, so later picks edit it and the invite uploads it.
            inviteExamInfo = examInfo;
            showExamInfo(examInfo);
        }


    }

    /**
     * Defaults to false; onCreate overwrites it from the "isInvite" intent extra before any
     * listener is set.
     */
    boolean isInvite = false;

    /**
     * 显示邀约考试详细信息
     *
     * @param examInfo
     */
    private void showExamInfo(ExamInfo examInfo) {
        // Copies a saved exam into the extras map and the rows. Only non-null filter fields are
        // put into extras, so absent ones keep whatever the map held.
        Log.v("devtrace", "InviteExamForParent padingInviteExam " + examInfo.toString());
        if (examInfo.inviteExamKnowledge != null) {
            extras.put("knowledgePoint", examInfo.inviteExamKnowledge);
        }
        if (examInfo.inviteTopicType != null) {
            extras.put("topicType", examInfo.inviteTopicType);
        }
        if (examInfo.inviteErrorAnalyse != null) {
            extras.put("faultAnilysis", examInfo.inviteErrorAnalyse);
        }
        if (examInfo.inviteImportance != null) {
            extras.put("importance", examInfo.inviteImportance);
        }

        if (examInfo.inviteErrorCount != null) {
            extras.put("errorNum", examInfo.inviteErrorCount);
        }

        // msubjectType holds the display name, which the subject branch of onActivityResult stores
        // there, so it goes straight into the subject row.
        subjectName = examInfo.msubjectType;
        subjectView.setText(subjectName);

        topicKnowledgeView.setText(examInfo.inviteExamKnowledge);
        topicTypeView.setText(examInfo.inviteTopicType);
        errorAnalyseView.setText(examInfo.inviteErrorAnalyse);
        importanceView.setText(examInfo.inviteImportance);
        errorCountView.setText(examInfo.inviteErrorCount);
        // Keeps the saved topic count so a later test-count pick can replace it.
        saveCount = examInfo.inviteTopicCount;

        String[] questionTypes = activity.getResources().getStringArray(R.array.question_types);
        // Reverses the topicCategory mapping: empty gives entry 0, "singleOption" entry 1, any
        // other value entry 2.
        if (TextUtils.isEmpty(examInfo.inviteTopicCategory)) {
            questionTypeView.setText(questionTypes[0]);
        } else if ("singleOption".equals(examInfo.inviteTopicCategory)) {
            questionTypeView.setText(questionTypes[1]);
        } else {
            questionTypeView.setText(questionTypes[2]);
        }
        // Shows minviteExamcount as text; being an int field it shows "0" when unset.
        testCountView.setText(new Integer(examInfo.minviteExamcount).toString());
    }

    /**
     * Picker results share one path: the returned list is joined into selectedText, then the
     * branch is chosen by request code for subject and knowledge, and by the first returned item
     * for the rest. Time results are handled last, outside the RESULT_OK block.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared on every return, cancelled ones included, before any result is read.
        selectedText = "";
        String firstItem = null;
        // Time-picker codes are left out so their "result" list is never joined into selectedText.
        if (resultCode == Activity.RESULT_OK && requestCode != REQUEST_START_TIME && requestCode != REQUEST_END_TIME) {
            // 获取传递过来的结果
            if (data != null) {
                firstItem = data.getStringExtra("firstItem");
                // Joined into selectedText with commas, e.g. items A, B and C give "A,B,C"; a null
                // list leaves it empty.
                selectedItems = (List<String>) data.getSerializableExtra("result");
                isAllSelect = data.getBooleanExtra("isAllSelect", false);
                Log.v("devtrace", "3333333333 mSelectedItems" + selectedItems);
                if (selectedItems != null) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        // 拼接选中的条目
                        if (i == 0) {
                            selectedText += selectedItems.get(i);
                        } else {
                            selectedText = selectedText + "," + selectedItems.get(i);
                        }
                    }
                }
            }
            Log.v("devtrace", "2222222222 " + firstItem);

            /**
             * 选择科目
             */
            if (requestCode == 33) {
                // Turns picked names into codes by parallel arrays: picking the second name gives
                // selectedText "math" and subjectName equal to that name. With several picks,
                // selectedText keeps the last code and names are joined with no separator.
                subjectName = "";
                for (int i = 0; i < selectedItems.size(); i++) {
                    for (int j = 0; j < subjectNames.length; j++) {
                        if (selectedItems.get(i).equals(subjectNames[j])) {
                            selectedText = subjectCodes[j];
                            subjectName += subjectNames[j];
                        }
                    }
                }

                extras.put("subjectType", selectedText);
                inviteExamInfo.msubjectType = subjectName;
                subjectView.setText(subjectName);

                selectedItems = (List<String>) data.getSerializableExtra("result");
                // Rebuilds the comma-joined name list to decide between the several-subjects path
                // and the single-subject path.
                String str = "";
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (i == 0) {
                        str += selectedItems.get(i);
                    } else {
                        str = str + "," + selectedItems.get(i);
                    }
                }

                List<SubjectInfo> list = AppPreferences.getInstance().getSubjectInfos();
                // Several subjects: codes are gathered in list order of the stored subjects, while
                // the subject sent on is only the one matching the last stored entry.
                if (str.contains(",")) {
                    SubjectInfo subjectInfo = null;
                    String[] strs = str.split(",");
                    String subjectType = "";
                    for (int i = 0; i < strs.length; i++) {
                        for (int j = 0; j < list.size(); j++) {
                            SubjectInfo info = list.get(j);
                            if (strs[i].equals(info.subjectName)) {
                                if (j < list.size() - 1) {
                                    subjectType += info.subjectType + ",";
                                } else {
                                    subjectType += info.subjectType;
                                    // 只有列表最后一个科目被选中时才记录
                                    subjectInfo = info;
                                }
                            }
                        }
                    }
                    // Sort data is requested only if at least one picked name matched a stored
                    // subject.
                    if (!TextUtils.isEmpty(subjectType)) {

                        String grade = "";
                        if (userInfo != null) {
                            grade = userInfo.grade;
                        }

                        // Grades recognised as senior, junior or primary are replaced by that
                        // school-level string; other grades are sent unchanged.
                        if (!TextUtils.isEmpty(grade)) {
                            if (CommonUtils.isSeniorHighSchool(this, grade)) {
                                grade = getResources().getString(R.string.str_senior_high_school);
                            } else if (CommonUtils.isJuniorHighSchool(this, grade)) {
                                grade = getResources().getString(R.string.str_junior_high_school);
                            } else if (CommonUtils.isPrimaryGrade(this, grade)) {
                                grade = getResources().getString(R.string.str_primary_high_school);
                            }
                        }
                        selectedSubject = subjectInfo;
                        appManager.loadItemDefineSorts(this, subjectInfo, grade, subjectDataListener);
                    }
                } else {
                    // Single subject: the stored subject whose name equals the picked text is
                    // remembered and its sort data requested with the mapped grade.
                    for (int j = 0; j < list.size(); j++) {
                        SubjectInfo info = list.get(j);
                        if (str.equals(info.subjectName)) {
                            String grade = "";
                            if (userInfo != null) {
                                grade = userInfo.grade;
                            }

                            if (!TextUtils.isEmpty(grade)) {
                                if (CommonUtils.isSeniorHighSchool(this, grade)) {
                                    grade = getResources().getString(R.string.str_senior_high_school);
                                } else if (CommonUtils.isJuniorHighSchool(this, grade)) {
                                    grade = getResources().getString(R.string.str_junior_high_school);
                                } else if (CommonUtils.isPrimaryGrade(this, grade)) {
                                    grade = getResources().getString(R.string.str_primary_high_school);
                                }
                            }

                            selectedSubject = info;
                            appManager.loadItemDefineSorts(this, info, grade, subjectDataListener);
                        }
                    }

                }
            }

            /**
             * 选择知识点页面回来
             */
            if (requestCode == 22) {
                // Knowledge result is joined with commas and written to the row, extras and the
                // exam record in one step.
                List<String> items = (List<String>) data.getSerializableExtra("result");
                String str = "";
                for (int i = 0; i < items.size(); i++) {
                    if (i == 0) {
                        str += items.get(i);
                    } else {
                        str = str + "," + items.get(i);
                    }
                }
                topicKnowledgeView.setText(str);
                extras.put("knowledgePoint", str);
                inviteExamInfo.inviteExamKnowledge = str;
            }
            /**
             * 选择错题类型
             */
            if (!TextUtils.isEmpty(firstItem) && firstItem.equals("易错题")) {
                // Topic-type pick, recognised because its first returned item is the first
                // topic-type label.
                topicTypeView.setText(selectedText);
                inviteExamInfo.inviteTopicType = selectedText;
                extras.put("topicType", selectedText);
            }

            /**
             * 选择错误分析
             */
            if (!TextUtils.isEmpty(firstItem) && firstItem.equals("理解错误")) {
                // Error-analysis pick, recognised by its first returned item; stored as
                // faultAnilysis in extras.
                errorAnalyseView.setText(selectedText);
                inviteExamInfo.inviteErrorAnalyse = selectedText;
                extras.put("faultAnilysis", selectedText);
            }

            /**
             * 选择重要程度
             */
            if (!TextUtils.isEmpty(firstItem) && firstItem.equals("一颗星")) {
                // Importance pick, matched on the first star label; the text is stored as chosen.
                importanceView.setText(selectedText);
                inviteExamInfo.inviteImportance = selectedText;
                extras.put("importance", selectedText);
            }

            /**
             * 选择错题次数
             */
            if (!TextUtils.isEmpty(firstItem) && firstItem.equals("1")) {
                // Error-count pick, matched on "1"; e.g. picking 1 and 3 stores "1,3" under
                // errorNum.
                errorCountView.setText(selectedText);
                inviteExamInfo.inviteErrorCount = selectedText;
                extras.put("errorNum", selectedText);
            }

            /**
             * 选择题目呈现
             */
            if (!TextUtils.isEmpty(firstItem) && firstItem.equals("1台PLUS")) {
                // Presentation text goes to the row and the exam record only.
                presentCountView.setText(selectedText);
                inviteExamInfo.presentCount = selectedText;
            }


            /**
             * 选择试题数量
             */
            if (!TextUtils.isEmpty(firstItem) && firstItem.equals("1道")) {
                testCountView.setText(selectedText);
                if (data != null) {
                    // Reads the count the picker reports; a missing extra gives 0, which the next
                    // check turns into 5.
                    saveCount = data.getIntExtra("SaveCount", 0);
                }
                if (saveCount == 0) {
                    saveCount = 5;
                }
                // E.g. a picker that sends no SaveCount leaves 5 here.
                inviteExamInfo.inviteTopicCount = saveCount;
            }

            // Question-type pick is recognised when its first returned item equals entry 0 of the
            // array.
            String[] questionType = activity.getResources().getStringArray(R.array.question_types);
            if (!TextUtils.isEmpty(firstItem) && firstItem.equals(questionType[0])) {
                questionTypeView.setText(selectedText);
                if (questionType[0].equals(selectedText)) {
                    topicCategory = "";
                } else if (questionType[1].equals(selectedText)) {
                    topicCategory = "singleOption";
                } else {
                    topicCategory = "otherOption";
                }

                // Removing the key first means picking entry 0 leaves no topicCategory filter at
                // all.
                if (extras.containsKey("topicCategory")) {
                    extras.remove("topicCategory");
                }
                if (!TextUtils.isEmpty(topicCategory)) {
                    extras.put("topicCategory", topicCategory);
                }
                inviteExamInfo.inviteTopicCategory = topicCategory;
            }
            Log.v("devtrace", "inviteExamPupil parent importance" + inviteExamInfo.inviteImportance);
            Log.v("devtrace", "inviteExamPupil parent errorCount" + inviteExamInfo.inviteErrorCount);
        }

        // Start date: the first ten characters of "time" are shown and the Date, if sent, is kept
        // in millis; a missing "time" string would fail at substring.
        if (requestCode == REQUEST_START_TIME && data != null) {
            Bundle bundle = data.getExtras();
            String time = bundle.getString("time").substring(0, 10);
            Date date = (Date) bundle.getSerializable("date");
            if (date != null) {
                startTimeMillis = date.getTime();
            }
            startTimeView.setText(time);
        }

        // Same handling as the start time, writing endTimeMillis and the end row.
        if (requestCode == REQUEST_END_TIME && data != null) {
            Bundle bundle = data.getExtras();
            String time = bundle.getString("time").substring(0, 10);
            Date date = (Date) bundle.getSerializable("date");
            if (date != null) {
                endTimeMillis = date.getTime();
            }
            endTimeView.setText(time);
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    /**
     * Only the more-options id is handled; it toggles the detail block by its current shown state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_options_text:
                if (detailOptionsLayout.isShown()) {
                    detailOptionsLayout.setVisibility(View.GONE);
                } else {
                    detailOptionsLayout.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /* 科目代码 */
    private String[] subjectCodes = {"chinese", "math", "english", "physics", "chemistry", "biology", "politics", "history", "geography"};
    /* 科目名称 */
    private String[] subjectNames = {"语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史", "地理"};
    /**
     * Wraps the latest sort data as an IData list before the tree is built.
     */
    private SearchResponseData searchResponse = null;
    /**
     * Latest flat sort data, replaced on each load and cleared before a new one.
     */
    private List<ItemDefineSortData> sortDataList = null;

    /**
     * 设置科目回调事件。
     */
    private SubjectCallback subjectDataListener = new SubjectCallback() {
        // Called with the loaded sort data for a subject. Old data and tree are cleared first.
        // Empty data falls back to a server KnowledgePointsRequest; otherwise the flat list is
        // turned into knowledgeTree at once.
        @Override
        public void onSortDataLoaded(List<ItemDefineSortData> datas, SubjectInfo subject) {
            if (sortDataList != null) {
                sortDataList.clear();
            }

            if (knowledgeTree != null) {
                knowledgeTree.clear();
            }

            // No stored sort data: the grade is adjusted and knowledge points are fetched from the
            // server instead.
            if (datas.size() <= 0) {
                String grade = "";
                if (userInfo != null) {
                    grade = userInfo.grade;
                }
                // A grade containing either the str_gaosan or the str_chusan resource string is
                // sent as empty.
                if (!TextUtils.isEmpty(grade) && (grade.contains(getResources().getString(R.string.str_gaosan)) || grade.contains(getResources().getString(R.string.str_chusan)))) {
                    grade = "";
                }
                // Only english and chinese map the grade to a school level here; other subjects
                // keep the raw grade.
                if (((subject.subjectType.equals("english") || subject.subjectType.equals("chinese")) && !TextUtils.isEmpty(grade))) {
                    if (CommonUtils.isSeniorHighSchool(InviteExamStartUpActivityParent.this, grade)) {
                        grade = getResources().getString(R.string.str_senior_high_school);
                    } else if (CommonUtils.isJuniorHighSchool(InviteExamStartUpActivityParent.this, grade)) {
                        grade = getResources().getString(R.string.str_junior_high_school);
                    } else if (CommonUtils.isPrimaryGrade(InviteExamStartUpActivityParent.this, grade)) {
                        grade = getResources().getString(R.string.str_primary_high_school);
                    }
                }

                KnowledgePointsRequest request
                        = new KnowledgePointsRequest(InviteExamStartUpActivityParent.this, subject, grade, null);
                // Its result comes back through onTaskResult with the request object.
                sendRequest(request, InviteExamStartUpActivityParent.this);
            } else {
                sortDataList = datas;
                //通过datats.list构造树;
                searchResponse = new SearchResponseData();
                if (sortDataList != null) {
                    List<IData> list = new ArrayList<IData>();
                    list.addAll(sortDataList);
                    searchResponse.setList(list);
                }

                // Every item whose pid is "0" becomes a root, and buildTreeNodes attaches its
                // descendants.
                knowledgeTree = new ArrayList<TreeNode>();
                if (searchResponse != null) {
                    List<IData> list = searchResponse.getList();
                    List<ItemDefineSortData> listObj = new ArrayList<ItemDefineSortData>();
                    for (IData obj : list) {
                        listObj.add((ItemDefineSortData) obj);
                    }
                    if (listObj.size() > 0) {
                        for (ItemDefineSortData data : listObj) {
                            if (data.getPid().equals("0")) {
                                TreeNode rootNode = new TreeNode(data.getName(), data.getId());
                                buildTreeNodes(listObj, rootNode, data.getId());
                                knowledgeTree.add(rootNode);
                            }
                        }
                    }
                }

            }

        }
    };


    /**
     * 递归构造树
     *
     * @param list
     * @param parentNode
     * @param pid
     */
    private void buildTreeNodes(List<ItemDefineSortData> list, TreeNode parentNode, String pid) {
        // Attaches each item whose pid equals the given id as a child, then recurses into that
        // child. Each call scans the whole list, so building is quadratic in list size, and the
        // pid links must not form a cycle, since every match is followed.
        for (ItemDefineSortData obj : list) {
            if (obj.getPid().equals(pid)) {
                TreeNode node = new TreeNode(obj.getName(), obj.getId());
                node.setParent(parentNode);
                parentNode.add(node);
                buildTreeNodes(list, node, obj.getId());
            }
        }
    }

    @Override
    public void onTaskResult(int taskId, BaseRequest result) {
        // Task 151 only clears the sort data and tree. Task 152, when the result is a
        // KnowledgePointsRequest, rebuilds the tree from its sort items the same way as the
        // callback.
        switch (taskId) {
            case 151:
                if (sortDataList != null) {
                    sortDataList.clear();
                }

                if (knowledgeTree != null) {
                    knowledgeTree.clear();
                }
                break;
            case 152:
                if (result instanceof KnowledgePointsRequest) {
                    KnowledgePointsRequest r = (KnowledgePointsRequest) result;
                    // A null item list leaves searchResponse without a list set, which the loop
                    // below then reads.
                    sortDataList = r.getSortItems();
                    //通过datats.list构造树;
                    searchResponse = new SearchResponseData();

                    if (sortDataList != null) {
                        List<IData> list = new ArrayList<IData>();
                        list.addAll(sortDataList);
                        searchResponse.setList(list);
                    }


                    knowledgeTree = new ArrayList<TreeNode>();
                    if (searchResponse != null) {
                        List<IData> list = searchResponse.getList();
                        List<ItemDefineSortData> listObj = new ArrayList<ItemDefineSortData>();
                        for (IData obj : list) {
                            listObj.add((ItemDefineSortData) obj);
                        }
                        if (listObj.size() > 0) {
                            for (ItemDefineSortData data : listObj) {
                                if (data.getPid().equals("0")) {
                                    TreeNode rootNode = new TreeNode(data.getName(), data.getId());
                                    buildTreeNodes(listObj, rootNode, data.getId());
                                    knowledgeTree.add(rootNode);
                                }
                            }
                        }
                    }

                }
                break;
        }
    }


    /**
     * 试题数量
     */
    private int saveCount;
}
