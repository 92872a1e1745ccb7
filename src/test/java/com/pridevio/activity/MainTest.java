package com.pridevio.activity;

import static com.pridevio.activity.AppDriver.launch;
import static com.pridevio.activity.AppDriver.next;
import static com.pridevio.activity.AppDriver.tap;
import static com.pridevio.activity.AppDriver.type;
import static com.pridevio.activity.AppDriver.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.pridevio.common.SubjectInfo;
import com.telbevio.cuotibenexam.ui.InviteExamActivity;
import com.telbevio.cuotibenexam.ui.SelfExamActivityForIntent;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.ExaminationFragment;
import com.pridevio.fragment.SessionListFragment;
import com.pridevio.fragment.SubjectDetailFragment;
import com.pridevio.server.ImPart;
import com.pridevio.server.LoginServer;
import com.pridevio.server.ReportPart;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import android.widget.ListView;

import com.pridevio.common.StudyPlanInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.common.StudyPlanListener;
import com.pridevio.service.MyPushIntentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestClientApplication.class)
public class MainTest {

	private LoginServer server;

	@Before
	public void setUp() {
		server = AppDriver.server();
		AppDriver.grantStorage();
	}

	/** A pupil logs in with the password and reaches the main screen. */
	private MainActivity loginAs(String phone) {
		return login(phone, server.addPupil(phone, "abc123", "七年级"));
	}

