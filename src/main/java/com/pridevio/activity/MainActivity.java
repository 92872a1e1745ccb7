package com.pridevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.myapplication.model.LearnRecordList;
import com.myapplication.model.MicroCourseListHolder;
import com.myapplication.model.ResultListHolder;
import com.myapplication.model.SubjectListHolder;
import com.myapplication.model.TopicListHolder;
import com.netease.nimlib.sdk.NimIntent;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.pridevio.adapter.HomePageAdapter;
import com.pridevio.api.ApiClient;
import com.pridevio.api.ReportJsonParser;
import com.pridevio.common.AnalyseSummary;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.ClassInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.GradeInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.StudyInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.ExaminationFragment;
import com.pridevio.fragment.HomePageFragment;
import com.pridevio.fragment.LearnReportFragment;
import com.pridevio.fragment.ParentMainFragement;
import com.pridevio.fragment.SessionListFragment;
import com.pridevio.fragment.UserInfoFragmet;
import com.pridevio.fragment.SubjectDetailFragment;
import com.pridevio.log.Logger;
import com.pridevio.request.BannerRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ChargeClassByTypeRequest;
import com.pridevio.request.GradeListRequest;
import com.pridevio.request.LearnAnalyseRequest;
import com.pridevio.request.MicroInfoRequest;
import com.pridevio.request.PublicClassListRequest;
import com.pridevio.request.StudyTimeRequest;
import com.pridevio.request.SubjectsByGradeRequest;
import com.pridevio.service.MyPushIntentService;
import com.pridevio.service.StatisticsService;
import com.pridevio.utils.SubjectUtils;
import com.pridevio.view.ThemeDialog;
import com.vallavo.session.activity.P2PMessageActivity;
import com.vallavo.session.activity.TeamMessageActivity;

import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 主界面：标题栏、底部标签（主页、考试、消息、我的），主页的科目转盘和科目详情页
 */
public class MainActivity extends BaseActivity {

