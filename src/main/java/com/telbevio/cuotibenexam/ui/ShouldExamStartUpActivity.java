/*
 * Sets up an invitation exam, or lets a pupil review and start one. The intent flag
 * "ispupilInvite" picks the mode. In the setup mode, each option row opens a picker for a result.
 * onActivityResult then writes the chosen value into the row's text, the mExamParams query map and
 * newExamInfo, and the confirm button uploads and saves newExamInfo before closing. In pupil mode
 * the rows get no listeners, fillExamInfo fills them from the passed ExamInfo, and confirm starts
 * AllExamBeginActivity with the same map. Choosing a subject loads its knowledge points into
 * knowledgeTree, either through subjectCallback or, when that yields no items, a
 * KnowledgePointsRequest answered by requestListener.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.telbevio.cuotibenexam.util.ExamStateHelper;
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
import com.pridevio.request.BaseRequest;
import com.pridevio.request.KnowledgePointsRequest;
import com.pridevio.request.TaskCallback;
import com.pridevio.request.ThreadPoolManager;
import com.pridevio.model.IData;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.model.SearchResponseData;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.ComboBox;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The class acts as its own click listener and task callback: onClick, onTaskResult and
 * sendRequest override hooks declared by BaseActivity. That is why `this` can be passed to
 * setOnClickListener and to sendRequest.
 */
public class ShouldExamStartUpActivity extends BaseActivity {
    
    /**
     * Mode values 1 and 2; MODE_INVITE is derived from MODE_NORMAL, so changing MODE_NORMAL shifts
     * both.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_INVITE = MODE_NORMAL + 1;
    

    /**
     * Rebuilt each time knowledge items arrive; it wraps the items as an IData list that the
     * tree-building loop casts back to ItemDefineSortData.
     */
    private SearchResponseData searchResult = null;
    /**
     * Latest knowledge items received from either subjectCallback or a KnowledgePointsRequest;
     * cleared in place before being replaced.
     */
    private List<ItemDefineSortData> sortItems = null;
    /**
     * Forest of knowledge points whose roots are items with pid "0"; null until the first load,
     * and handed as a Serializable to KnowledgePointSelectActivity.
     */
    private List<TreeNode> knowledgeTree;
    private TreeAdapter treeAdapter;
    private String selectedSubjectName;
    /**
     * ExamInfo read from the "content" extra; when present, its fields prefill every row, and in
     * pupil mode its mexamKey is forwarded when the exam starts.
     */
    private ExamInfo inviteExamInfo;
    private TextView previewView;
    private LinearLayout detailOptionsLayout;
    private TextView moreOptionsView;
    public RelativeLayout selfExamQuestionTypeLayout;
    private TextView questionTypeView;
    private String topicCategory;
    public ImageView topicImageView;
    public TextView statusTextView;
    public ImageButton actionButton;
    public EditText searchInput;
    public RelativeLayout subjectLayout;
    public RelativeLayout knowledgeLayout;
    public RelativeLayout topicTypeLayout;
    public RelativeLayout errorAnalyseLayout;
    public RelativeLayout importanceLayout;
    public RelativeLayout errorCountLayout;
    public RelativeLayout presentLayout;
    public RelativeLayout testCountLayout;
    private TextView subjectView;
    private TextView knowledgeView;
    private TextView topicTypeView;
    private TextView errorAnalyseView;
    private TextView importanceView;
    private TextView errorCountView;
    private TextView presentCountView;
    private TextView testCountView;
    /**
     * Read once in onCreate; decides whether rows and date fields get click listeners and what the
     * confirm button does.
     */
    private boolean isPupilInvite;
    /**
     * Created fresh in onCreate, so the row colour checks below depend only on the field values
     * CreateTopicInfo starts with.
     */
    private CreateTopicInfo topicInfo;
    /**
     * Copied from the picker's "isAllSelect" extra on every list result.
     */
    private boolean allSelected;
    /**
     * Subject whose knowledge points were last requested; sent with the knowledge picker so it
     * knows which subject the tree belongs to.
     */
    private SubjectInfo currentSubject;

