/*
 * Searches by a keyword taken from the launching intent and shows two kinds of result in one
 * ListView: topics and micro courses, switched with two radio buttons. loadData sends both
 * requests. onTaskResult stores each full result list and forwards the task id to the handler,
 * whose handleMessage copies a first page into the displayed list and refreshes that list's
 * adapter. Each list keeps its own offset, so load-more appends the next 5 topics or 10 courses
 * from memory without sending a new request. A course listener, registered in onCreate and removed
 * in onDestroy, rebuilds the course list from its first page while courses are on screen.
 */
package com.pridevio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pridevio.adapter.TodayTopicAdapter;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.AppConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.request.MicroInfoRequest;
import com.pridevio.request.TopicQueryRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.database.MicroCourseManager;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.SwipeRefreshLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 搜索内容界面
 */
public class SearchContentByKnowledgeActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnLoadMoreListener {

    /**
     * Keys accepted by getDividerHeight; any other value yields a divider height of 0.
     */
    private final static int TYPE_TOPIC = 1;
    private final static int TYPE_MICRO_COURSE = 2;

    private TextView backButton;
    private TextView titleText;

    private RadioButton topicRadio;
    private RadioButton microCourseRadio;

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private TodayTopicAdapter topicAdapter;
    /**
     * Full topic result from the last TopicQueryRequest. displayedTopics is the prefix handed to
     * topicAdapter, and topicOffset is the index of the next topic to copy into it.
     */
    private List<CreateTopicInfo> topics;
    private List<CreateTopicInfo> displayedTopics = new ArrayList<>();
    private int topicOffset = 0;

    private MicroCourseAdapter microCourseAdapter;
    /**
     * Same scheme as the topic fields: the full course result, the shown prefix and the next index
     * to copy, paged ten at a time.
     */
    private List<MicroCourseInfo> microCourses;
    private List<MicroCourseInfo> displayedMicroCourses = new ArrayList<>();
    private int microCourseOffset = 0;

    private View emptyView;
    /**
     * Set to true in initData and flipped by the radio buttons; item clicks, load-more and the
     * course listener all branch on it.
     */
    private boolean topicMode; // true-查看题目列表 false-查看微课程列表

    private UserInfo user;
    /**
     * Written by onTaskResult for task 295 and read when the handler shows its toast.
     */
    private String errorMessage;

    private List<String> subjectNames = Arrays.asList("语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史", "地理", "托福", "雅思");
    private Dialog loadingDialog;

    /**
     * 微课程信息监听
     */
    private MicroCourseManager.MicroCourseListener microCourseListener = new MicroCourseManager.MicroCourseListener() {
        @Override
        public void onCourseDeleted(MicroCourseInfo course) {
            // The course list is only touched while it is on screen; in topic mode the event is
            // ignored and microCourses keeps the course.
            if (!topicMode) {
                removeMicroCourse(course);
            }
        }

        @Override
        public void onCourseAdded(MicroCourseInfo course) {
            // An added course is handled the same way as a deleted one: if its id is already in
            // microCourses, that entry is removed and the list is rebuilt.
            if (!topicMode) {
                removeMicroCourse(course);
            }
        }

        @Override
        public void onCourseChanged(MicroCourseInfo course) {

        }
    };

