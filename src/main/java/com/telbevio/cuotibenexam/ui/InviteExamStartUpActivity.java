/*
 * Drives a screen where a parent configures an invited exam and then starts it or uploads it. Each
 * option row opens a picker activity for a result. onActivityResult joins the picked labels and
 * writes them to three places: the row's TextView, contentMap (sent to the exam screen when start
 * is pressed) and inviteExamInfo (uploaded when modify is pressed). An ExamInfo passed in the
 * launching intent prefills the same three places through fillFromExamInfo. Picking a subject
 * loads knowledge-point items, either from the session cache through subjectCallback or from the
 * network through examCallback. Both paths rebuild knowledgeTree, which the knowledge picker then
 * receives.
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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.cuotibenexam.util.ExamHistoryLoader;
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
import com.pridevio.request.BaseRequest;
import com.pridevio.request.KnowledgePointsRequest;
import com.pridevio.request.TaskCallback;
import com.pridevio.request.ThreadPoolManager;
import com.pridevio.model.IData;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.model.SearchResponseData;
import com.pridevio.utils.CommonUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 邀约考试界面提交界面
 */
public class InviteExamStartUpActivity extends BaseActivity {
    private TextView titleText, backButton;//标题栏
    /**
     * Option rows. onCreate attaches click listeners to them only when isInvite is false, except
     * presentSelectLayout, which is always clickable.
     */
    public RelativeLayout subjectSelectLayout, knowledgeSelectLayout, topicTypeSelectLayout, errorAnalyseSelectLayout, importanceSelectLayout,questionTypeSelectLayout;//选项
    public RelativeLayout errorCountSelectLayout, presentSelectLayout, testCountSelectLayout;
    private TextView subjectText, knowledgeText, topicTypeText, errorAnalyseText, importanceText, questionTypeText;//选项TextView
    private TextView errorCountText, presentCountText, testCountText;
    /**
     * Copied from the picker's isAllSelect extra on each result.
     */
    private boolean allSelected;
    private TextView startTimeText,endTimeText; //起始考试时间
    /**
     * The most recent list of labels returned by a picker under the result extra.
     */
    private List<String> selectedItems;
    /**
     * Comma-joined labels from the latest picker result. Every onActivityResult resets it to an
     * empty string, so this initial value only lasts until the first result.
     */
    private String selectedValue="全部";
    public ImageView topicImage;
    public TextView topicTextView;
    public EditText topicEditText;
    private LinearLayout detailOptionsLayout;
    private TextView moreOptionsText, startExamButton,agreedText;
    private TextView modifyText;
    /**
     * Display names of the picked subjects, concatenated with no separator. It is null until a
     * subject is picked or prefilled, and it is passed to the exam screen as the subjectInfo
     * extra.
     */
    private String subjectLabel=null;
    private CreateTopicInfo topicInfo;
    private Activity activity;
    private ExamHistoryLoader parentInviteRequest;
    /**
     * When true, most rows get no click listener, so the prefilled values cannot be changed.
     */
    private boolean isInvite;//是否从邀约进入
    /**
     * Comes from the launching intent and may be null. The start button reads its mexamKey.
     */
    private ExamInfo examInfo;
    private UserInfo userInfo;
    /**
     * Parallel to subjectNames: the key at index j belongs to the name at index j.
     * onActivityResult and fillFromExamInfo both map by position, so both arrays must keep the
     * same length and order.
     */
    private String[] subjectKeys={"chinese", "math", "english", "physics", "chemistry", "biology", "politics", "history", "geography"};
    private String[] subjectNames={"语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史", "地理"};
    private TopicLoader dataManager;
    private TreeAdapter itemAdapter;
    /**
     * Root nodes (pid "0") of the knowledge-point forest. It is replaced, not edited, on each
     * successful load and handed to the knowledge picker as a Serializable.
     */
    private List<TreeNode> knowledgeTree;
    /**
     * The subject whose knowledge points were last requested. It is passed to the knowledge picker
     * alongside the tree.
     */
    private SubjectInfo selectedSubject;
    /**
     * Epoch milliseconds from the time picker. They stay 0 until a date is picked, even though the
     * date TextViews show defaults.
     */
    private long startTimeMillis,endTimeMillis;

    /**
     * Empty for the first question type, "singleOption" for the second and "otherOption" for any
     * other.
     */
    private String questionCategory;
    /**
     * Filter values for the exam screen, keyed subjectType, knowledgePoint, topicType,
     * faultAnilysis, importance, errorNum and topicCategory.
     */
    private HashMap<String, String> contentMap=new HashMap<String,String>();
    /**
     * Number of questions. It defaults to 5 and is sent as the SaveCount extra.
     */
    private int topicCount=5;
    List<HashMap<String, Object>> hashMapList = new ArrayList<HashMap<String, Object>>();
    /**
     * Gathers the same choices as contentMap so the modify button can upload them with
     * ExamInfoUploadTask.
     */
    private ExamInfo inviteExamInfo=new ExamInfo();

