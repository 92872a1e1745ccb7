/*
 * Runs the answering screen for one homework: it shows one page per topic in a ViewPager, moves
 * between pages with the previous and next buttons, and submits each topic's answer through
 * ApiClient. Page views are built off the main thread in initData, and the pager adapter is
 * attached only once they exist. For "singleOption" topics the selected letters are submitted
 * directly. Other topics collect up to three local images from the camera or gallery, passed
 * through ProMosaic, upload each one, and then submit the comma-joined ids the server returns.
 * answerTexts records what has been submitted for each topic, while localImagePaths,
 * uploadedImageIds and failedUploadPaths hold upload state for the current page only and are reset
 * on every page change.
 */
package com.pridevio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.adapter.HomeworkPagerAdapter;
import com.pridevio.adapter.HomeworkPagerAdapter.PagerItemViews;
import com.pridevio.api.ApiClient;
import com.pridevio.common.AppConfig;
import com.pridevio.common.Event;
import com.pridevio.common.FileUploadInfo;
import com.pridevio.common.HomeworkCorrectInfo;
import com.pridevio.common.LabeledValue;
import com.pridevio.common.MenuItem2;
import com.pridevio.common.OnItemClickListener;
import com.pridevio.common.ResultBeanInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.net.request.UserSessionHelper;
import com.pridevio.promosaic.ProMosaic;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.FileUtils;
import com.pridevio.view.BottomSelectDialog;
import com.pridevio.view.NoSlidingViewPager;
import com.pridevio.view.ThemeDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能：开始答题页面
 */
public class StartAnswerActivity extends BaseNewActivity implements View.OnClickListener {

    @BindView(R.id.toolbar_title) TextView tvTitle;
    @BindView(R.id.view_pager) NoSlidingViewPager viewPager;
    /**
     * Shows the page as "current/total" with a 1-based current index, for example "3/5" on the
     * third of five pages; every navigation path rewrites it together with setCurrentItem.
     */
    @BindView(R.id.tv_current_pos) TextView tvCurPosition;
    @BindView(R.id.btn_last_topic) Button btnLastTopic;
    /**
     * The label cycles between "下一题", "保存" and "完成" to hint at unsaved or final state, but the
     * click handler decides from isLastTopic and the stored answers, never from this text.
     */
    @BindView(R.id.btn_next_topic)Button btnNextTopic;

    /**
     * Request codes are matched in onActivityResult, and the two permission codes in
     * onRequestPermissionsResult, so each value must stay distinct.
     */
    private static final int REQUEST_TAKE_PHOTO = 1; // 拍照
    private static final int REQUEST_PICK_PHOTO = 2; // 从图库选择
    private static final int REQUEST_CROP_PHOTO = 3; // 调到裁剪界面

    private static final int REQUEST_ANSWER_INFO = 4; // 作业答案列表
    private static final int REQUEST_FINISH_ANSWER = 5; // 完成作业

    private static final int REQUEST_CAMERA_PERMISSION = 10; // 相机拍照权限
    private static final int REQUEST_STORAGE_PERMISSION = 11; // 访问相册权限


    private int homeworkId; // 作业ID
    /**
     * takePhoto, onActivityResult and handleCroppedImage must all see the same value for one
     * capture, because each rebuilds the temp file names from it; it is incremented only after a
     * cropped image has been copied successfully.
     */
    private int photoIndex; // 文件名后缀,保证唯一
    /**
     * Reset to 0 when the submit dialog is confirmed, incremented by each uploadImage call and
     * decremented on each successful upload; failed uploads stay counted and are balanced against
     * failedUploadPaths.size() in checkUploadFinished.
     */
    private int pendingUploadCount; // 待上传的图片个数
    /**
     * When true, goToNextTopic opens CheckAnswerActivity with REQUEST_FINISH_ANSWER instead of
     * advancing the pager; set on reaching the last index and cleared by updateNavigation for
     * earlier pages.
     */
    private boolean isLastTopic; // 完成作业的标志
    /**
     * Becomes true after any successful submit, and makes the toolbar navigation and onBackPressed
     * send the "refresh_hw_list" local broadcast.
     */
    private boolean answerChanged; // 作业答案是否被修改

    private UserInfo userInfo;
    private HomeworkPagerAdapter topicAdapter;
    private AnswerPagerAdapter answerAdapter;
    /**
     * One entry per topic, indexed by page position: initial text answer or answer URL, then the
     * submitted choice letters or the comma-joined uploaded image ids. An empty entry is treated
     * as "not yet submitted" throughout.
     */
    private ArrayList<String> answerTexts;
    private ArrayList<String> choices;
    private BottomSelectDialog pickerDialog;

    /**
     * One prebuilt view per topic, each tagged with a PagerItemViews holder; replaced by the
     * background build in initData, and individual entries are swapped for fresh views in
     * destroyItem.
     */
    private List<View> pageViews = new ArrayList<>();
    private List<HomeworkCorrectInfo> topics = new ArrayList<>();  // ViewPager显示的页面的信息容器
    /**
     * Always three slots for the current page, "" meaning empty. Each value is a key whose MD5
     * names the cached copy under Event.PATH_TEMP_DIR, so the key, not a file path, is what gets
     * uploaded, deleted and restored.
     */
    private List<String> localImagePaths = new ArrayList<>(3);  // 作业答案本地图片路径
    /**
     * Keys whose upload errored in the last round; when non-empty, the next confirmed submit
     * retries only these instead of all slots.
     */
    private List<String> failedUploadPaths  = new ArrayList<>(); // 待上传的本地图片路径(上传失败)
    /**
     * Parallel to localImagePaths: the server id for each slot, or -1 when the slot has no
     * uploaded image yet.
     */
    private List<Integer> uploadedImageIds = new ArrayList<>(3); // 作业答案上传成功的图片ID

    private DisplayImageOptions imageOptions;

