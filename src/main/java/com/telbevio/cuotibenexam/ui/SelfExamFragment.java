/*
 * Shows the logged-in pupil's self-exam list. Exams are first read from the local session store,
 * and when none come back a network history request is sent instead; its JSON is parsed, stored
 * locally and turned into list rows. Rows are HashMaps bound through a SimpleAdapter, and
 * positions in examItems match list positions, including a leading "start" row when userType is 1.
 * Tapping a row loads that exam's answers locally, or fetches them over the network when there are
 * none, before opening a review or detail screen. Request results reach onUpdate, which posts
 * codes to messageHandler so view work happens on the handler's thread.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.cuotibenexam.data.ExamRecorder;
import com.telbevio.cuotibenexam.util.ExamAnswerFetchTask;
import com.telbevio.cuotibenexam.util.ExamAnswerInfo;
import com.telbevio.cuotibenexam.util.ExamHistoryLoader;
import com.telbevio.cuotibenexam.util.ExamInfo;
import com.telbevio.cuotibenexam.util.InviteShouldSearchExamInfo;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AnswerListCallback;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.Event;
import com.pridevio.common.ExamAnalysisCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AccountManager;
import com.pridevio.request.BaseRequest;
import com.pridevio.db.TopicLoader;
import com.pridevio.fragment.BaseFragment;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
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

public class SelfExamFragment extends BaseFragment {
	private Activity activity;
	private View rootView;
	private RelativeLayout topicBackground;
	private TextView subjectLogo;

	private ImageView addExamButton = null;
	/**
	 * Exam records behind the list: replaced wholesale by onExamsLoaded, appended to by
	 * loadExamHistory, and saved locally when non-empty.
	 */
	private List<ExamInfo> examInfos = new ArrayList<ExamInfo>();
	/**
	 * Adapter rows, where "date", "photo", "starttime", "stoptime" and "presentCount" are
	 * displayed and "examKey" is read on click; index i is list position i.
	 */
	List<HashMap<String, Object>> examItems = new ArrayList<HashMap<String, Object>>();
	private CustomListView examListView;
	private View noNetworkLayout;

	private ScrollView scrollView;
	/**
	 * Scroll offset captured when the fragment is hidden and reapplied when it is shown again.
	 */
	private int savedScrollY = 0;

	private Dialog progressDialog;
	/**
	 * Index of the last tapped row; MSG_OPEN_ANSWERS passes the examItems entry at this index when
	 * no answers were fetched.
	 */
	private int selectedPosition = 0;

	/**
	 * Handler "what" codes; the handler also receives the raw values 122, 138, 165, 185 and 258
	 * directly.
	 */
	public static final int MSG_REFRESH_EXAMS = 1;
	public static final int MSG_NO_NETWORK = 2;
	private static final int MSG_DATA_READY = 0;
	private static final int MSG_OPEN_ANSWERS = 4;
	private UserInfo userInfo;
	private TopicLoader dataManager;

	/**
	 * Assigned in answerQueryListener just before sending; saveAnswerInfos reads its answer array
	 * when MSG_OPEN_ANSWERS arrives.
	 */
	private ExamAnswerFetchTask answerRequest;
	/**
	 * Created only when the local lookup returns no exams; loadExamHistory reads its result
	 * afterwards.
	 */
	private ExamHistoryLoader historyRequest;

	/**
	 * Returns the logo drawable for one of nine subject names, or 0 when the name is null or
	 * matches none; the result is stored as a row's "photo" value.
	 */
	private int getSubjectLogo(String subjectType) {
		int subjectLogo = 0;
		
		Logger.info("tomleesetTopicLogo" + subjectType);
		if (subjectType != null) {
			if ("英语".equals(subjectType)) {
				subjectLogo = R.drawable.top_logo_english;
			} else if ("化学".equals(subjectType)) {
				subjectLogo = R.drawable.top_logo_chemistry;
			} else if ("地理".equals(subjectType)) {
				subjectLogo = R.drawable.top_logo_geography;
			} else if ("生物".equals(subjectType)) {
				subjectLogo = R.drawable.top_logo_biology;
			} else if ("历史".equals(subjectType)) {
				subjectLogo = R.drawable.top_logo_history;
			} else if ("政治".equals(subjectType)) {
				subjectLogo = R.drawable.top_logo_politics;
			} else if ("数学".equals(subjectType)) {
				subjectLogo = R.drawable.top_logo_math;
			} else if ("语文".equals(subjectType)) {
				subjectLogo = R.drawable.top_logo_chinese;
			} else if ("物理".equals(subjectType)) {
				subjectLogo = R.drawable.top_logo_physics;
			}
		}

		return subjectLogo;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery attaches the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.self_exam_activity, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView, once rootView exists and the host
		// activity can be cached.
		activity = getActivity();

		addExamButton = (ImageView) rootView.findViewById(R.id.addInviteExam);
		addExamButton.setVisibility(View.GONE);

		// The button stays hidden, but its listener reads userInfo.userType and would need
		// userInfo to be set when clicked.
		addExamButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				Logger.info("tomleemAddExam userInfo " + userInfo.userType);

				// userType 1 opens ShouldExamStartUpActivity and any other type opens
				// InviteExamStartUpActivityParent; both receive isParent set to true.
				if (userInfo.userType == 1) {
					intent.setClass(activity, ShouldExamStartUpActivity.class);
				} else {
					intent.setClass(activity,
							InviteExamStartUpActivityParent.class);
				}
				intent.putExtra("isParent", true);
				activity.startActivity(intent);
			}

		});
		
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

		topicBackground = (RelativeLayout) rootView
				.findViewById(R.id.my_topic_bg);
		topicBackground.setBackgroundResource(R.drawable.shouldexambg);

		subjectLogo = (TextView) rootView.findViewById(R.id.subject_logo);
		subjectLogo.setBackgroundResource(R.drawable.haizi);

		examListView = (CustomListView) rootView.findViewById(R.id.categoryList);
		noNetworkLayout = rootView.findViewById(R.id.self_exam_no_network_layout);
		View reloadButton = rootView.findViewById(R.id.btn_reload);
		
		// The no-network panel starts hidden; event 122 shows it and refreshExamList hides it
		// again.
		noNetworkLayout.setVisibility(View.GONE);
		
		reloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reload re-reads the logged-in user and repeats the same local query as startup;
				// with no user nothing is queried.
				userInfo = dataManager.getLoginedUser(getActivity());
				Logger.debug("----queryExamSearchByConditions--89--mUserInfo=" + String.valueOf(userInfo));
				if (userInfo != null) {
					dataManager.loadExamsByPupil(activity, "selfexam", userInfo.pupilUsername, examQueryListener);
				}
			}
		});
		
		// The rotating dialog is shown before loading and is dismissed by most handler cases when
		// a result or error arrives.
		progressDialog = DialogHelper.createRotateDialog(activity);
		progressDialog.show();
		// dataManager must be assigned before the query below; the reload listener uses it only on
		// click, after this point.
		dataManager = ClientApplication.getInstance()
				.getSessionManager();
		userInfo = dataManager.getLoginedUser(activity);
		Logger.debug("----queryExamSearchByConditions--12---mUserInfo=" + userInfo);
		if (userInfo != null) {
			dataManager.loadExamsByPupil(activity, "selfexam", userInfo.pupilUsername, examQueryListener);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// 在最前端显示 隐藏 切换时
		if (hidden) {
			// Hiding saves the offset; restoring is posted to the root view so the scroll runs
			// from its message queue rather than during this callback.
			savedScrollY = scrollView.getScrollY();
		} else {		
            rootView.post(new Runnable() {
                public void run() {
                	scrollView.scrollTo(0, savedScrollY);
                }
            });
		}

		super.onHiddenChanged(hidden);
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage runs there regardless of which thread called onUpdate.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Logger.debug("---handleMessage---12---msg.what=" + msg.what);

			switch (msg.what) {
			// Both codes mean the history request finished; its JSON is turned into rows before
			// the dialog is closed.
			case MSG_REFRESH_EXAMS:
			case 258:
				loadExamHistory();
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			// Sent by onExamsLoaded once examItems is filled from local data; here the rows are
			// bound to the list.
			case MSG_DATA_READY:
				Logger.debug("---handleMessage---12---mProgressBar="
						+ progressDialog);

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				refreshExamList();
				break;
			case MSG_NO_NETWORK:
				if (progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_LONG).show();
				break;
			// Shows the no-network panel, whose reload button repeats the local query, and a
			// timeout toast.
			case 122:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View emptyView = inflater.inflate(
						R.layout.activity_no_network_connection, null, false);
				ViewGroup.LayoutParams layoutParams = examListView.getLayoutParams();
				noNetworkLayout.setVisibility(View.VISIBLE);
				
				Logger.debug("-------EVENT_REQUEST_TIME_OUT------1--------layoutParams=" + layoutParams.height);
				
				Toast.makeText(activity, "网络超时，请检查您的网络!", Toast.LENGTH_SHORT)
						.show();
				break;
			// Parses and stores the fetched answers, then opens the review screen with the answer
			// list when there is at least one answer, or otherwise the detail screen with the
			// tapped row's map.
			case MSG_OPEN_ANSWERS:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				saveAnswerInfos();
				Intent intent = new Intent();
				Logger.info("jinwuvmExamAnswerInfomExamAnswerInfo" + answerInfos.size());
				if (answerInfos.size() > 0) {
					intent.putExtra("content",
							(Serializable) answerInfos);
					intent.putExtra("pupilInvite", true);
					intent.putExtra("IsFromSelfList", true);
					intent.setClass(activity, AllExamReViewActivity.class);

				} else {
					intent.putExtra("content",
							(Serializable) examItems.get(selectedPosition));
					intent.putExtra("pupilInvite", true);
					intent.setClass(activity, AllExamDetailActivity.class);
				}
				startActivity(intent);
				break;
			// Gives the list an inflated no-network view as its empty view and shows the
			// no-network string.
			case 138:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				CustomListView listView;
				listView = (CustomListView) rootView
						.findViewById(R.id.categoryList);
				listView.setFocusable(false);
				LayoutInflater inflater_none = LayoutInflater
						.from(getActivity());
				View emptyView_none = inflater_none.inflate(
						R.layout.activity_no_network_connection, null, false);

				listView.setEmptyView(emptyView_none);

				Logger.debug("-------EVENT_GET_INVITE_FAIL------2--------");

				showToast(activity.getString(R.string.no_network));

				break;

			// Shows a toast telling the user there is no wrong-question data yet.
			case 165:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(activity, "还没有错题数据,请拍照上传错题",
						Toast.LENGTH_SHORT).show();

				break;

			// Delegates to AccountManager to show its forced logout dialog.
			case 185:
				AccountManager.getInstance().showForceLogoutDialog(activity);

				break;
			default:
				break;
			}
		}

		// Converts each element of the fetched answer array into an ExamAnswerInfo and appends it
		// to the list that answerQueryListener stored, then inserts every entry in that list
		// through dataManager. A key that is missing or JSON null leaves its field unset, except
		// mTopicknowPoint, which falls back to "". An element that fails with JSONException is
		// printed and skipped, so the loop continues with the next one.
		private void saveAnswerInfos() {
			JSONArray mjsonObjects = answerRequest.getAnswerArray();
			if (mjsonObjects != null) {

				int length = mjsonObjects.length();

				for (int i = 0; i < length; i++) {
					JSONObject jsonObject;
					try {
						jsonObject = mjsonObjects.getJSONObject(i);

						ExamAnswerInfo examAnswerInfo = new ExamAnswerInfo();

						if (!jsonObject.isNull("mexamKey")) {
							examAnswerInfo.mexamKey = jsonObject
									.isNull("mexamKey") ? ""
									: jsonObject
											.optString("mexamKey");
						}

						if (!jsonObject.isNull("mtopicUrl")) {
							examAnswerInfo.mtopicUrl = jsonObject
									.isNull("mtopicUrl") ? ""
									: jsonObject
											.optString("mtopicUrl");
						}

						if (!jsonObject.isNull("mtopicType")) {
							examAnswerInfo.mtopicType = jsonObject
									.isNull("mtopicType") ? ""
									: jsonObject
											.optString("mtopicType");
						}

						if (!jsonObject
								.isNull("mselectAnswer")) {
							examAnswerInfo.mselectAnswer = jsonObject
									.isNull("mselectAnswer") ? ""
									: jsonObject
											.optString("mselectAnswer");

						}
						if (!jsonObject
								.isNull("mnoselectUrl")) {
							examAnswerInfo.mnoselectUrl = jsonObject
									.isNull("mnoselectUrl") ? ""
									: jsonObject
											.optString("mnoselectUrl");
						}
						examAnswerInfo.mTopicknowPoint = jsonObject
								.isNull("mTopicknowPoint") ? ""
								: jsonObject
										.optString("mTopicknowPoint");
						Logger.info("tomleecheckshouldActivity mexamKey"
								+ examAnswerInfo.mexamKey + "道");

						Logger.info("tomleecheckshouldActivity  mexamKey examInfo.mexamKey"
								+ examAnswerInfo.mtopicUrl);
						Logger.info("tomleecheckshouldActivity  mexamKey inviteImportance"
								+ examAnswerInfo.mselectAnswer);

						answerInfos.add(examAnswerInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			// Every entry is inserted one at a time, with false passed as the third argument on
			// each call.
			if (answerInfos != null) {
				Logger.info("jinwuget examAnswerInfo save to db");
				for (int i = 0; i < answerInfos.size(); i++) {
					dataManager.insertAnswer(activity, (BaseInfo) answerInfos.get(i),
							false);
				}
			}

		}

	};

	/**
	 * Builds a new SimpleAdapter over examItems on each call, binding five map keys to five views
	 * in layout_should_exam. Keys such as "examKey" are carried in the maps but not displayed. The
	 * click listener is attached again with every rebuild.
	 */
	private void refreshExamList() {
		noNetworkLayout.setVisibility(View.GONE);
		CustomListView listView = (CustomListView) rootView.findViewById(R.id.categoryList);
		listView.setFocusable(false);

		List<HashMap<String, Object>> listItem = examItems;

		SimpleAdapter mSimpleAdapter = new SimpleAdapter(activity, listItem,
				R.layout.layout_should_exam, new String[] { "date", "photo",
						"starttime", "stoptime", "presentCount" }, new int[] {
						R.id.shouldexam_date, R.id.shouldexam_subject,
						R.id.shouldexam_starttime, R.id.shouldexam_stoptime,
						R.id.shouldexam_presentcout });

		listView.setAdapter(mSimpleAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onListItemClicked(view, position);
			}

		});
	}

	/**
	 * Only the positive button deletes the item; the negative button just closes the dialog.
	 */
	public void showDeleteConfirm(final View view, final int position) {

		new ThemeDialog.Builder(activity)
				.setMessage("敬告")
				.setTitle(
						"点击确定后将会永久删除该项"
								+ getActivity().getString(R.string.self_test) + "信息!")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteExam(view, position);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();

	}

	/**
	 * examInfos is indexed with id - 1 and examItems with id. The examItems removal runs only when
	 * that index exists, and the list is rebound afterwards.
	 */
	private void deleteExam(View view, int id) {
		examInfos.remove(id - 1);
		if (examItems != null && examItems.size() >= id + 1) {

			examItems.remove(id);
		}
		refreshExamList();
	}

	/**
	 * Key of the exam whose row was tapped last; answerQueryListener builds its fetch task from
	 * it.
	 */
	private String currentExamKey;
	/**
	 * Answers for the tapped exam: set from the local lookup, then filled by saveAnswerInfos after
	 * a network fetch.
	 */
	private List<ExamAnswerInfo> answerInfos;

	/**
	 * For userType 1, row 0 is the "start" entry added in onExamsLoaded and opens
	 * SelfExamStartUpActivity. Any other row's "examKey" is looked up in local storage, and the
	 * result goes to answerQueryListener.
	 */
	private void onListItemClicked(View view, final int position2) {
		Intent intent = new Intent();
		int position = position2;
		selectedPosition = position;
		Logger.debug("--SelfExamFragment-listItemClicked-position=" + position);

		if (position == 0 && userInfo.userType == 1) {
			intent.setClass(activity, SelfExamStartUpActivity.class);
			startActivity(intent);
		} else {

			currentExamKey = (String) examItems.get(position).get("examKey");
			Logger.info("jinwulistItemClick mCurrentExamKey" + currentExamKey);
			dataManager.loadAnswers(activity, currentExamKey,
					answerQueryListener);
		}

	}

	/**
	 * Answers found locally open the review screen at once. An empty result with the network
	 * available sends an ExamAnswerFetchTask, whose completion comes back as event 164 and then
	 * MSG_OPEN_ANSWERS. With no network only a toast is shown.
	 */
	private AnswerListCallback answerQueryListener = new AnswerListCallback() {

		@Override
		public void onAnswersLoaded(List<ExamAnswerInfo> data) {
			answerInfos = data;
			if (data.size() <= 0) {
				if (NetworkUtils.isNetworkAvailable(activity)) {
					answerRequest = new ExamAnswerFetchTask(currentExamKey);
					sendRequest(answerRequest, SelfExamFragment.this);
				} else {
					Toast.makeText(activity, "网络连接异常", Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("content", (Serializable) answerInfos);
				intent.putExtra("pupilInvite", true);
				intent.putExtra("IsFromSelfList", true);
				intent.setClass(activity, AllExamReViewActivity.class);
				startActivity(intent);
			}
		}

	};

	/**
	 * Reads the file name from the pressed row's listFileName view and dispatches on the menu
	 * item's order compared with integer resources. View and restart launch activities with
	 * "fileNameTag". Clean deletes the record by the row's listFileId. Delete removes the file
	 * under PATH_EXAM_DIR and then the record, and rebinds the list. super is called in every
	 * case.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Get the info on which item was selected
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		String fileName = ((TextView) info.targetView
				.findViewById(R.id.listFileName)).getText().toString();

		if (item.getOrder() == getResources().getInteger(
				R.integer.contextViewIndex)) {
			// Setup the intent for a file view
			Intent intent = new Intent(activity, Profile.class);
			intent.putExtra("fileNameTag", fileName);
			startActivity(intent);

		} else if (item.getOrder() == getResources().getInteger(
				R.integer.contextRestartIndex)) {
			// Setup the intent for an file restart
			Intent intent = new Intent(activity, Process.class);
			intent.putExtra("fileNameTag", fileName);
			startActivity(intent);

		} else if (item.getOrder() == getResources().getInteger(
				R.integer.contextCleanIndex)) {
			String fileId = ((TextView) info.targetView
					.findViewById(R.id.listFileId)).getText().toString();
			ExamRecorder.deleteRecord(activity, fileId);

		} else if (item.getOrder() == getResources().getInteger(
				R.integer.contextDeleteIndex)) {
			// Delete the file

			File file = new File(Event.PATH_EXAM_DIR + fileName);
			file.delete();

			String mfileId = ((TextView) info.targetView
					.findViewById(R.id.listFileId)).getText().toString();
			ExamRecorder.deleteRecord(activity, mfileId);
			// Refresh the layout
			refreshExamList();

		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Event 149 becomes MSG_REFRESH_EXAMS, 150 becomes MSG_NO_NETWORK and 164 becomes
	 * MSG_OPEN_ANSWERS. Events 122, 138, 165 and 185 are forwarded under their own values, and any
	 * other event is ignored.
	 */
	@Override
	public void onUpdate(int event, BaseRequest baseRequest) {
		Logger.info("tomleeSelfExamFragment  onUpdate event=" + event);
		// Request events are forwarded to the UI thread through the handler
		switch (event) {
		case 149:
			Logger.info("tomleeShouldExamAcitivity onUpdate");
			messageHandler.sendEmptyMessage(MSG_REFRESH_EXAMS);

			break;
		case 150:
			messageHandler.sendEmptyMessage(MSG_NO_NETWORK);
			break;
		case 122:
			messageHandler.sendEmptyMessage(122);

			break;
		case 138:
			messageHandler.sendEmptyMessage(138);

			break;

		case 164:
			messageHandler.sendEmptyMessage(MSG_OPEN_ANSWERS);
			break;

		case 165:
			messageHandler.sendEmptyMessage(165);
			break;

		case 185:
			messageHandler.sendEmptyMessage(185);

			break;

		}
	}

	/**
	 * Runs on the handler after the history request finishes. Rows come from buildListItems, with
	 * true passed when userType is not 1. For userType 1, row 0's "stoptime" is overwritten with
	 * the start label, so at least one row must come back. Each JSON object is then parsed into an
	 * ExamInfo and appended to examInfos.
	 */
	private void loadExamHistory() {
		Logger.info("tomleecheckshould checkSelfExamHistory "
				+ historyRequest.getResult());
		examItems = new ArrayList<HashMap<String, Object>>();

		JSONArray jsonObjects = historyRequest.getExamArray();

		if (userInfo.userType != 1) {
			examItems = historyRequest.buildListItems(jsonObjects, true);
		} else {
			examItems = historyRequest.buildListItems(jsonObjects, false);
			examItems.get(0).put("stoptime",
					"我要" + getActivity().getString(R.string.self_test));
		}

		JSONArray mjsonObjects = historyRequest.getExamArray();

		Logger.info("tomleecheckshould  jsonObjects length"
				+ mjsonObjects.length());
		// An element that throws JSONException is printed and skipped, and the remaining elements
		// are still parsed.
		if (mjsonObjects != null) {

			int length = mjsonObjects.length();

			for (int i = 0; i < length; i++) {
				JSONObject jsonObject;
				try {
					jsonObject = mjsonObjects.getJSONObject(i);

					ExamInfo inviteExamInfo = new ExamInfo();

					if (!jsonObject
							.isNull("inviteExamKnowledge")) {
						inviteExamInfo.inviteExamKnowledge = jsonObject
								.isNull("inviteExamKnowledge") ? ""
								: jsonObject
										.optString("inviteExamKnowledge");
					}

					if (!jsonObject.isNull("inviteTopicType")) {
						inviteExamInfo.inviteTopicType = jsonObject
								.isNull("inviteTopicType") ? ""
								: jsonObject
										.optString("inviteTopicType");
					}

					if (!jsonObject
							.isNull("inviteErrorAnalyse")) {
						inviteExamInfo.inviteErrorAnalyse = jsonObject
								.isNull("inviteErrorAnalyse") ? ""
								: jsonObject
										.optString("inviteErrorAnalyse");

					}
					if (!jsonObject.isNull("inviteImportance")) {
						inviteExamInfo.inviteImportance = jsonObject
								.isNull("inviteImportance") ? ""
								: jsonObject
										.optString("inviteImportance");

					}
					if (!jsonObject.isNull("inviteErrorCount")) {
						inviteExamInfo.inviteErrorCount = jsonObject
								.isNull("inviteErrorCount") ? ""
								: jsonObject
										.optString("inviteErrorCount");

					}

					// These fields are always assigned: a missing or JSON-null key yields "" for
					// strings and 0 for numbers.
					inviteExamInfo.msubjectType = jsonObject
							.isNull("msubjectType") ? ""
							: jsonObject.optString("msubjectType");
					inviteExamInfo.mexamKey = jsonObject
							.isNull("mexamKey") ? ""
							: jsonObject.optString("mexamKey");
					inviteExamInfo.mexamStatus = jsonObject
							.isNull("mexamStatus") ? ""
							: jsonObject.optString("mexamStatus");
					inviteExamInfo.mexamType = jsonObject
							.isNull("mexamType") ? ""
							: jsonObject.optString("mexamType");
					inviteExamInfo.mexamPupil = jsonObject
							.isNull("mexamPupil") ? ""
							: jsonObject.optString("mexamPupil");
					inviteExamInfo.minviteExamScore = jsonObject
							.isNull("minviteExamScore") ? 0
							: jsonObject
									.optInt("minviteExamScore");
					
					inviteExamInfo.inviteTopicCount = jsonObject
							.isNull("inviteTopicCount") ? 0
							: jsonObject
									.optInt("inviteTopicCount");
					
					inviteExamInfo.mselfExamScore = jsonObject
							.isNull("mselfExamScore") ? 0
							: jsonObject
									.optInt("mselfExamScore");

					inviteExamInfo.mexamTimeDate = jsonObject
							.isNull("mexamTimeDate") ? ""
							: jsonObject
									.optString("mexamTimeDate");

					inviteExamInfo.mexamTime = jsonObject
							.isNull("mexamTime") ? 0
							: jsonObject
									.optLong("mexamTime");
					Logger.info("tomleecheckshouldActivity InviteExamActivity"
							+ inviteExamInfo.inviteTopicCount + "道");
					Logger.info("tomleecheckshouldActivity  InviteExamActivity examInfo.mexamKey"
							+ inviteExamInfo.mselfExamScore);
					Logger.info("tomleecheckshouldActivity  InviteExamActivity inviteImportance"
							+ inviteExamInfo.mexamPupil);

					examInfos.add(inviteExamInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		// Saved locally only when there is at least one exam, so a later local query can return
		// these without a network request.
		if (examInfos != null && examInfos.size() > 0) {
			dataManager.insertExams(activity, examInfos, false);
		}

		refreshExamList();

	}

	/**
	 * Receives the local exam lookup. A non-empty result is turned into rows and bound through
	 * MSG_DATA_READY. An empty result falls back to an ExamHistoryLoader request, whose completion
	 * arrives as event 149.
	 */
	private ExamAnalysisCallback examQueryListener = new ExamAnalysisCallback() {

		@Override
		public void onExamsLoaded(List<ExamInfo> data) {
			userInfo = dataManager.getLoginedUser(activity);
			examInfos = data;
			examItems = new ArrayList<HashMap<String, Object>>();
			Logger.debug("----onQueryExamAnswerInfoDatas 123-infos=" + data);
			if (data.size() > 0) {
				noNetworkLayout.setVisibility(View.GONE);

				// userType 1 gets a leading start row with the start icon, labelled dateLabels[0];
				// onListItemClicked treats position 0 as this row.
				if (userInfo.userType == 1) {
					HashMap<String, Object> firstMap = new HashMap<String, Object>();
					firstMap.put("photo", R.drawable.shouled_exam);
					firstMap.put("stoptime", "我要" + getActivity().getString(R.string.self_test));
					firstMap.put("date", dateLabels[0]);
					examItems.add(firstMap);
				}

				for (int i = 0; i < data.size(); i++) {
					ExamInfo examInfo = data.get(i);

					int logo = getSubjectLogo(examInfo.msubjectType);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("photo", logo);
					map.put("starttime", "名称：" + examInfo.msubjectType);
					if (TextUtils.isEmpty(examInfo.mexamTimeDate)) {
						map.put("stoptime", "完成日期：");
					} else {
						// A date string of 10 characters or more keeps its first 10. For example,
						// a 19-character value is cut to characters 0–9, while a 7-character value
						// is kept whole.
						String subStr = (examInfo.mexamTimeDate.length() < 10) ? examInfo.mexamTimeDate : examInfo.mexamTimeDate.substring(0, 10);
						map.put("stoptime", "完成日期：" + subStr);
					}

					int score;
					// Invite types show the invite score, and every other type shows the self-exam
					// score.
					if (examInfo.mexamType.equals("pupilinvite") || examInfo.mexamType.equals("parentinvite")) {
						score = examInfo.minviteExamScore;
					} else {
						score = examInfo.mselfExamScore;
					}
					
					// A score is shown only when the status is "examscored"; otherwise the row
					// shows a "not yet" label built from the self_test string.
					if (examInfo.mexamStatus.equals("examscored")) {
						map.put("presentCount", "分数：" + score);
					} else {
						map.put("presentCount", "尚未" + getActivity().getString(R.string.self_test));
					}

					map.put("examParent", examInfo.mexamParent);

					// A null pupil name falls back to the logged-in pupil's username.
					if (examInfo.mexamPupil == null) {
						map.put("examPupil", userInfo.pupilUsername);
					} else {
						map.put("examPupil", examInfo.mexamPupil);
					}

					map.put("examScore", score);
					map.put("examType", examInfo.mexamType);
					map.put("subject", examInfo.msubjectType);
					map.put("examKey", examInfo.mexamKey);
					
					// a 10-digit time is in seconds
					if (String.valueOf(examInfo.mexamTime).length() == 10) {
						// The scaled value is written back into the ExamInfo itself, so later
						// readers of that object see milliseconds.
						examInfo.mexamTime = examInfo.mexamTime * 1000;
					}
					
					// Buckets the time relative to the start of today, which is T. An exam at T +
					// 3,600,000 ms gives a diff of 3,600,000, inside [0, 86,400,000), so it gets
					// dateLabels[0]. An exam at T − 3,600,000 falls in [−86,400,000, 0) and gets
					// dateLabels[1]. Anything else is shown as month and day.
					long diff = examInfo.mexamTime - CommonUtils.getTodayStartMillis();
					if (diff >= 0 && diff < 86400000L) {
						map.put("date", dateLabels[0]);
					}
					else if (diff < 0 && diff >= -86400000L) {
						map.put("date", dateLabels[1]);
					}
					else {
						map.put("date", new SimpleDateFormat("MM-dd").format(new Date(examInfo.mexamTime)));
					}
					
					examItems.add(map);
				}
				// Rows are built here but bound by the handler on its thread.
				messageHandler.sendEmptyMessage(MSG_DATA_READY);
			}

			else {
				Logger.debug("----onQueryExamAnswerInfoDatas--RequestGetExamInfo-infos="
						+ data);
				// The history request result comes back through onUpdate and is handled by
				// loadExamHistory.
				historyRequest = new ExamHistoryLoader("selfexam", userInfo.pupilUsername);
				sendRequest(historyRequest, SelfExamFragment.this);
			}

		}

		// The analysis and invite callbacks are not needed by this list and do nothing.
		@Override
		public void onExamsAnalyzed(List<BaseInfo> myExamList, SubjectInfo subject,
				HashMap<Calendar, List<BaseInfo>> examPkgs, Calendar selectedTime) {
		}

		@Override
		public void onInviteExamsLoaded(List<InviteShouldSearchExamInfo> data) {
		}

	};
	
	/**
	 * Labels meaning "today" and "yesterday" are read at indices 0 and 1 by onExamsLoaded.
	 */
	private String[] dateLabels = {"今天","昨天","过去"};
}
