/*
 * Shows a review list in which each "otherOption" question from a finished exam is marked right or
 * wrong, recomputes the score, and records the result. initViews reads the exam data from the
 * launching Intent. It then either posts MSG_TOPICS_READY itself or queries topics by time range,
 * and in both cases handler5 builds questionList (a null header, the filtered questions, a null
 * footer) and gives it to ExamScoreAdapter. Each row's check boxes write "true" or "false" into
 * answers at the row's list position and rebuild score from baseScore. The footer's confirm button
 * counts those marks, updates preference counters, sends exam records chosen by examType, and
 * opens AllExamResultActivity, while downloadImage and onActivityResult pass images back to the UI
 * through shared fields and handler5.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.cuotibenexam.util.ExamHistoryLoader;
import com.telbevio.cuotibenexam.util.ExamInfo;
import com.telbevio.cuotibenexam.util.ExamInfoUploadTask;
import com.telbevio.cuotibenexam.util.ExamQuestionInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TopicListRequest;
import com.pridevio.promosaic.ProMosaic;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @ClassName: AllExamScoreActivity
 * @Description: 自主考试批阅试卷Activity
 */
public class AllExamScoreActivity extends BaseActivity
{

    /**
     * Divides 100 to give the points for each question marked right; when it is 0, each right mark
     * is worth a flat 10 points instead.
     */
    private int saveCount;// 读取本地有几道题
    private String costTime;// 做题花费的时间
    private long startTimeMills;
    private long endTimeMills;
    /**
     * Holds "true", "false" or null (unmarked) for each list position; buildQuestionList sizes it
     * to match questionList, so the header slot at index 0 and the footer slot at the last index
     * are never set.
     */
    private String[] answers = null;
    private static final int MSG_TOPICS_READY = 0;
    DisplayImageOptions displayOptions;
    private ExamScoreAdapter topicAdapter;
    private TopicLoader examDataManager;
    private UserInfo userInfo;
    private BitmapCache imageCacheManager;
    /**
     * This field and pendingUrlKey are written by the download thread just before it posts message
     * 1, and handler5 reads them to show the cached bitmap; a second download that finishes before
     * the message is handled replaces both.
     */
    private ImageView pendingImageView;
    private String pendingUrlKey;
    private Activity activity;
    private TextView titleView;
    private TextView backButton;
    /**
     * Passed unchanged to queryTopicsInRange when no topic list came with the Intent.
     */
    private HashMap<String, String> content = null;
    /**
     * Maps a topic's mTopUrlKey to the key of a photo that is shown in that row's photoView.
     */
    private HashMap<String, String> keyAndAnswer = null;
    /**
     * Flat array with five slots per topic, indexed number * 5 + position by setAnswerState; it
     * exists only after MSG_TOPICS_READY has been handled.
     */
    private int[] answerStates;
    /**
     * Total shown in the footer; it starts at the Intent's "getScore" and is rebuilt from
     * baseScore on every check box click.
     */
    private int score;
    private int totalScore;
    private int rightCount = 0;
    private Bitmap photoBitmap;
    private boolean isInvite = false;
    private String subjectName;
    private AppPreferences examConfig;
    private String examType;
    private TextView totalScoreView;
    private List<ExamQuestionInfo> questionList;// 错题列表
    private List<CreateTopicInfo> topicList;// 错题的全部信息
    /**
     * The most recently built question row; onActivityResult writes the mosaic photo into it.
     */
    private ExamItemHolder currentHolder = null;
    private ImageView currentImageView = null;
    private ExamQuestionInfo currentQuestion = null;
    /**
     * These three counters are read from examConfig, incremented and written back only in the
     * matching examType branch of the confirm click.
     */
    private int selfExamCount = 0;
    private int inviteExamCount = 0;
    private int shouldExamCount = 0;
    /**
     * Filled and uploaded only in the selfexam branch of the confirm click; the parentinvite
     * branch uses its own local ExamInfo.
     */
    private ExamInfo examInfo = new ExamInfo();
    private ListView topicListView;
    /**
     * The score passed in by the Intent, kept fixed so that each recompute starts from it and
     * earlier marks are not added twice.
     */
    private int baseScore;
    private int unusedCount;
    private int unusedIndex = 0;
    private String examKey;
    private String examDate;
    /**
     * Added to the right count sent to the result screen, but not to the stored master topic
     * count.
     */
    private int mosaicRightCount = 0;
    /**
     * When true, a selfexam confirm also uploads examInfo and inserts it into the local store.
     */
    private boolean isAnswerExam = false;
    private ArrayList<String> answerUrlList = new ArrayList<String>();
    private SubjectInfo subjectInfo;
    private Chronometer chronometer = null;
    /**
     * @Description: 实现错题列表的监听回调
     */
    private TopicListCallback topicListener = new TopicListCallback()
    {
        // Stores the list and posts MSG_TOPICS_READY so the rows are built on handler5's thread;
        // an empty list posts nothing, so the adapter stays empty and answers stays null.
        @Override
        public void onTopicsLoaded(List<CreateTopicInfo> topics)
        {
            topicList = topics;
            if (topics.size() > 0)

            {
                handler5.sendEmptyMessage(MSG_TOPICS_READY);
            }
        }
    };