    /**
     * Holds the submit and upload subscriptions so onDestroy can dispose them and stop their
     * callbacks from reaching views after the activity is gone.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * 开始答题页面单击事件监听器
     */
    private HomeworkPagerAdapter.OnItemClickListener pickerItemListener = new HomeworkPagerAdapter.OnItemClickListener() {
        @Override
        public void onItemViewClick(View view) {
            // Routes clicks from page items to the picker, previews and deletion; the 0–2 argument
            // is the slot index shared with the three answer frames and three topic image views.
            switch (view.getId()) {
                case R.id.tv_create_answer_topic: // 添加答案图片
                    getPickerDialog().show();
                    break;
                case R.id.iv_answer_image01: // 浏览答案图片01
                    previewAnswerImage(0);
                    break;
                case R.id.iv_answer_image02: // 浏览答案图片02
                    previewAnswerImage(1);
                    break;
                case R.id.iv_answer_image03: // 浏览答案图片03
                    previewAnswerImage(2);
                    break;
                case R.id.iv_delete_image_01: // 删除答案图片
                    deleteAnswerImage(0);
                    break;
                case R.id.iv_delete_image_02: // 删除答案图片
                    deleteAnswerImage(1);
                    break;
                case R.id.iv_delete_image_03: // 删除答案图片
                    deleteAnswerImage(2);
                    break;
                case R.id.image_view:   // 浏览题目图片01
                    previewTopicImage(0);
                    break;
                case R.id.image_view_1: // 浏览题目图片02
                    previewTopicImage(1);
                    break;
                case R.id.image_view_2: // 浏览题目图片03
                    previewTopicImage(2);
                    break;
            }
        }
    };

    /**
     * 按屏幕宽度调整题目图片的显示尺寸
     */
    private static class ImageSizeListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The ImageView's layout params are rewritten so the topic image spans the screen
            // minus 40dp, keeping the bitmap's aspect ratio.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // Example: screen 1080px at density 3 gives width 1080 - 120 = 960; a 480x240
                    // bitmap then gets height 960 / 480 * 240 = 480. The float cast keeps the
                    // ratio from truncating, since integer division would give 0 for bitmaps wider
                    // than 960.
                    params.width = ClientApplication.getScreenWidth() - (int) (40 * CommonUtils.density);
                    params.height = (int) ((float) params.width / loadedImage.getWidth() * loadedImage.getHeight());
                    imageView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * 图片加载监听器
     */
    private ImageLoadingListener imageLoadingListener = new ImageSizeListener();

