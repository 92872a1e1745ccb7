/*
 * Lists courses related to a topic, either passed in through the Intent or fetched with
 * SimilarCourseRequest. For each listed course it requests the duration of every video id, counts
 * the outstanding requests in pendingRequests, adds each returned duration to its course, and
 * builds the list adapter once the count reaches zero. Request results come into onTaskResult and
 * are forwarded by result code to the handler, which does the screen work. Both the back button
 * and the back key ask whether to send the topic for reteaching, and a result of 316 opens the
 * answer detail screen and closes this one.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pridevio.adapter.RelevantAnswerAdapter;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AddQuestionToSquareTask;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.SimilarCourseRequest;
import com.pridevio.request.VideoDurationRequest;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.view.DividerItemDecoration2;
import com.pridevio.view.ThemeDialog;

import java.util.ArrayList;
import java.util.List;

public class RelevantAnswerActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult; an OK result with this code closes the screen.
     */
    public static final int REQUEST_CODE_REFRESH = 0x01;

    private CreateTopicInfo       topic;
    private List<MicroCourseInfo> micList;

    private RelevantAnswerAdapter adapter;

    /**
     * Number of duration requests still unanswered; raised once per video id in requestDuration
     * and lowered by each 318 or 319 result.
     */
    private int     pendingRequests;
    /**
     * Failure message from SimilarCourseRequest, stored before the handler shows it as a toast.
     */
    private String requestKey;

    @BindView(R.id.btn_back)
    TextView               tvBack;
    @BindView(R.id.txt_title)
    TextView               tvTitle;
    @BindView(R.id.rv_mic_list)
    RecyclerView           recyclerView;

    /**
     * Extras are stored under "topicInfo" and "micList", the same keys initData reads back.
     */
    public static void start(Context context, CreateTopicInfo topic, ArrayList<MicroCourseInfo> list) {
        Intent intent=new Intent(context,RelevantAnswerActivity.class);
        intent.putExtra("topicInfo",topic);
        intent.putExtra("micList",list);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relevant_answer);
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        tvBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("相关答疑");

        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration2 itemDecoration = new DividerItemDecoration2(this,R.drawable.divider_item_color_f8f8f8_10dp, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void initData() {
        Intent intent=getIntent();
        if (null != intent) {
            topic= (CreateTopicInfo) intent.getSerializableExtra("topicInfo");
            micList= (List<MicroCourseInfo>) intent.getSerializableExtra("micList");
        }
        // A non-empty list from the caller skips the similar-course request and goes straight to
        // the duration requests.
        if(micList!=null&&micList.size()>0){
            requestDuration();
        }else {
            showLoading(true);
            //请求相关答疑
            sendRequest(new SimilarCourseRequest(String.valueOf(topic.id)),this);
        }


    }
    /**
     * Sends one request per comma-separated video id, so courses with ids "a,b" and "c" give
     * pendingRequests 3. An empty list sends nothing and turns loading off without setting an
     * adapter.
     */
    private void requestDuration(){
        for (MicroCourseInfo mic : micList) {
            Logger.debug("---------mic.videoIds = " + mic.videoIds);
            String[] strs = mic.videoIds.split(",");
            for (String str : strs) {
                pendingRequests++;
                sendRequest(new VideoDurationRequest(mic.courseId, str), this);
            }
        }
        Logger.debug("--001--------mReqCount = " + pendingRequests);
        // Only true when no request was sent, since each loop pass increments the counter.
        if (pendingRequests == 0) {
            showLoading(false);
        }
    }

    @Override
    @OnClick(R.id.btn_back)
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                // Leaving the screen always goes through the reteach prompt first.
                confirmReteach();
                break;
        }
    }
    /**请求重讲*/
    private void requestReteaching() {
        // Without a network connection only a toast is shown and no request is sent.
        if(!NetworkUtils.isNetworkAvailable(this)){
            showToast(getString(R.string.dlConnectError));
        } else {
            showLoading(true);
            sendRequest(new AddQuestionToSquareTask(String.valueOf(topic.id), topic.questionId),this);
        }
    }
    /**
     * The positive button sends the reteach request; the negative button just closes the dialog
     * and the activity stays open.
     */
    private void confirmReteach() {
        new ThemeDialog.ThemeDialogBuilder(this)
                .setMessage("提醒")
                .setTitle("是否找老师重讲")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestReteaching();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }



    @Override
    public void onTaskResult(int resultCode, BaseRequest result) {
        switch (resultCode){
            // Stores the fetched courses; the handler then starts the duration requests for them.
            case 314:
                if (result instanceof SimilarCourseRequest) {
                    micList=((SimilarCourseRequest) result).getCourses();
                }
                handler.sendEmptyMessage(314);
                break;
            case 315:
                if(result instanceof SimilarCourseRequest)
                    requestKey = ((SimilarCourseRequest)result).getFailMessage();
                handler.sendEmptyMessage(315);
                break;
            case 316:
                handler.sendEmptyMessage(316);
                break;
            case 317:
                handler.sendEmptyMessage(317);
                break;
            case 318:
                // Decrements and updates durations under the activity's lock before checking
                // whether all requests are done.
                synchronized(this) {
                    if (result instanceof VideoDurationRequest) {
                        pendingRequests--;
                        int duration = ((VideoDurationRequest) result).getDuration();
                        int id = ((VideoDurationRequest) result).getSourceId();
                        // Adds to the first course whose courseId matches, so two videos of 120
                        // and 90 add 210 to that course's videoDuration.
                        for (MicroCourseInfo mic : micList) {
                            if (mic.courseId == id) {
                                mic.videoDuration += duration;
                                break;
                            }
                        }
                    }
                    checkAllRequestsDone();
                }
                Logger.debug("--002--------mReqCount = " + pendingRequests);
                break;
            case 319:
                // Counts the request as finished without changing any duration, so the list still
                // appears when some durations are missing.
                pendingRequests--;
                Logger.debug("--003--------mReqCount = " + pendingRequests);
                checkAllRequestsDone();
                break;
        }
    }
    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on that thread's looper, where the views and dialogs are touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 314:
                    requestDuration();
                    break;
                case 315:
                    showLoading(false);
                    showToast(requestKey);
                    break;
                case 316:
                    showLoading(false);
                    Intent intent=new Intent(RelevantAnswerActivity.this,AnswerDetailActivityNew.class);
                    // Stamps the topic with the current time before passing it to the detail
                    // screen; this screen then finishes.
                    topic.mCreateTime=System.currentTimeMillis();
                    intent.putExtra("topicInfo",topic);
                    startActivity(intent);
                    finish();
                    break;
                case 317:
                    showLoading(false);
                    showToast("网络状态不好，请重新加载...");
                    break;

                // Both codes build a fresh adapter from the current micList.
                case 318:
                case 319:
                    showLoading(false);
                    adapter = new RelevantAnswerAdapter(RelevantAnswerActivity.this, micList, topic);
                    recyclerView.setAdapter(adapter);
                    break;
            }
        }
    };
    /**
     * Sends 318 to the handler once the counter reaches zero, which builds the list.
     */
    private void checkAllRequestsDone() {
        Logger.debug("--004--------mReqCount = " + pendingRequests);
        if (pendingRequests == 0) {
            handler.sendEmptyMessage(318);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_REFRESH:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key shows the same prompt as the back button instead of closing
        // directly.
        confirmReteach();
    }
}
