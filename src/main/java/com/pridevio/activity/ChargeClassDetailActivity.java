/*
 * Shows the detail page of one paid class passed in through the intent, and lets the user collect
 * it, share it, order it or message a consult account. onCreate binds the views, then initData
 * fills them from the ChargeClass and sends network requests for enrolled-student avatars,
 * recommended classes and, when an introducing user id is set, teacher info. Results come back
 * through onTaskResult with a task code; it stores the payload in a field and posts the same code
 * to uiHandler, whose handleMessage changes the views. The collected flag lives in chargeClass and
 * is flipped only when a collect response arrives, and collectChanged makes both back paths return
 * that flag to the caller.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.vallavo.session.activity.P2PMessageActivity;
import com.vallavo.session.extension.ChargeClassAttachment;
import com.pridevio.adapter.RecommendChargeClassAdapter;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ChargeClass;
import com.pridevio.common.OnItemClickListener;
import com.pridevio.common.ShareChannel;
import com.pridevio.common.ShareItem;
import com.pridevio.common.StudentAvatarAdapter;
import com.pridevio.common.TeacherInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.AddOrCancelCollectClassRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ChargeClassByTypeRequest;
import com.pridevio.request.ChargeClassStuListRequest;
import com.pridevio.request.GetVideoInfoTask;
import com.pridevio.request.ImAccidRequest;
import com.pridevio.request.TeacherInfoRequest;
import com.pridevio.player.MediaPlayActivity;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.ShareDialog2;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the click listener for the recommended-class grid, so tapping a recommendation
 * opens another instance of this screen.
 */
public class ChargeClassDetailActivity extends BaseActivity implements OnItemClickListener {
    /**
     * Intent key for the Serializable ChargeClass; it is read in initData and reused when the
     * class is handed on to PayOrderActivity.
     */
    public static final String EXTRA_CHARGE_CLASS = "chargeClass";

    /**
     * Operation codes passed to AddOrCancelCollectClassRequest; the collection click picks one
     * from the current collected flag.
     */
    public static final int COLLECT_ADD = 1;
    public static final int COLLECT_CANCEL = 2;
    private TextView backButton;
    private TextView titleText;
    private TextView shareButton;
    private ImageView classIcon;
    private TextView classTitle;
    private TextView classDate;
    private TextView closingDate;
    private TextView classTime;
    private View stuContainer;
    private TextView stuNumber;
    private RecyclerView stuList;
    private TextView schoolInfoButton;
    private TextView schoolPhone;
    private TextView schoolAddress;
    private TextView courseIntro;
    private LinearLayout imageListContainer;
    private TextView priceText;
    private TextView collectionButton;
    private Button payOrderButton;
    private View recommendContainer;
    private RecyclerView recommendList;
    private RecommendChargeClassAdapter recommendAdapter;

    private ChargeClass chargeClass;

    // 老师信息视图
    private View teacherContainer;
    private ImageView teacherIcon;
    private TextView teacherName;
    private TextView teacherSchool;
    private TextView gradeAndSubject;
    private TextView micNumber;
    private TextView teachingAge;
    private TextView graduationSchool;
    private ImageView teacherProfiles;
    private View teachingFeaturesContainer;
    private TextView teachingCharacteristic;

    private UserInfo userInfo;
    /**
     * Avatar entries from the student-list request; null or empty keeps the student strip hidden.
     */
    private List<String> stuNames;
    private StudentAvatarAdapter stuAdapter;
    private DisplayImageOptions imageOptions;
    private String serviceUserId;
    /**
     * Set on the first collection tap, before any response, and checked by both back paths to
     * decide whether result extras are attached.
     */
    private boolean collectChanged;
    /**
     * Cover image kept once loading completes; sharing refuses to open its dialog while this is
     * null.
     */
    private Bitmap coverBitmap;
    private ShareDialog2 shareDialog;
    /**
     * Filled by the first teacher-info response; also gates the teacher video tap in onClick.
     */
    private TeacherInfo teacherInfo;
    // 由于有两个接口，该字段作为记录标识
    private int introStep;
    // 老师的微点数
    private int micCount;
    /**
     * Holds the error message of a failed collect or cancel request, shown as a toast by the
     * handler.
     */
    private String collectId;

