package com.pridevio.activity;

import static com.pridevio.activity.AppDriver.launch;
import static com.pridevio.activity.AppDriver.next;
import static com.pridevio.activity.AppDriver.tap;
import static com.pridevio.activity.AppDriver.type;
import static com.pridevio.activity.AppDriver.waitForNext;
import static com.pridevio.activity.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pridevio.common.AppPreferences;
import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.ExaminationFragment;
import com.pridevio.server.AccountPart;
import com.pridevio.server.ExamPart;
import com.pridevio.utils.CommonUtils;
import com.pridevio.server.LoginServer;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.ExamInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.db.TopicLoader;
import com.telbevio.cuotibenexam.ui.AllExamBeginActivity;
import com.telbevio.cuotibenexam.ui.AllExamDetailActivity;
import com.telbevio.cuotibenexam.ui.AllExamPreViewActivity;
import com.telbevio.cuotibenexam.ui.AllExamResultActivity;
import com.telbevio.cuotibenexam.ui.AllExamReViewActivity;
import com.telbevio.cuotibenexam.ui.AllExamScoreActivity;
import com.telbevio.cuotibenexam.ui.Download;
import com.telbevio.cuotibenexam.ui.InviteExamActivity;
import com.telbevio.cuotibenexam.ui.InviteExamActivityForParent;
import com.telbevio.cuotibenexam.ui.InviteExamStartUpActivity;
import com.telbevio.cuotibenexam.ui.InviteExamStartUpActivityParent;
import com.telbevio.cuotibenexam.ui.Process;
import com.telbevio.cuotibenexam.ui.SelfExamActivityForIntent;
import com.telbevio.cuotibenexam.ui.SelfExamActivityForParent;
import com.telbevio.cuotibenexam.ui.SelfExamStartUpActivity;
import com.telbevio.cuotibenexam.ui.ShouldExamActivity;
import com.telbevio.cuotibenexam.ui.ShouldExamActivityForParent;
import com.telbevio.cuotibenexam.ui.ShouldExamStartUpActivity;
import com.telbevio.cuotibenexam.ui.ShouldExamStartUpActivityForParent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestClientApplication.class)
public class ExamTest {

	private LoginServer server;

	@Before
	public void setUp() {
		server = AppDriver.server();
		AppDriver.grantStorage();
	}

