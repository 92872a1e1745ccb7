/*
 * Lets the user submit a topic for explanation, with an optional text note and an optional voice
 * recording, either as a new question or, when fromAsk is set, as a follow-up on an existing one.
 * The topic arrives as a CreateTopicInfo extra and is filled in as the user works. On submit, a
 * recording is first uploaded on a worker thread, and the returned file id is stored. Then
 * AddQuestionTask and UrgentHelpRequest are sent. Request results and upload outcomes all come
 * back through one main-thread Handler, which shows toasts or recharge dialogs, or finishes the
 * screen on success.
 */
package com.pridevio.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.GradeInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.request.AddQuestionTask;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.UrgentHelpRequest;
import com.pridevio.service.AnswerService;
import com.pridevio.utils.AudioPlayer;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.FileUtils;
import com.pridevio.view.AudioRecorderButton;
import com.pridevio.view.ThemeDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 求讲
 */
public class QuestionTopicActivity extends BaseActivity {
    /**
     * Request code passed to requestPermissions when the RECORD_AUDIO permission is asked for.
     */
    private static final int REQUEST_RECORD_PERMISSION = 1;
    private static final int REQUEST_RECHARGE = 2;
    @BindView(R.id.btn_back)
    TextView tvBack;
    @BindView(R.id.txt_title)
    TextView tvTitle;
    @BindView(R.id.iv_topic_image)
    ImageView ivTopic;
    @BindView(R.id.et_message)
    EditText etMessage;
    @BindView(R.id.tv_text_number)
    TextView tvTextNumber;
    @BindView(R.id.tv_record_time)
    TextView tvRecordTime;
    @BindView(R.id.btn_re_record)
    Button btnReRecord;
    @BindView(R.id.btn_recorder)
    AudioRecorderButton btnRecorder;
    /**
     * The topic being submitted, read from the intent extra. saveMessageText, uploadRecording,
     * submitQuestion and the success branch of the handler all change it before it is passed to
     * the next screen or returned to the caller.
     */
    private CreateTopicInfo topicInfo;
    private UserInfo userInfo;
    private TopicLoader dataManager;
    /**
     * Path of the current recording. Null or empty means there is no voice message, which makes
     * submit skip the upload. It is set by recordListener and cleared by a confirmed re-record.
     */
    private String recordFilePath;
    private AudioPlayer audioPlayer;
    /**
     * True for a follow-up question; this changes initData, submitQuestion and what the success
     * branch does.
     */
    private boolean fromAsk;

    /**
     * Starts a new-question submission; fromAsk is not put in the intent, so it reads as false.
     */
    public static void start(Context context, CreateTopicInfo topicInfo) {
        Intent intent = new Intent(context, QuestionTopicActivity.class);
        intent.putExtra("topicInfo", topicInfo);
        context.startActivity(intent);
    }

