/*
 * Shows a pupil's self-test exam history as a list and opens either a start screen, a review
 * screen or a detail screen when a row is tapped. onCreate shows a spinner dialog, reads the
 * logged-in user and sends an ExamHistoryLoader request; onTaskResult turns result codes into
 * messages for messageHandler, which parses the history into examItems (adapter rows) and examList
 * (ExamInfo objects), stores the exams and rebuilds the list. Tapping an exam row sets
 * selectedIndex and currentExamKey and asks dataManager for stored answers; if there are none, an
 * ExamAnswerFetchTask is sent and its result comes back as message 4. Rows that refreshExamList
 * appends after examItems carry a file name and get a long-press menu instead.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.telbevio.cuotibenexam.util.ExamAnswerFetchTask;
import com.telbevio.cuotibenexam.util.ExamAnswerInfo;
import com.telbevio.cuotibenexam.util.ExamHistoryLoader;
import com.telbevio.cuotibenexam.util.ExamInfo;
import com.telbevio.cuotibenexam.util.InviteShouldSearchExamInfo;
import com.telbevio.cuotibenexam.xml.ExamParser;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AnswerListCallback;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.Event;
import com.pridevio.common.ExamAnalysisCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.CustomListView;
import com.pridevio.view.ThemeDialog;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfExamActivityForIntent extends BaseActivity {

	/**
	 * Message codes for messageHandler, posted by onTaskResult for result codes 149 and 150.
	 */
	public static final int STATE_LOADED = 0x01;
	public static final int STATE_ERROR = 0x02;

	private static final int DEFAULT_INDEX = 0;
	private static final int DEFAULT_MAX = 4;

	private Activity activity;
	private BitmapCache progressHelper = null;
	private ImageView addExamButton = null;
	private TextView titleText;
	private TextView backButton;
	private TopicLoader dataManager;
	private UserInfo userInfo;
	private TextView subjectLogo;
	private RelativeLayout topicBackground;
	private List<ExamInfo> mExamList;
	private Dialog loadingDialog2;

	private ExamHistoryLoader historyLoader;

	/**
	 * Key of the exam row last tapped; passed to loadAnswers and, when no stored answers exist, to
	 * the ExamAnswerFetchTask.
	 */
	private String currentExamKey;
	/**
	 * Parsed exams behind the list; deleteExam treats list row p as index p - 1 here, since row 0
	 * of examItems is not an ExamInfo entry.
	 */
	private List<ExamInfo> examList = new ArrayList<ExamInfo>();
	/**
	 * Rows bound by the SimpleAdapter; besides the display keys each row may hold "examKey", read
	 * on tap. loadExamHistory replaces this list rather than adding to it.
	 */
	List<HashMap<String, Object>> examItems = new ArrayList<HashMap<String, Object>>();

	private String[] subjectKeys = { "chinese", "math", "english", "physics", "chemistry", "biology", "politics", "history", "geography" };
	private String[] subjectNames = { "语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史", "地理" };

	/**
	 * Row position last tapped; message 4 uses it to pick the row passed to the detail screen when
	 * no answers were saved.
	 */
	private int selectedIndex = DEFAULT_INDEX;

	/**
	 * Created on the thread that builds the activity, so its messages run there; every case except
	 * the default one dismisses the spinner dialog first.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Posted by onExamsLoaded once rows are built.
			case 0:
				if (loadingDialog2 != null) {
					loadingDialog2.dismiss();
				}
				refreshExamList();
				break;

			// 网络事件
			case STATE_LOADED:
			// 258 is handled exactly like STATE_LOADED.
			case 258:
				loadExamHistory();
				if (loadingDialog2 != null) {
					loadingDialog2.dismiss();
				}
				break;

			// 网络错误
			case STATE_ERROR:
				if (loadingDialog2 != null) {
					loadingDialog2.dismiss();
				}
				Toast.makeText(SelfExamActivityForIntent.this, "请连接网络", Toast.LENGTH_LONG).show();
				break;
			case 4:

				if (loadingDialog2 != null) {
					loadingDialog2.dismiss();
				}

				// Must run before the intent is built: it fills mExamAnswerInfo, whose size picks
				// the target screen.
				this.saveAnswerInfos();

				// Goto the paper analysis activities
				Intent intent = new Intent();
				Log.v("maobo","vmExamAnswerInfomExamAnswerInfo"+mExamAnswerInfo.size());
				
				// With parsed answers the review screen gets the whole answer list; with none the
				// detail screen gets the selectedIndex row map.
				if(mExamAnswerInfo.size()>0){
					
					intent.putExtra("content", (Serializable)mExamAnswerInfo);
					intent.putExtra("pupilInvite", true);
					intent.putExtra("IsFromSelfList", true);
					intent.setClass(activity, AllExamReViewActivity.class);
				}else{
					intent.putExtra("content", examItems.get(selectedIndex));
					intent.putExtra("pupilInvite", true);
					intent.setClass(activity, AllExamDetailActivity.class);
				}
				startActivity(intent);

				break;

			default:
				break;
			}
		}
		// Turns each JSON object from the answer fetch into an ExamAnswerInfo, appends it to
		// mExamAnswerInfo and then inserts every list entry through dataManager. A null field
		// leaves the first five fields at their defaults, while mTopicknowPoint becomes ""; an
		// element that fails getJSONObject is skipped by the catch and the loop goes on.
		private void saveAnswerInfos() {
			JSONArray jsonObjects = mExamAnswerInfoLoader.getAnswerArray();
			Log.v("bllmao", "checkshould  jsonObjects lengthlength"+jsonObjects.toString());
			if(jsonObjects!= null){
	
				int length = jsonObjects.length();
				for(int i = 0 ; i< length ;i++){
					
					try {
						JSONObject jsonObject = jsonObjects.getJSONObject(i);
						ExamAnswerInfo examInfo = new ExamAnswerInfo();
						if (!jsonObject.isNull("mexamKey"))
							examInfo.mexamKey = jsonObject.isNull("mexamKey") ? "": jsonObject.optString("mexamKey");
						
						if (!jsonObject.isNull("mtopicUrl"))
							examInfo.mtopicUrl = jsonObject.isNull("mtopicUrl") ? "": jsonObject.optString("mtopicUrl");

						if (!jsonObject.isNull("mtopicType"))
							examInfo.mtopicType = jsonObject.isNull("mtopicType") ? "": jsonObject.optString("mtopicType");

						if (!jsonObject.isNull("mselectAnswer"))
							examInfo.mselectAnswer = jsonObject.isNull("mselectAnswer") ? "": jsonObject.optString("mselectAnswer");

						if (!jsonObject.isNull("mnoselectUrl"))
							examInfo.mnoselectUrl = jsonObject.isNull("mnoselectUrl") ? "": jsonObject.optString("mnoselectUrl");
						examInfo.mTopicknowPoint = jsonObject.isNull("mTopicknowPoint") ? "": jsonObject.optString("mTopicknowPoint");

						Log.v("billmao","checkshouldActivity mexamKey" + examInfo.mexamKey + "道");
						Log.v("billmao","checkshouldActivity  mexamKey examInfo.mexamKey"+ examInfo.mtopicUrl);
						Log.v("billmao","checkshouldActivity  mexamKey inviteImportance"+ examInfo.mselectAnswer);
						mExamAnswerInfo.add(examInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (mExamAnswerInfo != null) {
				Log.v("maobo", "get examAnswerInfo save to db");
				for (int i = 0; i < mExamAnswerInfo.size(); i++) {
					dataManager.insertAnswer(activity, mExamAnswerInfo.get(i), false);
				}
			}
		}
	};

	/**
	 * Index 0 labels exams from today, index 1 those from yesterday.
	 */
	private String[] dateLabels = { "今天", "昨天", "过去" };

	/**
	 * Builds adapter rows from an exam list; an empty list falls back to asking the server for the
	 * self-exam history.
	 */
	private ExamAnalysisCallback examListener = new ExamAnalysisCallback() {

		@Override
		public void onExamsLoaded(List<ExamInfo> list) {
			examList = list;
			Log.d("billmao", "onQueryExamSearchDatas size self :" + list.size());
			if (list.size() > 0) {
				// 第一个自测项
				if (userInfo.userType == 1) {
					Log.d("billmao", "onQueryExamSearchDatas size self 1111111:" + list.size());
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("photo", R.drawable.shouled_exam);
					item.put("stoptime", "我要考试");
					item.put("date", "今天");
					examItems.add(item);
				}
				for (int i = 0; i < list.size(); i++) {
					ExamInfo examInfo = list.get(i);
					int logo = getSubjectLogo(examInfo.msubjectType);
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("photo", logo);
					item.put("starttime", "名称：" + examInfo.msubjectType);
					// Keeps at most the first 10 characters: a 19-character timestamp string is
					// cut to 10, a 7-character one is shown whole.
					if (TextUtils.isEmpty(examInfo.mexamTimeDate)) {
						item.put("stoptime", "完成日期：");
					} else {
						item.put("stoptime", "完成日期：" + (examInfo.mexamTimeDate.length() < 10 ? examInfo.mexamTimeDate
								: examInfo.mexamTimeDate.substring(0, 10)));
					}
					int score;
					// Both invite types show minviteExamScore; every other type shows
					// mselfExamScore.
					if (!examInfo.mexamType.equals("pupilinvite") && !examInfo.mexamType.equals("parentinvite")) {
						score = examInfo.mselfExamScore;
					} else {
						score = examInfo.minviteExamScore;
					}
					// The score text appears only for status "examscored"; other statuses show the
					// not-yet-taken label, though "examScore" is still stored.
					if (examInfo.mexamStatus.equals("examscored")) {
						item.put("presentCount", "分数：" + score);
					} else {
						item.put("presentCount", "尚未考试");
					}
					item.put("examParent", examInfo.mexamParent);
					// With no pupil on the exam, the logged-in user is read again and replaces the
					// userInfo field before its pupilUsername is used.
					if (examInfo.mexamPupil == null) {
						userInfo = dataManager.getLoginedUser(activity);
						item.put("examPupil", userInfo.pupilUsername);
					} else {
						item.put("examPupil", examInfo.mexamPupil);
					}
					item.put("examScore", score);
					item.put("examType", examInfo.mexamType);
					item.put("subject", examInfo.msubjectType);
					item.put("examKey", examInfo.mexamKey);
					// 与今天零点的时间差
					long diff = examInfo.mexamTime - CommonUtils.getTodayStartTime();
					if (diff >= 0L && diff < 86400000L) {
						item.put("date", dateLabels[0]);
					} else if (diff >= -86400000L && diff < 0L) {
						item.put("date", dateLabels[1]);
					} else {
						item.put("date", new SimpleDateFormat("MM-dd").format(new Date(examInfo.mexamTime)));
					}
					examItems.add(item);
				}
				// Rebuilding the list goes through the handler, which also closes the spinner.
				messageHandler.sendEmptyMessage(0);
			} else {
				// Same request as onCreate sends, keyed by the pupil user name.
				historyLoader = new ExamHistoryLoader("selfexam", userInfo.pupilUsername);
				sendRequest(historyLoader, SelfExamActivityForIntent.this);
			}
		}

		@Override
		public void onExamsAnalyzed(List<BaseInfo> list, SubjectInfo subjectInfo,
				HashMap<Calendar, List<BaseInfo>> topicMap, Calendar calendar) {
		}

		@Override
		public void onInviteExamsLoaded(List<InviteShouldSearchExamInfo> list) {
		}
	};

	/**
	 * Maps a Chinese subject name to its header drawable; null or an unknown name gives 0.
	 */
	private int getSubjectLogo(String subject) {

		int subjectLogo = 0;
		Log.v("billmao", "setTopicLogo" + subject);

		if (subject != null) {
			if ("英语".equals(subject)) {
				subjectLogo = R.drawable.top_logo_english;
			} else if ("化学".equals(subject)) {
				subjectLogo = R.drawable.top_logo_chemistry;
			} else if ("地理".equals(subject)) {
				subjectLogo = R.drawable.top_logo_geography;
			} else if ("生物".equals(subject)) {
				subjectLogo = R.drawable.top_logo_biology;
			} else if ("历史".equals(subject)) {
				subjectLogo = R.drawable.top_logo_history;
			} else if ("政治".equals(subject)) {
				subjectLogo = R.drawable.top_logo_politics;
			} else if ("数学".equals(subject)) {
				subjectLogo = R.drawable.top_logo_math;
			} else if ("语文".equals(subject)) {
				subjectLogo = R.drawable.top_logo_chinese;
			} else if ("物理".equals(subject)) {
				subjectLogo = R.drawable.top_logo_physics;
			}
		}
		return subjectLogo;
	}

	/**
	 * Only the positive button deletes; the negative one just closes the dialog.
	 */
	public void confirmDelete(final View view, final int position) {

		ThemeDialog dialog = new ThemeDialog.ThemeDialogBuilder(this).setMessage("敬告").setTitle("点击确定后将会永久删除该项考试信息!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteExam(view, position);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}

				).create();

		dialog.show();

	}

	/**
	 * Changes only the two in-memory lists; examItems is trimmed only when it has a row at
	 * position, then the adapter is rebuilt.
	 */
	private void deleteExam(View view, int position) {

		ExamInfo examInfo = examList.get(position - 1);

		examList.remove(position - 1);

		if (examItems == null || examItems.size() < position + 1) {
		} else {
			examItems.remove(position);
		}
		refreshExamList();
	}

	/**
	 * Rebuilds examItems from the history response, then parses the same JSON array into ExamInfo
	 * objects, saves them when there are any and redraws the list.
	 */
	private void loadExamHistory() {
		Log.v("billmao", "checkshould checkSelfExamHistory "+ historyLoader.getResponse());

		historyLoader.getResponse();
		examItems = new ArrayList<HashMap<String, Object>>();
		JSONArray jsonObjects = historyLoader.getExamArray();
		// The flag passed to buildItems depends on userType; for userType 1 this expects at least
		// one row back, since row 0 is then relabelled as the start-exam entry.
		if(userInfo.userType==1){
			
			examItems = historyLoader.buildItems(jsonObjects, false);
			// 第一个自测项
			examItems.get(0).put("stoptime", "我要考试");
		}else{
			examItems = historyLoader.buildItems(jsonObjects, true);
		}
		jsonObjects = historyLoader.getExamArray();
		Log.v("bllmao", "checkshould  jsonObjects length"+jsonObjects.length());
		if(jsonObjects!= null){

			int length = jsonObjects.length();
			for(int i = 0 ; i< length ;i++){
				
				try {
					JSONObject jsonObject = jsonObjects.getJSONObject(i);
					
					ExamInfo examInfo = new ExamInfo();
					if (!jsonObject.isNull("inviteExamKnowledge"))
						examInfo.inviteExamKnowledge = jsonObject.isNull("inviteExamKnowledge") ? "": jsonObject.optString("inviteExamKnowledge");
					
					if (!jsonObject.isNull("inviteTopicType"))
						examInfo.inviteTopicType = jsonObject.isNull("inviteTopicType") ? "": jsonObject.optString("inviteTopicType");

					if (!jsonObject.isNull("inviteErrorAnalyse"))
						examInfo.inviteErrorAnalyse = jsonObject.isNull("inviteErrorAnalyse") ? "": jsonObject.optString("inviteErrorAnalyse");

					if (!jsonObject.isNull("inviteImportance"))
						examInfo.inviteImportance = jsonObject.isNull("inviteImportance") ? "": jsonObject.optString("inviteImportance");

					if (!jsonObject.isNull("inviteErrorCount"))
						examInfo.inviteErrorCount = jsonObject.isNull("inviteErrorCount") ? "": jsonObject.optString("inviteErrorCount");

					
					// These fields are always set: a null value becomes "" for strings and 0 for
					// numbers.
					examInfo.msubjectType = jsonObject.isNull("msubjectType") ? "": jsonObject.optString("msubjectType");
					examInfo.mexamKey = jsonObject.isNull("mexamKey") ? "": jsonObject.optString("mexamKey");
					examInfo.mexamStatus = jsonObject.isNull("mexamStatus") ? "": jsonObject.optString("mexamStatus");
					examInfo.mexamType = jsonObject.isNull("mexamType") ? "": jsonObject.optString("mexamType");
					examInfo.minviteExamScore = jsonObject.isNull("minviteExamScore") ? 0: jsonObject.optInt("minviteExamScore");
					examInfo.inviteTopicCount = jsonObject.isNull("inviteTopicCount") ? 0: jsonObject.optInt("inviteTopicCount");
					examInfo.mselfExamScore = jsonObject.isNull("mselfExamScore") ? 0: jsonObject.optInt("mselfExamScore");
					examInfo.mexamTimeDate = jsonObject.isNull("mexamTimeDate") ? "": jsonObject.optString("mexamTimeDate");
					examInfo.mexamTime = jsonObject.isNull("mexamTime") ? 0	: jsonObject.optLong("mexamTime");
					
					Log.v("billmao","checkshouldActivity InviteExamActivity" + examInfo.inviteTopicCount + "道");
					Log.v("billmao","checkshouldActivity  InviteExamActivity examInfo.mexamKey"+ examInfo.mexamKey);
					Log.v("billmao","checkshouldActivity  InviteExamActivity inviteImportance"+ examInfo.mexamStatus);
					
					// Appends to examList, which keeps any entries already in it.
					examList.add(examInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Nothing is written to the database when no exam was parsed.
		if (examList != null && examList.size() > 0) {
			// 保存到db
			dataManager.insertExams(this, examList, false);
		}
		refreshExamList();
	}

	/**
	 * Passes a copy of examItems to ExamParser.addPaperRows with the exam directory, so rows added
	 * there land only in the copy and examItems keeps its own size, which onExamItemClick relies
	 * on. The seven keys bind to the seven view ids in the same order.
	 */
	private void refreshExamList() {

		CustomListView listView = (CustomListView) findViewById(R.id.categoryList);
		List<HashMap<String, Object>> items = ExamParser.addPaperRows(new ArrayList<HashMap<String, Object>>(examItems), Event.PATH_EXAM_DIR);
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.layout_should_exam,
		//adapter布局文件（category项布局）
				new String[] { "date", "photo", "starttime", "stoptime", "presentCount", "fileName", "fileId" },
				//绑定映射（key/value）
				new int[] { R.id.shouldexam_date, R.id.shouldexam_subject, R.id.shouldexam_starttime, R.id.shouldexam_stoptime,
						R.id.shouldexam_presentcout, R.id.listFileName, R.id.listFileId });
		listView.setAdapter(adapter);
		// Registers the list again on every refresh so long presses reach onCreateContextMenu.
		registerForContextMenu(listView);

		// 响应事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onExamItemClick(view, position);
			}
		});
	}

	private void onExamItemClick(View view, int position) {
		if (position >= examItems.size()) {
			return; // 试卷行: 长按菜单
		}

		TextView tv = (TextView) view.findViewById(R.id.shouldexam_stoptime);
		String text = tv.getText().toString();
		Intent intent = new Intent();

		selectedIndex = position;

		// 我要考试
		if (position == 0&&userInfo.userType==1) {

			intent.setClass(this, SelfExamStartUpActivity.class);
			startActivity(intent);
		} else {

			// The answer lookup is asynchronous; answerListener decides where to go once answers
			// are known.
			currentExamKey = (String) examItems.get(position).get("examKey");

			Log.v("maobo","listItemClick mCurrentExamKey"+ currentExamKey);
			dataManager.loadAnswers(activity, currentExamKey, answerListener);		}
	}
	/**
	 * Set only when no stored answers were found; saveAnswerInfos reads its array when message 4
	 * arrives.
	 */
	private ExamAnswerFetchTask mExamAnswerInfoLoader;
	private List<ExamAnswerInfo> mExamAnswerInfo;
	/**
	 * Stored answers open the review screen at once; with none, a server fetch is sent, whose
	 * success (code 164) comes back as message 4.
	 */
	private AnswerListCallback answerListener = new AnswerListCallback() {
		
		@Override
		public void onAnswersLoaded(List<ExamAnswerInfo> answerInfos) {
			mExamAnswerInfo = answerInfos;
			Log.d("billmao","SelfFragment onQueryExamAnswerInfoDatas size:"+answerInfos.size());
			if(answerInfos.size()>0){
				Intent intent = new Intent();
				intent.putExtra("content", (Serializable) mExamAnswerInfo);
				intent.putExtra("pupilInvite", true);
				intent.putExtra("IsFromSelfList", true);
				intent.setClass(activity, AllExamReViewActivity.class);
				startActivity(intent);
			}else{
				mExamAnswerInfoLoader = new ExamAnswerFetchTask(currentExamKey);
				sendRequest(mExamAnswerInfoLoader, SelfExamActivityForIntent.this);
			}
		}
		
	};

	/**
	 * Same subject-to-drawable mapping as getSubjectLogo, keyed on the exam's msubjectType; null
	 * or unknown gives 0.
	 */
	private int getExamLogo(ExamInfo exam) {

		int subjectLogo = 0;

		if (exam.msubjectType != null) {
			if ("语文".equals(exam.msubjectType)) {
				subjectLogo = R.drawable.top_logo_chinese;
			} else if ("物理".equals(exam.msubjectType)) {
				subjectLogo = R.drawable.top_logo_physics;
			} else if ("数学".equals(exam.msubjectType)) {
				subjectLogo = R.drawable.top_logo_math;
			} else if ("英语".equals(exam.msubjectType)) {
				subjectLogo = R.drawable.top_logo_english;
			} else if ("化学".equals(exam.msubjectType)) {
				subjectLogo = R.drawable.top_logo_chemistry;
			} else if ("生物".equals(exam.msubjectType)) {
				subjectLogo = R.drawable.top_logo_biology;
			} else if ("政治".equals(exam.msubjectType)) {
				subjectLogo = R.drawable.top_logo_politics;
			} else if ("历史".equals(exam.msubjectType)) {
				subjectLogo = R.drawable.top_logo_history;
			} else if ("地理".equals(exam.msubjectType)) {
				subjectLogo = R.drawable.top_logo_geography;
			}
		}
		return subjectLogo;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu shows when the row's file-name view holds text, which only rows given a
		// "fileName" value have.
		TextView fileName = (TextView) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.findViewById(R.id.listFileName);
		if (fileName.length() > 0) { // 只有试卷行有菜单
			getMenuInflater().inflate(R.menu.context, menu);
		}
	}

	/**
	 * Chooses the action by comparing the item's order with integer resources: view and restart
	 * open Profile and Process with the file name, clean removes the record by file id, delete
	 * also removes the file under the exam directory and redraws the list.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		// 获取文件名
		TextView nameTag = (TextView) info.targetView.findViewById(R.id.listFileName);
		String fileName = nameTag.getText().toString();

		// 判断类型
		if (aItem.getOrder() == getResources().getInteger(R.integer.contextViewIndex)) {
			Intent i = new Intent(this, Profile.class);
			i.putExtra("fileNameTag", fileName);
			startActivity(i);

		} else if (aItem.getOrder() == getResources().getInteger(R.integer.contextRestartIndex)) {
			Intent i = new Intent(this, Process.class);
			i.putExtra("fileNameTag", fileName);
			startActivity(i);

		} else if (aItem.getOrder() == getResources().getInteger(R.integer.contextCleanIndex)) {
			ExamRecorder.deleteRecord(this, ((TextView) info.targetView.findViewById(R.id.listFileId)).getText().toString());
		} else if (aItem.getOrder() == getResources().getInteger(R.integer.contextDeleteIndex)) {
			new File(Event.PATH_EXAM_DIR + fileName).delete();
			ExamRecorder.deleteRecord(this, ((TextView) info.targetView.findViewById(R.id.listFileId)).getText().toString());
			refreshExamList();
		}

		return super.onContextItemSelected(aItem);
	}

	/**
	 * Order matters: dataManager and userInfo must be set before the request, which uses the pupil
	 * user name, and the dialog is shown before any handler message can dismiss it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.self_exam_activity);

		addExamButton = (ImageView) findViewById(R.id.addInviteExam);
		// The button is hidden, but its listener still picks the start screen by userType.
		addExamButton.setVisibility(View.GONE);
		addExamButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				Log.v("billmao","mAddExam userInfo "+userInfo.userType);
				// 学生端自测
				if (userInfo.userType == 1) {
					
					intent.setClass(activity, ShouldExamStartUpActivity.class);
				} else {
					intent.setClass(activity, InviteExamStartUpActivityParent.class);
				}
				intent.putExtra("isParent", true);
				activity.startActivity(intent);
			}
		});
		
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText("自测考试");
		titleText.setVisibility(View.VISIBLE);
		progressHelper = new BitmapCache(this);

		topicBackground = (RelativeLayout) findViewById(R.id.my_topic_bg);
		topicBackground.setBackgroundResource(R.drawable.shouldexambg);

		subjectLogo = (TextView) findViewById(R.id.subject_logo);
		subjectLogo.setBackgroundResource(R.drawable.haizi);

		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				activity.finish();
			}
		});

		// Stays visible until messageHandler processes a message it handles.
		loadingDialog2 = DialogHelper.createRotateDialog(activity);
		loadingDialog2.show();

		// 获取本地用户
		dataManager = ClientApplication.getInstance().getSessionManager();
		userInfo = dataManager.getLoginedUser(this);

		historyLoader = new ExamHistoryLoader("selfexam", userInfo.pupilUsername);
		sendRequest(historyLoader, this);
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onTaskResult(int aResultCode, BaseRequest aLoader) {
		Log.v("billmao", "ShouldExamAcitivity onUpdate event" + aResultCode);

		switch (aResultCode) {
		case 149:
			Log.v("billmao", "ShouldExamAcitivity onUpdate");
			messageHandler.sendEmptyMessage(STATE_LOADED);
			break;
		case 150:
			messageHandler.sendEmptyMessage(STATE_ERROR);
			break;
		case 164:
			messageHandler.sendEmptyMessage(4);
			break;
		case 165:
			Toast.makeText(activity, "还没有错题数据,请拍照上传错题", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

	}

}
