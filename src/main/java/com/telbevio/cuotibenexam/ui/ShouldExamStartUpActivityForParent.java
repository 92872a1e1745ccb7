/*
 * Lets a parent set up an invitation exam by choosing filters: subject, knowledge point, topic
 * type, error analysis, importance, error count and question count. All choices are gathered in
 * one parameter map, filled from up to three sources: an ExamInfo passed in the launching intent
 * (showExamInfo), the objects of a server response (parseExamInfo), and results returned by picker
 * screens (onActivityResult). A later write to the same key overwrites an earlier one. The start
 * and preview buttons both forward the map, the subject label text and topicCount to the next
 * screen. A request is sent in onCreate, and onTaskResult turns its event codes into handler
 * messages.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.cuotibenexam.util.ExamHistoryLoader;
import com.telbevio.cuotibenexam.util.ExamInfo;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.ComboBox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseActivity must implement View.OnClickListener, since this activity is passed to
 * setOnClickListener and overrides onClick; it also supplies sendRequest and the onTaskResult
 * callback.
 */
public class ShouldExamStartUpActivityForParent extends BaseActivity {



	private final static int DEFAULT_SUBJECT_CODE = 9;
	private final static int DEFAULT_TOPIC_COUNT = 10;

	/**
	 * Loader created in onCreate with the pupil username from the session manager; parseExamInfo
	 * reads its data array.
	 */
	private ExamHistoryLoader inviteRequest;
	public ImageButton actionButton;
	private TextView titleText;
	public EditText searchInput;
	public RelativeLayout subjectSelectLayout;
	public RelativeLayout topicTypeSelectLayout;
	public RelativeLayout errorAnalyseSelectLayout;
	public RelativeLayout importanceSelectLayout;
	public RelativeLayout errorCountSelectLayout;
	public RelativeLayout knowledgeSelectLayout;
	public RelativeLayout presentSelectLayout;
	public RelativeLayout testCountSelectLayout;
	public RelativeLayout questionTypeLayout;
	private List<String> selectedItems;
    private CreateTopicInfo topicInfo;
    private TextView knowledgeText;
    private TextView topicTypeText;
    private TextView errorAnalyseText;
    private TextView importanceText;
    private TextView subjectText;
    private TextView errorCountText;
    private TextView presentCountText;
    private TextView testCountText;

    /**
     * Text of the latest picker choice. onActivityResult resets it to empty before joining the
     * returned items, so this initial value only lasts until the first result arrives.
     */
    private String selectedValue="全部";
    /**
     * Holds the subject as display labels such as "数学", not as keys. It is sent under
     * "subjectInfo", while examParams holds the matching key.
     */
    private String subjectType =null;
    private String questionCategory;
    private Activity activity;
    private ExamInfo examInfo;
    private TextView startTimeText;
    private TextView endTimeText;
	private boolean isAllSelected;
	private long  updatedTime;
	private long createdTime;
	private int topicCount;
	private String pendingSubject;
	private LinearLayout detailOptionsLayout;
	private TextView previewButton;
    private TextView startExamButton;
    private TextView agreeButton;
    private TextView backButton;
    public TextView statusText;
    /**
     * Filter map handed to the begin and preview screens under "content". The keys written here
     * are subjectType, knowledgePoint, topicType, faultAnilysis, importance, errorNum and
     * topicCategory.
     */
    private HashMap<String,String> examParams=new HashMap<String,String>();

    /**
     * Mirrors each picker choice made in onActivityResult into ExamInfo fields.
     */
    private ExamInfo inviteInfo=new ExamInfo();

	public static final int MSG_REFRESH = 1;
	public static final int MSG_NO_NETWORK = 2;



	private TextView questionTypeText;

	/**
	 * Parallel to subjectLabels, so index i of one matches index i of the other; "物理" at index 3
	 * maps to "physics". Both arrays must keep the same length and order, or label-to-key lookups
	 * return the wrong subject.
	 */
	private String[] subjectKeys= new String[]{"chinese","math","english","physics","chemistry","biology","politics","history","geography"};

