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
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.cuotibenexam.util.ExamAnswerInfo;
import com.telbevio.cuotibenexam.util.ExamAnswerUploadTask;
import com.telbevio.cuotibenexam.util.ExamInfo;
import com.telbevio.cuotibenexam.util.ExamQuestionInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.LargeImagePreviewActivity;
import com.pridevio.activity.TopicViewActivity;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 全部试卷开始答题
 */
public class AllExamBeginActivity extends BaseActivity{	

    private static final int MSG_TOPICS_LOADED = 0;

    private static final int MSG_IMAGE_LOADED = 1;

    //恢复保存的题目Key
    private String savedState;

    //标题栏文字与返回按钮
    private TextView examingLabel,backButton,examingSubjectLabel;

    //标记被点击的ImageView
    private  ImageView clickedImageView = null;

    //选用的答案图片
    private Bitmap selectedBitmap;

    //考试结束按钮
    private TextView confirmExamButton;
    //答题列表
    private ListView topicList;

    //答题列表适配器
    private QuestionAdapter adapter;

    //创建题目列表
    private List<CreateTopicInfo> topics;

    //选择题目的状态,每题5个状态
    private int[] checkStates;

    //选项按钮(A~E)的背景图片
    private int[] optionDrawables = {R.drawable.answer_a, R.drawable.answer_b, R.drawable.answer_c, R.drawable.answer_d, R.drawable.answer_e};

    //选项选中时按钮(A~E)的背景图片
    private int[] optionCheckedDrawables = {R.drawable.answer_a_checked, R.drawable.answer_b_checked, R.drawable.answer_c_checked, R.drawable.answer_d_checked, R.drawable.answer_e_checked};

    //答对题数
    private int rightCount = 0;

    private long startTimeMills;

    private long endTimeMills;

    //是否是邀请考试
    private boolean isInvite = false;

    //用户信息
    private UserInfo user;

    private Chronometer elapsedTimer = null;

    private HashMap<String,String> answerKeyMap = new HashMap<String,String>();

    private Activity activity;

    //试卷内容
    private HashMap<String,String> paperContent=null;

    //创建试卷
    ExamInfo exam = new ExamInfo();

    //考试初始题目数量
    private int saveCount;

    //考试ID
    private String examKey;

    private TextView examTimeTwo = null;

    //当前考试类型
    private String examType;

    //本地数据管理
    private TopicLoader examDataManager;

    //记录时间
    private long startTime=0;
    //成绩标识
    private int score = 0;

    //学科名称
    private String subjectInfoKey;

    private SubjectInfo subject;

    //暂时设置Key值
    private String currentTopicUrl;

    private ExamAnswerInfo currentAnswer;

    private ViewHolder holder=null;

    private List<ExamQuestionInfo> questionInfos;

    private ExamQuestionInfo currentQuestion;

    //是否已上传答案
    private boolean hasAnswerUpload = false;

    //ImageLoader相关配置
    DisplayImageOptions imageOptions;

