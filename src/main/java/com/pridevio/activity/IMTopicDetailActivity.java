/*
 * Shows one wrong-question record passed in through the launching Intent: the other party's avatar
 * and name, the creation time, up to three question images and three answer images,
 * knowledge-point tags, a star rating, the text answer, the error count and a summary. onCreate
 * inflates the layout, binds the views in initViews, and only then runs initData, which reads the
 * "account" and "topicInfo" extras. That order matters because every display method writes into
 * views bound earlier. The party's profile comes from UserInfoCache when a cached extension map
 * exists; otherwise an asynchronous fetch renders it the same way. Tapping an image opens
 * LargeImagePreviewActivity with the matching key from the comma-separated list.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.vallavo.datacache.UserInfoCache;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IMTopicDetailActivity extends BaseActivity {

    private TextView backButton, titleText;
    private CircleImageView headerIcon;
    private TextView nameText, createTimeText;
    /**
     * Each group has three slots for question and answer images. A comma-separated key list fills
     * them in order from index 0, and onClick maps each slot back to the same index.
     */
    private ImageView topicImageView, topicImageView1, topicImageView2;
    private ImageView answerImageView, answerImageView1, answerImageView2;
    private RatingBar importanceBar;
    private AutoLineRadioGroup knowledgeGroup;
    private TextView answerText, errorNumText, summaryText;

    /**
     * Built in initData and shared by every question and answer image load; it is null until
     * initData runs.
     */
    private DisplayImageOptions    imageOptions;
    /**
     * One stateless listener is shared by all six image views and resizes whichever view has
     * finished loading.
     */
    private ImageLoadingListener imageListener = new TopicImageListener();

    /**
     * Both values come from Intent extras and stay null when the Intent lacks them. A null
     * topicInfo makes showTopicDetail return early, leaving the layout's defaults.
     */
    private String           account;
    private CreateTopicInfo topicInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_im_topic_detail);
        // initViews must come first, because the display calls made from initData write into the
        // views it binds.
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        backButton = (TextView)findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleText = (TextView)findViewById(R.id.txt_title);
        titleText.setText("错题详情");
        titleText.setVisibility(View.VISIBLE);

        headerIcon = (CircleImageView)findViewById(R.id.iv_im_header_icon);
        nameText = (TextView)findViewById(R.id.tv_im_name);
        createTimeText = (TextView)findViewById(R.id.tv_topic_create_time);

        topicImageView = (ImageView)findViewById(R.id.topic_detail_topic_view);
        topicImageView.setOnClickListener(this);

        topicImageView1 = (ImageView)findViewById(R.id.topic_detail_topic_view1);
        topicImageView1.setOnClickListener(this);

        topicImageView2 = (ImageView)findViewById(R.id.topic_detail_topic_view2);
        topicImageView2.setOnClickListener(this);

        answerImageView = (ImageView)findViewById(R.id.iv_topic_detail_answer);
        answerImageView.setOnClickListener(this);

        answerImageView1 = (ImageView)findViewById(R.id.iv_topic_detail_answer_1);
        answerImageView1.setOnClickListener(this);

        answerImageView2 = (ImageView)findViewById(R.id.iv_topic_detail_answer_2);
        answerImageView2.setOnClickListener(this);

        importanceBar = (RatingBar)findViewById(R.id.topic_detail_importance);
        knowledgeGroup = (AutoLineRadioGroup)findViewById(R.id.auto_topic_knowledge);
        answerText = (TextView)findViewById(R.id.tv_topic_answer);
        errorNumText = (TextView)findViewById(R.id.tv_error_num);
        summaryText = (TextView)findViewById(R.id.tv_topic_summary);
    }

    @Override
    public void initData() {
        // Shows a loading drawable until the download ends and a failure drawable if it fails. It
        // also caches the file on disk and rounds the corners with a 10-pixel radius.
        imageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.topic_load_fail).showImageOnLoading(R.drawable.topic_loading)
            .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();

        Intent intent = getIntent();
        if (intent != null) {
            account = intent.getStringExtra("account");
            topicInfo = (CreateTopicInfo)intent.getSerializableExtra("topicInfo");
        }

        // Profile and topic details are independent: a missing account skips only the header, and
        // a missing topicInfo skips only the body.
        loadPupilInfo();
        showTopicDetail();
    }

    /**
     * 加载对方头像和名称
     */
    private void loadPupilInfo() {
        // An empty or null account leaves the avatar and name untouched.
        if (!TextUtils.isEmpty(account)) {
            NimUserInfo userInfo = UserInfoCache.getInstance().getUserInfo(account);
            // A cached user whose extension map is null is handled like a cache miss and fetched
            // from the server.
            if (userInfo != null && userInfo.getExtensionMap() != null) {
                Map<String, Object> map = userInfo.getExtensionMap();
                Logger.debug("-----TopicDetailActivity---map = " + map.toString());

                showPupilInfo(map);
            } else {
                List<String> accounts = new ArrayList<>();
                accounts.add(account);
                // The fetch is asynchronous, so the header fills in later from the callback, or
                // stays blank if the request fails.
                fetchPupilInfo(accounts);
            }
        }
    }

    /**
     * 显示错题详情
     */
    private void showTopicDetail() {

        if (topicInfo == null) {
            return;
        }

        //显示创建时间（错误提交时间）
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
        createTimeText.setText(formatter.format(new Date(topicInfo.mCreateTime)));

        //显示题目和答案
        showTopicImages();

        //显示知识点
        showKnowledgePoints();

        //显示重要级别（星级）
        showImportance();

        //显示答案
        if (!TextUtils.isEmpty(topicInfo.mTextAnswer)) {
            answerText.setText(topicInfo.mTextAnswer);
        }

        //显示错误次数
        errorNumText.setText(String.valueOf(topicInfo.mErrorNum));

        //显示总结性描述
        if (!TextUtils.isEmpty(topicInfo.mSummarize)) {
            summaryText.setText(topicInfo.mSummarize);
        }
    }

    /**
     * Maps the one-to-five-star phrase to a float rating. Any other value, null included, gives 0,
     * because equals is called on the constant.
     */
    private void showImportance() {
        if ("一颗星".equals(topicInfo.mImportance)) {
            importanceBar.setRating(1f);
        } else if ("二颗星".equals(topicInfo.mImportance)) {
            importanceBar.setRating(2f);
        } else if ("三颗星".equals(topicInfo.mImportance)) {
            importanceBar.setRating(3f);
        } else if ("四颗星".equals(topicInfo.mImportance)) {
            importanceBar.setRating(4f);
        } else if ("五颗星".equals(topicInfo.mImportance)) {
            importanceBar.setRating(5f);
        } else {
            importanceBar.setRating(0f);
        }
    }

    /**
     * Adds one tag per comma-separated knowledge point; "a,b" yields two tags and "a" yields one.
     * Empty entries between commas still become empty tags, while trailing empty entries are
     * dropped by split.
     */
    private void showKnowledgePoints() {
        if (!TextUtils.isEmpty(topicInfo.mKnowledgePoint)) {
            String[] strKnowledges;
            if (topicInfo.mKnowledgePoint.contains(",")) {
                strKnowledges = topicInfo.mKnowledgePoint.split(",");
            } else {
                strKnowledges = new String[]{topicInfo.mKnowledgePoint};
            }

            for (int i = 0; i < strKnowledges.length; i++) {
                //生成TextView对象，插入到AutoLineRadioGroup中
                TextView knowledgeView = createKnowledgeTag(strKnowledges[i]);
                knowledgeGroup.addView(knowledgeView);
            }
        }
    }

    /**
     * Builds a wrap-content tag with a 10dp right margin, 5dp padding on every side, the unchecked
     * tag background and 14sp dark text. LinearLayout params are the type given to the group's
     * children.
     */
    private TextView createKnowledgeTag(String text) {
        TextView tagView = new TextView(this);
        //设置textView的排版参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置边距
        params.rightMargin = CommonUtils.dpToPx(10);
        tagView.setLayoutParams(params);
        tagView.setPadding(CommonUtils.dpToPx(5), CommonUtils.dpToPx(5), CommonUtils.dpToPx(5), CommonUtils.dpToPx(5));
        // 设置背景
        tagView.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);

        tagView.setText(text);
        tagView.setTextSize(14);
        tagView.setTextColor(getResources().getColor(R.color.black_2b));

        return tagView;
    }

    /**
     * 显示题目和答案的图片
     */
    private void showTopicImages() {
        // Two or three comma-separated question keys fill that many slots, and a list of any other
        // length touches no question view. A key with no comma fills the first slot and hides the
        // other two.
        if (topicInfo.mTopUrlKey.contains(",")) {
            String[] topicUrlKeys = topicInfo.mTopUrlKey.split(",");
            if (topicUrlKeys.length == 2) {
                // Every URL in this method is AppConfig.IMAGE_URL_PREFIX plus
                // BitmapCache.toUrlPath(key); the avatar in showPupilInfo is built the same way.
                String topicUrl = AppConfig.IMAGE_URL_PREFIX + BitmapCache.toUrlPath(topicUrlKeys[0]);
                ImageLoader.getInstance().displayImage(topicUrl, topicImageView, imageOptions, imageListener);
                topicImageView.setVisibility(View.VISIBLE);


                String topicUrl1 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.toUrlPath(topicUrlKeys[1]);
                ImageLoader.getInstance().displayImage(topicUrl1, topicImageView1, imageOptions, imageListener);
                topicImageView1.setVisibility(View.VISIBLE);

                // With two keys, the third question slot is hidden.
                topicImageView2.setVisibility(View.GONE);
            } else if (topicUrlKeys.length == 3) {
                String topicUrl = AppConfig.IMAGE_URL_PREFIX + BitmapCache.toUrlPath(topicUrlKeys[0]);
                ImageLoader.getInstance().displayImage(topicUrl, topicImageView, imageOptions, imageListener);
                topicImageView.setVisibility(View.VISIBLE);

                String topicUrl1 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.toUrlPath(topicUrlKeys[1]);
                ImageLoader.getInstance().displayImage(topicUrl1, topicImageView1, imageOptions, imageListener);
                topicImageView1.setVisibility(View.VISIBLE);

                String topicUrl2 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.toUrlPath(topicUrlKeys[2]);
                ImageLoader.getInstance().displayImage(topicUrl2, topicImageView2, imageOptions, imageListener);
                topicImageView2.setVisibility(View.VISIBLE);
            }
        } else {
            //只能显示一张图片
            String topicUrl = AppConfig.IMAGE_URL_PREFIX + BitmapCache.toUrlPath(topicInfo.mTopUrlKey);
            ImageLoader.getInstance().displayImage(topicUrl, topicImageView, imageOptions, imageListener);
            topicImageView.setVisibility(View.VISIBLE);

            topicImageView1.setVisibility(View.GONE);
            topicImageView2.setVisibility(View.GONE);
        }

        // Answer images are optional: an empty key leaves all three answer views at their layout
        // visibility. Unlike the question branch, the one-key and two-key cases here do not change
        // the visibility of unused slots.
        if (!TextUtils.isEmpty(topicInfo.mAnswerUrlKey)) {
            if (topicInfo.mAnswerUrlKey.contains(",")) {
                String[] answerUrlKeys = topicInfo.mAnswerUrlKey.split(",");

                if (answerUrlKeys.length == 2) {
                    String answerUrl = AppConfig.IMAGE_URL_PREFIX + BitmapCache.toUrlPath(answerUrlKeys[0]);
                    ImageLoader.getInstance().displayImage(answerUrl, answerImageView, imageOptions, imageListener);
                    answerImageView.setVisibility(View.VISIBLE);

                    String answerUrl1 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.toUrlPath(answerUrlKeys[1]);
                    ImageLoader.getInstance().displayImage(answerUrl1, answerImageView1, imageOptions, imageListener);
                    answerImageView1.setVisibility(View.VISIBLE);
                } else if (answerUrlKeys.length == 3) {
                    String answerUrl = AppConfig.IMAGE_URL_PREFIX + BitmapCache.toUrlPath(answerUrlKeys[0]);
                    ImageLoader.getInstance().displayImage(answerUrl, answerImageView, imageOptions, imageListener);
                    answerImageView.setVisibility(View.VISIBLE);

                    String answerUrl1 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.toUrlPath(answerUrlKeys[1]);
                    ImageLoader.getInstance().displayImage(answerUrl1, answerImageView1, imageOptions, imageListener);
                    answerImageView1.setVisibility(View.VISIBLE);

                    String answerUrl2 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.toUrlPath(answerUrlKeys[2]);
                    ImageLoader.getInstance().displayImage(answerUrl2, answerImageView2, imageOptions, imageListener);
                    answerImageView2.setVisibility(View.VISIBLE);
                }
            } else {
                //只能显示一张图片
                String answerUrl = AppConfig.IMAGE_URL_PREFIX + BitmapCache.toUrlPath(topicInfo.mAnswerUrlKey);
                ImageLoader.getInstance().displayImage(answerUrl, answerImageView, imageOptions, imageListener);
                answerImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 请求学生信息
     */
    private void fetchPupilInfo(List<String> accounts) {
        // Asks the user service for the listed accounts. Failure and exception callbacks do
        // nothing, so the header stays empty in those cases.
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> param) {
                handleUserInfos(param);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }

            // Only the first returned profile is used, which fits the single account passed by
            // loadPupilInfo. An empty list or a missing extension map leaves the header unchanged.
            public void handleUserInfos(List<NimUserInfo> userInfos) {
                if (!userInfos.isEmpty()) {
                    NimUserInfo nimUserInfo = userInfos.get(0);
                    Map<String, Object> extMap = nimUserInfo.getExtensionMap();
                    if (extMap != null) {
                        showPupilInfo(extMap);
                    }
                }
            }
        });
    }

    /**
     * Loads the avatar from the "pupilHeaderPic" key with ImageLoader's default options. The name
     * comes from "pupilName" and falls back to "pupilUsername" when that is empty; if both are
     * missing, the name is empty.
     */
    private void showPupilInfo(Map<String, Object> map) {
        String pupilIconKey = getStringValue(map, "pupilHeaderPic");
        String pupilIconUrl = AppConfig.IMAGE_URL_PREFIX + BitmapCache.toUrlPath(pupilIconKey);
        ImageLoader.getInstance().displayImage(pupilIconUrl, headerIcon);

        String name = getStringValue(map, "pupilName");
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        } else {
            name = getStringValue(map, "pupilUsername");
            nameText.setText(name);
        }
    }

    /**
     * Returns an empty string for a missing or null entry. A value that is not a String fails the
     * cast with a ClassCastException.
     */
    public String getStringValue(Map<String, Object> map, String key) {
        return map.get(key) == null ? "" : (String)map.get(key);
    }

    @Override
    public void onClick(View v) {
        // Each image slot maps to index 0, 1 or 2 of its comma-separated key list, so the tapped
        // slot previews the same image it displays.
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;

            case R.id.topic_detail_topic_view:
                previewImage(topicInfo.mTopUrlKey, 0);
                break;

            case R.id.topic_detail_topic_view1:
                previewImage(topicInfo.mTopUrlKey, 1);
                break;

            case R.id.topic_detail_topic_view2:
                previewImage(topicInfo.mTopUrlKey, 2);
                break;

            case R.id.iv_topic_detail_answer:
                previewImage(topicInfo.mAnswerUrlKey, 0);
                break;

            case R.id.iv_topic_detail_answer_1:
                previewImage(topicInfo.mAnswerUrlKey, 1);
                break;

            case R.id.iv_topic_detail_answer_2:
                previewImage(topicInfo.mAnswerUrlKey, 2);
                break;
        }
    }

    /**
     * Sends the raw key rather than the built URL under "image_url". For example, the key list
     * "k0,k1" with index 1 sends "k1". A null key list opens nothing.
     */
    private void previewImage(String urlString, int urlIndex) {
        if (urlString != null) {
            String[] urls;

            if (urlString.contains(",")) {
                urls = urlString.split(",");
            } else {
                urls = new String[]{urlString};
            }

            Intent intent = new Intent(this, LargeImagePreviewActivity.class);
            intent.putExtra("image_url", urls[urlIndex]);
            startActivity(intent);
        }
    }

    @Override
    public void onTaskResult(int requestType, BaseRequest result) {

    }

    /**
     * Declared static so it holds no reference to the activity.
     */
    private static class TopicImageListener extends SimpleImageLoadingListener{
        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (bitmap != null) {
                ImageView imageView = (ImageView)view;
                if (imageView != null) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    // The width fills the screen minus 31 density-scaled pixels, and the height
                    // keeps the bitmap's aspect ratio. For example, a 1080px screen at density 3
                    // gives a width of 987; an 800x600 bitmap then gets a height of 987/800*600 =
                    // 740.25, truncated to 740.
                    layoutParams.width = ClientApplication.getScreenWidth() - (int)(CommonUtils.density*31);
                    int height = (int) ((float)layoutParams.width / bitmap.getWidth() * bitmap.getHeight());
                    layoutParams.height = height;
                    imageView.setLayoutParams(layoutParams);
                }
            }
        }
    }
}