	/** a pupil with a password logs in; the app comes to its main screen */
	private MainActivity login(String phone) {
		server.addPupil(phone, "abc123", "七年级");
		AppPreferences.getInstance().setFirstLogin(false);
		Activity login = launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, phone);
		type(login, R.id.et_password, "abc123");
		tap(login, R.id.btn_login);
		return (MainActivity) waitForNext();
	}

	/** the exam tab: the hub shown in the main screen */
	private Fragment showHub(MainActivity main) {
		Fragment hub = new ExaminationFragment();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, hub).commitNow();
		return hub;
	}

	private Class<?> nextScreen() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		return intent.getComponent() == null ? null : classOf(intent);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static ListView waitForRows(final Activity screen, int list, final int rows) {
		final ListView view = (ListView) screen.findViewById(list);
		waitUntil(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return view.getAdapter() != null && view.getAdapter().getCount() >= rows;
			}
		});
		return view;
	}

	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void examHubAsksAGuestToLogIn_andOpensThePupilsOrTheParentsThreeExamLists() {
		MainActivity guest = launch(MainActivity.class);
		showHub(guest);
		tap(guest, R.id.p4h);
		assertNotNull(ShadowDialog.getLatestDialog());

		MainActivity main = login("13800000701");
		showHub(main);
		tap(main, R.id.p2h);
		assertEquals(InviteExamActivity.class, nextScreen());
		tap(main, R.id.p4h);
		assertEquals(SelfExamActivityForIntent.class, nextScreen());
		tap(main, R.id.p8h);
		assertEquals(ShouldExamActivity.class, nextScreen());

		switchRole(2);
		showHub(main);
		tap(main, R.id.p2h);
		assertEquals(InviteExamActivityForParent.class, nextScreen());
		tap(main, R.id.p4h);
		assertEquals(SelfExamActivityForParent.class, nextScreen());
		tap(main, R.id.p8h);
		assertEquals(ShouldExamActivityForParent.class, nextScreen());
	}

	@Test
	public void selfExamListOffersANewExamFirst() {
		login("13800000702");
		Activity list = launch(SelfExamActivityForIntent.class);
		ListView rows = waitForRows(list, R.id.categoryList, 1);
		assertEquals("我要考试", rowText(rows, 0, R.id.shouldexam_stoptime));
		tapRow(rows, 0);
		assertTrue(next() instanceof SelfExamStartUpActivity);
	}

	/** the pupil's own wrong questions of a subject, saved in the local store as the app saves them */
	private static void saveTopics(UserInfo me, String subjectType, int count) {
		saveTopics(me, subjectType, count, System.currentTimeMillis(), "粗心错误");
	}

	private static void saveTopics(UserInfo me, String subjectType, int count, long created, String faultAnalysis) {
		TopicLoader store = ClientApplication.getInstance().getSessionManager();
		for (int i = 0; i < count; i++) {
			CreateTopicInfo topic = new CreateTopicInfo();
			topic.pupilId = me.pupilId;
			topic.mSubjectType = subjectType;
			topic.mTopUrlKey = subjectType + "_" + faultAnalysis + "_" + created + "_" + i;
			topic.mTopicCategory = "singleOption";
			topic.mTextAnswer = "A";
			topic.mCreateTime = created;
			topic.mFaultAnilysis = faultAnalysis;
			store.save(ClientApplication.getInstance(), topic);
		}
	}

	@Test
	public void aSelfExamOnThePupilsOwnTopicsIsTakenGradedAndKept() {
		login("13800000703");
		UserInfo me = ClientApplication.getInstance().getSessionManager().getLoginedUser(ClientApplication.getInstance());
		saveTopics(me, "math", 2);
		Activity setup = openSelfExamSetUp("math", "数学");
		tap(setup, R.id.btn_common);
		Activity exam = next();
		assertTrue(exam instanceof AllExamBeginActivity);
		ListView topics = waitForRows(exam, R.id.topic_list, 2);
		View first = topics.getAdapter().getView(0, null, topics);
		first.findViewById(R.id.qsanswer_1).performClick();
		tap(exam, R.id.confirmExam);
		Activity grading = next();
		assertTrue(grading instanceof AllExamScoreActivity);
		ListView rows = (ListView) grading.findViewById(R.id.topic_list);
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.tv_confirmExamScore).performClick();
		Activity result = waitForNext();
		assertTrue(result instanceof AllExamResultActivity);
		assertEquals("答对：1道", ((TextView) result.findViewById(R.id.tv_result_right)).getText().toString());

		final int pupilId = me.pupilId;
		waitUntil("the exam on the server", new Callable<Boolean>() {
			public Boolean call() {
				return ExamPart.of(server).examKeys(pupilId, "selfexam").size() == 1;
			}
		});
		Activity history = launch(SelfExamActivityForIntent.class);
		ListView exams = waitForRows(history, R.id.categoryList, 2);
		assertEquals("名称：数学", rowText(exams, 1, R.id.shouldexam_starttime));
		assertEquals("分数：" + ((TextView) result.findViewById(R.id.tv_result_score)).getText().toString().substring(3),
				rowText(exams, 1, R.id.shouldexam_presentcout));
		tapRow(exams, 1);
		Activity review = waitForNext();
		assertTrue(review instanceof AllExamReViewActivity);
		assertEquals(1, waitForRows(review, R.id.topic_list, 1).getAdapter().getCount());

		switchRole(2);
		Activity parentView = launch(SelfExamActivityForParent.class);
		ListView parentRows = waitForRows(parentView, R.id.categoryList, 1);
		assertEquals(1, parentRows.getAdapter().getCount());
		tapRow(parentRows, 0);
		Activity detail = next();
		assertTrue(detail instanceof AllExamDetailActivity);
		assertEquals(rowText(exams, 1, R.id.shouldexam_presentcout),
				((TextView) detail.findViewById(R.id.tv_detail_score)).getText().toString());
	}

	/** the self-exam set-up as the subject page opens it for a pupil */
	private static Activity openSelfExamSetUp(String subjectType, String subjectName) {
		SubjectInfo subject = new SubjectInfo();
		subject.subjectType = subjectType;
		subject.subjectName = subjectName;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfExamStartUpActivity.class)
				.putExtra("key_subject_info", subject);
		return Robolectric.buildActivity(SelfExamStartUpActivity.class, intent).setup().get();
	}

	/** taps a date field, picks the day in the date picker and comes back */
	private static void pickDate(Activity screen, int field, Calendar day) {
		tap(screen, field);
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(TimePickerActivity.class, request).setup().get();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		tap(picker, R.id.btn_confirm);
		shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void selfExamSetUpPreviewsTheSubjectsTopicsOfTheChosenErrorInTheChosenDates() {
		login("13800000704");
		UserInfo me = ClientApplication.getInstance().getSessionManager().getLoginedUser(ClientApplication.getInstance());
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		saveTopics(me, "physics", 2, lastYear.getTimeInMillis(), "粗心错误");
		saveTopics(me, "physics", 1);
		saveTopics(me, "physics", 1, System.currentTimeMillis(), "审题错误");
		saveTopics(me, "math", 1);
		saveSubjects("physics", "物理", "math", "数学");
		Activity setup = openSelfExamSetUp("physics", "物理");
		choose(setup, R.id.error_analyse_select_layout, "粗心错误");
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		pickDate(setup, R.id.start_time, lastMonth);
		pickDate(setup, R.id.end_time, Calendar.getInstance());
		tap(setup, R.id.preview_exam);
		Activity preview = next();
		assertTrue(preview instanceof AllExamPreViewActivity);
		ListView topics = waitForRows(preview, R.id.topic_list, 1);
		AppDriver.idle(500);
		assertEquals(1, topics.getAdapter().getCount());
	}

	/** the pupil's subjects, as the profile keeps them when the grade's subjects come in */
	private static void saveSubjects(String... typesAndNames) {
		List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
		for (int i = 0; i < typesAndNames.length; i += 2) {
			SubjectInfo subject = new SubjectInfo();
			subject.subjectType = typesAndNames[i];
			subject.subjectName = typesAndNames[i + 1];
			subjects.add(subject);
		}
		CommonUtils.saveSubjects(subjects, loggedInUser());
	}

	private static UserInfo loggedInUser() {
		return ClientApplication.getInstance().getSessionManager().getLoginedUser(ClientApplication.getInstance());
	}

	/**
	 * The family's parent on the pupil's device (userType 2; parents have no login of their own: the app's
	 * login takes pupils only): the stored user, whose session the parent's screens use, switches role.
	 */
	private static void switchRole(int userType) {
		UserInfo user = loggedInUser();
		user.userType = userType;
		user.parentId = user.pupilId;
		user.parentUsername = user.pupilUsername;
		ClientApplication.getInstance().getSessionManager().updateUserInfo(ClientApplication.getInstance(), user, false);
	}

	/** taps a field that opens the choice list, picks the item and confirms */
	private static void choose(Activity screen, int field, String item) {
		tap(screen, field);
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity select = Robolectric.buildActivity(SubjectSelectActivity.class, request).setup().visible().get();
		AppDriver.idle(100);
		ListView list = (ListView) select.findViewById(R.id.listview_items);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		tap(select, R.id.btn_common);
		shadowOf(screen).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private void waitForServerExams(final String type, final int count) {
		final int pupilId = loggedInUser().pupilId;
		waitUntil(count + " " + type + " exams on the server", new Callable<Boolean>() {
			public Boolean call() {
				return ExamPart.of(server).examKeys(pupilId, type).size() == count;
			}
		});
	}

	/** ticks A on the first question, hands the paper in and confirms the self-grading; returns the result */
	private static Activity answerFirstQuestionAndHandIn(Activity exam, int questions) {
		ListView topics = waitForRows(exam, R.id.topic_list, questions);
		AppDriver.idle(500);
		assertEquals(questions, topics.getAdapter().getCount());
		topics.getAdapter().getView(0, null, topics).findViewById(R.id.qsanswer_1).performClick();
		tap(exam, R.id.confirmExam);
		Activity grading = next();
		ListView rows = (ListView) grading.findViewById(R.id.topic_list);
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.tv_confirmExamScore)
				.performClick();
		Activity result = waitForNext();
		assertTrue(result instanceof AllExamResultActivity);
		return result;
	}

	@Test
	public void aParentsInviteOnBiologyIsTakenByThePupil_andTheScoreComesBackToTheParent() {
		login("13800000705");
		saveTopics(loggedInUser(), "biology", 2);
		saveTopics(loggedInUser(), "physics", 1);
		saveSubjects("physics", "物理", "biology", "生物");
		switchRole(2);
		Activity parentList = launch(InviteExamActivityForParent.class);
		ListView rows = waitForRows(parentList, R.id.categoryList, 1);
		assertEquals("创建邀约考试", rowText(rows, 0, R.id.shouldexam_stoptime));
		tapRow(rows, 0);
		Activity invite = next();
		assertTrue(invite instanceof InviteExamStartUpActivityParent);
		choose(invite, R.id.subject_select_layout, "生物");
		tap(invite, R.id.modify);
		waitForServerExams("parentinvite", 1);

		switchRole(1);
		Activity pupilList = launch(InviteExamActivity.class);
		rows = waitForRows(pupilList, R.id.categoryList, 1);
		assertEquals("名称：生物", rowText(rows, 0, R.id.shouldexam_starttime));
		assertEquals("尚未考试", rowText(rows, 0, R.id.shouldexam_presentcout));
		tapRow(rows, 0);
		Activity start = next();
		assertTrue(start instanceof InviteExamStartUpActivity);
		tap(start, R.id.start_exam);
		Activity result = answerFirstQuestionAndHandIn(next(), 2);
		final String score = ((TextView) result.findViewById(R.id.tv_result_score)).getText().toString().substring(3);

		switchRole(2);
		final Activity parentAgain = launch(InviteExamActivityForParent.class);
		waitUntil("the score in the parent's list", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) parentAgain.findViewById(R.id.categoryList);
				return list.getAdapter() != null && list.getAdapter().getCount() >= 2 // papers follow the exams
						&& ("分数：" + score).equals(rowText(list, 1, R.id.shouldexam_presentcout));
			}
		});
	}

	@Test
	public void aPupilsExamRequestReachesTheParent_andThePupilTakesIt() {
		login("13800000706");
		saveTopics(loggedInUser(), "chemistry", 1);
		saveSubjects("chemistry", "化学");
		Activity list = launch(ShouldExamActivity.class);
		tapRow(waitForRows(list, R.id.categoryList, 1), 0);
		Activity request = next();
		assertTrue(request instanceof ShouldExamStartUpActivity);
		choose(request, R.id.subject_select_layout, "化学");
		choose(request, R.id.testcount_select_layout, "1道");
		tap(request, R.id.modify);
		waitForServerExams("pupilinvite", 1);

		switchRole(2);
		Activity parentList = launch(ShouldExamActivityForParent.class);
		ListView rows = waitForRows(parentList, R.id.categoryList, 1);
		assertEquals("名称：化学", rowText(rows, 0, R.id.shouldexam_starttime));
		tapRow(rows, 0);
		final Activity requested = next();
		assertTrue(requested instanceof ShouldExamStartUpActivityForParent);
		waitUntil("the requested count", new Callable<Boolean>() {
			public Boolean call() {
				return "1道".equals(((TextView) requested.findViewById(R.id.test_count)).getText().toString());
			}
		});
		tap(requested, R.id.agreed); // the parent previews the paper the pupil asked for
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("SaveCount", 0));

		switchRole(1);
		list = launch(ShouldExamActivity.class);
		rows = waitForRows(list, R.id.categoryList, 2);
		assertEquals("尚未考试", rowText(rows, 1, R.id.shouldexam_presentcout));
		tapRow(rows, 1);
		Activity start = next();
		tap(start, R.id.modify);
		Activity result = answerFirstQuestionAndHandIn(next(), 1);
		final String score = ((TextView) result.findViewById(R.id.tv_result_score)).getText().toString().substring(3);
		final Activity listAgain = launch(ShouldExamActivity.class);
		waitUntil("the score in the pupil's list", new Callable<Boolean>() {
			public Boolean call() {
				ListView rows = (ListView) listAgain.findViewById(R.id.categoryList);
				return rows.getAdapter() != null && rows.getAdapter().getCount() >= 2
						&& ("分数：" + score).equals(rowText(rows, 1, R.id.shouldexam_presentcout));
			}
		});
	}

	@Test
	public void studyTimeRankingShowsMyRankFirst_thenThePupilsByStudyTime() {
		server.addPupil("13800000708", "abc123", "七年级");
		server.addPupil("13800000709", "abc123", "七年级");
		ExamPart.of(server).addStudyTime("13800000708", 3600);
		ExamPart.of(server).addStudyTime("13800000709", 9000);
		login("13800000707");
		ExamPart.of(server).addStudyTime("13800000707", 5400);
		Activity ranking = launch(RankingListActivity.class);
		ListView rows = waitForRows(ranking, R.id.lsv_ranking_data, 4);
		assertEquals("第2名", rowText(rows, 0, R.id.tv_name));
		assertEquals("1.5h", rowText(rows, 0, R.id.tv_study_time));
		assertEquals("2.5h", rowText(rows, 1, R.id.tv_study_time));
		assertEquals("1.5h", rowText(rows, 2, R.id.tv_study_time));
		assertEquals("1.0h", rowText(rows, 3, R.id.tv_study_time));
	}

	@Test
	public void classRankingListsMyClasses_andRanksAClassByItsPupilsStudyTime() {
		server.addPupil("13800000712", "abc123", "七年级");
		server.addPupil("13800000713", "abc123", "七年级");
		login("13800000711");
		AccountPart account = AccountPart.of(server);
		int classId = account.addClass("初一(3)班", "七年级", 77, "李老师", "数学");
		account.joinClass(classId, "13800000711");
		account.joinClass(classId, "13800000712");
		ExamPart.of(server).addStudyTime("13800000711", 3600);
		ExamPart.of(server).addStudyTime("13800000712", 7200);
		ExamPart.of(server).addStudyTime("13800000713", 9000); // not in the class
		FragmentActivity ranking = (FragmentActivity) launch(RankingListActivity.class);
		tap(ranking, R.id.rb_class_ranking);
		ranking.getSupportFragmentManager().executePendingTransactions();
		Fragment classTab = ranking.getSupportFragmentManager().getFragments().get(1);
		final ListView rows = (ListView) classTab.getView().findViewById(R.id.lsv_ranking_data);
		waitUntil("my class", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 1;
			}
		});
		assertEquals("初一(3)班", rowText(rows, 0, R.id.tv_class_name));
		tapRow(rows, 0);
		waitUntil("the class's ranking", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 3;
			}
		});
		assertEquals("1.0h", rowText(rows, 0, R.id.tv_study_time));
		assertEquals("2.0h", rowText(rows, 1, R.id.tv_study_time));
		assertEquals("1.0h", rowText(rows, 2, R.id.tv_study_time));
	}

	@Test
	public void theSamplePaperAndADownloadedPaperAreListed_andTakenOrDeletedFromTheirContextMenu() {
		ExamPart.of(server).addPaper("unit1.xml", "第一单元测验", "七年级数学", "王老师", "<paper id=\"31\" title=\"第一单元测验\""
				+ " totalTime=\"20\" totalScore=\"10\"><question type=\"0\" score=\"10\"><content>1+1=?</content>"
				+ "<option correct=\"true\">2</option><option correct=\"false\">3</option></question></paper>");
		ExamPart.of(server).addPaper("unit2.xml", "第二单元测验", "七年级数学", "王老师", null); // listed, not on the server
		showHub(login("13800000714")); // the exam tab copies the app's sample paper into the exam directory
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity download = launch(Download.class);
		AppDriver.idle(500);
		ListView papers = waitForRows(download, R.id.fileList, 1);
		assertEquals("第一单元测验", rowText(papers, 0, R.id.listTitle));
		View row = papers.getAdapter().getView(0, null, papers);
		row.findViewById(R.id.downloadBtn).performClick();
		AppDriver.idle(1000);
		assertTrue(new File(Event.PATH_EXAM_DIR, "unit1.xml").exists());
		papers.getAdapter().getView(1, null, papers).findViewById(R.id.downloadBtn).performClick();
		AppDriver.idle(1000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the failed download ends its progress
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());

		switchRole(2);
		Activity parentList = launch(ShouldExamActivityForParent.class);
		ListView rows = waitForRows(parentList, R.id.categoryList, 2);
		int sample = "justfortest.xml".equals(rowText(rows, 0, R.id.listFileName)) ? 0 : 1;
		assertEquals("unit1.xml", rowText(rows, 1 - sample, R.id.listFileName));
		rows.getChildAt(sample).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getChildAt(1), 1, 1); // 重新考试
		Activity exam = next();
		assertTrue(exam instanceof Process);
		assertEquals("试卷：示例试卷", ((TextView) exam.findViewById(R.id.textpaperTitle)).getText().toString());
		ViewGroup questions = (ViewGroup) exam.findViewById(R.id.subjectViewFilpper);
		int[][] choices = {{1}, {0, 2}, {0}}; // 3; 2 and 4; 正确
		for (int i = 0; i < choices.length; i++) {
			ViewGroup options = (ViewGroup) questions.getChildAt(i).findViewById(R.id.answerLayout);
			options = options.getChildAt(0) instanceof RadioGroup ? (ViewGroup) options.getChildAt(0) : options;
			for (int option : choices[i]) {
				options.getChildAt(option).performClick();
			}
			tap(exam, R.id.submitButton);
		}
		next();

		rows.getChildAt(sample).performLongClick();
		menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getChildAt(0), 0, 0); // 查看成绩
		Activity profile = next();
		assertEquals("10", ((TextView) profile.findViewById(R.id.scoreView)).getText().toString());
		((ViewGroup) ((ViewGroup) profile.findViewById(R.id.scoreMatrix)).getChildAt(0)).getChildAt(2).performClick();
		assertEquals("0是自然数。", ((TextView) next().findViewById(R.id.singleContent)).getText().toString());

		rows.getChildAt(1 - sample).performLongClick();
		menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getChildAt(3), 3, 3); // 删除试卷
		assertFalse(new File(Event.PATH_EXAM_DIR, "unit1.xml").exists());
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void examScoreRankingListsThePupilsOfAClassExam() {
		List<ExamInfo> scores = new ArrayList<ExamInfo>();
		for (String[] pupil : new String[][] {{"王小明", "98"}, {"李华", "91"}}) {
			ExamInfo info = new ExamInfo();
			info.setPupilName(pupil[0]);
			info.setScore(pupil[1]);
			scores.add(info);
		}
		ExamScoreRankActivity.start(RuntimeEnvironment.getApplication(), "期中考试", scores);
		Activity rank = next();
		assertEquals("期中考试", ((TextView) rank.findViewById(R.id.tv_exam_name)).getText().toString());
		RecyclerView list = (RecyclerView) rank.findViewById(R.id.recycler_view);
		assertEquals(2, list.getAdapter().getItemCount());
		View second = list.getLayoutManager().findViewByPosition(1);
		assertEquals("2", ((TextView) second.findViewById(R.id.tv_position)).getText().toString());
		assertEquals("李华", ((TextView) second.findViewById(R.id.tv_pupil_name)).getText().toString());
		assertEquals("91", ((TextView) second.findViewById(R.id.tv_pupil_exam_score)).getText().toString());
	}

	@Test
	public void aRequestPreviewedBeforeItIsSentCanBeTakenFromThePreview() {
		login("13800000710");
		saveTopics(loggedInUser(), "history", 1);
		saveSubjects("history", "历史");
		Activity request = launch(ShouldExamStartUpActivity.class);
		choose(request, R.id.subject_select_layout, "历史");
		choose(request, R.id.testcount_select_layout, "2道"); // another pick keeps the subject
		tap(request, R.id.agreed);
		Activity preview = next();
		assertTrue(preview instanceof AllExamPreViewActivity);
		assertEquals("历史", preview.getIntent().getStringExtra("subjectInfo"));
		waitForRows(preview, R.id.topic_list, 1);
		tap(preview, R.id.btn_common);
		answerFirstQuestionAndHandIn(next(), 1);
	}
}