    /**
     * Request codes for the two date pickers; the other pickers use literal codes 33, 22, 21, 23
     * and 24.
     */
    private static final int REQUEST_CODE_START_TIME = 9;
    private static final int REQUEST_CODE_END_TIME = 10;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Set only when the date picker returns a "date" extra; otherwise keeps the previous value,
     * initially 0.
     */
    private long startTimeMillis;
    private long endTimeMillis;
    /**
     * Receives knowledge items for a subject from examDataManager.loadKnowledgePoints. With items
     * it builds knowledgeTree directly; with none it falls back to a KnowledgePointsRequest.
     */
    private SubjectCallback subjectCallback = new SubjectCallback() {

        @Override
        public void onSortDataLoaded(List<ItemDefineSortData> items, SubjectInfo subject) {
            // items.size() is read before any check, so the loader must pass a non-null list.
            Log.d("samchen", "----------size:"+items.size());
            if (sortItems != null) {
                sortItems.clear();
            }

            if (knowledgeTree != null) {
                knowledgeTree.clear();
            }
            // An empty list means no local items, so the points are requested with a grade string
            // derived from the user's grade.
            if (items.size() <= 0) {
                String grade = "";
                if (userInfo != null) {
                    grade = userInfo.grade;
                }
                // A grade containing the str_gaosan or str_chusan resource text is blanked, so the
                // request for that grade is sent with an empty grade.
                if (!TextUtils.isEmpty(grade) && (grade.contains(getResources().getString(R.string.str_gaosan)) 
                        || grade.contains(getResources().getString(R.string.str_chusan)) )) {
                    grade = "";
                }
                // Only for "english" or "chinese" subjects is the grade widened to a school level
                // (senior, junior or primary) via CommonUtils. Other subjects keep the raw grade;
                // a grade matching none of the three checks also stays unchanged.
                if ((subject.subjectType.equals("english") || subject.subjectType.equals("chinese"))
                        && (!TextUtils.isEmpty(grade))) {
                    if (CommonUtils.isSeniorHighSchool(ShouldExamStartUpActivity.this, grade)) {
                        grade = getResources().getString(R.string.str_senior_high_school);
                    } else if (CommonUtils.isJuniorHighSchool(ShouldExamStartUpActivity.this, grade)){
                        grade = getResources().getString(R.string.str_junior_high_school);
                    } else if (CommonUtils.isPrimaryGrade(ShouldExamStartUpActivity.this, grade)) {
                        grade = getResources().getString(R.string.str_primary_high_school);
                    }
                }
                KnowledgePointsRequest task = new KnowledgePointsRequest(ShouldExamStartUpActivity.this,
                        subject, grade, null);
                // The result arrives in requestListener under task code 151 or 152.
                sendRequest(task, requestListener);
            } else {
                // Non-empty items: copy them into a SearchResponseData, then rebuild knowledgeTree
                // from items whose pid is "0".
                sortItems = items;
                searchResult = new SearchResponseData();
                if (sortItems != null) {
                    // A raw List is used so the ItemDefineSortData items can be passed where
                    // setList expects IData entries.
                    List mlists = new ArrayList();
                    mlists.addAll(sortItems);
                    searchResult.setList(mlists);
                }

                knowledgeTree = new ArrayList<TreeNode>();
                if(searchResult != null){
                    List<IData> list = searchResult.getList();
                    List<ItemDefineSortData> mData = new ArrayList<ItemDefineSortData>();
                    // Every element came from sortItems just above, so the cast back to
                    // ItemDefineSortData cannot fail here.
                    for(IData data:list){
                        mData.add((ItemDefineSortData) data);
                    }
                    if(mData.size() > 0){
                        for (ItemDefineSortData tmpItem: mData) {
                            // getPid() must be non-null for every item, since equals is called on
                            // it; only pid "0" items become roots.
                            if (tmpItem.getPid().equals("0")) {
                                TreeNode one = new TreeNode(tmpItem.getName(), tmpItem.getId());
                                addChildNodes(mData, one, tmpItem.getId());
                                knowledgeTree.add(one);
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Depth-first build: each call scans the whole list for items whose pid equals id, attaches
     * them under parent and recurses with the child's id. Example: A(id 1, pid 0), B(id 2, pid 1),
     * C(id 3, pid 2) gives A→B→C. Every node rescans all items, so the cost grows with the square
     * of the list size. The pid links must form a tree: a pid chain that loops back would recurse
     * until the stack overflows.
     */
    private void addChildNodes(List<ItemDefineSortData> items, TreeNode parent, String id) {
        for (ItemDefineSortData tmpItem: items) {
            if (tmpItem.getPid().equals(id)) {

                TreeNode one = new TreeNode(tmpItem.getName(), tmpItem.getId());
                // The parent link is set before recursing so each child can reach its ancestor
                // while its own children are added.
                one.setParent(parent);
                parent.add(one);
                addChildNodes(items, one, tmpItem.getId());
            }
        }
    }
    /**
     * Handles KnowledgePointsRequest results: code 151 empties the current items and tree, and
     * code 152 rebuilds both from the request's items the same way subjectCallback does.
     */
    private TaskCallback requestListener = new TaskCallback() {

        @Override
        public void onTaskResult(int taskCode, BaseRequest request) {
            switch (taskCode) {
                case 151:
                    if (sortItems != null) {
                        sortItems.clear();
                    }

                    if (knowledgeTree != null) {
                        knowledgeTree.clear();
                    }
                    break;
                case 152:
                    // The same listener could receive other requests, so only a
                    // KnowledgePointsRequest is unpacked.
                    if (request instanceof KnowledgePointsRequest) {
                        KnowledgePointsRequest itemRequest = (KnowledgePointsRequest) request;
                        sortItems = itemRequest.getSortItems();
                        searchResult = new SearchResponseData();
                        // getSortItems() may return null; searchResult then keeps an empty list
                        // and knowledgeTree ends up empty rather than null.
                        if (sortItems != null) {
                            List mlists = new ArrayList();
                            mlists.addAll(sortItems);
                            searchResult.setList(mlists);
                        }

                        knowledgeTree = new ArrayList<TreeNode>();
                        if(searchResult != null){
                            List<IData> list = searchResult.getList();
                            List<ItemDefineSortData> mData = new ArrayList<ItemDefineSortData>();
                            for(IData data:list){
                                mData.add((ItemDefineSortData) data);
                            }
                            if(mData.size() > 0){
                                for (ItemDefineSortData tmpItem: mData) {
                                    if (tmpItem.getPid().equals("0")) {
                                        TreeNode one = new TreeNode(tmpItem.getName(), tmpItem.getId());
                                        addChildNodes(mData, one, tmpItem.getId());
                                        knowledgeTree.add(one);
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The callback is attached before the request is handed to ThreadPoolManager, so the request
     * can report its result to listener once it has run.
     */
    @Override
    public void sendRequest(BaseRequest request, TaskCallback listener) {
        request.setCallback(listener);
        ThreadPoolManager.getInstance().execute(request);
    }
    private Activity mContext;
    private ExamStateHelper mExamStateHelper;
    private UserInfo userInfo;//用户信息
    private TopicLoader examDataManager;
    /**
     * Created on the thread that builds the activity, so toasts shown from here run on that thread
     * even when onTaskResult is called elsewhere. Only message 2 has an effect; other codes,
     * including the 1 sent for event 137, are ignored.
     */
    private Handler mHandler  = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Toast.makeText(mContext, "请连接网络", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Query parameters shared by the preview and exam-start screens, passed as the "content"
     * extra. Keys used: subjectType, knowledgePoint, topicType, faultAnilysis, importance,
     * errorNum and topicCategory.
     */
    private HashMap<String, String> mExamParams = new HashMap<String, String>();

    private TextView titleView;
    private TextView backButton;
    private TextView modifyView;
    private TextView titleTextView;

    /**
     * Latest list returned by a picker's "result" extra; null when the picker returned no data.
     */
    private List<String> mSelectedItems;
    /**
     * Comma-joined text of the latest picker selection; reset to "" at the start of every
     * onActivityResult.
     */
    private String mSelectedValue = "全部";
    /**
     * Number of questions for the exam; set from the question-count picker or from
     * inviteExamInfo.inviteTopicCount.
     */
    private int mSaveCount;
    /**
     * Display name of the chosen subject, concatenated without separators when several names
     * match.
     */
    private String mSubjectTypeName = null;
    /**
     * Accumulates the choices the setup mode uploads and saves when the confirm button is pressed.
     */
    private ExamInfo newExamInfo = new ExamInfo();//保存想要新建立的数据
    
    /**
     * Parallel to sSubjectName: the key at index i belongs to the display name at index i. For
     * example, index 1 pairs "数学" with "math". Both arrays must keep the same order and length.
     */
    private String[] sSubject = new String[]{
        "chinese","math","english", "physics", "chemistry", "biology", "politics", "history", "geography"
    };
    private String[] sSubjectName = new String[]{
        "语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史", "地理"
    };
    private ComboBox subjectComboBox;
    private ComboBox typeComboBox;
    private ComboBox analyseComboBox;
    private TextView hintTextView;
    private ComboBox countComboBox;
    private ComboBox importanceComboBox;
    private ComboBox presentComboBox;
    /**
     * Views are bound and listeners attached in one pass. fillExamInfo runs last because it writes
     * into every row view bound here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_should_activity);
        topicImageView = (ImageView) findViewById(R.id.topic_view);
        mContext = this;
        // examDataManager supplies the user info, local exam saving and knowledge point loading
        // used throughout the screen.
        examDataManager = ClientApplication.getInstance().getSessionManager();
        if (getIntent() != null) {
            isPupilInvite = getIntent().getBooleanExtra("ispupilInvite", false);
            // A missing or non-ExamInfo "content" extra leaves inviteExamInfo null, and then no
            // prefilling happens.
            inviteExamInfo = (ExamInfo) getIntent().getSerializableExtra("content");
            if (inviteExamInfo != null) {
                Log.v("alexlin",
                        "mInviteShouldSearchExamInfomInviteShouldSearchExamInfo" + inviteExamInfo.mexamKey);
            }
        }
        topicInfo = new CreateTopicInfo();
        userInfo = examDataManager.getUserInfo(this);
        previewView = (TextView) findViewById(R.id.agreed);
        previewView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Preview sends the current mExamParams, so it reflects only the choices made or
                // prefilled so far.
                Intent intent = new Intent(mContext, AllExamPreViewActivity.class);
                Log.v("alexlin", "mPreExam onClick " + mExamParams.toString());
                intent.putExtra("subjectInfo", mSubjectTypeName);
                intent.putExtra("content", mExamParams);
                mContext.startActivity(intent);
            }
        });

        //进行开始日期和结束日期的选择
        startTimeView = (TextView) findViewById(R.id.start_time);
        // The start date defaults to CommonUtils.getLastMonthDate() and the end date to today, so
        // the default range runs from that date to today.
        startTimeView.setText(CommonUtils.getLastMonthDate());
        // In pupil mode the dates are display-only; no picker can be opened.
        if (!isPupilInvite) {
            startTimeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShouldExamStartUpActivity.this, TimePickerActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_START_TIME);
                }
            });
        }
        endTimeView = (TextView) findViewById(R.id.end_time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        // "yyyy-MM-dd" yields exactly 10 characters for a four-digit year, so the substring keeps
        // the whole date.
        endTimeView.setText(date.substring(0, 10));
        if (!isPupilInvite) {
            endTimeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShouldExamStartUpActivity.this, TimePickerActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_END_TIME);
                }
            });
        }

        modifyView = (TextView) findViewById(R.id.modify);
        if (isPupilInvite) {
            modifyView.setText("开始考试");
        }
        modifyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pupil mode forwards the prefilled params, subject name, question count and the
                // invitation's key. mSubjectTypeName and inviteExamInfo come from fillExamInfo, so
                // this path relies on the invitation having been passed in.
                if (isPupilInvite) {
                    Intent intent = new Intent(mContext, AllExamBeginActivity.class);
                    intent.putExtra("subjectInfo", mSubjectTypeName.toString());
                    intent.putExtra("content", mExamParams);
                    intent.putExtra("SaveCount", mSaveCount);
                    intent.putExtra("examType", "pupilinvite");
                    intent.putExtra("examkey", inviteExamInfo.mexamKey);
                    Log.v("alexlin", "mConfirm onClickonClick " + mExamParams.toString());
                    Log.v("alexlin", "mConfirm onClickonClick SaveCount " + mSaveCount);
                    mContext.startActivity(intent);
                } else {
                    // Setup mode: the toast appears before the upload has run. The exam key joins
                    // pupilId, "pupilinvite" and the current time string; for example, pupil "p7"
                    // at time T gives "p7pupilinviteT".
                    Toast.makeText(mContext, "孩子成功发起一邀约考试", Toast.LENGTH_LONG).show();
                    newExamInfo.mexamTimeDate = CommonUtils.getCurrentTimeString();
                    newExamInfo.mexamTime = CommonUtils.getTodayStartMillis();
                    newExamInfo.mexamType = "pupilinvite";
                    newExamInfo.mexamKey = userInfo.pupilId 
                            + "pupilinvite" + CommonUtils.getCurrentTimeString();
                    newExamInfo.mexamStatus = "notexam";
                    ExamInfoUploadTask mTask = new ExamInfoUploadTask(newExamInfo, userInfo);
                    // The upload's outcome comes back through this activity's onTaskResult, which
                    // toasts on event 138.
                    sendRequest(mTask, ShouldExamStartUpActivity.this);
                    // Saved locally right after the upload is queued, without waiting for the
                    // upload to finish.
                    examDataManager.saveExamInfo(mContext, newExamInfo, false);
                    Log.v("alexlin", "--------------hhhahahahaah" + newExamInfo.mexamKey);
                    mContext.finish();
                }
            }
        });
        
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mContext.finish();
            }

        });
        titleTextView = (TextView) findViewById(R.id.txt_title);
        titleTextView.setText("邀约考试");
        titleTextView.setVisibility(View.VISIBLE);
        subjectLayout = (RelativeLayout) findViewById(R.id.subject_select_layout);
        if (!isPupilInvite) {
            subjectLayout.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    // Single-choice subject picker under request code 33; the options are the
                    // names from AppPreferences' subject list, when that list exists.
                    Intent intent = new Intent(mContext, SubjectSelectActivity.class);
                    List<SubjectInfo> items = AppPreferences.getInstance().getSubjectInfos();
                    if (items != null) {
                        ArrayList<String> strs = new ArrayList<String>();
                        for (int i = 0; i < items.size(); i++) {
                            strs.add(items.get(i).subjectName);
                        }
                        intent.putStringArrayListExtra("select_items", strs);
                    }
                    
                    intent.putExtra("multiple_choice", false);
                    mContext.startActivityForResult(intent, 33);
                    mContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        subjectView = (TextView) subjectLayout.findViewById(R.id.topic_subject);
        // topicInfo was just created, so this branch and the similar ones below show its starting
        // values; rows are recoloured only through these checks.
        if (!TextUtils.isEmpty(topicInfo.mSubjectType)) {
            List<SubjectInfo> items = AppPreferences.getInstance().getSubjectInfos();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).subjectType.equals(topicInfo.mSubjectType)) {
                    subjectView.setText(items.get(i).subjectName);
                }
            }
            subjectView.setTextColor(mContext.getResources().getColor(R.color.selected_topic_color));
        } else {
            subjectView.setTextColor(mContext.getResources().getColor(R.color.create_topic_item_text));
        }
        
        knowledgeLayout = (RelativeLayout) findViewById(R.id.knowledge_select_layout);
        if (!isPupilInvite) {
            knowledgeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the current knowledgeTree, which is still null if no subject's points
                    // have loaded yet.
                    Intent intent = new Intent(mContext, KnowledgePointSelectActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("knowledge_point", (Serializable) knowledgeTree);
                    bundle.putSerializable("subjectInfo", currentSubject);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 22);
                    overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        knowledgeView = (TextView) knowledgeLayout.findViewById(R.id.topic_knowledge);
        if (!TextUtils.isEmpty(topicInfo.mKnowledgePoint)) {
            knowledgeView.setText(topicInfo.mKnowledgePoint);
            knowledgeView.setTextColor(mContext.getResources().getColor(R.color.selected_topic_color));
        } else {
            knowledgeView.setTextColor(mContext.getResources().getColor(R.color.create_topic_item_text));
        }
        
        topicTypeLayout = (RelativeLayout) findViewById(R.id.topic_type_select_layout);
        if (!isPupilInvite) {
            topicTypeLayout.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    // Request code 21; onActivityResult recognises the reply by its first item
                    // "易错题", not by the code.
                    Intent intent = new Intent(mContext, SubjectSelectActivity.class);
                    ArrayList<String> strs = new ArrayList<String>();
                    String[] types = new String[] {
                            "易错题", "难点题", "典型题", "好题", "其它"
                    };
                    for (int i = 0; i < types.length; i++) {
                        strs.add(types[i]);
                    }
                    intent.putStringArrayListExtra("select_items", strs);
                    mContext.startActivityForResult(intent, 21);
                    mContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        topicTypeView = (TextView) topicTypeLayout.findViewById(R.id.topic_type);
        if (!TextUtils.isEmpty(topicInfo.mTopicType)) {
            topicTypeView.setText(topicInfo.mTopicType);
            topicTypeView.setTextColor(mContext.getResources().getColor(R.color.selected_topic_color));
        } else {
            topicTypeView.setTextColor(mContext.getResources().getColor(R.color.create_topic_item_text));
        }
        
        errorAnalyseLayout = (RelativeLayout) findViewById(R.id.error_analyse_select_layout);
        if (!isPupilInvite) {
            errorAnalyseLayout.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    // Request code 23; onActivityResult recognises the reply by its first item
                    // "理解错误".
                    Intent intent = new Intent(mContext, SubjectSelectActivity.class);
                    ArrayList<String> strs = new ArrayList<String>();
                    String[] items = new String[] {
                            "理解错误","知识错误","思路错误", "概念错误", "审题错误", "运算错误", "粗心错误", "其它"
                    };
                    for (int i = 0; i < items.length; i++) {
                        strs.add(items[i]);
                    }
                    intent.putStringArrayListExtra("select_items", strs);
                    mContext.startActivityForResult(intent, 23);
                    mContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        errorAnalyseView = (TextView) errorAnalyseLayout.findViewById(R.id.topic_error_analyse);
        if (!TextUtils.isEmpty(topicInfo.mFaultAnilysis)) {
            errorAnalyseView.setText(topicInfo.mFaultAnilysis);
            errorAnalyseView.setTextColor(mContext.getResources().getColor(R.color.selected_topic_color));
        } else {
            errorAnalyseView.setTextColor(mContext.getResources().getColor(R.color.create_topic_item_text));
        }

        importanceLayout = (RelativeLayout) findViewById(R.id.importance_select_layout);
        if (!isPupilInvite) {
            importanceLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Single choice under request code 24; the reply is recognised by its first
                    // item "一颗星".
                    Intent intent = new Intent(mContext, SubjectSelectActivity.class);
                    ArrayList<String> strs = new ArrayList<String>();
                    String[] types = new String[] {
                            "一颗星", "二颗星", "三颗星", "四颗星", "五颗星"
                    };
                    for (int i = 0; i < types.length; i++) {
                        strs.add(types[i]);
                    }
                    intent.putExtra("multiple_choice", false);
                    intent.putStringArrayListExtra("select_items", strs);
                    mContext.startActivityForResult(intent, 24);
                    mContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        importanceView = (TextView) importanceLayout.findViewById(R.id.topic_importance);
        if (!TextUtils.isEmpty(topicInfo.mImportance)) {
            importanceView.setText(topicInfo.mImportance);
            importanceView.setTextColor(mContext.getResources().getColor(R.color.selected_topic_color));
        } else {
            importanceView.setTextColor(mContext.getResources().getColor(R.color.create_topic_item_text));
        }

        errorCountLayout = (RelativeLayout) findViewById(R.id.errorcount_select_layout);
        if (!isPupilInvite) {
            // Also uses request code 24. onActivityResult recognises this picker because its first
            // option is "1", so R.array.error_numbers must begin with "1".
            errorCountLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SubjectSelectActivity.class);
                    ArrayList<String> strs = new ArrayList<String>();
                    String[] types = getResources().getStringArray(R.array.error_numbers);
                    for (int i = 0; i < types.length; i++) {
                        strs.add(types[i]);
                    }
                    intent.putExtra("multiple_choice", false);
                    intent.putStringArrayListExtra("select_items", strs);
                    mContext.startActivityForResult(intent, 24);
                    mContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        errorCountView = (TextView) errorCountLayout.findViewById(R.id.error_count);
        // This row's colour and text check topicInfo.mImportance, as the present and test count
        // rows below also do.
        if (!TextUtils.isEmpty(topicInfo.mImportance)) {
            errorCountView.setText(topicInfo.mImportance);
            errorCountView.setTextColor(mContext.getResources().getColor(R.color.selected_topic_color));
        } else {
            errorCountView.setTextColor(mContext.getResources().getColor(R.color.create_topic_item_text));
        }
        
        presentLayout = (RelativeLayout) findViewById(R.id.present_select_layout);
        if (!isPupilInvite) {
            // Request code 24, multiple choice allowed; the reply is recognised by its first item
            // "1台PLUS". The chosen value goes only into newExamInfo, not into mExamParams.
            presentLayout.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SubjectSelectActivity.class);
                    ArrayList<String> strs = new ArrayList<String>();
                    String[] types = new String[] {
                            "1台PLUS", "2台PLUS", "3台PLUS", "4台PLUS", "5台PLUS"
                    };
                    for (int i = 0; i < types.length; i++) {
                        strs.add(types[i]);
                    }
                    intent.putStringArrayListExtra("select_items", strs);
                    mContext.startActivityForResult(intent, 24);
                    mContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        presentCountView = (TextView) presentLayout.findViewById(R.id.present_count);
        if (!TextUtils.isEmpty(topicInfo.mImportance)) {
            presentCountView.setTextColor(mContext.getResources().getColor(R.color.selected_topic_color));
        } else {
            presentCountView.setTextColor(mContext.getResources().getColor(R.color.create_topic_item_text));
        }
        
        testCountLayout = (RelativeLayout) findViewById(R.id.testcount_select_layout);
        if (!isPupilInvite) {
            // Request code 24; recognised by its first item "1道". The picker's "SaveCount" extra
            // becomes mSaveCount.
            testCountLayout.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SubjectSelectActivity.class);
                    ArrayList<String> strs = new ArrayList<String>();
                    String[] types = new String[] {
                            "1道","2道","3道","4道","5道"
                    };
                    for (int i = 0; i < types.length; i++) {
                        strs.add(types[i]);
                    }
                    intent.putExtra("multiple_choice", false);
                    intent.putStringArrayListExtra("select_items", strs);
                    mContext.startActivityForResult(intent, 24);
                    mContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        testCountView = (TextView) testCountLayout.findViewById(R.id.test_count);
        if (!TextUtils.isEmpty(topicInfo.mImportance)) {
            testCountView.setTextColor(mContext.getResources().getColor(R.color.selected_topic_color));
        } else {
            testCountView.setTextColor(mContext.getResources().getColor(R.color.create_topic_item_text));
        }
        
        // Hidden and shown by the more_options_text click handled in onClick.
        detailOptionsLayout = (LinearLayout) findViewById(R.id.detail_options_layout);
        moreOptionsView = (TextView) findViewById(R.id.more_options_text);
        moreOptionsView.setOnClickListener(this);

        selfExamQuestionTypeLayout = (RelativeLayout) findViewById(R.id.self_exam_question_type_layout);
        if (!isPupilInvite) {
            // Request code 24; the reply is recognised when its first item equals the first entry
            // of R.array.question_types.
            selfExamQuestionTypeLayout.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SubjectSelectActivity.class);
                    ArrayList<String> strs = new ArrayList<String>();
                    String[] types = getResources().getStringArray(R.array.question_types);
                    for (int i = 0; i < types.length; i++) {
                        strs.add(types[i]);
                    }
                    intent.putExtra("multiple_choice", false);
                    intent.putStringArrayListExtra("select_items", strs);
                    mContext.startActivityForResult(intent, 24);
                    mContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        questionTypeView = (TextView) findViewById(R.id.question_type);
        // Empty means no question-type filter; only "singleOption" or "otherOption" add a
        // topicCategory parameter.
        topicCategory = "";
        if (inviteExamInfo != null) {
            fillExamInfo(inviteExamInfo);
        }
    }
    
    /**
     * Pickers are told apart by request code only for 33 and 22 (and the dates). The others share
     * or ignore codes and are routed by the "firstItem" extra, which the picker sets to the first
     * option it was given. Date results are handled after the RESULT_OK block, so they are applied
     * whenever data is non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mSelectedValue = "";
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_START_TIME || requestCode == REQUEST_CODE_END_TIME) {
            } else {
                String item = null;
                if (data != null) {
                    item = data.getStringExtra("firstItem");
                    mSelectedItems = (List<String>) data.getSerializableExtra("result");
                    allSelected = data.getBooleanExtra("isAllSelect", false);
                    Log.v("alexlin", "3333333333 mSelectedItems" + mSelectedItems);
                    if (mSelectedItems != null) {
                        // Joins the selection with commas; ["a","b"] becomes "a,b".
                        for (int i = 0; i < mSelectedItems.size(); i++) {
                            if (i == 0) {
                                mSelectedValue = mSelectedValue + mSelectedItems.get(i);
                            } else {
                                mSelectedValue = mSelectedValue + "," + mSelectedItems.get(i);
                            }
                        }
                    }
                }
                Log.v("alexlin", "2222222222 " + item);
                // Each selected name is looked up in sSubjectName. mSelectedValue ends as the key
                // of the last match and mSubjectTypeName as all matched names concatenated; ["数学"]
                // gives "math" and "数学". mSelectedItems must be non-null here.
                if (requestCode == 33) {
                    mSubjectTypeName = "";
                    for (int i = 0; i < mSelectedItems.size(); i++) {

                        for (int j = 0; j < sSubjectName.length; j++) {
                            if (mSelectedItems.get(i).equals(sSubjectName[j])) {
                                mSelectedValue = sSubject[j];
                                mSubjectTypeName = mSubjectTypeName + sSubjectName[j];
                            }
                        }
                    }
                    mExamParams.put("subjectType", mSelectedValue);
                    newExamInfo.msubjectType = mSubjectTypeName;
                    subjectView.setText(mSubjectTypeName);

                    // The selection is re-read and joined with commas to decide between the
                    // several-subjects and single-subject lookups below.
                    mSelectedItems = (List<String>) data.getSerializableExtra("result");
                    String subject = "";
                    for (int index=0;index < mSelectedItems.size();index++) {
                        if (index == 0) {
                            subject += mSelectedItems.get(index);
                        } else {
                            subject += "," + mSelectedItems.get(index);
                        }
                    }

                    List<SubjectInfo> subjects = AppPreferences.getInstance().getSubjectInfos();
                    // Several subjects: tmp collects their subjectType keys, adding a comma only
                    // when the match is not the last entry of subjects. subjectInfo is set only
                    // when the last entry matches. Example: subjects [chinese, math, english],
                    // choice "语文,英语" gives tmp "chinese,english" with subjectInfo = english.
                    // subjectInfo stays null unless the last entry is chosen.
                    if (subject.contains(",")) {
                        String[] subjectA = subject.split(",");
                        SubjectInfo subjectInfo = null;
                        String tmp = "";
                        for (int i = 0; i < subjectA.length; i++) {
                            for (int j = 0; j < subjects.size(); j++) {
                                SubjectInfo info = subjects.get(j);
                                if (subjectA[i].equals(info.subjectName) && (j < subjects.size() -1)
                                        ) {
                                    tmp = tmp + info.subjectType + ",";
                                } else if (subjectA[i].equals(info.subjectName)) {
                                    tmp = tmp + info.subjectType;
                                    subjectInfo = info;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(tmp)) {
                            String grade = "";
                            if (userInfo != null) {
                                grade = userInfo.grade;
                            }
                            // Unlike subjectCallback, this grade mapping applies to every subject
                            // and does not blank the str_gaosan or str_chusan grades.
                            if (!TextUtils.isEmpty(grade)) {
                                if (CommonUtils.isSeniorHighSchool(ShouldExamStartUpActivity.this, grade)) {
                                    grade = getResources().getString(R.string.str_senior_high_school);
                                } else if (CommonUtils.isJuniorHighSchool(ShouldExamStartUpActivity.this, grade)){
                                    grade = getResources().getString(R.string.str_junior_high_school);
                                } else if (CommonUtils.isPrimaryGrade(ShouldExamStartUpActivity.this, grade)) {
                                    grade = getResources().getString(R.string.str_primary_high_school);
                                }
                            }
                            currentSubject = subjectInfo;

                            // Results arrive in subjectCallback, which may in turn issue a
                            // KnowledgePointsRequest.
                            examDataManager.loadKnowledgePoints(ShouldExamStartUpActivity.this, subjectInfo, 
                                    grade, subjectCallback);
                        }
                    } else {
                        // Single subject: every entry whose name equals the choice triggers a
                        // load, and currentSubject ends as the last such entry.
                        for (int i = 0; i < subjects.size(); i++) {
                            SubjectInfo info = subjects.get(i);
                            if (subject.equals(info.subjectName)) {
                                String grade = "";
                                if (userInfo != null) {
                                    grade = userInfo.grade;
                                }
                                if (!TextUtils.isEmpty(grade)) {
                                    if (CommonUtils.isSeniorHighSchool(ShouldExamStartUpActivity.this, grade)) {
                                        grade = getResources().getString(R.string.str_senior_high_school);
                                    } else if (CommonUtils.isJuniorHighSchool(ShouldExamStartUpActivity.this, grade)){
                                        grade = getResources().getString(R.string.str_junior_high_school);
                                    } else if (CommonUtils.isPrimaryGrade(ShouldExamStartUpActivity.this, grade)) {
                                        grade = getResources().getString(R.string.str_primary_high_school);
                                    }
                                }
                                currentSubject = info;

                                examDataManager.loadKnowledgePoints(ShouldExamStartUpActivity.this, info, 
                                        grade, subjectCallback);
                            }
                        }
                    }

                }

                if (requestCode == 22) {
                    // Relies on the knowledge picker returning a "result" list; its items are
                    // comma-joined into the knowledge point text.
                    List<String> selectedItem = (List<String>) data.getSerializableExtra("result");
                    String knowledgePoint = "";
                    for (int index=0;index < selectedItem.size();index++) {
                        if (index == 0) {
                            knowledgePoint = knowledgePoint + selectedItem.get(index);
                        } else {
                            knowledgePoint = knowledgePoint + "," + selectedItem.get(index);
                        }
                    }

                    knowledgeView.setText(knowledgePoint);
                    newExamInfo.inviteExamKnowledge = knowledgePoint;
                    mExamParams.put("knowledgePoint", knowledgePoint);
                }
                // From here on, each picker is recognised by its first offered option, and the
                // comma-joined mSelectedValue is written to the row, newExamInfo and, for most
                // rows, mExamParams.
                if (!TextUtils.isEmpty(item) && item.equals("易错题")) {
                    topicTypeView.setText(mSelectedValue);
                    newExamInfo.inviteTopicType = mSelectedValue;
                    mExamParams.put("topicType", mSelectedValue);
                }
                if (!TextUtils.isEmpty(item) && item.equals("理解错误")) {
                    errorAnalyseView.setText(mSelectedValue);
                    newExamInfo.inviteErrorAnalyse = mSelectedValue;
                    mExamParams.put("faultAnilysis", mSelectedValue);
                }
                if (!TextUtils.isEmpty(item) && item.equals("一颗星")) {
                    importanceView.setText(mSelectedValue);
                    newExamInfo.inviteImportance = mSelectedValue;
                    mExamParams.put("importance", mSelectedValue);
                }
                if (!TextUtils.isEmpty(item) && item.equals("1")) {
                    errorCountView.setText(mSelectedValue);
                    newExamInfo.inviteErrorCount = mSelectedValue;
                    mExamParams.put("errorNum", mSelectedValue);
                }
                if (!TextUtils.isEmpty(item) && item.equals("1台PLUS")) {
                    presentCountView.setText(mSelectedValue);
                    newExamInfo.presentCount = mSelectedValue;
                }
                // The question count is the picker's "SaveCount" plus one; a returned 2 gives 3.
                // It is stored in newExamInfo but not in mExamParams.
                if (!TextUtils.isEmpty(item) && item.equals("1道")) {
                    testCountView.setText(mSelectedValue);
                    if (data != null) {
                        mSaveCount = data.getIntExtra("SaveCount", 0) + 1;
                    }
                    if (mSaveCount == 0) {
                        mSaveCount = 5;
                    }
                    newExamInfo.inviteTopicCount = mSaveCount;
                }
                // Index 0 of question_types means no filter, index 1 maps to "singleOption" and
                // anything else to "otherOption". fillExamInfo reads index 2, so the array needs
                // at least three entries.
                String[] stringArray = mContext.getResources().getStringArray(R.array.question_types);
                if (!TextUtils.isEmpty(item) && item.equals(stringArray[0])) {
                    questionTypeView.setText(mSelectedValue);
                    if (stringArray[0].equals(mSelectedValue)) {
                        topicCategory = "";
                    } else if (stringArray[1].equals(mSelectedValue)) {
                        topicCategory = "singleOption";
                    } else {
                        topicCategory = "otherOption";
                    }

                    // The old key is removed first so that switching back to index 0 drops the
                    // filter instead of leaving a stale value.
                    if (mExamParams.containsKey("topicCategory")) {
                        mExamParams.remove("topicCategory");
                    }
                    if (!TextUtils.isEmpty(topicCategory)) {
                        mExamParams.put("topicCategory", topicCategory);
                    }
                    newExamInfo.inviteTopicCategory = topicCategory;
                }
            }
        }
        // The picker's "time" string must have at least 10 characters, since only its first 10 are
        // shown.
        if (requestCode == REQUEST_CODE_START_TIME) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                String time = bundle.getString("time");
                time = time.substring(0, 10);
                Date selectedDate = (Date) bundle.getSerializable("date");
                if (selectedDate != null) {
                    startTimeMillis = selectedDate.getTime();
                }
                startTimeView.setText(time);
            }
        }

        if (requestCode == REQUEST_CODE_END_TIME) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                String time = bundle.getString("time");
                time = time.substring(0, 10);
                Date selectedDate = (Date) bundle.getSerializable("date");
                if (selectedDate != null) {
                    endTimeMillis = selectedDate.getTime();
                }
                endTimeView.setText(time);
            }
        }
    
    }
    
    /**
     * Only the more-options text is routed here; isShown() is also false while an ancestor is
     * hidden, in which case the click makes the layout visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_options_text:
                 if(detailOptionsLayout.isShown()){
                     detailOptionsLayout.setVisibility(View.GONE);
                 } else {
                     detailOptionsLayout.setVisibility(View.VISIBLE);
                 }
                break;
    
            default:
                break;
        }
        
    }

    /**
     * Empty bodies satisfy BaseActivity; all view setup is done in onCreate.
     */
    @Override
    public void initViews() {
   
    }

    @Override
    public void initData() {
    }

    /**
     * Upload events are passed to mHandler rather than handled inline: 137 sends message 1, which
     * the handler ignores, and 138 sends message 2, which shows the network toast.
     */
    @Override
    public void onTaskResult(int event, BaseRequest result) {
        Log.v("alexlin", "ShouldExamStartUpActivity onUpdate event" + event);
        switch (event) {
            case 137:
                Log.v("alexlin", "ShouldExamStartUpActivity onUpdate");
                mHandler.sendEmptyMessage(1);
                break;
            case 138:
                mHandler.sendEmptyMessage(2);
                break;
            default:
                break;
        }
    }
    
    /**
     * Copies each non-null invitation field into mExamParams under the same keys onActivityResult
     * uses. The subject display name is mapped back to its key through the parallel arrays ("英语"
     * gives "english"), and the rows are filled for display.
     */
    private void fillExamInfo(ExamInfo mInfo) {
        if (mInfo.inviteExamKnowledge != null) {//知识点
            mExamParams.put("knowledgePoint", mInfo.inviteExamKnowledge);
            
        }
        if (mInfo.inviteTopicType != null) {//题型
            mExamParams.put("topicType", mInfo.inviteTopicType);
        }
        if (mInfo.inviteErrorAnalyse != null) {//错误分析
            mExamParams.put("faultAnilysis", mInfo.inviteErrorAnalyse);
        }
        if (mInfo.inviteImportance != null) {//重要程度
            mExamParams.put("importance", mInfo.inviteImportance);
        }
        if (mInfo.inviteErrorCount != null) {//错误次数
            mExamParams.put("errorNum", mInfo.inviteErrorCount);
        }
        if (!TextUtils.isEmpty(mInfo.inviteTopicCategory)) {
            mExamParams.put("topicCategory", mInfo.inviteTopicCategory);
        }
        mSaveCount = mInfo.inviteTopicCount;
        mSubjectTypeName = mInfo.msubjectType;
        // A name not in sSubjectName leaves subjectType out of mExamParams.
        for (int i = 0; i < sSubjectName.length; i++) {
            if (sSubjectName[i].equals(mSubjectTypeName)) {
                mExamParams.put("subjectType", sSubject[i]);
                break;
            }
        }
        subjectView.setText(mSubjectTypeName);
        knowledgeView.setText(mInfo.inviteExamKnowledge);
        topicTypeView.setText(mInfo.inviteTopicType);
        errorAnalyseView.setText(mInfo.inviteErrorAnalyse);
        importanceView.setText(mInfo.inviteImportance);
        errorCountView.setText(mInfo.inviteErrorCount);
        String[] stringArray = mContext.getResources().getStringArray(R.array.question_types);
        // The reverse of the onActivityResult mapping: empty gives entry 0, "singleOption" gives
        // entry 1, any other value gives entry 2.
        if (TextUtils.isEmpty(mInfo.inviteTopicCategory)) {
            questionTypeView.setText(stringArray[0]);
        } else if ("singleOption".equals(mInfo.inviteTopicCategory)) {
            questionTypeView.setText(stringArray[1]);
        } else {
            questionTypeView.setText(stringArray[2]);
        }
        // Shows the count with the same suffix the picker uses; 3 becomes "3道".
        testCountView.setText(mSaveCount + "道");
    }
}
