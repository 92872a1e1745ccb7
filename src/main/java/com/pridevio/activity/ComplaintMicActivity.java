/*
 * Shows a rating screen with three radio groups built from string-array resources, turns the text
 * of each tapped option into a numeric score, and submits the three scores for a topic through
 * AddQuestionComplaintTask. Each group's buttons carry a tag naming the score field a tap writes
 * to, so one shared click listener serves all groups. Submission is allowed only after all three
 * fields have left their initial -1. The task result comes back through onTaskResult and is
 * forwarded to a Handler, which clears the loading state and then either opens the success screen
 * and finishes or toasts the server's message.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.AddQuestionComplaintTask;
import com.pridevio.request.BaseRequest;

/**
 * 问题评价--评分
 *
 */

public class ComplaintMicActivity extends BaseActivity {
    /**
     * Topic being rated, read from the "topicInfo" extra; its answerId, questionId, pupilId and id
     * are what the submit request sends.
     */
    private CreateTopicInfo topicInfo;
    @BindView(R.id.txt_title)
    TextView tvTitle;
    @BindView(R.id.rg_appraise_one)
    RadioGroup rgAppraiseOne;
    @BindView(R.id.rg_appraise_two)
    RadioGroup rgAppraiseTwo;
    @BindView(R.id.rg_appraise_three)
    RadioGroup rgAppraiseThree;

    /**
     * -1 marks "not yet chosen"; scoreForOption never returns a negative value, so any tap in the
     * matching group lets that field pass the submit check.
     */
    private int evaluationScore = -1;
    private int intonationScore = -1;
    private int solvingIdeaScore = -1;

    /**
     * Error text from a failed submit, stored in onTaskResult for action 325 and read by the
     * handler when it shows the toast.
     */
    private String responseMessage;

    public static void start(Context context, CreateTopicInfo topicInfo) {
        Intent intent = new Intent(context, ComplaintMicActivity.class);
        intent.putExtra("topicInfo", topicInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complaint_mic);
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("评价");
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            topicInfo = (CreateTopicInfo) intent.getSerializableExtra("topicInfo");
        }

        // A non-positive pupil id in the passed topic is replaced by the logged-in user's id
        // before any request is built.
        if (topicInfo != null && topicInfo.pupilId <= 0) {
            topicInfo.pupilId = getCurrentUser().pupilId;
        }

        /* 整体评价选项 */
        String[] appraiseOpTexts = getResources().getStringArray(R.array.appraise_one);
        addOptions(rgAppraiseOne, "evaluation", appraiseOpTexts);

        /* 语速语调选项 */
        appraiseOpTexts = getResources().getStringArray(R.array.appraise_two);
        addOptions(rgAppraiseTwo, "intonation", appraiseOpTexts);

        /* 解题思路选项 */
        appraiseOpTexts = getResources().getStringArray(R.array.appraise_three);
        addOptions(rgAppraiseThree, "solvingIdea", appraiseOpTexts);
    }

    /**
     * Maps the option's visible text to a score by exact string comparison. Text that matches none
     * of the listed strings keeps the default 0, so it still counts as a valid choice. For
     * example, an option whose trimmed text equals the 6-point string sets its group's field to 6.
     */
    private int scoreForOption(String optionText) {
        /* 评分：我已经会了这类题、听着舒服、方法独特 10分 ；我完全懂了 6分 ；刚刚好、基本明白 5分 ；我懂了一半 3分 ；我没懂、照本宣科、拖拖拉拉及其他 0分 */
        int score = 0;
        if ("我已经会了这类题".equals(optionText)) {
            score = 10;
        } else if ("听着舒服".equals(optionText) || "方法独特".equals(optionText)) {
            score = 10;
        } else if ("我完全懂了".equals(optionText)) {
            score = 6;
        } else if ("刚刚好".equals(optionText) || "基本明白".equals(optionText)) {
            score = 5;
        } else if ("我懂了一半".equals(optionText)) {
            score = 3;
        } else if ("我没懂".equals(optionText) || "照本宣科".equals(optionText) || "拖拖拉拉".equals(optionText)) {
            score = 0;
        }

        return score;
    }

    /**
     * Adds one radio button per array entry, in array order. An empty array leaves the group
     * without choices, so its score can never be set and submit keeps showing its prompt.
     */
    private void addOptions(RadioGroup radioGroup, String optionsTag, String[] optionsText) {
        for (int i = 0; i < optionsText.length; i++) {
            addOption(radioGroup, optionsTag, optionsText[i]);
        }
    }

    @OnClick(R.id.btn_submit_appraise)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_appraise:
                // The three checks run in a fixed order and return at the first unset field, so
                // only one prompt is shown per tap.
                if (evaluationScore < 0) {
                    showToast("请选择整体评价");
                    return;
                }
                if (intonationScore < 0) {
                    showToast("请选择语速语调");
                    return;
                }
                if (solvingIdeaScore < 0) {
                    showToast("请选择解题思路");
                    return;
                }
                // Loading stays visible until the handler receives a result message.
                showLoading(true);
                AddQuestionComplaintTask task = new AddQuestionComplaintTask(
                        topicInfo.answerId, topicInfo.questionId, topicInfo.pupilId,
                        String.valueOf(topicInfo.id), evaluationScore, intonationScore, solvingIdeaScore);
                sendRequest(task, this);

                break;
        }
    }

    /**
     * Inflates the button against the group to get its layout params without attaching it (false),
     * then adds it explicitly. The tag string must match one of the three names the click listener
     * tests, or the tap changes no score.
     */
    private void addOption(RadioGroup radioGroup, String optionsTag, String optionText) {
        RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.item_child_appraise_content, radioGroup, false);
        rb.setOnClickListener(scoreClickListener);
        rb.setText(optionText);
        rb.setTag(optionsTag);
        radioGroup.addView(rb);
    }

    /**
     * Shared by every option button; it reads the tag to pick the score field and overwrites it,
     * so the last tap in a group wins.
     */
    private View.OnClickListener scoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioButton rb = (RadioButton) v;
            String optionText = rb.getText().toString().trim();
            int score = scoreForOption(optionText);
            String optionsTag = (String) rb.getTag();
            if ("evaluation".equals(optionsTag)) {
                evaluationScore = score;
            } else if ("intonation".equals(optionsTag)) {
                intonationScore = score;
            } else if ("solvingIdea".equals(optionsTag)) {
                solvingIdeaScore = score;
            }
            Logger.debug("-----------score = " + score);
        }
    };

    /**
     * Only actions 324 and 325 are forwarded; any other action is dropped and the loading state
     * stays shown.
     */
    @Override
    public void onTaskResult(int action, BaseRequest request) {
        switch (action) {
            case 324:
                handler.sendEmptyMessage(action);
                break;
            // The message is stored before posting, so it is already in place when the handler's
            // toast reads it.
            case 325:
                if (request instanceof AddQuestionComplaintTask){
                    responseMessage = ((AddQuestionComplaintTask) request).getErrorMessage();
                }

                handler.sendEmptyMessage(action);
                break;
        }
    }

    /**
     * Created on the activity's thread, so handleMessage runs there and may touch views. It hides
     * loading first for every message, including unknown ones.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoading(false);
            switch (msg.what) {
                case 324:
                    ComplaintSuccessActivity.start(ComplaintMicActivity.this);
                    finish();
                    break;
                case 325:
                    showToast(responseMessage);
                    break;

                default:
                    break;
            }
        }
    };

}
