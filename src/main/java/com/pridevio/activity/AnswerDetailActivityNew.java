/*
 * Shows the detail screen for one question sent for answering: the question image, a timeline of
 * its answer status and a non-scrolling list of answer messages with voice playback and complaint
 * actions. initData reads the topic from the Intent and either fetches the question's micro course
 * first (isGetMic) or calls loadMessages directly. loadMessages then either requests the related
 * questions or draws at once. Request results reach onTaskResult, which forwards them by task id
 * to a main-thread Handler that updates topicList, currentTopic, the status view and the adapter.
 * Voice files download on background threads into a cache directory, and the handler redraws the
 * list when each one finishes.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.adapter.AnswerMessageAdapter;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AnswerMsgListRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.MicroCourseByQuestionRequest;
import com.pridevio.utils.AudioPlayer;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.AnswerStatusView;
import com.pridevio.view.DividerItemDecoration2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnswerDetailActivityNew extends BaseActivity {

    /**
     * Public request code; onActivityResult handles it by making the returned topic current and
     * appending it to the list.
     */
    public final static int REQUEST_REFRESH_TOPIC = 2;
    //投诉
    private final static int REQUEST_COMPLAINT = 0;
    //录音文件下载完成
    private final static int REQUEST_SECOND = 1;
    //连接超时
    private final static int TIMEOUT_MS = 10000;

    @BindView(R.id.btn_back)
    TextView tvBack;
    @BindView(R.id.txt_title)
    TextView tvTitle;
    @BindView(R.id.iv_topic_image)
    ImageView ivImage;
    @BindView(R.id.answer_status_view)
    AnswerStatusView statusView;
    @BindView(R.id.rv_mic_message_list)
    RecyclerView recyclerView;

    /**
     * One listener instance is shared by every image load and resizes the target view to the
     * loaded bitmap.
     */
    private ScaledImageListener imageListener = new ScaledImageListener();
    private AudioPlayer audioPlayer;

    private SimpleDateFormat dateFormat;
    /**
     * The topic whose timeline is shown; replaced by the last list item after the related-question
     * result, and by the topic returned for REQUEST_REFRESH_TOPIC.
     */
    private CreateTopicInfo currentTopic;
    /**
     * This same list object is handed to the adapter, so appends here change what the adapter
     * draws once it is notified.
     */
    private List<CreateTopicInfo> topicList = new ArrayList<>();
    private AnswerMessageAdapter adapter;
    //是否将当前题目加入列表
    private boolean addToList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_detail_new);
        ButterKnife.bind(this);

        initViews();
        initData();
    }

    @Override
    public void initViews() {
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("问题详情");

        ivImage.setOnClickListener(this);

        // Vertical scrolling is switched off in the layout manager, so the RecyclerView never
        // scrolls by itself.
        RecyclerView.LayoutManager layoutManager = new
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration2 dividerItem = new DividerItemDecoration2(
                this, R.drawable.divider_item_color_f8f8f8_10dp, 1);
        recyclerView.addItemDecoration(dividerItem);

        adapter = new AnswerMessageAdapter(this, topicList);
        adapter.setOnVoiceClickListener(voicePlayListener);
        adapter.setOnComplaintClickListener(complaintListener);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void initData() {
        // Created before the Intent is read, so the voice listener and onDestroy find a player
        // even when no topic arrives.
        audioPlayer = new AudioPlayer();
        Intent intent = getIntent();
        if (intent != null) {
            currentTopic = (CreateTopicInfo) intent.getSerializableExtra("topicInfo");
            boolean isGetMic = intent.getBooleanExtra("isGetMic", false);
            // Defaults to true when the extra is missing.
            addToList = intent.getBooleanExtra("isAddToList", true);
            if (currentTopic != null) {
                Logger.log("----------message = " + currentTopic.message);
                Logger.log("----------repeatQuestionIds = " + currentTopic.repeatQuestionIds);
                // The image loads in both branches below, before any request is sent.
                loadTopicImage(currentTopic.mTopUrlKey);

                // In this branch the micro course is fetched first; its result (task 338) is
                // stored on currentTopic before loadMessages runs, so updateStatusView can see
                // microCourseInfo.
                if (isGetMic) {
                    showLoading(true);
                    sendRequest(new MicroCourseByQuestionRequest(currentTopic.questionId), this);
                } else {
                    loadMessages();
                }
            }
        }
    }

    /**
     * Requires currentTopic to be non-null. With repeatQuestionIds set, drawing waits for the task
     * 320 result, which downloads voices for every topic; otherwise only the current topic is
     * drawn right away.
     */
    private void loadMessages() {
        // When addToList is false and there are no repeat ids, the list can stay empty while the
        // status view is still drawn.
        if (addToList) topicList.add(currentTopic);
        if (!TextUtils.isEmpty(currentTopic.repeatQuestionIds)) {
            sendRequest(new AnswerMsgListRequest(currentTopic.repeatQuestionIds), this);
        } else {
            downloadVoiceIfNeeded(currentTopic);
            updateStatusView();
            updateMessageList();
        }
    }

    private void updateMessageList() {
        adapter.setData(topicList);
    }

    /**
     * Topics with messageFileId of zero or less have no voice and are skipped; for id 42 the cache
     * file is VOICE_CACHE_DIR + "42.amr", and a download starts only when that file is absent.
     */
    private void downloadVoiceIfNeeded(CreateTopicInfo info) {
        if (info.messageFileId > 0) {
            String localPath = Event.VOICE_CACHE_DIR + info.messageFileId + ".amr";
            if (!new File(localPath).exists()) {
                String downloadPath = String.format(Locale.getDefault(), AppConfig.VOICE_URL_FORMAT, info.messageFileId);
                downloadFile(downloadPath, localPath);
            }
        }
    }

    //下载音频
    private void downloadFile(final String path, final String fileName) {
        // Each call starts its own thread, so task 320 can start one download per topic at once. A
        // non-200 response writes nothing and sends no message.
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(path);
                    final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        File mFile = new File(fileName);
                        //已存在则先删除，再重新创建
                        if (mFile.exists()) {
                            mFile.delete();
                        }
                        mFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(fileName);
                        // Copies in 3072-byte chunks until read returns -1.
                        byte[] buffer = new byte[3 * 1024];
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                        fos.close();
                        inputStream.close();

                        // The handler was created with the activity on the main thread, so the
                        // list redraw runs there, not on this download thread.
                        handler.sendEmptyMessage(REQUEST_SECOND);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    //下载中断时删除不完整的文件，以便下次重新下载
                    new File(fileName).delete();
                }
            }
        }).start();
    }

    /**
     * Prepares a throwaway MediaPlayer on currentTopic's cached file and converts its duration to
     * rounded seconds, e.g. 2600 ms gives 2.6 and so 3; on IOException the result is 0.
     */
    private int getVoiceDuration() {
        int time = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(Event.VOICE_CACHE_DIR + currentTopic.messageFileId + ".amr");
            mediaPlayer.prepare();
            time = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
            Logger.log("-------------time = " + time);
            return Math.round(time * 1.0f / 1000);
        }
    }

    /**
     * Builds one timestamp per status step and marks the last step reached. For example, create
     * and answering times above zero with answered time 0 give position 1.
     */
    private void updateStatusView() {
        List<Long> timeList = new ArrayList<>();
        Logger.log("---------topicInfo.answerId = " + currentTopic.answerId);
        // Micro-course-only case: no answer record but video ids present, so the timeline has a
        // single step.
        if (currentTopic.answerId <= 0 && currentTopic.microCourseInfo != null && !TextUtils.isEmpty(currentTopic.microCourseInfo.videoIds)) {
            //没有答疑记录但已有微课视频时，只显示答疑完成时间
            timeList.add(currentTopic.answeredTime);
        } else {
            timeList.add(currentTopic.mCreateTime);
            timeList.add(currentTopic.answeringTime);
            timeList.add(currentTopic.answeredTime);
        }

        // Stays 0 when no timestamp is positive.
        int position = 0;
        for (int i = timeList.size() - 1; i >= 0; i--) {
            if (timeList.get(i) > 0) {
                position = i;
                break;
            }
        }

        String[] tips;
        // Repeats the condition above so the one-step timeline gets exactly one tip; each branch
        // keeps tips the same length as timeList.
        if (currentTopic.answerId <= 0 && currentTopic.microCourseInfo != null && !TextUtils.isEmpty(currentTopic.microCourseInfo.videoIds)) {
            tips = new String[]{"已收到答疑微课，可在“我的”“答疑”中查看"};
        } else if (position > 0) {
            tips = new String[]{"您的问题已经发送给答疑老师，请耐心等待",
                    "",
                    "已收到答疑微课，可在“我的”“答疑”中查看"};
            // Only once answering has started (position above 0) does the middle tip show the
            // estimate formatted from estimatedTimes.
            tips[1] = String.format(getString(R.string.text_is_answering_estimate_time), currentTopic.estimatedTimes);
        } else {
            tips = new String[]{"您的问题已经发送给答疑老师，请耐心等待",
                    "老师正在解答",
                    "已收到答疑微课，可在“我的”“答疑”中查看"};
        }
        statusView.setStatus(timeList, tips, position);
    }

    /**
     * Non-positive times print a fixed not-yet-done text; the formatter is built on first use and
     * then reused.
     */
    public String formatTime(long time) {
        if (dateFormat == null) dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        return time <= 0 ? "暂未完成" : dateFormat.format(new Date(time));
    }

    /**
     * Static, so it holds no reference to the activity. Width is screen width minus 20dp on each
     * side, and height keeps the bitmap's ratio: a 1080px screen at density 3 gives 960, and a
     * 480x600 bitmap then gives height 1200.
     */
    private static class ScaledImageListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    //设置图片的相对于屏幕的宽高比
                    params.width = ClientApplication.getScreenWidth() - (int) (20 * 2 * CommonUtils.density);
                    params.height = (int) (params.width / (float) loadedImage.getWidth() * loadedImage.getHeight());
                    imageView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * For a comma-separated key only the first entry is used; the loaded address is IMAGE_BASE_URL
     * followed by the MD5 of that key.
     */
    private void loadTopicImage(String key) {
        if (!TextUtils.isEmpty(key)) {
            String md5;
            if (key.contains(",")) {
                String[] array = key.split(",");
                md5 = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(array[0]);
            } else {
                md5 = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(key);
            }
            ImageLoader.getInstance().displayImage(md5, ivImage, null, imageListener);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_topic_image:
                // The viewer gets a one-item list holding only the current topic.
                List<CreateTopicInfo> temp = new ArrayList<>();
                temp.add(currentTopic);
                Intent intent = new Intent(this, TopicViewActivityNew.class);
                SubjectInfo subjectInfo = createSubjectInfo(currentTopic.mSubjectType);
                intent.putExtra("subjectInfo", subjectInfo);
                intent.putExtra("topicInfo", currentTopic);
                intent.putExtra("topics", (Serializable) temp);
                startActivity(intent);
                break;

            case R.id.btn_back:
                finish();
                break;

        }
    }

    private SubjectInfo createSubjectInfo(String subjectTypeStr) {
        SubjectInfo info = new SubjectInfo();
        info.subjectType = subjectTypeStr;
        info.subjectName = CommonUtils.getSubjectName(subjectTypeStr);
        return info;
    }

    /**
     * Every message hides the loading indicator first, including codes with no case below, such as
     * 321 and 339.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoading(false);
            switch (msg.what) {
                case 320:
                    if (topicList != null && topicList.size() > 0) {
                        for (CreateTopicInfo i : topicList) {
                            // Voice downloads start for every topic, including the current one
                            // when addToList put it in the list.
                            downloadVoiceIfNeeded(i);
                        }
                        // The newest entry becomes current, so the status timeline follows the
                        // last related question.
                        currentTopic = topicList.get(topicList.size() - 1);
                    }
                    updateStatusView();
                    updateMessageList();
                    break;

                case REQUEST_SECOND:
                    updateMessageList();
                    break;

                case 338:
                    MicroCourseInfo microCourseInfo = (MicroCourseInfo) msg.obj;
                    // The course is attached before loadMessages adds currentTopic to the list, so
                    // the listed topic carries it too.
                    currentTopic.microCourseInfo = microCourseInfo;
                    loadMessages();
                    break;
            }
        }
    };


    /**
     * Turns request callbacks into handler messages by task id. For 320 the topics are appended to
     * topicList before the message is sent. A 338 result of any other request type sends nothing,
     * so the loading indicator stays visible.
     */
    @Override
    public void onTaskResult(int taskId, BaseRequest ntyRequest) {
        switch (taskId) {
            case 320:
                if (ntyRequest instanceof AnswerMsgListRequest) {
                    List<CreateTopicInfo> topics = ((AnswerMsgListRequest) ntyRequest).getTopics();
                    if (topics != null && !topics.isEmpty()) {
                        topicList.addAll(topics);
                    }
                }
                handler.sendEmptyMessage(320);
                break;

            case 321:
                handler.sendEmptyMessage(321);
                break;

            case 338:
                if (ntyRequest instanceof MicroCourseByQuestionRequest) {
                    Message msg2 = Message.obtain();
                    msg2.what = 338;
                    msg2.obj = ((MicroCourseByQuestionRequest) ntyRequest).getCourse();
                    handler.sendMessage(msg2);
                }
                break;

            case 339:
                handler.sendEmptyMessage(339);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both cases read extras from the returned intent, and only a RESULT_OK result is handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_COMPLAINT:
                    boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                    String complaint = intent.getStringExtra("complaint");
                    Logger.log("--------------isSuccess = " + isSuccess);
                    if (!TextUtils.isEmpty(complaint)) {
                        // The complaint is stored on the last topic in the list, and that row is
                        // redrawn only when isSuccess is true.
                        topicList.get(topicList.size() - 1).complaint = complaint;
                        if (isSuccess) {
                            adapter.notifyItemChanged(topicList.size() - 1);
                        }
                    }
                    break;

                case REQUEST_REFRESH_TOPIC:
                    CreateTopicInfo topicInfo = (CreateTopicInfo) intent.getSerializableExtra("topicInfo");
                    currentTopic = topicInfo;
                    updateStatusView();
                    topicList.add(topicInfo);
                    // Redraws the old last row and the new one: a list that grew from 3 to 4
                    // refreshes positions 2 and 3.
                    adapter.notifyItemRangeChanged(topicList.size() - 2, 2);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any playback, releases the player and drops the reference so it is not used after
        // destruction.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * An empty complaint opens the complaint form for a result, which returns through
     * onActivityResult as REQUEST_COMPLAINT; an existing complaint is only shown.
     */
    private AnswerMessageAdapter.OnComplaintClickListener complaintListener = new AnswerMessageAdapter.OnComplaintClickListener() {
        @Override
        public void onComplaintClick(int position, String complaint) {
            if (TextUtils.isEmpty(complaint)) {
                ComplaintActivity.launchForResult(AnswerDetailActivityNew.this, position, REQUEST_COMPLAINT);
            } else {
                ComplaintActivity.launch(AnswerDetailActivityNew.this, complaint);
            }
        }
    };

    /**
     * A tap while audio plays releases the player and redraws the list first. Playback starts only
     * if the cached file exists; otherwise just the toast appears.
     */
    private AnswerMessageAdapter.OnVoiceClickListener voicePlayListener = new AnswerMessageAdapter.OnVoiceClickListener() {
        @Override
        public void onVoiceClick(TextView tv, int messageFileId) {
            showToast("播放录音");
            if (audioPlayer.isPlaying()) {
                adapter.notifyDataSetChanged();
                audioPlayer.release();
            }
            Logger.log("-----------messageFileId = " + messageFileId);

            String filePath = Event.VOICE_CACHE_DIR + messageFileId + ".amr";
            if (new File(filePath).exists()) {
                // Switches the tapped row's icon to stop; the redraw from completionListener or
                // the next tap rebinds the rows.
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.explain_stop, 0, 0, 0);
                audioPlayer.play(filePath, completionListener);
            }
        }
    };

    /**
     * Redraws every row when playback ends.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            adapter.notifyDataSetChanged();
        }
    };


}