	private String [] subjectLabels=new String[]{"语文","数学","英语","物理","化学","生物","政治","历史","地理"};
	public ImageView topicView;
	private TextView moreOptionsText;
	private TextView hintText;
	private ComboBox importanceBox;
	private ComboBox countBox;
	private ComboBox subjectBox;
	private ComboBox knowledgeBox;
	private ComboBox topicTypeBox;
	private ComboBox errorAnalyseBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.startup_should_activity_forparent);
		topicView=(ImageView)findViewById(R.id.topic_view);
		activity=this;
	    startExamButton=(TextView) super.findViewById(R.id.start_exam);
	    // The request is sent before the views are bound. Its answer arrives later through
	    // onTaskResult, so nothing below depends on it.
	    inviteRequest=new ExamHistoryLoader("pupilinvite",ClientApplication.getInstance().getSessionManager().getUserInfo(this).pupilUsername);
		this.sendRequest(inviteRequest, this);
		topicInfo=new CreateTopicInfo();
		startExamButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both buttons pass the same three extras: the subject as its label text, the
				// filters in examParams, and topicCount as "SaveCount".
				Intent intent=new Intent(activity,AllExamBeginActivity.class);
				Log.v("examlog","mBeginExam onClick "+examParams.toString());
				Log.v("examlog","mBeginExam onClickmBegin "+subjectType);
				intent.putExtra("subjectInfo", subjectType);
				intent.putExtra("content",examParams);
				intent.putExtra("SaveCount", topicCount);
				activity.startActivity(intent);
			}
		});

	    previewButton=(TextView)this.findViewById(R.id.agreed);
	    previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 Intent intent=new Intent(activity,AllExamPreViewActivity.class);
				 Log.v("examlog","mPreExam onClick "+examParams.toString());
				intent.putExtra("subjectInfo", subjectType);
				intent.putExtra("content",examParams);
				intent.putExtra("SaveCount", topicCount);
				activity.startActivity(intent);
			}
		});
	    agreeButton=(TextView)this.findViewById(R.id.modify);
	   if(this.getIntent()!=null){
		   // Reads the ExamInfo passed under "content". It stays null when the extra is absent,
		   // and showExamInfo is then skipped at the end of onCreate.
		   examInfo=(ExamInfo)this.getIntent().getSerializableExtra("content");
		   if(this.getIntent().getBooleanExtra("pupilInvite",false)){
		   		agreeButton.setText("同意");
		   }
	   }



	    agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
	    backButton=(TextView)this.findViewById(R.id.btn_back);
	    backButton.setVisibility(View.VISIBLE);
	    backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

	    titleText = (TextView) this.findViewById(R.id.txt_title);
		titleText.setText("邀约考试");
		titleText.setVisibility(View.VISIBLE);
		startTimeText= (TextView) this.findViewById(R.id.start_time);
		// The date range defaults to CommonUtils.getLastMonthDate() through today. The pattern
		// yields exactly ten characters, so the substring keeps the whole date.
		startTimeText.setText(CommonUtils.getLastMonthDate());
		endTimeText=(TextView) this.findViewById(R.id.end_time);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		endTimeText.setText(date.substring(0,10));
		
		subjectSelectLayout = (RelativeLayout) this.findViewById(R.id.subject_select_layout);
		subjectText = (TextView) subjectSelectLayout.findViewById(R.id.topic_subject); //学科
		 // Each row below uses the selected color when its topicInfo field is non-empty, and the
		 // default item color otherwise. The subject row also looks up the display name in the
		 // stored subject list by matching subjectType.
		 if(!TextUtils.isEmpty(topicInfo.mSubjectType)){
	        	List<SubjectInfo> subjectInfos;
				subjectInfos = AppPreferences.getInstance().getSubjectInfos();
				for (int i = 0; i < subjectInfos.size(); i++) {
						if (subjectInfos.get(i).subjectType.equals(topicInfo.mSubjectType)) {
							subjectText.setText(subjectInfos.get(i).subjectName); //设置学科的名称
				}
			}
		    subjectText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
		 }else{
			 subjectText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
		 }
		
		knowledgeSelectLayout = (RelativeLayout)this.findViewById(R.id.knowledge_select_layout);
		knowledgeText  = (TextView) knowledgeSelectLayout.findViewById(R.id.topic_knowledge);
		 if(!TextUtils.isEmpty(topicInfo.mKnowledgePoint)){
		        knowledgeText .setText(topicInfo.mKnowledgePoint);
		        knowledgeText .setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
		 }else{
			 knowledgeText .setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
		 }
		topicTypeSelectLayout = (RelativeLayout) this.findViewById(R.id.topic_type_select_layout);
		topicTypeText  = (TextView) topicTypeSelectLayout.findViewById(R.id.topic_type);
		 if(!TextUtils.isEmpty(topicInfo.mTopicType)){
			 topicTypeText.setText(topicInfo.mTopicType);
			 topicTypeText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
		 }else{
			 topicTypeText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
		 }
		
		errorAnalyseSelectLayout = (RelativeLayout)this.findViewById(R.id.error_analyse_select_layout);
		errorAnalyseText = (TextView)errorAnalyseSelectLayout.findViewById(R.id.topic_error_analyse);
		 if(!TextUtils.isEmpty(topicInfo.mFaultAnilysis)){
			 errorAnalyseText.setText(topicInfo.mFaultAnilysis);
			 errorAnalyseText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
		 }else{
			 errorAnalyseText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
		 }
		
		 this.importanceSelectLayout= (RelativeLayout) this.findViewById(R.id.importance_select_layout);
		 importanceText = (TextView) this.importanceSelectLayout.findViewById(R.id.topic_importance);
		 if(!TextUtils.isEmpty(topicInfo.mImportance)){
			    importanceText.setText(topicInfo.mImportance);
			    importanceText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
		 }else{
			 importanceText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
		 }
		 
		 this.errorCountSelectLayout=(RelativeLayout) this.findViewById(R.id.errorcount_select_layout);
		 errorCountText=(TextView) errorCountSelectLayout.findViewById(R.id.error_count);
		 if(!TextUtils.isEmpty(topicInfo.mImportance)){
			   errorCountText.setText(topicInfo.mImportance);
			   errorCountText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
		 }else{
			 errorCountText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
		 }
		 
		  this.presentSelectLayout=(RelativeLayout) this.findViewById(R.id.present_select_layout);
		  presentCountText=(TextView) this.presentSelectLayout.findViewById(R.id.present_count);
		  if(!TextUtils.isEmpty(topicInfo.mImportance)){
			  presentCountText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
		  }else{
			  presentCountText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
		  }
		  this.testCountSelectLayout=(RelativeLayout) this.findViewById(R.id.testcount_select_layout);
		  testCountText=(TextView) this.testCountSelectLayout.findViewById(R.id.test_count);
		  if(!TextUtils.isEmpty(topicInfo.mImportance)){
			  testCountText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
		  }else{
			  testCountText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
		  }
		  
		  detailOptionsLayout = (LinearLayout) this.findViewById(R.id.detail_options_layout);   
		  moreOptionsText = (TextView) this.findViewById(R.id.more_options_text);
		  // Routes taps on the more-options text to this activity's onClick, which toggles the
		  // extra filter rows.
		  moreOptionsText.setOnClickListener(this);
		  questionTypeLayout = (RelativeLayout) this.findViewById(R.id.self_exam_question_type_layout);
		  questionTypeText = (TextView) this.findViewById(R.id.question_type);
         
         // An empty category means no topicCategory key is sent.
         questionCategory = "";
         // Runs last because showExamInfo writes into the text views found above.
         if(examInfo!=null){
        	 showExamInfo(examInfo);
         }
         
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Cleared on every result, whatever the result code, so values from an earlier pick never
		 // leak into this one.
		 selectedValue = "";
		if (resultCode == Activity.RESULT_OK) {
			String firstItem=null;
			if (data != null) {
				firstItem = data.getStringExtra("firstItem");
				selectedItems = (List<String>) data.getSerializableExtra("result");
				 isAllSelected = data.getBooleanExtra("isAllSelect", false);
				Log.v("examlog","3333333333 mSelectedItems"+selectedItems);
				if(selectedItems!=null)
				for(int j=0;j<selectedItems.size();j++){
					if(j==0){
						selectedValue += (String)selectedItems.get(j);
					}else{
						selectedValue += ","+ (String)selectedItems.get(j);
					}
					
				}
									
				}
			Log.v("examlog","2222222222 "+firstItem);
				// firstItem is compared with each picker's fixed first option to decide which row,
				// inviteInfo field and examParams key receive the value. In this subject branch,
				// each returned label found in subjectLabels replaces selectedValue with its key
				// and is appended to subjectType with no separator. Items ["数学","英语"] give
				// subjectType "数学英语" and selectedValue "english", the key of the last match, which
				// goes into examParams.
				if(firstItem.equals("语文")){
					subjectType="";
					for(int j=0;j<selectedItems.size();j++){
						for(int i=0;i<subjectLabels.length;i++){ 
							if(selectedItems.get(j).equals(subjectLabels[i])){
								selectedValue= subjectKeys[i];
							    subjectType+= subjectLabels[i];
							}
						}
					}
			        examParams.put("subjectType", selectedValue);
			        inviteInfo.msubjectType=subjectType;
					subjectText.setText(subjectType);
			}
				 if(firstItem.equals("知识点0")){
					 knowledgeText.setText(selectedValue);
					 inviteInfo.inviteExamKnowledge=selectedValue;
					 examParams.put("knowledgePoint", selectedValue);
				}
				if(firstItem.equals("易错题")){
					 topicTypeText.setText(selectedValue);
					 inviteInfo.inviteTopicType=selectedValue;
					 examParams.put("topicType", selectedValue);
				}
				if(firstItem.equals("理解错误")){
					 errorAnalyseText.setText(selectedValue);
					 inviteInfo.inviteErrorAnalyse=selectedValue;
					 examParams.put("faultAnilysis", selectedValue);
				}
				if(firstItem.equals("一颗星")){
					 importanceText.setText(selectedValue);
					 inviteInfo.inviteImportance=selectedValue;
					 examParams.put("importance", selectedValue);
				}
				if(firstItem.equals("1")){
					 errorCountText.setText(selectedValue);
					 inviteInfo.inviteErrorCount=selectedValue;
					 examParams.put("errorNum", selectedValue);
				}
				if(firstItem.equals("1台PLUS")){
					 // The present count only updates its row text and inviteInfo; no examParams
					 // key is written for it.
					 presentCountText.setText(selectedValue);
					 inviteInfo.presentCount=selectedValue;
				}
				if(firstItem.equals("1道")){
					 testCountText.setText(selectedValue);
					 // The count is the "SaveCount" extra plus one, so 4 becomes 5. It goes out as
					 // "SaveCount" with the start and preview intents.
					 topicCount = data.getIntExtra("SaveCount", 0) + 1;
							inviteInfo.minviteExamcount=topicCount;

				}
				// Index 0 of the question types array means no filter, index 1 means single
				// choice, and any other choice maps to "otherOption".
				String[] strings = activity.getResources().getStringArray(R.array.question_types);
				
				if (!TextUtils.isEmpty(firstItem)) {
					if (firstItem.equals(strings[0])) {
						questionTypeText.setText(selectedValue);
						if (strings[0].equals(selectedValue)) {
							questionCategory = "";
						} else if (strings[1].equals(selectedValue)) { // 选择单选题
							questionCategory = "singleOption";
						} else { // 其他题型
							questionCategory = "otherOption";
						}
						
						// The old entry is removed before the put, so choosing strings[0] leaves
						// no topicCategory key at all rather than an empty one.
						if(examParams.containsKey("topicCategory")) {
							examParams.remove("topicCategory");
						}
						if (!TextUtils.isEmpty(questionCategory)) {
							examParams.put("topicCategory", questionCategory);
						}
						inviteInfo.inviteTopicCategory=questionCategory;
					}
				}
	}
		
	}
	
	@Override
	public void initViews() {
		
	}
	
	@Override
	public void initData() {
	}
	
	/**
	 * Reads the loader's JSON array and, for each object, copies the invite fields into examParams
	 * and the row texts. The loop overwrites the same keys and views, so the last object's values
	 * remain. A JSONException on one element is printed, and the loop continues with the next
	 * element.
	 */
	private void parseExamInfo() {
		 JSONArray array=inviteRequest.getDataArray();			
				Log.v("examlog","shouldparentExamStartUpActivity parseExamInfo"+array.length());
				Log.v("examlog","shouldparentStartUpActivity"+array.toString());
				if(array!=null){
					int length = array.length();
					for (int i = 0; i < length; i++) {
						try{
							JSONObject topic = null;
							topic = array.getJSONObject(i);
							// Keys are only put when the JSON value is non-null, so existing
							// examParams entries survive missing fields; inside these guards the
							// ternary always takes the optString side.
							if (!topic.isNull("inviteExamKnowledge")) {
								  examParams.put("knowledgePoint", (topic.isNull("inviteExamKnowledge") ? "" : topic.optString("inviteExamKnowledge")));
							}
							if (!topic.isNull("inviteTopicType")) {
								  examParams.put("topicType", (topic.isNull("inviteTopicType") ? "" : topic.optString("inviteTopicType")));
							}
							if (!topic.isNull("inviteErrorAnalyse")) {
								  examParams.put("faultAnilysis", (topic.isNull("inviteErrorAnalyse") ? "" : topic.optString("inviteErrorAnalyse")));
							}
							if (!topic.isNull("inviteImportance")) {
								  examParams.put("importance", (topic.isNull("inviteImportance") ? "" : topic.optString("inviteImportance")));

							}
							if (!topic.isNull("inviteErrorCount")) {
								  examParams.put("errorNum", (topic.isNull("inviteErrorCount") ? "" : topic.optString("inviteErrorCount")));
							}
												
							// Unlike examParams, subjectType and the row texts are set for every
							// element, and are blank when the field is null.
							subjectType= topic.isNull("msubjectType") ? "" : topic.optString("msubjectType");
							knowledgeText.setText(topic.isNull("inviteExamKnowledge") ? "" : topic.optString("inviteExamKnowledge"));
							topicTypeText.setText(topic.isNull("inviteTopicType") ? "" : topic.optString("inviteTopicType"));
							errorAnalyseText.setText(topic.isNull("inviteErrorAnalyse") ? "" : topic.optString("inviteErrorAnalyse"));
							importanceText.setText(topic.isNull("inviteImportance") ? "" : topic.optString("inviteImportance"));
							errorCountText.setText(topic.isNull("inviteErrorCount") ? "" : topic.optString("inviteErrorCount"));
							presentCountText.setText(topic.isNull("presentCount") ? "" :topic.optString("presentCount"));
							// A count of 0, from a null or absent field, leaves the count row text
							// unchanged.
							topicCount= topic.isNull("inviteTopicCount") ? 0 :topic.optInt("inviteTopicCount");
							if(topicCount!=0){
								testCountText.setText(topicCount+"道");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Converts the final subject label to its key. The first match wins, and an
				// unknown label leaves any existing subjectType entry as it was.
				for(int i=0;i<subjectLabels.length;i++){ 
					if(subjectLabels[i].equals(subjectType)){
						examParams.put("subjectType",subjectKeys[i]);
						Log.v("examlog","padingInviteExam subjectName +"+subjectLabels[i] + " "+subjectKeys[i]);
						break;
					}
				 }
					subjectText.setText(subjectType);
				
	}
	 
	 /**
	  * Applies an ExamInfo from the launching intent. Non-null filter fields go into examParams,
	  * the subject label is mapped to its key, and every row shows the matching field. The count
	  * row always shows topicCount with the 道 suffix, so 10 becomes "10道".
	  */
	 private void showExamInfo(ExamInfo inviteExamInfo){
		 if(inviteExamInfo.inviteExamKnowledge!=null){
			 examParams.put("knowledgePoint", inviteExamInfo.inviteExamKnowledge);
		 }
		 if(inviteExamInfo.inviteTopicType!=null){
		 examParams.put("topicType", inviteExamInfo.inviteTopicType);
	}
		 if(inviteExamInfo.inviteErrorAnalyse!=null){
		 examParams.put("faultAnilysis", inviteExamInfo.inviteErrorAnalyse);
	}
		 if(inviteExamInfo.inviteImportance!=null){
		 examParams.put("importance", inviteExamInfo.inviteImportance);
	}
		 if(inviteExamInfo.inviteErrorCount!=null){
		 examParams.put("errorNum", inviteExamInfo.inviteErrorCount);
	}
		 topicCount=inviteExamInfo.inviteTopicCount;
		 subjectType=inviteExamInfo.msubjectType;
		 // Same label-to-key lookup as in parseExamInfo; the loop bound uses subjectKeys.length,
		 // which equals subjectLabels.length.
		 for(int i=0;i<subjectKeys.length;i++){ 
				if(subjectLabels[i].equals(subjectType)){
					examParams.put("subjectType",subjectKeys[i]);
					break;
				}
			 }
		 subjectText.setText(subjectType);
         knowledgeText.setText(inviteExamInfo.inviteExamKnowledge);
         topicTypeText.setText(inviteExamInfo.inviteTopicType);
         errorAnalyseText.setText(inviteExamInfo.inviteErrorAnalyse);
         importanceText.setText(inviteExamInfo.inviteImportance);
         errorCountText.setText(inviteExamInfo.inviteErrorCount);
         topicCount=inviteExamInfo.inviteTopicCount;
         String[] strings = activity.getResources().getStringArray(R.array.question_types);
         // Reverses onActivityResult's mapping: an empty category shows strings[0], "singleOption"
         // shows strings[1], and any other value shows strings[2].
         if(TextUtils.isEmpty(inviteExamInfo.inviteTopicCategory)){
        	 questionTypeText.setText(strings[0]);
         }else if("singleOption".equals(inviteExamInfo.inviteTopicCategory)){
        	 questionTypeText.setText(strings[1]);
         }else{
        	 questionTypeText.setText(strings[2]);
         }
      
         testCountText.setText(topicCount+"道");
	 }
	 
	
	 @Override
	public void onClick(View v) {
		// Only the more-options text is handled. isShown also requires every ancestor to be
		// visible, so the layout is set visible whenever it or a parent is not shown.
		switch (v.getId()) {
		case R.id.more_options_text: // 更多选题条件
			if(detailOptionsLayout.isShown()) {
				detailOptionsLayout.setVisibility(View.GONE);
			} else {
				detailOptionsLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}		
	}
	 

	
	 @Override
		public void onTaskResult(int event, BaseRequest result) {
		    Log.v("examlog","ShouldExamStartUpActivityParent onUpdate event"+event);
		    // Event 149 posts MSG_REFRESH and event 150 posts MSG_NO_NETWORK to messageHandler;
		    // other codes are ignored. Posting moves the follow-up work onto the handler's thread.
		    switch (event) {
			case 149:
				Log.v("examlog","ShouldExamStartUpActivityParent onUpdate");
				messageHandler.sendEmptyMessage(MSG_REFRESH);
				break;
			case 150:
				messageHandler.sendEmptyMessage(MSG_NO_NETWORK);
				break;
			default:
				break;
			}
		}
		

	 /**
	  * Created without a Looper, so it binds to the looper of the thread constructing the
	  * activity, normally the main thread. Only MSG_NO_NETWORK has an effect, a long toast asking
	  * the user to connect to the network; every other what value falls to default.
	  */
	 private Handler messageHandler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_NO_NETWORK:
				Toast.makeText(activity, "请连接网络", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};


}
