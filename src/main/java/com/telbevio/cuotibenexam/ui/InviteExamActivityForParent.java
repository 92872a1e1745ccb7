/*
 * Lists invite exams for the logged-in user's pupil, following the same request flow as
 * InviteExamActivity: onCreate sends an ExamHistoryLoader "parentinvite" request, and onTaskResult
 * relays the outcome to handler7. loadExamHistory builds examItems using toListItems with the
 * false flag plus ExamParser.addPaperRows, fills selfExams from the same JSON array, and only then
 * binds the list. What a tap does depends on userInfo.userType, and rows with a fileName use the
 * shared long-press paper menu. queryCallback keeps the results of onExamsLoaded in searchResults
 * and posts MSG_QUERY_DONE to handler7.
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
import android.widget.ListAdapter;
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
import com.pridevio.view.CustomListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteExamActivityForParent extends BaseActivity {
	
	/**
	 * Parallel to subjectNames by index, with nine entries each; for example, "chemistry" sits at
	 * index 4 alongside "化学".
	 */
	private ImageView logoImage = null;
	private String[] subjectKeys = new String[] { "chinese", "math", "english",
			"physics", "chemistry", "biology", "politics", "history",
			"geography" };
	private String[] subjectNames = new String[] { "语文", "数学", "英语",
			"物理", "化学", "生物", "政治", "历史", "地理" };

	/**
	 * Backing data for the adapter built in bindExamList. It is replaced as a whole, so
	 * bindExamList must run after each reassignment.
	 */
	List<HashMap<String, Object>> examItems = new ArrayList<HashMap<String, Object>>();
	private TextView backButton;
	private TextView titleView;

	private Activity activity;
	
	/**
	 * Created in onCreate and reused. loadExamHistory and the delete menu action both read its
	 * JSON array.
	 */
	private ExamHistoryLoader examHistoryLoader;
	private TopicLoader dataStore;

	private UserInfo userInfo;

	private TextView subjectLogo;
	/**
	 * Set by queryCallback.onExamsLoaded, and each call replaces any earlier list.
	 */
	private List<ExamInfo> searchResults;
	public static final int MSG_REFRESH = 1;
	public static final int MSG_NO_NETWORK = 2;
	/**
	 * Message code 0 is posted by queryCallback. handler7's switch has cases only for MSG_REFRESH
	 * and MSG_NO_NETWORK, so receiving it runs no branch.
	 */
	private static final int MSG_QUERY_DONE = 0;
	
	/**
	 * Holds one ExamInfo per JSON entry, appended in loadExamHistory. onExamItemClick reads entry
	 * position-1, because row 0 is treated as the new-exam row.
	 */
	private List<ExamInfo> selfExams = new ArrayList<ExamInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_exam_activity);
		activity = this;
		
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText("邀约考试");
		titleView.setVisibility(View.VISIBLE);
		
		subjectLogo = (TextView) findViewById(R.id.subject_logo);
		subjectLogo.setBackgroundResource(R.drawable.fuqin);
		// The session's logged-in user. pupilUsername chooses whose history is requested, and
		// userType chooses what a row tap does.
		userInfo = ClientApplication.getInstance().getSessionManager().getLoginedUser(this);
		
		// The result arrives in onTaskResult, because this activity is passed as the listener;
		// nothing is listed until then.
		examHistoryLoader = new ExamHistoryLoader("parentinvite", userInfo.pupilUsername);
		this.sendRequest(examHistoryLoader, this);
	}
	
	/**
	 * Builds a new SimpleAdapter over the current examItems on every call. The keys pair by index
	 * with the view ids, and a row that lacks a key shows empty text in that view, for example in
	 * listFileName on non-paper rows.
	 */
	private void bindExamList() {
		CustomListView listview = (CustomListView) findViewById(R.id.categoryList);//邀约考试内的list
		
		ListAdapter adapter = new SimpleAdapter(this,
				examItems, R.layout.layout_should_exam, new String[] { "date",
						"photo", "starttime", "stoptime", "presentCount", "fileName", "fileId" },
				new int[] { R.id.shouldexam_date,
						R.id.shouldexam_subject, R.id.shouldexam_starttime,
						R.id.shouldexam_stoptime, R.id.shouldexam_presentcout, R.id.listFileName, R.id.listFileId });

		listview.setAdapter(adapter);
		// Long presses on rows go to onCreateContextMenu and then onContextItemSelected.
		registerForContextMenu(listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v, int position,
					long id) {
				onExamItemClick(v, position);
			}
		});
	}
	
	/**
	 * Paper rows return at once and are handled through the context menu. Every other row opens a
	 * screen chosen by userType, by position and by the status of the matching selfExams entry.
	 */
	private void onExamItemClick(View view, int position) {
		if (examItems.get(position).containsKey("fileName")) {
			return; // 试卷行: 长按菜单
		}
		TextView isFinishedTextView = (TextView) view
				.findViewById(R.id.shouldexam_stoptime);

		String isFinished = isFinishedTextView.getText().toString();
		Intent intentToNext = new Intent();
		// With userType 1, any non-paper row opens AllExamBeginActivity. It passes the same eight
		// subject names and keys as comma-separated strings in matching order, with isInvite set
		// to true.
		if (userInfo.userType == 1){
				intentToNext.putExtra("subjectInfo", "语文,数学,英语,物理,化学,政治,历史,地理");
				HashMap<String,String> map = new HashMap();
				map.put("subjectType", "chinese,math,english,physics,chemistry,politics,history,geography");
				intentToNext.putExtra("content", map);
				intentToNext.putExtra("isInvite", true);
				intentToNext.setClass(this, AllExamBeginActivity.class);
			}else {
				Log.v("examlog", "listItemClicked itemInfoitemInfo position" + position);
				// The first row starts a new exam; later rows map to selfExams shifted by one
				if(position == 0){
					// Row 0 passes no content, only isInvite set to false.
					intentToNext.putExtra("isInvite", false);
					intentToNext.setClass(this, InviteExamStartUpActivityParent.class);
				}else {
				// For example, position 3 reads selfExams[2]. Any status other than "examscored"
				// resumes through InviteExamStartUpActivityParent with that ExamInfo as content.
				// "examscored" opens AllExamDetailActivity with examItems[3], which is the row's
				// own adapter map.
				if(!selfExams.get(position-1).mexamStatus.equals("examscored")){
					intentToNext.putExtra("isInvite",true);
					intentToNext.putExtra("content", selfExams.get(position-1));
					intentToNext.setClass(this, InviteExamStartUpActivityParent.class);
				} else {
						intentToNext.putExtra("content", examItems.get(position));
						intentToNext.putExtra("pupilInvite",true);
						intentToNext.setClass(this, AllExamDetailActivity.class);
				}}
			}
		startActivity(intentToNext);
	}
	
	/**
	 * The menu is inflated only when the row's listFileName view holds text. Rows without a
	 * fileName key show empty text there, so they get no menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		TextView fileName = (TextView) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.findViewById(R.id.listFileName);
		if (fileName.length() > 0) { // 只有试卷行有菜单
			getMenuInflater().inflate(R.menu.context, menu);
		}
	}

	/**
	 * Chooses the action by comparing the item's order with integer resources. View and restart
	 * pass the file name to Profile or Process. Clean removes the ExamRecorder record keyed by the
	 * listFileId text. Delete removes the file and the record, then rebuilds the list.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		TextView inputFilePosition = (TextView) info.targetView
				.findViewById(R.id.listFileName);
		String filePosition = inputFilePosition.getText().toString();
		if (item.getOrder() == this.getResources().getInteger(
				R.integer.contextViewIndex)) {
			Intent intent = new Intent(this, Profile.class);
			intent.putExtra("fileNameTag", filePosition);
			startActivity(intent);
		} else if (item.getOrder() == this.getResources().getInteger(
				R.integer.contextRestartIndex)) {
				Intent intent = new Intent(this, Process.class);
				intent.putExtra("fileNameTag", filePosition);
				startActivity(intent);
		} else if (item.getOrder() == this.getResources().getInteger(
				R.integer.contextCleanIndex)) {
			TextView inputMD5 = (TextView) info.targetView
					.findViewById(R.id.listFileId);
			String fileMD5 = inputMD5.getText().toString();
			ExamRecorder.deleteRecord(this, fileMD5);

		} else if (item.getOrder() == this.getResources().getInteger(
				R.integer.contextDeleteIndex)) {

			// The file name is appended directly to Event.PATH_EXAM_DIR, so this relies on that
			// path ending with a separator.
			File file = new File(Event.PATH_EXAM_DIR + filePosition);
			file.delete();
			TextView inputMD5 = (TextView) info.targetView
					.findViewById(R.id.listFileId);
			String fileMD5 = inputMD5.getText().toString();
			ExamRecorder.deleteRecord(this, fileMD5);
			// Rebuilds from the loader's cached array with the false flag, matching
			// loadExamHistory in this class, and sends no new request.
			this.examItems = ExamParser.addPaperRows(examHistoryLoader.toListItems(examHistoryLoader.getExamArray(), false), Event.PATH_EXAM_DIR);
			bindExamList();
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1083 && resultCode == 1084) {
			if(data.getStringExtra("RS").equals("SUCCESS"))
			{
			}
		}
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View arg0) {
		
	}
	/**
	 * Event 149 queues MSG_REFRESH and event 150 queues MSG_NO_NETWORK on handler7; all other
	 * events are ignored. The Handler moves the list work onto the UI thread.
	 */
	@Override
	public void onTaskResult(int event, BaseRequest action) {
		Log.v("examlog", "InviteExamActivity onUpdate event"+event);
		switch (event) {
		case 149:
			Log.v("examlog", "InviteExamACtivity onUpdate");
			handler7.sendEmptyMessage(MSG_REFRESH);
			break;
		case 150:
			handler7.sendEmptyMessage(MSG_NO_NETWORK);
			break;
		}

	}
	
	/**
	 * Only onExamsLoaded acts. It stores its list in searchResults and posts MSG_QUERY_DONE; the
	 * other two callbacks ignore their arguments.
	 */
	private ExamAnalysisCallback queryCallback = new ExamAnalysisCallback(){

		@Override
		public void onExamsAnalyzed(List<BaseInfo> searchResults,
					  SubjectInfo DateCount,
					  HashMap<Calendar, List<BaseInfo>> searchResultsMap,
					  Calendar date) {
		}

		@Override
		public void onExamsLoaded(List<ExamInfo> searchFromPhoneResults) {
			
			searchResults = searchFromPhoneResults;
			Log.d("examlog", "InviteExamForParent onQueryExamSearchDatas size self :" + searchResults.size());
			handler7.sendEmptyMessage(MSG_QUERY_DONE);
		}

		@Override
		public void onInviteExamsLoaded(List<InviteShouldSearchExamInfo> searchFromShouldResults) {

	
		}
	};

	/**
	 * MSG_REFRESH reloads and rebinds the list. MSG_NO_NETWORK shows a toast asking the user to
	 * connect, with duration 1, which is Toast.LENGTH_LONG.
	 */
	private Handler handler7 = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case MSG_REFRESH:
				loadExamHistory();
				break;
			case MSG_NO_NETWORK:
				Toast.makeText(InviteExamActivityForParent.this, "请连接网络", 1).show();
				break;
			}
		}
	};
	
	/**
	 * checkSelfExamHistory runs before the array is read. examItems is rebuilt first, then
	 * selfExams is filled from the same array, and binding comes last. As a result, the click
	 * handler can index selfExams as soon as the rows appear.
	 */
	private void loadExamHistory() {
		Log.v("examlog", "checkinviteexam checkSelfExamHistory "+examHistoryLoader.checkSelfExamHistory());
		examHistoryLoader.checkSelfExamHistory();
		this.examItems = new ArrayList<HashMap<String, Object>>();
		// This local JSONArray shadows the selfExams field, which is why the loop below adds
		// entries through this.selfExams.
		JSONArray selfExams;
		selfExams = examHistoryLoader.getExamArray();
		this.examItems = ExamParser.addPaperRows(examHistoryLoader.toListItems(selfExams, false), Event.PATH_EXAM_DIR);

		selfExams = examHistoryLoader.getExamArray();
		Log.v("exmlog", "checkinviteexam  for parent jsonObjects length"+selfExams.length());
		if(selfExams != null) {
			int minjsonLength = selfExams.length();
			for (int i = 0; i < minjsonLength; i++) {
				try {
					JSONObject myJsonObject = selfExams.getJSONObject(i);
					ExamInfo examInfo = new ExamInfo();
					// The five invite* text fields are assigned only when the key is present and
					// non-null; otherwise they keep ExamInfo's defaults.
					if(!myJsonObject.isNull("inviteExamKnowledge"))
					examInfo.inviteExamKnowledge = myJsonObject.isNull("inviteExamKnowledge") ? "" : myJsonObject.optString("inviteExamKnowledge");
					if(!myJsonObject.isNull("inviteTopicType"))
					examInfo.inviteTopicType = myJsonObject.isNull("inviteTopicType") ? "" : myJsonObject.optString("inviteTopicType");
					if(!myJsonObject.isNull("inviteErrorAnalyse"))
					examInfo.inviteErrorAnalyse = myJsonObject.isNull("inviteErrorAnalyse") ? "" : myJsonObject.optString("inviteErrorAnalyse");
					if(!myJsonObject.isNull("inviteImportance"))
					examInfo.inviteImportance = myJsonObject.isNull("inviteImportance") ? "" : myJsonObject.optString("inviteImportance");
					if(!myJsonObject.isNull("inviteErrorCount"))
					examInfo.inviteErrorCount = myJsonObject.isNull("inviteErrorCount") ? "" : myJsonObject.optString("inviteErrorCount");
					// Null or missing strings become "" and null or missing integers become 0.
					// mexamType is not copied in this class, so it keeps ExamInfo's default.
					examInfo.msubjectType = myJsonObject.isNull("msubjectType") ? "" : myJsonObject.optString("msubjectType");
					examInfo.mexamKey = myJsonObject.isNull("mexamKey") ? "" : myJsonObject.optString("mexamKey");
					examInfo.mexamStatus = myJsonObject.isNull("mexamStatus") ? "" : myJsonObject.optString("mexamStatus");
					examInfo.minviteExamScore = myJsonObject.isNull("minviteExamScore") ? 0 : myJsonObject.optInt("minviteExamScore");
					examInfo.inviteTopicCount = myJsonObject.isNull("inviteTopicCount") ? 0 : myJsonObject.optInt("inviteTopicCount");
					examInfo.inviteTopicCategory = myJsonObject.isNull("inviteTopicCategory") ? "" : myJsonObject.optString("inviteTopicCategory");
					Log.v("examlog", "InviteExamActivity for parent InviteExamActivity"+examInfo.inviteTopicCount+"道");
					Log.v("examlog", "InviteExamActivity for parent InviteExamActivity examInfo.mexamKey"+examInfo.mexamKey);
					Log.v("examlog", "InviteExamActivity for parent InviteExamActivity inviteImportance"+examInfo.mexamStatus);

					this.selfExams.add(examInfo);
				} catch (JSONException e1) {
					// An entry that fails to parse is printed and skipped, so it adds nothing to
					// selfExams.
					e1.printStackTrace();
				}
			}

		}
		bindExamList();
	}
	
	/**
	 * Matches subject.msubjectType against the Chinese subject names; for example, "物理" gives
	 * R.drawable.top_logo_physics. subject itself is dereferenced, so it must be non-null. A null
	 * msubjectType or an unlisted name returns 0, which is never a valid resource id.
	 */
	private int subjectLogoFor(ExamInfo subject) {
		int imageRes = 0;
		
		if(subject.msubjectType!=null) {
			if("英语".equals(subject.msubjectType)) {

				imageRes = R.drawable.top_logo_english;
			}
			else if("化学".equals(subject.msubjectType)) {

				imageRes = R.drawable.top_logo_chemistry;

			}else if("地理".equals(subject.msubjectType)) {

				imageRes = R.drawable.top_logo_geography;

			}else if("生物".equals(subject.msubjectType)) {

				imageRes = R.drawable.top_logo_biology;

			}else if("历史".equals(subject.msubjectType)) {

				imageRes = R.drawable.top_logo_history;

			}else if("政治".equals(subject.msubjectType)) {

				imageRes = R.drawable.top_logo_politics;

			}else if("数学".equals(subject.msubjectType)) {

				imageRes = R.drawable.top_logo_math;

			}else if("语文".equals(subject.msubjectType)) {

				imageRes = R.drawable.top_logo_chinese;

			}else if("物理".equals(subject.msubjectType)) {

				imageRes = R.drawable.top_logo_physics;

			}
		}

		return imageRes;
	}
}
