/*
 * Shows a parent the pupil's self-test exam history as a list and opens a detail screen for the
 * tapped exam. onCreate builds an ExamHistoryLoader for the "selfexam" kind and hands it to
 * sendRequest. The result arrives in onTaskResult, which posts to handler8 so the list work runs
 * in handleMessage. Message 1 leads to checkSelfExamHistory, which turns the loader's JSON array
 * into historyRows and calls updateCategory to bind them. historyRows is the shared state: the
 * adapter shows it and openExamDetail indexes it, so it must be filled before either runs.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.cuotibenexam.util.ExamHistoryLoader;
import com.telbevio.cuotibenexam.util.ExamInfo;
import com.telbevio.cuotibenexam.util.InviteShouldSearchExamInfo;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.Event;
import com.pridevio.common.ExamAnalysisCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.view.CustomListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class SelfExamActivityForParent extends BaseActivity{
	private static final int MSG_DATA_LOADED = 0;
	private List<ExamInfo> examInfos;
	private TopicLoader userSession2;
	private TextView titleText;
	private Activity activity;
	private TextView backButton;
	private ExamHistoryLoader examQuery;
	private List<HashMap<String,Object>> historyRows ;
	private ImageView headerImage = null;
	private TextView subjectLogo;
	private String[] subjectKeys = {"chinese", "math", "english", "physics", "chemistry", "biology", "politics", "history", "geography"};
	private String[] subjectLabels = {"", "", "", "", "", "", "", "", ""};
	private String[] placeholderLabels = {"", "", ""};
	
	/**
	 * Of the three callbacks, only onExamsLoaded does anything: it stores the list in examInfos
	 * and posts MSG_DATA_LOADED to handler8.
	 */
	private ExamAnalysisCallback queryCallback = new ExamAnalysisCallback() {
		
		@Override
		public void onExamsLoaded(List<ExamInfo> selfExamInfos) {
			
			examInfos = selfExamInfos;
			Log.d("ExamDebug", "onQueryTopicInfoDatas size self :" + selfExamInfos.size());
			handler8.sendEmptyMessage(MSG_DATA_LOADED);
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
	/**
	 * This handler is created as a field initializer, so the no-argument Handler binds to the main
	 * thread's looper and messages posted from onTaskResult run there. Message 1 rebuilds the
	 * list, message 2 shows a long toast, and other values are ignored.
	 */
	private Handler handler8 = new Handler(){
	    public void handleMessage(android.os.Message msg) 
	    {
	        switch(msg.what)
	        {
	            case 1:
	            	checkSelfExamHistory();
	                break;
	            case 2: 
	            	Toast.makeText(activity, "请连接网络", Toast.LENGTH_LONG).show();
	                break;
	        }
	    }
	};	
	
	/**
	 * This screen passes true to buildExamRows, while the invite list passes false. The result
	 * replaces historyRows and updateCategory rebinds it, so each successful load redraws the
	 * whole list.
	 */
	private void checkSelfExamHistory()
	{
		 Log.v("ExamDebug", "checkSelfExamHistory "+ examQuery.getStatus());
		 examQuery.getStatus();
		 
		 historyRows = new ArrayList<HashMap<String, Object>>();
			JSONArray jsonObjects;

					jsonObjects = examQuery.getExamArray();
	historyRows = examQuery.buildExamRows(jsonObjects,true);
	
	Log.v("ExamDebg", "checkSelfExamHistory for parent " + historyRows.toString());
	updateCategory();
	}
	
	@Override
				public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.self_exam_activity_forparent);
				activity = this;
				backButton = (TextView)findViewById(R.id.btn_back);
				backButton.setVisibility(View.VISIBLE);
				backButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) { 
					activity.finish();
					}
				});
				titleText = (TextView) findViewById(R.id.txt_title);
				titleText.setText("自测考试");
				titleText.setVisibility(View.VISIBLE);
				
				// The exam directory is created if it is absent, before the loader is built and
				// the request is sent.
				File baseDirPath = new File(Event.PATH_EXAM_DIR);
				
				subjectLogo = (TextView)findViewById(R.id.subject_logo);
				subjectLogo.setVisibility(View.GONE);
                subjectLogo.setBackgroundResource(R.drawable.fuqin);
				if(!baseDirPath.exists()) baseDirPath.mkdirs();
				
				// The loader uses the pupil's username from the session rather than the parent's
				// own account, so the list shows the child's exams.
				examQuery=new ExamHistoryLoader("selfexam",ClientApplication.getInstance().getSessionManager().getUserInfo((Context)this).pupilUsername); 
				 sendRequest(examQuery, this);
	}
	
	private void updateCategory() {
		Log.v("ExamDebug", "updateCategoryforParnet");
		
		CustomListView lv = (CustomListView) findViewById(R.id.categoryList);
		
		// SimpleAdapter pairs keys with view ids by index: "date" goes to shouldexam_date, "photo"
		// to shouldexam_subject, and so on. If a row has no entry for a key, its view gets empty
		// text.
		SimpleAdapter adapter = new SimpleAdapter(
		this, 
		historyRows,
		R.layout.layout_should_exam,
		new String[] {"date", "photo", "starttime", "stoptime", "presentCount"},
		new int[] {R.id.shouldexam_date, R.id.shouldexam_subject, R.id.shouldexam_starttime, R.id.shouldexam_stoptime, R.id.shouldexam_presentcout}
		);
		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				openExamDetail(view,position);
			}
		});
		// Every long-pressed row gets the same inflated context menu, because there is no check
		// per row.
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				
				SelfExamActivityForParent.this.getMenuInflater().inflate(R.menu.context, menu);
			}});
	}
	
	
	/**
	 * The whole row map is sent as "content", along with the comma-separated subject list and
	 * isInvite set to true. The position indexes historyRows directly, so the adapter must still
	 * be backed by that list.
	 */
	private void openExamDetail(View view,int position) {
		 
		HashMap hashmap = historyRows.get(position);
		Intent myintent = new Intent();
		String subjectTypekString = "语文,数学,英语,物理,化学,政治,历史,地理";
		myintent.putExtra("subjectInfo", subjectTypekString);
		HashMap subjectlabexxamesInfo = new HashMap();
		subjectTypekString = "chinese,math,english,physics,chemistry,politics,history,geography";
		subjectlabexxamesInfo.put("subjectType", subjectTypekString);
		myintent.putExtra("content", hashmap);
		Log.v("ExamDebug", "intent.putexetra"+hashmap.toString());
		myintent.putExtra("isInvite", true);
		myintent.setClass(this, AllExamDetailActivity.class);
		startActivity(myintent);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1083 with result 1084 and a returned "SUCCESS" rebinds the existing
		// historyRows. No new request is sent.
		if(requestCode == 1083 && resultCode == 1084){
			String str = data.getStringExtra("");
			if(str.equals("SUCCESS")){
				updateCategory();
			}
		}
	}
    /**
     * Maps a subject key to its logo drawable: for example, "math" gives top_logo_math, and a null
     * or unknown key gives 0.
     */
    private int subjectLogoResource(ExamInfo item) {
    	if (null==item.msubjectType) {
			return 0;
		}
		if ("english".equals(item.msubjectType)) {
			return R.drawable.top_logo_english;
		}else if ("chemistry".equals(item.msubjectType)) {
			return R.drawable.top_logo_chemistry;
		}else if ("geography".equals(item.msubjectType)) {
			return R.drawable.top_logo_geography;
		}else if ("biology".equals(item.msubjectType)) {
			return R.drawable.top_logo_biology;
		}else if ("history".equals(item.msubjectType)) {
			return R.drawable.top_logo_history;
		}else if ("politics".equals(item.msubjectType)) {
			return R.drawable.top_logo_politics;
		}
		else if ("math".equals(item.msubjectType)) {
			return R.drawable.top_logo_math;
		}
		else if ("chinese".equals(item.msubjectType)) {
			return R.drawable.top_logo_chinese;
		}else if ("physics".equals(item.msubjectType)) {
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
	 * Event 149 posts message 1, which reloads the list, and event 150 posts message 2, which
	 * shows the toast. Any other event is only logged.
	 */
	@Override
	public void onTaskResult(int event, BaseRequest req) {
		Log.v("ExamDebug"," onUpdate event" + event);
		switch (event) {
		case 149: {
			Log.v("ExamDebug"," onUpdate");
			handler8.sendEmptyMessage(1);
			break;
		}
		case 150: {

			handler8.sendEmptyMessage(2);
			break;
		}
		default:
			break;
		}
	}
}
