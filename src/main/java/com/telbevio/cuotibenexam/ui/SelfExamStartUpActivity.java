/*
 * Builds the filter screen for a self-test over saved questions and passes the chosen filters on
 * to the exam and preview screens. On creation it reads the starting subject from the launching
 * intent and loads that subject's knowledge points through the session manager's loader; if none
 * come back, it fetches them over the network. Each selector row opens a picker activity with its
 * own request code, and onActivityResult writes each reply into the row's label and into the
 * shared searchParams map. The start and preview buttons both send searchParams, the joined
 * subject names, the question count and the two time bounds as intent extras.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.KnowledgePointSelectActivity;
import com.pridevio.activity.SubjectSelectActivity;
import com.pridevio.activity.TagActivitySelfExam;
import com.pridevio.activity.TimePickerActivity;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TreeNode;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.model.IData;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.model.SearchResponseData;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.KnowledgePointsRequest;
import com.pridevio.request.TaskCallback;
import com.pridevio.request.ThreadPoolManager;
import com.pridevio.utils.AnalyticsEvents;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.AutoLineRadioGroup;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SelfExamStartUpActivity extends Activity  {
	
	public RelativeLayout subjectSelectLayout;
	public RelativeLayout knowledgeSelectLayout;
	public RelativeLayout topicTypeSelectLayout;
	public RelativeLayout errorAnalyseSelectLayout;
	public RelativeLayout importanceSelectLayout;
	public RelativeLayout errorCountSelectLayout;
	public RelativeLayout examCountLayout;
	public RelativeLayout questionTypeLayout;
	private TextView startTimeText;
	private TextView endTimeText;

	private TextView subjectText;
	private TextView knowledgeText;
	private TextView topicTypeText;
	private TextView errorAnalyseText;
	private TextView importanceText;
	private TextView errorCountText;
	private TextView examCountText;
	public EditText searchInput;
	private TextView titleText;
	private TextView backButton;
	private TextView mBeginExam;
	
	private TextView mPreExam;
	
	private RelativeLayout knowledgeTagLayout;
	private AutoLineRadioGroup knowledgeRadioGroup;
	
	private RelativeLayout tagLayout;
	private AutoLineRadioGroup tagRadioGroup;
	
	private RelativeLayout topicBgLayout;
	private TextView subjectLogo;
	private Activity activity;
	
	private List<TreeNode> treeNodes;
	
	private SubjectInfo subjectInfo;
	private SubjectInfo currentSubject;
	public TextView hintText;
	public ImageButton backIcon;
	
	private UserInfo userInfo;
	private CreateTopicInfo topicInfo;
	
	/**
	 * Session manager from the application object; it supplies the logged-in user and loads the
	 * knowledge-point sort data for a subject and grade.
	 */
	private TopicLoader userService;
	public ImageView topicView;
	
	/**
	 * Filter keys collected from the pickers (subjectType, knowledgePoint, faultAnilysis,
	 * importance, errorNum, topicCategory, topicSource, topicType, topicTag); the whole map is
	 * sent as the "content" extra to the exam and preview screens.
	 */
	private HashMap<String, String> searchParams = new HashMap<String, String>();
	private static final int REQUEST_START_TIME = 9;
	private static final int REQUEST_END_TIME = 10;
	/**
	 * Both bounds stay 0 until the time picker returns a Date, so the exam screens get 0 for a
	 * bound the user never picked.
	 */
	private long startTimeMillis;
	private long endTimeMillis;
	
	private TextView moreOptionsText;
	private LinearLayout detailOptionsLayout;
	private TextView questionTypeText;
	private String topicCategory;
	
	public static final int REQUEST_EXAM_BEGIN = 11;
	
	/**
	 * Comma-joined picker selection; onActivityResult clears it to "" at the start of every call
	 * before rebuilding it.
	 */
	private String selectedValue="全部";
	/**
	 * Latest "result" list returned by a picker; it is also read later in the same
	 * onActivityResult call for the subject and multi-value branches.
	 */
	private List<String> mSelectedItems;
	
	/**
	 * Display names of the chosen subjects. The buttons fill it from the subject label only while
	 * it is empty, and a subject pick replaces it with a new builder.
	 */
	private StringBuilder mSubjectNames = new StringBuilder();
	/**
	 * Parallel to SubjectNames by index, so SubjectNames[j] maps to SubjectTypes[j] when a subject
	 * pick is turned into the subjectType filter.
	 */
	private String []SubjectTypes={"chinese","math","english","physics","chemistry","biology","politics","history","geography"};
	private String []SubjectNames={"语文","数学","英语","物理","化学","生物","政治","历史","地理"};
	
	/**
	 * Number of questions sent as the "SaveCount" extra; it stays 5 unless the count picker (the
	 * reply whose first item is "1道") returns a value.
	 */
	private int SaveCount = 5;
	
	private SearchResponseData searchResponse = null;
	private List<ItemDefineSortData> sortItems = null;
	
	/**
	 * Receives the sort data loaded by userService.loadItemDefineSorts. A non-empty list is turned
	 * straight into the treeNodes forest; an empty list falls back to a KnowledgePointsRequest
	 * whose reply comes back through examCallback.
	 */
	private SubjectCallback subjectCallback = new SubjectCallback(){
		@Override
		public void onSortDataLoaded(List<ItemDefineSortData> items, SubjectInfo subjectInfo) {//加载到了知识点
			// Old results are cleared before either branch, so a reply for a new subject never
			// mixes with the previous subject's points.
			if (sortItems != null) {
				sortItems.clear();
			}
			if (treeNodes != null) {
				treeNodes.clear();
			}
			if (items.size() <= 0) {
				String selectedGrade="";
				if (userInfo != null) {
					selectedGrade = userInfo.grade;
				}
				// A grade containing either of these two string resources is sent as an empty
				// grade, so the network request is not narrowed by that grade.
				if (!TextUtils.isEmpty(selectedGrade) && (selectedGrade.contains(getResources().getString(R.string.str_gaosan)) || selectedGrade.contains(getResources().getString(R.string.str_chusan)))) {//初三和高三的年级清空
					selectedGrade = "";
				}
				
				// For the "english" and "chinese" subject types with a grade, the grade is widened
				// to its school stage (senior, junior or primary) before the request is sent.
				if (subjectInfo != null && (!TextUtils.isEmpty(subjectInfo.subjectType) && subjectInfo.subjectType.equals("english") || subjectInfo.subjectType.equals("chinese")) && !TextUtils.isEmpty(selectedGrade)) {//如果是语文或者英语,且年级不为空,按学段拉取知识点
					if (CommonUtils.isSeniorHighSchool(SelfExamStartUpActivity.this, selectedGrade)) {
						selectedGrade = getResources().getString(R.string.str_senior_high_school);
					} else if (CommonUtils.isJuniorHighSchool(SelfExamStartUpActivity.this, selectedGrade)) {
						selectedGrade = getResources().getString(R.string.str_junior_high_school);
					} else if (CommonUtils.isPrimaryGrade(SelfExamStartUpActivity.this, selectedGrade)) {
						selectedGrade = getResources().getString(R.string.str_primary_high_school);
					}
				}
				
				BaseRequest request = new KnowledgePointsRequest(SelfExamStartUpActivity.this,subjectInfo,selectedGrade,null);
				sendRequest(request, examCallback);
			} else {
				sortItems = items;
					
				// The items are copied into a SearchResponseData and read back as IData, then cast
				// one by one back to ItemDefineSortData to build the tree.
				searchResponse = new SearchResponseData();
				if (sortItems != null) {
					List chapterTemp = new ArrayList<ItemDefineSortData>();
					chapterTemp.addAll(sortItems);
					searchResponse.setList(chapterTemp);
				}
					
				treeNodes = new ArrayList<TreeNode>();
				if (searchResponse != null) {
					List<IData> results = searchResponse.getList();
					final List<ItemDefineSortData> sortResut=new ArrayList<ItemDefineSortData>();
					for (IData iData : results) {
						ItemDefineSortData data = (ItemDefineSortData) iData;
						sortResut.add(data);
					}
						
					if (sortResut.size() > 0) {
						for (ItemDefineSortData itemsort : sortResut) {
							// Items whose parent id is "0" become roots; addChildNodes then hangs
							// every descendant below each root. For example, items (id 1, pid 0),
							// (id 2, pid 1) and (id 3, pid 2) give one root 1 with child 2, which
							// has child 3.
							if (itemsort.getPid().equals("0")) {
								TreeNode root = new TreeNode(itemsort.getName(),itemsort.getId());
		                    	addChildNodes(sortResut,root,itemsort.getId());
		                   	 	treeNodes.add(root);
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * Handles replies from the KnowledgePointsRequest sent by sendRequest. Code 151 empties the
	 * current points and tree; code 152 rebuilds treeNodes from the request's sort items in the
	 * same way subjectCallback does; other codes are ignored.
	 */
	private TaskCallback examCallback = new TaskCallback() {

		@Override
		public void onTaskResult(int taskCode, BaseRequest request) {
			final int code = taskCode;
			switch (code) {
			case 151:
				if (sortItems != null) {
					sortItems.clear();
				}
				if (treeNodes != null) {
					treeNodes.clear();
				}
				break;
				
			case 152:
				// Only a KnowledgePointsRequest carries sort items, so any other request type that
				// reports 152 leaves the existing tree untouched.
				if (request instanceof KnowledgePointsRequest) {
					KnowledgePointsRequest pointsRequest = (KnowledgePointsRequest) request;
					sortItems = pointsRequest.getSortItems();
					
					searchResponse = new SearchResponseData();
					if (sortItems != null) {
						List chapterTemp = new ArrayList<ItemDefineSortData>();
						chapterTemp.addAll(sortItems);
						searchResponse.setList(chapterTemp);
					}
						
					treeNodes = new ArrayList<TreeNode>();
					if (searchResponse != null) {
						List<IData> results = searchResponse.getList();
						final List<ItemDefineSortData> sortResut=new ArrayList<ItemDefineSortData>();
						for (IData iData : results) {
							ItemDefineSortData data = (ItemDefineSortData) iData;
							sortResut.add(data);
						}
							
						if (sortResut.size() > 0) {
							for (ItemDefineSortData itemsort : sortResut) {
								if (itemsort.getPid().equals("0")) {
									TreeNode root = new TreeNode(itemsort.getName(),itemsort.getId());
			                    	addChildNodes(sortResut,root,itemsort.getId());
			                    	treeNodes.add(root);
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Depth-first build: for each item whose parent id equals pId it creates a node, links it to
	 * root both ways (setParent and add), and then recurses with that item's id as the new parent
	 * id. Each level scans the whole list, so children keep the list's order.
	 */
	private void addChildNodes(List<ItemDefineSortData> nodes ,TreeNode root,String pId){
		for (ItemDefineSortData data : nodes) {
			if ((data.getPid()).equals(pId)) {
				TreeNode node = new TreeNode(data.getName(),data.getId());
				node.setParent(root);
				root.add(node);
				addChildNodes(nodes,node,data.getId());
			}
		}
	}
	
	/**
	 * The callback is attached before the request is handed to the shared thread pool, so the
	 * request already has a receiver when it runs and reports its task code.
	 */
	public void sendRequest(BaseRequest request, TaskCallback callback) {
		request.setCallback(callback);
		ThreadPoolManager.getInstance().execute(request);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.topic_selfexam_layout);
		
		// The subject passed in under "key_subject_info" seeds both subjectInfo and
		// currentSubject. A later subject pick changes only currentSubject, which is what the
		// knowledge-point picker receives.
		if (getIntent() != null) {
			subjectInfo = (SubjectInfo)getIntent().getSerializableExtra("key_subject_info");
			currentSubject = subjectInfo;
			if (subjectInfo != null) {
				Log.v("examdebug","getIntent()"+subjectInfo.toString());
			}
			}
		
		topicView = (ImageView)findViewById(R.id.topic_view);
		activity = this;
		mBeginExam = (TextView) findViewById(R.id.btn_common);
		mBeginExam.setVisibility(View.VISIBLE);
		mBeginExam.setText("开始"+getString(R.string.self_test));
		topicBgLayout = (RelativeLayout)findViewById(R.id.my_topic_bg);
		subjectLogo = (TextView)findViewById(R.id.subject_logo);
		subjectLogo.setVisibility(View.GONE);
		
		
		userService = ClientApplication.getInstance().getSessionManager();
		userInfo = userService.getLoginedUser(this);
		// topicInfo is freshly created here, so the label setups below that read its fields show
		// whatever values CreateTopicInfo starts with.
		topicInfo = new CreateTopicInfo();
		mBeginExam.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	AnalyticsEvents.onEvent(activity, "count_zice_test_start_kaoshi_click");
            	 Intent intent = new Intent(activity, AllExamBeginActivity.class);
            	    Log.v("examdebug", "mBeginExam onClick " + searchParams.toString());
	                Log.v("examdebug", "mBeginExam onClickmBegin " + mSubjectNames.toString());
	                Log.v("examdebug", "mBeginExam SaveCount " + SaveCount);
            	    
            	    // With no subject picked on this screen, the names come from the subject
            	    // label. The comma-separated parts are appended with no separator, so "A,B"
            	    // becomes "AB". subjectType is then taken from the subject passed in the
            	    // intent, not from the label.
            	    if(mSubjectNames.length() <= 0){
            	    	String selectedSubjectNames = "";
            	    	if(!TextUtils.isEmpty(subjectText.getText())){
            	    		selectedSubjectNames = subjectText.getText().toString();
            	    	}
            	    	if(!TextUtils.isEmpty(selectedSubjectNames)){
            	    		if(selectedSubjectNames.contains(",")){
            	    			String subjects[]=selectedSubjectNames.split(",");
            	    			for (int j = 0; j < subjects.length; j++) {
            	    				mSubjectNames.append(subjects[j]);
								}
            	    		}else{
            	    			mSubjectNames.append(selectedSubjectNames);
            	    		}
            	    		searchParams.remove("subjectType");
						searchParams.put("subjectType", subjectInfo.subjectType);
            	    	}
					}
					intent.putExtra("subjectInfo", mSubjectNames.toString());
					intent.putExtra("content", searchParams);
					intent.putExtra("SaveCount", SaveCount);
					intent.putExtra("StartTimeMills", startTimeMillis);
					intent.putExtra("EndTimeMills", endTimeMillis);
					intent.putExtra("examType", "selfexam");
					// Uses REQUEST_EXAM_BEGIN. Its reply goes through the shared non-time branch
					// of onActivityResult, which has no case for that request code.
					activity.startActivityForResult(intent, SelfExamStartUpActivity.REQUEST_EXAM_BEGIN);
            }
            });
		
		mPreExam = (TextView)findViewById(R.id.preview_exam);
		
		// Same subject fallback and extras as the start button, but the preview screen is started
		// without asking for a result.
		mPreExam.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AllExamPreViewActivity.class);
				 Log.v("examdebug", "mPreExam onClick " + searchParams.toString());
				 if(mSubjectNames.length() <= 0){
					 String selectedSubjectNames = "";
					 if(!TextUtils.isEmpty(subjectText.getText())){
						 selectedSubjectNames = subjectText.getText().toString();
					 }
					 if(!TextUtils.isEmpty(selectedSubjectNames)){
						 if(selectedSubjectNames.contains(",")){
							 String subjects[]=selectedSubjectNames.split(",");
							 for (int j = 0; j < subjects.length; j++) {
								 mSubjectNames.append(subjects[j]);
							 }
						 }else{
							 mSubjectNames.append(selectedSubjectNames);
						 }
						 searchParams.remove("subjectType");
						 searchParams.put("subjectType", subjectInfo.subjectType);
					 }
				 }
				 intent.putExtra("subjectInfo", mSubjectNames.toString());
				intent.putExtra("content", searchParams);
				intent.putExtra("SaveCount", SaveCount);
				intent.putExtra("examType", "selfexam");
				intent.putExtra("StartTimeMills", startTimeMillis);
				intent.putExtra("EndTimeMills", endTimeMillis);
				activity.startActivity(intent);
			}
		});
		
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
		
		startTimeText = (TextView) findViewById(R.id.start_time);
        // Start bound defaults to the date from CommonUtils.getLastMonthDate(), and the end bound
        // to today. These labels change only the text; the millisecond fields stay 0 until a date
        // is picked.
        startTimeText.setText(CommonUtils.getLastMonthDate());
        startTimeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelfExamStartUpActivity.this, TimePickerActivity.class);
                startActivityForResult(intent, REQUEST_START_TIME);
            }
        });

        // The "yyyy-MM-dd" pattern yields exactly 10 characters, so substring(0,10) keeps the
        // whole date.
        String today =new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        endTimeText = (TextView) findViewById(R.id.end_time);
        endTimeText.setText(today.substring(0,10));
        endTimeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelfExamStartUpActivity.this, TimePickerActivity.class);
                startActivityForResult(intent, REQUEST_END_TIME);
            }
        });
        
        titleText = (TextView)findViewById(R.id.txt_title);
        titleText.setText("自测");
        titleText.setVisibility(View.VISIBLE);
        
        subjectSelectLayout = (RelativeLayout)findViewById(R.id.subject_select_layout);
        subjectSelectLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,SubjectSelectActivity.class);
				// The names of the subjects stored in AppPreferences are offered as picker items;
				// the reply comes back under request code 33.
				List<SubjectInfo> list = AppPreferences.getInstance().getSubjectInfos();
				if (list != null) {
					ArrayList<String> selectedItems = new ArrayList<String>();
					for (int index = 0; index < list.size(); index++) {
						selectedItems.add(list.get(index).subjectName);
					}
					intent.putStringArrayListExtra("select_items", selectedItems);
				}
				intent.putExtra("multiple_choice", false);
				intent.putExtra("title", "选择学科");
				activity.startActivityForResult(intent, 33);
				activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			}
		});
        
        subjectText = (TextView)subjectSelectLayout.findViewById(R.id.topic_subject);
        if (subjectInfo != null) {
        	subjectText.setText(subjectInfo.subjectName);
        }
        if (!TextUtils.isEmpty(topicInfo.mSubjectType)) {
			List<SubjectInfo> list = AppPreferences.getInstance().getSubjectInfos();
			for (int index = 0; index < list.size(); index++) {
				if (list.get(index).subjectType.equals(topicInfo.mSubjectType)) {
					subjectText.setText(list.get(index).subjectName);
				}
			}
			subjectText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
        	subjectText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }
    	
    	// The user's grade is turned into its school stage (senior, junior or primary) before the
    	// first load; a grade matching none of the three checks is passed on unchanged, and a null
    	// user gives "".
    	String selectedGrade="";
		if (userInfo != null) {
			selectedGrade = userInfo.grade;
		}
		
		if (!TextUtils.isEmpty(selectedGrade)) {
			if (CommonUtils.isSeniorHighSchool(SelfExamStartUpActivity.this, selectedGrade)) {
				selectedGrade = getResources().getString(R.string.str_senior_high_school);
			} else if (CommonUtils.isJuniorHighSchool(SelfExamStartUpActivity.this, selectedGrade)) {
				selectedGrade = getResources().getString(R.string.str_junior_high_school);
			} else if (CommonUtils.isPrimaryGrade(SelfExamStartUpActivity.this, selectedGrade)) {
				selectedGrade = getResources().getString(R.string.str_primary_high_school);
			}
		}
		userService.loadItemDefineSorts(SelfExamStartUpActivity.this,subjectInfo,selectedGrade,subjectCallback);
        
        knowledgeSelectLayout = (RelativeLayout)findViewById(R.id.knowledge_select_layout);
        knowledgeSelectLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty subject label blocks the knowledge-point picker with a toast; otherwise
				// the current tree and currentSubject are passed, and the reply comes back under
				// 22.
				if (TextUtils.isEmpty(subjectText.getText())) {
					Toast.makeText(activity, "请选择学科", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(activity,KnowledgePointSelectActivity.class);
				Bundle bundle = new Bundle();
				// treeNodes is cast to Serializable, so it must be a serializable list such as the
				// ArrayList built by the callbacks.
				bundle.putSerializable("knowledge_point", (Serializable)treeNodes);
				bundle.putSerializable("subjectInfo", currentSubject);
				intent.putExtras(bundle);
				startActivityForResult(intent,22);
				SelfExamStartUpActivity.this.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			}
		});
        
        knowledgeText = (TextView)knowledgeSelectLayout.findViewById(R.id.topic_knowledge);
        if (!TextUtils.isEmpty(topicInfo.mKnowledgePoint)) {
        	knowledgeText.setText(topicInfo.mKnowledgePoint);
        	knowledgeText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
        	knowledgeText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }
        
        
        topicTypeSelectLayout = (RelativeLayout)findViewById(R.id.topic_type_select_layout);
        topicTypeSelectLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(subjectText.getText())) {
					Toast.makeText(activity, "请选择学科", Toast.LENGTH_SHORT).show();
					return;
				}
				// The tag picker starts with every preset empty and gets the subject key from the
				// label; a label holding several comma-joined names maps to "" in
				// toSubjectTypeKey. The reply is handled by showTagViews under request code 21.
				Intent intent = new Intent(activity,TagActivitySelfExam.class);
				intent.putExtra("errorAnalyse", "");
				intent.putExtra("importance", "");
				intent.putExtra("custom_tag", "");
				intent.putExtra("topicSource", "");
				intent.putExtra("topicType", "");
				intent.putExtra("subject",toSubjectTypeKey(subjectText
						.getText().toString()));
				activity.startActivityForResult(intent, 21);
				activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			}
		});
        
        topicTypeText = (TextView)topicTypeSelectLayout.findViewById(R.id.topic_type);
        if (!TextUtils.isEmpty(topicInfo.mTopicType)) {
        	topicTypeText.setText(topicInfo.mTopicType);
        	topicTypeText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
        	topicTypeText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }
        
        errorAnalyseSelectLayout = (RelativeLayout)findViewById(R.id.error_analyse_select_layout);
        errorAnalyseSelectLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offers eight fixed error-analysis labels; the reply under 23 is written as the
				// comma-joined selectedValue.
				Intent intent = new Intent(activity,SubjectSelectActivity.class);
				List<String> errorAnalyss = new ArrayList<String>();
				String  analys[]={"理解错误","知识错误","思路错误","概念错误","审题错误","运算错误","粗心错误","其它"};
				for (int i = 0; i < analys.length; i++) {
					errorAnalyss.add(analys[i]);
				}
				intent.putStringArrayListExtra("select_items", (ArrayList<String>) errorAnalyss);
				activity.startActivityForResult(intent, 23);
				activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			    }
				
			
			});
        
        
        errorAnalyseText = (TextView)errorAnalyseSelectLayout.findViewById(R.id.topic_error_analyse);
        if (!TextUtils.isEmpty(topicInfo.mFaultAnilysis)) {
        	errorAnalyseText.setText(topicInfo.mFaultAnilysis);
        	errorAnalyseText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
        	errorAnalyseText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }
        
        importanceSelectLayout = (RelativeLayout)findViewById(R.id.importance_select_layout);
        importanceSelectLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The importance, error-count, exam-count and question-type pickers all use
				// request code 24. onActivityResult tells them apart by the reply's "firstItem",
				// which is the first entry of the list each one sends.
				Intent intent = new Intent(activity,SubjectSelectActivity.class);
				List<String> importances = new ArrayList<String>();
				String  imports[]={"一颗星","二颗星","三颗星","四颗星","五颗星"};
				for (int i = 0; i < imports.length; i++) {
					importances.add(imports[i]);
				}
				intent.putExtra("multiple_choice", false);
				intent.putStringArrayListExtra("select_items", (ArrayList<String>) importances);
				activity.startActivityForResult(intent, 24);
				activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			}
		});
        
        
        importanceText = (TextView)importanceSelectLayout.findViewById(R.id.topic_importance);
        if (!TextUtils.isEmpty(topicInfo.mImportance)) {
        	importanceText.setText(topicInfo.mImportance);
        	importanceText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
        	importanceText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }
        
        errorCountSelectLayout = (RelativeLayout)findViewById(R.id.errorcount_select_layout);
        errorCountSelectLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,SubjectSelectActivity.class);
				List<String> errorNums = new ArrayList<String>();
				String[] imports = getResources().getStringArray(R.array.error_numbers);
				for (int i = 0; i < imports.length; i++) {
					errorNums.add(imports[i]);
				}
				intent.putExtra("multiple_choice", false);
				intent.putExtra("title", R.string.select_error_number_title);
				intent.putStringArrayListExtra("select_items", (ArrayList<String>) errorNums);
				activity.startActivityForResult(intent, 24);
				activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			}
		});
        
        errorCountText = (TextView)errorCountSelectLayout.findViewById(R.id.error_count);
        // mErrorNum formats both this label and the exam-count label below through the same
        // topic_error_num string.
        if (topicInfo.mErrorNum > 0) {
        	errorCountText.setText(String.format(activity.getResources().getString(R.string.topic_error_num), topicInfo.mErrorNum));
        	errorCountText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
        	errorCountText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }
        
        examCountLayout = (RelativeLayout)findViewById(R.id.self_examcount_layout);
        examCountLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,SubjectSelectActivity.class);
				List<String> examCounts = new ArrayList<String>();
				String  counts[]={"1道","2道","3道","4道","5道","6道","7道","8道","9道"};
				for (int i = 0; i < counts.length; i++) {
					examCounts.add(counts[i]);
				}
				intent.putExtra("title", R.string.select_topic_number);
				intent.putExtra("multiple_choice", false);
				intent.putStringArrayListExtra("select_items", (ArrayList<String>) examCounts);
				activity.startActivityForResult(intent, 24);
				activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			}
		});
        
        examCountText = (TextView)examCountLayout.findViewById(R.id.exam_count);
        if (topicInfo.mErrorNum > 0) {
        	examCountText.setText(String.format(activity.getResources().getString(R.string.topic_error_num), topicInfo.mErrorNum));
        	examCountText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
        	examCountText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }
        detailOptionsLayout = (LinearLayout)findViewById(R.id.detail_options_layout);
        moreOptionsText = (TextView)findViewById(R.id.more_options_text);
        moreOptionsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown() is also false while any ancestor is hidden; in that case a tap makes
                // the panel visible.
                if (detailOptionsLayout.isShown()) {
                    detailOptionsLayout.setVisibility(View.GONE);
                } else {
                	detailOptionsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        
        questionTypeLayout = (RelativeLayout) findViewById(R.id.self_exam_question_type_layout);
        questionTypeLayout.setOnClickListener(new OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent(activity,SubjectSelectActivity.class);
				List<String> examCounts = new ArrayList<String>();
				// The first entry of R.array.question_types is the one onActivityResult matches as
				// "firstItem" for this picker, and the first two entries decide the topicCategory
				// value.
				String  counts[]=activity.getResources().getStringArray(R.array.question_types);
				for (int i = 0; i < counts.length; i++) {
					examCounts.add(counts[i]);
				}
				intent.putExtra("multiple_choice", false);
				intent.putExtra("title", R.string.select_topic_type_title);
				intent.putStringArrayListExtra("select_items", (ArrayList<String>) examCounts);
				activity.startActivityForResult(intent, 24);
				activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
        	}
		});
        questionTypeText = (TextView) findViewById(R.id.question_type);
        
        // "" means no question-type filter; the key is put into searchParams only when the
        // category is not empty.
        topicCategory = "";
        
        knowledgeTagLayout = (RelativeLayout) findViewById(R.id.ll_knowledge_layout);
		knowledgeRadioGroup = (AutoLineRadioGroup) findViewById(R.id.edit_knowledge_point_rg);
		
		tagLayout = (RelativeLayout) findViewById(R.id.tag_selfexam_rl);
		tagRadioGroup = (AutoLineRadioGroup) findViewById(R.id.tag_selfexam_rg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		selectedValue = "";
		Log.v("examdebug","requestCoderequestCode"+requestCode);
		
		// Every reply with RESULT_OK other than the two time pickers goes through this block. The
		// time-picker branches further down run whatever the result code is, and return early only
		// when no data came back.
		if (resultCode == RESULT_OK && requestCode != REQUEST_START_TIME && requestCode != REQUEST_END_TIME ) {
			String selectedItem = "";
			if (data != null) {
				selectedItem = data.getStringExtra("firstItem");
				mSelectedItems = (List<String>)data.getSerializableExtra("result");
				
				Log.v("examdebug","3333333333 mSelectedItems"+mSelectedItems);
				// selectedValue is built only when firstItem is set and is not the name paired
				// with "chinese" in SubjectNames. For example, ["一颗星", "二颗星"] becomes "一颗星,二颗星";
				// in the other cases selectedValue stays "".
				if(!TextUtils.isEmpty(selectedItem) && !selectedItem.equals("语文")){
					if(mSelectedItems != null){
						for (int j = 0; j < mSelectedItems.size(); j++) {
							if (j == 0) {
								selectedValue += mSelectedItems.get(j);
							} else {
								selectedValue += "," + mSelectedItems.get(j);
							}
						}
					}
				}
			}
			// Subject reply: each picked name is matched against SubjectNames, and a comma is
			// added after every entry except the last picked one. For example, ["数学", "物理"] gives
			// subjects "math,physics" and the label "数学,物理".
			if (requestCode == 33) {
				mSubjectNames = new StringBuilder();
				String subjects = "";
				for (int i = 0; i < mSelectedItems.size(); i++) {
				for (int j = 0; j < SubjectNames.length; j++) {
					if(mSelectedItems.get(i).equals(SubjectNames[j])){
						if(i != mSelectedItems.size()-1){
					subjects = subjects+SubjectTypes[j]+",";
					mSubjectNames.append(SubjectNames[j]+",");
					}else{
						subjects = subjects+SubjectTypes[j];
						mSubjectNames.append(SubjectNames[j]);
						}
					}
				   }
				  }
				
				Log.v("examdebug", "Topic.SUBJECT_TYPE Topic.SUBJECT_TYPE" + mSubjectNames);
				
				searchParams.remove("subjectType");
				searchParams.put("subjectType", subjects);
				 subjectText.setText(mSubjectNames);
				 
				 // The picked names are read again and joined into mSubjectr, which decides
				 // between the multi-subject branch (contains a comma) and the single-subject
				 // branch.
				 mSelectedItems = (List<String>)data.getSerializableExtra("result");
					String mSubjectr="";
					for (int j = 0; j < mSelectedItems.size(); j++) {
						if (j == 0) {
							mSubjectr += mSelectedItems.get(j);
						} else {
							mSubjectr += "," + mSelectedItems.get(j);
						}
					}
					
					List<SubjectInfo> list = AppPreferences.getInstance().getSubjectInfos();
					String typeSubject="";
					SubjectInfo SubTypeInfo= null;
					if(mSubjectr.contains(",")){
						String msubjectr[]=mSubjectr.split(",");
						for (int k = 0; k < msubjectr.length; k++) {
							for (int  j = 0; j < list.size(); j++) {
								SubjectInfo subjectinfo = list.get(j);
								// A name matching an entry before the last one of the preferences
								// list gets a trailing comma, and a match on the last entry gets
								// none. The type string built here is used only to test for
								// emptiness.
								if (msubjectr[k].equals(subjectinfo.subjectName) && j < list.size()-1) {
									typeSubject=typeSubject+subjectinfo.subjectType+",";
								} else if (msubjectr[k].equals(subjectinfo.subjectName)) {
									typeSubject=typeSubject+subjectinfo.subjectType;
									// only a match on the last subject of the list is remembered
									SubTypeInfo = subjectinfo;
								}
							}
						}
						
						if (!TextUtils.isEmpty(typeSubject)) {
							String selectedGrade="";
							if (userInfo != null) {
								selectedGrade = userInfo.grade;
							}
							
							if (!TextUtils.isEmpty(selectedGrade)) {
								if (CommonUtils.isSeniorHighSchool(this, selectedGrade)) {
									selectedGrade = getResources().getString(R.string.str_senior_high_school);
								} else if (CommonUtils.isJuniorHighSchool(this, selectedGrade)) {
									selectedGrade = getResources().getString(R.string.str_junior_high_school);
								} else if (CommonUtils.isPrimaryGrade(this, selectedGrade)) {
									selectedGrade = getResources().getString(R.string.str_primary_high_school);
								}
							}
							currentSubject = SubTypeInfo;
							// With several subjects, points are reloaded only when the grade maps
							// to senior or junior high. SubTypeInfo may still be null at this
							// point and is then passed to the loader and stored in currentSubject.
							if (selectedGrade.equals(getResources().getString(R.string.str_senior_high_school)) || selectedGrade.equals(getResources().getString(R.string.str_junior_high_school))) {
								userService.loadItemDefineSorts(this,SubTypeInfo,selectedGrade,subjectCallback);
							}
						}
					}else{
			           // With one subject, every preferences entry whose name matches becomes
			           // currentSubject and triggers a load with the user's grade turned into a
			           // school stage.
			           for (int i = 0; i < list.size(); i++) {
				       SubjectInfo info = list.get(i);
				       if (mSubjectr.equals(info.subjectName)) {
					        String selectedGrade="";
					        if (userInfo != null) {
						        selectedGrade = userInfo.grade;
					        }
					
					        if (!TextUtils.isEmpty(selectedGrade)) {
						        if (CommonUtils.isSeniorHighSchool(this, selectedGrade)) {
							        selectedGrade = getResources().getString(R.string.str_senior_high_school);
						        } else if (CommonUtils.isJuniorHighSchool(this, selectedGrade)) {
							        selectedGrade = getResources().getString(R.string.str_junior_high_school);
						        } else if (CommonUtils.isPrimaryGrade(this, selectedGrade)) {
							        selectedGrade = getResources().getString(R.string.str_primary_high_school);
						        }
					         }
					        currentSubject = info;
					       userService.loadItemDefineSorts(this,info,selectedGrade,subjectCallback);
				       }
			       }
			   }
			}
			// Knowledge-point reply: each returned name is shown as a non-clickable CheckBox
			// inflated from tag_topic_source, and the names are joined with commas into
			// knowledgePoint. For example, ["p1", "p2"] gives "p1,p2".
			if (requestCode == 22) {
				List<String> knowledgePoints =  (List<String>) data.getSerializableExtra("result");
				knowledgeRadioGroup.removeAllViews();
				// The tag area is shown when there are points, but an empty reply does not hide
				// it; knowledgePoint is then set to "".
				if (knowledgePoints.size() > 0 ) {
					knowledgeTagLayout.setVisibility(View.VISIBLE);
				}
				String mknowledgepo = "";
				for (int i = 0; i < knowledgePoints.size(); i++) {
					LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
					View viewgroup = inflater.inflate(R.layout.tag_topic_source, null);
					CheckBox view = (CheckBox) viewgroup;
					view.setText(knowledgePoints.get(i));
					view.setClickable(false);
					knowledgeRadioGroup.addView(view);
					if (i == 0) {
						mknowledgepo += knowledgePoints.get(i);
					} else {
						mknowledgepo += "," + knowledgePoints.get(i);
					}
				}
				searchParams.put("knowledgePoint", mknowledgepo);
			}
			if (requestCode == 21) {
				showTagViews(data);
			}
			if (requestCode == 23) {
				errorAnalyseText.setText(selectedValue);
				// showTagViews writes the same faultAnilysis key, so whichever reply arrives last
				// decides the filter.
				searchParams.put("faultAnilysis", selectedValue);
			}
			
			if(requestCode == 24){
				if(!TextUtils.isEmpty(selectedItem) && selectedItem.equals("一颗星")){
					importanceText.setText(selectedValue);
					searchParams.put("importance", selectedValue);
				}
				if(!TextUtils.isEmpty(selectedItem) && selectedItem.equals("1")){
					errorCountText.setText(selectedValue);
					searchParams.put("errorNum", selectedValue);
				}
				if(!TextUtils.isEmpty(selectedItem) && selectedItem.equals("1道")){
					examCountText.setText(selectedValue);
					if(data != null){
						// The count picker's "SaveCount" extra is increased by one, so a returned
						// 2 gives 3 and a missing extra (0) gives 1. The reset to 5 applies only
						// when the extra is -1.
						SaveCount = data.getIntExtra("SaveCount", 0)+1;
					}
					if(SaveCount == 0){
						SaveCount = 5;
					}
					Log.v("examdebug","SaveCount"+SaveCount);
				}
			}
			
			String[] questionTypes = activity.getResources().getStringArray(R.array.question_types);
			// Runs for any request code in this block; only a reply whose firstItem equals the
			// first question type updates the label and the category.
			if(!TextUtils.isEmpty(selectedItem) && selectedItem.equals(questionTypes[0])){
				questionTypeText.setText(selectedValue);
				
				// Picking the first type clears the filter, the second gives "singleOption", and
				// any other selection (including several joined by commas) gives "otherOption".
				if(questionTypes[0].equals(selectedValue)){
					topicCategory = "";
				} else if(questionTypes[1].equals(selectedValue)){
					topicCategory = "singleOption";
				} else {
					topicCategory = "otherOption";
				}
				
				// The old category is removed first, so choosing the first type leaves no
				// topicCategory key at all.
				if(searchParams.containsKey("topicCategory")){
					searchParams.remove("topicCategory");
				}
			
				if(!TextUtils.isEmpty(topicCategory)){
					searchParams.put("topicCategory", topicCategory);
				}
			}
		}
		if (requestCode == REQUEST_START_TIME) {
			if (data == null) {
			    return;
			}
			Bundle bundle = data.getExtras();
			// Only the first 10 characters of "time" are shown, so the picker must return a string
			// at least that long.
			String strTime = bundle.getString("time").substring(0,10);
			Date date = (Date) bundle.getSerializable("date");
			// The bound is set from the returned Date; without one, the label changes but the
			// millisecond bound keeps its old value.
			if (date != null) {
				startTimeMillis = date.getTime();
			}
			startTimeText.setText(strTime);
		}
		
		if (requestCode == REQUEST_END_TIME) {
			if (data == null) {
			    return;
			}
			Bundle bundle = data.getExtras();
			String strTime = bundle.getString("time").substring(0,10);
			Log.v("examdebug","strTime "+strTime.length());
			Date date = (Date) bundle.getSerializable("date");
			if (date != null) {
				endTimeMillis = date.getTime();
			}
			endTimeText.setText(strTime);
		}
	}
	
	/**
	 * Gathers the five tag extras returned by the tag picker, stores each non-empty one in
	 * searchParams under its key, and shows every comma-separated part as a small tag view. An
	 * empty extra leaves any earlier value for its key in searchParams untouched.
	 */
	private void showTagViews(Intent data){
		if (data != null) {
			ArrayList<String> tags = new ArrayList<String>();
		    // The old tag views are removed first, so the row shows only the latest reply.
		    tagRadioGroup.removeAllViews();
			String topicSource = data.getStringExtra("topicSource");
			if (!TextUtils.isEmpty(topicSource)) {
				splitAndAdd(tags,topicSource);
				searchParams.put("topicSource", topicSource);
			}
			String topicType = data.getStringExtra("topicType");
			if (!TextUtils.isEmpty(topicType)) {
				splitAndAdd(tags,topicType);
				searchParams.put("topicType", topicType);
			}
			String errorAnalysis = data.getStringExtra("errorAnalyse");
			if (!TextUtils.isEmpty(errorAnalysis)) {
				splitAndAdd(tags,errorAnalysis);
				searchParams.put("faultAnilysis", errorAnalysis);
			}
			String customTags = data.getStringExtra("custom_tag");
			if (!TextUtils.isEmpty(customTags)) {
				splitAndAdd(tags,customTags);
				searchParams.put("topicTag", customTags);
			}
			String importances = data.getStringExtra("importance");
			if (!TextUtils.isEmpty(importances)) {
				splitAndAdd(tags,importances);
				searchParams.put("importance", importances);
			}
			// A single LayoutParams object with 5dp margins is shared by all the tag views created
			// below.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(CommonUtils.dpToPx(5), CommonUtils.dpToPx(5), CommonUtils.dpToPx(5), CommonUtils.dpToPx(5));
			// The tag row is hidden when the reply held no tags at all.
			if (tags.size() > 0) {
				for (int index = 0; index < tags.size(); index++) {
					TextView textView = new TextView(this);
					textView.setText(tags.get(index));
					textView.setLayoutParams(param);
					textView.setPadding(CommonUtils.dpToPx(8), CommonUtils.dpToPx(5), CommonUtils.dpToPx(8), CommonUtils.dpToPx(5));
					textView.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);
					textView.setTextSize(12.0f);
					textView.setTextColor(getResources().getColor(R.color.tag_text_color));
					tagRadioGroup.addView(textView);
				}
				tagLayout.setVisibility(View.VISIBLE);
			}  else {
				tagLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Splits a comma list into tags. String.split drops trailing empty parts but keeps leading and
	 * middle ones, so "a,b," adds ["a","b"] and ",a" adds ["", "a"].
	 */
	private void splitAndAdd(ArrayList<String> tags,String source){
		if (!TextUtils.isEmpty(source)) {
			if (source.contains(",")) {
				String temps[] = source.split(",");
				for (int index = 0; index < temps.length; index++) {
					tags.add(temps[index]);
				}
				
			} else {
				tags.add(source);
			}
		}
	}
	
	/**
	 * Maps one display name to its subject key. Any other text, such as several comma-joined
	 * names, returns "".
	 */
	private String toSubjectTypeKey(String subjectName) {
		String result = "";
		if ("语文".equals(subjectName)) {
			result = "chinese";
		} else if ("数学".equals(subjectName)) {
			result = "math";
		} else if ("物理".equals(subjectName)) {
			result = "physics";
		} else if ("英语".equals(subjectName)) {
			result = "english";
		} else if ("化学".equals(subjectName)) {
			result = "chemistry";
		} else if ("地理".equals(subjectName)) {
			result = "geography";
		} else if ("生物".equals(subjectName)) {
			result = "biology";
		} else if ("历史".equals(subjectName)) {
			result = "history";
		} else if ("政治".equals(subjectName)) {
			result = "politics";
		}
		return result;
	}
}