	private View titleBar;
	private View createTopicButton;
	private View analysisMenu;
	private HomePageFragment homePageFragment;
	private SubjectDetailFragment subjectDetailFragment;
	/** 家长的分析页（分析菜单选出的模式） */
	private ParentMainFragement parentMainFragement;
	/** 分析菜单的各项，顺序同 Event.AnalysisMenuMode */
	private static final int[] ANALYSIS_ITEMS = {R.id.main_analysis_topic, R.id.main_analysis_self_exam,
			R.id.main_analysis_invite_exam, R.id.main_analysis_exam_result, R.id.main_analysis_topic_master};
	private SubjectInfo currentSubject;
	/** 标签 id -> 该标签的页面 */
	private final Map<Integer, Fragment> tabFragments = new LinkedHashMap<Integer, Fragment>();
	private int currentTab;
	/** 主页的卡片列表（转盘下方），卡片按类型排列 */
	private RecyclerView homeCards;
	private HomePageAdapter homePageAdapter;
	/** 卡片类型 -> 已取到的数据 */
	private final Map<Integer, Object> cardData = new TreeMap<Integer, Object>();
	/** 各班学情报告（卡片 14）和报告 id -> 科目 */
	private final LearnRecordList learnRecords = new LearnRecordList();
	private final Map<Integer, String> reportSubjects = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initViews();
		initData();
		StatisticsService.launch(getApplicationContext());
		openPushedScreen(getIntent());
		LocalBroadcastManager.getInstance(this).registerReceiver(subjectsChangedReceiver,
				new IntentFilter("com.cuotiben.dongtaikecheng.gradle.changed"));
	}

	/** 个人资料里年级改变、科目随之更新后（PersonalPageActivity 的广播），刷新科目 */
	private final BroadcastReceiver subjectsChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshSubjectViews();
		}
	};

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(subjectsChangedReceiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openPushedScreen(intent);
	}

	/**
	 * 推送通知（MyPushIntentService）打开本界面时带 msgType：学习计划和老师对学习计划的评语打开学习计划列表；
	 * 云信新消息的通知（notificationEntrance）带消息：打开它们的会话，如同会话列表
	 */
	@SuppressWarnings("unchecked")
	private void openPushedScreen(Intent intent) {
		String msgType = intent.getStringExtra("msgType");
		if (MyPushIntentService.LEARN_MENU_TYPE.equals(msgType) || MyPushIntentService.TEACHER_COMMENT_TYPE.equals(msgType)) {
			startActivity(new Intent(this, StudyPlanListActivity.class));
		}
		ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra(NimIntent.EXTRA_NOTIFY_CONTENT);
		if (messages != null && !messages.isEmpty()) {
			IMMessage message = messages.get(0);
			if (message.getSessionType() == SessionTypeEnum.Team) {
				TeamMessageActivity.start2(this, message.getSessionId(), null, null);
			} else {
				P2PMessageActivity.start(this, message.getSessionId(), null, null);
			}
		}
	}

	@Override
	public void initViews() {
		titleBar = findViewById(R.id.main_title_bar);
		createTopicButton = findViewById(R.id.main_create_topic);
		createTopicButton.setOnClickListener(this);
		analysisMenu = findViewById(R.id.main_analysis_menu);
		for (int id : ANALYSIS_ITEMS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.main_analysis).setOnClickListener(this);
		findViewById(R.id.main_tab_home).setOnClickListener(this);
		findViewById(R.id.examination).setOnClickListener(this);
		findViewById(R.id.main_tab_message).setOnClickListener(this);
		findViewById(R.id.main_tab_me).setOnClickListener(this);
		homeCards = (RecyclerView) findViewById(R.id.main_home_cards);
		homeCards.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	public void initData() {
		homePageFragment = new HomePageFragment();
		tabFragments.put(R.id.main_tab_home, homePageFragment);
		tabFragments.put(R.id.examination, new ExaminationFragment());
		tabFragments.put(R.id.main_tab_message, new SessionListFragment());
		tabFragments.put(R.id.main_tab_me, new UserInfoFragmet());
		showTab(R.id.main_tab_home);
		UserInfo userInfo = app.getSessionManager().getUserInfo(this);
		if (userInfo != null && userInfo.userType == 2) {
			findViewById(R.id.main_analysis).setVisibility(View.VISIBLE);
		}
		loadHomeCards(userInfo);
	}

	/**
	 * 主页卡片的数据：广告、科目、综合得分、今日学习、菜单、今日微课和错题、最新公开课、收费班；
	 * 游客只有不需要账号的卡片，点需要登录的卡片时提示登录
	 */
	private void loadHomeCards(UserInfo userInfo) {
		homePageAdapter = new HomePageAdapter(this);
		homePageAdapter.setUserInfo(userInfo);
		homeCards.setAdapter(homePageAdapter);
		cardData.put(3, new AnalyseSummary());
		cardData.put(4, new StudyInfo());
		cardData.put(5, null);
		cardData.put(12, null);
		int uid = userInfo != null ? userInfo.pupilId : 0;
		sendRequest(new BannerRequest(uid), this);
		if (userInfo != null) {
			List<com.pridevio.common.SubjectInfo> subjects = AppPreferences.getInstance().getSubjectInfos();
			if (subjects != null && !subjects.isEmpty()) {
				cardData.put(2, new SubjectListHolder(subjects));
			} else if (app.getSessionManager().hasGradeList(this, null)) {
				loadSubjects(userInfo);
			} else {
				sendRequest(new GradeListRequest(this), this);
			}
			sendRequest(new LearnAnalyseRequest(uid), this);
			sendRequest(new StudyTimeRequest(uid), this);
			MicroInfoRequest microRequest = new MicroInfoRequest(uid, 1, -1);
			microRequest.setToday(true);
			microRequest.setPageNum(1);
			sendRequest(microRequest, this);
			PublicClassListRequest classRequest = new PublicClassListRequest(this, uid, false, 1);
			classRequest.setSelectFirst(true);
			sendRequest(classRequest, this);
			sendRequest(new ChargeClassByTypeRequest(uid, ChargeClassByTypeRequest.TYPE_SINGLE, 1), this);
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			app.getSessionManager().queryTopicsInRange(this, String.valueOf(today.getTimeInMillis()),
					String.valueOf(today.getTimeInMillis() + 24 * 3600 * 1000L), String.valueOf(uid), new TopicListCallback() {
						@Override
						public void onTopicsLoaded(List<CreateTopicInfo> topics) {
							showCard(11, new TopicListHolder(MainActivity.this, topics));
						}
					});
			loadLearnReports(uid);
		}
		showCards();
	}

	/** 登录后还没有科目：按用户的年级取科目（同 PersonalPageActivity.reloadGradeInfo），存下后显示科目卡片 */
	private void loadSubjects(UserInfo userInfo) {
		GradeInfo gradeInfo = app.getSessionManager().getGradeByName(this, userInfo.grade);
		sendRequest(new SubjectsByGradeRequest(gradeInfo != null ? gradeInfo.id : -1, userInfo), this);
	}

	/** 学生各班的学情报告，点一份打开报告详情 */
	private void loadLearnReports(final int uid) {
		homePageAdapter.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LearnReportFragment.LearnReportRecord record = (LearnReportFragment.LearnReportRecord) v.getTag();
				LearnReportDetailActivity.start(MainActivity.this, record.reportId, reportSubjects.get(record.reportId));
			}
		});
		ApiClient.getInstance().getReportClassList(uid).subscribe(new Consumer<ResponseBody>() {
			@Override
			public void accept(ResponseBody body) throws Exception {
				List<ClassInfo> classes = ReportJsonParser.parseClassList(body.string());
				for (final ClassInfo classInfo : classes != null ? classes : new ArrayList<ClassInfo>()) {
					ApiClient.getInstance().getReportList(classInfo.classId, uid).subscribe(new Consumer<ResponseBody>() {
						@Override
						public void accept(ResponseBody reports) throws Exception {
							for (LearnReportFragment.LearnReportRecord record : ReportJsonParser.parseLearnReportList(reports.string())) {
								learnRecords.addRecord(record);
								reportSubjects.put(record.reportId, classInfo.subjectName);
							}
							showCard(14, learnRecords);
						}
					}, logError);
				}
			}
		}, logError);
	}

	private final Consumer<Throwable> logError = new Consumer<Throwable>() {
		@Override
		public void accept(Throwable throwable) {
			Logger.log("MainActivity learn reports: " + throwable);
		}
	};

	/** 卡片 type 的数据到了（可在后台线程） */
	private void showCard(final int type, final Object data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cardData.put(type, data);
				showCards();
			}
		});
	}

	private void showCards() {
		homePageAdapter.clearItems();
		for (Map.Entry<Integer, Object> card : cardData.entrySet()) {
			if (card.getKey() == 8) {
				homePageAdapter.setShowFlagY(!((MicroCourseListHolder) card.getValue()).items.isEmpty());
				homePageAdapter.addItems(6, null);
			} else if (card.getKey() == 11) {
				homePageAdapter.setShowFlagX(!((TopicListHolder) card.getValue()).items.isEmpty());
				homePageAdapter.addItems(9, null);
			}
			homePageAdapter.addItems(card.getKey(), card.getValue());
		}
		homePageAdapter.notifyDataSetChanged();
	}

	/**
	 * 切换到标签 tabId 的页面，其余页面隐藏
	 */
	private void showTab(int tabId) {
		hideAnalysisMenu();
		if (subjectDetailFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(subjectDetailFragment).commitNow();
			subjectDetailFragment = null;
			createTopicButton.setVisibility(View.GONE);
		}
		if (parentMainFragement != null) {
			getSupportFragmentManager().beginTransaction().remove(parentMainFragement).commitNow();
			parentMainFragement = null;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Map.Entry<Integer, Fragment> entry : tabFragments.entrySet()) {
			Fragment fragment = entry.getValue();
			if (entry.getKey() == tabId) {
				if (fragment.isAdded()) {
					transaction.show(fragment);
				} else {
					transaction.add(R.id.main_fragment_container, fragment);
				}
			} else if (fragment.isAdded()) {
				transaction.hide(fragment);
			}
			findViewById(entry.getKey()).setSelected(entry.getKey() == tabId);
		}
		transaction.commitNow();
		currentTab = tabId;
		homeCards.setVisibility(tabId == R.id.main_tab_home ? View.VISIBLE : View.GONE);
		if (tabId != R.id.main_tab_home) {
			setTitleBackground(12);
		}
	}

	/**
	 * 未登录用户使用需要登录的功能时，提示登录
	 */
	public void showLoginPrompt() {
		new ThemeDialog.Builder(this).setMessage(R.string.login_prompt)
				.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					}
				}).setNegativeButton(R.string.buttonCancle, null).create().show();
	}

	public void showLogin() {
		showLoginPrompt();
	}

	/**
	 * 标题栏背景随转盘的科目变化，level 0..11 为科目，12 为主页
	 */
	public void setTitleBackground(int level) {
		titleBar.getBackground().setLevel(level);
	}

	/**
	 * 转盘选中科目：在主页标签里打开该科目的详情页
	 */
	public void switchSubject(String subjectKey) {
		Logger.debug("MainActivity switchSubject " + subjectKey);
		SubjectInfo subjectInfo = findSubject(subjectKey);
		if (subjectDetailFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(subjectDetailFragment).commitNow();
		}
		subjectDetailFragment = new SubjectDetailFragment();
		subjectDetailFragment.setSubjectInfo(subjectInfo);
		currentSubject = subjectInfo;
		setCreateTopicEnabled(false);
		createTopicButton.setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction().hide(homePageFragment)
				.add(R.id.main_fragment_container, subjectDetailFragment).commitNow();
		homeCards.setVisibility(View.GONE);
	}

	private SubjectInfo findSubject(String subjectKey) {
		SubjectInfo subjectInfo = new SubjectInfo();
		subjectInfo.subjectType = subjectKey;
		subjectInfo.subjectName = subjectKey;
		for (int which = 0; which < 9; which++) {
			if (SubjectUtils.getSubjectKey(this, which).equals(subjectKey)) {
				subjectInfo.subjectName = SubjectUtils.getSubjectName(this, which);
			}
		}
		if (SubjectUtils.getToeflSubjectKey(this, 0).equals(subjectKey)) {
			subjectInfo.subjectName = SubjectUtils.getToeflSubjectName(this, 0);
		} else if (SubjectUtils.getIeltsSubjectKey(this, 0).equals(subjectKey)) {
			subjectInfo.subjectName = SubjectUtils.getIeltsSubjectName(this, 0);
		}
		return subjectInfo;
	}

	/**
	 * 个人资料里的科目改变后，回到转盘
	 */
	public void refreshSubjectViews() {
		showTab(R.id.main_tab_home);
		homePageFragment.refreshBackground();
	}

	public void setCreateTopicEnabled(boolean enabled) {
		createTopicButton.setEnabled(enabled);
	}

	public boolean isAnalysisMenuShown() {
		return analysisMenu.getVisibility() == View.VISIBLE;
	}

	public void hideAnalysisMenu() {
		analysisMenu.setVisibility(View.GONE);
	}

	/**
	 * 家长选了分析菜单的一项：主页标签里显示家长的分析页，按该模式统计
	 */
	private void showAnalysis(Event.AnalysisMenuMode mode) {
		hideAnalysisMenu();
		if (parentMainFragement == null) {
			showTab(R.id.main_tab_home);
			parentMainFragement = new ParentMainFragement();
			getSupportFragmentManager().beginTransaction().hide(homePageFragment)
					.add(R.id.main_fragment_container, parentMainFragement).commitNow();
			homeCards.setVisibility(View.GONE);
		}
		parentMainFragement.setAnalysisMenuMode(mode);
	}

	public void showMemoryCurve(SubjectInfo subjectInfo) {
		Intent intent = new Intent(this, MemoryCurveActivity.class);
		intent.putExtra("subjectInfo", subjectInfo);
		startActivity(intent);
	}

	/**
	 * 科目详情页的搜索：打开错题搜索
	 */
	public void openTopicSearch() {
		startActivity(new Intent(this, SearchTopicActivity.class));
	}

	public void showUserInfoFragment() {
		showTab(R.id.main_tab_me);
	}

	public Fragment getFragmentById(int id) {
		Fragment fragment = tabFragments.get(id);
		return fragment != null ? fragment : getSupportFragmentManager().findFragmentById(id);
	}

	@Override
	public void onBackPressed() {
		if (isAnalysisMenuShown()) {
			hideAnalysisMenu();
		} else if (subjectDetailFragment != null || parentMainFragement != null || currentTab != R.id.main_tab_home) {
			showTab(R.id.main_tab_home);
			homePageFragment.refreshBackground();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 本界面直接发出的请求（学习计时卡的 11、答题卡的 5）交给各页面；页面自己发出的请求由 super 转交
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode & 0xffff0000) == 0) {
			for (Fragment fragment : tabFragments.values()) {
				if (fragment.isAdded()) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_create_topic:
			Intent intent = new Intent(this, CreateNewTopicActivity.class);
			intent.putExtra("topicSubject", currentSubject.subjectName);
			intent.putExtra("topicCategory", "singleOption");
			startActivity(intent);
			break;
		case R.id.main_analysis:
			analysisMenu.setVisibility(isAnalysisMenuShown() ? View.GONE : View.VISIBLE);
			break;
		case R.id.main_analysis_topic:
		case R.id.main_analysis_self_exam:
		case R.id.main_analysis_invite_exam:
		case R.id.main_analysis_exam_result:
		case R.id.main_analysis_topic_master:
			for (int i = 0; i < ANALYSIS_ITEMS.length; i++) {
				if (ANALYSIS_ITEMS[i] == v.getId()) {
					showAnalysis(Event.AnalysisMenuMode.values()[i]);
				}
			}
			break;
		default:
			UserInfo userInfo = app.getSessionManager().getUserInfo(this);
			if (v.getId() == R.id.main_tab_me && userInfo == null) {
				showLoginPrompt();
			} else {
				showTab(v.getId());
			}
			break;
		}
	}

	@Override
	public void onTaskResult(int code, BaseRequest request) {
		if (request instanceof BannerRequest && code == 309) {
			showCard(1, new ResultListHolder(((BannerRequest) request).getBannerList()));
		} else if (request instanceof LearnAnalyseRequest && code == 313) {
			showCard(3, ((LearnAnalyseRequest) request).getAnalyseInfo());
		} else if (request instanceof StudyTimeRequest && code == 297) {
			StudyInfo studyInfo = new StudyInfo();
			studyInfo.studyTime = ((StudyTimeRequest) request).getStudyDurationText();
			studyInfo.interruptTimes = ((StudyTimeRequest) request).getInterruptTimesText();
			showCard(4, studyInfo);
		} else if (request instanceof MicroInfoRequest) {
			List<MicroCourseInfo> courses = code == 205 ? ((MicroInfoRequest) request).getCourses() : null;
			showCard(8, new MicroCourseListHolder(this, courses != null ? courses : new ArrayList<MicroCourseInfo>()));
		} else if (request instanceof PublicClassListRequest && code == 216) {
			showCard(12, ((PublicClassListRequest) request).getFirstClass());
		} else if (request instanceof GradeListRequest) {
			loadSubjects(app.getSessionManager().getUserInfo(this));
		} else if (request instanceof SubjectsByGradeRequest && code == 105) {
			showCard(2, new SubjectListHolder(((SubjectsByGradeRequest) request).getSubjects()));
		} else if (request instanceof ChargeClassByTypeRequest && ((ChargeClassByTypeRequest) request).getChargeClass() != null) {
			showCard(13, ((ChargeClassByTypeRequest) request).getChargeClass());
		}
	}
}
