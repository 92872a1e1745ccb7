/*
 * Dialog-style screen for a question's topic and a list of micro-course answers, where the user
 * either adds the question to the waiting list or goes to the related answers. start packs both
 * values into the intent. initData reads the topic back during onCreate, while the list is read
 * only when the related-answers button is tapped. The waiting request reports back through
 * onTaskResult, which forwards the action code to a Handler so the follow-up UI work runs on the
 * main thread.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AddQuestionToSquareTask;
import com.pridevio.request.BaseRequest;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;

public class SimilarityAnswerDialogActivity extends BaseActivity {
    private CreateTopicInfo topicInfo;

    public static void start(Context context, CreateTopicInfo topicInfo, ArrayList<MicroCourseInfo> micList) {
        Intent intent = new Intent(context, SimilarityAnswerDialogActivity.class);
        // NEW_TASK lets callers start this screen from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("topicInfo", topicInfo);
        intent.putExtra("micList", micList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similarity_answer_dialog);
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    public void onTaskResult(int action, BaseRequest response) {
        switch (action) {
            case 316:
                // 添加
                messageHandler.sendEmptyMessage(316);
                break;
            case 317:
                // 失败
                messageHandler.sendEmptyMessage(317);
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            topicInfo = (CreateTopicInfo) intent.getSerializableExtra("topicInfo");
        }
    }

    @OnClick({R.id.tv_waiting, R.id.btn_look_mic})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_waiting:
                // 加入等待答案
                if (NetworkUtils.isNetworkAvailable(this)) {
                    showLoading(true);
                    // The topic id is sent as a string alongside its question id; messageHandler
                    // hides the loading indicator shown here when action 316 or 317 comes back.
                    sendRequest(new AddQuestionToSquareTask(String.valueOf(topicInfo.id), topicInfo.questionId), this);
                } else {
                    showToast(getString(R.string.dlConnectError));
                }
                break;
            case R.id.btn_look_mic:
                //跳转到微课答案页面
                Intent intent = getIntent();
                ArrayList<MicroCourseInfo> micList = null;
                if (intent != null) {
                    micList = (ArrayList<MicroCourseInfo>) intent.getSerializableExtra("micList");

                }
                // The list is null when the intent carries none; it is passed on as is, and this
                // dialog then closes.
                RelevantAnswerActivity.start(SimilarityAnswerDialogActivity.this, topicInfo, micList);
                finish();
                break;

        }
    }

    /**
     * Left empty so the back key neither closes the dialog nor reaches the base handler, leaving
     * one of the two buttons as the only way out.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Created on the main thread together with the activity, so handleMessage runs there whichever
     * thread calls onTaskResult.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoading(false);
            switch (msg.what) {
                case 316:
                    Intent intent = new Intent(SimilarityAnswerDialogActivity.this, AnswerDetailActivityNew.class);
                    // The topic is stamped with the current time in milliseconds before it is
                    // handed to the detail screen.
                    topicInfo.mCreateTime = System.currentTimeMillis();
                    intent.putExtra("topicInfo", topicInfo);
                    startActivity(intent);
                    finish();
                    break;
                case 317:
                    showToast("网络状态不好，请重新加载...");
                    break;
            }
        }
    };
}