    /**
     * Request codes for the two time pickers. The other pickers use the literal codes 33 for
     * subject, 22 for knowledge points, and 21, 23 and 24 for the rest.
     */
    private static final int REQUEST_START_TIME=9;
    private static final int REQUEST_END_TIME=10;

    private SearchResponseData searchResponse = null;
    private List<ItemDefineSortData> sortDataList = null;

    /**
     * 知识树
     */
    private void addChildNodes(List<ItemDefineSortData> list, TreeNode parent,
                               String pid) {
        // Depth-first build: for each parent the whole flat list is scanned, and every item whose
        // pid equals the parent id becomes a child and is expanded with its own id. For example,
        // with items (id 1, pid 0), (id 2, pid 1) and (id 3, pid 2), root 1 gets child 2, which
        // gets child 3. The pid links must form a tree, because a cycle would recurse without end.
        for (ItemDefineSortData item : list) {
            if (item.getPid().equals(pid)) {
                TreeNode node = new TreeNode(item.getName(), item.getId());
                node.setParent(parent);
                parent.add(node);
                addChildNodes(list, node, item.getId());
            }
        }
    }


    /**
     * Called by dataManager.loadItemDefineSorts with the cached sort items for a subject. The old
     * items and tree are cleared first, so a subject with no cache does not keep showing the
     * previous subject's knowledge points while the network request runs.
     */
    private SubjectCallback subjectCallback = new SubjectCallback() {

        @Override
        public void onSortDataLoaded(List<ItemDefineSortData> itemDefineSortList,
                      SubjectInfo subjectInfo) {

            if (sortDataList != null) {
                sortDataList.clear();
            }

            if (knowledgeTree != null) {
                knowledgeTree.clear();
            }
            // 1,如果缓存里面没有知识点数据，那么就从网络上获取
            if (itemDefineSortList.size() <= 0) {
                String grade = "";
                if (userInfo != null) {
                    grade = userInfo.grade;
                }
                // A grade that contains either the str_gaosan or the str_chusan resource string is
                // sent as an empty grade.
                if (!TextUtils.isEmpty(grade) && (grade.contains(getResources().getString(R.string.str_gaosan)) || grade.contains(getResources().getString(R.string.str_chusan)))) {
                    grade = "";
                }
                // Only the english and chinese subject types collapse the grade to a school-level
                // label. The checks run in order: senior high, then junior high, then primary.
                // Other subjects keep the grade unchanged.
                if(subjectInfo.subjectType.equals("english") || subjectInfo.subjectType.equals("chinese")){
                    if (!TextUtils.isEmpty(grade)) {
                        if (CommonUtils.isSeniorHighSchool(InviteExamStartUpActivity.this, grade)) {
                            grade = getResources().getString(R.string.str_senior_high_school);
                        } else if (CommonUtils.isJuniorHighSchool(InviteExamStartUpActivity.this, grade)) {
                            grade = getResources().getString(R.string.str_junior_high_school);
                        } else if (CommonUtils.isPrimaryGrade(InviteExamStartUpActivity.this, grade)) {
                            grade = getResources().getString(R.string.str_primary_high_school);
                        }
                    }
                }
                KnowledgePointsRequest kpRequest = new KnowledgePointsRequest(InviteExamStartUpActivity.this,subjectInfo,grade, null);
                sendRequest(kpRequest, examCallback);

            } else {// 2.如果缓存里面有知识点的数据，那么就直接设置数据
                // The cached items are wrapped in SearchResponseData and cast back to
                // ItemDefineSortData. This mirrors the network path in examCallback, so both build
                // the tree the same way.
                sortDataList = itemDefineSortList;
                searchResponse = new SearchResponseData();

                if (sortDataList != null) {
                    List<IData> tmpList = new ArrayList<IData>();
                    tmpList.addAll(sortDataList);
                    searchResponse.setList(tmpList);
                }

                // A new list is assigned rather than the old one being refilled, so a tree already
                // handed to the knowledge picker is not altered.
                knowledgeTree = new ArrayList<TreeNode>();

                if (searchResponse != null) {

                    List<IData> orderList = searchResponse.getList();
                    List<ItemDefineSortData> itemDefineSortList1 = new ArrayList<ItemDefineSortData>();
                    for (IData iData : orderList) {
                        itemDefineSortList1.add((ItemDefineSortData) iData);
                    }

                    if (itemDefineSortList1.size() > 0) {
                        for (ItemDefineSortData item : itemDefineSortList1) {
                            // Items with pid "0" are roots. Their descendants are attached by
                            // addChildNodes before the root is added to the forest.
                            if (item.getPid().equals("0")) {
                                TreeNode root = new TreeNode(item.getName(),
                                        item.getId());
                                addChildNodes(itemDefineSortList1, root,
                                        item.getId());
                                knowledgeTree.add(root);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Receives the result of the KnowledgePointsRequest sent from subjectCallback. Type 151 drops
     * any loaded items and tree. Type 152 rebuilds the tree from the request's sort items, using
     * the same steps as the cached path.
     */
    private TaskCallback examCallback = new TaskCallback() {

        @Override
        public void onTaskResult(int msgType, BaseRequest request) {
            switch (msgType) {
                case 151:
                    if (sortDataList != null) {
                        sortDataList.clear();
                    }

                    if (knowledgeTree != null) {
                        knowledgeTree.clear();
                    }
                    break;
                case 152:
                    // knowledge data is updated
                    if (request instanceof KnowledgePointsRequest) {

                        KnowledgePointsRequest kpRequest = (KnowledgePointsRequest) request;
                        // getSortItems may return null. In that case the response list is never
                        // set, so whatever getList returns below is what gets iterated.
                        sortDataList = kpRequest.getSortItems();
                        searchResponse = new SearchResponseData();

                        if (sortDataList != null) {
                            List<IData> tmpList = new ArrayList<IData>();
                            tmpList.addAll(sortDataList);
                            searchResponse.setList(tmpList);
                        }

                        knowledgeTree = new ArrayList<TreeNode>();

                        if (searchResponse != null) {

                            List<IData> orderList = searchResponse.getList();
                            List<ItemDefineSortData> itemDefineSortList = new ArrayList<ItemDefineSortData>();
                            for (IData iData : orderList) {
                                itemDefineSortList
                                        .add((ItemDefineSortData) iData);
                            }

                            if (itemDefineSortList.size() > 0) {
                                for (ItemDefineSortData item : itemDefineSortList) {
                                    if (item.getPid().equals("0")) {
                                        TreeNode root = new TreeNode(item
                                                .getName(), item.getId());
                                        addChildNodes(itemDefineSortList, root,
                                                item.getId());
                                        knowledgeTree.add(root);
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

    @Override
    public void sendRequest(BaseRequest request, TaskCallback task) {
        request.setTaskCallback(task);
        ThreadPoolManager.getInstance().execute(request);
    }

    /**
     * What-codes for messageHandler. Only MSG_NETWORK_ERROR has a case in handleMessage;
     * MSG_REFRESH reaches the empty default branch.
     */
    public static final int MSG_REFRESH = 0x1;
    public static final int MSG_NETWORK_ERROR = 0x2;

    /**
     * Created as a field while the activity is constructed on the main thread, so messages posted
     * from task callbacks are handled on that thread, where the Toast can be shown.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NETWORK_ERROR:
                    // The duration literal 1 is the value of Toast.LENGTH_LONG.
                    Toast.makeText(activity, "请连接网络", 1).show();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Order matters here. userInfo must be loaded before ExamHistoryLoader reads pupilUsername.
     * isInvite must be read before the row listeners are attached. Every row TextView must be
     * found before fillFromExamInfo writes to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_invite_activity);
        topicImage = (ImageView) findViewById(R.id.topic_view);
        activity = this;
        startExamButton=(TextView)findViewById(R.id.start_exam);

        dataManager = ClientApplication.getInstance().getSessionManager();
        userInfo = dataManager.getLoginedUser(this);

        // Loads the "parentinvite" history with this activity as callback, so its outcome reaches
        // onTaskResult.
        parentInviteRequest =new ExamHistoryLoader("parentinvite",userInfo.pupilUsername);
        sendRequest(parentInviteRequest, this);

        topicInfo = new CreateTopicInfo();
        Intent intent = getIntent();
        if (intent != null) {
            examInfo=(ExamInfo)intent.getSerializableExtra("ExamInfo");
            isInvite = intent.getBooleanExtra("isInvite",false);
        }

        startExamButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends everything the exam screen needs: the subject label, contentMap,
                // topicCount as SaveCount, both millisecond bounds, the fixed exam type
                // "parentinvite" and the exam key. Reading mexamKey requires that the launching
                // intent carried an ExamInfo.
                Intent intent = new Intent(activity, AllExamBeginActivity.class);
                Log.v("jdoe", "inviteexam mBeginExam onClick invite "+contentMap.toString());
                Log.v("jdoe", "inviteexam mBeginExam onClickmBegin "+subjectLabel);
                Log.v("jdoe","inviteexam mBeginExam onClickmBegin saveCount"+topicCount);
                intent.putExtra("subjectInfo", subjectLabel);
                intent.putExtra("content", contentMap);
                intent.putExtra("SaveCount",topicCount);
                intent.putExtra("StartTimeMills",startTimeMillis);
                intent.putExtra("EndTimeMills",endTimeMillis);
                intent.putExtra("examType","parentinvite");
                intent.putExtra("examkey",examInfo.mexamKey);
                activity.startActivity(intent);
            }
        });


        agreedText = (TextView) findViewById(R.id.agreed);
        agreedText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        modifyText = (TextView) findViewById(R.id.modify);
        modifyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads inviteExamInfo with every choice gathered so far. The outcome also comes
                // back through onTaskResult.
                ExamInfoUploadTask requestInviteExam=new ExamInfoUploadTask(inviteExamInfo,userInfo);
                Log.v("asmith","RequestInviteExamRequestInviteExam"+inviteExamInfo.toString());
                sendRequest(requestInviteExam,InviteExamStartUpActivity.this);
            }
        });

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText("邀约考试");
        titleText.setVisibility(View.VISIBLE);

        subjectSelectLayout = (RelativeLayout) findViewById(R.id.subject_select_layout);
        if(!isInvite) {
            subjectSelectLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SubjectSelectActivity.class);
                    // The subject picker lists the display names from AppPreferences in
                    // single-choice mode. Its result is handled under request code 33.
                    List<SubjectInfo> infos = AppPreferences.getInstance().getSubjectInfos();
                    if (infos != null) {
                        ArrayList<String> textList = new ArrayList<String>();
                        for (int i = 0; i < infos.size(); i++) {
                            textList.add(infos.get(i).subjectName);
                        }
                        intent.putStringArrayListExtra("select_items", textList);
                    }
                    intent.putExtra("multiple_choice", false);
                    activity.startActivityForResult(intent, 33);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        subjectText = (TextView) subjectSelectLayout.findViewById(R.id.topic_subject);
        // The row text turns the selected colour only when topicInfo already holds a subject type.
        // In that case the matching display name from AppPreferences is shown.
        if (!TextUtils.isEmpty(topicInfo.mSubjectType)) {
            List<SubjectInfo> infos = AppPreferences.getInstance().getSubjectInfos();
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).subjectType.equals(topicInfo.mSubjectType)) {
                    subjectText.setText(infos.get(i).subjectName);
                }
            }
            subjectText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            subjectText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }


        knowledgeSelectLayout = (RelativeLayout) findViewById(R.id.knowledge_select_layout);
        if(!isInvite) {
            knowledgeSelectLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, KnowledgePointSelectActivity.class);
                    Bundle bundle = new Bundle();
                    // knowledgeTree is null until a subject has been picked and its items loaded,
                    // so the picker may receive null.
                    bundle.putSerializable("knowledge_point", (Serializable) knowledgeTree);
                    bundle.putSerializable("subjectInfo", selectedSubject);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 22);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        knowledgeText = (TextView) knowledgeSelectLayout.findViewById(R.id.topic_knowledge);
        if (!TextUtils.isEmpty(topicInfo.mKnowledgePoint)) {
            knowledgeText.setText(topicInfo.mKnowledgePoint);
            knowledgeText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            knowledgeText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }


        topicTypeSelectLayout = (RelativeLayout) findViewById(R.id.topic_type_select_layout);
        if(!isInvite) {
            topicTypeSelectLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SubjectSelectActivity.class);
                    ArrayList<String> textList = new ArrayList<String>();
                    // onActivityResult routes this picker's result to the topic-type row by
                    // comparing the returned firstItem extra with this list's first entry.
                    // Changing that entry here also requires changing the check there.
                    String[] tempList = {"易错题", "难点题", "典型题", "好题", "其它"};
                    for (int i = 0; i < tempList.length; i++) {
                        textList.add(tempList[i]);
                    }
                    intent.putStringArrayListExtra("select_items", textList);
                    activity.startActivityForResult(intent, 21);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        topicTypeText = (TextView) topicTypeSelectLayout.findViewById(R.id.topic_type);
        if (!TextUtils.isEmpty(topicInfo.mTopicType)) {
            topicTypeText.setText(topicInfo.mTopicType);
            topicTypeText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            topicTypeText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }

        errorAnalyseSelectLayout = (RelativeLayout) findViewById(R.id.error_analyse_select_layout);
        if(!isInvite) {
            errorAnalyseSelectLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SubjectSelectActivity.class);
                    ArrayList<String> textList = new ArrayList<String>();
                    // Routed back to the error-analysis row by matching this list's first entry
                    // against firstItem.
                    String[] tempList = {"理解错误", "知识错误", "思路错误", "概念错误", "审题错误", "运算错误", "粗心错误", "其它"};
                    for (int i = 0; i < tempList.length; i++) {
                        textList.add(tempList[i]);
                    }
                    intent.putStringArrayListExtra("select_items", textList);
                    activity.startActivityForResult(intent, 23);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        errorAnalyseText = (TextView) errorAnalyseSelectLayout.findViewById(R.id.topic_error_analyse);
        if (!TextUtils.isEmpty(topicInfo.mFaultAnilysis)) {
            errorAnalyseText.setText(topicInfo.mFaultAnilysis);
            errorAnalyseText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            errorAnalyseText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }


        importanceSelectLayout = (RelativeLayout) findViewById(R.id.importance_select_layout);
        if(!isInvite) {
            importanceSelectLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SubjectSelectActivity.class);
                    ArrayList<String> textList = new ArrayList<String>();
                    // Routed back to the importance row by matching this list's first entry
                    // against firstItem.
                    String[] tempList = {"一颗星", "二颗星", "三颗星", "四颗星", "五颗星"};
                    for (int i = 0; i < tempList.length; i++) {
                        textList.add(tempList[i]);
                    }
                    intent.putExtra("multiple_choice", false);
                    intent.putStringArrayListExtra("select_items", textList);
                    activity.startActivityForResult(intent, 24);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }

        importanceText = (TextView) importanceSelectLayout.findViewById(R.id.topic_importance);
        if (!TextUtils.isEmpty(topicInfo.mImportance)) {
            importanceText.setText(topicInfo.mImportance);
            importanceText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            importanceText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }

        errorCountSelectLayout = (RelativeLayout) findViewById(R.id.errorcount_select_layout);
        if(!isInvite) {
            errorCountSelectLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SubjectSelectActivity.class);
                    ArrayList<String> textList = new ArrayList<String>();
                    // The first entry of this resource array must be "1", because onActivityResult
                    // routes the result to the error-count row on that exact string.
                    String[] tempList = getResources().getStringArray(R.array.error_numbers);
                    for (int i = 0; i < tempList.length; i++) {
                        textList.add(tempList[i]);
                    }
                    intent.putExtra("multiple_choice", false);
                    intent.putStringArrayListExtra("select_items", textList);
                    // Several pickers share request code 24, so routing back to the right row
                    // depends only on the firstItem match.
                    activity.startActivityForResult(intent, 24);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }

        errorCountText = (TextView) errorCountSelectLayout.findViewById(R.id.error_count);
        // Both the error-count text and its colour come from topicInfo.mImportance.
        if (!TextUtils.isEmpty(topicInfo.mImportance)) {
            errorCountText.setText(topicInfo.mImportance);
            errorCountText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            errorCountText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }

        presentSelectLayout=(RelativeLayout)findViewById(R.id.present_select_layout);
        // This row is clickable even when isInvite is true.
        presentSelectLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SubjectSelectActivity.class);
                ArrayList<String> textList = new ArrayList<String>();
                // Routed back to the present-count row by matching this list's first entry against
                // firstItem.
                String[] tempList = {"1台PLUS", "2台PLUS", "3台PLUS", "4台PLUS", "5台PLUS"};
                for (int i = 0; i < tempList.length; i++) {
                    textList.add(tempList[i]);
                }
                intent.putStringArrayListExtra("select_items", textList);
                activity.startActivityForResult(intent, 24);
                activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
            }
        });

        presentCountText = (TextView) presentSelectLayout.findViewById(R.id.present_count);
        if (!TextUtils.isEmpty(topicInfo.mImportance)) {
            presentCountText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            presentCountText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }

        testCountSelectLayout = (RelativeLayout) findViewById(R.id.testcount_select_layout);
        if(!isInvite) {
            testCountSelectLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SubjectSelectActivity.class);
                    ArrayList<String> textList = new ArrayList<String>();
                    // Routed back to the test-count row by matching this list's first entry
                    // against firstItem. That result also updates topicCount.
                    String[] tempList = {"1道", "2道", "3道", "4道", "5道"};
                    for (int i = 0; i < tempList.length; i++) {
                        textList.add(tempList[i]);
                    }
                    intent.putExtra("multiple_choice", false);
                    intent.putStringArrayListExtra("select_items", textList);
                    activity.startActivityForResult(intent, 24);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }

        testCountText = (TextView) testCountSelectLayout.findViewById(R.id.test_count);
        if (!TextUtils.isEmpty(topicInfo.mImportance)) {
            testCountText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            testCountText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }

        detailOptionsLayout = (LinearLayout) findViewById(R.id.detail_options_layout);
        moreOptionsText=(TextView)findViewById(R.id.more_options_text);
        // Uses the activity's own onClick, which toggles the detailed options.
        moreOptionsText.setOnClickListener(this);

        questionTypeSelectLayout = (RelativeLayout) findViewById(R.id.self_exam_question_type_layout);
        if(!isInvite) {
            questionTypeSelectLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SubjectSelectActivity.class);
                    ArrayList<String> textList = new ArrayList<String>();
                    // The order of this resource array defines the category mapping: entry 0 means
                    // no category, entry 1 means singleOption, and the rest mean otherOption.
                    String[] tempList = activity.getResources().getStringArray(R.array.question_types);
                    for (int i = 0; i < tempList.length; i++) {
                        textList.add(tempList[i]);
                    }
                    intent.putExtra("multiple_choice", false);
                    intent.putStringArrayListExtra("select_items", textList);
                    activity.startActivityForResult(intent, 24);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                }
            });
        }
        // Looked up from the activity layout, not from inside questionTypeSelectLayout as the
        // other rows are.
        questionTypeText = (TextView) findViewById(R.id.question_type);
        questionCategory = "";

        // Runs only after every row TextView has been found, because fillFromExamInfo writes to
        // them.
        if (examInfo!=null) {
            fillFromExamInfo(examInfo);
        }

        startTimeText=(TextView)findViewById(R.id.start_time);
        // The start date shows CommonUtils.getLastMonthDate() and the end date shows today.
        // startTimeMillis and endTimeMillis stay 0 until a date is actually picked.
        startTimeText.setText(CommonUtils.getLastMonthDate());
        if(!isInvite) {
            startTimeText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(InviteExamStartUpActivity.this,TimePickerActivity.class);
                    startActivityForResult(intent,REQUEST_START_TIME);
                }
            });
        }
        endTimeText=(TextView)findViewById(R.id.end_time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(new Date());
        // The yyyy-MM-dd pattern gives exactly 10 characters, so this substring keeps the whole
        // date.
        endTimeText.setText(dateString.substring(0, 10));
        if(!isInvite) {
            endTimeText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(InviteExamStartUpActivity.this,TimePickerActivity.class);
                    startActivityForResult(intent,REQUEST_END_TIME);
                }
            });
        }
    }

    /**
     * Labels from a RESULT_OK reply are first joined with commas: for example, a result list of X
     * and Y becomes "X,Y". Request codes 33 and 22 are then handled directly. Every other picker
     * is recognised by its firstItem extra. The time pickers are checked last, outside the
     * RESULT_OK test.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent) {
        selectedValue = "";
        String firstItem=null;
        if (resultCode == RESULT_OK) {
            if(intent!=null) {
                firstItem = intent.getStringExtra("firstItem");
                selectedItems = (List<String>) intent.getSerializableExtra("result");
                allSelected = intent.getBooleanExtra("isAllSelect",false);
                Log.v("jdoe", "3333333333 mSelectedItems"+selectedItems);
                if (selectedItems != null) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (i == 0) {
                            selectedValue = selectedValue + selectedItems.get(i);
                        } else {
                            selectedValue = selectedValue + "," + selectedItems.get(i);
                        }
                    }
                }
            }
            Log.v("jdoe", "2222222222 "+firstItem);

            //界面需要显示的赋值

            if(requestCode==33){
                // Each picked name is looked up in subjectNames. selectedValue ends as the key of
                // the last match, while subjectLabel concatenates every matched name. For example,
                // picking the second name stores "math" under subjectType and shows that name.
                subjectLabel = "";
                for(int i=0;i<selectedItems.size();i++){
                    for(int j=0;j<subjectNames.length;j++){
                        if(selectedItems.get(i).equals(subjectNames[j])){
                            selectedValue=subjectKeys[j];
                            subjectLabel=subjectLabel+subjectNames[j];

                        }
                    }
                }
                contentMap.put("subjectType",selectedValue);
                inviteExamInfo.msubjectType=subjectLabel;
                subjectText.setText(subjectLabel);

                //知识点赋值
                selectedItems = (List<String>) intent.getSerializableExtra("result");
                String result = "";

                for (int i = 0; i < selectedItems.size(); i++) {
                    if (i == 0) {
                        result = result + selectedItems.get(i);

                    } else {
                        result = result + "," + selectedItems.get(i);
                    }
                }


                List<SubjectInfo> infos = AppPreferences.getInstance().getSubjectInfos();
                // Branch for several names. A match at any index except the last in infos adds its
                // type plus a comma to itemCode. A match at the last index adds its type alone and
                // becomes selectSubject. The load only runs when itemCode is not empty.
                if(result.contains(",")){
                    String[] items=result.split(",");
                    String itemCode="";
                    SubjectInfo selectSubject=null;
                    for(int j=0;j<items.length;j++){

                        for(int i=0;i<infos.size();i++){
                            SubjectInfo subjectInfo=infos.get(i);
                            if(items[j].equals(subjectInfo.subjectName) && i<infos.size()-1){
                                itemCode=itemCode+subjectInfo.subjectType+",";
                            }else if(items[j].equals(subjectInfo.subjectName)){
                                itemCode=itemCode+subjectInfo.subjectType;
                                selectSubject=subjectInfo;
                            }

                        }

                    }
                    if (!TextUtils.isEmpty(itemCode)) {
                        String grade = "";
                        if (userInfo != null) {
                            grade = userInfo.grade;
                        }
                        // Unlike subjectCallback, this grade mapping applies to every subject and
                        // does not blank the str_gaosan or str_chusan grades.
                        if (!TextUtils.isEmpty(grade)) {
                            if (CommonUtils.isSeniorHighSchool(InviteExamStartUpActivity.this, grade)) {
                                grade = getResources().getString(R.string.str_senior_high_school);
                            } else if (CommonUtils.isJuniorHighSchool(InviteExamStartUpActivity.this, grade)) {
                                grade = getResources().getString(R.string.str_junior_high_school);
                            } else if (CommonUtils.isPrimaryGrade(InviteExamStartUpActivity.this, grade)) {
                                grade = getResources().getString(R.string.str_primary_high_school);
                            }
                        }
                        selectedSubject = selectSubject;

                        // The items arrive in subjectCallback, which builds knowledgeTree either
                        // from the cache or through a network request.
                        dataManager.loadItemDefineSorts(this,selectSubject, grade, subjectCallback);
                    }

                }else {
                    // Single name: the matching SubjectInfo from AppPreferences becomes
                    // selectedSubject, and its knowledge points are loaded with the mapped grade.
                    for (int i = 0; i < infos.size(); i++) {
                        SubjectInfo subjectInfo = infos.get(i);
                        if (result.equals(subjectInfo.subjectName)) {
                            String grade = "";
                            if (userInfo != null) {
                                grade = userInfo.grade;
                            }
                            if (!TextUtils.isEmpty(grade)) {
                                if (CommonUtils.isSeniorHighSchool(InviteExamStartUpActivity.this, grade)) {
                                    grade = getResources().getString(R.string.str_senior_high_school);
                                } else if (CommonUtils.isJuniorHighSchool(InviteExamStartUpActivity.this, grade)) {
                                    grade = getResources().getString(R.string.str_junior_high_school);
                                } else if (CommonUtils.isPrimaryGrade(InviteExamStartUpActivity.this, grade)) {
                                    grade = getResources().getString(R.string.str_primary_high_school);
                                }
                            }
                            selectedSubject = subjectInfo;
                            dataManager.loadItemDefineSorts(this,subjectInfo, grade, subjectCallback);
                        }
                    }

                }
            }


            // Knowledge-point picks are comma-joined and stored in the row text, contentMap and
            // inviteExamInfo.
            if(requestCode==22){

                List<String> mSelectedItems=(List<String>)intent.getSerializableExtra("result");
                String result = "";
                for (int i=0;i<mSelectedItems.size();i++) {
                    if (i == 0) {
                        result = result + mSelectedItems.get(i);

                    } else {
                        result = result + "," + mSelectedItems.get(i);

                    }
                }

                knowledgeText.setText(result);
                contentMap.put("knowledgePoint",result);
                inviteExamInfo.inviteExamKnowledge=result;

            }

            // selectedValue holds all picked labels joined by commas, so a multi-choice pick shows
            // and stores a string such as "X,Y".
            if(!TextUtils.isEmpty(firstItem)) {
                if (firstItem.equals("易错题")) {
                    topicTypeText.setText(selectedValue);
                    inviteExamInfo.inviteTopicType=selectedValue;
                    contentMap.put("topicType",selectedValue);
                }
            }

            if(!TextUtils.isEmpty(firstItem)){
                if(firstItem.equals("理解错误")){
                    errorAnalyseText.setText(selectedValue);
                    inviteExamInfo.inviteErrorAnalyse=selectedValue;
                    contentMap.put("faultAnilysis",selectedValue);
                }
            }
            if(!TextUtils.isEmpty(firstItem)){
                if(firstItem.equals("一颗星")){
                    importanceText.setText(selectedValue);
                    inviteExamInfo.inviteImportance=selectedValue;
                    contentMap.put("importance",selectedValue);
                }
            }

            if(!TextUtils.isEmpty(firstItem)){
                if(firstItem.equals("1")){
                    errorCountText.setText(selectedValue);
                    inviteExamInfo.inviteErrorCount=selectedValue;
                    contentMap.put("errorNum",selectedValue);
                }
            }
            if(!TextUtils.isEmpty(firstItem)){
                if(firstItem.equals("1台PLUS")){
                    presentCountText.setText(selectedValue);
                    inviteExamInfo.presentCount=selectedValue;
                }
            }
            if(!TextUtils.isEmpty(firstItem)){
                if(firstItem.equals("1道")){
                    testCountText.setText(selectedValue);
                    if(intent!=null) {
                        // One is added to the SaveCount extra: 2 gives 3 questions, and a missing
                        // extra gives 1. The fallback to 5 only applies when the extra is -1.
                        topicCount = intent.getIntExtra("SaveCount", 0)+1;
                    }
                    if(topicCount==0){
                        topicCount=5;
                    }
                    inviteExamInfo.inviteTopicCount=topicCount;
                }
            }

            String[] tempQuestionTypeList = activity.getResources().getStringArray(R.array.question_types);
            if(!TextUtils.isEmpty(firstItem)){
                // Only a result whose first entry matches the question-type array reaches here.
                // Then the picked label is mapped to a category by its position in that array.
                if(firstItem.equals(tempQuestionTypeList[0])){

                    questionTypeText.setText(selectedValue);
                    if (tempQuestionTypeList[0].equals(selectedValue)) {
                        questionCategory = "";
                    } else if (tempQuestionTypeList[1].equals(selectedValue)) {
                        questionCategory = "singleOption";
                    } else {
                        questionCategory = "otherOption";
                    }
                    // The old category is removed first and a new one is stored only when it is
                    // not empty, so choosing the first type leaves no topicCategory key.
                    if (contentMap.containsKey("topicCategory")) {
                        contentMap.remove("topicCategory");
                    }
                    if (!TextUtils.isEmpty(questionCategory)) {
                        contentMap.put("topicCategory", questionCategory);
                    }
                    inviteExamInfo.inviteTopicCategory=questionCategory;
                }
            }
        }
        // Time results are checked regardless of resultCode and only require an intent. They need
        // a Date under the date extra and at least 10 characters in the time extra.
        if (requestCode == REQUEST_START_TIME && intent != null) {
            startTimeMillis = ((Date) intent.getSerializableExtra("date")).getTime();
            startTimeText.setText(intent.getStringExtra("time").substring(0, 10));
        }
        if (requestCode == REQUEST_END_TIME && intent != null) {
            endTimeMillis = ((Date) intent.getSerializableExtra("date")).getTime();
            endTimeText.setText(intent.getStringExtra("time").substring(0, 10));
        }


    }


    /**
     * Handles clicks routed to the activity. Only more_options_text is registered this way, and
     * each click toggles the detailed options between shown and gone.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_options_text:
                if(detailOptionsLayout.isShown()){
                    detailOptionsLayout.setVisibility(View.GONE);
                }else {
                    detailOptionsLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Left empty; all view setup happens in onCreate.
     */
    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }


    /**
     * Prefills from a received ExamInfo. Non-null filter fields are copied into contentMap, and
     * the stored subject name is mapped back to its key through the parallel arrays. The rows then
     * show the values, with the question-type text rebuilt from the category.
     */
    private void fillFromExamInfo(ExamInfo examInfo) {

        Log.v("jdoe","inviteExam pipil padingInviteExam "+examInfo.msubjectType);

        if(examInfo.inviteExamKnowledge!=null) {
            contentMap.put("knowledgePoint", examInfo.inviteExamKnowledge);
        }
        if(examInfo.inviteTopicType!=null) {
            contentMap.put("topicType", examInfo.inviteTopicType);
        }
        if(examInfo.inviteErrorAnalyse!=null) {
            contentMap.put("faultAnilysis", examInfo.inviteErrorAnalyse);
        }
        if(examInfo.inviteImportance!=null) {
            contentMap.put("importance", examInfo.inviteImportance);
        }
        if(examInfo.inviteErrorCount!=null) {
            contentMap.put("errorNum", examInfo.inviteErrorCount);
        }
        // Copied unconditionally, so an ExamInfo with no count sets topicCount to whatever
        // inviteTopicCount holds, including 0.
        topicCount=examInfo.inviteTopicCount;
        subjectLabel=examInfo.msubjectType;
        // Stops at the first name equal to subjectLabel. A label with no match, such as one that
        // joins two names, leaves subjectType unset.
        for(int i=0;i<subjectKeys.length;i++) {
            if (subjectNames[i].equals(subjectLabel)) {
                contentMap.put("subjectType", subjectKeys[i]);
                break;
            }
        }



        Log.v("jdoe","inviteExamPupil importance"+examInfo.inviteImportance);
        Log.v("jdoe","inviteExamPupil errorCount"+examInfo.inviteErrorCount);
        subjectText.setText(subjectLabel);
        knowledgeText.setText(examInfo.inviteExamKnowledge);
        topicTypeText.setText(examInfo.inviteTopicType);
        errorAnalyseText.setText(examInfo.inviteErrorAnalyse);
        importanceText.setText(examInfo.inviteImportance);
        errorCountText.setText(examInfo.inviteErrorCount);
        String[] tempQuestionTypeList = activity.getResources().getStringArray(R.array.question_types);

        // Reverses the category mapping in onActivityResult: empty gives entry 0, singleOption
        // gives entry 1, and anything else gives entry 2.
        if (TextUtils.isEmpty(examInfo.inviteTopicCategory)) {
            questionTypeText.setText(tempQuestionTypeList[0]);
        } else if ("singleOption".equals(examInfo.inviteTopicCategory)) {
            questionTypeText.setText(tempQuestionTypeList[1]);
        } else {
            questionTypeText.setText(tempQuestionTypeList[2]);
        }


        // Shows the count followed by the question-count suffix used in the test-count picker
        // labels; for example, 5 becomes "5道".
        testCountText.setText(topicCount+"道");

    }

    /**
     * Receives results for requests sent with this activity as callback: the history load and the
     * modify upload. Type 149 posts MSG_REFRESH and type 150 posts the network-error message, so
     * the Toast is shown through messageHandler on the main thread.
     */
    @Override
    public void onTaskResult(int msgType, BaseRequest request) {
        Log.v("jdoe","InviteExamACtivity onUpdate event"+msgType);
        switch (msgType) {
            case 149:
                Log.v("jdoe","InviteExamACtivity onUpdate");
                messageHandler.sendEmptyMessage(MSG_REFRESH);
                break;
            case 150:
                messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                break;
            default:
                break;
        }
    }
}