    /**
     * Only in follow-up mode does a successful submit call setResult(RESULT_OK) with the updated
     * topicInfo for the caller's onActivityResult.
     */
    public static void startForResult(Activity context, CreateTopicInfo topicInfo,boolean fromAsk,int requestCode) {
        Intent intent = new Intent(context, QuestionTopicActivity.class);
        intent.putExtra("topicInfo", topicInfo);
        intent.putExtra("fromAsk", fromAsk);
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_topic);
        // Views must be bound before initViews and initData touch them.
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        tvBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("求讲");
        etMessage.addTextChangedListener(inputWatcher);
        btnRecorder.setRecordClickListener(recordClickListener);
        // The permission hook is registered only on API 23 and up, where RECORD_AUDIO is a runtime
        // permission.
        if(Build.VERSION.SDK_INT >= 23){
            Logger.debug("--------------设置---mPermissionListener");
            btnRecorder.setPermissionListener(permissionListener);
        }
        btnRecorder.setRecordListener(recordListener);
    }



    @Override
    public void initData() {
        audioPlayer = new AudioPlayer();
        dataManager = DataManagerProvider.getDataManager();
        userInfo = dataManager.getLoginedUser((Context) this);
        Intent intent = getIntent();
        if (intent != null) {
            // topicInfo stays null if the extra is absent, and then no image is shown and the
            // follow-up reset is skipped.
            topicInfo = (CreateTopicInfo) intent.getSerializableExtra("topicInfo");
            fromAsk = intent.getBooleanExtra("fromAsk",false);
            if (topicInfo != null) {
                showTopicImage();
                // A follow-up starts with no voice file (-1) and empty text, so the original
                // question's message is not resent unless the user adds new content.
                if(fromAsk){//追问
                    topicInfo.messageFileId = -1;
                    topicInfo.message = "";
                }
            }
        }

    }


    /**
     * Resizes the image view to the content width while keeping the bitmap's aspect ratio; being
     * static, it holds no reference to the activity.
     */
    private static class ImageSizeAdjuster extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // Example: a 1080 px screen at density 3 gives 1080 - 108 = 972 px wide; a
                    // 500x750 bitmap then gets 972 / 500 * 750 = 1458 px high.
                    int screenWidth = ClientApplication.getScreenWidth() - (int) (36 * CommonUtils.density);
                    params.width = screenWidth;
                    params.height = (int) ((float) screenWidth / loadedImage.getWidth() * loadedImage.getHeight());
                    imageView.setLayoutParams(params);
                }
            }
        }
    }

    private ImageSizeAdjuster imageLoadListener = new ImageSizeAdjuster();


    /**
     * The display URL is IMAGE_HOST followed by the md5 of the first image key, so the key itself
     * is never put in the URL.
     */
    private void showTopicImage() {
        String mTopicImageKey = getTopicImageUrl();
        if (!TextUtils.isEmpty(mTopicImageKey)) {
            String host = AppConfig.IMAGE_HOST;
            String url = host + BitmapCache.md5(mTopicImageKey);
            ImageLoader.getInstance().displayImage(url, ivTopic, null, imageLoadListener);
        }
    }

    @OnClick({R.id.iv_topic_image, R.id.btn_back, R.id.btn_submit, R.id.tv_record_time
            , R.id.btn_re_record})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topic_image:
                openImagePreview();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_submit:
                // The loading indicator stays up through upload and request; the handler hides it
                // on upload failure and on results 308 and 309.
                showLoading(true);
                // Text is copied into topicInfo first so both submit paths send it.
                saveMessageText();
                if (TextUtils.isEmpty(recordFilePath)) {//无语音内容
                    submitQuestion();
                } else {
                    uploadRecording();
                }
                break;
            case R.id.tv_record_time:
                // Tapping the duration label toggles playback; release() is what stops it, and the
                // icon shows start or stop to match.
                if (audioPlayer.isPlaying()) {
                    tvRecordTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.explain_start, 0, 0, 0);
                    audioPlayer.release();
                } else {
                    tvRecordTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.explain_stop, 0, 0, 0);
                    audioPlayer.play(recordFilePath, playCompletionListener);
                }
                break;
            case R.id.btn_re_record:
                // Playback is stopped before the confirm dialog so the file is not playing if it
                // gets deleted.
                if (audioPlayer.isPlaying()) {
                    tvRecordTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.explain_start, 0, 0, 0);
                    audioPlayer.release();
                }
                confirmReRecord();
                break;
        }
    }

    /**
     * Uploads on a new thread because it is a blocking network call. The result goes to the
     * handler, which runs submitQuestion on success, so the question is only sent once
     * messageFileId holds the uploaded id.
     */
    private void uploadRecording() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int messageId = CommonUtils.uploadFileWithParams(new File(recordFilePath),
                        AppConfig.FILE_UPLOAD_URL, (Map) buildUploadParams());
                // A returned id of zero or below counts as a failed upload and topicInfo is left
                // unchanged.
                if (messageId <= 0) {
                    handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                } else {
                    topicInfo.messageFileId = messageId;
                    handler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
                }
            }
        }).start();
    }

    /**
     * Returns 0 when the user has no grade name; otherwise it looks up the grade by name and
     * returns its id.
     */
    private int getGradeId() {
        int gradeId = 0;
        if (!TextUtils.isEmpty(userInfo.grade)) {
            GradeInfo grade = dataManager.getGradeByName(this, userInfo.grade);
            Logger.debug("------------grade.name = " + grade.name + "------id = " + grade.id);
            gradeId = grade.id;
        }
        return gradeId;
    }

    /**
     * Extra form field sent with the voice upload to mark the file type.
     */
    private Map<String, String> buildUploadParams() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "AQ_VOICE_MESSAGE");
        return params;
    }

    /**
     * Trimmed text is stored only when non-empty, so blank input keeps the message that came in
     * with the topic, or "" in follow-up mode.
     */
    private void saveMessageText() {
        String message = etMessage.getText().toString().trim();
        if (!TextUtils.isEmpty(message)) {
            topicInfo.message = message;
        }
    }

    /**
     * The preview screen receives the raw first image key, not the md5-based URL used for the
     * thumbnail.
     */
    private void openImagePreview() {
        String imageUrl = getTopicImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            showToast("图片加载失败");
            return;
        }
        Intent intent = new Intent(this, LargeImagePreviewActivity.class);
        intent.putExtra("image_url", imageUrl);
        startActivity(intent);
    }

    /**
     * Takes the first entry of a comma-separated key list: "k1,k2" gives "k1", and a key with no
     * comma is returned whole.
     */
    private String getTopicImageUrl() {
        String mTopicImageKey = topicInfo.mTopUrlKey;
        String[] urls = mTopicImageKey.split(",");
        if (urls != null && urls.length > 0) {
            return urls[0];
        } else {
            return null;
        }
    }

    /**
     * Asks before discarding the current recording.
     */
    private void confirmReRecord() {
        new ThemeDialog.ThemeDialogBuilder(this)
                .setMessage("提醒").setTitle("重录会删除之前录音，是否重录")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvRecordTime.setVisibility(View.GONE);
                        // Deleting the file and nulling the path puts the screen back in the
                        // no-recording state, so the next submit skips the upload.
                        if (!TextUtils.isEmpty(recordFilePath)) {
                            File file = new File(recordFilePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        recordFilePath = null;
                        btnRecorder.setVisibility(View.VISIBLE);
                        btnReRecord.setVisibility(View.GONE);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    /**
     * Resets the play icon when a recording plays to its end without being stopped.
     */
    private MediaPlayer.OnCompletionListener playCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            tvRecordTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.explain_start, 0, 0, 0);
        }
    };
    /**
     * Local message codes for the upload outcome; they differ from the request result codes 308
     * and 309 handled by the same handler.
     */
    private static final int MSG_UPLOAD_SUCCESS = 3;
    private static final int MSG_UPLOAD_FAILED = 4;
    /**
     * Created during field initialization on the main thread, so handleMessage runs there and may
     * touch views for the worker thread and the request callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 308: // add question result
                    showLoading(false);
                    // arg1 is the AddQuestionTask flag, arg2 the new question id and obj the
                    // similar-topics Boolean, as packed in onTaskResult.
                    final int ret = msg.arg1;
                    String categoryCode = CommonUtils.getSubjectCode(topicInfo.mSubjectType);
                    switch (ret) {
                        case 0:
                            showToast("添加成功");
                            // Keeps a local copy of the recording named by its server file id; for
                            // example, id 57 becomes PATH_TOPIC_INFO_CACHE_DIR + "57.amr".
                            if (!TextUtils.isEmpty(recordFilePath)){
                                FileUtils.copyFile(recordFilePath,
                                        Event.PATH_TOPIC_INFO_CACHE_DIR+topicInfo.messageFileId
                                                +".amr");
                            }
                            // The creation time and new question id are written into topicInfo
                            // before it is passed on or returned.
                            topicInfo.mCreateTime = System.currentTimeMillis();
                            topicInfo.questionId = msg.arg2;
                            Logger.debug("--------------isFromAsk = "+fromAsk);
                            Logger.debug("---------topicInfo.questionId = "+topicInfo.questionId);
                            if(!fromAsk){
                                Intent intent = new Intent(QuestionTopicActivity.this,
                                        AnswerDetailActivityNew.class);
                                intent.putExtra("topicInfo", topicInfo);
                                startActivity(intent);
                                // obj is unboxed here; AnswerService is started with the topic
                                // only when the server reported similar topics.
                                boolean isFound = (Boolean) msg.obj;
                                if(isFound){
                                    Intent aintent = new Intent(QuestionTopicActivity.this, AnswerService.class);
                                    aintent.putExtra("topicInfo",topicInfo);
                                    startService(aintent);
                                }
                            }
                            
                            // For a follow-up, the earlier answer state is cleared before the
                            // topic is returned to the caller, and the screen finishes in both
                            // modes.
                            if (fromAsk) {
                                topicInfo.answeredTime = 0;
                                topicInfo.answeringTime = 0;
                                topicInfo.complaint = null;
                                topicInfo.microCourseInfo = null;
                                Intent intent = new Intent();
                                intent.putExtra("topicInfo", topicInfo);
                                setResult(RESULT_OK,intent);
                            }
                            finish();
                            break;
                        // Codes -1 to -3 offer a recharge for the topic's subject code and keep
                        // the screen open.
                        case -1:
                            showRechargeDialog(categoryCode, "未开通此学科答疑服务，是否充值");
                            break;
                        case -2:
                            showRechargeDialog(categoryCode, "答疑服务已到期，是否充值");
                            break;
                        case -3:
                            showRechargeDialog(categoryCode, "答疑剩余时间已不足，是否充值");
                            break;
                        // Codes -4 to -6 and unknown codes show a toast only, leaving the screen
                        // open so the user can change input and resubmit.
                        case -4:
                            showToast("抱歉，该学科暂不支持求讲功能");
                            break;
                        case -5:
                            showToast("已经在答疑列表中，不能重复添加");
                            break;
                        case -6:
                            showToast("网络原因，错题未同步完全");
                            break;
                        default:
                            showToast("求讲失败");
                            break;
                    }
                    break;
                // Shows the error text that onTaskResult stored in resultMessage just before
                // sending this message.
                case 309: // request failed, show its message
                    showLoading(false);
                    showToast(resultMessage);
                    break;
                case MSG_UPLOAD_SUCCESS:
                    submitQuestion();
                    break;
                case MSG_UPLOAD_FAILED:
                    showLoading(false);
                    showToast("上传录音失败");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set in onTaskResult only when an AddQuestionTask fails, then read by the handler's 309
     * branch.
     */
    private String resultMessage;
    /**
     * Once a recording finishes, the path is saved, the duration is shown and the record button is
     * swapped for re-record.
     */
    private AudioRecorderButton.RecordListener recordListener = new AudioRecorderButton.RecordListener() {
        @Override
        public void onFinished(float seconds, String filePath) {
            Logger.debug("---------seconds = " + seconds);
            Logger.debug("---------filePath = " + filePath);
            recordFilePath = filePath;
            tvRecordTime.setVisibility(View.VISIBLE);
            String timeStr;
            // Duration is rounded and prefixed with "00:": 7.4 s gives "00:07" and 42.6 s gives
            // "00:43"; 10 or more is appended as is.
            int sec = Math.round(seconds);
            if (sec < 10) {
                timeStr = "00:0" + sec;
            } else {
                timeStr = "00:" + sec;
            }
            tvRecordTime.setText(String.format(getString(R.string.text_record_time), String.valueOf(timeStr)));
            btnRecorder.setVisibility(View.GONE);
            btnReRecord.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Keeps the character counter below the message box up to date as the user types.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputText = s.toString();

            if (TextUtils.isEmpty(inputText)) {
                tvTextNumber.setText(String.format(getString(R.string.text_message_text_number), 0));
            } else {
                int textNumber = inputText.length();
                // Colour band by length: 0 to 89 characters gives grey and 90 to 179 gives red; at
                // 180 or more neither case matches, so the colour stays as last set.
                switch (textNumber / 90) {
                    case 0:
                        tvTextNumber.setTextColor(getResources().getColor(R.color.text_clear_color_96));
                        break;
                    case 1:
                        tvTextNumber.setTextColor(getResources().getColor(R.color.red));
                        break;
                }
                tvTextNumber.setText(String.format(getString(R.string.text_message_text_number), textNumber));
            }
        }

    };
    /**
     * Called by the recorder button before recording. It returns false and starts a permission
     * request when RECORD_AUDIO is not granted, and true below API 23 or once granted.
     */
    private AudioRecorderButton.PermissionListener permissionListener = new AudioRecorderButton.PermissionListener() {
        @Override
        public boolean checkPermission() {
            boolean hasPermission = true;
            if(Build.VERSION.SDK_INT >= 23){
                Logger.debug("------------请求权限 = "+ContextCompat.checkSelfPermission(QuestionTopicActivity.this,Manifest.permission.RECORD_AUDIO));
                if(ContextCompat.checkSelfPermission(QuestionTopicActivity.this,
                        Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
                    Logger.debug("------------请求权限--2");
                    hasPermission = false;
                    requestAudioPermission(Manifest.permission.RECORD_AUDIO,
                            getString(R.string.mis_permission_rationale),REQUEST_RECORD_PERMISSION);
                }
            }
            return hasPermission;
        }
    };

    /**
     * If the system says a rationale should be shown, a dialog explains it first and only its OK
     * button requests the permission; Cancel makes no request.
     */
    private void requestAudioPermission(final String permission, String rationale, final int requestCode) {
        boolean showRation = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        Logger.debug("------showRequest = " + showRation);
        if (showRation) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(QuestionTopicActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.buttonCancle, null).create().show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }


    private AudioRecorderButton.RecordClickListener recordClickListener = new AudioRecorderButton.RecordClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Sends the add-question request, then the urgent-help request for the same topic id; results
     * arrive in onTaskResult.
     */
    private void submitQuestion() {
        AddQuestionTask addQuestionTask;
        if (fromAsk){//追问
            if(topicInfo.oriQuestionId<=0){
                topicInfo.oriQuestionId = topicInfo.questionId;
            }
            // Follow-ups use the Integer constructor with the original question id, taken from
            // questionId when oriQuestionId is unset: oriQuestionId 0 with questionId 120 sends
            // 120. New questions use the String constructor with the topic id.
            addQuestionTask = new AddQuestionTask(Integer.valueOf(topicInfo.oriQuestionId), topicInfo.message, topicInfo.messageFileId);
        }else {
            addQuestionTask = new AddQuestionTask(String.valueOf(topicInfo.id), topicInfo.message, topicInfo.messageFileId);
        }
        sendRequest(addQuestionTask, this);
        // A 308 from this request is dropped by the instanceof check in onTaskResult, but a 309
        // from it still reaches the handler's error toast.
        sendRequest(new UrgentHelpRequest(topicInfo.id, 1), this);
    }

    @Override
    public void onTaskResult(int i, BaseRequest baseRequest) {
        switch (i) {
            case 308:
                if (baseRequest instanceof AddQuestionTask) {
                    Message message = Message.obtain();
                    message.arg1 = ((AddQuestionTask) baseRequest).getFlag();
                    message.arg2 = ((AddQuestionTask) baseRequest).getNewQuestionId();
                    message.obj = ((AddQuestionTask) baseRequest).isSimilarTopicsFound();
                    message.what = 308;
                    handler.sendMessage(message);
                }
                break;
            case 309:
                if (baseRequest instanceof AddQuestionTask) {
                    resultMessage = ((AddQuestionTask) baseRequest).getErrorMessage();
                }
                handler.sendEmptyMessage(309);
                break;
        }
    }

    /**
     * The "是" button opens AnswerFunctionActivity with the subject code and 2; "否" just closes the
     * dialog.
     */
    private void showRechargeDialog(final String subjectCode, String tite) {

        new ThemeDialog.ThemeDialogBuilder(this)
                .setMessage("提醒").setTitle(tite)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnswerFunctionActivity.start(QuestionTopicActivity.this, subjectCode,2);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are only logged.
        if(grantResults.length!=0){
            Logger.debug("--------------------onRequestPermissionsResult");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any playback and frees the player when the screen is destroyed; nulling it marks
        // it as gone.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
    }
}
