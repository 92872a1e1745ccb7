/*
 * Shows a micro course's details (title, creator, subject path, description, price and up to three
 * topic images) inside a scroll view that can report its scrolling to the host activity.
 * onCreateView inflates the layout and, when the host implements ObservableScrollViewCallbacks,
 * restores a saved scroll offset and forwards scroll events to it. onActivityCreated captures the
 * activity, binds every view and sizes the bottom padding. setCourseInfo then either fills the
 * views from the given info or, lacking info, sends a MicroInfoRequest for the course id in the
 * arguments. Clicks on a topic image open a full-screen preview of the matching question id.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.LargeImagePreviewActivity;
import com.pridevio.common.AppConfig;
import com.pridevio.common.Event;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.TeacherInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.MicroInfoRequest;
import com.pridevio.player.DownloadService;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.BitmapCache;
import com.pridevio.view.CircleImageView;

import java.util.HashMap;

/**
 * initViews casts the host to MediaPlayActivityForMicroCourse, so the fragment may only be
 * attached to that activity type; any other host throws ClassCastException in onActivityCreated.
 */
public class MicroCourseDescriptionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key holding a vertical scroll offset in pixels; onCreateView scrolls back to it
     * after the first layout.
     */
    static public final String SCROLL_Y_ARG = "ARG_SCROLL_Y";
    static public final String COURSE_INFO_ARG = "course_info";
    static public final String MIC_NUMBER_ARG = "micNumber";
    /**
     * Argument key read by setCourseInfo only when it receives no info object; only values above
     * zero lead to a request.
     */
    static public final String COURSE_ID_ARG = "course_id";
    private TextView creatorNameView;
    private Intent intent;
    private int scrollOffset;
    private TextView titleView;
    private TextView creatorSchoolView;
    private TextView subjectKnowledgeView;
    private TextView descriptionView;
    private TextView priceView;
    private CircleImageView teacherIconView;
    private Bitmap bitmap;
    /**
     * Created in initViews with its cache directory set right away, so it is null until
     * onActivityCreated has run.
     */
    private BitmapCache pageAnalytics;
    private LinearLayout topicViewLayout;
    private ImageView topicImageView1;
    private ImageView topicImageView2;
    private ImageView topicImageView3;
    private View rootView;
    private View titleLayout;
    private RelativeLayout contentLayout;
    private View paddingLayout;
    private ImageView videoOneView;
    private ImageView videoTwoView;
    private ImageView videoThreeView;
    private MicroCourseInfo courseInfo;
    /**
     * Static, so one map is shared by every instance of this fragment and outlives any single
     * instance, keyed by String.
     */
    public static HashMap<String, com.bokecc.sdk.mobile.b.b> downloadInfoMap = new HashMap<String, com.bokecc.sdk.mobile.b.b>();
    private static final int REQUEST_CODE = 1;
    DownloadService.DownloadBinder downloadServiceBinder;
    private TextView downloadVideoView;
    private TeacherInfo userInfo;
    private FragmentActivity activity;
    private float lastTouchY;
    /**
     * Filled in onActivityCreated from the device's ViewConfiguration; stays 0 before then.
     */
    private int touchSlop;
    private DownloadErrorReceiver receiver;
    private boolean hasAdvertise;
    /**
     * Built in initViews; loadTopicImages relies on it, so course info must not be applied before
     * the views are bound.
     */
    private DisplayImageOptions displayOptions;
    /**
     * One listener instance is shared by every topic image load; it holds no per-image state, so
     * sharing is fine.
     */
    private ImageLoadingListener loadingListener = new ScaleImageListener();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * must stay; data arrives through arguments and setCourseInfo instead.
     */
    public MicroCourseDescriptionFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; initViews looks up every child from this root later, so it
        // must be set here before onActivityCreated runs.
        rootView = inflater.inflate(R.layout.fragment_micro_course_description, null);
        final ObservableScrollView scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll);
        Activity parentActivity = getActivity();
        // The scroll wiring applies only when the host implements the callbacks interface;
        // otherwise the scroll view works on its own and any saved offset is ignored.
        if (parentActivity instanceof com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks) {
            final int scrollY;
            // Restore the scroll position once the layout is done
            Bundle args = getArguments();
            if (args != null && args.containsKey(SCROLL_Y_ARG)) {
                scrollY = args.getInt(SCROLL_Y_ARG, 0);
                // Deferred until the first global layout because before it the content has no
                // height and scrollTo would clamp; e.g. an offset of 300 applied to an unmeasured
                // view would stay at 0.
                com.github.ksoichiro.android.observablescrollview.ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, scrollY);
                    }
                });
            }
            // The activity's root view group may take over touches from this scroll view, so
            // dragging can move the host's header as well as the list.
            scrollView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.root));
            scrollView.setScrollViewCallbacks((com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks) parentActivity);
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // Must run after activity is set, because BitmapCache, the host cast and the later Toast
        // all use it.
        initViews();
    }

    private void initViews() {
        pageAnalytics = new BitmapCache(activity);
        pageAnalytics.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
        creatorNameView = (TextView) rootView.findViewById(R.id.course_create_name);
        creatorSchoolView = (TextView) rootView.findViewById(R.id.course_creater_school);
        titleView = (TextView) rootView.findViewById(R.id.course_title);
        titleLayout = rootView.findViewById(R.id.couse_title_layout);
        subjectKnowledgeView = (TextView) rootView.findViewById(R.id.course_subject_knowledge);
        descriptionView = (TextView) rootView.findViewById(R.id.description);
        priceView = (TextView) rootView.findViewById(R.id.course_price);
        teacherIconView = (CircleImageView) rootView.findViewById(R.id.iv_teacher_icon);
        teacherIconView.setOnClickListener(this);
        topicViewLayout = (LinearLayout) rootView.findViewById(R.id.topic_view_layout);
        topicImageView1 = (ImageView) rootView.findViewById(R.id.topic_view01);
        topicImageView1.setOnClickListener(this);
        topicImageView2 = (ImageView) rootView.findViewById(R.id.topic_view02);
        topicImageView2.setOnClickListener(this);
        topicImageView3 = (ImageView) rootView.findViewById(R.id.topic_view03);
        topicImageView3.setOnClickListener(this);
        videoOneView = (ImageView) rootView.findViewById(R.id.video_one);
        videoOneView.setOnClickListener(this);
        videoTwoView = (ImageView) rootView.findViewById(R.id.video_two);
        videoTwoView.setOnClickListener(this);
        videoThreeView = (ImageView) rootView.findViewById(R.id.video_three);
        videoThreeView.setOnClickListener(this);
        downloadVideoView = (TextView) rootView.findViewById(R.id.download_video);
        downloadVideoView.setOnClickListener(this);

        // Images are cached in memory and on disk, and EXIF orientation is honoured when decoding.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();

        paddingLayout = rootView.findViewById(R.id.padding_layout);
        // Applies the host's current advertisement state once; the host can call
        // updatePaddingHeight again when that state changes.
        updatePaddingHeight(((MediaPlayActivityForMicroCourse) activity).advertisementShown);
    }

    /**
     * Safe to call before the views exist: it returns early while paddingLayout or its params are
     * null. Priority order: the isHideBottomView argument forces height 0; otherwise the
     * advertisement dimension is used when showAdvertise is true, else the titles dimension.
     */
    public void updatePaddingHeight(boolean showAdvertise) {
        if (paddingLayout == null || paddingLayout.getLayoutParams() == null) {
            return;
        }
        Logger.debug("MicroCourseDescriptionFragment--showAdvertise=" + (((MediaPlayActivityForMicroCourse) activity).advertisementShown));
        ViewGroup.LayoutParams params = paddingLayout.getLayoutParams();

        Bundle args = getArguments();
        boolean hideBottomView = false;
        if (args != null) {
            hideBottomView = args.getBoolean("isHideBottomView", false);
        }

        if (hideBottomView) {
            params.height = 0;
        } else if (showAdvertise) {
            params.height = (int) getResources().getDimension(R.dimen.micro_course_tab_height_width_adver);
        } else {
            params.height = (int) getResources().getDimension(R.dimen.mic_course_titles_height);
        }
        paddingLayout.setLayoutParams(params);
    }

    /**
     * Does nothing at all when the fragment has no arguments. Touches the bound views, so it must
     * be called after onActivityCreated. With null info, a missing id (default -1) or an id of 0
     * shows a toast instead of requesting.
     */
    public void setCourseInfo(MicroCourseInfo courseInfo) {
        Bundle args = getArguments();
        if (args != null) {
            this.courseInfo = courseInfo;
            if (this.courseInfo != null) {
                buildCourseInfo();
            } else {
                int courseId = args.getInt(COURSE_ID_ARG, -1);
                if (courseId > 0) {
                    // The fragment itself is handed to executeRequest together with the request
                    // built from the course id.
                    executeRequest(new MicroInfoRequest(-1, 2, courseId), this);
                } else {
                    Toast.makeText(activity, "微课不存在", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Only the three topic images are handled here; clicks on the teacher icon, the video
        // views and the download label fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.topic_view01:
                // Each topic view maps to the same position in the comma-separated id list; e.g.
                // "11,22,33" sends "22" for the second view. loadTopicImages shows a view only
                // when its index exists.
                openImagePreview(courseInfo.questionIds.split(",")[0]);
                break;
            case R.id.topic_view02:
                openImagePreview(courseInfo.questionIds.split(",")[1]);
                break;
            case R.id.topic_view03:
                openImagePreview(courseInfo.questionIds.split(",")[2]);
                break;
            default:
                break;
        }
    }

    /**
     * Empty ids are ignored. The raw question id is passed under the image_url extra, together
     * with a fromCuoTiBao flag, and LargeImagePreviewActivity works with it from there.
     */
    private void openImagePreview(String questionId) {
        if (!TextUtils.isEmpty(questionId)) {
            Intent intent = new Intent(activity, LargeImagePreviewActivity.class);
            intent.putExtra("image_url", questionId);
            intent.putExtra("fromCuoTiBao", true);
            startActivity(intent);
        }
    }

    private void buildCourseInfo() {
        Logger.debug("--MicroCourseDetailActivity--buildCourseInfo--mMicroCourseInfo=" + courseInfo);
        if (courseInfo != null) {
            Logger.debug("--MicroCourseDetailActivity--buildCourseInfo--headUrlId=" + courseInfo.headUrlId + ",sendUserSchool=" + courseInfo.sendUserSchool);
            // The name is written only when non-empty, so the layout's default text stays
            // otherwise; the school is set even when empty.
            if (!TextUtils.isEmpty(courseInfo.sendUserName)) {
                creatorNameView.setText(courseInfo.sendUserName);
            }
            titleView.setText(courseInfo.title);
            creatorSchoolView.setText(courseInfo.sendUserSchool);


            if (courseInfo.headUrlId > 0 || courseInfo.userId <= 0) {
            }
            // Builds a slash-separated path from the subject and each knowledge point; e.g.
            // subjectName "Math" with knowledgePoint "Algebra,Linear" gives "Math/Algebra/Linear",
            // and a single point "Geometry" gives "Math/Geometry".
            String subject = courseInfo.subjectName;
            if (!TextUtils.isEmpty(courseInfo.knowledgePoint)) {
                String[] knowledges = null;
                if (courseInfo.knowledgePoint.contains(",")) {
                    knowledges = courseInfo.knowledgePoint.split(",");
                    for (int i = 0; i < knowledges.length; i++) {
                        subject += "/" + knowledges[i];
                    }
                } else {
                    subject += "/" + courseInfo.knowledgePoint;
                }
            }
            subjectKnowledgeView.setText(subject);

            // The trimmed description is shown first; the placeholder text below replaces it only
            // when the description is blank and there are no topic images either, since those
            // images can stand in for a description.
            descriptionView.setText(courseInfo.description.trim());
            Logger.debug("--buildCourseInfo--description=" + courseInfo.description);
            Logger.debug("--buildCourseInfo--questionIds=" + courseInfo.questionIds);
            if (!TextUtils.isEmpty(courseInfo.description)) {
                Logger.debug("--buildCourseInfo--length=" + courseInfo.description.length());
            }
            if (TextUtils.isEmpty(courseInfo.description.trim()) && TextUtils.isEmpty(courseInfo.questionIds)) {
                descriptionView.setText("暂无微课描述");
            }
            // The price is joined to a yuan sign as it stands, with no formatting of decimals.
            priceView.setText("¥" + courseInfo.price);

            // With no question ids the whole topic row is hidden rather than left as empty image
            // slots.
            if (!TextUtils.isEmpty(courseInfo.questionIds)) {
                loadTopicImages(courseInfo.questionIds);
            } else {
                topicViewLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Each id becomes a download URL of the form FILE_DOWNLOAD_URL?file_id=<id>, loaded
     * asynchronously into its topic view. One, two or three ids are handled; with four or more ids
     * neither branch runs, so nothing is loaded and visibilities are left as they were.
     */
    private void loadTopicImages(String questionIds) {
        String[] questonIdArray;
        String url;
        if (!TextUtils.isEmpty(questionIds)) {
            if (questionIds.contains(",")) {
                questonIdArray = questionIds.split(",");

                // Two ids fill the first two views and hide the third.
                if (questonIdArray.length == 2) {
                    url = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + questonIdArray[0];
                    ImageLoader.getInstance().displayImage(url, topicImageView1, displayOptions, loadingListener);
                    topicImageView1.setVisibility(View.VISIBLE);
                    url = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + questonIdArray[1];
                    ImageLoader.getInstance().displayImage(url, topicImageView2, displayOptions, loadingListener);
                    topicImageView2.setVisibility(View.VISIBLE);
                    topicImageView3.setVisibility(View.GONE);
                } else if (questonIdArray.length == 3) {
                    url = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + questonIdArray[0];
                    ImageLoader.getInstance().displayImage(url, topicImageView1, displayOptions, loadingListener);
                    topicImageView1.setVisibility(View.VISIBLE);
                    url = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + questonIdArray[1];
                    ImageLoader.getInstance().displayImage(url, topicImageView2, displayOptions, loadingListener);
                    topicImageView2.setVisibility(View.VISIBLE);
                    url = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + questonIdArray[2];
                    ImageLoader.getInstance().displayImage(url, topicImageView3, displayOptions, loadingListener);
                    topicImageView3.setVisibility(View.VISIBLE);
                }
            } else {
                // A single id with no comma, e.g. "42", loads FILE_DOWNLOAD_URL?file_id=42 into
                // the first view and hides the other two.
                url = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + questionIds;
                Logger.debug("zhangsan------------url:" + questionIds);
                ImageLoader.getInstance().displayImage(url, topicImageView1, displayOptions, loadingListener);
                topicImageView1.setVisibility(View.VISIBLE);
                topicImageView2.setVisibility(View.GONE);
                topicImageView3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns download error broadcasts into short toasts; only the three SDK error codes checked
     * here produce a message.
     */
    private class DownloadErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the value used when the broadcast carries no errorCode extra, and it matches
            // none of the branches, so such a broadcast shows nothing.
            int errorCode = intent.getIntExtra("errorCode", -1);
            if (errorCode == ErrorCode.NETWORK_ERROR.Value()) {
                Toast.makeText(context, "网络异常，请检查", Toast.LENGTH_SHORT).show();
            } else if (errorCode == ErrorCode.PROCESS_FAIL.Value()) {
                Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
            } else if (errorCode == ErrorCode.INVALID_REQUEST.Value()) {
                Toast.makeText(context, "下载失败，请检查帐户信息", Toast.LENGTH_SHORT).show();
            }
        }

    }

    // Scales the loaded image to the screen width while keeping its aspect ratio
    private static class ScaleImageListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Resizes only views that have not been laid out yet (height 0 or less), so a view
                // that already has a height keeps it on later loads.
                if (imageView != null && imageView.getHeight() <= 0) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    // The width leaves 31dp of margin; e.g. on a 1080px-wide screen where
                    // dpToPx(31) gives 93, the width is 987.
                    layoutParams.width = ClientApplication.getScreenWidth() - CommonUtils.dpToPx(31);
                    // Dividing as float before multiplying keeps the aspect ratio; e.g. width 987
                    // with a 500x250 image gives 493.5, truncated to 493.
                    layoutParams.height = (int) ((float) layoutParams.width / loadedImage.getWidth() * loadedImage.getHeight());
                    imageView.setLayoutParams(layoutParams);
                }
            }

        }
    }
}