    /**
     * Recommended classes appended by the 278 result; the adapter and onItemClick both index into
     * this same list.
     */
    private List<ChargeClass> allChargeClasses = new ArrayList<>();
    /**
     * Shared by the class date, closing date and date-range text, giving a four-digit year and dot
     * separators.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

    /**
     * Starts this screen without expecting a result; also used to open a tapped recommendation.
     */
    public static void start4(Context context, ChargeClass chargeClass) {
        Intent intent = new Intent(context, ChargeClassDetailActivity.class);
        intent.putExtra(EXTRA_CHARGE_CLASS, chargeClass);
        context.startActivity(intent);
    }

    /**
     * Opens the screen so the caller receives RESULT_OK with chargeClassId and editCollectStatus
     * extras when the collected state was toggled.
     */
    public static void startForResult(Activity activity, ChargeClass chargeClass, int requestCode) {
        Intent intent = new Intent(activity, ChargeClassDetailActivity.class);
        intent.putExtra(EXTRA_CHARGE_CLASS, chargeClass);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_class_detail);
        // Views must be looked up before initData, because initData writes into them and registers
        // request callbacks that touch them.
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.text_charge_class_detail);
        // The shared title-bar action button is reused here as the share button.
        shareButton = (TextView) findViewById(R.id.btn_common);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText(R.string.text_share);
        shareButton.setOnClickListener(this);
        classIcon = (ImageView) findViewById(R.id.iv_class_icon);
        classTitle = (TextView) findViewById(R.id.tv_class_title);
        classDate = (TextView) findViewById(R.id.tv_detail_class_date);
        closingDate = (TextView) findViewById(R.id.tv_detail_closing_date);
        classTime = (TextView) findViewById(R.id.tv_detail_class_time);
        stuContainer = findViewById(R.id.ll_stu_container);
        stuNumber = (TextView) findViewById(R.id.tv_stu_number);
        stuList = (RecyclerView) findViewById(R.id.recycler_stu_list);
        // Students show as one horizontal row; getStuIconCount decides how many avatars to request
        // so that row fills the screen width.
        LinearLayoutManager stuLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stuList.setLayoutManager(stuLayoutManager);
        schoolInfoButton = (TextView) findViewById(R.id.tv_look_school_info);
        schoolInfoButton.setOnClickListener(this);
        schoolPhone = (TextView) findViewById(R.id.tv_school_phone);
        schoolAddress = (TextView) findViewById(R.id.tv_school_address);
        courseIntro = (TextView) findViewById(R.id.tv_course_introduces);
        imageListContainer = (LinearLayout) findViewById(R.id.ll_image_list_container);
        recommendContainer = findViewById(R.id.ll_recommend_container);
        recommendList = (RecyclerView) findViewById(R.id.recycler_recommend_charge_class);
        // Recommendations show in a two-column vertical grid.
        GridLayoutManager recommendLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        recommendList.setLayoutManager(recommendLayoutManager);
        priceText = (TextView) findViewById(R.id.tv_charge_detail_price);
        findViewById(R.id.tv_customer_service).setOnClickListener(this);
        collectionButton = (TextView) findViewById(R.id.tv_collection);
        collectionButton.setOnClickListener(this);
        payOrderButton = (Button) findViewById(R.id.btn_pay_order);
        payOrderButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        userInfo = getCurrentUser();
        // Memory-cached options with loading and failure placeholders, reused for the cover,
        // detail images and teacher avatar.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.image_loading)
                .showImageOnFail(R.drawable.image_load_fail)
                .build();

        Intent intent = getIntent();
        if (null != intent) {
            chargeClass = (ChargeClass) intent.getSerializableExtra(EXTRA_CHARGE_CLASS);
            bindClassInfo();
            // Only the selected icon is set here; the unselected one is the layout default until a
            // cancel response replaces it.
            if (chargeClass.isColleced()) {
                collectionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect_pay_class_selected, 0, 0);
            }
            priceText.setText(buildPriceText());
            // Ordering is disabled when registration is switched off or canOrder fails, and the
            // button is greyed by swapping its background.
            if (!chargeClass.isRegEnable() || !canOrder()) {
                payOrderButton.setEnabled(false);
                payOrderButton.setBackgroundResource(R.drawable.bg_shape_color_acacac);
            }
            Logger.debug("-----------getIntroductionUserId = " + chargeClass.getIntroductionUserId());
            // Teacher views are looked up and shown only in this branch, so every later teacher
            // update depends on this id being positive.
            if (chargeClass.getIntroductionUserId() > 0) {
                initTeacherViews();
                // Marks that the next 290 result is the first of the two teacher-info requests;
                // see onTaskResult.
                introStep = 1;
                sendRequest(new TeacherInfoRequest(chargeClass.getIntroductionUserId()), this);
            }
        }
        priceText.setText(buildPriceText());
        // Without a picture list there is nothing to add below the course intro.
        if (null == chargeClass || TextUtils.isEmpty(chargeClass.getPicsDspt())) return;
        List<String> list = getPicList();
        long currentTimeMillis = System.currentTimeMillis();
        if (null != list && !list.isEmpty()) {
            // Each id becomes one inflated ImageView appended in list order; ids that are not all
            // digits still add a view but load no image.
            for (String pic : list) {
                ImageView view = createImageView(pic);
                imageListContainer.addView(view);
            }
        }
        Logger.debug("-----------time = " + (System.currentTimeMillis() - currentTimeMillis));
    }

    private ImageView createImageView(String picId) {
        ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_charge_class_image_list, imageListContainer, false);
        // Only purely numeric ids build a file URL; the digit pattern also matches an empty
        // string, which the emptiness check rules out first.
        if (!TextUtils.isEmpty(picId) && picId.matches("[0-9]*")) {
            String imageUrl = AppConfig.FILE_URL + "?file_id=" + picId;
            // The shared listener resizes each view to screen width once its bitmap arrives.
            ImageLoader.getInstance().displayImage(imageUrl, imageView, imageOptions, imageLoadListener);
        }
        return imageView;
    }

    // 获取需要展示的图片
    private List<String> getPicList() {
        // Split on commas, with trailing empty pieces dropped by String.split; for example
        // "12,,34" gives three entries, the middle one empty.
        String[] split = chargeClass.getPicsDspt().split(",");
        // The list is fixed-size and backed by the array, so callers may read but not add or
        // remove.
        List<String> tempList = Arrays.asList(split);
        Logger.debug("--------------tempList.size()) = " + tempList.size());
        return tempList;
    }

    private void initTeacherViews() {
        // Shows the teacher block and the teaching-features block, and wires the video cover tap.
        teacherContainer = findViewById(R.id.ll_teacher_container);
        teacherContainer.setVisibility(View.VISIBLE);
        teacherIcon = (ImageView) findViewById(R.id.iv_teacher_icon);
        teacherName = (TextView) findViewById(R.id.tv_teacher_name);
        teacherSchool = (TextView) findViewById(R.id.tv_tea_join_school_name);
        gradeAndSubject = (TextView) findViewById(R.id.tv_grade_and_subject);
        micNumber = (TextView) findViewById(R.id.tv_mic_number);
        teachingAge = (TextView) findViewById(R.id.tv_teaching_age);
        graduationSchool = (TextView) findViewById(R.id.tv_graduation_school);
        teacherProfiles = (ImageView) findViewById(R.id.iv_teacher_profiles);
        teacherProfiles.setOnClickListener(this);
        teachingFeaturesContainer = findViewById(R.id.ll_teaching_features_container);
        teachingFeaturesContainer.setVisibility(View.VISIBLE);
        teachingCharacteristic = (TextView) findViewById(R.id.tv_teaching_characteristic);
    }

    /**
     * True only while seats remain and registration has not closed; with a limit of 30 and 30
     * ordered it is false whatever the time.
     */
    private boolean canOrder() {
        return chargeClass.getOrderedNum() < chargeClass.getNumberLimit() &&
                System.currentTimeMillis() < chargeClass.getRegEndTime();
    }

    private void bindTeacherInfo() {
        // The avatar URL is built from the file id without checking it, unlike the cover which
        // falls back to a local drawable.
        String url = AppConfig.FILE_URL + "?file_id=" + teacherInfo.avatarFileId;
        ImageLoader.getInstance().displayImage(url, teacherIcon, imageOptions);
        // The nickname wins; the real name is used only when the nickname is empty.
        if (!TextUtils.isEmpty(teacherInfo.nickName)) {
            teacherName.setText(teacherInfo.nickName);
        } else {
            teacherName.setText(teacherInfo.realName);
        }
        gradeAndSubject.setText(getTeacherSubjectText());
        teacherSchool.setText(teacherInfo.schoolName);
        // An age of zero or below shows a fixed literal in place of the years; otherwise the count
        // gets a year suffix.
        if (teacherInfo.age <= 0) {
            teachingAge.setText(buildTwoLineText("保密", "教龄"));
        } else {
            teachingAge.setText(buildTwoLineText(String.valueOf(teacherInfo.age) + "年", "教龄"));
        }
        if (TextUtils.isEmpty(teacherInfo.schoolName)) {
            graduationSchool.setText(buildTwoLineText("保密", "毕业院校"));
        } else {
            graduationSchool.setText(buildTwoLineText(teacherInfo.schoolName, "毕业院校"));
        }
        teachingCharacteristic.setText(teacherInfo.feature);
    }

    /**
     * Joins stage and subject with a slash: both set gives "A/B", stage only gives "A/", subject
     * only gives "B", neither gives an empty string.
     */
    private String getTeacherSubjectText() {
        String gradeAndSubject = "";
        if (!TextUtils.isEmpty(teacherInfo.stageName)) {
            gradeAndSubject = teacherInfo.stageName + "/";
        }
        if (!TextUtils.isEmpty(teacherInfo.subjectName)) {
            gradeAndSubject += teacherInfo.subjectName;
        }
        return gradeAndSubject;
    }

    // 设置班级数据
    private void bindClassInfo() {
        // A positive cover id loads the remote cover and keeps the bitmap for sharing; otherwise a
        // bundled drawable is shown and coverBitmap stays null.
        if (chargeClass.getCover() > 0) {
            String imageUrl = AppConfig.FILE_URL + "?file_id=" + chargeClass.getCover();
            ImageLoader.getInstance().displayImage(imageUrl, classIcon, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    coverBitmap = loadedImage;
                }
            });
        } else {
            classIcon.setImageResource(R.drawable.mic_chemistry);
        }
        classTitle.setText(chargeClass.getName());
        schoolInfoButton.setText(chargeClass.getSchoolName());

        // Class time, date range and closing date are each dropped into a string resource format.
        classTime.setText(String.format(getString(R.string.text_class_start_end_time), chargeClass.getClassTime()));
        classDate.setText(String.format(getString(R.string.text_class_date),
                formatDateRange(chargeClass.getStartTime(), chargeClass.getEndTime())));
        closingDate.setText(String.format(getString(R.string.text_closing_date),
                dateFormat.format(new Date(chargeClass.getRegEndTime()))));

        // Phone, address and description replace layout defaults only when non-empty.
        if (!TextUtils.isEmpty(chargeClass.getTel())) {
            schoolPhone.setText(chargeClass.getTel());
        }
        if (!TextUtils.isEmpty(chargeClass.getAddress())) {
            schoolAddress.setText(chargeClass.getAddress());
        }
        if (!TextUtils.isEmpty(chargeClass.getDspt())) {
            courseIntro.setText(chargeClass.getDspt());
        }
        // Both requests use the current user's pupilId, so getCurrentUser must have returned a
        // user before bindClassInfo runs.
        sendRequest(new ChargeClassStuListRequest(userInfo.pupilId, chargeClass.getId(), getStuIconCount()), this);
        sendRequest(new ChargeClassByTypeRequest(userInfo.pupilId, chargeClass.getId()), this);
    }

    // 按屏幕宽度计算一行可展示的学生头像数量
    public int getStuIconCount() {
        // Screen width minus 30dp of margins, divided by 40dp per avatar; if those come to 90 and
        // 120 pixels on a 1080-pixel screen, (1080 - 90) / 120 gives 8 by integer division.
        int variableWidth = ClientApplication.getScreenWidth() - CommonUtils.dpToPx(30);
        int setWidth = CommonUtils.dpToPx(40);
        return variableWidth / setWidth;
    }

    // 获取售价
    private float getPrice() {
        // The price is stored in hundredths and divided by 100 with half-up rounding to two
        // places, so 1999 becomes 19.99 before turning into a float.
        BigDecimal priceDecimal = new BigDecimal(chargeClass.getRegPrice());
        BigDecimal rateDecimal = new BigDecimal(100);
        float priceValue = priceDecimal.divide(rateDecimal, 2, BigDecimal.ROUND_HALF_UP).floatValue();
        Logger.debug("-----------price Value = " + priceValue);
        return priceValue;
    }

    /**
     * Start and end are formatted separately and joined with a hyphen.
     */
    private String formatDateRange(long start, long end) {
        return dateFormat.format(new Date(start)) + "-" + dateFormat.format(new Date(end));
    }

    private CharSequence buildPriceText() {
        // Fills the resource with the price and the seats left, numberLimit minus orderedNum.
        String priceString = String.format(getResources().getString(
                R.string.text_price_and_spare_spots), getPrice(), chargeClass.getNumberLimit() - chargeClass.getOrderedNum());
        // The last occurrence of this character splits the text into price and seats parts; the
        // resource must contain it after index 0, or the span ranges below are invalid.
        int removeIndex = priceString.lastIndexOf("剩");
        SpannableStringBuilder ssb = new SpannableStringBuilder(priceString);
        // Index 0 gets 10dp, indices 1 up to the marker get 18dp, and the marker to the end gets a
        // grey colour at 12dp; with the marker at index 7 of a 12-character string, those ranges
        // are 0–1, 1–7 and 7–12.
        ssb.setSpan(new AbsoluteSizeSpan(CommonUtils.dpToPx(10)),
                0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(CommonUtils.dpToPx(18)),
                1, removeIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_clear_color_96)),
                removeIndex, priceString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(CommonUtils.dpToPx(12)),
                removeIndex, priceString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the same ids were registered in initViews and initTeacherViews.
        switch (v.getId()) {
            case R.id.btn_back:
                Intent backIntent = new Intent();
                // Extras are added only after a collection tap; otherwise the caller gets
                // RESULT_OK with an empty intent.
                if (collectChanged) {
                    backIntent.putExtra("editCollectStatus", chargeClass.isColleced());
                    backIntent.putExtra("chargeClassId", chargeClass.getId());
                }
                setResult(RESULT_OK, backIntent);
                finish();
                break;
            case R.id.btn_common:
                showShareDialog();
                break;
            case R.id.tv_collection:
                showLoading(true);
                // The request direction comes from the current flag, which only changes when a 282
                // or 284 result arrives, so taps during a pending request send the same operation
                // again.
                boolean isCollect = chargeClass.isColleced();
                collectChanged = true;
                sendRequest(isCollect
                        ? new AddOrCancelCollectClassRequest(userInfo.pupilId, chargeClass.getId(), COLLECT_CANCEL)
                        : new AddOrCancelCollectClassRequest(userInfo.pupilId, chargeClass.getId(), COLLECT_ADD), this);
                break;
            case R.id.btn_pay_order:
                // dataType 1 is passed with the class to the order screen.
                Intent intent = new Intent(this, PayOrderActivity.class);
                intent.putExtra(EXTRA_CHARGE_CLASS, chargeClass);
                intent.putExtra("dataType", 1);
                startActivity(intent);
                break;
            case R.id.tv_customer_service:
                // With a known account the class is sent as a custom P2P attachment and the chat
                // opens at once; otherwise the account is fetched first and handler case 288 does
                // the same work.
                if (!TextUtils.isEmpty(serviceUserId)) {
                    ChargeClassAttachment attachment = new ChargeClassAttachment(chargeClass);
                    IMMessage message = MessageBuilder
                            .createCustomMessage(serviceUserId, SessionTypeEnum.P2P, attachment);
                    message.setPushContent("收费班级");
                    NIMClient.getService(MsgService.class).sendMessage(message, false);
                    P2PMessageActivity.start(ChargeClassDetailActivity.this, serviceUserId, null, null);
                } else {
                    showLoading(true);
                    sendRequest(new ImAccidRequest(chargeClass.getConsultUserId()), this);
                }
                break;
            case R.id.tv_look_school_info:
                Intent schoolIntent = new Intent(this, PreviewSchoolHomePageActivity.class);
                // Opens the school home page in preview mode for this class's school.
                schoolIntent.putExtra("key_school_id", chargeClass.getSchoolId());
                schoolIntent.putExtra("key_is_from_public_detail", true);
                startActivity(schoolIntent);
                break;
            case R.id.iv_teacher_profiles:
                // The tap does nothing until teacher info with a video id has arrived.
                if (null != teacherInfo && !TextUtils.isEmpty(teacherInfo.videoDescribeId)) {
                    MediaPlayActivity.start(this, teacherInfo.videoDescribeId);
                }
                break;
            default:
                break;
        }
    }

    private void showShareDialog() {
        // When the cover has not loaded yet, loading starts again, but it completes
        // asynchronously, so this tap still hits the null check below and only a later tap can
        // share.
        if (null == coverBitmap && chargeClass.getCover() > 0) {
            String imageUrl = String.format(AppConfig.FILE_URL_FORMAT, chargeClass.getCover());
            ImageLoader.getInstance().displayImage(imageUrl, classIcon, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    coverBitmap = loadedImage;
                }
            });
        }
        if (null == coverBitmap) {
            showToast(getString(R.string.text_share_no_bitmap_tips));
            return;
        }
        // The dialog and its params are built once, capturing the cover bitmap and link as they
        // stand at the first successful tap.
        if (null == shareDialog) {
            shareDialog = new ShareDialog2(this) {
                @Override
                protected List<ShareItem> getShareItems() {
                    ArrayList<ShareItem> itemList = new ArrayList<>();
                    itemList.add(ShareChannel.WECHAT);
                    itemList.add(ShareChannel.WECHAT_MOMENTS);
                    itemList.add(ShareChannel.QQ);
                    itemList.add(ShareChannel.QZONE);
                    return itemList;
                }
            };
            // Title is the class name, the link carries the class id and a download flag, and the
            // image comes from the bitmap rather than a file path.
            ShareDialog2.ShareParams params = new ShareDialog2.ShareParams();
            params.title = chargeClass.getName();
            params.content = getString(R.string.text_share_fee_class_tips);
            params.bitmap = coverBitmap;
            params.targetUrl = String.format(Locale.getDefault(), AppConfig.SERVER + "/resources/feeClass/index.html?feeClassId=%d&downloadFlag=%s", chargeClass.getId(), getString(R.string.share_download_flag));
            params.imageUrl = String.format(Locale.getDefault(), AppConfig.FILE_URL_FORMAT, chargeClass.getCover());
            params.useImagePath = false;
            shareDialog.setShareParams(params);
        }
        shareDialog.show();
    }

    /**
     * 按屏幕宽度调整图片列表中图片的尺寸
     */
    private static class CoverSizeListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed or empty load leaves the view at its inflated size.
            if (null == loadedImage) return;
            ImageView imageView = (ImageView) view;
            if (null != imageView) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // The cast holds because createImageView inflates with the LinearLayout container
                // as parent, which gives LinearLayout params.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
                layoutParams.width = ClientApplication.getScreenWidth() - CommonUtils.dpToPx(30);
                imageView.setPadding(0, 10, 0, 0);
                // Height keeps the bitmap's aspect ratio at the new width; a 600 by 400 bitmap at
                // width 990 gets height 990 / 600 * 400 = 660.
                layoutParams.height = (int) (layoutParams.width / (float) loadedImage.getWidth() * loadedImage.getHeight());
                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * One stateless listener instance shared by every detail image.
     */
    private ImageLoadingListener imageLoadListener = new CoverSizeListener();

    @Override
    public void onItemClick(int position) {
        // The position indexes allChargeClasses, the list the recommendation adapter was built
        // from.
        start4(this, allChargeClasses.get(position));
    }

    /**
     * 上下两行的文字，标题在上，内容在下，标题着色
     *
     * @param first  下方的内容文字
     * @param second 上方的标题文字
     * @return 处理后的文本
     */
    private CharSequence buildTwoLineText(String first, String second) {
        // The title comes first, a newline, then the content; only the title's characters get the
        // colour span, so ("12", "Title") colours indices 0–5 of "Title\n12".
        StringBuilder builder = new StringBuilder(second);
        builder.append("\n");
        builder.append(first);
        SpannableStringBuilder ssb = new SpannableStringBuilder(builder);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_2b)),
                0, second.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Created on the activity's main thread, so every view update posted here runs there whatever
     * thread delivered the request result.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading indicator is hidden for every message, including codes with no case
            // below such as 289, 291, 293 and 301.
            showLoading(false);
            switch (msg.what) {
                case 300:
                    // No avatars means the strip stays hidden; the count shown is orderedNum, not
                    // the size of the avatar list.
                    if (stuNames == null || stuNames.isEmpty()) return;
                    stuContainer.setVisibility(View.VISIBLE);
                    stuNumber.setText(String.format(getString(R.string.text_count_lecture_stu_number), chargeClass.getOrderedNum()));
                    // The adapter is attached only once; later 300 results do not rebind the list.
                    if (stuAdapter == null) {
                        stuAdapter = new StudentAvatarAdapter(ChargeClassDetailActivity.this, stuNames);
                        stuList.setAdapter(stuAdapter);
                    }
                    break;
                // Both failure codes show the stored error text and leave the collected flag
                // unchanged.
                case 283:
                    showToast(collectId);
                    break;
                case 285:
                    showToast(collectId);
                    break;
                case 282:
                    // Success codes set the flag and the icon together, so the back result reports
                    // the state the user last saw.
                    chargeClass.setColleced(true);
                    collectionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect_pay_class_selected, 0, 0);
                    break;
                case 284:
                    chargeClass.setColleced(false);
                    collectionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect_pay_class_n, 0, 0);
                    break;
                case 288:
                    // Runs after the account lookup; an empty account leaves the user on this
                    // screen with no message sent.
                    if (!TextUtils.isEmpty(serviceUserId)) {
                        ChargeClassAttachment attachment = new ChargeClassAttachment(chargeClass);
                        IMMessage message = MessageBuilder
                                .createCustomMessage(serviceUserId, SessionTypeEnum.P2P, attachment);
                        message.setPushContent("收费班级");
                        NIMClient.getService(MsgService.class).sendMessage(message, false);
                        P2PMessageActivity.start(ChargeClassDetailActivity.this, serviceUserId, null, null);
                    }
                    break;
                case 290:
                    // Teacher info may still be null here, yet micCount is applied on its own, and
                    // micNumber exists only when initTeacherViews ran.
                    if (teacherInfo != null) {
                        bindTeacherInfo();
                    }
                    // A count of zero or below leaves the mic field at its layout default.
                    if (micCount > 0) {
                        micNumber.setText(buildTwoLineText(String.valueOf(micCount), getString(R.string.text_mic_number)));
                    }
                    break;
                case 292:
                    // The cover URL travels in msg.obj from the video-info result; this view
                    // exists because the video request follows teacher info.
                    teacherProfiles.setVisibility(View.VISIBLE);
                    String coverImageUrl = (String) msg.obj;
                    ImageLoader.getInstance().displayImage(coverImageUrl, teacherProfiles);
                    break;
                case 278:
                    recommendContainer.setVisibility(View.VISIBLE);
                    // A new adapter is built for each 278 message over the shared, growing
                    // allChargeClasses list.
                    recommendAdapter = new RecommendChargeClassAdapter(ChargeClassDetailActivity.this, allChargeClasses);
                    recommendAdapter.setItemClickListener(ChargeClassDetailActivity.this);
                    recommendList.setAdapter(recommendAdapter);
                    break;
            }
        }
    };

    @Override
    public void onTaskResult(int taskCode, BaseRequest request) {
        // Stores each result's payload in a field before posting, so handleMessage reads the
        // fields rather than the request.
        switch (taskCode) {
            case 300:
                // The type check guards the cast; a 300 result of another type still posts 300,
                // and the handler then sees the previous stuNames.
                if (request instanceof ChargeClassStuListRequest) {
                    stuNames = ((ChargeClassStuListRequest) request).getHeaderUrls();
                }
                uiHandler.sendEmptyMessage(300);
                break;
            case 282:
                uiHandler.sendEmptyMessage(282);
                break;
            case 284:
                uiHandler.sendEmptyMessage(284);
                break;
            case 288:
                if (request instanceof ImAccidRequest) {
                    ImAccidRequest imAccidRequest = (ImAccidRequest) request;
                    serviceUserId = imAccidRequest.getAccid();
                }
                uiHandler.sendEmptyMessage(288);
                break;
            case 289:
                uiHandler.sendEmptyMessage(289);
                break;
            case 290:
                // Both teacher-info requests report code 290; the first stores teacherInfo, may
                // request video info, and sends the second request with the extra argument 1.
                if (introStep == 1) {
                    teacherInfo = ((TeacherInfoRequest) request).getTeacherInfo();
                    if (!TextUtils.isEmpty(teacherInfo.videoDescribeId)) {
                        Logger.debug("------------videoDescribeId = " + teacherInfo.videoDescribeId);
                        sendRequest(new GetVideoInfoTask(teacherInfo.videoDescribeId), this);
                    } else {
                        Logger.debug("-------------videoDescribeId == null ");
                    }
                    // introStep becomes 2 before the check below, so the first response also sets
                    // micCount, and the second response then overwrites it with its own course
                    // count.
                    sendRequest(new TeacherInfoRequest(chargeClass.getIntroductionUserId(), 1), this);
                    introStep = 2;
                }
                if (introStep == 2) {
                    micCount = ((TeacherInfoRequest) request).getCourseNum();
                }
                // Posted after each 290 result, so the teacher block is bound twice when both
                // responses arrive.
                uiHandler.sendEmptyMessage(290);
                break;
            case 291:
                uiHandler.sendEmptyMessage(291);
                break;
            case 292:
                // Only a GetVideoInfoTask result posts; its cover URL rides in the message object.
                if (request instanceof GetVideoInfoTask) {
                    Message message = Message.obtain();
                    message.what = 292;
                    message.obj = ((GetVideoInfoTask) request).getCoverImage();
                    uiHandler.sendMessage(message);
                }
                break;
            case 293:
                uiHandler.sendEmptyMessage(293);
                break;
            case 301:
                uiHandler.sendEmptyMessage(301);
                break;
            case 278:
                if (request instanceof ChargeClassByTypeRequest) {
                    List<ChargeClass> list = ((ChargeClassByTypeRequest) request).getChargeClasses();
                    // An empty or missing list returns without posting, so the recommendation
                    // block stays hidden.
                    if (null == list || list.isEmpty()) return;
                    allChargeClasses.addAll(list);
                    Logger.debug("---------chargeList.size() = " + allChargeClasses.size());
                    uiHandler.sendEmptyMessage(278);
                }
                break;
            case 283:
                if (request instanceof AddOrCancelCollectClassRequest) {
                    // Both failure codes copy the request's error message into collectId for the
                    // toast.
                    collectId = ((AddOrCancelCollectClassRequest) request).getErrorMessage();
                }
                uiHandler.sendEmptyMessage(283);
                break;
            case 285:
                if (request instanceof AddOrCancelCollectClassRequest) {
                    collectId = ((AddOrCancelCollectClassRequest) request).getErrorMessage();
                }
                uiHandler.sendEmptyMessage(285);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent();
        // Mirrors the back button: extras only after a collection tap, and RESULT_OK is set before
        // the default back handling finishes the activity.
        if (collectChanged) {
            backIntent.putExtra("chargeClassId", chargeClass.getId());
            backIntent.putExtra("editCollectStatus", chargeClass.isColleced());
        }
        setResult(RESULT_OK, backIntent);
        super.onBackPressed();
    }
}
