/*
 * An Android screen for editing a topic record made of up to three question images, up to three
 * answer images, a text or lettered-option answer, a summary, a recorded voice note, tags, an
 * importance rating and knowledge points. onCreate runs initViews and then initData, which reads
 * the launching intent, resolves the subject, starts loading knowledge-point sort data, fills the
 * three-slot image key lists with the empty marker and, for a draft, copies the passed record into
 * the form. A new picture goes from camera or gallery through the ProMosaic screen, is cached
 * under a generated name and takes the first hidden image slot. submitTopic joins the slot keys
 * into comma-separated strings and saves the record in the local TopicLoader repository,
 * optionally sending an upload request. A successful upload result makes uploadFiles start
 * background threads that send new image and voice files and store per-slot upload flags.
 */
package com.pridevio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.AppConfig;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.ResultCallback;
import com.pridevio.common.SubjectCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TreeNode;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.KnowledgePointsRequest;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.db.TopicLoader;
import com.pridevio.model.IData;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.model.SearchResponseData;
import com.pridevio.net.NetworkUtils;
import com.pridevio.promosaic.ProMosaic;
import com.pridevio.utils.AnalyticsEvents;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.utils.FileUtils;
import com.pridevio.utils.VoiceRecorder;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.ThemeDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditTopicViewActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, ResultCallback {
    /**
     * Dialog id passed to showDialog in submitTopic and matched in onCreateDialog to build the
     * cloud-sync prompt.
     */
    private static final int DIALOG_SYNC_PROMPT = 1;
    /**
     * Sentinel that fills every unused image slot; each slot test compares against this string, so
     * a real image key equal to it would be treated as a free slot.
     */
    private static final String EMPTY_MARKER = "empty";

    /**
     * Read from the "fromDraft" extra; when true, loadDraft replaces topicInfo with the passed
     * record and saveTopic looks the stored record up by originalTopUrlKey instead of the new key
     * string.
     */
    private boolean fromDraft = false;
    private Dialog progressDialog;
    private TextView titleText, questionTypeText, subjectText, topicCamperText;
    private ImageView topicImage1, topicImage2, topicImage3, answerImage1,
            answerImage2, answerImage3;
    public ImageView recordSummaryImage;
    private Button cancelButton, saveButton, resumeButton, saveShareButton;
    private TextView backButton, saveEditText;
    public TextView voiceTimeText;
    private RelativeLayout answerLayout1, answerLayout2, answerLayout3,
            menuContainer, otherOptionLayout;
    private FrameLayout topicLayout1, topicLayout2, topicLayout3;
    private LinearLayout singleOptionLayout, deleteRecordLayout;
    private CheckBox optionBoxA, optionBoxB, optionBoxC, optionBoxD,
            optionBoxE, optionBoxF, optionBoxG, optionBoxH;
    private TextView answerCamperText;
    public TextView voiceContentText;
    private EditText answerInput;
    private RatingBar importanceBar;
    /**
     * Letters of the checked option boxes in the order they were checked; created lazily in
     * onCheckedChanged, so it stays null until a box changes, and submitTopic concatenates it,
     * e.g. checking C then A gives "CA".
     */
    private ArrayList<String> selectedOptions;
    /**
     * Labels from the topic_importances array; a rating of n stars maps to index n-1, so a
     * three-star rating stores the third entry.
     */
    public String[] importanceLevels;

    private BitmapCache fileHelper;
    private Bitmap bitmap;
    private RelativeLayout tagLayout;
    private AutoLineRadioGroup tagGroup;
    private ImageView volumeImage;
    private View popupView;
    private TextView countDownText;
    private LinearLayout recordingHint, loadingHint, tooShortHint;
    private LinearLayout menuLayout;
    private ImageView recordButtonImage;
    private AutoLineRadioGroup knowledgeGroup;
    private LinearLayout knowledgeLayout;
    private long recordStartTime, recordStopTime;
    private String voiceFileName;
    /**
     * One player for the screen's lifetime, reset before each playback in playVoice and released
     * in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private VoiceRecorder voiceRecorder;
    /**
     * The record being edited; loadDraft swaps it for originalTopicInfo, so later edits are
     * written straight into the object passed in the intent.
     */
    private CreateTopicInfo topicInfo;
    private ScrollView topicScrollView;

    DisplayImageOptions options;
    private Context context = this;
    /**
     * Keys the draft was loaded with, by slot; nothing else changes them, so comparing them with
     * the current key lists shows which images are new (uploadFiles) and which were removed
     * (saveTopic). They get placeholders only in loadDraft, so for a topic not opened from a draft
     * they stay empty.
     */
    private ArrayList<String> topicUrls = new ArrayList<String>();
    private ArrayList<String> answerUrls = new ArrayList<String>();
    /**
     * Number of filled question slots; submitTopic refuses to save at zero and
     * setVisibilityByCount hides the add button at three.
     */
    private int topicImageCount = 0;
    /**
     * Number of filled answer slots, raised by addAnswerUrl and uploadAnswerImage and lowered by
     * the three delete cases in onClick.
     */
    private int answerImageCount = 0;
    private TopicLoader topicRepository;
    private UserInfo userInfo;
    private CreateTopicInfo originalTopicInfo;
    /**
     * The draft's image key string captured before any edit, used in saveTopic to find the stored
     * record even after the question images changed.
     */
    private String originalTopUrlKey;
    /**
     * Recording state: 1 idle, 2 recording; the touch listener starts only on ACTION_DOWN in state
     * 1 and stops on ACTION_UP only in state 2, so a stray up event without a down does nothing.
     */
    private int recordState = 1;
    /**
     * Set when the last recording lasted under one second; passed to showRecordingHint, which then
     * keeps the recording hint hidden after the loading hint.
     */
    private boolean recordTooShortFlag = false;
    /**
     * Current frame of the playback animation, cycled 0, 1, 2 by animateVoice and reset to 0 when
     * playback completes.
     */
    int voiceAnimFrame = 0;
    private String saveMode;// 保存方式
    /**
     * Also picks the request codes in pickFromGallery and takePhoto and, after cropping, whether
     * uploadTopicImage or uploadAnswerImage runs.
     */
    private int pickTarget = 1;// 1:选择题片，2：选择答案
    /**
     * Forest of knowledge points: one root per sort item whose pid is "0", children attached by
     * buildTree; a non-empty list lets the knowledge row open the selector directly.
     */
    private List<TreeNode> knowledgePointNodes;
    private SubjectInfo subjectInfo;
    private boolean uploadPending = true;
    /**
     * Whether the current save also sends the record to the server; set from the network type or
     * the dialog answer and reset to false in finishAfterSave.
     */
    private boolean syncToCloud = false;
    private SearchResponseData searchData = null;
    private List<ItemDefineSortData> itemList = null;
    private List<String> selectedKnowledge;

    /**
     * Request codes for startActivityForResult; the literals 20 (answer capture), 22 (knowledge
     * selection), 39 and 50 (gallery for question and answer) are used directly alongside these
     * and must stay distinct from them.
     */
    private static final int REQUEST_CROP_PICK_TOPIC = 3;
    private static final int REQUEST_CROP_CAPTURE_ANSWER = 4;
    private static final int REQUEST_CROP_PICK_ANSWER = 5;
    private static final int REQUEST_TAG_SELECT = 6;
    private static final int REQUEST_CAPTURE_TOPIC = 7;
    private static final int REQUEST_CROP_CAPTURE_TOPIC = 8;
    /**
     * Permission request codes; onRequestPermissionsResult resumes the matching action when the
     * first result is granted.
     */
    private static final int REQUEST_READ_STORAGE = 101;
    private static final int REQUEST_CAMERA = 102;
    private static final int REQUEST_CAMERA_RETRY = 103;

    /**
     * Depth-first tree build: every item whose pid equals the given id becomes a child of root,
     * then the call recurses with that child's id. For items (1, pid 0), (2, pid 1), (3, pid 2)
     * under root 1 it yields 1→2→3. Each call scans the whole list, and the ids must not form a
     * cycle, since a cycle would recurse without end.
     */
    private void buildTree(List<ItemDefineSortData> list, TreeNode root,
                           String pid) {
        for (ItemDefineSortData ds : list) {
            if (ds.getPid().equals(pid)) {
                TreeNode parent = new TreeNode(ds.getName(), ds.getId());
                parent.setParent(root);
                root.add(parent);
                buildTree(list, parent, ds.getId());
            }
        }
    }

    /**
     * initViews must run before initData: initData writes into views and uses topicRepository and
     * userInfo, both set during initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_topic_view);
        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Back returns RESULT_OK with isNeedUpdateTopics so the calling screen refreshes its
            // list, whether or not anything was saved.
            case R.id.btn_back:
                intent = new Intent();
                intent.putExtra("isNeedUpdateTopics", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_save_create:// 保存
                // The three save buttons differ only in saveMode; finishAfterSave returns the
                // record and closes the screen only for "save".
                saveMode = "save";
                submitTopic();
                AnalyticsEvents.onEvent(this, "menu_save_topic_click");
                break;
            case R.id.btn_resume_create:// 继续
                saveMode = "resume";
                submitTopic();
                break;
            case R.id.btn_save_and_share:// 保存并分享
                saveMode = "saveAndShare";
                submitTopic();
                break;
            // Opening a preview is a no-op when the slot holds the empty marker; question images
            // have no delete case here.
            case R.id.iv_image01:
                openImagePreview(0, topicImageKeys);
                break;
            case R.id.iv_image02:
                openImagePreview(1, topicImageKeys);
                break;
            case R.id.iv_image03:
                openImagePreview(2, topicImageKeys);
                break;
            case R.id.tv_camper_topic:
                // pickTarget must be set before the menu shows, because the later camera or
                // gallery choice reads it to decide where the picture goes.
                pickTarget = 1;
                toggleTopicMenu();
                break;
            case R.id.iv_answer_image01:
                openImagePreview(0, answerImageKeys);
                break;
            case R.id.tv_delete_ansewer_image_01:
                // Deleting an answer image lowers the count, hides its layout, re-shows the add
                // button and marks the slot empty; the hidden layout is what lets the next added
                // image reuse this slot, since the add methods fill the first GONE layout.
                answerImageCount--;
                answerLayout1.setVisibility(View.GONE);
                setVisibilityByCount(answerImageCount, answerCamperText);
                answerImageKeys.set(0, EMPTY_MARKER);
                break;
            case R.id.iv_answer_image02:
                openImagePreview(1, answerImageKeys);
                break;
            case R.id.tv_delete_ansewer_image_02:
                answerImageCount--;
                answerLayout2.setVisibility(View.GONE);
                setVisibilityByCount(answerImageCount, answerCamperText);
                answerImageKeys.set(1, EMPTY_MARKER);
                break;
            case R.id.iv_answer_image03:
                openImagePreview(2, answerImageKeys);
                break;
            case R.id.tv_delete_ansewer_image_03:
                answerImageCount--;
                answerLayout3.setVisibility(View.GONE);
                setVisibilityByCount(answerImageCount, answerCamperText);
                answerImageKeys.set(2, EMPTY_MARKER);
                break;
            case R.id.tv_camper_answer:
                pickTarget = 2;
                toggleAnswerMenu();
                break;
            case R.id.rl_select_knowledge:
                // With the tree already built the selector opens with request code 22; otherwise
                // the sort data is requested again and subjectListener builds the tree, so the
                // user has to tap the row once more.
                if (knowledgePointNodes != null && knowledgePointNodes.size() > 0) {
                    intent = new Intent(this, KnowledgePointSelectActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("knowledge_point",
                            (Serializable) knowledgePointNodes);
                    bundle.putSerializable("subjectInfo", subjectInfo);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 22);
                } else {
                    String grade = getGradeLabel("");
                    topicRepository.loadItemDefineSorts(this, subjectInfo,
                            grade, subjectListener);
                }
                break;
            case R.id.rl_select_topic_tag:
                // Current tag values are passed so TagActivity can show them; its result comes
                // back under REQUEST_TAG_SELECT and is applied by applyTagResult.
                intent = new Intent(this, TagActivity.class);
                intent.putExtra("errorAnalyse", topicInfo.mFaultAnilysis);
                intent.putExtra("importance", topicInfo.mImportance);
                intent.putExtra("custom_tag", topicInfo.topicTag);
                intent.putExtra("topicSource", topicInfo.topicSource);
                intent.putExtra("topicType", topicInfo.mTopicType);
                intent.putExtra("subject", subjectInfo.subjectType);
                startActivityForResult(intent, REQUEST_TAG_SELECT);
                break;
            case R.id.tv_voice_content:
                // Tapping the voice row toggles playback: while playing it stops, stops the
                // animation and restores the idle icon; otherwise it plays the temp-directory file
                // named by mVoiceMsgUrl.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    handler.removeCallbacks(voiceAnimTask);
                    voiceContentText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.yuyin3, 0, 0, 0);
                } else {
                    playVoice(Event.PATH_TEMP_DIR + topicInfo.mVoiceMsgUrl);
                }
                break;
            case R.id.iv_record_and_summary:
                toggleSummary();
                break;
            case R.id.rl_menu:
            case R.id.tv_cancle_menu:
                hideMenu();
                break;
            case R.id.tv_shot_picture:
                Log.d("info", "--------Build.VERSION = " + Build.VERSION.SDK_INT);
                Log.d("info", "---------------permission = " + ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA));
                // From API 23 the camera needs a runtime grant; without it the request goes out
                // with REQUEST_CAMERA and onRequestPermissionsResult calls takePhoto once granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissionWithRationale(Manifest.permission.CAMERA,
                                getString(R.string.mis_permission_rationale), REQUEST_CAMERA);
                    } else {
                        takePhoto();
                    }
                } else {
                    takePhoto();
                }
                break;
            case R.id.tv_come_from_picture:
                // Gallery access follows the same runtime-permission path with
                // REQUEST_READ_STORAGE before pickFromGallery.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE,
                                getString(R.string.mis_permission_rationale), REQUEST_READ_STORAGE);
                    } else {
                        pickFromGallery();
                    }
                } else {
                    pickFromGallery();
                }
                break;
            case R.id.tv_save_edit:
                saveMode = "save";
                submitTopic();
                break;
            case R.id.img1:
                // Tapping this image ends a recording with the same steps as onRecordStop. The
                // duration is truncated to whole seconds, e.g. 1900 ms gives 1 and is kept, 900 ms
                // gives 0 and shows the too-short hint.
                recordButton
                        .setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                setRecordingVisible(false);
                voiceRecorder.stop();
                recordState = 1;
                recordStopTime = System.currentTimeMillis();
                int length = (int) ((recordStopTime - recordStartTime) / 1000);
                if (length < 1) {
                    recordTooShortFlag = true;
                    showRecordTooShort();
                } else {
                    recordButton.setText(R.string.press_to_record);
                    topicInfo.mVoiceMsgTime = length + "";
                    refreshVoice();
                    recordTooShortFlag = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gallery results come back as 39 for question images and 50 for answers; onActivityResult
     * forwards the picked Uri to ProMosaic.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        if (pickTarget == 1) {
            startActivityForResult(intent, 39);
        } else {
            startActivityForResult(intent, 50);
        }
    }

    /**
     * The camera writes to tempN.jpg or answer_tempN.jpg under the root directory, where N is the
     * current photo index; the same N names the crop files later, and N rises only after a picture
     * is added, so a cancelled capture reuses the name.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pickTarget == 1) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Event.PATH_ROOT_DIR, "temp"
                            + topicPhotoIndex + ".jpg")));
            startActivityForResult(intent, REQUEST_CAPTURE_TOPIC);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Event.PATH_ROOT_DIR, "answer_temp"
                            + answerPhotoIndex + ".jpg")));
            startActivityForResult(intent, 20);
        }
    }

    /**
     * When the system reports that a rationale should be shown, an explanation dialog appears
     * first and only its OK button sends the request; Cancel leaves the permission unrequested.
     * Otherwise the request is sent at once.
     */
    private void requestPermissionWithRationale(final String permission, final String rationale, final int requestCode) {
        Log.d("info", "------showRequest = " + ActivityCompat.shouldShowRequestPermissionRationale(this, permission));
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(EditTopicViewActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.buttonCancle, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }


    /**
     * 上传题片信息
     */
    private void uploadTopic(String topUrlKey) {
        // Sends a request with operation 6 for the given key, then deletes the cached copy, named
        // by the key's md5, from the topic info cache; saveTopic calls this for draft answer
        // images no longer in the key list. The cache directory is left switched, so every later
        // cacheBitmap caller sets it again first.
        TopicUploadRequest request = new TopicUploadRequest(this, topicInfo,
                userInfo);
        request.setFileUrl(topUrlKey);
        request.setOperation(6);
        sendRequest(request, this);
        fileHelper.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
        String md5 = BitmapCache.md5(topUrlKey);
        fileHelper.deleteFile(md5);
    }

    /**
     * Shows the full image for a filled slot; the key itself is passed as image_url.
     */
    private void openImagePreview(int index, ArrayList<String> urls) {
        if (!EMPTY_MARKER.equals(urls.get(index))) {
            Intent intent = new Intent(context, LargeImagePreviewActivity.class);
            intent.putExtra("image_url", urls.get(index));
            startActivity(intent);
        }
    }

    private void submitTopic() {
        // Answer text: for "singleOption" the checked letters are concatenated (A and C checked in
        // that order gives "AC"), for any other category the answer field is used, and a null
        // category leaves it empty.
        String textAnswer = "";
        if (topicInfo.mTopicCategory != null) {
            if ("singleOption".equals(topicInfo.mTopicCategory)) {
                if (selectedOptions != null && selectedOptions.size() > 0) {
                    for (int i = 0; i < selectedOptions.size(); i++) {
                        textAnswer += selectedOptions.get(i);
                    }
                }
            } else {
                textAnswer = answerInput.getText().toString();
            }
        }
        topicInfo.mTextAnswer = textAnswer;
        // The summary is only overwritten when the field is non-empty, so clearing the field keeps
        // the old summary.
        if (!TextUtils.isEmpty(summaryInput.getText().toString())) {
            topicInfo.mSummarize = summaryInput.getText().toString();
        }
        // At least one question image is required; the method shows a toast and returns before
        // anything is written.
        if (topicImageCount <= 0) {
            Toast.makeText(context, "\u8bf7\u62cd\u6444\u9898\u5e72", Toast.LENGTH_SHORT).show();
            return;
        }

        // With one image the single non-empty slot becomes the key. With more, the non-empty keys
        // are joined by commas in slot order, e.g. slots [k1, empty, k3] give "k1,k3", which
        // loadDraft later splits back into slots.
        if (topicImageCount <= 1) {
            for (int i = 0; i < topicImageKeys.size(); i++) {
                if (!EMPTY_MARKER.equals(topicImageKeys.get(i))) {
                    topicInfo.mTopUrlKey = topicImageKeys.get(i);
                }
            }
        } else {
            ArrayList<String> tempImageKeys = new ArrayList<String>();
            for (int i = 0; i < topicImageKeys.size(); i++) {
                if (!EMPTY_MARKER.equals(topicImageKeys.get(i))) {
                    tempImageKeys.add(topicImageKeys.get(i));
                }
            }
            String topUrlKey = "";
            for (int i = 0; i < tempImageKeys.size(); i++) {
                if (i == tempImageKeys.size() - 1) {
                    topUrlKey += tempImageKeys.get(i);
                } else {
                    topUrlKey += tempImageKeys.get(i) + ",";
                }
            }
            topicInfo.mTopUrlKey = topUrlKey;
        }

        // The temp directory is copied into the topic info cache before saving because onDestroy
        // clears the temp directory.
        collectAnswerKeys();
        uploadPending = false;

        // 保存图片到本地
        String sourcePath = Event.PATH_TEMP_DIR;
        String targetPath = Event.PATH_TOPIC_INFO_CACHE_DIR;
        BitmapCache.copyDirectory(sourcePath, targetPath);
        // On mobile data the user is asked whether to sync and saveTopic runs from the dialog's
        // dismiss listener; on Wi-Fi the save syncs; with no network it saves locally only.
        if (NetworkUtils.isMobileConnected(this)) {
            showDialog(DIALOG_SYNC_PROMPT, null);
        } else {
            if (NetworkUtils.isWifiConnected(this)) {
                syncToCloud = true;
                saveTopic();
            } else {
                syncToCloud = false;
                saveTopic();
            }
        }
    }

    private void collectAnswerKeys() {
        // Joins the non-empty answer keys with commas in slot order, like the question keys; with
        // no filled slot the key becomes an empty string.
        if (answerImageCount >= 0) {
            ArrayList<String> tempAnswerKeys = new ArrayList<String>();
            for (int i = 0; i < answerImageKeys.size(); i++) {
                if (!EMPTY_MARKER.equals(answerImageKeys.get(i))) {
                    tempAnswerKeys.add(answerImageKeys.get(i));
                }
            }
            String ansUrlKey = "";
            for (int i = 0; i < tempAnswerKeys.size(); i++) {
                if (i == tempAnswerKeys.size() - 1) {
                    ansUrlKey += tempAnswerKeys.get(i);
                } else {
                    ansUrlKey += tempAnswerKeys.get(i) + ",";
                }
            }
            topicInfo.mAnswerUrlKey = ansUrlKey;
        }
    }

    /**
     * Maps the box id to its letter and records the change; it also fires for setChecked calls
     * made from code, which is how loadDraft puts a draft's answer back into selectedOptions.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (selectedOptions == null) {
            selectedOptions = new ArrayList<String>();
        }
        String option = "";
        switch (buttonView.getId()) {
            case R.id.cb_a:
                option = "A";
                break;
            case R.id.cb_b:
                option = "B";
                break;
            case R.id.cb_c:
                option = "C";
                break;
            case R.id.cb_d:
                option = "D";
                break;
            case R.id.cb_e:
                option = "E";
                break;
            case R.id.cb_f:
                option = "F";
                break;
            case R.id.cb_g:
                option = "G";
                break;
            case R.id.cb_h:
                option = "H";
                break;
            default:
                break;
        }
        updateSelectedOption(isChecked, option);
    }

    private void updateSelectedOption(boolean isChecked, String option) {
        // Checking appends the letter; unchecking removes its first occurrence, so each letter
        // appears at most once as long as every check is matched by an uncheck.
        if (isChecked) {
            selectedOptions.add(option);
        } else {
            if (selectedOptions.contains(option)) {
                selectedOptions.remove(option);
            }
        }
    }

    @Override
    public void initViews() {
        // The root directory is created first because camera output and crop files are written
        // there.
        File file = new File(Event.PATH_ROOT_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Loaded before the rating listener can fire, since the listener indexes into it.
        importanceLevels = getResources().getStringArray(
                R.array.topic_importances);
        topicImage1 = (ImageView) findViewById(R.id.iv_image01);
        topicImage1.setOnClickListener(this);
        topicImage2 = (ImageView) findViewById(R.id.iv_image02);
        topicImage2.setOnClickListener(this);
        topicImage3 = (ImageView) findViewById(R.id.iv_image03);
        topicImage3.setOnClickListener(this);
        answerImage1 = (ImageView) findViewById(R.id.iv_answer_image01);
        answerImage1.setOnClickListener(this);
        answerImage2 = (ImageView) findViewById(R.id.iv_answer_image02);
        answerImage2.setOnClickListener(this);
        answerImage3 = (ImageView) findViewById(R.id.iv_answer_image03);
        answerImage3.setOnClickListener(this);

        findViewById(R.id.tv_delete_ansewer_image_01).setOnClickListener(this);
        findViewById(R.id.tv_delete_ansewer_image_02).setOnClickListener(this);
        findViewById(R.id.tv_delete_ansewer_image_03).setOnClickListener(this);

        answerLayout1 = (RelativeLayout) findViewById(R.id.rl_layout_answer_01);
        answerLayout2 = (RelativeLayout) findViewById(R.id.rl_layout_answer_02);
        answerLayout3 = (RelativeLayout) findViewById(R.id.rl_layout_answer_03);
        answerInput = (EditText) findViewById(R.id.et_input_answer);

        cancelButton = (Button) findViewById(R.id.btn_cancel_create);
        cancelButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btn_save_create);
        saveButton.setOnClickListener(this);
        resumeButton = (Button) findViewById(R.id.btn_resume_create);
        resumeButton.setOnClickListener(this);
        saveShareButton = (Button) findViewById(R.id.btn_save_and_share);
        saveShareButton.setOnClickListener(this);
        topicLayout1 = (FrameLayout) findViewById(R.id.rl_layout_01);
        topicLayout2 = (FrameLayout) findViewById(R.id.rl_layout_02);
        topicLayout3 = (FrameLayout) findViewById(R.id.rl_layout_03);
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("\u7f16\u8f91");
        otherOptionLayout = (RelativeLayout) findViewById(R.id.rl_otherOption_layout);
        singleOptionLayout = (LinearLayout) findViewById(R.id.ll_singOption_layout);

        voiceLayout = (RelativeLayout) findViewById(R.id.rl_voice_content);
        voiceContentText = (TextView) findViewById(R.id.tv_voice_content);
        voiceContentText.setOnClickListener(this);
        voiceTimeText = (TextView) findViewById(R.id.tv_voice_time);
        // The cache helper starts on the temp directory, where new pictures and voice files are
        // written before a save copies them.
        fileHelper = new BitmapCache(this);
        fileHelper.setCacheDir(Event.PATH_TEMP_DIR);
        subjectText = (TextView) findViewById(R.id.tv_set_subject);
        questionTypeText = (TextView) findViewById(R.id.tv_set_question_type);
        answerCamperText = (TextView) findViewById(R.id.tv_camper_answer);
        answerCamperText.setOnClickListener(this);
        topicCamperText = (TextView) findViewById(R.id.tv_camper_topic);
        topicCamperText.setOnClickListener(this);
        recordSummaryImage = (ImageView) findViewById(R.id.iv_record_and_summary);
        recordSummaryImage.setOnClickListener(this);
        recordButton = (TextView) findViewById(R.id.btn_record);
        recordButton.setOnTouchListener(recordTouchListener);
        summaryInput = (EditText) findViewById(R.id.et_input_summary);
        findViewById(R.id.rl_select_knowledge).setOnClickListener(this);
        findViewById(R.id.rl_select_topic_tag).setOnClickListener(this);
        popupView = (View) findViewById(R.id.rcChat_popup);
        recordingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        loadingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        tooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        countDownText = (TextView) findViewById(R.id.count_down_time);
        recordButtonImage = (ImageView) findViewById(R.id.img1);
        recordButtonImage.setOnClickListener(this);
        deleteRecordLayout = (LinearLayout) findViewById(R.id.del_re);
        volumeImage = (ImageView) findViewById(R.id.volume);
        // Repository and logged-in user are fetched here, before initData and every save path use
        // them.
        topicRepository = ClientApplication.getInstance().getSessionManager();
        userInfo = topicRepository.getLoginedUser(this);
        menuContainer = (RelativeLayout) findViewById(R.id.rl_menu);
        menuContainer.setOnClickListener(this);
        menuLayout = (LinearLayout) findViewById(R.id.ll_select_menu);
        findViewById(R.id.tv_shot_picture).setOnClickListener(this);
        findViewById(R.id.tv_come_from_picture).setOnClickListener(this);
        findViewById(R.id.tv_shot_small_video).setOnClickListener(this);
        findViewById(R.id.tv_cancle_menu).setOnClickListener(this);


        // The recorder gets the handler and the volume and countdown views to update while
        // recording; this activity is its listener, and onRecordStop ends the recording from that
        // side.
        voiceRecorder = new VoiceRecorder(handler, volumeImage,
                countDownText);
        voiceRecorder.setRecordListener(this);
        topicScrollView = (ScrollView) findViewById(R.id.topic_scrollView);
        // Posted so the scroll runs after the first layout pass, when the scroll view has content
        // to scroll.
        topicScrollView.post(new Runnable() {
            @Override
            public void run() {
                topicScrollView.scrollBy(0, 330);
            }
        });
        optionBoxA = (CheckBox) findViewById(R.id.cb_a);
        optionBoxA.setOnCheckedChangeListener(this);
        optionBoxB = (CheckBox) findViewById(R.id.cb_b);
        optionBoxB.setOnCheckedChangeListener(this);
        optionBoxC = (CheckBox) findViewById(R.id.cb_c);
        optionBoxC.setOnCheckedChangeListener(this);
        optionBoxD = (CheckBox) findViewById(R.id.cb_d);
        optionBoxD.setOnCheckedChangeListener(this);
        optionBoxE = (CheckBox) findViewById(R.id.cb_e);
        optionBoxE.setOnCheckedChangeListener(this);
        optionBoxF = (CheckBox) findViewById(R.id.cb_f);
        optionBoxF.setOnCheckedChangeListener(this);
        optionBoxG = (CheckBox) findViewById(R.id.cb_g);
        optionBoxG.setOnCheckedChangeListener(this);
        optionBoxH = (CheckBox) findViewById(R.id.cb_h);
        optionBoxH.setOnCheckedChangeListener(this);
        tagLayout = (RelativeLayout) findViewById(R.id.rl_all_tag);
        tagGroup = (AutoLineRadioGroup) findViewById(R.id.autoLine_all_topic_tag);
        saveEditText = (TextView) findViewById(R.id.tv_save_edit);
        saveEditText.setOnClickListener(this);
        knowledgeGroup = (AutoLineRadioGroup) findViewById(R.id.edit_knowledge_point_rg);
        knowledgeLayout = (LinearLayout) findViewById(R.id.ll_knowledge_layout);
        importanceBar = (RatingBar) findViewById(R.id.rat_importance);
        // The rating is truncated to an int: 0 clears importance, and n from 1 to the array length
        // stores importanceLevels[n-1], e.g. 3.0 stores index 2; a rating above the array length
        // leaves the old value.
        importanceBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                int value = (int) rating;
                if (value == 0) {
                    topicInfo.mImportance = "";
                } else {
                    if (rating <= importanceLevels.length) {
                        topicInfo.mImportance = importanceLevels[value - 1];
                    }
                }

            }
        });
    }

    /**
     * Display options with rounded corners and memory and disk caching, used for every image slot
     * shown through ImageLoader.
     */
    @Override
    public void initData() {
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.topic_load_fail)
                .showImageOnLoading(R.drawable.topic_loading).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
        topicInfo = new CreateTopicInfo();
        Intent intent = getIntent();
        String topicCategory = null;
        String topicSubject = null;
        if (intent != null) {
            topicCategory = intent.getStringExtra("topicCategory");
            topicSubject = intent.getStringExtra("topicSubject");
            fromDraft = intent.getBooleanExtra("fromDraft", false);
            originalTopicInfo = (CreateTopicInfo) intent
                    .getSerializableExtra("topicInfo");
            // The subject is matched by name or type, first against the saved list and, when that
            // is empty, against the temporary list; the last match wins and also sets the record's
            // subject type.
            if (topicSubject != null) {
                List<SubjectInfo> subjectList = AppPreferences.getInstance()
                        .getSubjectInfos();
                if (subjectList.isEmpty()) {
                    subjectList = AppPreferences.getInstance().getTempSubjectInfos();
                }
                if (subjectList != null) {
                    for (int i = 0; i < subjectList.size(); i++) {
                        SubjectInfo subject = subjectList.get(i);
                        if (subject.subjectName.equals(topicSubject)
                                || subject.subjectType.equals(topicSubject)) {
                            topicInfo.mSubjectType = subject.subjectType;
                            subjectInfo = subject;
                        }
                    }
                }
                subjectText.setText(subjectInfo.subjectName);
            }
            // The category comes from the extra, or else from the passed record, so without the
            // extra a record must be passed.
            if (topicCategory != null) {
                topicInfo.mTopicCategory = topicCategory;
                updateQuestionType();
            } else {
                topicInfo.mTopicCategory = originalTopicInfo.mTopicCategory;
                updateQuestionType();
            }
        }
        // Applies only to a new record; loadDraft replaces topicInfo, so a draft keeps its own
        // value.
        topicInfo.mErrorNum = 1;
        String grade = getGradeLabel("");
        // Starts the knowledge-point load; subjectListener receives the result and builds
        // knowledgePointNodes.
        topicRepository.loadItemDefineSorts(this, subjectInfo, grade,
                subjectListener);
        // Gives both key lists their three slots; this must precede loadDraft and any picture,
        // because slots are written with set, which needs the index to exist.
        resetPlaceholders(topicImageKeys, answerImageKeys);
        if (fromDraft) {
            loadDraft();
        }
    }

    /**
     * 加载草稿
     */
    private void loadDraft() {
        // Edits now go into the passed record; its image key string is kept first so saveTopic can
        // still find the stored record after images change.
        topicInfo = originalTopicInfo;
        originalTopUrlKey = originalTopicInfo.mTopUrlKey;
        // Each letter found in the stored answer checks its box, which fires onCheckedChanged, so
        // selectedOptions is rebuilt in A-to-H order: a stored "CA" comes back as "AC".
        if (!TextUtils.isEmpty(originalTopicInfo.mTopicCategory) && !TextUtils.isEmpty(originalTopicInfo.mTextAnswer)) {
            if ("singleOption".equals(originalTopicInfo.mTopicCategory)) {
                if (originalTopicInfo.mTextAnswer.contains("A")) {
                    optionBoxA.setChecked(true);
                }
                if (originalTopicInfo.mTextAnswer.contains("B")) {
                    optionBoxB.setChecked(true);
                }
                if (originalTopicInfo.mTextAnswer.contains("C")) {
                    optionBoxC.setChecked(true);
                }
                if (originalTopicInfo.mTextAnswer.contains("D")) {
                    optionBoxD.setChecked(true);
                }
                if (originalTopicInfo.mTextAnswer.contains("E")) {
                    optionBoxE.setChecked(true);
                }
                if (originalTopicInfo.mTextAnswer.contains("F")) {
                    optionBoxF.setChecked(true);
                }
                if (originalTopicInfo.mTextAnswer.contains("G")) {
                    optionBoxG.setChecked(true);
                }
                if (originalTopicInfo.mTextAnswer.contains("H")) {
                    optionBoxH.setChecked(true);
                }
            } else {
                answerInput.setText(originalTopicInfo.mTextAnswer);
            }
        }
        // The draft-time key lists get their slots here only; addTopicUrl and addAnswerUrl then
        // write into them by index.
        resetPlaceholders(topicUrls, answerUrls);
        if (!TextUtils.isEmpty(originalTopicInfo.mKnowledgePoint)) {
            // A comma list shows one chip per point, e.g. "x,y" gives two chips; a single value
            // shows one.
            if (originalTopicInfo.mKnowledgePoint.contains(",")) {
                String[] knowledgePoint = originalTopicInfo.mKnowledgePoint.split(",");
                showKnowledgePoints(knowledgePoint);
            } else {
                showKnowledgePoints(new String[]{originalTopicInfo.mKnowledgePoint});
            }
        }
        // Draft images live in the topic info cache, so both the cache helper and the image loader
        // are pointed there before images are shown.
        fileHelper.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
        ClientApplication.getInstance().initImageLoaderDir(
                Event.PATH_TOPIC_INFO_CACHE_DIR);
        // Each stored key fills the next free question slot through addTopicUrl; the answer keys
        // below do the same through addAnswerUrl.
        if (!TextUtils.isEmpty(originalTopicInfo.mTopUrlKey)) {
            if (originalTopicInfo.mTopUrlKey.contains(",")) {
                String[] imageUrls = originalTopicInfo.mTopUrlKey.split(",");
                for (int i = 0; i < imageUrls.length; i++) {
                    addTopicUrl(imageUrls[i]);
                }
            } else {
                addTopicUrl(originalTopicInfo.mTopUrlKey);
            }
        }
        if (!TextUtils.isEmpty(originalTopicInfo.mAnswerUrlKey)) {
            if (originalTopicInfo.mAnswerUrlKey.contains(",")) {
                String[] answerUrls = originalTopicInfo.mAnswerUrlKey
                        .split(",");
                for (int i = 0; i < answerUrls.length; i++) {
                    addAnswerUrl(answerUrls[i]);
                }
            } else {
                addAnswerUrl(originalTopicInfo.mAnswerUrlKey);
            }
        }
        // The remaining draft fields are restored, then cached question images are copied for
        // sharing on a background thread.
        showTags();
        setImportanceRating(originalTopicInfo);
        loadSummaryAndVoice();
        cacheTopicImages();
    }

    private void setImportanceRating(CreateTopicInfo topicInfo) {
        // Five fixed strings map to ratings 1 to 5 and anything else gives 0. When setRating
        // changes the value, the rating listener writes importanceLevels[n-1] back into
        // mImportance, so the stored value stays unchanged only if these strings match the array
        // entries.
        if ("\u4e00\u9897\u661f".equals(topicInfo.mImportance)) {
            importanceBar.setRating(1);
        } else if ("\u4e8c\u9897\u661f".equals(topicInfo.mImportance)) {
            importanceBar.setRating(2);
        } else if ("\u4e09\u9897\u661f".equals(topicInfo.mImportance)) {
            importanceBar.setRating(3);
        } else if ("\u56db\u9897\u661f".equals(topicInfo.mImportance)) {
            importanceBar.setRating(4);
        } else if ("\u4e94\u9897\u661f".equals(topicInfo.mImportance)) {
            importanceBar.setRating(5);
        } else {
            importanceBar.setRating(0);
        }
    }

    /**
     * 展示知识点
     */
    public void showKnowledgePoints(String[] string) {
        // Old chips are removed first, so each call replaces the shown points; all chips share one
        // LayoutParams object with 5 dp margins, and an empty array hides the section.
        if (knowledgeGroup.getChildCount() > 0) {
            knowledgeGroup.removeAllViews();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(CommonUtils.dpToPx(5), CommonUtils.dpToPx(5),
                CommonUtils.dpToPx(5), CommonUtils.dpToPx(5));
        if (string.length > 0) {
            for (int i = 0; i < string.length; i++) {
                TextView tag = new TextView(this);
                tag.setText(string[i]);
                tag.setLayoutParams(params);
                tag.setPadding(CommonUtils.dpToPx(8),
                        CommonUtils.dpToPx(5), CommonUtils.dpToPx(8),
                        CommonUtils.dpToPx(5));
                tag.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);
                tag.setTextSize(12);
                tag.setTextColor(getResources().getColor(
                        R.color.tag_text_color));
                knowledgeGroup.addView(tag);
            }
            knowledgeLayout.setVisibility(View.VISIBLE);
        } else {
            knowledgeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载语音文件和摘要
     */
    private void loadSummaryAndVoice() {
        // The summary is restored only when non-empty; refreshVoice then shows the voice row based
        // on the record's duration string.
        if (!TextUtils.isEmpty(originalTopicInfo.mSummarize)) {
            summaryInput.setText(originalTopicInfo.mSummarize);
        }
        if (!TextUtils.isEmpty(originalTopicInfo.mVoiceMsgUrl)) {
            refreshVoice();
        }
    }

    /**
     * 缓存题片图片
     */
    private void cacheTopicImages() {
        // On a separate thread, each cached question image (stored under the md5 of its key) is
        // copied into the share directory as key.jpg; the comma branch also makes sure that
        // directory exists before copying.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fromDraft) {
                    if (originalTopicInfo.mTopUrlKey.contains(",")) {
                        String[] topUrls = originalTopicInfo.mTopUrlKey
                                .split(",");
                        File file = new File(Event.PATH_SHARE_FILES_DIR);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        for (int i = 0; i < topUrls.length; i++) {
                            if (i < topUrls.length - 1) {
                                String srcFileName = Event.PATH_TOPIC_INFO_CACHE_DIR
                                        + BitmapCache.md5(topUrls[i]);
                                String desFileName = Event.PATH_SHARE_FILES_DIR
                                        + topUrls[i] + ".jpg";
                                FileUtils.copyFile(srcFileName, desFileName);
                            }
                        }
                    } else {
                        String srcFileName = Event.PATH_TOPIC_INFO_CACHE_DIR
                                + BitmapCache.md5(originalTopicInfo.mTopUrlKey);
                        String desFileName = Event.PATH_SHARE_FILES_DIR
                                + originalTopicInfo.mTopUrlKey + ".jpg";
                        FileUtils.copyFile(srcFileName, desFileName);
                    }
                }
            }
        }).start();
    }

    /**
     * 添加题片图片的URL
     */
    private void addTopicUrl(String url) {
        // Fills the first hidden question layout: the key goes into the same index of topicUrls
        // and topicImageKeys and the image is shown from IMAGE_BASE_URL plus the key's md5. With
        // layout 1 visible and layout 2 hidden, the key lands in slot 1; with all three visible
        // the count still rises but nothing is filled.
        topicImageCount++;
        String imageUrl = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(url);
        if (topicLayout1.getVisibility() == View.GONE) {
            topicUrls.set(0, url);
            topicImageKeys.set(0, url);
            ImageLoader.getInstance().displayImage(imageUrl, topicImage1,
                    options, null);
            topicLayout1.setVisibility(View.VISIBLE);
        } else if (topicLayout2.getVisibility() == View.GONE) {
            topicUrls.set(1, url);
            topicImageKeys.set(1, url);
            ImageLoader.getInstance().displayImage(imageUrl, topicImage2,
                    options, null);
            topicLayout2.setVisibility(View.VISIBLE);
        } else if (topicLayout3.getVisibility() == View.GONE) {
            topicUrls.set(2, url);
            topicImageKeys.set(2, url);
            ImageLoader.getInstance().displayImage(imageUrl, topicImage3,
                    options, null);
            topicLayout3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加答案图片的URL
     */
    private void addAnswerUrl(String url) {
        // Same slot rule as addTopicUrl for answers, and also updates the add button, which hides
        // once three answers are shown.
        answerImageCount++;
        String answerUrl = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(url);
        if (answerLayout1.getVisibility() == View.GONE) {
            answerUrls.set(0, url);
            answerImageKeys.set(0, url);
            answerLayout1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(answerUrl, answerImage1,
                    options, null);
        } else if (answerLayout2.getVisibility() == View.GONE) {
            answerUrls.set(1, url);
            answerImageKeys.set(1, url);
            ImageLoader.getInstance().displayImage(answerUrl, answerImage2,
                    options, null);
            answerLayout2.setVisibility(View.VISIBLE);
        } else if (answerLayout3.getVisibility() == View.GONE) {
            answerUrls.set(2, url);
            answerImageKeys.set(2, url);
            ImageLoader.getInstance().displayImage(answerUrl, answerImage3,
                    options, null);
            answerLayout3.setVisibility(View.VISIBLE);
        }
        setVisibilityByCount(answerImageCount, answerCamperText);
    }

    /**
     * 显示标签
     */
    private void showTags() {
        // Tags are gathered from five fields in a fixed order, each split on commas, and shown as
        // chips; with no tags the section is hidden. Chips are appended without clearing the
        // group, so this runs once, from loadDraft.
        ArrayList<String> tags = new ArrayList<String>();
        if (!TextUtils.isEmpty(originalTopicInfo.topicTag)) {
            splitAndAdd(tags, originalTopicInfo.topicTag);
        }
        if (!TextUtils.isEmpty(originalTopicInfo.mFaultAnilysis)) {
            splitAndAdd(tags, originalTopicInfo.mFaultAnilysis);
        }
        if (!TextUtils.isEmpty(originalTopicInfo.mImportance)) {
            splitAndAdd(tags, originalTopicInfo.mImportance);
        }
        if (!TextUtils.isEmpty(originalTopicInfo.topicSource)) {
            splitAndAdd(tags, originalTopicInfo.topicSource);
        }
        if (!TextUtils.isEmpty(originalTopicInfo.mTopicType)) {
            splitAndAdd(tags, originalTopicInfo.mTopicType);
        }

        if (tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                TextView tag = new TextView(this);
                tag.setPadding(CommonUtils.dpToPx(5),
                        CommonUtils.dpToPx(5), CommonUtils.dpToPx(5),
                        CommonUtils.dpToPx(5));
                tag.setText(tags.get(i));
                tag.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);
                tag.setTextSize(12);
                tag.setTextColor(getResources().getColor(
                        R.color.tag_text_color));
                tagGroup.addView(tag);
            }
            tagLayout.setVisibility(View.VISIBLE);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新问题类型
     */
    private void updateQuestionType() {
        // "singleOption" shows the letter boxes and hides the text answer; any other category,
        // including null, shows the text answer.
        if ("singleOption".equals(topicInfo.mTopicCategory)) {
            questionTypeText.setText("\u9009\u62e9\u9898");
            singleOptionLayout.setVisibility(View.VISIBLE);
            otherOptionLayout.setVisibility(View.GONE);
        } else {
            questionTypeText.setText("\u5176\u5b83\u9898\u578b");
            singleOptionLayout.setVisibility(View.GONE);
            otherOptionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置URL占位符
     */
    private void resetPlaceholders(ArrayList<String> topicPlaceholders,
                                   ArrayList<String> answerPlaceholders) {
        // Uses add, so each call appends three entries; calling it twice on the same list would
        // give six slots.
        topicPlaceholders.add(0, EMPTY_MARKER);
        topicPlaceholders.add(1, EMPTY_MARKER);
        topicPlaceholders.add(2, EMPTY_MARKER);
        answerPlaceholders.add(0, EMPTY_MARKER);
        answerPlaceholders.add(1, EMPTY_MARKER);
        answerPlaceholders.add(2, EMPTY_MARKER);
    }

    /**
     * 累加题片相关拍摄或采集的照片数量
     */
    private int topicPhotoIndex = 1;
    /**
     * Photo indexes give every capture and crop a distinct file name (temp1.jpg, temp2.jpg, …);
     * each is raised only after its picture is added to a slot.
     */
    private int answerPhotoIndex = 1;
    public TextView recordButton;
    public EditText summaryInput;
    /**
     * A capacity of three does not create three elements; resetPlaceholders must fill the slots
     * before set is used.
     */
    private ArrayList<String> topicImageKeys = new ArrayList<String>(3);

    private ArrayList<String> answerImageKeys = new ArrayList<String>(3);
    public RelativeLayout voiceLayout;
    /**
     * A grant resumes the action that asked for it; a denial goes to the superclass.
     * REQUEST_CAMERA_RETRY behaves like REQUEST_CAMERA, and the audio request sent with code 0
     * matches no case, so recording starts on the next press after granting.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            case REQUEST_CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            case REQUEST_CAMERA_RETRY:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
        }
    }

    /**
     * Only RESULT_OK is handled. Capture (7 or 20) and gallery (39 or 50) results open ProMosaic,
     * whose own results (8, 4, 3, 5) trigger the image upload chosen by pickTarget rather than by
     * the code; 22 returns knowledge points and 6 returns tags.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                selectedKnowledge = (List<String>) data
                        .getSerializableExtra("result");
                if (selectedKnowledge != null) {
                    String knowledgePoints = "";
                    for (int i = 0; i < selectedKnowledge.size(); i++) {
                        if (i == 0) {
                            knowledgePoints += selectedKnowledge.get(i);
                        } else {
                            knowledgePoints += "," + selectedKnowledge.get(i);
                        }
                    }
                }
            }
            // ProMosaic is opened only when the camera actually wrote the expected file; its
            // original and cropped names use the same photo index as the capture.
            if (requestCode == REQUEST_CAPTURE_TOPIC) {
                File tempFile = new File(Event.PATH_ROOT_DIR,
                        "temp" + topicPhotoIndex + ".jpg");
                if (tempFile.exists()) {
                    Intent intent = new Intent(this, ProMosaic.class);
                    intent.putExtra("original_fileName", "temp"
                            + topicPhotoIndex + ".jpg");
                    intent.putExtra("croped_filename", "temp_croped"
                            + topicPhotoIndex + ".jpg");
                    intent.putExtra("action", "capture");
                    startActivityForResult(intent, REQUEST_CROP_CAPTURE_TOPIC);
                }
            } else if (requestCode == 20) {
                File tempFile = new File(Event.PATH_ROOT_DIR, "answer_temp"
                        + answerPhotoIndex + ".jpg");
                Log.d("info", "---------file.getPath() 0 = " + tempFile.getPath());
                if (tempFile.exists()) {
                    Log.d("info", "---------file.getPath() 1 = " + tempFile.getPath());
                    Intent intent = new Intent(this, ProMosaic.class);
                    intent.putExtra("original_fileName", "answer_temp"
                            + answerPhotoIndex + ".jpg");
                    intent.putExtra("croped_filename", "answer_temp_croped"
                            + answerPhotoIndex + ".jpg");
                    intent.putExtra("action", "captureAnswer");
                    startActivityForResult(intent, REQUEST_CROP_CAPTURE_ANSWER);
                }
            }
            // The picked image's Uri is passed as data together with the same temp names a capture
            // would use, so the crop result is read from the same files either way.
            if (requestCode == 39) {// 从相册获取结果
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Intent intent = new Intent(this, ProMosaic.class);
                        intent.putExtra("original_fileName", "temp"
                                + topicPhotoIndex + ".jpg");
                        intent.putExtra("croped_filename", "temp_croped"
                                + topicPhotoIndex + ".jpg");
                        intent.putExtra("action", "pick");
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_CROP_PICK_TOPIC);
                    }
                }
            } else if (requestCode == 50) {// 从相册获取结果
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Intent intent = new Intent(this, ProMosaic.class);
                        intent.putExtra("original_fileName", "answer_temp"
                                + answerPhotoIndex + ".jpg");
                        intent.putExtra("croped_filename", "answer_temp_croped"
                                + answerPhotoIndex + ".jpg");
                        intent.putExtra("action", "pickAnswer");
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_CROP_PICK_ANSWER);
                    }
                }
            } else if (requestCode == REQUEST_CROP_CAPTURE_ANSWER || requestCode == REQUEST_CROP_CAPTURE_TOPIC) {// 从相机获取结果
                hideMenu();
                if (pickTarget == 1) {
                    uploadTopicImage();
                } else {
                    uploadAnswerImage();
                }
            } else if (requestCode == REQUEST_CROP_PICK_TOPIC || requestCode == REQUEST_CROP_PICK_ANSWER) {
                hideMenu();
                if (pickTarget == 1) {
                    uploadTopicImage();
                } else {
                    uploadAnswerImage();
                }
            } else if (requestCode == 22) {
                // Selected points are shown as chips and joined with commas, e.g. ["a","b"] gives
                // "a,b"; an empty list clears the chips and hides the section but leaves the
                // stored points unchanged.
                List<String> knowledgePoint = (List<String>) data
                        .getStringArrayListExtra("result");
                showKnowledgePoints((String[]) knowledgePoint
                        .toArray(new String[knowledgePoint.size()]));
                String points = "";
                if (knowledgePoint != null && knowledgePoint.size() > 0) {
                    for (int i = 0; i < knowledgePoint.size(); i++) {
                        if (i == knowledgePoint.size() - 1) {
                            points += knowledgePoint.get(i);
                        } else {
                            points += knowledgePoint.get(i) + ",";
                        }
                    }
                    topicInfo.mKnowledgePoint = points;
                }
            }
            if (requestCode == REQUEST_TAG_SELECT) {
                applyTagResult(data);
            }
        }
    }

    /**
     * 应用标签页返回的数据
     */
    private void applyTagResult(Intent data) {
        String importance = data.getStringExtra("importance");
        topicInfo.mImportance = importance;
        setImportanceRating(topicInfo);
        ArrayList<String> tags = new ArrayList<String>();
        if (tagGroup.getChildCount() > 0) {
            tagGroup.removeAllViews();
        }

        String customTag = data.getStringExtra("custom_tag");
        topicInfo.topicTag = customTag;
        splitAndAdd(tags, customTag);

        String errorAnalyse = data.getStringExtra("errorAnalyse");
        topicInfo.mFaultAnilysis = errorAnalyse;
        splitAndAdd(tags, errorAnalyse);

        String topicSource = data.getStringExtra("topicSource");
        topicInfo.topicSource = topicSource;
        splitAndAdd(tags, topicSource);

        String topicType = data.getStringExtra("topicType");
        topicInfo.mTopicType = topicType;
        splitAndAdd(tags, topicType);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(CommonUtils.dpToPx(5), CommonUtils.dpToPx(5),
                CommonUtils.dpToPx(5), CommonUtils.dpToPx(5));
        if (tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                TextView tag = new TextView(this);
                tag.setText(tags.get(i));
                tag.setLayoutParams(params);
                tag.setPadding(CommonUtils.dpToPx(8),
                        CommonUtils.dpToPx(5), CommonUtils.dpToPx(8),
                        CommonUtils.dpToPx(5));
                tag.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);
                tag.setTextSize(12);
                tag.setTextColor(getResources().getColor(
                        R.color.tag_text_color));
                tagGroup.addView(tag);
            }
            tagLayout.setVisibility(View.VISIBLE);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Comma-separated text adds one tag per part: "a,b" adds "a" and "b"; String.split drops
     * trailing empty parts, so "a,b," also adds two, while "a,,b" adds an empty middle tag. Empty
     * or null text adds nothing.
     */
    private void splitAndAdd(ArrayList<String> tags, String text) {
        if (!TextUtils.isEmpty(text)) {
            if (text.contains(",")) {
                String[] results = text.split(",");
                for (int i = 0; i < results.length; i++) {
                    tags.add(results[i]);
                }
            } else {
                tags.add(text);
            }
        }

    }

    /**
     * 缓存并显示裁剪后的题片图片
     */
    public void uploadTopicImage() {
        // Reads the cropped file for the current index, caches the bitmap in the temp directory
        // under the user's pupilId plus a time string, and uses that name as the slot key; the
        // image is then shown from IMAGE_BASE_URL plus the name's md5. The image loader and cache
        // helper are switched to the temp directory first because loading a draft points them at
        // the topic info cache.
        Uri uri;
        uri = Uri.fromFile(new File(Event.PATH_ROOT_DIR, "temp_croped"
                + topicPhotoIndex + "_mosaic.jpg"));
        bitmap = decodeBitmap(uri);
        ClientApplication.getInstance().initImageLoaderDir(Event.PATH_TEMP_DIR);
        fileHelper.setCacheDir(Event.PATH_TEMP_DIR);
        String cameraFileName = userInfo.pupilId
                + CommonUtils.getCurrentTimeString();
        fileHelper.cacheBitmap(cameraFileName, bitmap);
        String filePath = AppConfig.IMAGE_BASE_URL
                + BitmapCache.md5(cameraFileName);
        topicImageCount++;
        if (topicLayout1.getVisibility() == View.GONE) {
            topicImageKeys.set(0, cameraFileName);
            topicLayout1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(filePath, topicImage1,
                    options, null);
        } else if (topicLayout2.getVisibility() == View.GONE) {
            topicImageKeys.set(1, cameraFileName);
            topicLayout2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(filePath, topicImage2,
                    options, null);
        } else if (topicLayout3.getVisibility() == View.GONE) {
            topicImageKeys.set(2, cameraFileName);
            topicLayout3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(filePath, topicImage3,
                    options, null);
        }
        setVisibilityByCount(topicImageCount, topicCamperText);
        topicPhotoIndex++;
    }

    /**
     * 根据图片张数显示或隐藏图片来源按钮
     */
    private void setVisibilityByCount(int imageCount, TextView text) {
        // The add button hides only at exactly three images and shows for every other count.
        if (imageCount == 3) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 缓存并显示裁剪后的答案图片
     */
    public void uploadAnswerImage() {
        // Same flow as uploadTopicImage for answer slots: cache under a new pupilId-plus-time name
        // in the temp directory, fill the first hidden answer layout, update the add button and
        // advance the answer photo index.
        Uri uri = Uri.fromFile(new File(Event.PATH_ROOT_DIR,
                "answer_temp_croped" + answerPhotoIndex + "_mosaic.jpg"));
        Bitmap bitmap = decodeBitmap(uri);
        String cameraFileName = userInfo.pupilId
                + CommonUtils.getCurrentTimeString();
        ClientApplication.getInstance().initImageLoaderDir(Event.PATH_TEMP_DIR);
        fileHelper.setCacheDir(Event.PATH_TEMP_DIR);
        fileHelper.cacheBitmap(cameraFileName, bitmap);
        answerImageCount++;
        String answerUrl = AppConfig.IMAGE_BASE_URL
                + BitmapCache.md5(cameraFileName);
        if (answerLayout1.getVisibility() == View.GONE) {
            answerImageKeys.set(0, cameraFileName);
            answerLayout1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(answerUrl, answerImage1,
                    options, null);
        } else if (answerLayout2.getVisibility() == View.GONE) {
            answerImageKeys.set(1, cameraFileName);
            answerLayout2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(answerUrl, answerImage2,
                    options, null);
        } else if (answerLayout3.getVisibility() == View.GONE) {
            answerImageKeys.set(2, cameraFileName);
            answerLayout3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(answerUrl, answerImage3,
                    options, null);
        }
        setVisibilityByCount(answerImageCount, answerCamperText);
        answerPhotoIndex++;
    }

    /**
     * The argument is only a default for when no user is logged in; a recognised grade becomes the
     * senior, junior or primary school label, and any other grade is returned unchanged.
     */
    private String getGradeLabel(String grade) {
        if (userInfo != null) {
            grade = userInfo.grade;
        }
        if (!TextUtils.isEmpty(grade)) {
            if (CommonUtils.isSeniorHighSchool(this, grade)) {
                grade = getResources().getString(
                        R.string.str_senior_high_school);
            } else if (CommonUtils.isJuniorHighSchool(this, grade)) {
                grade = getResources().getString(
                        R.string.str_junior_high_school);
            } else if (CommonUtils.isPrimaryGrade(this, grade)) {
                grade = getResources().getString(
                        R.string.str_primary_high_school);
            }
        }
        return grade;
    }

    /**
     * Toggles the picture-source menu with a fade; the answer variant below behaves identically,
     * and the caller sets pickTarget to decide where the picture goes.
     */
    public void toggleTopicMenu() {
        if (menuContainer.isShown()) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.anim_fade_out);
            menuLayout.startAnimation(animation);
            menuContainer.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
        } else {
            menuContainer.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.anim_fade_in);
            menuLayout.startAnimation(animation);
        }
    }

    public void toggleAnswerMenu() {
        if (menuContainer.isShown()) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.anim_fade_out);
            menuLayout.startAnimation(animation);
            menuContainer.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
        } else {
            menuContainer.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.anim_fade_in);
            menuLayout.startAnimation(animation);
        }
    }

    public void hideMenu() {
        // Hides the menu only when it is visible, so calling it twice or with the menu closed does
        // nothing.
        if (menuContainer.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.anim_fade_out);
            menuLayout.startAnimation(animation);
            menuContainer.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
        }
    }

    public void refreshVoice() {
        // The voice row shows only when a duration string is set, labelled with a trailing double
        // quote, e.g. "5\""; the duration must be an integer string because parseInt reads it.
        if (!TextUtils.isEmpty(topicInfo.mVoiceMsgTime)) {
            voiceLayout.setVisibility(View.VISIBLE);
            voiceContentText.setVisibility(View.VISIBLE);

            int max = 0 * Integer.parseInt(topicInfo.mVoiceMsgTime) / 60 ;
            voiceContentText.setWidth(max);
            voiceContentText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.yuyin3, 0, 0, 0);
            voiceTimeText.setText(topicInfo.mVoiceMsgTime + "\"");
        } else {
            voiceLayout.setVisibility(View.GONE);
            recordButton.setText(R.string.press_to_record);
        }
    }

    public void toggleSummary() {
        // Switches between the record button and the summary field, swapping the icon to match
        // what the other mode offers.
        if (recordButton.isShown()) {
            recordSummaryImage
                    .setBackgroundResource(R.drawable.topic_record);
            recordButton.setVisibility(View.GONE);
            summaryInput.setVisibility(View.VISIBLE);
        } else {
            recordSummaryImage
                    .setBackgroundResource(R.drawable.topic_summary);
            summaryInput.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
        }
    }

    public CreateTopicInfo getTopicInfo() {
        return topicInfo;
    }

    /**
     * 录音动画
     */
    public void showRecordingHint(final boolean bcancel) {
        // The popup first shows the loading hint; 300 ms later the loading hint goes and the
        // recording hint appears unless bcancel is true.
        popupView.setVisibility(View.VISIBLE);
        loadingHint.setVisibility(View.VISIBLE);
        recordingHint.setVisibility(View.GONE);
        tooShortHint.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!bcancel) {
                    loadingHint.setVisibility(View.GONE);
                    recordingHint.setVisibility(View.VISIBLE);
                }
                loadingHint.setVisibility(View.GONE);
            }
        }, 300);
        recordButtonImage.setVisibility(View.VISIBLE);
        deleteRecordLayout.setVisibility(View.GONE);
    }

    private void playVoice(String filePath) {
        // Stops any current playback, resets and prepares the player synchronously, then starts
        // it. Any exception, such as a missing file, is printed and playback does not start. On
        // completion the frame counter, icon and animation task are reset.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    handler.post(voiceAnimTask);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    voiceAnimFrame = 0;
                    voiceContentText
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.yuyin3, 0, 0, 0);
                    handler.removeCallbacks(voiceAnimTask);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback if needed and releases the player, after which it cannot be used again;
     * called from onDestroy.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    /**
     * 控制播放语音动画
     */
    private Runnable voiceAnimTask = new Runnable() {
        // Re-posts itself every 300 ms until removeCallbacks stops it on user stop or completion.
        @Override
        public void run() {
            animateVoice(voiceAnimFrame);
            handler.postDelayed(voiceAnimTask, 300);
        }
    };

    private void animateVoice(int i) {
        // Frames advance 0→1→2 and then back to 0, showing yuyin1, yuyin2 and yuyin3 in turn.
        switch (i) {
            case 0:
                voiceAnimFrame++;
                voiceContentText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.yuyin1, 0, 0, 0);
                break;
            case 1:
                voiceAnimFrame++;
                voiceContentText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.yuyin2, 0, 0, 0);
                break;
            case 2:
                voiceAnimFrame = 0;
                voiceContentText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.yuyin3, 0, 0, 0);
                break;
            default:
                break;
        }

    }

    public void showRecordTooShort() {
        // Shows the too-short hint and hides it and the popup again after 500 ms.
        loadingHint.setVisibility(View.GONE);
        recordingHint.setVisibility(View.GONE);
        tooShortHint.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tooShortHint.setVisibility(View.GONE);
                popupView.setVisibility(View.GONE);
                loadingHint.setVisibility(View.GONE);
            }

        }, 500);
    }

    private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // An analytics event is sent for every touch event. Without external storage, or on
            // API 23 and up without the audio permission, it returns false so the touch is not
            // consumed.
            boolean ret = false;
            AnalyticsEvents.onEvent(context, "count_sound_recording_click");
            if (!Environment.getExternalStorageDirectory().exists()) {
                Toast.makeText(context, "No SDCard", Toast.LENGTH_LONG).show();
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(
                            EditTopicViewActivity.this,
                            Manifest.permission.RECORD_AUDIO) !=
                            PackageManager.PERMISSION_GRANTED) {
                        requestPermissionWithRationale(Manifest.permission.RECORD_AUDIO,
                                getString(R.string.mis_permission_rationale), 0);
                        return ret;
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && recordState == 1) {// 按下
                    v.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
                    ((TextView) v).setText(R.string.release_to_end);
                    showRecordingHint(recordTooShortFlag);
                    recordStartTime = System.currentTimeMillis();
                    voiceFileName = userInfo.pupilId + recordStartTime + ".amr";
                    if (!TextUtils.isEmpty(topicInfo.mVoiceMsgUrl)) {
                        fileHelper.deleteFile(topicInfo.mVoiceMsgUrl);
                    }
                    voiceRecorder.prepare();
                    topicInfo.mVoiceMsgUrl = voiceFileName;
                    voiceRecorder.start(voiceFileName);
                    recordState = 2;
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && recordState == 2) {// 抬起
                    v.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                    setRecordingVisible(false);
                    voiceRecorder.stop();
                    recordStopTime = System.currentTimeMillis();
                    recordState = 1;
                    int recordTime = (int) ((recordStopTime - recordStartTime) / 1000);
                    if (recordTime < 1) {
                        recordTooShortFlag = true;
                        showRecordTooShort();
                        recordButton.setText(R.string.press_to_record);
                        return ret;
                    }
                    recordButton.setText(R.string.press_to_record);
                    topicInfo.mVoiceMsgTime = recordTime + "";
                    recordTooShortFlag = false;
                    refreshVoice();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                    setRecordingVisible(false);
                    recordState = 1;
                    voiceRecorder.stop();
                    recordStopTime = System.currentTimeMillis();
                    int cancelTime = (int) ((recordStopTime - recordStartTime) / 1000);
                    if (cancelTime < 1) {
                        recordTooShortFlag = true;
                        showRecordTooShort();
                        return ret;
                    }
                    recordButton.setText(R.string.press_to_record);
                    topicInfo.mVoiceMsgTime = cancelTime + "";
                    recordTooShortFlag = false;
                    refreshVoice();
                }
                ret = true;
            }
            return ret;
        }
    };

    /**
     * Shows the recording hint only when passed true; every call here passes false to hide it.
     */
    public void setRecordingVisible(boolean recordTooShort2) {
        recordingHint.setVisibility(recordTooShort2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Both message codes run uploadFiles on the main thread; onTaskResult posts them after the
     * server has answered.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 157:
                    uploadFiles(topicInfo);
                    break;
                case 160:
                    uploadFiles(topicInfo);
                    break;
                default:
                    break;
            }
        }
    };

    private int failedCount = 0;

    /**
     * Decodes the cropped image through the content resolver and returns null when the file is
     * missing or memory runs out.
     */
    private Bitmap decodeBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(this.getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Request results: 151 dismisses the progress dialog and clears the sort data; 152 builds the
     * knowledge tree from a KnowledgePointsRequest; 157 stores the server id, saves the record
     * locally and triggers the file uploads; 158 only logs an event; 160 triggers the file
     * uploads.
     */
    @Override
    public void onTaskResult(int taskType, BaseRequest request) {
        switch (taskType) {
            case 151:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (itemList != null) {
                    itemList.clear();
                }
                if (knowledgePointNodes != null) {
                    knowledgePointNodes.clear();
                }
                break;
            case 152:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (itemList != null) {
                    itemList.clear();
                }
                if (request instanceof KnowledgePointsRequest) {
                    itemList = ((KnowledgePointsRequest) request)
                            .getSortItems();
                    searchData = new SearchResponseData();
                    if (itemList != null) {
                        List<IData> dataList = new ArrayList<IData>();
                        dataList.addAll(itemList);
                        searchData.setList(dataList);
                    }
                    knowledgePointNodes = new ArrayList<TreeNode>();
                    if (searchData != null) {
                        List<IData> dataList = searchData.getList();
                        List<ItemDefineSortData> list = new ArrayList<ItemDefineSortData>();
                        for (IData data : dataList) {
                            list.add((ItemDefineSortData) data);
                        }
                        if (list.size() > 0) {
                            for (ItemDefineSortData is : list) {
                                // Items with pid "0" are roots; buildTree hangs the rest under
                                // them by pid.
                                if (is.getPid().equals("0")) {
                                    // 顶级节点
                                    TreeNode parent = new TreeNode(
                                            is.getName(), is.getId());
                                    buildTree(list, parent, is.getId());
                                    knowledgePointNodes.add(parent);
                                }
                            }
                        }
                    }
                }
                break;
            case 157:
                if (request instanceof TopicUploadRequest) {
                    int id = ((TopicUploadRequest) request).getResultId();
                    topicInfo.id = id;
                    topicRepository.saveInfo(this, topicInfo, true);
                    uploadHandler.sendEmptyMessage(157);
                }
                AnalyticsEvents.onEvent(this, "menu_upload_topic_success");
                break;
            case 158:
                AnalyticsEvents.onEvent(this, "menu_upload_topic_failed");
                break;
            case 160:
                uploadHandler.sendEmptyMessage(160);
                break;
            default:
                break;
        }
    }

    /**
     * Built once by the platform and reused on later showDialog calls. The buttons only set
     * syncToCloud; the dismiss listener then saves only when it is true, so choosing not to sync
     * leaves the topic unsaved and the screen open.
     */
    @Deprecated
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_SYNC_PROMPT:
                final ThemeDialog themeDialog = CommonUtils.createDialog(this,
                        "\u540c\u6b65\u63d0\u793a", "\u662f\u5426\u540c\u6b65\u9519\u9898\u5230\u4e91\u7aef",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                syncToCloud = true;
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                syncToCloud = false;
                            }
                        });
                themeDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (syncToCloud) {
                                    saveTopic();
                                } else {
                                    themeDialog.cancel();
                                }

                            }
                        });
                dialog = themeDialog;
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    /**
     * 保存题片
     */
    private void saveTopic() {
        // Answer keys from the draft that are no longer in the current slots were removed by the
        // user; each gets an operation-6 request and its cached file deleted.
        for (int i = 0; i < answerUrls.size(); i++) {
            String answerUrl = answerUrls.get(i);
            if (!EMPTY_MARKER.equals(answerUrl) && !answerImageKeys.contains(answerUrl)) {
                uploadTopic(answerUrl);
            }
        }
        // Marks the record as not a draft and defaults an empty error analysis to the last entry
        // of fault_anilysis.
        topicInfo.isDraft = 0;
        String[] errorAnalyses = getResources().getStringArray(R.array.fault_anilysis);
        if (TextUtils.isEmpty(topicInfo.mFaultAnilysis)) {
            topicInfo.mFaultAnilysis = errorAnalyses[errorAnalyses.length - 1];
        }
        // userType 1 stores 0 in mIsParentTopic and every other type stores 1.
        if (userInfo.userType == 1) {
            topicInfo.mIsParentTopic = 0;
        } else {
            topicInfo.mIsParentTopic = 1;
        }
        // Creation and last-modified times are set to now on every save, edits included.
        topicInfo.mCreateTime = System.currentTimeMillis();
        topicInfo.mLastModify = topicInfo.mCreateTime;
        topicInfo.pupilId = userInfo.pupilId;
        CreateTopicInfo saveInfo = topicInfo;
        // Drafts are looked up by the key string they were loaded with, since their images may
        // have changed; new topics by the fresh key string.
        boolean bExisted = topicRepository.hasTopicWithUrl(this,
                fromDraft ? originalTopUrlKey : saveInfo.mTopUrlKey);
        // The sync request goes out before the local write; its result arrives later in
        // onTaskResult.
        if (syncToCloud) {// 同步到云端
            TopicUploadRequest request = new TopicUploadRequest(this, topicInfo,
                    userInfo);
            request.setOperation(2);
            sendRequest(request, this);
        }
        // Existing draft: updated in place by its old key. Existing non-draft: deleted and saved
        // again. Not found: saved as new, and the screen closes at once when not syncing.
        if (bExisted) {
            if (fromDraft) {
                topicRepository.updateAnswerByUrlValue(this,
                        saveInfo, originalTopUrlKey, false);
            } else {
                topicRepository.deleteTopic(this, saveInfo,
                        false);
                topicRepository.saveInfo(this, saveInfo, false);
            }
        } else {
            failedCount++;
            topicRepository.saveInfo(this, saveInfo,
                    false);
            if (!syncToCloud) {
                finish();
            }
        }
        // Runs on every path, so the sync flag is cleared and the broadcast sent even when the
        // screen has already finished.
        finishAfterSave();// 保存之后要做的事

    }

    private void finishAfterSave() {
        // Clears the sync flag for the next save and broadcasts "create_topic_success"; only
        // "save" mode returns the record to the caller and finishes, so "resume" and
        // "saveAndShare" keep the screen open unless saveTopic closed it.
        syncToCloud = false;
        sendBroadcast(new Intent("create_topic_success"));
        if ("save".equals(saveMode)) {
            Intent intent = new Intent();
            intent.putExtra("topicInfo", topicInfo);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 上传答案图片和语音
     */
    private void uploadFiles(CreateTopicInfo topicInfo) {
        // Only keys absent from the draft-time lists are new, so only those are uploaded, each on
        // its own thread with its slot index; files are read from the temp directory under the md5
        // of the key. A non-empty voice file name also uploads the voice file and records whether
        // the response was 200.
        for (int i = 0; i < topicImageKeys.size(); i++) {
            String url = topicImageKeys.get(i);
            if (!EMPTY_MARKER.equals(url) && !topicUrls.contains(url)) {
                new TopicUploadThread(i, new File(Event.PATH_TEMP_DIR + BitmapCache.md5(url)), topicInfo).start();
            }
        }
        if (answerImageCount > 0) {
            for (int i = 0; i < answerImageKeys.size(); i++) {
                String url = answerImageKeys.get(i);
                if (!EMPTY_MARKER.equals(url) && !answerUrls.contains(url)) {
                    String md5 = BitmapCache.md5(url);
                    File file = new File(Event.PATH_TEMP_DIR + md5);
                    new AnswerUploadThread(i, file, topicInfo).start();
                }
            }
        }
        if (!TextUtils.isEmpty(topicInfo.mVoiceMsgUrl)) {
            final File voiceFile = new File(Event.PATH_TEMP_DIR
                    + topicInfo.mVoiceMsgUrl);
            final CreateTopicInfo info = topicInfo;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int result = CommonUtils.uploadFileWithUserInfo(voiceFile,
                            AppConfig.VOICE_UPLOAD_URL, userInfo);
                    if (result == 200) {
                        info.mVoiceFileUploaded = 1;
                        topicRepository.updateTopicById(EditTopicViewActivity.this,
                                info, false);
                    } else {
                        info.mVoiceFileUploaded = 0;
                        topicRepository.updateTopicById(EditTopicViewActivity.this,
                                info, false);
                    }
                }
            }).start();
        }
    }

    /**
     * Uploads one question image and sets that slot's upload flag to 1 on a 200 response and to 0
     * otherwise, saving the record in both cases. The key is read from topicImageKeys when the
     * thread runs, so a slot changed before then sends the newer key.
     */
    private class TopicUploadThread extends Thread {
        private int index;
        private File file;
        private CreateTopicInfo topicInfo;

        public TopicUploadThread(int index, File file, CreateTopicInfo topicInfo) {
            this.index = index;
            this.file = file;
            this.topicInfo = topicInfo;
        }

        @Override
        public void run() {
            if (CommonUtils.uploadFileWithInfo(file,
                    AppConfig.IMAGE_UPLOAD_URL, topicImageKeys.get(index), true,
                    userInfo) == 200) {
                if (index == 0) {
                    topicInfo.mTopicBitmapUploaded = 1;
                } else if (index == 1) {
                    topicInfo.mTopicBitmapUploaded1 = 1;
                } else if (index == 2) {
                    topicInfo.mTopicBitmapUploaded2 = 1;
                }
                topicRepository.saveInfo(EditTopicViewActivity.this, topicInfo, false);
            } else {
                if (index == 0) {
                    topicInfo.mTopicBitmapUploaded = 0;
                } else if (index == 1) {
                    topicInfo.mTopicBitmapUploaded1 = 0;
                } else if (index == 2) {
                    topicInfo.mTopicBitmapUploaded2 = 0;
                }
                topicRepository.saveInfo(EditTopicViewActivity.this, topicInfo, false);
            }
        }
    }

    /**
     * Same as TopicUploadThread for answer slots, passing false where the question upload passes
     * true and setting the answer upload flags.
     */
    private class AnswerUploadThread extends Thread {
        private int index;
        private File file;
        private CreateTopicInfo topicInfo;

        public AnswerUploadThread(int index, File file, CreateTopicInfo topicInfo) {
            this.index = index;
            this.file = file;
            this.topicInfo = topicInfo;
        }

        @Override
        public void run() {
            if (CommonUtils.uploadFileWithInfo(file,
                    AppConfig.IMAGE_UPLOAD_URL, answerImageKeys.get(index), false,
                    userInfo) == 200) {
                if (index == 0) {
                    topicInfo.mAnswerBitmapUploaded = 1;
                } else if (index == 1) {
                    topicInfo.mAnswerBitmapUploaded1 = 1;
                } else if (index == 2) {
                    topicInfo.mAnswerBitmapUploaded2 = 1;
                }
                topicRepository.saveInfo(EditTopicViewActivity.this, topicInfo, false);
            } else {
                if (index == 0) {
                    topicInfo.mAnswerBitmapUploaded = 0;
                } else if (index == 1) {
                    topicInfo.mAnswerBitmapUploaded1 = 0;
                } else if (index == 2) {
                    topicInfo.mAnswerBitmapUploaded2 = 0;
                }
                topicRepository.saveInfo(EditTopicViewActivity.this, topicInfo, false);
            }
        }
    }

    /**
     * The subjectInfo parameter shadows the field, so the server request uses the subject handed
     * to the callback.
     */
    private SubjectCallback subjectListener = new SubjectCallback() {
        @Override
        public void onSortDataLoaded(List<ItemDefineSortData> items,
                                  SubjectInfo subjectInfo) {
            if (itemList != null) {
                itemList.clear();
            }
            if (knowledgePointNodes != null) {
                knowledgePointNodes.clear();
            }
            // With no local items, the grade is cleared when it contains either of two resource
            // strings, otherwise mapped to its school label, and the knowledge points are
            // requested from the server with a progress dialog; the response arrives in
            // onTaskResult as 152. Without a network only a toast is shown.
            if (items.size() <= 0) {
                String grade = "";
                if (userInfo != null) {
                    grade = userInfo.grade;
                }
                if (!TextUtils.isEmpty(grade) && (grade.contains(getResources()
                        .getString(R.string.str_gaosan))
                        || grade.contains(getResources().getString(
                        R.string.str_chusan)))) {
                    grade = "";
                }
                if (!TextUtils.isEmpty(grade)) {
                    if (CommonUtils.isSeniorHighSchool(EditTopicViewActivity.this, grade)) {
                        grade = getResources().getString(
                                R.string.str_senior_high_school);
                    } else if (CommonUtils.isJuniorHighSchool(EditTopicViewActivity.this, grade)) {
                        grade = getResources().getString(
                                R.string.str_junior_high_school);
                    } else if (CommonUtils.isPrimaryGrade(EditTopicViewActivity.this, grade)) {
                        grade = getResources().getString(
                                R.string.str_primary_high_school);
                    }
                }
                if (!NetworkUtils.isNetworkAvailable(EditTopicViewActivity.this)) {
                    Toast.makeText(
                            EditTopicViewActivity.this,
                            getResources().getString(
                                    R.string.no_network), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else {
                    progressDialog = DialogHelper.createRotateDialog(EditTopicViewActivity.this);
                    progressDialog.show();
                    KnowledgePointsRequest request = new KnowledgePointsRequest(
                            EditTopicViewActivity.this, subjectInfo, grade, null);
                    sendRequest(request, EditTopicViewActivity.this);
                }
            } else {
                // Local items build the tree the same way as a server response: roots with pid
                // "0", children attached by buildTree.
                itemList = items;
                searchData = new SearchResponseData();
                if (itemList != null) {
                    List<IData> dataList = new ArrayList<IData>();
                    dataList.addAll(itemList);
                    searchData.setList(dataList);
                }
                knowledgePointNodes = new ArrayList<TreeNode>();
                if (searchData != null) {
                    List<IData> dataList = searchData.getList();
                    List<ItemDefineSortData> list = new ArrayList<ItemDefineSortData>();
                    for (IData data : dataList) {
                        list.add((ItemDefineSortData) data);
                    }
                    if (list.size() > 0) {
                        for (ItemDefineSortData is : list) {
                            if (is.getPid().equals("0")) {
                                // 顶级节点
                                TreeNode parent = new TreeNode(is.getName(), is.getId());
                                buildTree(list, parent, is.getId());
                                knowledgePointNodes.add(parent);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 打开题片详情界面
     */
    public void openTopicView() {
        // Opens the detail screen with the current record and subject and closes this one.
        Intent intent = new Intent(this, TopicViewActivityNew.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("topicInfo", topicInfo);
        bundle.putSerializable("subjectInfo", subjectInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuLayout.isShown()) {
                hideMenu();
            } else {
                Intent intent = new Intent();
                intent.putExtra("isNeedUpdateTopics", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BitmapCache.clearDirectory(Event.PATH_TEMP_DIR);
        BitmapCache.clearDirectory(Event.PATH_ROOT_DIR);
        releasePlayer();
        ClientApplication.getInstance().initImageLoaderDir(
                Event.PATH_TOPIC_INFO_CACHE_DIR);
    }

    /**
     * Called by the recorder through its listener; it ends the recording with the same
     * whole-second rule as a button release, e.g. 800 ms shows the too-short hint and stores no
     * duration.
     */
    @Override
    public void onRecordStop() {
        recordButton
                .setBackgroundResource(R.drawable.voice_rcd_btn_nor);
        setRecordingVisible(false);
        voiceRecorder.stop();
        recordState = 1;
        recordStopTime = System.currentTimeMillis();
        int length = (int) ((recordStopTime - recordStartTime) / 1000);
        if (length < 1) {
            recordTooShortFlag = true;
            showRecordTooShort();
        } else {
            recordButton.setText(R.string.press_to_record);
            topicInfo.mVoiceMsgTime = length + "";
            refreshVoice();
            recordTooShortFlag = false;
        }
    }

}
