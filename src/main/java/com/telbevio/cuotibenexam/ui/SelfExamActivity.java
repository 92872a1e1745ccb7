/*
 * A screen where the user narrows the question set for a self-test by subject, knowledge point,
 * question type, error cause, importance, error count and question count, plus a start and end
 * date, then opens either the exam or its preview. Each filter row opens SubjectSelectActivity
 * with its own list of choices. When that activity returns, onActivityResult works out which row
 * it came from by the first item of the list and stores a comma-joined value in chosenContent. The
 * date rows open TimePickerActivity and store epoch milliseconds. Both exam buttons send
 * subjectBuilder, chosenContent, saveCount and the two times as intent extras.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridevio.activity.SubjectSelectActivity;
import com.pridevio.activity.TimePickerActivity;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.AnalyticsEvents;
import com.pridevio.view.ComboBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * All state lives in fields that are filled in by onCreate and onActivityResult and read when the
 * start or preview button is clicked.
 */
public class SelfExamActivity extends Activity {
    /**
     * Request codes for the two date pickers. onActivityResult leaves these two codes out of the
     * filter branch and handles them in their own blocks.
     */
    private static final int REQUEST_START_TIME = 9;
    private static final int REQUEST_END_TIME = 10;
    /**
     * Request code used when the exam screen is started from the start button; it is public, so
     * other classes can refer to it.
     */
    public static final int REQUEST_BEGIN_EXAM = 11;

    private SubjectInfo subjectInfo;

    public ImageView topicView;

    public TextView titleLabel;
    public ImageButton backButton;
    public EditText searchInput;
    public RelativeLayout subjectSelectLayout;
    public RelativeLayout knowledgeSelectLayout;
    public RelativeLayout topicTypeSelectLayout;
    public RelativeLayout errorAnalyseSelectLayout;
    public RelativeLayout importanceSelectLayout;
    public RelativeLayout errorCountSelectLayout;
    public RelativeLayout examCountSelectLayout;

    private TextView subjectTypeText;

    private TextView knowledgeText;
    private TextView topicTypeText;
    private TextView errorAnalyseText;
    private TextView importanceText;
    private TextView errorCountText;
    private TextView examCountText;

    private TextView titleText;

    private TextView backText;

    private RelativeLayout topicBackgroundLayout;

    private TextView previewExamButton;
    private TextView startExamButton;

    /**
     * Number of questions for the exam. It is set only when the question-count row returns, and
     * becomes 5 there if the result carries 0 or no SaveCount extra. Until then it stays 0 and is
     * sent as 0.
     */
    private int saveCount;

    /**
     * Items picked in the most recent SelfExamActivity filter result, read from the "result"
     * extra. It can be null if that extra is missing.
     */
    private List<String> selectedItems;
    private Activity activityContext;
    /**
     * Epoch milliseconds from the date pickers. They stay 0 until a picker returns a non-null
     * Date, and both are sent to the exam and preview screens.
     */
    private long startTimeMillis;
    private long endTimeMillis;
    private TextView startTimeText;
    private TextView endTimeText;

    private ComboBox subjectComboBox;
    private ComboBox knowledgeComboBox;
    private ComboBox topicTypeComboBox;
    private TextView unusedTextView2;
    private ComboBox errorAnalyseComboBox;
    private ComboBox importanceComboBox;
    private ComboBox errorCountComboBox;

    /**
     * Scratch value for the comma-joined selection. onActivityResult resets it to an empty string
     * on every call, so this first value is never read.
     */
    private String selectionText = "全部";
    /**
     * Parallel to subjectLabels: index j in one array matches index j in the other. The subject
     * branch uses this to turn each picked label into the key stored in chosenContent.
     */
    private String[] subjectKeys = new String[]{"chinese", "math", "english", "physics", "chemistry", "biology", "politics", "history", "geography"};
    private String[] subjectLabels = new String[]{"语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史", "地理"};
    private TextView subjectLogoText;
    private TextView unusedTextView;
    private String unusedText;
    private CreateTopicInfo createTopicInfo;
    private TextView unusedLabel;
    /**
     * isAllSelect flag from the last filter result, false when the extra is absent. It is only
     * stored here.
     */
    private boolean allSelected;

