/*
 * Lists a pupil's invite exams together with locally stored papers and routes taps and long
 * presses on the rows. onCreate sends an ExamHistoryLoader for "pupilinvite". onTaskResult then
 * posts to handler9, whose message 1 runs loadExamHistory. That method fills two structures from
 * the same JSON array: examRows, the display rows with paper rows merged in by
 * ExamParser.addPaperRows, and selfExamInfos, the parsed ExamInfo objects. openExamDetail maps a
 * tapped row back to selfExamInfos, while paper rows get a context menu to view, restart, clear or
 * delete them.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.cuotibenexam.data.ExamRecorder;
import com.telbevio.cuotibenexam.util.ExamHistoryLoader;
import com.telbevio.cuotibenexam.util.ExamInfo;
import com.telbevio.cuotibenexam.util.InviteShouldSearchExamInfo;
import com.telbevio.cuotibenexam.xml.ExamParser;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.Event;
import com.pridevio.common.ExamAnalysisCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.view.CustomListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShouldExamActivity extends BaseActivity{
	
	/**
	 * These values match the 1 and 2 that handler9 switches on and that onTaskResult posts as
	 * literals.
	 */
	public static final int MSG_REFRESH_LIST = 1;
	public static final int MSG_ERROR = 2;
	private List<ExamInfo> examInfos;
	private TopicLoader userSession3;
	private TextView titleText;
	private Activity activity;
	private TextView backButton;
	private ExamHistoryLoader examQuery;
	private UserInfo userInfo ;
	private TextView subjectLogo;
	private RelativeLayout backgroundLayout;
	private static final int MSG_QUERY_DONE = 0;
	private BitmapCache dialogHelper = null;
	private ImageView addExamButton = null;
	private List<ExamInfo> selfExamInfos = new ArrayList<ExamInfo>();
	List<HashMap<String, Object>> examRows = new ArrayList<HashMap<String, Object>>();
	private ExamAnalysisCallback queryCallback = new ExamAnalysisCallback() {
		
		@Override
		public void onExamsLoaded(List<ExamInfo> shouldSelfExamInfos) {
			
			examInfos = shouldSelfExamInfos;
			Log.d("ExamDebug", "onQueryExamSearchDatas size self :" + shouldSelfExamInfos.size());
			handler9.sendEmptyMessage(MSG_QUERY_DONE);
		}


		@Override
		public void onExamsAnalyzed(List<BaseInfo> errorInfos, SubjectInfo subjectInfo,
				HashMap<Calendar, List<BaseInfo>> avgDayScore,
				Calendar averageCalendar) {

		}

		@Override
		public void onInviteExamsLoaded(List<InviteShouldSearchExamInfo> SearchselfExamInfos) {
			
		}
	};
	private String[] subjectLabels = {"", "", "", "", "", "", "", "", ""};

	private String[] subjectKeys = {"chinese", "math", "english", "physics", "chemistry", "biology", "politics", "history", "geography"};
	
	/**
	 * This handler is created as a field initializer, so it binds to the main thread's looper.
	 * Messages 1 and 258 both reload the list, 2 shows a long toast, and other values are ignored.
	 */
	private Handler handler9 = new Handler()
	{
	    public void handleMessage(android.os.Message msg) 
	    {
	        switch(msg.what)
	        {
	            case 1:
	 	           case 258:
	            	loadExamHistory();
                    break;
	            case 2: 
	            	Toast.makeText(ShouldExamActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
	                break;
	        }
	    }
	};	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.category);
		// The button is hidden but still wired. userInfo is read only on click, which happens
		// after onCreate has assigned it. A userType of 1 opens ShouldExamStartUpActivity and any
		// other value opens InviteExamStartUpActivityParent; both get isParent set to true.
		addExamButton = (ImageView)findViewById(R.id.addInviteExam);
		addExamButton.setVisibility(View.GONE);
		addExamButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Log.v("ExamDebug", "mAddExam userInfo " + userInfo.userType);
				if(userInfo.userType == 1){
					intent.setClass(activity, ShouldExamStartUpActivity.class);
				}
				else{
					intent.setClass(activity, InviteExamStartUpActivityParent.class);
				}
				intent.putExtra("isParent",true);
				activity.startActivity(intent);
			}
		});
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText("邀约考试");
		titleText.setVisibility(View.VISIBLE);
		dialogHelper = new BitmapCache(this);
		backgroundLayout = (RelativeLayout) findViewById(R.id.my_topic_bg);
		backgroundLayout.setBackgroundResource(R.drawable.shouldexambg);
		subjectLogo = (TextView)findViewById(R.id.subject_logo);
		subjectLogo.setBackgroundResource(R.drawable.haizi);
		backButton = (TextView)findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// userInfo must be assigned before the loader below, because the loader takes the pupil's
		// username from it.
		userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo((Context)this);
		
		
		examQuery = new ExamHistoryLoader("pupilinvite", userInfo.pupilUsername);
        sendRequest(examQuery, this);
	}

	/**
	 * Each call builds a fresh adapter over the current examRows. The "fileName" and "fileId" keys
	 * fill listFileName and listFileId, which the context menu reads back to identify the
	 * long-pressed paper. registerForContextMenu sends those long presses to this activity's
	 * onCreateContextMenu.
	 */
	private void updateCategory() {
		CustomListView lv = (CustomListView) findViewById(R.id.categoryList);
		SimpleAdapter adapter = new SimpleAdapter(
		this, 
		examRows,
		R.layout.layout_should_exam,
		new String[] {"date", "photo", "starttime", "stoptime", "presentCount", "fileName", "fileId"},
		new int[] {R.id.shouldexam_date, R.id.shouldexam_subject, R.id.shouldexam_starttime, R.id.shouldexam_stoptime, R.id.shouldexam_presentcout, R.id.listFileName, R.id.listFileId}
		);
		lv.setAdapter(adapter);
		registerForContextMenu(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 
				openExamDetail(view,position);
			}
		});
	}
	
	// Row 0 starts a new exam; row n matches selfExamInfos[n - 1].
	private void openExamDetail(View view, int position) {
		if (examRows.get(position).containsKey("fileName")) {
			return; // 试卷行: 长按菜单
		}
		TextView statusTextView = (TextView)view.findViewById(R.id.shouldexam_stoptime);

		String examStatus = statusTextView.getText().toString();
		Intent myintent = new Intent();
		if(position == 0){
			myintent.setClass(this, ShouldExamStartUpActivity.class);
		}
		else{
			// A status of "examscored" opens AllExamDetailActivity with the display row map. Any
			// other status opens ShouldExamStartUpActivity with the ExamInfo itself.
			// loadExamHistory always assigns mexamStatus and mexamType a string, so these calls do
			// not get null from that parse.
			if(selfExamInfos.get(position - 1).mexamStatus.equals("examscored")){
				myintent.putExtra("content", examRows.get(position));
				myintent.putExtra("pupilInvite",true);
				myintent.setClass(this, AllExamDetailActivity.class);
				}
			else{
				if(selfExamInfos.get(position - 1).mexamType.contains("invite")){
					myintent.putExtra("ispupilInvite", true);
				}
				else{
					myintent.putExtra("ispupilInvite", false);
				}
				myintent.putExtra("content", selfExamInfos.get(position - 1));
				myintent.setClass(this, ShouldExamStartUpActivity.class);
				}
			}
		
		
		startActivity(myintent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The cast works because the registered view is the list, which supplies the pressed row.
		// A row with no fileName entry shows empty text here, since SimpleAdapter writes an empty
		// string for missing data, so only paper rows get menu items.
		TextView fileName = (TextView) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.findViewById(R.id.listFileName);
		if (fileName.length() > 0) { // 只有试卷行有菜单
			getMenuInflater().inflate(R.menu.context, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		File examFile;
		String examTitle = ((TextView) info.targetView.findViewById(R.id.listFileName)).getText().toString();
		
		// The action is chosen by comparing the item's order against integer resources, so the
		// orders in the menu resource must match those integers.
		int order = item.getOrder();
		if(order == getResources().getInteger(R.integer.contextViewIndex)){
		
			Intent i = new Intent(this, Profile.class);
			i.putExtra("fileNameTag", examTitle);
			startActivity(i);
			}
		else if(order == getResources().getInteger(R.integer.contextRestartIndex)){
		
			Intent i = new Intent(this,Process.class);
			i.putExtra("fileNameTag", examTitle);
			startActivity(i);
			}
		else if(order == getResources().getInteger(R.integer.contextCleanIndex)){
			
			String examId = ((TextView) info.targetView.findViewById(R.id.listFileId)).getText().toString();
			// Clearing removes only the stored record for this id. The file and the displayed list
			// stay as they are.
			ExamRecorder.deleteRecord(this, examId);
		}
		else if(order == getResources().getInteger(R.integer.contextDeleteIndex)){
		
			// The path is a plain concatenation, so the directory constant must end with a
			// separator. examRows is then rebuilt from the last fetched array plus the directory's
			// current papers, so the paper disappears without a new request. selfExamInfos is left
			// unchanged.
			examFile  = new File(Event.PATH_EXAM_DIR + examTitle);
			examFile.delete();
			String examId = ((TextView) info.targetView.findViewById(R.id.listFileId)).getText().toString();
			ExamRecorder.deleteRecord(this, examId);
			examRows = ExamParser.addPaperRows(examQuery.buildExamRows(examQuery.getExamArray(), false), Event.PATH_EXAM_DIR);
			updateCategory();
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Only request 1083 with result 1084 and a returned "SUCCESS" rebinds the current examRows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1083 && resultCode == 1084){
			String str = data.getStringExtra("");
			if(str.equals("SUCCESS")){
				updateCategory();
			}
		}
	}
	
    private int subjectLogoResource(ExamInfo item) {
    	if (null==item.msubjectType) {
			return 0;
		}
		if ("".equals(item.msubjectType)) {
			return R.drawable.top_logo_english;
		}else if ("".equals(item.msubjectType)) {
			return R.drawable.top_logo_chemistry;
		}else if ("".equals(item.msubjectType)) {
			return R.drawable.top_logo_geography;
		}else if ("".equals(item.msubjectType)) {
			return R.drawable.top_logo_biology;
		}else if ("".equals(item.msubjectType)) {
			return R.drawable.top_logo_history;
		}else if ("".equals(item.msubjectType)) {
			return R.drawable.top_logo_politics;
		}
		else if ("".equals(item.msubjectType)) {
			return R.drawable.top_logo_math;
		}
		else if ("".equals(item.msubjectType)) {
			return R.drawable.top_logo_chinese;
		}else if ("".equals(item.msubjectType)) {
			return R.drawable.top_logo_physics;
		}else{
			
			return 0;
		}
		
    }

	@Override
	public void initViews() {
	};
	@Override
	public void initData() {
	};
	@Override
	public void onClick(View v) {
	}
	/**
	 * Event 149 posts message 1 to reload the list, event 150 posts message 2 for the toast, and
	 * other events are only logged.
	 */
	@Override
	public void onTaskResult(int event, BaseRequest req) {
		Log.v("ExamDebug","ShouldExamAcitivity onUpdate event" + event);
		switch (event) {
		case 149: {
			Log.v("ExamDebug","ShouldExamAcitivity onUpdate");
			handler9.sendEmptyMessage(1);
			break;
		}
		case 150: {

			handler9.sendEmptyMessage(2);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Builds examRows first, then parses the same array again into ExamInfo objects appended to
	 * selfExamInfos. updateCategory runs only after both steps, so taps see both lists filled. A
	 * null array adds no ExamInfo entries but still rebinds the list.
	 */
	private void loadExamHistory()
	{

		Log.v("ExamDebug", "checkshould checkSelfExamHistory "+ examQuery.getStatus());
		examQuery.getStatus();
		 
		 examRows = new ArrayList<HashMap<String, Object>>();
		 
			JSONArray jsonObjects;
				jsonObjects = examQuery.getExamArray();
	examRows = ExamParser.addPaperRows(examQuery.buildExamRows(jsonObjects,false), Event.PATH_EXAM_DIR);
		
		jsonObjects = examQuery.getExamArray();
		Log.v("ExamDebg", "checkshould  jsonObjects length" + (jsonObjects == null ? 0 : jsonObjects.length()) );
		if(jsonObjects != null)
		{
			for(int i =0,jsonlen = jsonObjects.length();i < jsonlen;i++)
			{
				JSONObject jsonObject;
				try {
					jsonObject = jsonObjects.getJSONObject(i);
					ExamInfo examInfo = new ExamInfo();
					// The five invite fields are set only when their key is present and not JSON
					// null. The other fields are always set: a missing or null key gives an empty
					// string, or 0 for the score and topic count. So an entry holding only
					// mexamStatus "examscored" gets inviteTopicCount 0.
					if(!jsonObject.isNull("inviteExamKnowledge"))
						examInfo.inviteExamKnowledge = jsonObject.isNull("inviteExamKnowledge")?"":jsonObject.optString("inviteExamKnowledge");
					if(!jsonObject.isNull("inviteTopicType"))
						examInfo.inviteTopicType = jsonObject.isNull("inviteTopicType")?"":jsonObject.optString("inviteTopicType");
					if(!jsonObject.isNull("inviteErrorAnalyse"))
						examInfo.inviteErrorAnalyse = jsonObject.isNull("inviteErrorAnalyse")?"":jsonObject.optString("inviteErrorAnalyse");
					if(!jsonObject.isNull("inviteImportance"))
						examInfo.inviteImportance = jsonObject.isNull("inviteImportance")?"":jsonObject.optString("inviteImportance");
					if(!jsonObject.isNull("inviteErrorCount"))
						examInfo.inviteErrorCount =  jsonObject.isNull("inviteErrorCount")?"":jsonObject.optString("inviteErrorCount");
					examInfo.msubjectType = jsonObject.isNull("msubjectType")?"":jsonObject.optString("msubjectType");
					examInfo.mexamKey = jsonObject.isNull("mexamKey")?"":jsonObject.optString("mexamKey");
					examInfo.mexamStatus = jsonObject.isNull("mexamStatus")?"":jsonObject.optString("mexamStatus");
					examInfo.mexamType = jsonObject.isNull("mexamType")?"":jsonObject.optString("mexamType");
					examInfo.minviteExamScore = jsonObject.isNull("minviteExamScore")?0:jsonObject.optInt("minviteExamScore");
					examInfo.inviteTopicCount =  jsonObject.isNull("inviteTopicCount")?0:jsonObject.optInt("inviteTopicCount");
					examInfo.inviteTopicCategory =  jsonObject.isNull("inviteTopicCategory")?"":jsonObject.optString("inviteTopicCategory");
				
					Log.v("ExamDebug", "checkshouldActivity InviteExamActivity" + examInfo.inviteTopicCount +"");
					Log.v("ExamDebug", "checkshouldActivity  InviteExamActivity examInfo.mexamKey" +examInfo.mexamKey);
					Log.v("ExamDebug", "checkshouldActivity  InviteExamActivity inviteImportance" +examInfo.mexamStatus);
					selfExamInfos.add(examInfo);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	
		updateCategory();
	}
}