	private MainActivity login(String phone, int pupilId) {
		Activity login = launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, phone);
		type(login, R.id.et_password, "abc123");
		tap(login, R.id.btn_login);
		Activity main = waitForNext();
		assertTrue(main instanceof MainActivity);
		AppDriver.waitForSubjects();
		return (MainActivity) main;
	}

	/** A finger taps the ring of the subject wheel (its top sector). */
	private void tapWheel(Activity main) {
		tapWheel(main, 0, -0.42f);
	}

	/** A finger taps the wheel at (dx, dy) wheel widths from its centre. */
	private void tapWheel(Activity main, float dx, float dy) {
		View wheel = main.findViewById(R.id.postWheel);
		float x = wheel.getWidth() / 2f + wheel.getWidth() * dx;
		float y = wheel.getHeight() / 2f + wheel.getWidth() * dy;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.idle(500);
	}

	private Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void tabsSwitchTheirPages_andTheExamTabOpensTheExamLists() {
		MainActivity main = loginAs("13800001301");
		tap(main, R.id.examination);
		ExaminationFragment exam = (ExaminationFragment) main.getFragmentById(R.id.examination);
		assertTrue(exam.isVisible());
		assertTrue(main.findViewById(R.id.examination).isSelected());
		exam.getView().findViewById(R.id.p4h).performClick();
		assertEquals(SelfExamActivityForIntent.class.getName(), nextIntent().getComponent().getClassName());
		exam.getView().findViewById(R.id.p2h).performClick();
		assertEquals(InviteExamActivity.class.getName(), nextIntent().getComponent().getClassName());
		tap(main, R.id.main_tab_message);
		assertTrue(main.getFragmentById(R.id.main_tab_message) instanceof SessionListFragment);
		assertTrue(main.getFragmentById(R.id.main_tab_message).isVisible());
		assertFalse(exam.isVisible());
		main.onBackPressed();
		assertTrue(main.getFragmentById(R.id.main_tab_home).isVisible());
	}

	@Test
	public void theWheelOpensTheSubjectPage_whoseEntriesOpenTheirScreens() {
		MainActivity main = loginAs("13800001302");
		tapWheel(main);
		SubjectDetailFragment subject = null;
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SubjectDetailFragment) {
				subject = (SubjectDetailFragment) f;
			}
		}
		assertTrue(subject != null && subject.isVisible());
		AppDriver.idle(1000);
		assertTrue(main.findViewById(R.id.main_create_topic).isEnabled());

		tap(main, R.id.myTopicPimple);
		Intent topics = nextIntent();
		assertEquals(TopicListActivity.class.getName(), topics.getComponent().getClassName());
		SubjectInfo info = (SubjectInfo) topics.getSerializableExtra("subjectInfo");
		tap(main, R.id.memoryCurvePimple);
		Intent curve = nextIntent();
		assertEquals(MemoryCurveActivity.class.getName(), curve.getComponent().getClassName());
		assertEquals(info.subjectType, ((SubjectInfo) curve.getSerializableExtra("subjectInfo")).subjectType);
		tap(main, R.id.searchTopicPimple);
		assertEquals(SearchTopicActivity.class.getName(), nextIntent().getComponent().getClassName());
		tap(main, R.id.main_create_topic);
		Intent create = nextIntent();
		assertEquals(CreateNewTopicActivity.class.getName(), create.getComponent().getClassName());
		assertEquals(info.subjectName, create.getStringExtra("topicSubject"));

		main.onBackPressed();
		assertTrue(main.getFragmentById(R.id.main_tab_home).isVisible());
		assertFalse(subject.isAdded());
	}

	@Test
	public void aSectorTappedAtTheWheelsSide_opensItsOwnSubject() {
		MainActivity main = loginAs("13800001307");
		tapWheel(main, 0.42f, 0);
		AppDriver.idle(1000);
		tap(main, R.id.myTopicPimple);
		assertEquals("politics", ((SubjectInfo) nextIntent().getSerializableExtra("subjectInfo")).subjectType);
	}

	@Test
	public void whenTheProfileChangesTheSubjects_theSubjectPageGivesWayToTheWheel() {
		MainActivity main = loginAs("13800001305");
		tapWheel(main);
		assertTrue(main.findViewById(R.id.myTopicPimple) != null);
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.cuotiben.dongtaikecheng.gradle.changed"));
		AppDriver.idle(100);
		assertTrue(main.findViewById(R.id.myTopicPimple) == null);
		assertTrue(main.getFragmentById(R.id.main_tab_home).isVisible());
	}

	@Test
	public void aGuestWhoTapsTheWheelOrMeIsAskedToLogIn() {
		MainActivity main = launch(MainActivity.class);
		tapWheel(main);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.theme_dialog_positive).performClick();
		assertTrue(next() instanceof LoginActivity);
		tap(main, R.id.main_tab_me);
		assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(card(main, 8) == null && card(main, 11) == null);
		for (View gated : new View[] {card(main, 3), card(main, 5).findViewById(R.id.iv_high_frequency_topic)}) {
			prompt = ShadowDialog.getLatestDialog();
			gated.performClick();
			assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
		}
		assertTrue(nextIntent() == null);
	}

	private void push(String msgId, String msgType, String jsonObj) throws Exception {
		JSONObject extra = new JSONObject().put("pushType", "notification").put("msgType", msgType).put("jsonObj", jsonObj);
		JSONObject message = new JSONObject().put("msg_id", msgId).put("body", new JSONObject().put("title", "新消息"))
				.put("extra", extra);
		Robolectric.buildService(MyPushIntentService.class,
				new Intent().putExtra("body", message.toString())).create().startCommand(0, 1);
	}

	/** The intent that tapping the notification with this id opens. */
	private Intent notificationIntent(int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(id);
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void aPushedStudyPlanIsSavedAndItsNotificationOpensThePlans_aCourseNotificationOpensTheCourses()
			throws Exception {
		String phone = "13800001303";
		int me = server.addPupil(phone, "abc123", "七年级");
		ReportPart.of(server).addJjwPlan(me, "预习计划", "数学", "李老师", 0, 0, "");
		login(phone, me);
		JSONObject plan = new JSONObject().put("studPlanId", "sp-77").put("name", "期中复习计划")
				.put("subjectName", "数学").put("startTime", "2026-12-01 08:00:00");
		push("uu000000123401", MyPushIntentService.LEARN_MENU_TYPE, plan.toString());
		final List<StudyPlanInfo> saved = new ArrayList<StudyPlanInfo>();
		HashMap<String, String> conditions = new HashMap<String, String>();
		conditions.put("studyPlanId", "sp-77");
		ClientApplication.getInstance().getSessionManager().queryStudyPlans(RuntimeEnvironment.getApplication(),
				conditions, new StudyPlanListener() {
					public void onStudyPlansLoaded(List<StudyPlanInfo> list) {
						saved.addAll(list);
					}

					public void onNewStudyPlansLoaded(List<StudyPlanInfoForNew> list) {
					}
				});
		AppDriver.waitUntil("the saved plan", new Callable<Boolean>() {
			public Boolean call() {
				return !saved.isEmpty();
			}
		});
		assertEquals("期中复习计划", saved.get(0).name);

		Intent tapped = notificationIntent(123401);
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		nextIntent();
		Robolectric.buildActivity(MainActivity.class, tapped).setup();
		assertTrue(next() instanceof StudyPlanListActivity);

		push("uu000000123402", MyPushIntentService.COURSE_TYPE, "新微课");
		assertEquals(MicroCourseListActivity.class.getName(),
				notificationIntent(123402).getComponent().getClassName());
	}

	@Test
	public void aParentPicksAnAnalysisFromTheMenu_andSeesAChartPerSubject() {
		loginAs("13800001304");
		UserInfo user = ClientApplication.getInstance().getSessionManager().getLoginedUser(ClientApplication.getInstance());
		user.userType = 2;
		user.parentUsername = user.pupilUsername;
		ClientApplication.getInstance().getSessionManager().updateUserInfo(ClientApplication.getInstance(), user, false);
		MainActivity main = launch(MainActivity.class);
		assertFalse(main.isAnalysisMenuShown());
		tap(main, R.id.main_analysis);
		assertTrue(main.isAnalysisMenuShown());
		tap(main, R.id.main_analysis_topic);
		assertFalse(main.isAnalysisMenuShown());
		final ListView charts = (ListView) main.findViewById(R.id.analysis_list);
		assertTrue(charts.isShown());
		AppDriver.waitUntil("a chart per subject", new Callable<Boolean>() {
			public Boolean call() {
				return charts.getAdapter().getCount() == 9; // the grade's subjects
			}
		});
		tap(main, R.id.analysis_month);
		tap(main, R.id.main_analysis);
		tap(main, R.id.main_analysis_self_exam);
		assertTrue(charts.isShown());
		main.onBackPressed();
		assertTrue(main.getFragmentById(R.id.main_tab_home).isVisible());
		assertTrue(main.findViewById(R.id.analysis_list) == null);
	}

	// ---- the home card list ----

	/** The card of the type: scrolled to, laid out, and its view (null when the list has none). */
	private View card(MainActivity main, int type) {
		android.support.v7.widget.RecyclerView cards = (android.support.v7.widget.RecyclerView) main.findViewById(R.id.main_home_cards);
		for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
			if (cards.getAdapter().getItemViewType(i) == type) {
				cards.scrollToPosition(i);
				cards.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
				cards.layout(0, 0, 320, 2000);
				return cards.findViewHolderForAdapterPosition(i).itemView;
			}
		}
		return null;
	}

	private void waitForCard(final MainActivity main, final int type) {
		AppDriver.waitUntil("card " + type, new Callable<Boolean>() {
			public Boolean call() {
				return card(main, type) != null;
			}
		});
	}

	private String text(View card, int id) {
		return ((android.widget.TextView) card.findViewById(id)).getText().toString();
	}

	private void assertOpens(View view, Class<?> screen) {
		view.performClick();
		assertEquals(screen.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void theHomeCardsShowTheirDataAfterLogin_andEachOpensItsScreen() {
		int pupil = server.addPupil("13800001305", "abc123", "七年级");
		int newsId = com.pridevio.server.AccountPart.of(server).addNews(1, "开学通知", "九月一日开学", "正文");
		com.pridevio.server.HomePart.of(server).addBanner(newsId, "7");
		com.pridevio.server.CoursePart courses = null;
		try {
			java.lang.reflect.Field parts = LoginServer.class.getDeclaredField("parts");
			parts.setAccessible(true);
			for (Object part : (List<?>) parts.get(server)) {
				courses = part instanceof com.pridevio.server.CoursePart ? (com.pridevio.server.CoursePart) part : courses;
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		int teacher = courses.addTeacher("王老师", "实验中学", "耐心");
		courses.addPublicClass(teacher, "函数公开课", "育才学校");
		courses.addFeeClass(teacher, "数学提高班", 10000, 30);
		courses.addCourse("王老师", "一次函数", "数学", "函数", "v1", 0, "13800001305");
		login("13800001305", pupil);
		com.pridevio.common.CreateTopicInfo topic = new com.pridevio.common.CreateTopicInfo();
		topic.pupilId = ClientApplication.getInstance().getSessionManager().getUserInfo(ClientApplication.getInstance()).pupilId;
		topic.mSubjectType = "math";
		topic.mTopUrlKey = "today.jpg";
		topic.mCreateTime = System.currentTimeMillis();
		ClientApplication.getInstance().getSessionManager().saveInfo(ClientApplication.getInstance(), topic, false);
		ReportPart reports = ReportPart.of(server);
		int schoolClass = reports.addClass("初一(1)班", "王老师", "math", topic.pupilId);
		reports.addReport(topic.pupilId, reports.addExam(schoolClass, "期中", topic.pupilId, 90), 88, null);
		MainActivity main = launch(MainActivity.class);
		for (int type : new int[] {1, 2, 8, 11, 13, 14}) {
			waitForCard(main, type);
		}
		final MainActivity home = main;
		AppDriver.waitUntil("the latest public class", new Callable<Boolean>() {
			public Boolean call() {
				return "函数公开课".equals(text(card(home, 12), R.id.tv_public_class_title));
			}
		});
		assertEquals("0.0h", text(card(main, 4), R.id.tv_today_study_time));
		assertEquals("一次函数", text(card(main, 8), R.id.video_title));
		assertEquals("数学提高班", text(card(main, 13), R.id.tv_charge_class_title));
		assertTrue(card(main, 9).findViewById(R.id.main_topics_header_more).isShown());

		assertOpens(card(main, 1).findViewById(R.id.banner_view), com.pridevio.activity.news.NewsContentActivity.class);
		assertOpens(card(main, 3), AnalyseReportActivity.class);
		assertOpens(card(main, 4).findViewById(R.id.ll_today_whole_country_ranking), RankingListActivity.class);
		assertOpens(card(main, 5).findViewById(R.id.iv_gonglue), com.pridevio.activity.news.NewsListActivity.class);
		assertOpens(card(main, 8), com.pridevio.player.MediaPlayActivityForMicroCourse.class);
		assertOpens(card(main, 11), TopicViewActivity.class);
		assertOpens(card(main, 12).findViewById(R.id.iv_public_class_icon), ActiveListActivity.class);
		assertOpens(card(main, 13).findViewById(R.id.rl_charge_class_info_container), ChargeClassActivity.class);
		assertOpens(card(main, 14), LearnReportDetailActivity.class);
		reports.addTopics(topic.pupilId, new com.alibaba.fastjson.JSONObject().fluentPut("id", 9)
				.fluentPut("subjecttype", "math").fluentPut("knowledgepoint", "函数").fluentPut("topicurl", "t9.jpg"));
		card(main, 5).findViewById(R.id.iv_high_frequency_topic).performClick();
		final Activity highFrequency = next();
		assertTrue(highFrequency instanceof TodayTopicOrMicroCourseActivity);
		final ListView topics = (ListView) highFrequency.findViewById(R.id.lsv_topic_and_micro_course);
		AppDriver.waitUntil("the high-frequency topics", new Callable<Boolean>() {
			public Boolean call() {
				return topics.getAdapter().getCount() == 1;
			}
		});
		View row = topics.getAdapter().getView(0, null, topics);
		topics.performItemClick(row, 0, 0);
		assertEquals(TopicViewActivityNew.class.getName(), nextIntent().getComponent().getClassName());
		row.findViewById(R.id.iv_download_topic).performClick(); // collect the topic as a new one of mine
		Intent collect = nextIntent();
		assertEquals(CreateNewTopicActivity.class.getName(), collect.getComponent().getClassName());
		assertTrue(collect.getBooleanExtra("addCollection", false));
	}

	@Test
	public void withNothingTodayTheTopicAndMicroCourseCardsSayThereIsNone() {
		MainActivity main = loginAs("13800001306");
		waitForCard(main, 7);
		waitForCard(main, 10);
		assertFalse(card(main, 9).findViewById(R.id.main_topics_header_more).isShown());

	}

	@Test
	public void anImMessageFromAFriendShowsANotice_whoseTapOpensTheMainScreenAndTheChat() {
		int id = server.addPupil("13800001320", "abc123", "七年级");
		login("13800001320", id);
		ImPart im = ImPart.of(server);
		String teacher = im.addTeacher("王老师", "wanglaoshi");
		im.addFriends(teacher, "student_" + id);
		im.sendText(teacher, "student_" + id, "P2P", "明天交作业");
		final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		AppDriver.waitUntil("the IM notice", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(manager).getNotification("nim", 0) != null;
			}
		});
		Notification notice = shadowOf(manager).getNotification("nim", 0);
		assertEquals("明天交作业", shadowOf(notice).getContentText().toString());
		Intent tapped = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, tapped).setup();
		Intent chat = nextIntent();
		assertEquals("com.vallavo.session.activity.P2PMessageActivity", chat.getComponent().getClassName());
		assertEquals(teacher, chat.getStringExtra("account"));
	}
}