    /**
     * Comma-joined subject labels sent as the "subjectInfo" extra. onActivityResult replaces it
     * with a new builder on every result, so it holds labels only when the latest result came from
     * the subject row.
     */
    private StringBuilder subjectBuilder = new StringBuilder();
    /**
     * Filter values keyed by subjectType, knowledgePoint, topicType, faultAnilysis, importance and
     * errorNum. Each key is added only after its row returns a result, and a later result for the
     * same row overwrites it. The whole map is sent as the "content" extra.
     */
    private HashMap<String, String> chosenContent = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_selfexam_layout);

        // The caller may pass a SubjectInfo under "key_subject_info". Here it is only read and
        // logged; the filter rows do not use it.
        if (getIntent() != null) {
            subjectInfo = (SubjectInfo) getIntent().getSerializableExtra(
                    "key_subject_info");
            if (null != subjectInfo)
                Log.v("billmao", "getIntent()" + subjectInfo.toString());
        }
        topicView = (ImageView) findViewById(R.id.topic_view);
        activityContext = this;

        //开始考试-----------------------------------------------------------------------------
        startExamButton = (TextView) findViewById(R.id.btn_common);
        startExamButton.setVisibility(View.VISIBLE);
        startExamButton.setText("开始考试");
        topicBackgroundLayout = (RelativeLayout) findViewById(R.id.my_topic_bg);

        subjectLogoText = (TextView) findViewById(R.id.subject_logo);
        subjectLogoText.setVisibility(View.GONE);
        // A new CreateTopicInfo whose fields decide the starting text and colour of the filter
        // rows below.
        createTopicInfo = new CreateTopicInfo();

        startExamButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.onEvent(activityContext, "count_zice_test_start_kaoshi_click");
                Intent intent = new Intent(activityContext, AllExamBeginActivity.class);
                Log.v("billmao", "mBeginExam onClick " + chosenContent.toString());
                Log.v("billmao", "mBeginExam onClickmBegin " + subjectBuilder.toString());
                Log.v("billmao", "mBeginExam SaveCount " + saveCount);
                // Start and preview send the same five extras, so both screens get the same filter
                // state as it stands at the moment of the click.
                intent.putExtra("subjectInfo", subjectBuilder.toString());
                intent.putExtra("content", chosenContent);
                intent.putExtra("SaveCount", saveCount);
                intent.putExtra("StartTimeMills", startTimeMillis);
                intent.putExtra("EndTimeMills", endTimeMillis);
                Log.d("jiangbiao", "--------------------mChioce.toString():" + chosenContent.toString());
                // Started for a result with REQUEST_BEGIN_EXAM. This class does not handle that
                // code itself: onActivityResult sends it into the filter branch like any other
                // non-time request code.
                activityContext.startActivityForResult(intent, REQUEST_BEGIN_EXAM);
            }
        });
        //预览考试
        previewExamButton = (TextView) findViewById(R.id.preview_exam);
        previewExamButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview starts without a result request, so nothing flows back from it.
                Intent intent = new Intent(activityContext, AllExamPreViewActivity.class);
                Log.v("billmao", "mPreExam onClick " + chosenContent.toString());
                intent.putExtra("subjectInfo", subjectBuilder.toString());
                intent.putExtra("content", chosenContent);
                intent.putExtra("SaveCount", saveCount);
                intent.putExtra("StartTimeMills", startTimeMillis);
                intent.putExtra("EndTimeMills", endTimeMillis);
                activityContext.startActivity(intent);
            }
        });

        //---顶部按钮区----------------------------------------------------------------------------
        backText = (TextView) findViewById(R.id.btn_back);
        backText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activityContext.finish();
            }
        });
        startTimeText = (TextView) findViewById(R.id.start_time);
        startTimeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date rows open the same picker. Only the request code tells
                // onActivityResult whether to update the start or the end time.
                Intent mintent = new Intent(SelfExamActivity.this, TimePickerActivity.class);
                startActivityForResult(mintent, REQUEST_START_TIME);
            }
        });
        endTimeText = (TextView) findViewById(R.id.end_time);
        endTimeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mintent = new Intent(SelfExamActivity.this, TimePickerActivity.class);
                startActivityForResult(mintent, REQUEST_END_TIME);
            }
        });
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText("自测考试");
        titleText.setVisibility(View.VISIBLE);

        //---筛选试题区----------------------------------------------------------------------
        subjectSelectLayout = (RelativeLayout) findViewById(R.id.subject_select_layout);
        subjectSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, SubjectSelectActivity.class);
                // The subject choices are the names of the stored SubjectInfo list. When that list
                // is null, no "select_items" extra is added.
                List<SubjectInfo> subject = AppPreferences.getInstance()
                        .getSubjectInfos();
                if (subject != null) {
                    ArrayList<String> s = new ArrayList<String>();
                    for (int i = 0; i < subject.size(); i++) {
                        s.add(subject.get(i).subjectName);
                    }

                    intent.putStringArrayListExtra("select_items", s);
                }
                // Request codes 33, 22, 21, 23 and 24 are passed to startActivityForResult.
                // onActivityResult does not use them to tell the rows apart; it matches the
                // "firstItem" extra against the first entry of each row's list instead.
                activityContext.startActivityForResult(intent, 33);
                activityContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);

            }
        });
        subjectTypeText = (TextView) subjectSelectLayout.findViewById(R.id.topic_subject);
        // When createTopicInfo already has a subject type, the label shows the name of the stored
        // subject with that type, in the selected colour. If several stored subjects share the
        // type, the last match in list order is shown.
        if (!TextUtils.isEmpty(createTopicInfo.mSubjectType)) {
            List<SubjectInfo> subject = AppPreferences.getInstance()
                    .getSubjectInfos();
            // This loop reads the stored subject list without a null check; the null check exists
            // only in the click handler above.
            for (int i = 0; i < subject.size(); i++) {
                if (subject.get(i).subjectType.equals(createTopicInfo.mSubjectType)) {
                    subjectTypeText.setText(subject.get(i).subjectName);
                }
            }

            subjectTypeText.setTextColor(activityContext.getResources()
                    .getColor(R.color.selected_topic_color));
        } else {
            subjectTypeText.setTextColor(activityContext.getResources()
                    .getColor(R.color.create_topic_item_text));
        }

        knowledgeSelectLayout = (RelativeLayout) findViewById(R.id.knowledge_select_layout);
        knowledgeSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, SubjectSelectActivity.class);
                ArrayList<String> s = new ArrayList<String>();
                // The knowledge-point choices are ten generated labels numbered 0 to 9. Entry 0 is
                // the one onActivityResult matches to recognise this row.
                for (int i = 0; i < 10; i++) {
                    s.add("知识点" + i);
                }
                intent.putStringArrayListExtra("select_items", s);
                activityContext.startActivityForResult(intent, 22);
                activityContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);

            }
        });
        knowledgeText = (TextView) knowledgeSelectLayout.findViewById(R.id.topic_knowledge);
        // The same pattern repeats for each row: show the stored value in the selected colour if
        // it is non-empty, otherwise keep the layout's text in the plain item colour.
        if (!TextUtils.isEmpty(createTopicInfo.mKnowledgePoint)) {
            knowledgeText.setText(createTopicInfo.mKnowledgePoint);
            knowledgeText.setTextColor(activityContext.getResources()
                    .getColor(R.color.selected_topic_color));

        } else {
            knowledgeText.setTextColor(activityContext.getResources()
                    .getColor(R.color.create_topic_item_text));
        }

        topicTypeSelectLayout = (RelativeLayout) findViewById(R.id.topic_type_select_layout);
        topicTypeSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, SubjectSelectActivity.class);
                ArrayList<String> s = new ArrayList<String>();
                // The first entry of each fixed list here and below is the marker onActivityResult
                // uses to recognise which row returned, so reordering a list changes which branch
                // runs.
                String[] items = new String[]{"易错题", "难点题", "典型题", "好题", "其它"};
                for (int i = 0; i < items.length; i++) {
                    s.add(items[i]);
                }
                intent.putStringArrayListExtra("select_items", s);
                activityContext.startActivityForResult(intent, 21);
                activityContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);

            }
        });
        topicTypeText = (TextView) topicTypeSelectLayout.findViewById(R.id.topic_type);
        if (!TextUtils.isEmpty(createTopicInfo.mTopicType)) {
            topicTypeText.setText(createTopicInfo.mTopicType);
            topicTypeText.setTextColor(activityContext.getResources()
                    .getColor(R.color.selected_topic_color));

        } else {
            topicTypeText.setTextColor(activityContext.getResources()
                    .getColor(R.color.create_topic_item_text));
        }

        errorAnalyseSelectLayout = (RelativeLayout) findViewById(R.id.error_analyse_select_layout);
        errorAnalyseSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, SubjectSelectActivity.class);
                ArrayList<String> s = new ArrayList<String>();
                String[] items = new String[]{"理解错误",
                        "知识错误", "思路错误",
                        "概念错误", "审题错误",
                        "运算错误", "粗心错误", "其它"};
                for (int i = 0; i < items.length; i++) {
                    s.add(items[i]);
                }
                intent.putStringArrayListExtra("select_items", s);
                activityContext.startActivityForResult(intent,
                        23);
                activityContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);

            }
        });
        errorAnalyseText = (TextView) errorAnalyseSelectLayout.findViewById(R.id.topic_error_analyse);
        if (!TextUtils.isEmpty(createTopicInfo.mFaultAnilysis)) {
            errorAnalyseText.setText(createTopicInfo.mFaultAnilysis);
            errorAnalyseText.setTextColor(activityContext.getResources()
                    .getColor(R.color.selected_topic_color));

        } else {
            errorAnalyseText.setTextColor(activityContext.getResources()
                    .getColor(R.color.create_topic_item_text));

        }

        importanceSelectLayout = (RelativeLayout) findViewById(R.id.importance_select_layout);
        importanceSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, SubjectSelectActivity.class);
                ArrayList<String> s = new ArrayList<String>();
                String[] items = new String[]{"一颗星", "二颗星",
                        "三颗星", "四颗星",
                        "五颗星"};
                for (int i = 0; i < items.length; i++) {
                    s.add(items[i]);
                }
                intent.putStringArrayListExtra("select_items", s);
                activityContext.startActivityForResult(intent,
                        24);
                activityContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);

            }
        });
        importanceText = (TextView) importanceSelectLayout.findViewById(R.id.topic_importance);
        if (!TextUtils.isEmpty(createTopicInfo.mImportance)) {
            importanceText.setText(createTopicInfo.mImportance);
            importanceText.setTextColor(activityContext.getResources()
                    .getColor(R.color.selected_topic_color));

        } else {
            importanceText.setTextColor(activityContext.getResources()
                    .getColor(R.color.create_topic_item_text));
        }

        errorCountSelectLayout = (RelativeLayout) findViewById(R.id.errorcount_select_layout);
        errorCountSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, SubjectSelectActivity.class);
                ArrayList<String> s = new ArrayList<String>();
                String[] items = new String[]{"1", "2", "3", "4", "5"};
                for (int i = 0; i < items.length; i++) {
                    s.add(items[i]);
                }
                intent.putStringArrayListExtra("select_items", s);
                // This row and the importance and question-count rows all use request code 24.
                // They are told apart only by their first list item.
                activityContext.startActivityForResult(intent,
                        24);
                activityContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);

            }
        });
        errorCountText = (TextView) errorCountSelectLayout.findViewById(R.id.error_count);

        // Both count rows start with the same format string filled in with
        // createTopicInfo.mErrorNum. The question-count row reads that same field too, not a
        // separate one.
        errorCountText.setText(String.format(activityContext.getResources().getString(R.string.topic_error_num), createTopicInfo.mErrorNum));
        errorCountText.setTextColor(activityContext.getResources()
                .getColor(R.color.selected_topic_color));

        examCountSelectLayout = (RelativeLayout) findViewById(R.id.self_examcount_layout);
        examCountSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, SubjectSelectActivity.class);
                ArrayList<String> s = new ArrayList<String>();
                // The first entry of this list is what onActivityResult checks to set saveCount.
                String[] items = new String[]{"1道", "2道", "3道", "4道", "5道", "6道", "7道", "8道", "9道"};
                for (int i = 0; i < items.length; i++) {
                    s.add(items[i]);
                }
                intent.putStringArrayListExtra("select_items", s);
                activityContext.startActivityForResult(intent,
                        24);
                activityContext.overridePendingTransition(R.anim.anim_activity_fade_in, 0);

            }
        });
        examCountText = (TextView) examCountSelectLayout.findViewById(R.id.exam_count);

        examCountText.setText(String.format(activityContext.getResources().getString(R.string.topic_error_num), createTopicInfo.mErrorNum));
        examCountText.setTextColor(activityContext.getResources()
                .getColor(R.color.selected_topic_color));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both accumulators are reset before any branch runs. A time-picker result therefore also
        // empties subjectBuilder.
        selectionText = ""; //单选下拉框数据
        subjectBuilder = new StringBuilder();
        Log.v("billmao", "requestCoderequestCode" + requestCode);
        // Filter results are handled only for Activity.RESULT_OK (-1) and only when the request
        // code is not one of the two time codes. Any other result code skips straight to the time
        // checks below.
        if (resultCode == -1 && requestCode != REQUEST_START_TIME && requestCode != REQUEST_END_TIME) {
            String itemSelected = null;
            if (null != data) {
                // firstItem names the row that returned, and result holds the picked items.
                itemSelected = data.getStringExtra("firstItem");
                selectedItems = (List<String>) data.getSerializableExtra("result");
                allSelected = data.getBooleanExtra("isAllSelect", false);
                Log.v("billmao", "3333333333 mSelectedItems" + selectedItems);
                // For every row except subject, the picked items are joined with commas in order;
                // for example, picks A then B give "A,B". An empty list gives an empty string. The
                // subject row is left out here because it builds a different string below.
                if (!itemSelected.equals("语文") && selectedItems != null) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (i == 0) {
                            selectionText = selectionText + selectedItems.get(i);
                        } else {
                            selectionText = selectionText + "," + selectedItems.get(i);
                        }
                    }
                }
            }
            Log.v("billmao", "2222222222 " + itemSelected);

            // The subject row is recognised when the returned first item equals the first entry of
            // subjectLabels. This relies on the stored subject list starting with that label.
            if (itemSelected.equals("语文")) {
                // Each pick is looked up in subjectLabels. Its key is appended to selectionText
                // and its label to subjectBuilder. For example, picks at labels index 1 then 0
                // give "math,chinese" and the matching two labels joined by a comma. A pick that
                // is not in subjectLabels adds nothing.
                for (int i = 0; i < selectedItems.size(); i++) { // 被选学科名称
                    for (int j = 0; j < subjectLabels.length; j++) {
                        if (selectedItems.get(i).equals(subjectLabels[j])) { // 若用户选择的科目和学科名称数组相同,将英文名称赋值给selectionText
                            // A comma is added after every pick except the last one in
                            // selectedItems. The test uses the position in selectedItems, not the
                            // number of matches.
                            if (i != selectedItems.size() - 1) {
                                selectionText = selectionText + subjectKeys[j] + ",";
                                subjectBuilder.append(subjectLabels[j] + ",");
                            } else {
                                selectionText = selectionText + subjectKeys[j];
                                subjectBuilder.append(subjectLabels[j]);
                            }
                        }
                    }
                }
                Log.v("billmao", "Topic.SUBJECT_TYPE " + selectionText);
                // The key string goes into chosenContent for the exam screen, while the label
                // shows the readable names from subjectBuilder.
                chosenContent.put("subjectType", selectionText);
                subjectTypeText.setText(subjectBuilder);
            }
            // Each block below sets its row's label and chosenContent entry only when firstItem
            // matches that row's first choice. The blocks are independent if statements, and at
            // most one of them can match a given firstItem.
            if (itemSelected.equals("知识点0")) {
                knowledgeText.setText(selectionText);
                chosenContent.put("knowledgePoint", selectionText);
            }
            if (itemSelected.equals("易错题")) {
                topicTypeText.setText(selectionText);
                chosenContent.put("topicType", selectionText);
            }
            if (itemSelected.equals("理解错误")) {
                errorAnalyseText.setText(selectionText);
                chosenContent.put("faultAnilysis", selectionText);
            }
            if (itemSelected.equals("一颗星")) {
                importanceText.setText(selectionText);
                chosenContent.put("importance", selectionText);
            }
            if (itemSelected.equals("1")) {
                errorCountText.setText(selectionText);
                chosenContent.put("errorNum", selectionText);
            }
            // The question-count row updates its label, but it does not add anything to
            // chosenContent. Its value reaches the exam only through saveCount.
            if (itemSelected.equals("1道")) {
                examCountText.setText(selectionText);
                if (null != data)
                    saveCount = data.getIntExtra("SaveCount", 0);
                // Zero, whether sent by the picker or defaulted by getIntExtra, becomes 5. Any
                // non-zero value is kept as it is.
                if (saveCount == 0) {
                    saveCount = 5;
                }
                Log.v("billmao", "SaveCount" + saveCount);
            }

        }

        // The time blocks ignore resultCode and run whenever data is non-null. The "time" string
        // must have at least ten characters, because only its first ten are shown.
        if (requestCode == REQUEST_START_TIME && null != data) {
            Bundle bundle = data.getExtras();
            String strTime = bundle.getString("time").substring(0, 10);
            Date date = (Date) bundle.getSerializable("date");
            // If the Date extra is missing, the shown text still changes, but the stored
            // milliseconds keep their previous value, which is 0 if no date was picked before.
            if (date != null) {
                startTimeMillis = date.getTime();
            }
            startTimeText.setText(strTime);
        }
        if (requestCode == REQUEST_END_TIME && null != data) {
            Bundle bundle = data.getExtras();
            // Same handling as the start time, applied to the end-time label and endTimeMillis.
            String strTime = bundle.getString("time").substring(0, 10);
            Log.v("billmao", "strTime " + strTime.length());
            Date date = (Date) bundle.getSerializable("date");
            if (date != null) {
                endTimeMillis = date.getTime();
            }
            endTimeText.setText(strTime);
        }
    }
}