    private int pendingCount;
    private CreateTopicInfo pendingTopic;
    private String pendingImageUrl;
    private ImageView pendingImageView;
    //图片缓存
    private BitmapCache imageCache;   

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v("ExamTrace", "onSaveInstanceStateonSaveInstanceState"+outState);
        outState.putString("old", currentTopicUrl);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("ExamTrace", "onCreate onCreateonCreate onCreate"+savedInstanceState);
        setContentView(R.layout.self_beiginexam_activity);
        if(savedInstanceState!=null){
        	Log.v("ExamTrace", "onCreate onCreateonCreate onCreate!="+savedInstanceState);
            savedState = savedInstanceState.getString("old");

        }
        activity = AllExamBeginActivity.this;
        initViews();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initViews() {
        Intent intent = getIntent();

        examDataManager = ClientApplication.getInstance().getSessionManager();
        user = examDataManager.getLoginedUser(this);
        if(intent!=null){
            subjectInfoKey = intent.getStringExtra("subjectInfo");
            paperContent = (HashMap<String, String>) intent.getSerializableExtra("content");
            isInvite = intent.getBooleanExtra("isInvite",false);
            saveCount = intent.getIntExtra("SaveCount",0);
            startTimeMills = intent.getLongExtra("StartTimeMills",0);
            endTimeMills = intent.getLongExtra("EndTimeMills",0);
            examType = intent.getStringExtra("examType");
            topics = (ArrayList<CreateTopicInfo>) intent.getSerializableExtra("allExamTopic");
            Log.v("ExamDebug", "SelfexamBeginExam init mCurrentExamType"+examType);
            if(examType == null || examType.equals("selfexam")){
                examKey = user.pupilId + "exam" + CommonUtils.getCurrentTimeString();
                Log.v("ExamDebug", "create mCurrentExamKey" + examKey);
            } else{
                examKey = intent.getStringExtra("examkey");
            }
            AppPreferences.getInstance().setExamInfo(examKey);
        }

        examingLabel = (TextView) findViewById(R.id.examing);
        examingLabel.setVisibility(View.GONE);

        examingSubjectLabel = (TextView) findViewById(R.id.examingSubject);
        examingSubjectLabel.setVisibility(View.GONE);
        if(subjectInfoKey!=null){
            examingSubjectLabel.setText("\u5168\u90e8");
        }else{
            examingSubjectLabel.setVisibility(View.GONE);
        }
        confirmExamButton = (TextView) findViewById(R.id.confirmExam);
        confirmExamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AllExamScoreActivity.class);
                score = countScore(topics);

                intent.putExtra("content",paperContent);
                intent.putExtra("getScore",score);
                intent.putExtra("SaveCount",topics.size());
                intent.putExtra("getTotal",100);
                intent.putExtra("rightCount",rightCount);
                intent.putExtra("isInvite",isInvite);
                intent.putExtra("StartTimeMills",startTimeMills);
                intent.putExtra("EndTimeMills",endTimeMills);
                intent.putExtra("keyAndanswer",answerKeyMap);
                intent.putExtra("subjectInfo",subjectInfoKey);
                intent.putExtra("examType", examType);
                intent.putExtra("costTime",elapsedTimer.getText().toString());
                intent.putExtra("examkey", examKey);
                intent.putExtra("isAnswerExam", hasAnswerUpload);
                intent.putExtra("examDate", exam.mexamTimeDate);
                intent.putExtra("allTopicInfo", (Serializable)topics);
                activity.startActivity(intent);

                if(isInvite){
                    int number = AppPreferences.getInstance().getInviteExamCount();
                    int numberr = number+1;
                    AppPreferences.getInstance().setInviteExamCount(numberr);
                }