    /** 从列表中移除指定的微课程，找到时刷新列表 */
    private void removeMicroCourse(MicroCourseInfo course) {
        if (microCourses != null && microCourses.size() > 0) {
            for (Iterator<MicroCourseInfo> iterator = microCourses.iterator(); iterator.hasNext();) {
                MicroCourseInfo info = iterator.next();
                if (info.courseId == course.courseId) {
                    // Removing through the iterator keeps the loop valid; calling List.remove
                    // inside the loop would make the next call to next() throw
                    // ConcurrentModificationException.
                    iterator.remove();
                    // 刷新微课程列表
                    displayedMicroCourses.clear();
                    // Paging restarts at the first page: with 30 courses shown and one removed,
                    // only indexes 0 to 9 of the remaining 29 are copied back, so a user who had
                    // paged three times sees one page again.
                    microCourseOffset = 0;
                    appendMicroCourses();
                    // notifyDataSetChanged is enough here without setData, because once a 205
                    // result has been handled the adapter holds displayedMicroCourses itself.
                    microCourseAdapter.notifyDataSetChanged();
                    // Stops at the first match, so one event removes at most one entry.
                    return;
                }
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the activity. onTaskResult sends task ids here so that list and dialog updates
     * run in handleMessage. Cases 294 to 296 close the loading dialog shown by loadData.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 294: // 题目请求成功
                    dismissLoadingDialog();
                    // topicOffset is still 0 at this point, so this copies the first page of up to
                    // five topics.
                    showMoreTopics();
                    topicAdapter.notifyDataSetChanged();
                    break;
                case 295: // 题目请求失败
                    dismissLoadingDialog();
                    Toast.makeText(SearchContentByKnowledgeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 296: // 题目数据为空
                    dismissLoadingDialog();
                    Toast.makeText(SearchContentByKnowledgeActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                    break;
                case 205:  // 消息处理：微课程信息请求成功
                    // setData hands the adapter the displayedMicroCourses list itself, so pages
                    // appended later show after a notify.
                    appendMicroCourses();
                    microCourseAdapter.setData(displayedMicroCourses);
                    break;
                // Task 206, which onTaskResult also forwards, and any other id fall through here
                // and change nothing.
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_content_by_knowledge);
        initViews();
        initData();
        // Paired with removeListener in onDestroy, so listener registration brackets the
        // activity's life.
        MicroCourseManager.getInstance().addListener(microCourseListener);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void initViews() {
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        // The back button and both radio buttons all go to onClick, which switches on the view id.
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("搜索");

        topicRadio = (RadioButton) findViewById(R.id.rb_topic);
        topicRadio.setOnClickListener(this);
        microCourseRadio = (RadioButton) findViewById(R.id.rb_micro_course);
        microCourseRadio.setOnClickListener(this);

        emptyView = findViewById(R.id.empty_view_layout);

        listView = (ListView) findViewById(R.id.lsv_topic_and_micro_course);
        // The empty view appears whenever the current adapter reports zero rows, for example the
        // course adapter before any 205 result, since its getCount returns 0 for a null list.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Only load-more is wired; onLoadMore appends the next page of whichever list is shown.
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        refreshLayout.setLoadMoreEnabled(true);
    }

    @Override
    public void initData() {
        // With a null user, loadData sends nothing and both lists stay empty.
        user = ClientApplication.getInstance().getSessionManager().getLoginUser((Context) this);
        // Requests go out before the adapters are built, and handleMessage uses both adapters, so
        // both must exist before any result message is handled.
        loadData();

        topicAdapter = new TodayTopicAdapter(this, displayedTopics);
        topicAdapter.showAnswerLayout();
        listView.setDividerHeight(getDividerHeight(TYPE_TOPIC));
        listView.setAdapter(topicAdapter);
        // Pauses image loading while the list scrolls or flings and resumes it when scrolling
        // stops.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        microCourseAdapter = new MicroCourseAdapter(this);

        topicMode = true;
    }

    /** 按关键字加载微课程和题目数据 */
    private void loadData() {
        String keyword = getIntent().getStringExtra("keyword");
        if (user != null) {
            // One dialog covers both requests; only the topic result cases in handleMessage
            // dismiss it.
            showLoadingDialog();
            // 加载微课程数据
            MicroInfoRequest ltRequest = new MicroInfoRequest(user.pupilId, 5, 0);
            ltRequest.setKeyword(keyword);
            sendRequest(ltRequest, this);
            // 加载题目数据，关键字为科目名称时改用科目类型
            List<SubjectInfo> subjectInfoList = AppPreferences.getInstance().getSubjectInfos();
            // The topic query takes a subject code where it can: if the keyword equals a stored
            // subjectName, that entry's subjectType is sent instead; otherwise the raw keyword is
            // sent. Only the first matching subject is used.
            String subject = keyword;
            if (subjectInfoList != null && subjectInfoList.size() > 0) {
                int size = subjectInfoList.size();
                for (int i = 0; i < size; i++) {
                    SubjectInfo info = subjectInfoList.get(i);
                    if (keyword.equals(info.subjectName)) {
                        subject = info.subjectType;
                        break;
                    }
                }
            }
            TopicQueryRequest request = new TopicQueryRequest(1, user.pupilId, subject);
            sendRequest(request, this);
        }
    }

    /** 显示等待对话框 */
    private void showLoadingDialog() {
        // The null check keeps a second dialog from stacking on top of the first;
        // dismissLoadingDialog clears the field so a later call builds a fresh dialog.
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createRotateDialog(SearchContentByKnowledgeActivity.this);
            loadingDialog.show();
        }
    }

    /** 隐藏等待对话框 */
    private void dismissLoadingDialog() {
        // Once the dialog is dismissed the field is null, so later calls do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 点击不同类型的列表项，进行不同的页面跳转：
     * 题目列表跳转到题目查看界面，微课程列表跳转到视频播放界面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (topicMode) {
            // Topic rows carry their item in the view tag stored under tag_first, so position is
            // not used here; the whole topic list goes along in a bundle.
            Intent intent = new Intent(this, TopicViewActivityNew.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("topics", (Serializable) topics);
            intent.putExtra("topicInfo", (Serializable) view.getTag(R.id.tag_first));
            intent.putExtras(bundle);
            SearchContentByKnowledgeActivity.this.startActivity(intent);
        } else {
            // 跳转到微课程视频播放界面，需要传递视频ID进行播放
            MicroCourseInfo info = microCourses.get(position);
            Intent intent = new Intent(this, MediaPlayActivityForMicroCourse.class);
            intent.putExtra("course_id", info.courseId);
            intent.putExtra("headUrlId", info.headUrlId);
            // Counts every fetched course, including ones not yet paged into the list.
            intent.putExtra("micNumber", microCourses.size());
            intent.putExtra("micro_infos", (Serializable) microCourses);
            intent.putExtra("curPosition", position);
            startActivity(intent);
        }
    }

    public int getDividerHeight(int diviTypeId) {
        // Converts dp to pixels through the display density, truncating the result: at density 1.5
        // topics get 1 px and courses 12 px; at density 2.0, 2 px and 16 px.
        float factor = getResources().getDisplayMetrics().density;
        int diviHeight = 0;
        switch (diviTypeId) {
            case TYPE_TOPIC:
                diviHeight = (int)(1 * factor);
                break;
            case TYPE_MICRO_COURSE:
                diviHeight = (int)(8 * factor);
                break;
        }
        return diviHeight;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MicroCourseManager.getInstance().removeListener(microCourseListener);
    }

    @Override
    public void onLoadMore() {
        // The work is posted to the handler and runs after the current callback returns.
        // setLoading(true) and setLoading(false) run back to back inside one run, because paging
        // only copies from memory and waits on nothing.
        handler.post(new Runnable() {
            public void run() {
                if (topicMode) {
                    refreshLayout.setLoading(true);
                    // Once topicOffset reaches topics.size(), further pulls add nothing and the
                    // list stays as it is.
                    SearchContentByKnowledgeActivity.this.showMoreTopics();
                    refreshLayout.setLoading(false);
                    topicAdapter.notifyDataSetChanged();
                } else {
                    refreshLayout.setLoading(true);
                    SearchContentByKnowledgeActivity.this.appendMicroCourses();
                    refreshLayout.setLoading(false);
                    microCourseAdapter.setData(displayedMicroCourses);
                    microCourseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rb_topic:
                // Switching only swaps the adapter and the divider; each list keeps its offset and
                // its shown rows, so going back to a tab restores how far it was paged.
                topicMode = true;
                listView.setDividerHeight(getDividerHeight(TYPE_TOPIC));
                listView.setAdapter(topicAdapter);
                break;
            case R.id.rb_micro_course:
                topicMode = false;
                listView.setDividerHeight(getDividerHeight(TYPE_MICRO_COURSE));
                listView.setAdapter(microCourseAdapter);
                break;
        }
    }


    /** 追加显示最多5条题目 */
    public void showMoreTopics() {
        if (topics != null) {
            int size = topics.size();
            // i caps each page at 5 and the offset test stops at the end of the list. With 12
            // topics, successive calls add indexes 0 to 4, 5 to 9, then 10 and 11, leaving
            // topicOffset at 12; a null or empty list adds nothing.
            for (int i = 0; i < 5 && topicOffset <= (size - 1); i++) {
                displayedTopics.add(topics.get(topicOffset++));
            }
        }
    }

    /** 追加显示最多10条微课程 */
    public void appendMicroCourses() {
        if (microCourses != null) {
            int size = microCourses.size();
            // Pages of ten: with 23 courses, calls add indexes 0 to 9, 10 to 19, then 20 to 22,
            // after which the offset stays at 23 and nothing more is added.
            for (int i = 0; i < 10 && microCourseOffset <= (size - 1); i++) {
                displayedMicroCourses.add(microCourses.get(microCourseOffset++));
            }
        }
    }

    @Override
    public void onTaskResult(int taskId, BaseRequest request) {
        // Each branch stores what its request carries, if the request has the expected type, and
        // then forwards the same id as the message's what, so the cases in handleMessage mirror
        // these task ids.
        switch (taskId) {
            case 205:
                if (request instanceof MicroInfoRequest) {
                    microCourses = ((MicroInfoRequest) request).getCourses();
                }
                handler.sendEmptyMessage(205);
                break;
            case 206:
                handler.sendEmptyMessage(206);
                break;
            case 294:
                if(request instanceof TopicQueryRequest){
                    topics = ((TopicQueryRequest) request).getTopics();
                }
                handler.sendEmptyMessage(294);
                break;
            case 295:
                if(request instanceof TopicQueryRequest){
                    errorMessage = ((TopicQueryRequest)request).getErrorMsg();
                }
                handler.sendEmptyMessage(295);
                break;
            case 296:
                handler.sendEmptyMessage(296);
                break;
        }
    }

    /** 微课程播放列表适配器 */
    public class MicroCourseAdapter extends BaseAdapter {
        /**
         * Set only by setData and null until the first course result is handled; getCount and
         * getItem treat null as an empty list.
         */
        private List<MicroCourseInfo> microCourses;
        /**
         * Formats to minute precision, with the date before the time, using Chinese locale
         * symbols.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        private LayoutInflater inflater;
        private DisplayImageOptions imageOptions;

        public MicroCourseAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Images are cached in memory only, never on disk, and are rotated according to their
            // EXIF orientation.
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .build();
        }

        public void setData(List<MicroCourseInfo> microCourses) {
            this.microCourses = microCourses;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return microCourses != null ? microCourses.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return microCourses == null ? null : microCourses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused as it is; its child views are looked up again on
            // every call.
            MicroCourseInfo microCourse = microCourses.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_micro_course_list, parent, false);
            }

            MicroCourseViewHolder viewHolder = new MicroCourseViewHolder();

            viewHolder.titleView = (TextView) convertView.findViewById(R.id.video_title);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.create_time);
            viewHolder.teacherView = (TextView) convertView.findViewById(R.id.teacher_name);
            viewHolder.noScoreView = (TextView) convertView.findViewById(R.id.tv_show_no_score);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_score_bar);
            viewHolder.ratingLayout = (LinearLayout) convertView.findViewById(R.id.ll_ratingbar_layout);
            // 科目+知识点
            viewHolder.subjectView = (TextView) convertView.findViewById(R.id.subject_name_and_knowledge);
            CharSequence subjectAndKnow = buildSubjectLabel(microCourse);
            viewHolder.subjectView.setText(subjectAndKnow);
            // 缩略图
            viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.iv_video_image);
            viewHolder.imageView2 = (ImageView) convertView.findViewById(R.id.iv_video_image1);
            viewHolder.imageView3 = (ImageView) convertView.findViewById(R.id.iv_video_image2);
            viewHolder.descriptionView = (TextView)convertView.findViewById(R.id.item_tv_describe);

            loadVideoImages(microCourse, viewHolder);
            // A score of 0 or less, which includes an unrated course, hides the rating bar and
            // shows the not-yet-rated label instead.
            float videoScore = calculateScore(microCourse.totalScore, microCourse.numberOfVotes);
            if (videoScore <= 0) {
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.noScoreView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ratingLayout.setVisibility(View.VISIBLE);
                viewHolder.noScoreView.setVisibility(View.GONE);
                viewHolder.ratingBar.setRating(videoScore);
            }

            viewHolder.teacherView.setText(microCourse.username);
            viewHolder.titleView.setText(microCourse.title);
            // createTime is read by Date as epoch milliseconds; a value of 0 or less leaves the
            // time text unchanged.
            if (microCourse.createTime > 0) {
                String dateString = dateFormat.format(new Date(microCourse.createTime));
                viewHolder.timeView.setText(dateString);
            }

            return convertView;
        }

        /** 计算课程平均评分 */
        private float calculateScore(String totalScore, int numberOfVotes) {
            float score;
            // The average is totalScore parsed as a float and divided by the vote count: "18" with
            // 4 votes gives 4.5. Zero votes returns 0 before any division; a totalScore that does
            // not parse makes Float.valueOf throw NumberFormatException.
            if (numberOfVotes == 0) { // 未评分时返回0，显示为尚未评分
                score = 0;
            }else {
                score = Float.valueOf(totalScore).floatValue()*1.0f/numberOfVotes;
            }

            return score;
        }

        /** 构造"科目+知识点"标签 */
        public CharSequence buildSubjectLabel(MicroCourseInfo microCourse) {
            // Example: subject 数学 with knowledgePoint "函数,方程" becomes "数学 / 函数 / 方程". An empty or
            // null knowledgePoint leaves only the subject name, and a null subjectName is appended
            // as the text "null".
            StringBuilder builder = new StringBuilder();
            builder.append(microCourse.subjectName);
            if (!TextUtils.isEmpty(microCourse.knowledgePoint)) {
                String[] knowledgeContent = microCourse.knowledgePoint.split(",");
                for (String content : knowledgeContent) {
                    builder.append(" / ").append(content);
                }
            }

            return builder.toString();
        }

        /** 加载题目图片 */
        private void loadVideoImages(MicroCourseInfo microCourse, MicroCourseViewHolder viewHolder){
            // Each comma-separated question id becomes a download URL, FILE_DOWNLOAD_URL followed
            // by ?file_id= and the id, shown in the first one to three image views while unused
            // slots are hidden. Images take the place of the description, which is shown only when
            // there are no ids. With four or more ids no branch matches, and the image views keep
            // whatever visibility they had before.
            if (!TextUtils.isEmpty(microCourse.questionIds)){
                String[] questionIds = microCourse.questionIds.split(",");
                String url1, url2, url3;
                if (questionIds.length == 1){
                    url1 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + questionIds[0];
                    ImageLoader.getInstance().displayImage(url1, viewHolder.imageView1, imageOptions);
                    viewHolder.imageView1.setVisibility(View.VISIBLE);
                    viewHolder.imageView2.setVisibility(View.GONE);
                    viewHolder.imageView3.setVisibility(View.GONE);
                }else if (questionIds.length == 2){
                    url1 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + questionIds[0];
                    ImageLoader.getInstance().displayImage(url1, viewHolder.imageView1, imageOptions);
                    viewHolder.imageView1.setVisibility(View.VISIBLE);
                    url2 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + questionIds[1];
                    ImageLoader.getInstance().displayImage(url2, viewHolder.imageView2, imageOptions);
                    viewHolder.imageView2.setVisibility(View.VISIBLE);
                    viewHolder.imageView3.setVisibility(View.GONE);
                }else if (questionIds.length == 3){
                    url1 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + questionIds[0];
                    ImageLoader.getInstance().displayImage(url1, viewHolder.imageView1, imageOptions);
                    viewHolder.imageView1.setVisibility(View.VISIBLE);
                    url2 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + questionIds[1];
                    ImageLoader.getInstance().displayImage(url2, viewHolder.imageView2, imageOptions);
                    viewHolder.imageView2.setVisibility(View.VISIBLE);
                    url3 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + questionIds[2];
                    ImageLoader.getInstance().displayImage(url3, viewHolder.imageView3, imageOptions);
                    viewHolder.imageView3.setVisibility(View.VISIBLE);
                }
                // 隐藏课程简介
                viewHolder.descriptionView.setVisibility(View.GONE);
            }else {
                // 显示课程简介
                viewHolder.descriptionView.setText(microCourse.description);
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.imageView1.setVisibility(View.GONE);
                viewHolder.imageView2.setVisibility(View.GONE);
                viewHolder.imageView3.setVisibility(View.GONE);
            }
        }


        /**
         * Holds one row's child views; getView creates a new holder on each call and does not
         * attach it to the row.
         */
        class MicroCourseViewHolder {
            /** 课程标题 */
            public TextView titleView;
            /** 科目名称 */
            public TextView subjectView;
            /** 创建时间 */
            public TextView timeView;
            /** 教师名称 */
            public TextView teacherView;
            /** 评分条 */
            RatingBar ratingBar;
            /** 尚未评分 */
            TextView noScoreView;
            /** 评分条布局 */
            LinearLayout ratingLayout;
            /** 图片1 */
            ImageView imageView1;
            /** 图片2 */
            ImageView imageView2;
            /** 图片3 */
            ImageView imageView3;
            /** 课程简介 */
            public TextView descriptionView;
        }
    }
}
