/*
 * Shows one submitted question, passed in as the intent's "topicInfo" extra, with its subject,
 * image, dates, progress timeline, the teacher's text and voice answer, and its complaint state.
 * initData fills the views and, when "isGetMic" is set, starts a micro course request. That result
 * arrives in onTaskResult, and the download thread's signal arrives too, and both are passed to
 * the main thread through handler. The cached voice file path is rebuilt from the same cache dir
 * and messageFileId in showVoiceAnswer, handler and onClick, so those three must stay in
 * agreement. Every click goes through the single onClick switch.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.MicroCourseByQuestionRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.AudioPlayer;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.AnswerStatusView;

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
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 答疑详情页
 */
public class AnswerDetailActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to know the complaint screen has returned.
     */
    private static final int REQUEST_COMPLAINT = 0;
    /**
     * The download thread posts this what value to handler, which also switches on 338, so it must
     * stay distinct from the event codes forwarded by onTaskResult.
     */
    private static final int MSG_VOICE_LOADED = 1;
    /**
     * Used for both the connect timeout and the read timeout of the voice download, 10 seconds
     * each.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    @BindView(R.id.btn_back)
    TextView tvBack;
    @BindView(R.id.txt_title)
    TextView tvTitle;
    @BindView(R.id.tv_subject)
    TextView tvSubject;
    @BindView(R.id.iv_topic_image01)
    ImageView ivImage;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.answer_status_view)
    AnswerStatusView statusView;
    @BindView(R.id.rl_complaint_container)
    View rlComplaintContainer;
    @BindView(R.id.tv_complaint)
    TextView tvComplaint;
    @BindView(R.id.tv_message_tip)
    View messageLayout;
    @BindView(R.id.tv_voice_time)
    TextView tvVoiceTime;
    @BindView(R.id.tv_answer_message)
    TextView tvAnswerMessage;
    @BindView(R.id.ll_bottom_container)
    View bottomView;

    /**
     * Set only in initData from the intent; click handlers and handler dereference it without a
     * null check.
     */
    private CreateTopicInfo topicInfo;
    /**
     * One listener is shared by every image load; it resizes the image view to fit the loaded
     * bitmap.
     */
    private ImageSizeListener imageListener = new ImageSizeListener();
    /**
     * Created lazily on the first formatDate call and reused after that.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Created in initData and set to null in onDestroy after playback is stopped.
     */
    private AudioPlayer audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_detail);
        // Binding must run before initViews and initData, because every @BindView field stays null
        // until this call.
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
        // This button has no bound field, so its click listener is attached through a direct
        // lookup.
        findViewById(R.id.btn_look_mic).setOnClickListener(this);
        tvVoiceTime.setOnClickListener(this);
        rlComplaintContainer.setOnClickListener(this);
    }

    @Override
    public void initData() {
        audioPlayer = new AudioPlayer();
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is absent, initData fills no view and the layout keeps its defaults.
            topicInfo = (CreateTopicInfo) intent.getSerializableExtra("topicInfo");
            boolean isGetMic = intent.getBooleanExtra("isGetMic", false);
            if (topicInfo != null) {
                Logger.debug("----------message = " + topicInfo.message);
                Logger.debug("----------messageFileId = " + topicInfo.messageFileId);
                // With "isGetMic" the course is fetched and the loading indicator stays up until
                // handler receives a message; otherwise the course already carried in topicInfo
                // decides whether the bottom bar is shown.
                if (isGetMic) {
                    showLoading(true);
                    sendRequest(new MicroCourseByQuestionRequest(topicInfo.questionId), this);
                } else {
                    if (null != topicInfo.microCourseInfo && !CommonUtils.isNullString(topicInfo.microCourseInfo.videoIds)) {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                }
                tvSubject.setText(CommonUtils.getSubjectCode(topicInfo.mSubjectType));
                loadTopicImage(topicInfo.mTopUrlKey);
                tvDate.setText(formatDate(topicInfo.mCreateTime));
                updateStatus();
                showVoiceAnswer();
                // An answeredTime of zero or less counts as not finished, and only finished
                // questions show the complaint entry.
                if (topicInfo.answeredTime <= 0) {
                    tvStatus.setText("未完成");
                } else {
                    tvStatus.setTextColor(Color.parseColor("#5baf00"));
                    tvStatus.setText("已完成");
                    rlComplaintContainer.setVisibility(View.VISIBLE);
                }
                //投诉
                if (!TextUtils.isEmpty(topicInfo.complaint)) {//已投诉
                    tvComplaint.setText(getString(R.string.tip_complaint_success));
                }

                //老师解答
                if (!TextUtils.isEmpty(topicInfo.message) || topicInfo.messageFileId > 0) {
                    messageLayout.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(topicInfo.message)) {
                    tvAnswerMessage.setVisibility(View.VISIBLE);
                    tvAnswerMessage.setText(topicInfo.message);
                }
            }
        }
    }

    /**
     * Reuses the cached voice file when it exists and is non-empty; otherwise it starts a
     * download, and handler shows the row once MSG_VOICE_LOADED arrives. A messageFileId of zero
     * or less hides the voice row.
     */
    private void showVoiceAnswer() {

        //老师语音解答
        if (topicInfo.messageFileId > 0) {
            String voicePath = Event.PATH_TOPIC_INFO_CACHE_DIR + topicInfo.messageFileId + ".amr";
            File voiceFile = new File(voicePath);
            if (voiceFile.exists() && voiceFile.length() > 0) {
                tvVoiceTime.setVisibility(View.VISIBLE);
                String time = CommonUtils.formatDuration(CommonUtils.getVideoDurationSeconds(voicePath) * 1000);
                tvVoiceTime.setText(String.format(getString(R.string.text_record_time), time));
            } else {
                // messageFileId is formatted into AppConfig.VOICE_DOWNLOAD_URL_FORMAT using the
                // default locale.
                final String url = String.format(Locale.getDefault(), AppConfig.VOICE_DOWNLOAD_URL_FORMAT, topicInfo.messageFileId);
                downloadVoice(url, voicePath);
            }
        } else {
            tvVoiceTime.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads on a new thread because network access may not block the main thread. A response
     * other than 200 writes nothing and posts no message, so the voice row stays hidden.
     */
    private void downloadVoice(final String url, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    URL url1 = new URL(url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url1.openConnection();
                    httpURLConnection.setConnectTimeout(TIMEOUT_MILLIS);
                    httpURLConnection.setReadTimeout(TIMEOUT_MILLIS);
                    httpURLConnection.setRequestMethod("GET");
                    if (httpURLConnection.getResponseCode() == 200) {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        FileOutputStream fileOutputStream = new FileOutputStream(path);
                        int len;
                        // A 3 KB buffer is used, and only len bytes are written from each read,
                        // because a read can return fewer bytes than the buffer holds.
                        byte[] buffer = new byte[1024 * 3];
                        while ((len = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        inputStream.close();
                        // handler was created on the main thread, so the view update for the
                        // loaded voice runs there and not on this thread.
                        handler.sendEmptyMessage(MSG_VOICE_LOADED);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial file is deleted so that showVoiceAnswer, which trusts any
                    // non-empty file, will not treat it as a finished download.
                    new File(path).delete();
                }
            }
        }).start();
    }

    /**
     * Prepares a MediaPlayer on the cached file, reads its duration in milliseconds and rounds it
     * to whole seconds, so 2500 ms gives 2.5 and then 3. After an IOException time stays 0 and 0
     * is returned. The player is always released.
     */
    private int getVoiceDurationSeconds() {
        int time = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(Event.PATH_TOPIC_INFO_CACHE_DIR + topicInfo.messageFileId + ".amr");
            mediaPlayer.prepare();
            time = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
            Logger.debug("-------------time = " + time);
            return Math.round(time * 1.0f / 1000);
        }
    }

    /**
     * When playback ends, the voice row's icon is reset to the start drawable, the same icon the
     * stop branch in onClick sets.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            tvVoiceTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.explain_start, 0, 0, 0);
        }
    };

    /**
     * The three timestamps go in order: created, answering, answered. currentIndex is the highest
     * index whose timestamp is positive. For example, created and answering set with answered at 0
     * gives index 1. When only the created time is set, the index is 0 and tips stays null.
     */
    private void updateStatus() {
        /* 0：提交问题， 1: 解答开始， 2：解答完毕 */
        List<Long> times = new ArrayList<>();
        times.add(topicInfo.mCreateTime);
        times.add(topicInfo.answeringTime);
        times.add(topicInfo.answeredTime);

        String[] tips = null;
        int currentIndex = 0;
        for (int i = times.size() - 1; i >= 0; i--) {
            if (times.get(i) > 0) {
                currentIndex = i;
                break;
            }
        }
        if (currentIndex > 0) {
            tips = new String[3];
            tips[0] = "您的问题已经发送给答疑老师，请耐心等待";
            // The estimated answer time is formatted into the tip for the middle step.
            tips[1] = String.format(getString(R.string.text_is_answering_estimate_time), topicInfo.estimatedTimes);
            tips[2] = "已收到答疑微课，可在“我的”“答疑”中查看";
        }
        statusView.setStatus(times, tips, currentIndex);
    }

    /**
     * Timestamps are treated as milliseconds, as the Date constructor expects; zero or negative
     * values return the not-finished placeholder text.
     */
    public String formatDate(long dateTime) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        }
        return dateTime > 0 ? dateFormat.format(new Date(dateTime)) : "暂未完成";
    }

    /**
     * urlKey may hold several keys separated by commas, and only the first is used. The key's md5
     * is appended to the image prefix. An empty or null key loads nothing and leaves the image
     * view unchanged.
     */
    private void loadTopicImage(String urlKey) {
        if (!TextUtils.isEmpty(urlKey)) {
            String url = "";
            if (urlKey.contains(",")) {
                String[] urlKeys = urlKey.split(",");
                url = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(urlKeys[0]);
            } else {
                url = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(urlKey);
            }

            ImageLoader.getInstance().displayImage(url, ivImage, null, imageListener);
        }
    }

    /**
     * Every message hides the loading indicator first. That includes 339, which has no case of its
     * own. 338 stores the fetched course, and the bottom bar appears only if it has videoIds.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            showLoading(false);
            switch (msg.what) {
                case 338:
                    MicroCourseInfo microCourseInfo = (MicroCourseInfo) msg.obj;
                    topicInfo.microCourseInfo = microCourseInfo;
                    if (null != topicInfo.microCourseInfo && !CommonUtils.isNullString(topicInfo.microCourseInfo.videoIds)) {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_VOICE_LOADED:
                    // The file is checked again because the message only says the write finished,
                    // not that it produced bytes.
                    String voicePath = Event.PATH_TOPIC_INFO_CACHE_DIR + topicInfo.messageFileId + ".amr";
                    File voiceFile = new File(voicePath);
                    if (voiceFile.exists() && voiceFile.length() > 0) {
                        tvVoiceTime.setVisibility(View.VISIBLE);
                        String time = CommonUtils.formatDuration(CommonUtils.getVideoDurationSeconds(voicePath) * 1000);
                        tvVoiceTime.setText(String.format(getString(R.string.text_record_time), time));
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_back:
                //返回
                finish();
                break;
            // Opens the player with a one-element course list, position 0 and the bottom view
            // hidden.
            case R.id.btn_look_mic:
                MicroCourseInfo microCourseInfo = topicInfo.microCourseInfo;

                intent = new Intent(this, MediaPlayActivityForMicroCourse.class);
                intent.putExtra("course_id", microCourseInfo.courseId);
                intent.putExtra("hideBottomView", true);
                intent.putExtra("micro_infos", (Serializable) Arrays.asList(microCourseInfo));
                intent.putExtra("curPosition", 0);
                startActivity(intent);
                break;
            // Opens the topic viewer with a one-element list holding this topic and a SubjectInfo
            // built from its subject type.
            case R.id.iv_topic_image01:
                List<CreateTopicInfo> topicInfos = new ArrayList<>();
                topicInfos.add(topicInfo);

                intent = new Intent(this, TopicViewActivityNew.class);
                intent.putExtra("subjectInfo", buildSubjectInfo(topicInfo.mSubjectType));
                intent.putExtra("topicInfo", topicInfo);
                intent.putExtra("isFromTiMiaoSha", true);
                intent.putExtra("topics", (ArrayList<CreateTopicInfo>) topicInfos);
                startActivity(intent);
                break;
            // Acts as a toggle: while playing it stops and resets the icon; otherwise it plays the
            // cached file if it exists and switches the icon to stop.
            case R.id.tv_voice_time:
                if (audioPlayer.isPlaying()) {
                    tvVoiceTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.explain_start, 0, 0, 0);
                    audioPlayer.stop();
                } else {
                    String voicePath = Event.PATH_TOPIC_INFO_CACHE_DIR + topicInfo.messageFileId + ".amr";
                    File voiceFile = new File(voicePath);
                    if (voiceFile.exists()) {
                        tvVoiceTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.explain_stop, 0, 0, 0);
                        audioPlayer.play(voicePath, completionListener);
                    }
                }
                break;
            // An existing complaint is shown read-only; otherwise a new complaint is started for a
            // result, which onActivityResult handles.
            case R.id.rl_complaint_container:
                if (!TextUtils.isEmpty(topicInfo.complaint)) {//已投诉
                    ComplaintActivity.launch(this, topicInfo.complaint);
                } else {
                    ComplaintActivity.launchForResult(this, topicInfo.questionId, REQUEST_COMPLAINT);
                }
                break;
        }
    }

    private SubjectInfo buildSubjectInfo(String subjectType) {
        SubjectInfo info = new SubjectInfo();
        info.subjectType = subjectType;
        // Uses the same subject text that initData puts in tvSubject.
        info.subjectName = CommonUtils.getSubjectCode(subjectType);
        return info;
    }

    /**
     * Results are forwarded through handler so that view changes run on the main thread.
     * Message.obtain takes a pooled message. 338 is forwarded only for a
     * MicroCourseByQuestionRequest, and 339 only hides the loading indicator.
     */
    @Override
    public void onTaskResult(int eventCode, BaseRequest request) {
        switch (eventCode) {
            case 338:
                if (request instanceof MicroCourseByQuestionRequest) {
                    Message message = Message.obtain();
                    message.what = 338;
                    message.obj = ((MicroCourseByQuestionRequest) request).getCourse();
                    handler.sendMessage(message);
                }
                break;
            case 339:
                handler.sendEmptyMessage(339);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the complaint screen is handled. A true "isSuccess" disables the
        // entry so that no second complaint can be started from this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_COMPLAINT:
                    boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                    if (isSuccess) {
                        rlComplaintContainer.setEnabled(false);
                        tvComplaint.setText(getString(R.string.tip_complaint_success));
                    }
                    break;
            }
        }
    }

    /**
     * Playback is paused if running and then stopped, and the player reference is cleared so it is
     * not reused after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
            audioPlayer.stop();
            audioPlayer = null;
        }
    }

    /**
     * Being static, the listener keeps no reference to the activity. Width is the screen width
     * minus 40 dp, and height keeps the bitmap's aspect ratio. For example, a 1080 px screen at
     * density 3 gives width 960, and a 480x320 bitmap then gets height 960/480*320 = 640.
     */
    private static class ImageSizeListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = ClientApplication.getScreenWidth() - (int) (40 * CommonUtils.density);
                    layoutParams.height = (int) ((layoutParams.width / (float) loadedImage.getWidth()) * loadedImage.getHeight());
                    imageView.setLayoutParams(layoutParams);
                }
            }
        }
    }
}