    /**
     * Created without a Looper, so it is bound to the thread that constructed the activity; list
     * updates from the topic callback and from the download thread both go through it.
     */
    private Handler handler5 = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // 错题获取完毕
            case MSG_TOPICS_READY:
                // Order matters here: questionList must exist before setItems copies it, and
                // buildQuestionList allocates answers before any row reads answers[position].
                buildQuestionList(topicList);
                topicAdapter.setItems(questionList);// 更新列表页面数据
                topicAdapter.notifyDataSetChanged();
                // Five slots per original topic plus one spare block; for example, 4 topics give
                // 25 entries, so setAnswerState accepts number 0 to 4 with position 0 to 4.
                answerStates = new int[topicList.size() * 5 + 5];// 初始化答案数组，每个题目有五种答案状态
                break;
            // 显示下载答案
            case 1:
                synchronized (pendingImageView)
                {
                    // The lock is on the view that the download thread stored; setScaledBitmap's
                    // result decides whether the view is made visible.
                    if (imageCacheManager.setScaledBitmap(pendingUrlKey, pendingImageView))
                    {
                        pendingImageView.setVisibility(View.VISIBLE);
                    }

                }
                break;
            default:
                break;
            }
        }
    };

    private ImageLoadingListener imageLoadingListener = new AspectRatioImageListener();

    /**
     * Sets each answer image's height to keep the bitmap's aspect ratio at a width of 400dp; being
     * static, it holds no reference to the activity.
     */
    private static class AspectRatioImageListener extends SimpleImageLoadingListener
    {
        //图片下载完后的回调函数，view为下载的ImageView，bitmap为下载的图片
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
        {
            if (bitmap != null)
            {
                ImageView imageView = (ImageView) view;
                if (imageView != null)
                {
                    // height = 400dp in pixels ÷ bitmap width × bitmap height. For example, at
                    // density 2, 400dp is 800px, so an 800×600 bitmap gets 600px and a 400×600 one
                    // gets 1200px; the float cast stops the division from truncating.
                    float aspectRatio = (float) CommonUtils.dpToPx(400) / bitmap.getWidth() * (float) bitmap.getHeight();
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    lp.height = (int) aspectRatio;
                    imageView.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * @ Description:重新处理错题数据，只保留其它类型的错题，并在首尾插入空项作为头部和底部
     */
    public void buildQuestionList(List<CreateTopicInfo> topic)
    {
        // Wraps every topic in an ExamQuestionInfo but keeps only those whose category contains
        // "otherOption"; the null added first and the null appended last become the header and
        // footer in getView. For example, five topics with two matching give [null, q1, q2, null],
        // and none matching give [null, null].
        questionList = new ArrayList<ExamQuestionInfo>();
        questionList.add(0, null);
        int size = topic.size();
        for (int i = 0; i < size; i++)
        {
            ExamQuestionInfo question = new ExamQuestionInfo();
            question.mCreateTopicInfo = topic.get(i);
            question.mAnswerPhotoUrlKey = null;
            // 处理其它错题类型
            if (topic.get(i).mTopicCategory != null && topic.get(i).mTopicCategory.contains("otherOption"))
            {
                questionList.add(question);
            }
        }
        questionList.add(null);
        // answers has the same length as the list, so answers[position] lines up with the adapter
        // position; it is recreated on each call, which drops any earlier marks.
        answers = new String[questionList.size()];// 初始化答案数组
    }

    /**
     * Null items at the first and last positions become the header and footer, and every other
     * position becomes a newly inflated question row bound to that position.
     */
    class ExamScoreAdapter extends BaseAdapter
    {
        private List<ExamQuestionInfo> itemstopic = new ArrayList<ExamQuestionInfo>();

        private Context mContext;
        private LayoutInflater mInflater;

        public ExamScoreAdapter(Context context)
        {
            mContext = context;

            mInflater = LayoutInflater.from(mContext);// 获取LayoutInflater实例

            // Sets the activity-wide displayOptions when the adapter is built: disk cache only,
            // loading and failure placeholders, and corners rounded by 20.
            displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                    .showImageOnFail(R.drawable.topic_load_fail).showImageOnLoading(R.drawable.topic_loading)
                    .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20)).build();
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to questionList do not
         * reach it until setItems runs again; the caller still has to call notifyDataSetChanged.
         */
        public void setItems(List<ExamQuestionInfo> topic)
        {
            itemstopic.clear();
            itemstopic.addAll(topic);
        }

        @Override
        public int getCount()
        {
            return itemstopic.size();
        }

        @Override
        public Object getItem(int i)
        {
            return itemstopic.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        // 将数据填充到LISTVIEW上去,
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = null;

            /*
             * 获取指定位置的数据
             */
            final ExamQuestionInfo tempTopic = (ExamQuestionInfo) getItem(position);

            // The adapter declares a single view type, so the recycled view may be a footer or a
            // question row; it is reused as the header only if it has both header TextViews.
            if (tempTopic == null && position == 0)// 插入头部练习说明
            {
                if (convertView == null)
                {
                    view = mInflater.inflate(R.layout.all_exam_score_top_layout, null);

                    bindTopView(view);
                }
                else if ((convertView.findViewById(R.id.tv_selfExamSubject) == null || convertView.findViewById(R.id.tv_selfExamTime) == null))
                {
                    view = mInflater.inflate(R.layout.all_exam_score_top_layout, null);
                    bindTopView(view);
                }
                else
                {
                    view = convertView;
                }
            }
            else if (tempTopic == null && position == getCount() - 1)// 插入练习底部部分确定提交
            {
                if (convertView == null)
                {
                    view = mInflater.inflate(R.layout.all_exam_score_bottom_layout, null);
                    bindBottomView(view);
                }
                else if (convertView.findViewById(R.id.tv_confirmExamScore) == null)
                {
                    view = mInflater.inflate(R.layout.all_exam_score_bottom_layout, null);
                    bindBottomView(view);
                }
                else
                {
                    view = convertView;
                }
            }
            else
            {
                // convertView is ignored for question rows, so each call creates a new view, a new
                // holder and listeners bound to this position.
                view = mInflater.inflate(R.layout.exam_list_item_score, null);
                final ExamItemHolder holder = new ExamItemHolder();
                currentHolder = holder;
                // 答案图片
                holder.answerView1 = (ImageView) view.findViewById(R.id.topic_view_answer);
                holder.answerView2 = (ImageView) view.findViewById(R.id.topic_view_answer1);
                holder.answerView3 = (ImageView) view.findViewById(R.id.topic_view_answer2);
                holder.contextText = (TextView) view.findViewById(R.id.examContext);
                holder.contextTextTwo = (TextView) view.findViewById(R.id.examContextTwo);
                holder.rightCheck = (CheckBox) view.findViewById(R.id.right);
                holder.rightCheck.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Rules keyed on answers[position]: if already "true" and checked, nothing
                        // changes; if unmarked and checked, it becomes "true"; if "true" and
                        // unchecked, the box is re-checked, so this box cannot clear a right mark;
                        // any other case stores the box state. For example, a row marked "false"
                        // whose right box is then checked becomes "true".
                        boolean isChecked = holder.rightCheck.isChecked();

                        if ("true".equals(answers[position]) && isChecked == true)
                        {
                        }
                        else if (TextUtils.isEmpty(answers[position]) && isChecked == true)
                        {
                            answers[position] = "true";
                        }
                        else if ("true".equals(answers[position]) && isChecked == false)
                        {
                            holder.rightCheck.setChecked(true);
                        }
                        else
                        {
                            answers[position] = isChecked ? "true" : "false";
                        }
                        // 是否设置false
                        if (!TextUtils.isEmpty(answers[position]) && "true".equals(answers[position]))
                        {
                            holder.wrongCheck.setChecked(false);
                        }

                        // 修改总分数
                        score = baseScore;
                        for (int i = 1; i < answers.length; i++)
                        {
                            if ("true".equals(answers[i]))
                            {
                                if (saveCount != 0)
                                {
                                    score += 100 / saveCount;
                                }
                                else
                                {
                                    score += 10;
                                }
                            }
                        }
                        // totalScoreView exists only after the footer has been bound; before that
                        // the new score is kept but not shown.
                        if (totalScoreView != null)
                        {
                            totalScoreView.setText("总计得分:" + score);
                        }
                    }
                });

                holder.wrongCheck = (CheckBox) view.findViewById(R.id.wrong);
                holder.wrongCheck.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Rules keyed on answers[position]: if unmarked or "true" and checked, it
                        // becomes "false"; if "false" and unchecked, the box is re-checked, so a
                        // wrong mark stays; otherwise the opposite of the box state is stored. The
                        // first if has an empty body, so a "false" row checked again reaches the
                        // final else and is stored as "false".
                        boolean isChecked = holder.wrongCheck.isChecked();

                        // 当前状态和选择相同
                        if ("false".equals(answers[position]) && isChecked == true)
                        {

                        }

                        if (TextUtils.isEmpty(answers[position]) && isChecked == true)
                        {
                            answers[position] = "false";
                        }
                        else if ("true".equals(answers[position]) && isChecked == true)
                        {
                            answers[position] = "false";
                        }
                        else if ("false".equals(answers[position]) && isChecked == false)
                        {
                            holder.wrongCheck.setChecked(true);
                        }
                        else
                        {
                            answers[position] = isChecked ? "false" : "true";
                        }

                        // 是否设置false
                        if (!TextUtils.isEmpty(answers[position]) && "false".equals(answers[position]))
                        {
                            holder.rightCheck.setChecked(false);
                        }
                        // 修改总分数
                        score = baseScore;
                        for (int i = 0; i < answers.length; i++)
                        {
                            if ("true".equals(answers[i]))
                            {
                                if (saveCount != 0)
                                {
                                    score += (100 / saveCount);
                                }
                                else
                                {
                                    score += 10;
                                }
                            }
                        }

                        if (totalScoreView != null)
                        {
                            totalScoreView.setText("总计得分:" + score);
                        }
                    }
                });

                // The condition reduces to "a mark exists and the row is neither header nor
                // footer"; since every row is newly inflated, this restores the boxes from
                // answers. Any stored value other than "true" shows as wrong.
                if ((!TextUtils.isEmpty(answers[position]) || position == 0 || position == getCount() - 1) && position != 0
                        && position != getCount() - 1)
                {
                    // 设置答题情况
                    if ("true".equals(answers[position]))
                    {
                        holder.rightCheck.setChecked(true);
                        holder.wrongCheck.setChecked(false);
                    }
                    else
                    {
                        holder.rightCheck.setChecked(false);
                        holder.wrongCheck.setChecked(true);
                    }
                }
                holder.photoView = (ImageView) view.findViewById(R.id.answer_for_exam_photo);
                holder.photoAttached = false;
                final CreateTopicInfo topic = tempTopic.mCreateTopicInfo;

                tempTopic.setmObject(holder.photoView);

                // Answer keys are split on commas, and only arrays of length one to three are
                // displayed; each key is hashed with md5 and appended to IMAGE_BASE_URL, and the
                // results fill answerView1 to answerView3 in order.
                String[] imageUrl = splitAnswerUrls(topic);// 取答案的网络地址
                if (imageUrl != null && imageUrl.length > 0)
                {
                    if (imageUrl.length == 1)
                    {
                        String url = AppConfig.IMAGE_BASE_URL + imageCacheManager.md5(imageUrl[0]);
                        loadImage(url, holder.answerView1);
                    }
                    else if (imageUrl.length == 2)
                    {
                        String url1 = AppConfig.IMAGE_BASE_URL + imageCacheManager.md5(imageUrl[0]);
                        loadImage(url1, holder.answerView1);

                        String url2 = AppConfig.IMAGE_BASE_URL + imageCacheManager.md5(imageUrl[1]);
                        loadImage(url2, holder.answerView2);
                    }
                    else if (imageUrl.length == 3)
                    {
                        // Performs the same steps as loadImage, written inline for each of the
                        // three views.
                        String url1 = AppConfig.IMAGE_BASE_URL + imageCacheManager.md5(imageUrl[0]);
                        if (!TextUtils.isEmpty(url1))
                        {
                            ImageLoader.getInstance().displayImage(url1, holder.answerView1, displayOptions,
                                    imageLoadingListener);
                            holder.answerView1.setVisibility(View.VISIBLE);
                        }

                        String url2 = AppConfig.IMAGE_BASE_URL + imageCacheManager.md5(imageUrl[1]);
                        if (!TextUtils.isEmpty(url2))
                        {
                            ImageLoader.getInstance().displayImage(url2, holder.answerView2, displayOptions,
                                    imageLoadingListener);
                            holder.answerView2.setVisibility(View.VISIBLE);
                        }
                        String url3 = AppConfig.IMAGE_BASE_URL + imageCacheManager.md5(imageUrl[2]);
                        if (!TextUtils.isEmpty(url3))
                        {
                            ImageLoader.getInstance().displayImage(url3, holder.answerView3, displayOptions,
                                    imageLoadingListener);
                            holder.answerView3.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // If keyAndAnswer has an entry for the topic's mTopUrlKey, that photo key is
                // hashed the same way and shown in photoView; keyAndAnswer must be non-null
                // whenever a question row is built.
                if (tempTopic != null && keyAndAnswer.get(tempTopic.mCreateTopicInfo.mTopUrlKey) != null)
                {
                    String url = AppConfig.IMAGE_BASE_URL
                            + imageCacheManager.md5(keyAndAnswer.get(tempTopic.mCreateTopicInfo.mTopUrlKey));
                    ImageLoader.getInstance().displayImage(url, holder.photoView, displayOptions, imageLoadingListener);
                    holder.photoView.setVisibility(View.VISIBLE);
                }
                // The row's tag is the question object, not the holder.
                view.setTag(tempTopic);
            }
            return view;
        }
    }

    /**
     * @描述：判断key值在ArrayList是否存在
     */
    private boolean containsString(ArrayList<String> allkey, String key)
    {
        // Linear scan with equals that returns at the first match; a null element in the list
        // would throw, while a null key simply never matches.
        int count = allkey.size();
        boolean isExist = false;
        for (int i = 0; i < count; i++)
        {
            if (allkey.get(i).equals(key))
            {
                isExist = true;
                return isExist;
            }
        }
        return isExist;
    }

    /**
     * @描述：显示图片
     */
    private void loadImage(String url, ImageView resultViewImageView)
    {
        // Starts the asynchronous load and makes the view visible at once, so the loading drawable
        // shows until the image arrives; an empty url leaves the view as it was.
        if (!TextUtils.isEmpty(url))
        {
            ImageLoader.getInstance().displayImage(url, resultViewImageView, displayOptions, imageLoadingListener);
            resultViewImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @描述：从错题对象中解析出该错题由几个阶段组成（以,号隔开）,如果有,逗号分隔，则为组合题，
     *             否则为简单题
     * 
     * @param CreateTopicInfo
     *            错题对象
     * @return String[] 分解成简单题后的结果
     */
    private String[] splitAnswerUrls(CreateTopicInfo CreateTopicInfo)
    {
        // Returns null for a null topic or an empty mAnswerUrlKey. Otherwise "a,b" gives two keys
        // and "a" gives one; String.split drops trailing empty strings, so "a,b," also gives two.
        String[] answerUrl = null;
        if (CreateTopicInfo != null && !TextUtils.isEmpty(CreateTopicInfo.mAnswerUrlKey))
        {
            if (CreateTopicInfo.mAnswerUrlKey.contains(","))
                answerUrl = CreateTopicInfo.mAnswerUrlKey.split(",");
            else
            {
                answerUrl = new String[1];
                answerUrl[0] = CreateTopicInfo.mAnswerUrlKey;
            }
        }
        return answerUrl;
    }

    /**
     * 
     * @描述：底部视图绑定，确认评分后记录考试结果并跳转到成绩页面
     */
    public void bindBottomView(View mBottomView)
    {
        // Kept in a field so the check box listeners can update the footer's total.
        totalScoreView = (TextView) mBottomView.findViewById(R.id.tv_totalScore);
        totalScoreView.setText("总计得分:" + score);
        TextView confirmScoreView = (TextView) mBottomView.findViewById(R.id.tv_confirmExamScore);

        confirmScoreView.setOnClickListener(new View.OnClickListener()
        {
            // 跳转到自主批成绩
            @Override
            public void onClick(View v)
            {
                Intent routeToScore = new Intent(activity, AllExamResultActivity.class);
                // Counts rows marked right, skipping the header slot at index 0; the result screen
                // gets rightCount plus this count plus mosaicRightCount.
                int checkedRightCount = 0;
                for (int i = 1; i < answers.length; i++)
                {
                    if ("true".equals(answers[i]))
                    {
                        checkedRightCount++;
                    }
                }
                routeToScore.putExtra("getScore", score);
                // The total sent is fixed at 100; the Intent's "getTotal" value is not used here.
                routeToScore.putExtra("getTotal", 100); // 总分
                routeToScore.putExtra("rightCount", rightCount + checkedRightCount + mosaicRightCount); // 正确总数

                routeToScore.putExtra("isInvite", isInvite);
                routeToScore.putExtra("examType", examType);

                // For parentinvite, the stored invite count is incremented and an
                // ExamHistoryLoader with load type 2 is sent, marking this examKey "examscored"
                // with the current score.
                if (examType != null && examType.equals("parentinvite"))
                {
                    inviteExamCount = examConfig.getInviteExamCount();
                    inviteExamCount = inviteExamCount + 1;

                    ExamInfo examInfo = new ExamInfo();
                    examInfo.mexamStatus = "examscored";
                    examInfo.mexamKey = examKey;
                    examInfo.minviteExamScore = score;

                    ExamHistoryLoader examQuestionLoader = new ExamHistoryLoader(examInfo);
                    examQuestionLoader.setLoadType(2);

                    sendRequest(examQuestionLoader, AllExamScoreActivity.this);

                    // The counter is stored right after sendRequest is called; the request's
                    // outcome is not checked here.
                    examConfig.setInviteExamCount(inviteExamCount);
                }
                // Same as parentinvite, but it bumps the should-exam counter, and the counter is
                // stored before the request is sent.
                if (examType != null && examType.equals("pupilinvite"))
                {
                    shouldExamCount = examConfig.getShouldExamCount();
                    shouldExamCount = shouldExamCount + 1;
                    examConfig.setShouldExamCount(shouldExamCount);
                    ExamInfo mexamInfo = new ExamInfo();
                    mexamInfo.mexamStatus = "examscored";
                    mexamInfo.mexamKey = examKey;
                    mexamInfo.minviteExamScore = score;
                    ExamHistoryLoader examQuestionLoader = new ExamHistoryLoader(mexamInfo);
                    examQuestionLoader.setLoadType(2);
                    sendRequest(examQuestionLoader, AllExamScoreActivity.this);
                }

                // For selfexam, the field examInfo is filled; inviteExamCount and shouldExamCount
                // carry the current field values, since the invite branches above do not run for
                // this examType.
                if (examType != null && examType.equals("selfexam"))
                {
                    selfExamCount = examConfig.getSelfExamCount();
                    selfExamCount = selfExamCount + 1;
                    examConfig.setSelfExamCount(selfExamCount);

                    examInfo.mexamKey = examKey;
                    examInfo.mexamParent = userInfo.parentUsername;
                    examInfo.mexamPupil = userInfo.pupilUsername;
                    examInfo.mexamStatus = "examscored";
                    examInfo.mexamType = "selfexam";
                    examInfo.msubjectType = subjectName;
                    examInfo.mselfExamcount = selfExamCount;
                    examInfo.mselfExamScore = score;
                    examInfo.mshouldExamcount = shouldExamCount;
                    examInfo.minviteExamcount = inviteExamCount;
                    examInfo.mexamTime = CommonUtils.getCurrentTime();
                    examInfo.mexamTimeDate = CommonUtils.getCurrentTimeString();

                    // The upload task and the local insert both run only for answer exams; without
                    // isAnswerExam, nothing is recorded beyond the counter.
                    if (isAnswerExam)
                    {
                        ExamInfoUploadTask examInfoUploadTask = new ExamInfoUploadTask(examInfo, userInfo);
                        sendRequest(examInfoUploadTask, AllExamScoreActivity.this);
                        examDataManager.insertExam(activity, examInfo, false);
                    }
                }
                // Adds the incoming rightCount and the rows marked right to the stored master
                // topic count; mosaicRightCount is not included here.
                int masterCount = examConfig.getMasterTopicCount() + rightCount + checkedRightCount;
                examConfig.setMasterTopicCount(masterCount);
                // "selfcount" stays 0 unless the selfexam branch ran during this activity.
                routeToScore.putExtra("selfcount", selfExamCount);
                activity.startActivity(routeToScore);
                // Finishing after startActivity keeps this screen out of the back stack, so Back
                // from the result screen does not return to the marking list.
                activity.finish();
            }
        });
    }

    /**
     * @描述：顶部视图绑定，
     */
    public void bindTopView(View v)
    {
        // Fills the header from fields set in initViews; the avatar is shown only when there is a
        // logged-in user whose pupilHeaderPic is in the cache. The score shown is baseScore, the
        // value before any manual marks.
        TextView selfExamSubjectView = (TextView) v.findViewById(R.id.tv_selfExamSubject);
        TextView costTimeView = (TextView) v.findViewById(R.id.tv_costtime);
        TextView selfExamTimeView = (TextView) v.findViewById(R.id.tv_selfExamTime);
        TextView selfExamScoreView = (TextView) v.findViewById(R.id.tv_selfExamResult);
        CircleImageView selfExamPicView = (CircleImageView) v.findViewById(R.id.selfExamDetail);

        Log.d("yang", "----AllExamScoreActivity-----mUserInfo=" + userInfo);

        if (userInfo != null)
        {
            Bitmap bitmap = imageCacheManager.getBitmap(userInfo.pupilHeaderPic);
            if (bitmap != null)
            {
                selfExamPicView.setImageBitmap(bitmap);
            }
        }
        selfExamSubjectView.setText(subjectName);
        selfExamTimeView.setText(examDate);
        costTimeView.setText(costTime);
        Log.d("yang", "--AllExamScoreActivity-------mSelectScore=" + baseScore);
        selfExamScoreView.setText(baseScore + "");
    }

    class TextHolder
    {
        String text = "";
    }

    /**
     * @ClassName : ExamItemHolder
     * @Description: 列表Holder类
     */
    public class ExamItemHolder
    {
        public ImageView answerView1, answerView2, answerView3;// 答案图片
        public TextView contextText, contextTextTwo;// 题干内容
        public CheckBox rightCheck, wrongCheck;// 对错选择框
        public ImageView photoView;
        public boolean photoAttached;
        public ImageView extraImage;
        public TextView extraText1, extraText2;
    }

    /**
     * @描述：控件点击事件处理
     */
    @Override
    public void onClick(View v)
    {
    }

    /**
     * @描述：改变答案选择框选择情况
     */
    private void setAnswerState(int number, int position, boolean select)
    {
        // Writes 1 or 0 at number * 5 + position; for example, number 2 and position 3 write index
        // 13. answerStates must already exist, which means the topics must be ready.
        if (select)
        {
            answerStates[number * 5 + position] = 1;
        }
        else
        {
            answerStates[number * 5 + position] = 0;
        }
    }

    /**
     * @描述：下载答案，根据下载的答案网络地址imgUrl下载，执行后的存储到缓存，并显示在ImageView view上面
     */
    public void downloadImage(final ImageView view, final String imgUrl)
    {
        // Builds the URL the same way the rows do, then fetches it on a new thread; the bitmap is
        // cached under the raw imgUrl rather than the full URL, and that same key goes to handler5
        // for display.
        String mUrl = AppConfig.IMAGE_BASE_URL + imageCacheManager.md5(imgUrl);

        final String fullUrl = mUrl;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (fullUrl != null)
                {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet request = new HttpGet(fullUrl);
                    HttpResponse response;
                    try
                    {
                        response = client.execute(request);
                        // Any status other than 200 ends the thread without a message, so the view
                        // keeps whatever it showed before.
                        if (response.getStatusLine().getStatusCode() != 200)
                        { // 连接请求出错
                            return;
                        }
                        // Reads the whole response body into memory; an OutOfMemoryError here or
                        // while decoding is caught below and only ends this thread.
                        byte[] imgData = EntityUtils.toByteArray(response.getEntity());
                        if (imgData == null)
                        { // 无图像数据
                            return;
                        }
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                        if (bitmap != null)
                        { // 加载成功
                            imageCacheManager.cacheBitmap(imgUrl, bitmap);
                            // Both pending fields are set before message 1 is posted, because
                            // handler5 reads them when it handles that message.
                            pendingUrlKey = imgUrl;
                            pendingImageView = view;
                            // 图片缓存后，发消息显示在view上面
                            handler5.sendEmptyMessage(1);
                        }
                        return;
                    }
                    catch (IllegalStateException e1)
                    {
                        e1.printStackTrace();
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                    catch (OutOfMemoryError e1)
                    {
                        e1.printStackTrace();
                    }
                    finally
                    {
                        // Runs on every exit from the try, including the early returns, so the
                        // client's connections are shut down each time.
                        client.getConnectionManager().shutdown();
                    }
                }
            }
        }).start();
    }

    // sendRequest的结果处理
    @Override
    public void onTaskResult(int taskId, BaseRequest request)
    {

        // Task 113 carries a TopicListRequest whose topics go straight to MSG_TOPICS_READY, even
        // when the list is empty; task 114 only shows a toast asking the user to upload wrong
        // questions.
        switch (taskId)
        {
        case 113:// 获取错题成功
            List<CreateTopicInfo> topic = ((TopicListRequest) request).getTopics();
            topicList = topic;
            handler5.sendEmptyMessage(MSG_TOPICS_READY);
            break;
        case 114:// 获取错题失败
            Toast.makeText(this, "还没有错题数据,请拍照上传错题", Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }

    // 去马赛克页面返回处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // 18 is the request code used by launchMosaic; the result is read from a fixed file in
        // PATH_ROOT_DIR, not from data.
        if (requestCode == 18 && resultCode == RESULT_OK)
        {
            File files = new File(Event.PATH_ROOT_DIR, "temp_croped_mosaic.jpg"); // 错图片的文件
            Uri uri = Uri.fromFile(files);
            photoBitmap = decodeUri(uri);
            // 加入缓存
            if (photoBitmap != null)
            {
                // The key combines the pupil id and the current time string, and it is also stored
                // on currentQuestion so the photo can be found later.
                String cacheKey = userInfo.pupilId + CommonUtils.getCurrentTimeString();
                currentQuestion.mAnswerPhotoUrlKey = cacheKey;

                // This changes the directory of the shared imageCacheManager, so later cacheBitmap
                // and getBitmap calls in this activity, such as those in downloadImage and
                // bindTopView, use PATH_TEMP_DIR instead of the topic cache directory set in
                // initViews.
                imageCacheManager.setCacheDir(Event.PATH_TEMP_DIR);// 设置图片缓存目录
                imageCacheManager.cacheBitmap(cacheKey, photoBitmap);

                // Requires currentQuestion, currentHolder and currentImageView to be set, and
                // currentImageView's tag to be an ImageView; the photo is applied as that view's
                // background.
                currentHolder.photoView = (ImageView) currentImageView.getTag();

                currentHolder.photoView.setVisibility(View.VISIBLE);
                currentHolder.photoView.setBackgroundDrawable(new BitmapDrawable(photoBitmap));

                Message msg = new Message();
                msg.what = 0x0102;
                handler5.sendMessage(msg);
            }
        }

    }

    /**
     * @描述：解码图片
     */
    private Bitmap decodeUri(Uri selectedUri)
    {
        // Returns null when the Uri cannot be opened, and also when decodeStream cannot decode the
        // content.
        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedUri));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public void initViews()
    {
        // Defaults for missing extras: score 100, rightCount 100 and saveCount 0, the last of
        // which makes each right mark worth 10 points.
        Intent intent = getIntent();
        if (intent != null)
        {
            content = (HashMap<String, String>) intent.getSerializableExtra("content");
            isInvite = intent.getBooleanExtra("isInvite", false);
            saveCount = intent.getIntExtra("SaveCount", 0);
            startTimeMills = intent.getLongExtra("StartTimeMills", 0);
            endTimeMills = intent.getLongExtra("EndTimeMills", 0);
            score = intent.getIntExtra("getScore", 100);
            // The Intent's score is copied once here; every later recompute starts from this copy.
            baseScore = score;
            totalScore = intent.getIntExtra("getTotal", 100);
            rightCount = intent.getIntExtra("rightCount", 100);
            keyAndAnswer = (HashMap<String, String>) intent.getSerializableExtra("keyAndanswer");
            costTime = intent.getStringExtra("costTime");
            subjectName = intent.getStringExtra("subjectInfo");
            // A non-empty list from "allTopicInfo" skips the range query below.
            topicList = (ArrayList<CreateTopicInfo>) intent.getSerializableExtra("allTopicInfo");
            examType = intent.getStringExtra("examType");
            examKey = intent.getStringExtra("examkey");
            isAnswerExam = intent.getBooleanExtra("isAnswerExam", false);
            examDate = intent.getStringExtra("examDate");
        }

        // 标题
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("批阅试卷");

        // 返回按钮
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.finish();
            }
        });

        // The session manager supplies the logged-in user, the topic range query and the local
        // exam insert.
        examDataManager = ClientApplication.getInstance().getSessionManager();
        userInfo = examDataManager.getLoginedUser(this);// 取登录用户
        imageCacheManager = new BitmapCache(this);
        imageCacheManager.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);

        // The message is handled after initViews returns, and by then topicAdapter has been
        // created below, so handler5 can call setItems on it.
        if (topicList.size() > 0)
        {
            handler5.sendEmptyMessage(MSG_TOPICS_READY);
        }
        else
        {
            // Otherwise topics are loaded by content and time range, and the results go to
            // topicListener.
            examDataManager.queryTopicsInRange(this, content, topicListener, startTimeMills, endTimeMills, saveCount);
        }

        topicListView = (ListView) findViewById(R.id.topic_list);
        topicAdapter = new ExamScoreAdapter(this);
        topicListView.setAdapter(topicAdapter);
    }

    /**
     * 去马赛克
     */
    private void launchMosaic()
    {
        // Opens ProMosaic with the input and output file names; onActivityResult handles the
        // result under request code 18.
        Intent intent = new Intent(AllExamScoreActivity.this, ProMosaic.class);// 转到去马赛克页面
        intent.putExtra("original_fileName", "temp.jpg");
        intent.putExtra("croped_filename", "temp_croped.jpg");
        startActivityForResult(intent, 18);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews because initViews calls findViewById; activity
        // and examConfig are assigned first because the listeners set up in initViews and
        // bindBottomView use them.
        setContentView(R.layout.self_scoreexam_activity);
        activity = this;
        examConfig = AppPreferences.getInstance();// 获取配置文件
        initViews();

    }

    @Override
    public void initData()
    {

    }
}
