/*
 * Shows the invite-exam list for the logged-in user's pupil. onCreate makes sure
 * Event.PATH_EXAM_DIR exists and sends an ExamHistoryLoader request for the "parentinvite"
 * history. onTaskResult hands the outcome to handler6, so the list is rebuilt on the UI thread.
 * loadExamHistory turns the loader's JSON array into adapter maps, merges in the rows from
 * ExamParser.addPaperRows for the exam directory, binds them, and then fills examInfos with one
 * ExamInfo per entry. A tap opens a start-up or a detail screen depending on the entry's status.
 * Rows that carry a fileName respond only to the long-press menu, which views, restarts, clears or
 * deletes that paper.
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
import com.telbevio.cuotibenexam.xml.ExamParser;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.Event;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.view.CustomListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteExamActivity extends BaseActivity {
	
	/**
	 * These are the message codes handler6 switches on; onTaskResult posts one or the other
	 * depending on the request's event code.
	 */
	public static final int MSG_REFRESH = 1;
	public static final int MSG_NO_NETWORK = 2;
	
	private ImageView logoImage = null;
	/**
	 * Parallel to subjectNames by index, with nine entries each; for example, index 2 pairs
	 * "english" with "英语".
	 */
	private String[] subjectKeys = new String[] { "chinese", "math", "english",
			"physics", "chemistry", "biology", "politics", "history",
			"geography" };
	private String[] subjectNames = new String[] { "语文", "数学", "英语",
			"物理", "化学", "生物", "政治", "历史", "地理" };

	/**
	 * Backing data for the SimpleAdapter built in bindExamList. It is replaced as a whole rather
	 * than edited in place, so bindExamList has to run again after every reassignment before the
	 * list shows the new rows.
	 */
	List<HashMap<String, Object>> examItems = new ArrayList<HashMap<String, Object>>();
	private TextView backButton;
	private TextView titleView;

	private Activity activity;
	
	private UserInfo userInfo;

	/**
	 * Created once in onCreate and reused. Both loadExamHistory and the delete menu action read
	 * its JSON array after the request has completed.
	 */
	private ExamHistoryLoader examHistory;
	/**
	 * Holds one ExamInfo per JSON entry, appended by loadExamHistory. onExamItemClick indexes it
	 * with the same list position it uses for examItems.
	 */
	private List<ExamInfo> examInfos = new ArrayList<ExamInfo>();

	private TextView subjectLogo;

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
		
		// Created before any request, so the directory exists before later code reads paper rows
		// from it or deletes files under it.
		File sdCardDir = new File(Event.PATH_EXAM_DIR);
		subjectLogo = (TextView) findViewById(R.id.subject_logo);
		subjectLogo.setBackgroundResource(R.drawable.fuqin);
		if (!sdCardDir.exists()) {
			sdCardDir.mkdirs();
		}
		
		// The session's logged-in user. Its pupilUsername chooses whose invite history is
		// requested.
		userInfo = ClientApplication.getInstance().getSessionManager().getLoginedUser(this);

		// BaseActivity.sendRequest is given this activity as listener, so the result arrives in
		// onTaskResult; the list stays empty until then.
		examHistory = new ExamHistoryLoader("parentinvite", userInfo.pupilUsername);
		this.sendRequest(examHistory, this);
	}
	
	/**
	 * Builds a new SimpleAdapter over the current examItems on every call. The key array and the
	 * id array pair by index, so "photo" fills shouldexam_subject and "fileId" fills listFileId. A
	 * row that lacks a key shows empty text in that view, and onCreateContextMenu relies on this.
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
	 * Non-paper rows branch on examInfos[position].mexamStatus. Any value other than "examscored"
	 * opens InviteExamStartUpActivity with a fixed subject list and the ExamInfo. A scored entry
	 * opens AllExamDetailActivity with the row's own adapter map.
	 */
	private void onExamItemClick(View view, int position) {
		if (examItems.get(position).containsKey("fileName")) {
			return; // 试卷行: 长按菜单
		}
		TextView isFinishedTextView = (TextView) view
				.findViewById(R.id.shouldexam_stoptime);

		String isFinished = isFinishedTextView.getText().toString();
		Intent intentToNext = new Intent();
		// For example, the status "examscored" takes the else branch. Any other value starts the
		// exam, including the "" that loadExamHistory stores when the JSON field is null.
		if(!examInfos.get(position).mexamStatus.equals("examscored")){
				Log.v("examlog", " listItemClicked pupil" + userInfo.userType);
				Log.v("examlog", " listItemClicked position" + position);
				// Subject names and keys are passed as comma-separated strings in the same order,
				// eight entries in each.
				intentToNext.putExtra("subjectInfo", "语文,数学,英语,物理,化学,政治,历史,地理");
				HashMap<String,String> map = new HashMap();;
				map.put("subjectType", "chinese,math,english,physics,chemistry,politics,history,geography");
				
	
				intentToNext.putExtra("content", map);
				// isInvite is true only when mexamType contains "invite"; an empty mexamType gives
				// false.
				if(examInfos.get(position).mexamType.contains("invite"))
					intentToNext.putExtra("isInvite",true);
				else
					intentToNext.putExtra("isInvite",false);
				intentToNext.putExtra("clickNumber",position);
				
				intentToNext.putExtra("ExamInfo", examInfos.get(position));
				intentToNext.setClass(this, InviteExamStartUpActivity.class);
		} else {
			// The detail screen receives the adapter map rather than the ExamInfo, together with
			// pupilInvite set to true.
			intentToNext.putExtra("content", examItems.get(position));
			intentToNext.putExtra("pupilInvite",true);
			intentToNext.setClass(this, AllExamDetailActivity.class);
		}
		startActivity(intentToNext);
	}
	
	/**
	 * The menu is inflated only when the pressed row's listFileName view holds text. Rows whose
	 * map has no fileName key show empty text there, so they get no menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		TextView fileName = (TextView) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.findViewById(R.id.listFileName);
		if (fileName.length() > 0) { // 只有试卷行有菜单
			getMenuInflater().inflate(R.menu.context, menu);
		}
	}

	/**
	 * Chooses the action by comparing the item's order with integer resources, not by item id.
	 * View and restart pass the row's file name to Profile or Process. Clean removes the
	 * ExamRecorder record keyed by the listFileId text. Delete also removes the file, then
	 * rebuilds the list.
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
			// Rebuilds from the JSON array the loader already holds, without a new request, using
			// the same true flag as loadExamHistory.
			this.examItems = ExamParser.addPaperRows(examHistory.toListItems(examHistory.getExamArray(), true), Event.PATH_EXAM_DIR);
			bindExamList();
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request/result pair, with an RS extra equal to "SUCCESS", rebinds the current
		// examItems.
		if (requestCode == 1083 && resultCode == 1084) {
			if(data.getStringExtra("RS").equals("SUCCESS"))
			bindExamList();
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
	 * Event 149 queues MSG_REFRESH and event 150 queues MSG_NO_NETWORK; all other events are
	 * ignored. Going through handler6 runs the list work on the thread whose Looper created it,
	 * which is the UI thread for an activity field.
	 */
	@Override
	public void onTaskResult(int event, BaseRequest action) {
		Log.v("examlog", "InviteExamActivity onUpdate event"+event);
		switch (event) {
		case 149:
			Log.v("examlog", "InviteExamACtivity onUpdate");
			handler6.sendEmptyMessage(MSG_REFRESH);
			break;
		case 150:
			handler6.sendEmptyMessage(MSG_NO_NETWORK);
			break;
		}

	}
	
	/**
	 * MSG_REFRESH rebuilds the list. MSG_NO_NETWORK shows a toast asking the user to connect to
	 * the network, with duration 1, which is Toast.LENGTH_LONG.
	 */
	private Handler handler6 = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case MSG_REFRESH:
				loadExamHistory();
				break;
			case MSG_NO_NETWORK:
				Toast.makeText(InviteExamActivity.this, "请连接网络", 1).show();
				break;
			}
		}
	};
	
	/**
	 * The order of steps matters: checkSelfExamHistory runs (once inside the log call, once on its
	 * own) before getExamArray is read. examItems is then rebuilt and bound before examInfos is
	 * filled from the same array.
	 */
	private void loadExamHistory() {
		Log.v("examlog", "inviteExamActivity checkSelfExamHistory "+examHistory.checkSelfExamHistory());
		examHistory.checkSelfExamHistory();
		this.examItems = new ArrayList<HashMap<String, Object>>();
		JSONArray selfExams;
		selfExams = examHistory.getExamArray();
		// The true flag is passed to toListItems here, while the parent screen passes false.
		this.examItems = ExamParser.addPaperRows(examHistory.toListItems(selfExams, true), Event.PATH_EXAM_DIR);
		Log.v("exmlog", "checkSelfExamHistory for parent " + examItems.toString());
		bindExamList();

		selfExams = examHistory.getExamArray();
		// A null array skips this loop, so no ExamInfo is added.
		if(selfExams != null) {
			int minjsonLength = selfExams.length();
			for (int i = 0; i < minjsonLength; i++) {
				try {
					// If getJSONObject throws for an entry, the exception is printed and that
					// entry adds no ExamInfo.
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
					// The remaining fields are assigned for every entry. Null or missing strings
					// become "" and null or missing integers become 0; for example,
					// {"minviteExamScore": null} gives a score of 0.
					examInfo.msubjectType = myJsonObject.isNull("msubjectType") ? "" : myJsonObject.optString("msubjectType");
					examInfo.mexamKey = myJsonObject.isNull("mexamKey") ? "" : myJsonObject.optString("mexamKey");
					examInfo.mexamStatus = myJsonObject.isNull("mexamStatus") ? "" : myJsonObject.optString("mexamStatus");
					examInfo.mexamType = myJsonObject.isNull("mexamType") ? "" : myJsonObject.optString("mexamType");
					examInfo.minviteExamScore = myJsonObject.isNull("minviteExamScore") ? 0 : myJsonObject.optInt("minviteExamScore");
					examInfo.inviteTopicCount = myJsonObject.isNull("inviteTopicCount") ? 0 : myJsonObject.optInt("inviteTopicCount");
					examInfo.inviteTopicCategory = myJsonObject.isNull("inviteTopicCategory") ? "" : myJsonObject.optString("inviteTopicCategory");
					Log.v("examlog", "InviteExamActivity InviteExamActivity"+examInfo.inviteTopicCount+"道");
					Log.v("examlog", "InviteExamActivity InviteExamActivity examInfo.mexamKey"+examInfo.mexamKey);
					Log.v("examlog", "InviteExamActivity InviteExamActivity mexamType"+examInfo.mexamType);

					examInfos.add(examInfo);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		}

	}
	
	/**
	 * Maps a Chinese subject name to its top logo drawable; for example, "数学" gives
	 * R.drawable.top_logo_math. Null or any unlisted name returns 0, which is never a valid
	 * resource id.
	 */
	private int subjectLogoFor(String ebookSubject) {
		int imageRes = 0;
		
		if(ebookSubject!=null) {
			if("英语".equals(ebookSubject)) {

				imageRes = R.drawable.top_logo_english;
			}
			else if("化学".equals(ebookSubject)) {

				imageRes = R.drawable.top_logo_chemistry;

			}else if("地理".equals(ebookSubject)) {

				imageRes = R.drawable.top_logo_geography;

			}else if("生物".equals(ebookSubject)) {

				imageRes = R.drawable.top_logo_biology;

			}else if("历史".equals(ebookSubject)) {

				imageRes = R.drawable.top_logo_history;

			}else if("政治".equals(ebookSubject)) {

				imageRes = R.drawable.top_logo_politics;

			}else if("数学".equals(ebookSubject)) {

				imageRes = R.drawable.top_logo_math;

			}else if("语文".equals(ebookSubject)) {

				imageRes = R.drawable.top_logo_chinese;

			}else if("物理".equals(ebookSubject)) {

				imageRes = R.drawable.top_logo_physics;

			}
		}

		return imageRes;
	}
}
