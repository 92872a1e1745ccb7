/*
 * Shows a parent the invited exams of the logged-in user's linked pupil, and routes taps and
 * long-presses on the list rows. onCreate builds an ExamHistoryLoader for the pupil and sends a
 * request. onTaskResult turns task 149 into a refresh message and task 150 into a no-network
 * toast, and mHandler delivers both. refreshExamList rebuilds paperNumberRow from the loader's
 * exam array plus paper files in the exam directory, rebinds the ListView, then appends one
 * ExamInfo per JSON entry to selfExamInfo. Taps read selfExamInfo and paperNumberRow at the same
 * position, while the long-press menu acts on paper rows by their file name and file id.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.core.model.ExamItem;
import com.telbevio.cuotibenexam.data.ExamRecordStore;
import com.telbevio.cuotibenexam.util.ExamInfo;
import com.telbevio.cuotibenexam.util.InviteShouldSearchExamInfo;
import com.telbevio.cuotibenexam.util.ExamHistoryLoader;
import com.telbevio.cuotibenexam.xml.ExamParser;
import com.telbevio.cuotibenexam.xml.ParseException;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.ExamAnalysisCallback;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.db.TopicLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShouldExamActivityForParent extends BaseActivity{
	private TextView backButton;
	private Activity activity;
	private TextView title ;
	private ImageView logoImage = null;
	public final static int MSG_REFRESH = 1;
	public final static int MSG_NO_NETWORK=2;
	private TextView subjectLogo;
	/**
	 * subjectkeys and subjectvalues are parallel arrays of nine entries: index i of one pairs with
	 * index i of the other. For example, index 1 pairs "math" with "数学", so any edit must keep
	 * both orders matched.
	 */
	private String[] subjectkeys = new String[]{"chinese","math","english","physics","chemistry","biology","politics","history","geography"};
	private String[] subjectvalues = new String[]{"语文","数学","英语","物理","化学","生物","政治","历史","地理"}; 
	private List<ExamInfo> mExamInfos;
	private ExamHistoryLoader mExamHistoryLoader;
	private TopicLoader mTopicLoader;
	/**
	 * Entries are only ever appended here, by refreshExamList, one per JSON exam in array order.
	 * openExamDetail reads them by list position.
	 */
	private List<ExamInfo> selfExamInfo=new ArrayList<ExamInfo>();
	private UserInfo user;
	private static final int MSG_QUERY_DONE = 0;
	/**
	 * Backing data of the SimpleAdapter. Each map supplies the keys bound in bindExamList. The
	 * field is reassigned rather than mutated on refresh and delete, so bindExamList must run
	 * again before the ListView shows the new rows.
	 */
	List<HashMap<String, Object>>paperNumberRow = new ArrayList<HashMap<String, Object>>();
	/**
	 * The Handler is built while the activity is constructed, so it uses that thread's looper.
	 * refreshExamList and the toast therefore run on that thread, whichever thread posts the
	 * message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				refreshExamList();
				break;
			case MSG_NO_NETWORK:
				Toast.makeText(ShouldExamActivityForParent.this, "请连接网络", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Stores the loaded exams in mExamInfos, logs their count and posts MSG_QUERY_DONE. The
	 * analysis and invite hooks have empty bodies.
	 */
	private ExamAnalysisCallback mCallback = new ExamAnalysisCallback() {
		@Override
		public void onExamsLoaded(List<ExamInfo> ex) {
			mExamInfos = ex;
			Log.d("examlog", "ShouldExamActivity onQueryExamSearchDatas size self :"+ex.size());
			mHandler.sendEmptyMessage(MSG_QUERY_DONE);
		}

		@Override
		public void onExamsAnalyzed(List<BaseInfo> base,
				SubjectInfo subject, HashMap<Calendar, List<BaseInfo>> calendar,
				Calendar current) {

		}

		@Override
		public void onInviteExamsLoaded(List<InviteShouldSearchExamInfo> ex) {
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_exam_activity);
		activity=this;
		backButton = (TextView)findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				activity.finish();
				
			}

		});
		title=(TextView)findViewById(R.id.txt_title);
		title.setText("邀约考试");
		title.setVisibility(View.VISIBLE);
		subjectLogo = (TextView)findViewById(R.id.subject_logo);
		subjectLogo.setBackgroundResource(R.drawable.fuqin);
		// The session manager supplies the logged-in user. Its pupilUsername keys the loader, and
		// the request's outcome comes back through onTaskResult.
		mTopicLoader=ClientApplication.getInstance().getSessionManager();
		user=mTopicLoader.getLoginedUser(this);
		// This one loader instance is reused later, by refreshExamList and by the delete branch of
		// the context menu.
		mExamHistoryLoader=new ExamHistoryLoader("pupilinvite",user.pupilUsername);
		sendRequest(mExamHistoryLoader, this);

	}
	
	/**
	 * Builds a new SimpleAdapter over the current paperNumberRow on every call. The seven keys map
	 * in order to the seven view ids. Registering the list for context menus sends long-presses to
	 * onCreateContextMenu.
	 */
	private void bindExamList() {
		ListView exml = (ListView) this.findViewById(R.id.categoryList);
		SimpleAdapter mAdapter = new SimpleAdapter(this, paperNumberRow,
				R.layout.layout_should_exam, new String[] { "date", "photo",
						"starttime", "stoptime","presentCount", "fileName", "fileId" }, new int[] { R.id.shouldexam_date, R.id.shouldexam_subject,
						R.id.shouldexam_starttime, R.id.shouldexam_stoptime, R.id.shouldexam_presentcout, R.id.listFileName, R.id.listFileId });
		exml.setAdapter(mAdapter);
		registerForContextMenu(exml);

		exml.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				openExamDetail(itemView, position);

			}
		});
	}

	/**
	 * Parses exam items from the exam directory into a local list and ignores any ParseException.
	 * The method then returns the shared paperNumberRow field as it stands.
	 */
	private List<HashMap<String, Object>> loadExamHistory() {
		ArrayList<ExamItem> mExamItems = new ArrayList<ExamItem>();

		try {
			ExamParser.parse(
					mExamItems,
					Event.PATH_EXAM_DIR);
		} catch (ParseException e) {
		}

		HashMap<String, Object> exam = new HashMap<String, Object>();

		if (user.userType != 1) {
			exam.put("photo", R.drawable.shouled_exam);
			exam.put("stoptime", "创建邀约考试");
			exam.put("date", "今天");
		}


		if (paperNumberRow.isEmpty()) {

		}

		return paperNumberRow;
	}

	
	private void openExamDetail(View itemView, int pos) {
		// Positions at or beyond selfExamInfo.size() do nothing on tap; those rows are handled by
		// the long-press menu instead.
		if (pos >= selfExamInfo.size()) {
			return; // 试卷行: 长按菜单
		}
		// The stoptime view's text is read here only to be logged.
		TextView itemTitle = (TextView) itemView
				.findViewById(R.id.shouldexam_stoptime);
		String itemInfo = itemTitle.getText().toString();
		Intent intent = new Intent();
		// For userType 1 the target does not depend on the row. It gets eight subject names as a
		// comma list in subjectInfo, and the matching keys under subjectType in content. Biology
		// appears in neither list.
		if (user.userType == 1) {
			intent.putExtra("subjectInfo", "语文,数学,英语,物理,化学,政治,历史,地理");
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("subjectType", "chinese,math,english,physics,chemistry,politics,history,geography");
			intent.putExtra("content", temp);
			intent.putExtra("isInvite",true);
			intent.setClass(this, AllExamBeginActivity.class);
		} else {
			Log.v("examlog", "listItemClicked itemInfoitemInfo" + itemInfo);
			// Any status other than "examscored", including the "" given for a missing field,
			// opens the start-up screen with the selected ExamInfo. A scored exam opens
			// AllExamDetailActivity with the adapter's row map at the same position. For example,
			// pos 2 with status "examscored" sends paperNumberRow.get(2), so both lists must stay
			// aligned index for index.
			if(!selfExamInfo.get(pos).mexamStatus.equals("examscored")){
				Log.v("examlog", " listItemClicked pupil"
						+ user.userType);
				Log.v("examlog", " listItemClicked position"
						+ pos);
				intent.putExtra("subjectInfo", "语文,数学,英语,物理,化学,政治,历史,地理");
				HashMap<String, String> temp = new HashMap<String, String>();
				intent.putExtra("pupilInvite",true);
				intent.putExtra("clickNumber", pos);
				intent.putExtra("content", selfExamInfo.get(pos));
				intent.setClass(this, ShouldExamStartUpActivityForParent.class);
			}else{
				intent.putExtra("content", paperNumberRow.get(pos));
				intent.putExtra("pupilInvite", true);
				intent.setClass(this, AllExamDetailActivity.class);
			}
		}
		startActivity(intent);
}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		TextView fileName = (TextView) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.findViewById(R.id.listFileName);
		// Rows with an empty listFileName get no menu, so onContextItemSelected only sees rows
		// whose file-name view has text.
		if (fileName.length() > 0) { // 只有试卷行有菜单
			getMenuInflater().inflate(R.menu.context, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		TextView tvSelectedFileName = (TextView) menuInfo.targetView.findViewById(R.id.listFileName);

		String sSelectedFileName = tvSelectedFileName.getText().toString();
		// Menu items are told apart by their order value compared with integer resources. The
		// orders in R.menu.context must therefore match contextViewIndex, contextRestartIndex,
		// contextCleanIndex and contextDeleteIndex.
		if (item.getOrder() == getResources().getInteger(R.integer.contextViewIndex)) {
			
			Intent intent = new Intent(this, Profile.class);
			intent.putExtra("fileNameTag", sSelectedFileName);
			startActivity(intent);
			
		} else if (item.getOrder() == getResources().getInteger(R.integer.contextRestartIndex)) {
			
			Intent intent = new Intent(this, Process.class);				
			intent.putExtra("fileNameTag", sSelectedFileName);
			startActivity(intent);
			
		} else if (item.getOrder() == getResources().getInteger(R.integer.contextCleanIndex)) {
			
			TextView tvSelectedFileId = (TextView) menuInfo.targetView.findViewById(R.id.listFileId);
			
			ExamRecordStore.clearRecord(this, tvSelectedFileId.getText().toString());
			
		} else if (item.getOrder() == getResources().getInteger(R.integer.contextDeleteIndex)) {
			// The path is built by plain concatenation, so PATH_EXAM_DIR must end with a separator
			// for this to name a file inside the directory. The result of delete is ignored: the
			// record is cleared and the rows rebuilt either way.
			File f = new File(Event.PATH_EXAM_DIR + sSelectedFileName);
			f.delete();
			
			TextView tvSelectedFileId = (TextView) menuInfo.targetView.findViewById(R.id.listFileId);
			
			ExamRecordStore.clearRecord(this, tvSelectedFileId.getText().toString());
			// Rebuilds the rows from the loader's current exam array without a new request, then
			// rebinds so the list reflects the deletion.
			paperNumberRow = ExamParser.addPaperRows(mExamHistoryLoader.buildRows(mExamHistoryLoader.getExamArray(), true), Event.PATH_EXAM_DIR);
			bindExamList();
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The result is acted on only for request code 1083 together with result code 1084. Even
		// then the list is only rebound when the RS extra equals "SUCCESS", and rebinding reuses
		// the existing paperNumberRow without reloading it.
		if (requestCode != 1083) {
			return;
		}
		if (resultCode != 1084) {
			return;
		}
		String RS = data.getStringExtra("RS");
		if (RS.equals("SUCCESS")) {
			bindExamList();
		}

	}

	/**
	 * Maps the Chinese subject name in msubjectType to a top-logo drawable. For example, "数学"
	 * gives top_logo_math, while null or an unlisted name returns 0.
	 */
	private int subjectLogoResource(ExamInfo item) {

		int id = 0;
		if (item.msubjectType != null) {
			if ("英语".equals(item.msubjectType)) {
				id = R.drawable.top_logo_english;
			} else if ("化学".equals(item.msubjectType)) {
				id = R.drawable.top_logo_chemistry;
			}  else if ("地理".equals(item.msubjectType)) {
				id = R.drawable.top_logo_geography;
			}   else if ("生物".equals(item.msubjectType)) {
				id = R.drawable.top_logo_biology;
			}   else if ("历史".equals(item.msubjectType)) {
				id = R.drawable.top_logo_history;
			}   else if ("政治".equals(item.msubjectType)) {
				id = R.drawable.top_logo_politics;
			}   else if ("数学".equals(item.msubjectType)) {
				id = R.drawable.top_logo_math;
			}   else if ("语文".equals(item.msubjectType)) {
				id = R.drawable.top_logo_chinese;
			}   else if ("物理".equals(item.msubjectType)) {
				id = R.drawable.top_logo_physics;
			}

		}

		return id;

	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onTaskResult(int taskId, BaseRequest request) {
		Log.v("examlog", "ShouldExamForParent onUpdate event" + taskId);
		// Task 149 schedules a list refresh and task 150 a no-network toast, both through mHandler
		// rather than directly. Any other id is only logged.
		switch (taskId) {
		case 149:
			Log.v("examlog", "ShouldExamForParent onUpdate");
			mHandler.sendEmptyMessage(ShouldExamActivityForParent.MSG_REFRESH);
			break;

		case 150:
			mHandler.sendEmptyMessage(MSG_NO_NETWORK);

			break;

		}

	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void initData() {
		
	}

	private void refreshExamList() {
		Log.v("examlog", "shouldEXamActivity checkSelfExamHistory " +mExamHistoryLoader.checkHistory());
		JSONArray mExams = null;
		mExamHistoryLoader.checkHistory();
		paperNumberRow = new ArrayList<HashMap<String, Object>>();
		mExams = mExamHistoryLoader.getExamArray();
		// buildRows turns the JSON exams into adapter rows, and addPaperRows adds rows for the
		// paper files in the exam directory. The list is bound before selfExamInfo is filled; tap
		// handling reads selfExamInfo only at click time.
		paperNumberRow = ExamParser.addPaperRows(mExamHistoryLoader.buildRows(mExams,true), Event.PATH_EXAM_DIR);
		Log.v("exmlog", "shouldEXamActivity checkSelfExamHistory " + paperNumberRow.toString());
		bindExamList();
		mExams = mExamHistoryLoader.getExamArray();
		if(mExams!=null){
			int count = mExams.length();
			for (int i = 0; i < count; i++) {
				try {
					JSONObject json = mExams.getJSONObject(i);
					ExamInfo mSelfExamInfo = new ExamInfo();
					// The five optional invite fields are set only when the key is present and
					// non-null; otherwise they keep the ExamInfo defaults. The fields below are
					// always set, with "" or 0 as the fallback. For example,
					// {"mexamStatus":"examscored","inviteTopicCount":null} gives the status
					// "examscored" and a count of 0.
					if(!json.isNull("inviteExamKnowledge")){
						mSelfExamInfo.inviteExamKnowledge = (json.isNull("inviteExamKnowledge")) ? "" : json.optString("inviteExamKnowledge");
					}
					if(!json.isNull("inviteTopicType")){
						mSelfExamInfo.inviteTopicType = (json.isNull("inviteTopicType")) ? "" : json.optString("inviteTopicType");
					}
					if(!json.isNull("inviteErrorAnalyse")){
						mSelfExamInfo.inviteErrorAnalyse = (json.isNull("inviteErrorAnalyse")) ? "" : json.optString("inviteErrorAnalyse");
					}
					if(!json.isNull("inviteImportance")){
						mSelfExamInfo.inviteImportance =(json.isNull("inviteImportance")) ? "" : json.optString("inviteImportance");
					}
					if(!json.isNull("inviteErrorCount")){
						mSelfExamInfo.inviteErrorCount =(json.isNull("inviteErrorCount")) ? "" : json.optString("inviteErrorCount");
					}
						mSelfExamInfo.msubjectType = (json.isNull("msubjectType")) ? "" : json.optString("msubjectType");
						mSelfExamInfo.mexamKey = (json.isNull("mexamKey")) ? "" : json.optString("mexamKey");
						mSelfExamInfo.mexamStatus = (json.isNull("mexamStatus")) ? "" : json.optString("mexamStatus");
						mSelfExamInfo.minviteExamScore=(json.isNull("minviteExamScore")) ? 0 : json.optInt("minviteExamScore");
						mSelfExamInfo.inviteTopicCount =(json.isNull("inviteTopicCount")) ? 0 : json.optInt("inviteTopicCount");
						mSelfExamInfo.inviteTopicCategory =(json.isNull("inviteTopicCategory")) ? "" : json.optString("inviteTopicCategory");
					
					Log.v("examlog","InviteExamActivity InviteExamActivity" + mSelfExamInfo.inviteTopicCount + "道");
					Log.v("examlog","InviteExamActivity InviteExamActivity examInfo.mexamKey" + mSelfExamInfo.mexamKey);
					Log.v("examlog","InviteExamActivity InviteExamActivity inviteImportance" + mSelfExamInfo.mexamStatus);

					selfExamInfo.add(mSelfExamInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * Same mapping as subjectLogoResource, but it takes the subject name directly and logs it
	 * first. null or an unlisted name returns 0.
	 */
	private int subjectLogoFor(String type) {
		Log.v("examlog", "setTopView setTopView +"+type);
		int id = 0;
		if (type != null) {
			if ("英语".equals(type)) {
				id = R.drawable.top_logo_english;
			} else if ("化学".equals(type)) {
				id = R.drawable.top_logo_chemistry;
			}  else if ("地理".equals(type)) {
				id = R.drawable.top_logo_geography;
			}   else if ("生物".equals(type)) {
				id = R.drawable.top_logo_biology;
			}   else if ("历史".equals(type)) {
				id = R.drawable.top_logo_history;
			}   else if ("政治".equals(type)) {
				id = R.drawable.top_logo_politics;
			}   else if ("数学".equals(type)) {
				id = R.drawable.top_logo_math;
			}   else if ("语文".equals(type)) {
				id = R.drawable.top_logo_chinese;
			}   else if ("物理".equals(type)) {
				id = R.drawable.top_logo_physics;
			}

		}
		return id;	
	}

}