    /**
     *  题目选项的单击事件
     */
    private OnItemClickListener choiceListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // After a choice tap, the page's current selection is compared with the stored answer
            // for the page. An unchanged set of letters keeps "下一题", while a different one shows
            // "保存", or "完成" on the last page. Example: stored "AB" and selection "BA" count as the
            // same.
            int curPosition = viewPager.getCurrentItem();
            View curView = pageViews.get(curPosition);
            topicAdapter.setPosition(curView,position);
            String pre = answerTexts.get(curPosition);
            String cur = topicAdapter.getAnswerText(curView);
            if (isSameAnswer(pre, cur)) {
                btnNextTopic.setText("下一题");
            } else  {
                if (curPosition == pageViews.size() - 1) {
                    btnNextTopic.setText("完成");
                } else {
                    btnNextTopic.setText("保存");
                }
            }
        }
    };

    /**
     * Passes the topics as the Serializable extra "topicList" and the homework id as "hwId";
     * initData reads back exactly these keys.
     */
    public static void start(Context context, int hwId,ArrayList<HomeworkCorrectInfo> list) {
        Intent intent = new Intent(context, StartAnswerActivity.class);
        intent.putExtra("topicList",list);
        intent.putExtra("hwId",hwId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_answer;
    }

    @Override
    protected void initViews() {
        tvTitle.setText("答题");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The homework list is asked to refresh only if at least one submit succeeded
                // during this visit.
                if (answerChanged) {
                    Intent intent = new Intent("refresh_hw_list");
                    intent.putExtra("dataType", 1);
                    LocalBroadcastManager.getInstance(StartAnswerActivity.this).sendBroadcast(intent);
                }
                finish();
            }
        });
    }

    @Override
    protected void initData() {

        // The temp directory must exist before handleCroppedImage copies images into it and before
        // uploads read from it.
        File rootDir = new File(Event.PATH_TEMP_DIR);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        // Topic and answer images are cached on disk but not in memory; the drawables cover
        // loading and failure states.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.topic_loading)
                .showImageOnFail(R.drawable.topic_load_fail)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();

        userInfo = UserSessionHelper.getInstance().getUserInfo(this);

        // The three placeholder slots must exist before restoreLocalImages and handleCroppedImage
        // call set() on them.
        initImagePlaceholders();

        //接收数据,初始化数据
        Intent intent = getIntent();
        if (intent != null) {
            // -1 is used when the extra is missing.
            homeworkId = intent.getIntExtra("hwId",-1);
            topics = (List<HomeworkCorrectInfo>) intent.getSerializableExtra("topicList");
        }
        
        // The argument is only a capacity; the list stays empty until initAnswers adds one entry
        // per topic, which keeps answerTexts indexes aligned with page positions.
        answerTexts = new ArrayList<>(topics.size()); // 初始化安排的个数
        initAnswers();

        topicAdapter = new HomeworkPagerAdapter(this, topics, getChoices(), choiceListener);
        topicAdapter.setListener(pickerItemListener);

        showLoading(true);

        // Views are created in a map on an io thread and delivered on the main thread, where
        // pageViews is replaced and the adapter attached; the loading indicator stays up until
        // either the completion or the error callback hides it.
        Observable.<List<HomeworkCorrectInfo>>just(topics)
        .subscribeOn(Schedulers.io())
        .map(new Function<List<HomeworkCorrectInfo>, List<View>>() {
            @Override
            public List<View> apply(@NonNull List<HomeworkCorrectInfo> list) throws Exception {
                List<View> views = new ArrayList<>(list.size());
                for (int i = 0 , size = list.size();i < size;i ++) {
                    // A null view is skipped rather than added.
                    View view = topicAdapter.createView(i);
                    if (view != null) {
                        views.add(view);
                    }
                }
                return views;
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<View>>() {
            @Override
            public void accept(@NonNull List<View> views) throws Exception {
                pageViews = views;
                if (pageViews.size() > 0) {
                    tvCurPosition.setText("1/" + pageViews.size());
                    // With exactly one topic the first page is also the last, so the button reads
                    // "完成" and isLastTopic is set at once; with more pages the layout's default
                    // label stays.
                    if (pageViews.size() == 1) {
                        btnNextTopic.setText("完成");
                        isLastTopic = true;
                    }
                } else {
                    tvCurPosition.setText("0/0");
                }
                // Created only after pageViews holds the built views, because getCount and
                // instantiateItem read that list.
                answerAdapter = new AnswerPagerAdapter();
                viewPager.setAdapter(answerAdapter);
            }
        },new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // On failure no adapter is attached, so the pager stays empty apart from the
                // position label.
                Logger.debug("------initPageViews--error = " + throwable.getMessage());
                showLoading(false);
            }
        },new Action() {
            @Override
            public void run() throws Exception {
                showLoading(false);
            }
        });
    }

    /**
     * 初始化答案,单选题保存答案,其他题型保存图片路径
     */
    private void initAnswers() {
        int size = topics.size();
        for (int i = 0; i < size; i++) {
            HomeworkCorrectInfo correctInfo = topics.get(i);
            // The text answer wins when non-empty, otherwise the answer URL is used. Example:
            // textAnswer "" and answerUrl "12,15" store "12,15", which later makes the page show
            // those as submitted remote images.
            String answer = TextUtils.isEmpty(correctInfo.getTextAnswer()) ? correctInfo.getAnswerUrl() : correctInfo.getTextAnswer();
            answerTexts.add(answer);
        }
    }

    /**
     * 初始化存储答案图片路径、图片ID的容器
     */
    private void initImagePlaceholders() {
        // Exactly three slots, matching the three answer frames; clearUploadState calls this again
        // after clearing the lists.
        localImagePaths.add("");
        localImagePaths.add("");
        localImagePaths.add("");
        uploadedImageIds.add(-1);
        uploadedImageIds.add(-1);
        uploadedImageIds.add(-1);
    }

    /**
     * 上一题、下一题、查看答题情况按钮的单击事件
     */
    @OnClick({R.id.btn_last_topic,R.id.btn_next_topic,R.id.tv_look_answer_info})
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_last_topic: //上一题
                // Moving back always leaves the last page, so the finish state is dropped.
                if (isLastTopic) {
                    isLastTopic = !isLastTopic;
                    btnNextTopic.setText("下一题");
                }

                btnNextTopic.setText("下一题");

                int curPosition = viewPager.getCurrentItem();
                // The current selection or image keys are written into the topic object before
                // leaving, so restoreLocalImages and updateNextButton can find them when the page
                // is revisited.
                saveCurrentAnswer(curPosition);
                int position1 = curPosition - 1;
                Logger.debug("------------last--position = " + position1);
                if (position1 >= 0) {
                    viewPager.setCurrentItem(position1);
                    tvCurPosition.setText((position1 + 1) +"/" + pageViews.size());
                }

                // The previous button is hidden on the first page.
                if (position1 == 0) {
                    btnLastTopic.setVisibility(View.GONE);
                }

                // 切换viewPager，清除上传记录
                clearUploadState();

                // 恢复上一题的本地答案图片路径
                restoreLocalImages(position1);

                // Recomputes previous-button visibility, the isLastTopic flag and the next-button
                // label for the page just shown.
                updateNavigation(position1);
                break;
            case R.id.btn_next_topic: //下一题
                int position = viewPager.getCurrentItem();

                //判断是否是单选题
                HomeworkCorrectInfo.TopicInfoBean topicInfo = topicAdapter.getTopicInfoAt(position);
                // Single-choice path: no request is sent when a submitted answer is unchanged or
                // when nothing was ever chosen on an unanswered topic; the page just advances.
                if ("singleOption".equals(topicInfo.getTopicCategory())) {

                    String choiceAnswer = topicAdapter.getAnswerText(pageViews.get(position));

                    if (!TextUtils.isEmpty(answerTexts.get(position))) { // 已经提交过
                        // 答案没有改变,跳到下一题
                        if (isSameAnswer(answerTexts.get(position), choiceAnswer)) {
                            goToNextTopic();
                            return;
                        }
                    } else {
                        if (TextUtils.isEmpty(choiceAnswer)) {
                            goToNextTopic();
                            return;
                        }
                    }

                    // Multi-letter answers are normalised before sending, for example "CA" is
                    // submitted as "AC".
                    if (!TextUtils.isEmpty(choiceAnswer) && choiceAnswer.length() > 1) {
                        choiceAnswer = sortChoices(choiceAnswer);
                    }

                    // On success submitAnswer stores the letters in answerTexts and then advances
                    // through goToNextTopic.
                    submitAnswer(position,topicInfo,choiceAnswer,"");
                } else {
                    // An image-answer topic that is already submitted is not resubmitted; the page
                    // simply advances.
                    if (!TextUtils.isEmpty(answerTexts.get(position))) {
                        goToNextTopic();
                        return;
                    }

                    // Unsubmitted local images lead to the confirmation dialog, then upload, then
                    // submit; with no images the topic is skipped unanswered.
                    if (hasLocalImages()) {
                        confirmSubmit();
                    } else { //不是单选题,且没有输入答案,跳转到下一题
                        goToNextTopic();
                    }
                }
                break;
            case R.id.tv_look_answer_info: // 查看答题情况
                int curPos = viewPager.getCurrentItem();
                // The current page is saved first so its images or selection survive the round
                // trip to CheckAnswerActivity, whose result comes back as REQUEST_ANSWER_INFO.
                saveCurrentAnswer(curPos);
                CheckAnswerActivity.startForAnswers(this,homeworkId,answerTexts,REQUEST_ANSWER_INFO);
                break;
        }
    }

    private void saveCurrentAnswer(int position) {
        // Writes into the topic object, not answerTexts, so nothing is marked as submitted.
        // "otherOption" topics store the comma-joined local keys in answerUrl, and every other
        // category stores the page's selected letters in textAnswer.
        HomeworkCorrectInfo correctInfo = topicAdapter.getCorrection(position);
        if (correctInfo.getTopicInfo().getTopicCategory().equals("otherOption")) {
            correctInfo.setAnswerUrl(buildAnswerUrl());
        } else {
            View view = pageViews.get(position);
            String choiceAnswer = topicAdapter.getAnswerText(view);
            Logger.debug("-------choiceAnswer = " + choiceAnswer);
            correctInfo.setTextAnswer(choiceAnswer);
        }
    }


    /**
     * 长度相同且每个选项都包含在已提交的答案中,视为相同
     * @param preAnswer 已提交的答案
     * @param curAnswer 答题答案
     * @return 比较结果
     */
    private boolean isSameAnswer(String preAnswer, String curAnswer) {
        // Order-insensitive comparison: "AB" vs "BA" is true, "AB" vs "A" is false by length, "AB"
        // vs "AC" is false because "C" is not found. Both arguments must be non-null since
        // length() is called on each.
        boolean isSame = false;
        if (preAnswer.length() == curAnswer.length()) {
            isSame = true;
            for (int i = curAnswer.length() - 1; i >= 0; i --) {
                String str = curAnswer.substring(i,i + 1);
                if (preAnswer.contains(str)) {
                    continue;
                } else {
                    isSame = false;
                    break;
                }
            }
        }

        return isSame;
    }

    /**
     * 是否有待提交的本地答案图片
     */
    private boolean hasLocalImages() {
        // True as soon as one of the three slots holds a key.
        boolean hasImage = false;
        for (String str : localImagePaths) {
            if (!TextUtils.isEmpty(str)) {
                hasImage = true;
                break;
            }
        }
        return hasImage;
    }


    private void goToNextTopic() {
        // On the last page this opens the answer overview with REQUEST_FINISH_ANSWER instead of
        // paging; its result is handled in onActivityResult.
        if (isLastTopic) {  // 完成
            CheckAnswerActivity.startForAnswers(this, homeworkId, answerTexts, REQUEST_FINISH_ANSWER);
        } else {
            int position2 = viewPager.getCurrentItem();
            position2 += 1;
            Logger.debug("------------next--position = " + position2);
            if (position2 < pageViews.size()) {
                viewPager.setCurrentItem(position2);
                tvCurPosition.setText((position2 + 1) +"/" + pageViews.size());
            }

            // Reaching the last index arms the finish path for the next press.
            if (position2 == pageViews.size() - 1) {
                isLastTopic = true;
            }

            // After any forward move there is a page behind, so the previous button is shown when
            // there is more than one page.
            if (pageViews.size() > 1) {
                btnLastTopic.setVisibility(View.VISIBLE);
            }

            // 切换viewPager，清除上传记录
            clearUploadState();

            // 恢复下一题的本地答案图片路径
            restoreLocalImages(position2);

            // Only the label is refreshed here; isLastTopic was already updated above.
            updateNextButton(position2);
        }
    }

    /**
     * 更改'下一题'按钮的显示
     */
    private void updateNextButton(int position) {
        // "保存" signals content that exists but has not been submitted. Single-choice pages check
        // the view's current selection, other pages check the key list saved in the topic's
        // answerUrl; the last page overrides either label with "完成".
        HomeworkCorrectInfo info = topicAdapter.getCorrection(position);
        if ("singleOption".equals(info.getTopicInfo().getTopicCategory())) {
            if (TextUtils.isEmpty(answerTexts.get(position))
                    && !TextUtils.isEmpty(topicAdapter.getAnswerText(pageViews.get(position)))) {
                btnNextTopic.setText("保存");
            } else  {
                btnNextTopic.setText("下一题");
            }
        } else {
            if (TextUtils.isEmpty(answerTexts.get(position)) && !TextUtils.isEmpty(info.getAnswerUrl())) {
                btnNextTopic.setText("保存");
            } else {
                btnNextTopic.setText("下一题");
            }
        }

        if (position == pageViews.size() - 1) {
            btnNextTopic.setText("完成");
        }
    }

    /**
     * 恢复当前题目的本地答案图片路径
     */
    private void restoreLocalImages(int position) {
        // Refills the slots from the saved key list, for example "k1,k2" fills slots 0 and 1 and
        // leaves slot 2 empty. It runs after clearUploadState so the placeholders exist, and
        // buildAnswerUrl joins at most three keys, which fits the three slots.
        HomeworkCorrectInfo info = topicAdapter.getCorrection(position);
        if (!TextUtils.isEmpty(info.getAnswerUrl())) {
            String[] imagePaths = info.getAnswerUrl().split(",");
            for (int i=0; i<imagePaths.length; i++) {
                localImagePaths.set(i, imagePaths[i]);
            }
        }
    }

    /**
     * Resets every piece of per-page upload state and deletes Event.PATH_ROOT_DIR, where camera
     * and ProMosaic files are written; the keyed copies in Event.PATH_TEMP_DIR are kept so saved
     * keys can still be shown and uploaded later.
     */
    private void clearUploadState() {
        if (!failedUploadPaths.isEmpty()) {
            failedUploadPaths.clear();
        }
        localImagePaths.clear();
        uploadedImageIds.clear();
        initImagePlaceholders();
        BitmapCache.clearDirectory(Event.PATH_ROOT_DIR);
    }

    /**
     * 提交答案,提交成功后跳到下一题
     */
    private void submitAnswer(final int position, final HomeworkCorrectInfo.TopicInfoBean infoBean,
                               final String choiceAnswer, final String answerUrls) {
        // Sends the pupil id, homework id, topic id as text, the choice letters and the image id
        // string; one of the last two is empty depending on the topic type.
        showLoading(true);
        disposables.add(ApiClient.getInstance().submitHomeworkAnswer(userInfo.pupilId, homeworkId, String.valueOf(infoBean.getId()),
                choiceAnswer, answerUrls)
        .subscribe(new Consumer<ResultBeanInfo<String>>() {
            @Override
            public void accept(@NonNull ResultBeanInfo<String> result) throws Exception {
                // A non-zero flag is thrown inside onNext, so RxJava routes it to the error
                // consumer: the failure toast is shown and the completion callback, and with it
                // goToNextTopic, is skipped.
                if (result.getFlag() != 0) {
                    throw new Exception("flag = " + result.getFlag());
                }
                answerChanged = true; // 答案改变了
                // The non-empty value becomes the stored answer: letters for choice topics, the id
                // string such as "12,15" for image topics.
                if (!TextUtils.isEmpty(choiceAnswer)) {
                    answerTexts.set(position, choiceAnswer);
                } else {
                    answerTexts.set(position, answerUrls);
                }
            }
        },new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                Logger.debug("--------error = " + throwable.getMessage());
                showLoading(false);
                showToast("该题提交失败");
            }
        },new Action(){
            @Override
            public void run() throws Exception {
                showLoading(false);
                // On completion the image controls are locked and the next page is shown.
                hideOtherOptionViews(infoBean);
                goToNextTopic();
            }
        }));
    }

    /**
     * 对答案选项按字母排序
     */
    private String sortChoices(String choiceAnswer) {
        Logger.debug("--------getSortChoiceAnswer--choiceAnswer = " + choiceAnswer);
        // Arrays.sort orders the characters by code, for example "DBA" becomes "ABD".
        char[] chars = choiceAnswer.toCharArray();
        Arrays.sort(chars);
        String str = "";
        for (int i = 0;i < chars.length;i ++) {
            str += chars[i];
        }
        Logger.debug("--------getSortChoiceAnswer--str = " + str);
        return str;
    }

    /**
     * 如果答案已经提交过,隐藏答题部分,显示查看图片
     */
    private void hideOtherOptionViews(HomeworkCorrectInfo.TopicInfoBean info) {
        // Only image-answer topics change: the add control and the delete icons of shown frames
        // are hidden so submitted images cannot be edited.
        if ("otherOption".equals(info.getTopicCategory())) {
            PagerItemViews holder = getCurrentHolder();
            holder.createTopicView.setVisibility(View.GONE);
            if (holder.frame1Container.getVisibility() == View.VISIBLE) {
                holder.deleteImage1.setVisibility(View.GONE);
            }
            if (holder.frame2Container.getVisibility() == View.VISIBLE) {
                holder.deleteImage2.setVisibility(View.GONE);
            }
            if (holder.frame3Container.getVisibility() == View.VISIBLE) {
                holder.deleteImage3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 将本地图片路径用逗号拼接
     */
    private String buildAnswerUrl() {
        // Empty slots are skipped and the trailing comma removed, for example ["k1", "", "k3"]
        // gives "k1,k3"; three empty slots give "".
        String answerUrl = "";
        for (String path : localImagePaths) {
            if (!TextUtils.isEmpty(path)) {
                answerUrl += path + ",";
            }
        }
        if (!TextUtils.isEmpty(answerUrl)) {
            answerUrl = answerUrl.substring(0,answerUrl.length() - 1);
            Logger.debug("-------getAnswerUrl = " + answerUrl);
        }
        return answerUrl;
    }

    /**
     * Slots still at -1 are skipped, for example [12, -1, 15] gives "12,15".
     */
    private String buildUploadedIdString() {
        String imageIds = "";
        for (Integer id : uploadedImageIds) {
            if (id != -1) {
                imageIds += id + ",";
            }
        }
        if (!TextUtils.isEmpty(imageIds)) {
            imageIds = imageIds.substring(0,imageIds.length() - 1);
        }
        return imageIds;
    }

    /**
     * 显示是否提交答案Dialog
     */
    private void confirmSubmit() {
        new ThemeDialog.ThemeDialogBuilder(this).setTitle("\u63d0\u793a")
                .setMessage("是否提交答案? (答案提交后无法修改)")
                .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The counter is reset so checkUploadFinished measures only this round of
                        // uploads.
                        pendingUploadCount = 0;
                        uploadAllImages();
                    }
                })
                .setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void uploadAllImages() {
        showLoading(true);
        // Only previously failed keys are retried when there are any. The list is copied before
        // clearing because the error callbacks of the new uploads add back into failedUploadPaths.
        if (!failedUploadPaths.isEmpty()) {
            List<String> retryPaths = new ArrayList<>(failedUploadPaths);
            failedUploadPaths.clear();
            for (String path : retryPaths) {
                uploadImage(path);
            }
        } else {
            for (final String path : localImagePaths) {
                if (!TextUtils.isEmpty(path)) {
                    uploadImage(path);
                }
            }
        }
    }

    /**
     * rxJava 异步请求,上传图片
     */
    private void uploadImage(final String path) {
        // Counted before the request so checkUploadFinished cannot see the round as finished too
        // early.
        pendingUploadCount++;
        // The file sent is the cached copy, named by the MD5 of the key exactly as in
        // handleCroppedImage.
        String imagePath = Event.PATH_TEMP_DIR + BitmapCache.getMD5Str(path);
        Logger.debug("----------path = " + imagePath);
        disposables.add(ApiClient.getInstance().uploadFile(imagePath)
        .map(new Function<ResultBeanInfo<FileUploadInfo>, FileUploadInfo>() {
            @Override
            public FileUploadInfo apply(@NonNull ResultBeanInfo<FileUploadInfo> result) throws Exception {
                // A non-zero flag maps to null, which RxJava 2 rejects in map, so the upload
                // reaches the error consumer and counts as failed.
                return result.getFlag() == 0 ? result.getData() : null;
            }
        }).map(new Function<FileUploadInfo, Integer>() {
            @Override
            public Integer apply(@NonNull FileUploadInfo fileUploadInfo) throws Exception {
                return fileUploadInfo.getId();
            }
        }).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer intValue) throws Exception {
                Logger.debug("-------uploadHwAnswer---intValue = " + intValue);
                // The id is stored in the slot that holds this key, keeping uploadedImageIds
                // parallel to localImagePaths.
                uploadedImageIds.set(localImagePaths.indexOf(path),intValue);
                pendingUploadCount--;
                if (failedUploadPaths.contains(path)) {
                    failedUploadPaths.remove(path);
                }
                checkUploadFinished();
            }
        },new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                Logger.debug("-------uploadHwAnswer---error = " + throwable.getMessage());
                if (!failedUploadPaths.contains(path)) {
                    failedUploadPaths.add(path);
                }
                checkUploadFinished();
            }
        }));
    }

    private void checkUploadFinished() {
        // The round is over when every counted upload has either succeeded or been recorded as
        // failed. Example: three uploads with one failure give 3 - 2 successes = 1 pending and 1
        // failed, so 0; confirming again retries only that key, the count goes 0 → 1 → 0, and then
        // submit runs.
        if (pendingUploadCount - failedUploadPaths.size() == 0) {
            showLoading(false);
            if (!failedUploadPaths.isEmpty()) {
                showToast("存在图片上传失败，请重新提交");
            } else {
                showToast("上传成功");

                int position = viewPager.getCurrentItem();
                // Submits with no choice text and the uploaded id string, so answerTexts will then
                // hold the ids.
                submitAnswer(position,topicAdapter.getTopicInfoAt(position),"",buildUploadedIdString());
            }
        }
    }

    /**
     * 浏览题目图片
     */
    private void previewTopicImage(int position) {
        int curPosition = viewPager.getCurrentItem();
        HomeworkCorrectInfo.TopicInfoBean infoBean = topicAdapter.getTopicInfoAt(curPosition);
        // The slot index picks from the comma-separated topic URL of the current page; an empty
        // entry opens nothing.
        String[] imagePaths = infoBean.getTopicUrl().split(",");
        if (!TextUtils.isEmpty(imagePaths[position])) {
            Intent intent = new Intent(this, LargeImagePreviewActivity.class);
            intent.putExtra("image_url", imagePaths[position]);
            startActivity(intent);
        }
    }

    /**
     * 浏览答案图片
     */
    private void previewAnswerImage(int position) {
        // A local key for the slot is preferred; otherwise the slot's entry from the submitted id
        // list in answerTexts is used.
        String imagePath = localImagePaths.get(position);
        if (TextUtils.isEmpty(imagePath)) {
            // 多张图片分割
            String[] imagePaths = answerTexts.get(viewPager.getCurrentItem()).split(",");
            imagePath = imagePaths[position];
        }

        if (!TextUtils.isEmpty(imagePath)) {
            Intent intent = new Intent(this, LargeImagePreviewActivity.class);
            intent.putExtra("image_url", imagePath);
            if (!imagePath.contains("-")) {
                intent.putExtra("fromCuoTiBao",true);
            }
            startActivity(intent);
        }
    }

    /**
     * 删除答案图片,并清空对应的图片路径
     * @param position 删除的图片位置
     */
    private void deleteAnswerImage(int position) {
        String key = localImagePaths.get(position);
        // The cached copy for the slot's key is removed from disk, the frame hidden and the slot
        // emptied; the add control is shown again since at most two images remain.
        String deleteImagePath = Event.PATH_TEMP_DIR + BitmapCache.getMD5Str(key);
        PagerItemViews holder = getCurrentHolder();
        switch (position) {
            case 0:
                // Only the first slot resets the label here.
                btnNextTopic.setText("下一题");
                holder.frame1Container.setVisibility(View.GONE);
                break;
            case 1:
                holder.frame2Container.setVisibility(View.GONE);
                break;
            case 2:
                holder.frame3Container.setVisibility(View.GONE);
                break;
        }
        FileUtils.deleteFile(deleteImagePath);
        localImagePaths.set(position,"");
        holder.createTopicView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取当前的PagerItemViews
     * @return viewPager当前页面的视图容器
     */
    public PagerItemViews getCurrentHolder() {
        int position = viewPager.getCurrentItem();
        View view = pageViews.get(position);
        // The holder is read from the view's tag, the same cast instantiateItem and
        // handleCroppedImage use.
        PagerItemViews holder = (PagerItemViews) view.getTag();
        return holder;
    }

    /**
     * 获取选择拍照的Dialog
     */
    private BottomSelectDialog getPickerDialog() {
        // Built once and reused: item 0 captures a photo, item 1 picks from the gallery.
        if (pickerDialog == null) {
            List<MenuItem2> items = new ArrayList<>();
            items.add(new LabeledValue("拍摄",0));
            items.add(new LabeledValue("从相册中选择",0));
            pickerDialog = new BottomSelectDialog(this,items);
            pickerDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0: // 拍摄
                            // From API 23 on, the permission is checked at run time; when it is
                            // missing, the request result is finished in
                            // onRequestPermissionsResult, which starts the same action if granted.
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (ContextCompat.checkSelfPermission(StartAnswerActivity.this,Manifest.permission.CAMERA)
                                        ==
                                        PackageManager.PERMISSION_GRANTED) {
                                    takePhoto();
                                } else {
                                    requestPermissionWithRationale(Manifest.permission.CAMERA,
                                            getString(R.string.mis_permission_rationale),
                                            REQUEST_CAMERA_PERMISSION);
                                }
                            } else {
                                takePhoto();
                            }
                            break;
                        case 1: // 从相册中选择
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (ActivityCompat.checkSelfPermission(StartAnswerActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        ==
                                        PackageManager.PERMISSION_GRANTED) {
                                    pickFromGallery();
                                } else {
                                    requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE,
                                            getString(R.string.mis_permission_rationale),
                                            REQUEST_STORAGE_PERMISSION);
                                }
                            } else {
                                pickFromGallery();
                            }
                            break;
                    }
                }
            });
        }
        return pickerDialog;
    }


    /**
     * 从相册中选择图片
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /**
     * 调用系统相机,拍照
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file in Event.PATH_ROOT_DIR is named from photoIndex; onActivityResult
        // rebuilds the same name to check that the photo exists.
        Uri uri = Uri.fromFile(new File(Event.PATH_ROOT_DIR, "temp" + photoIndex + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private void requestPermissionWithRationale(final String permission, String rationale, final int requestCode) {
        // The explanation dialog is shown first only when the system reports it should be;
        // cancelling it leaves the permission unrequested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {
            new AlertDialog.Builder(this).setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(StartAnswerActivity.this, new String[]{permission},
                                    requestCode);
                        }
                    }).setNegativeButton(R.string.buttonCancle, null)
                    .create()
                    .show();
        } else {
            // 请求权限
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    // The capture is handed to ProMosaic only if the camera wrote the expected
                    // file; the source and target names share the current photoIndex.
                    File file = new File(Event.PATH_ROOT_DIR, "temp" + photoIndex + ".jpg");
                    if (file.exists()) {
                        Intent intent1 = new Intent(this, ProMosaic.class);
                        intent1.putExtra("original_fileName", "temp" + photoIndex + ".jpg");
                        intent1.putExtra("croped_filename", "temp_croped" + photoIndex + ".jpg");
                        intent1.putExtra("action", "capture");
                        startActivityForResult(intent1, REQUEST_CROP_PHOTO);
                    }
                    break;
                case REQUEST_PICK_PHOTO:
                    if (data != null) {
                        Uri originalUri = data.getData();
                        if (originalUri != null) {
                            Intent intent1 = new Intent(this, ProMosaic.class);
                            intent1.putExtra("original_fileName", "temp" + photoIndex + ".jpg");
                            intent1.putExtra("croped_filename", "temp_croped" + photoIndex + ".jpg");
                            intent1.putExtra("action", "pick");
                            // The gallery URI is forwarded as intent data with the same file names
                            // and the action "pick".
                            intent1.setData(originalUri);
                            startActivityForResult(intent1, REQUEST_CROP_PHOTO);
                        }
                    }
                    break;
                case REQUEST_CROP_PHOTO:
                    // A successful ProMosaic result places the produced image into the next free
                    // frame.
                    handleCroppedImage();
                    break;
                case REQUEST_ANSWER_INFO:
                case REQUEST_FINISH_ANSWER:
                    if (data != null) {
                        // "isFinish" closes this screen; otherwise the returned position is the
                        // page to jump to.
                        if (data.getBooleanExtra("isFinish",false)) {
                            finish();
                        } else {
                            int currentPosition = data.getIntExtra("position",-1);
                            int curPosition = viewPager.getCurrentItem();
                            if (currentPosition != curPosition) {
                                Logger.debug("--002----curPosition = " + curPosition + "-----position = " + currentPosition);
                                // 保存当前题目的答案图片,再跳转到指定题目
                                HomeworkCorrectInfo info = topicAdapter.getCorrection(curPosition);
                                // Image keys of the page being left are saved into its topic
                                // before clearUploadState wipes the slots.
                                if (info.getTopicInfo().getTopicCategory().equals("otherOption")) {
                                    info.setAnswerUrl(buildAnswerUrl());
                                }
                                clearUploadState();
                                // A missing position, -1, or an out-of-range value only clears the
                                // state and leaves the pager where it is.
                                if (currentPosition > -1 && currentPosition < pageViews.size()) {
                                    viewPager.setCurrentItem(currentPosition);
                                    tvCurPosition.setText((currentPosition + 1) +"/" + pageViews.size());
                                    updateNavigation(currentPosition);
                                    restoreLocalImages(currentPosition);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void updateNavigation(int position) {
        // Example with five topics: position 4 shows the previous button, sets "完成" and
        // isLastTopic, while position 2 clears isLastTopic; updateNextButton then sets the final
        // label.
        if (position == 0) {
            btnLastTopic.setVisibility(View.GONE);
        } else {
            btnLastTopic.setVisibility(View.VISIBLE);
            if (position == topics.size() - 1) {
                btnNextTopic.setText("完成");
                isLastTopic = true;
            }
        }
        if (isLastTopic && position < topics.size() - 1) {
            isLastTopic = false;
        }
        updateNextButton(position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system can deliver empty results when a request is interrupted, so there is nothing
        // to check.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
            case REQUEST_STORAGE_PERMISSION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                }
                break;
        }
    }

    /**
     * 处理裁剪完返回的图片,显示图片窗格
     */
    private void handleCroppedImage() {
        // ProMosaic is expected to leave "temp_croped{n}_mosaic.jpg" in Event.PATH_ROOT_DIR for
        // the current photoIndex n.
        File file = new File(Event.PATH_ROOT_DIR, "temp_croped" + photoIndex + "_mosaic.jpg");
        if (!file.exists()) {
            showToast("图片出错，请重新拍摄");
        } else {
            // 保存图片到缓存目录,失败时重试一次
            String key = userInfo.pupilId + CommonUtils.getCurrentTimeString();
            boolean isSuccess = FileUtils.copyFile(file.getPath(), Event.PATH_TEMP_DIR + BitmapCache.getMD5Str(key));
            if (!isSuccess) {
                isSuccess = FileUtils.copyFile(file.getPath(), Event.PATH_TEMP_DIR + BitmapCache.getMD5Str(key));
            }
            if (isSuccess) {

                if (viewPager.getCurrentItem() == pageViews.size() - 1) {
                    btnNextTopic.setText("完成");
                } else {
                    btnNextTopic.setText("保存");
                }

                String imagePath = "file://" + Event.PATH_TEMP_DIR + BitmapCache.getMD5Str(key);
                Logger.debug("-----------imagePath = " + imagePath + "---getMD5Str(key) = " + key);
                // Advanced only after a successful copy, so the next capture writes new file
                // names.
                photoIndex++;
                int position = viewPager.getCurrentItem();
                View view = pageViews.get(position);
                PagerItemViews holder = (PagerItemViews) view.getTag();
                // The image goes into the first hidden frame in order 1, 2, 3; filling the third
                // also hides the add control, which stops a fourth pick.
                if (holder.frame1Container.getVisibility() == View.GONE) {
                    localImagePaths.set(0,key);
                    holder.frame1Container.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(imagePath, holder.answerImage1, null, null);
                } else if (holder.frame2Container.getVisibility() == View.GONE){
                    localImagePaths.set(1, key);
                    holder.frame2Container.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(imagePath, holder.answerImage2, null, null);
                } else if (holder.frame3Container.getVisibility() == View.GONE) {
                    localImagePaths.set(2, key);
                    holder.frame3Container.setVisibility(View.VISIBLE);
                    holder.createTopicView.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(imagePath, holder.answerImage3, null, null);
                }
            }
        }
    }

    /**
     * @return A~G选项
     */
    private ArrayList<String> getChoices() {
        // Created on first use; a letter's index here is the option position passed to
        // setPosition, for example "C" is 2.
        if (choices == null) {
            choices = new ArrayList<>();
            choices.add("A");
            choices.add("B");
            choices.add("C");
            choices.add("D");
            choices.add("E");
            choices.add("F");
            choices.add("G");
        }
        return choices;
    }

    /**
     * 页面滚动回来的时候单选题恢复显示答案
     * @param view 题目选项页面
     * @param choiceAnswer 已提交的答案选项
     */
    private void restoreChoices(View view,String choiceAnswer) {
        // Selections are applied one by one for each letter found, for example "AC" selects
        // positions 0 and 2.
        topicAdapter.notifyClick(view);
        int count = choices.size();
        for (int i = 0; i < count; i++) {
            if (choiceAnswer.contains(choices.get(i))) {
                topicAdapter.setPosition(view,i);
            }
        }
    }

    /**
     * 显示本地缓存的答案图片
     * @param holder 当前View 的图片holder 容器
     * @param answerUrl 答案URL
     */
    private void showLocalAnswerImages(PagerItemViews holder,String answerUrl) {
        String[] imagePaths = answerUrl.split(",");
        if (imagePaths.length == 1) {
            String imagePath1 = "file://" + Event.PATH_TEMP_DIR + BitmapCache.getMD5Str(imagePaths[0]);
            holder.frame1Container.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath1, holder.answerImage1, imageOptions, null);
        } else if (imagePaths.length == 2) {
            String imagePath1 = "file://" + Event.PATH_TEMP_DIR + BitmapCache.getMD5Str(imagePaths[0]);
            holder.frame1Container.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath1, holder.answerImage1, imageOptions, null);

            String imagePath = "file://" + Event.PATH_TEMP_DIR + BitmapCache.getMD5Str(imagePaths[1]);
            holder.frame2Container.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath, holder.answerImage2, imageOptions, null);
        } else if (imagePaths.length == 3) {
            String imagePath1 = "file://" + Event.PATH_TEMP_DIR + BitmapCache.getMD5Str(imagePaths[0]);
            holder.frame1Container.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath1, holder.answerImage1, imageOptions, null);

            String imagePath2 = "file://" + Event.PATH_TEMP_DIR + BitmapCache.getMD5Str(imagePaths[1]);
            holder.frame2Container.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath2, holder.answerImage2, imageOptions, null);

            String imagePath3 = "file://" + Event.PATH_TEMP_DIR + BitmapCache.getMD5Str(imagePaths[2]);
            holder.frame3Container.setVisibility(View.VISIBLE);
            holder.createTopicView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(imagePath3, holder.answerImage3, imageOptions, null);
        }
    }

    /**
     * 显示服务器图片
     * @param holder 当前View 的图片holder 容器
     * @param answerUrl 答案URL
     */
    private void showRemoteAnswerImages(PagerItemViews holder,String answerUrl) {
        // Ids are turned into download URLs through "?file_id=". Since these images are already
        // submitted, the add control and each shown frame's delete icon are hidden.
        String[] imagePaths = answerUrl.split(",");

        holder.createTopicView.setVisibility(View.GONE);

        if (imagePaths.length == 1) {
            String imagePath1 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + imagePaths[0];
            holder.deleteImage1.setVisibility(View.GONE);
            holder.frame1Container.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath1,holder.answerImage1,imageOptions,null);
        } else if (imagePaths.length == 2) {
            String imagePath1 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + imagePaths[0];
            holder.deleteImage1.setVisibility(View.GONE);
            holder.frame1Container.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath1,holder.answerImage1,imageOptions,null);

            String imagePath2 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + imagePaths[1];
            holder.deleteImage2.setVisibility(View.GONE);
            holder.frame2Container.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath2,holder.answerImage2,imageOptions,null);
        } else if (imagePaths.length == 3) {
            String imagePath1 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + imagePaths[0];
            holder.deleteImage1.setVisibility(View.GONE);
            holder.frame1Container.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath1,holder.answerImage1,imageOptions,null);

            String imagePath2 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + imagePaths[1];
            holder.deleteImage2.setVisibility(View.GONE);
            holder.frame2Container.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath2,holder.answerImage2,imageOptions,null);

            String imagePath3 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + imagePaths[2];
            holder.deleteImage3.setVisibility(View.GONE);
            holder.frame3Container.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath3,holder.answerImage3,imageOptions,null);
        }
    }


    /**
     * 显示题目中的图片,最多显示三张图片;
     * @param position 加载答案图片的位置
     * @param holder PagerItemViews容器
     */
    private void loadTopicImages(int position, PagerItemViews holder) {
        // Each topic URL entry is hashed with MD5 and appended to AppConfig.TOPIC_IMAGE_URL;
        // imageLoadingListener resizes every view once its bitmap arrives.
        String[]  topicImages = topics.get(position).getTopicInfo().getTopicUrl().split(",");
        if (topicImages.length == 1) {
            String imagePath1 = AppConfig.TOPIC_IMAGE_URL + BitmapCache.getMD5Str(topicImages[0]);
            ImageLoader.getInstance().displayImage(imagePath1,holder.imageView1,imageOptions,imageLoadingListener);
            holder.imageView1.setVisibility(View.VISIBLE);
        } else if (topicImages.length == 2) {
            String imagePath1 = AppConfig.TOPIC_IMAGE_URL + BitmapCache.getMD5Str(topicImages[0]);
            ImageLoader.getInstance().displayImage(imagePath1,holder.imageView1,imageOptions,imageLoadingListener);
            holder.imageView1.setVisibility(View.VISIBLE);

            String imagePath2 = AppConfig.TOPIC_IMAGE_URL + BitmapCache.getMD5Str(topicImages[1]);
            ImageLoader.getInstance().displayImage(imagePath2,holder.imageView2,imageOptions,imageLoadingListener);
            holder.imageView2.setVisibility(View.VISIBLE);

        } else if (topicImages.length == 3) {
            String imagePath1 = AppConfig.TOPIC_IMAGE_URL + BitmapCache.getMD5Str(topicImages[0]);
            ImageLoader.getInstance().displayImage(imagePath1,holder.imageView1,imageOptions,imageLoadingListener);
            holder.imageView1.setVisibility(View.VISIBLE);

            String imagePath2 = AppConfig.TOPIC_IMAGE_URL + BitmapCache.getMD5Str(topicImages[1]);
            ImageLoader.getInstance().displayImage(imagePath2,holder.imageView2,imageOptions,imageLoadingListener);
            holder.imageView2.setVisibility(View.VISIBLE);

            String imagePath3 = AppConfig.TOPIC_IMAGE_URL + BitmapCache.getMD5Str(topicImages[2]);
            ImageLoader.getInstance().displayImage(imagePath3,holder.imageView3,imageOptions,imageLoadingListener);
            holder.imageView3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Viewpager适配器, 将已设置好的视图添加至ViewPager中
     */
    class AnswerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports 0 after onDestroy has set pageViews to null.
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Data is bound when a page is instantiated: topic images first, then the submitted or
            // cached answer.
            View view = pageViews.get(position);
            PagerItemViews holder = (PagerItemViews) view.getTag();

            // 显示题目图片
            loadTopicImages(position,holder);

            // 显示答案图片,最多三张
            HomeworkCorrectInfo correctInfo = topics.get(position);
            // 单选题,已提交的答案保存在answerTexts中
            if ("singleOption".equals(correctInfo.getTopicInfo().getTopicCategory())) {
                // Only submitted letters are restored here; choices made but never submitted are
                // not.
                String choiceAnswer = answerTexts.get(position);
                if (!TextUtils.isEmpty(choiceAnswer)) { // 已经提交过
                    restoreChoices(view,choiceAnswer);
                }
            } else { // 其他题型 答案保存在answerUrl字段
                // Submitted ids take precedence; otherwise keys saved in the topic's answerUrl are
                // shown from the local cache.
                String answerUrl = answerTexts.get(position); // 已经提交过,则显示
                if (!TextUtils.isEmpty(answerUrl)) {
                    showRemoteAnswerImages(holder,answerUrl);
                } else if (!TextUtils.isEmpty(correctInfo.getAnswerUrl())) { // 还保存在缓存
                    showLocalAnswerImages(holder,correctInfo.getAnswerUrl());
                }
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed page is replaced by a freshly built view, so the next instantiateItem
            // rebinds it only from answerTexts and the topic object.
            if (position < pageViews.size()) {
                container.removeView(pageViews.get(position));

                // 移除后重新创建该位置的视图
                View newView = topicAdapter.createView(position);
                pageViews.set(position,newView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same broadcast as the toolbar navigation, sent only after a successful submit.
        if (answerChanged) {
            Intent data = new Intent("refresh_hw_list");
            data.putExtra("dataType", 1);
            LocalBroadcastManager.getInstance(this).sendBroadcast(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subscriptions are disposed before both cache directories are deleted and the shared
        // lists cleared.
        disposables.dispose();
        BitmapCache.clearDirectory(Event.PATH_TEMP_DIR);
        BitmapCache.clearDirectory(Event.PATH_ROOT_DIR);
        pageViews.clear();
        pageViews = null;
        answerAdapter = null;
        topics.clear();
    }
}