                if(!"pupilinvite".equals(examType)){
                    Log.v("ExamFlow","hahahahahahhahahahah111111111"+exam.mselfExamScore);
                }else{
                    Log.v("ExamFlow","hahahahahahhahahahah");
                    examDataManager.updateExamByKey(activity,exam,false);
                }
                activity.finish();

            }
        });

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                activity.finish();
            }
        });
        //初始化缓存目录
        imageCache = new BitmapCache(this);
        imageCache.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);

        exam.mexamKey = examKey;
        exam.mexamParent = user.parentUsername;
        exam.mexamPupil = user.pupilUsername;
        exam.mexamStatus = "examscored";
        if(examType!=null){
            exam.mexamType = examType;
        }else{
            exam.mexamType = "selfexam";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        long examTime = System.currentTimeMillis();
        String examTimeDate = formatter.format(curDate);
        exam.mexamTime = examTime;
        exam.mexamTimeDate = examTimeDate;
        if(subjectInfoKey!=null && subjectInfoKey.contains(",")){
                exam.msubjectType = "chinese";//默认语文
        }else{
                exam.msubjectType = subjectInfoKey;
        }
        if(topics==null){
            examDataManager.queryTopicsInRange(this,paperContent,topicListCallback,startTimeMills,endTimeMills,saveCount);
        }else{
            handler2.sendEmptyMessage(MSG_TOPICS_LOADED);
        }
        //题目列表
        topicList = (ListView) findViewById(R.id.topic_list);
        adapter = new QuestionAdapter(this);
        topicList.setAdapter(adapter);

        Log.v("ExamDebug", "setAdaptersetAdapter");

        topicList.setOnItemClickListener(topicItemClickListener);

        elapsedTimer = (Chronometer) findViewById(R.id.testpaperInfoElapsedTime);
        startTime = SystemClock.elapsedRealtime();
        elapsedTimer.setBase(startTime);
        elapsedTimer.start();
    }

    private void captureAnswerPhoto(){
    	  Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");  
          intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Event.PATH_ROOT_DIR,"answer_temp_croped.jpg")));
          startActivityForResult(intent, 1);	
    }
    @Override
    public void initData() {


    }

    private TopicListCallback topicListCallback = new TopicListCallback() {
        @Override
        public void onTopicsLoaded(List<CreateTopicInfo> topicList) {
            topics = topicList;
            if(topicList.size()>0) {
                handler2.sendEmptyMessage(MSG_TOPICS_LOADED);
            }else{
                Toast.makeText(activity,"\u4eb2\uff0c\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u9898\u76ee\uff01",Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
    };
    public void bindQuestions(List<CreateTopicInfo> topics) {
        questionInfos = new ArrayList<ExamQuestionInfo>();
        for (int i = 0; i < topics.size(); i++) {
            ExamQuestionInfo questionInfo = new ExamQuestionInfo();
            questionInfo.mCreateTopicInfo = topics.get(i);
            questionInfo.mAnswerPhotoUrlKey = null;
            questionInfos.add(questionInfo);
        }
    }
    /**
     * 点击进入查看题目详情页面
     */
    private AdapterView.OnItemClickListener topicItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CreateTopicInfo info = (CreateTopicInfo) view.getTag();
            if(info!=null){
                Intent intent = new Intent(AllExamBeginActivity.this, TopicViewActivity.class);
                Bundle bundle = new Bundle();
                Log.v("ExamDebug", "infoinfo "+info.mSubjectType);
                bundle.putSerializable("topicInfo",info);
                if(subject==null){
                    subject = new SubjectInfo();
                    subject.subjectType = "chinese";
                    subject.subjectName = "\u8bed\u6587";
                }
                bundle.putSerializable("subjectInfo",subject);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };
    private int countScore(List<CreateTopicInfo> topics){
        int result = 0;
        int indivitualScore = 10;
        int length = topics.size();
        if(length!=0){
            indivitualScore = 100/topics.size();
        }
        for(int i=0;i<topics.size();i++){
            StringBuilder buf = new StringBuilder();
            String check = null;
            if(checkStates[i*5+1]==1){
                buf.append("A");
                check = "A";
            }
            if(checkStates[i*5+2]==1){
                buf.append("B");
                check = "B";
            }
            if(checkStates[i*5+3]==1){
                buf.append("C");
                check = "C";
            }
            if(checkStates[i*5+4]==1){
                buf.append("D");
                check = "D";
            }
            if(checkStates[i*5+5]==1){
                buf.append("E");
                check = "E";
            }
            if(check!=null){
                currentAnswer = new ExamAnswerInfo();
                currentAnswer.mexamKey = examKey;
                currentAnswer.mtopicUrl = topics.get(i).mTopUrlKey;
                currentAnswer.mtopicType = "select";
                currentAnswer.mselectAnswer = check;
                currentAnswer.mnoselectUrl = "0";
                currentAnswer.mTopicknowPoint = topics.get(i).mKnowledgePoint;
                AllExamBeginActivity.this.sendRequest(new ExamAnswerUploadTask(currentAnswer), AllExamBeginActivity.this);
                examDataManager.insertAnswer(AllExamBeginActivity.this, currentAnswer, false);
                hasAnswerUpload = true;
            }
            
            Log.v("ExamDebug", "createTopicInfo list"+topics.get(i).mTextAnswer);
            Log.v("ExamDebug", "countScore createTopicInfo list"+buf.toString());
            if(!buf.toString().equals("")){
                if(buf.toString().equals(topics.get(i).mTextAnswer)){
                    rightCount ++;//个数
                    result +=indivitualScore;
                }
            }
        }
        return result;
    }

    private Handler handler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TOPICS_LOADED:
                    bindQuestions(topics);
                    adapter.setItems(questionInfos);
                    adapter.notifyDataSetChanged();
                    checkStates = new int[topics.size() * 5 + 5];
                    //注意：每实体类里包含五个checkbox的状态
                    break;
                case MSG_IMAGE_LOADED:
                    synchronized (AllExamBeginActivity.this.pendingImageView){
                        final String url = AppConfig.baseUrl+ imageCache.md5(pendingImageUrl);
                        ImageLoader.getInstance().displayImage(url, pendingImageView, imageOptions, imageLoadingListener);
                        pendingImageView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    };
    class QuestionAdapter extends BaseAdapter{

        private Context context;
        private LayoutInflater inflater;
        private List<ExamQuestionInfo> items = new ArrayList<ExamQuestionInfo>();

        public QuestionAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(this.context);

            imageOptions =  new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .showImageOnFail(R.drawable.topic_load_fail) // 图片加载失败时显示
                            .showImageOnLoading(R.drawable.topic_loading) // 加载过程显示图片
                            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
                            .build();

        }

        public void setItems(List<ExamQuestionInfo> items){
            this.items.clear();
            this.items.addAll(items);
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup){
            Log.v("ExamDebug", "getPosition "+position);

            final ExamQuestionInfo qsInfo = (ExamQuestionInfo) this.getItem(position);

            final CreateTopicInfo info = qsInfo.mCreateTopicInfo;
            Log.v("ExamDebug", "getPosition beign mTopicCategory "+info.mTopicCategory);
            Log.v("ExamDebug", "getPosition begin mTopicType "+info.mKnowledgePoint);
            View view = null;
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.topic_list_item, null);
            holder.topicImage = (ImageView) view.findViewById(R.id.topic_view);
            holder.topicImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, LargeImagePreviewActivity.class);
                        intent.putExtra("image_url", info.mTopUrlKey);
                        intent.putExtra("image_dir", imageCache.getCacheDir());
                        startActivity(intent);
                    }
              });
            holder.topicImage1 = (ImageView) view.findViewById(R.id.topic_view1);
            holder.topicImage2 = (ImageView) view.findViewById(R.id.topic_view2);
            holder.contentText = (TextView) view.findViewById(R.id.examContext);
            holder.contentText.setVisibility(View.VISIBLE);
            holder.knowledgeText = (TextView) view.findViewById(R.id.examContextTwo);
            holder.answerLayout = (MyLinerLayout) view.findViewById(R.id.topic_answer);
            
            holder.optionBoxA = (CheckBox) view.findViewById(R.id.qsanswer_1);
            holder.optionBoxA.setButtonDrawable(optionDrawables[0]);
            holder.optionBoxA.setTag(position);
            
            holder.optionBoxB = (CheckBox) view.findViewById(R.id.qsanswer_2);
            holder.optionBoxB.setButtonDrawable(optionDrawables[1]);
            holder.optionBoxB.setTag(position);
            
            holder.optionBoxC = (CheckBox) view.findViewById(R.id.qsanswer_3);
            holder.optionBoxC.setButtonDrawable(optionDrawables[2]);
            
            holder.optionBoxD = (CheckBox) view.findViewById(R.id.qsanswer_4);
            holder.optionBoxD.setButtonDrawable(optionDrawables[3]);
            
            holder.optionBoxE = (CheckBox) view.findViewById(R.id.qsanswer_5);
            holder.optionBoxE.setButtonDrawable(optionDrawables[4]);
        
            holder.answerImage = (ImageView) view.findViewById(R.id.topic_view_answer);
            holder.answerImage.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, LargeImagePreviewActivity.class);
                    intent.putExtra("image_url", qsInfo.mAnswerPhotoUrlKey);
                    intent.putExtra("image_dir", imageCache.getCacheDir());
                    startActivity(intent);
                }
           });
                
            holder.photoButton = (ImageView) view.findViewById(R.id.photo);
            holder.photoButton.setVisibility(View.VISIBLE);
            qsInfo.setmObject(holder.answerImage);    
            holder.photoButton.setTag(holder.answerImage);
            
            Log.v("ExamDebug", "info.mTopicCategory"+info.mTopicCategory);
            if(info.mTopicCategory != null && !info.mTopicCategory.equals("singleOption")){//非单选题隐藏选项
              holder.optionBoxA.setVisibility(View.GONE);
              holder.optionBoxB.setVisibility(View.GONE);
              holder.optionBoxC.setVisibility(View.GONE);
              holder.optionBoxD.setVisibility(View.GONE);
              holder.optionBoxE.setVisibility(View.GONE);
              
            }
            Log.v("ExamDebug", "holder.mAnswer "+holder.answerLayout.toString());
            holder.answerLayout.setMode(position);
            
            holder.optionBoxA.setTag(holder.answerLayout);
            holder.optionBoxB.setTag(holder.answerLayout);
            holder.optionBoxC.setTag(holder.answerLayout);
            holder.optionBoxD.setTag(holder.answerLayout);
            holder.optionBoxE.setTag(holder.answerLayout);
            holder.contentText.setText(new Integer(position+1).toString());
            holder.knowledgeText.setText(info.mKnowledgePoint);
            if(info.mTopicCategory!=null&&info.mTopicCategory.contains("otherOption")){//如果是问答题
            	 Log.v("ExamDebug", "holder.mAnswer holder.mAnswer "+info.mTopicCategory);
                
                holder.photoButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickedImageView = (ImageView) view;
                        currentQuestion = qsInfo;
                        currentTopicUrl = currentQuestion.mCreateTopicInfo.mTopUrlKey;
                        Log.v("ExamTrace", "clickExamQuestionInfoclickExamQuestionInfo"+ currentQuestion);
                        captureAnswerPhoto();
                    }
                });
            }else{
                  holder.photoButton.setVisibility(View.GONE);
            }
           
            holder.optionBoxA.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View view) {
                    CheckBox box = (CheckBox) view;
                    boolean isChecked = box.isChecked();
                    int drawableId = isChecked ? optionCheckedDrawables[0] : optionDrawables[0];
                    box.setButtonDrawable(drawableId);
                    saveCheckStatus(((MyLinerLayout)box.getTag()).getMode(),1,isChecked);

                }
            });
            holder.optionBoxB.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View view) {
                    CheckBox box = (CheckBox) view;
                    boolean isChecked = box.isChecked();
                    int drawableId = isChecked ? optionCheckedDrawables[1] : optionDrawables[1];
                    box.setButtonDrawable(drawableId);
                    saveCheckStatus(((MyLinerLayout)box.getTag()).getMode(),2,isChecked);
                }
            });

            holder.optionBoxC.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View view) {
                    CheckBox box = (CheckBox) view;
                    boolean isChecked = box.isChecked();
                    int drawableId = isChecked ? optionCheckedDrawables[2] : optionDrawables[2];
                    box.setButtonDrawable(drawableId);
                    saveCheckStatus(((MyLinerLayout)box.getTag()).getMode(),3,isChecked);
                }
            });
            holder.optionBoxD.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View view) {
                    CheckBox box = (CheckBox) view;
                    boolean isChecked = box.isChecked();
                    int drawableId = isChecked ? optionCheckedDrawables[3] : optionDrawables[3];
                    box.setButtonDrawable(drawableId);
                    saveCheckStatus(((MyLinerLayout)box.getTag()).getMode(),4,isChecked);
                }
            });
            holder.optionBoxE.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View view) {
                    CheckBox box = (CheckBox) view;
                    boolean isChecked = box.isChecked();
                    int drawableId = isChecked ? optionCheckedDrawables[4] : optionDrawables[4];
                    box.setButtonDrawable(drawableId);
                    saveCheckStatus(((MyLinerLayout)box.getTag()).getMode(),5,isChecked);
                }
            });
            holder.contentText.setVisibility(View.VISIBLE);

            if(checkStates[position * 5 + 1] == 1){
               holder.optionBoxA.setButtonDrawable(optionCheckedDrawables[0]);
            }else{
               holder.optionBoxA.setButtonDrawable(optionDrawables[0]);
            }

            if(checkStates[position * 5 + 2] == 1){
               holder.optionBoxB.setButtonDrawable(optionCheckedDrawables[1]);
            }else{
               holder.optionBoxB.setButtonDrawable(optionDrawables[1]);
            }

            if(checkStates[position * 5 + 3] == 1){
              holder.optionBoxC.setButtonDrawable(optionCheckedDrawables[2]);
            }else{
              holder.optionBoxC.setButtonDrawable(optionDrawables[2]);
            }

           if(checkStates[position * 5 + 4] == 1){
            holder.optionBoxD.setButtonDrawable(optionCheckedDrawables[3]);
           }else{
            holder.optionBoxD.setButtonDrawable(optionDrawables[3]);
           }

           if(checkStates[position * 5 + 5] == 1){
            holder.optionBoxE.setButtonDrawable(optionCheckedDrawables[4]);
           }else{
            holder.optionBoxE.setButtonDrawable(optionDrawables[4]);
           }

            String[] urls = splitImageUrls(info);
            synchronized(AllExamBeginActivity.class) {
                if(urls != null && urls.length > 0){
                    if(urls.length == 1){
                        final String url = AppConfig.baseUrl+imageCache.md5(urls[0]);
                        if(!TextUtils.isEmpty(url)){
                            ImageLoader.getInstance().displayImage(url, holder.topicImage, imageOptions, imageLoadingListener);
                            holder.topicImage.setVisibility(View.VISIBLE);
                            holder.topicImage.setOnClickListener(new ImagePreviewClickListener(urls[0]));
                        }
                    }else if (urls.length == 2){
                        final String url = AppConfig.baseUrl+imageCache.md5(urls[0]);
                        if(!TextUtils.isEmpty(url)){
                            ImageLoader.getInstance().displayImage(url, holder.topicImage, imageOptions, imageLoadingListener);
                            holder.topicImage.setVisibility(View.VISIBLE);
                            holder.topicImage.setOnClickListener(new ImagePreviewClickListener(urls[0]));
                        }
                        final String url1 = AppConfig.baseUrl+imageCache.md5(urls[1]);
                        if(!TextUtils.isEmpty(url1)){
                            ImageLoader.getInstance().displayImage(url1, holder.topicImage1, imageOptions, imageLoadingListener);
                            holder.topicImage1.setVisibility(View.VISIBLE);
                            holder.topicImage1.setOnClickListener(new ImagePreviewClickListener(urls[1]));
                        }
                    } else if (urls.length == 3) {
                        final String url = AppConfig.baseUrl+imageCache.md5(urls[0]);
                        if(!TextUtils.isEmpty(url)){
                            ImageLoader.getInstance().displayImage(url,  holder.topicImage,imageOptions, imageLoadingListener);
                            holder.topicImage.setVisibility(View.VISIBLE);
                            holder.topicImage.setOnClickListener(new ImagePreviewClickListener(urls[0]));
                        }
                        final String url1 = AppConfig.baseUrl+imageCache.md5(urls[1]);
                        if(!TextUtils.isEmpty(url1)){
                            ImageLoader.getInstance().displayImage(url1,  holder.topicImage1,imageOptions, imageLoadingListener);
                            holder.topicImage1.setVisibility(View.VISIBLE);
                            holder.topicImage1.setOnClickListener(new ImagePreviewClickListener(urls[1]));
                        }
                        final String url2 = AppConfig.baseUrl+imageCache.md5(urls[2]);
                        if(!TextUtils.isEmpty(url2)){
                            ImageLoader.getInstance().displayImage(url2, holder.topicImage2,imageOptions, imageLoadingListener);
                            holder.topicImage2.setVisibility(View.VISIBLE);
                            holder.topicImage2.setOnClickListener(new ImagePreviewClickListener(urls[2]));
                        }
                    }
                }
            }
            if(qsInfo!=null){
                if(qsInfo.mAnswerPhotoUrlKey != null){
                    final String url = AppConfig.baseUrl+imageCache.md5(qsInfo.mAnswerPhotoUrlKey);
                    ImageLoader.getInstance().displayImage(url, holder.answerImage,imageOptions, imageLoadingListener);
                    holder.answerImage.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
        private  class ImagePreviewClickListener implements  OnClickListener{
            private String imagePath;
            public ImagePreviewClickListener(String path){
                imagePath=path;
            }
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AllExamBeginActivity.this, LargeImagePreviewActivity.class);
                intent.putExtra("image_url", imagePath);
                intent.putExtra("image_dir", imageCache.getCacheDir());
                startActivity(intent);
            }
        }
        private String[] splitImageUrls(CreateTopicInfo info){
            String[] result = null;
            if(info != null && !TextUtils.isEmpty(info.mTopUrlKey)){
                if(info.mTopUrlKey.contains(",")){
                    result =  info.mTopUrlKey.split(",");
                }else{
                    result = new String[1];
                    result[0] = info.mTopUrlKey;
                }
            }
            return  result;
        }
    }
    private void saveCheckStatus(int index, int keyIndex, boolean status){
        Log.v("ExamDebug", "saveCheckStatus "+index+"yis"+keyIndex);
        if(status){
            checkStates[index * 5 + keyIndex] = 1;
        }else{
            checkStates[index * 5 + keyIndex] = 0;
        }
    }

    public void loadImage(final  ImageView imageView,final String imageUrl){
        final String url = AppConfig.baseUrl+imageCache.md5(imageUrl);
        new Thread(new Runnable(){
            @Override
            public void run() {
			        if(url==null) return;
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    try {
                        HttpResponse httpResponse = httpClient.execute(get);
                        int responseCode = httpResponse.getStatusLine()
                                .getStatusCode();
                        if (responseCode != HttpStatus.SC_OK) {
                            // 网络出错
                        } else {
                            byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
                            if (data != null) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(
                                        data, 0, data.length);
                                if (bitmap != null) {
                                    imageCache.cacheBitmap(imageUrl,bitmap);
                                    pendingImageUrl = imageUrl;
                                    pendingImageView = imageView;
                                    handler2.sendEmptyMessage(MSG_IMAGE_LOADED);

                                }
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }finally {
                        httpClient.getConnectionManager().shutdown();
                    }

            }
        }).start();
    }

    private class IntPair {
        int first;
        int second;
    }

    public class ViewHolder {
        public ImageView topicImage,topicImage1,topicImage2,answerImage;
        public CheckBox optionBoxA ,optionBoxB, optionBoxC,optionBoxD, optionBoxE;
        public TextView contentText;
        public ImageView photoButton;
        public  TextView knowledgeText;
        public MyLinerLayout answerLayout;
    }

    @Override
    public void onTaskResult(int flag, BaseRequest request){
        switch (flag) {
            case 113: // 题目列表获取成功
                TopicListRequest req = (TopicListRequest) request;
                topics = req.getTopics();
                handler2.sendEmptyMessage(MSG_TOPICS_LOADED);
                break;
            case 114: // 没有错题数据
                Toast.makeText(this, "\u8fd8\u6ca1\u6709\u9519\u9898\u6570\u636e,\u8bf7\u62cd\u7167\u4e0a\u4f20\u9519\u9898", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
        	if (resultCode == RESULT_OK && requestCode == 1 ) {
        		 Log.d("ExamPhoto", "--AllExamBeginActivity-RESULT_CAPTURE_TOPIC---");
                Intent newIntent = new Intent(AllExamBeginActivity.this, ProMosaic.class);
                newIntent.putExtra("original_fileName", "answer_temp.jpg");
                newIntent.putExtra("croped_filename", "answer_temp_croped.jpg");
                newIntent.putExtra("action", "captureAnswer");
                AllExamBeginActivity.this.startActivityForResult(newIntent, 18);
        	} else if(requestCode == 18) {
        	 	selectedBitmap = decodeUri(Uri.fromFile( new File(Event.PATH_ROOT_DIR,"answer_temp_croped_mosaic.jpg")));
        	    Log.d("ExamPhoto", "--AllExamBeginActivity-PHOTO_RESULT---bitmapSelected="+selectedBitmap);
                if(selectedBitmap != null){
                    if(user==null){
                        user = examDataManager.getLoginedUser(this);
                    }    
                    if(user != null) {
                        final String answerUrl = user.pupilId + CommonUtils.getCurrentTimeString();
                        Log.v("ExamTrace", "clickExamQuestionInfobitmapSelected"+ currentQuestion);
                        if(currentQuestion==null){
                            answerKeyMap.put(savedState,answerUrl);
                            imageCache.cacheBitmap(answerUrl,selectedBitmap);
                            if(answerUrl!=null){
                                String name = imageCache.md5(answerUrl);
                                File file = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
                            }
                        }else{
                            currentQuestion.mAnswerPhotoUrlKey = answerUrl;
                            Log.v("ExamDebug", "clickExamQuestionInfo"+ answerUrl);
                            answerKeyMap.put(currentQuestion.mCreateTopicInfo.mTopUrlKey,answerUrl);
                            imageCache.cacheBitmap(answerUrl,selectedBitmap);
                            if(currentQuestion.mAnswerPhotoUrlKey !=null){
                                String name = imageCache.md5(currentQuestion.mAnswerPhotoUrlKey);
                                final File file = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtils.uploadFileWithInfo(file, AppConfig.uploadUrl, null,false,user);
                                    }

                                }).start();
                            }
                            holder.answerImage = (ImageView) clickedImageView.getTag();
                            holder.answerImage.setVisibility(View.VISIBLE);
                            holder.answerImage.setBackgroundDrawable(new BitmapDrawable(selectedBitmap));

                            currentAnswer = new ExamAnswerInfo();
                            currentAnswer.mexamKey = examKey;
                            currentAnswer.mtopicUrl = currentQuestion.mCreateTopicInfo.mTopUrlKey;
                            currentAnswer.mtopicType = "notselect";
                            currentAnswer.mselectAnswer = "0";
                            currentAnswer.mnoselectUrl = answerUrl;
                            currentAnswer.mTopicknowPoint = currentQuestion.mCreateTopicInfo.mKnowledgePoint;
                            AllExamBeginActivity.this.sendRequest(new ExamAnswerUploadTask(currentAnswer), AllExamBeginActivity.this);
                            examDataManager.insertAnswer(AllExamBeginActivity.this, currentAnswer, false);
                            hasAnswerUpload = true;

                            Message message = new Message();
                            message.what = 258;
                            handler2.sendMessage(message);
                        }
                    }
                }
            }
        }
    }
    private  Bitmap decodeUri(Uri selectedImage) {
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bm;
    }

    private static class ImageSizeListener extends SimpleImageLoadingListener{
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if(loadedBitmap!=null){
                ImageView imageView = (ImageView) view;
                if(imageView!=null){
                    float targetWidth = CommonUtils.dpToPx(400);
                    float height = loadedBitmap.getHeight();
                    float width = loadedBitmap.getWidth();
                    float targetHeight = targetWidth/width*height;
                    ViewGroup.LayoutParams params =  imageView.getLayoutParams();
                    params.height = (int)targetHeight;
                    imageView.setLayoutParams(params);
                }

            }
        }
    }
    private ImageLoadingListener imageLoadingListener = new ImageSizeListener();
}
