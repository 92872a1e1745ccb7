package com.pridevio.activity;

import static com.pridevio.activity.AppDriver.launch;
import static com.pridevio.activity.AppDriver.tap;
import static com.pridevio.activity.AppDriver.type;
import static com.pridevio.activity.AppDriver.waitForNext;
import static com.pridevio.activity.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.myapplication.StudyModeActivity;
import com.myapplication.SubmitStudyActivity;
import com.myapplication.TimerService;
import com.myapplication.storage.StudyResultStore;
import com.pridevio.adapter.AnalyseReportAdapter;
import com.pridevio.cuotiben.R;
import com.pridevio.model.AnalyseReportInfo;
import com.pridevio.server.LoginServer;
import com.pridevio.server.ReportPart;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestClientApplication.class)
public class ReportTest {

	private LoginServer server;
	private ReportPart reports;

	@Before
	public void setUp() {
		server = AppDriver.server();
		reports = ReportPart.of(server);
		AppDriver.grantStorage();
	}

	/** a pupil registered and logged in with a password, as the start leaves them; returns the pupil's id */
	private int loggedInPupil(String phone) {
		return loggedInPupil(phone, server.addPupil(phone, "abc123", "八年级"));
	}

	private int loggedInPupil(String phone, int id) {
		Activity login = launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, phone);
		type(login, R.id.et_password, "abc123");
		tap(login, R.id.btn_login);
		assertTrue(waitForNext() instanceof MainActivity);
		AppDriver.waitForSubjects(); // the grade's: 语文, 数学, ...
		return id;
	}

	/** waits until the list shows at least n rows, and returns row i */
	private static View row(final RecyclerView list, final int n, int i) {
		waitUntil(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 4000);
				return list.getChildCount() >= n;
			}
		});
		return list.getChildAt(i);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void theLearningReportOfAClassShowsTheLatestScoresAndOpensAReportWithItsRanking() {
		int me = loggedInPupil("13800001101");
		int other = server.addPupil("13800001102", "abc123", "八年级");
		int classId = reports.addClass("八年级二班", "王老师", "数学", me, other);
		int first = reports.addExam(classId, "期中考试", me, 70, other, 80);
		reports.addReport(me, first, 75, null);
		int second = reports.addExam(classId, "期末考试", me, 92, other, 88);
		reports.addReport(me, second, 85, new JSONObject().fluentPut("remark", "进步明显"));

		Activity classList = launch(ReportClassListActivity.class);
		View classRow = row((RecyclerView) classList.findViewById(R.id.recycler_view), 1, 0);
		assertEquals("八年级二班", text(classRow, R.id.item_class_name));
		classRow.performClick();

		final Activity report = waitForNext();
		assertTrue(report instanceof LearnReportActivity);
		waitUntil("the latest scores", new Callable<Boolean>() {
			public Boolean call() {
				return text(report.getWindow().getDecorView(), R.id.tv_exam_score).endsWith("92");
			}
		});
		assertEquals("班级排名\n1", text(report.getWindow().getDecorView(), R.id.tv_class_rank));
		assertEquals("综合得分\n85", text(report.getWindow().getDecorView(), R.id.tv_all_score));
		RecyclerView records = (RecyclerView) report.findViewById(R.id.recycler_view);
		View newest = row(records, 2, 0);
		assertEquals("92\n考试成绩", text(newest, R.id.item_exam_score));
		assertEquals("2\n班级排名", text(row(records, 2, 1), R.id.item_class_rank));
		newest.performClick();

		Activity detail = waitForNext();
		assertTrue(detail instanceof LearnReportDetailActivity);
		final RecyclerView items = (RecyclerView) detail.findViewById(R.id.recycler_view);
		assertEquals("进步明显", text(row(items, 3, 2), R.id.tv_report_content));
		assertEquals("期末考试", text(row(items, 3, 0), R.id.tv_report_type));
		waitUntil("the class's scores", new Callable<Boolean>() { // the row is bound again when they arrive
			public Boolean call() {
				return ((ViewGroup) row(items, 3, 0).findViewById(R.id.ll_add_custom_view)).getChildCount() == 2;
			}
		});
		row(items, 3, 0).findViewById(R.id.tv_rank).performClick();

		Activity rank = waitForNext();
		assertTrue(rank instanceof ExamScoreRankActivity);
		View best = row((RecyclerView) rank.findViewById(R.id.recycler_view), 2, 0);
		assertEquals("13800001101", text(best, R.id.tv_pupil_name));
		assertEquals("92", text(best, R.id.tv_pupil_exam_score));
	}

	private static JSONObject topic(String subject, int learnt, String type) {
		return new JSONObject().fluentPut("subjecttype", subject).fluentPut("isLearn", learnt).fluentPut("topictype", type)
				.fluentPut("createTime", System.currentTimeMillis());
	}

	@Test
	public void theAnalysisReportScoresThePupilsTopicsAgainstTheOthers_andEachSubjectHasItsPage() {
		int me = loggedInPupil("13800001201");
		int other = server.addPupil("13800001202", "abc123", "八年级");
		reports.addTopics(me, topic("math", 1, "选择题"), topic("math", 0, "填空题"), topic("english", 1, "选择题"));
		reports.addTopics(other, topic("math", 1, "选择题"));

		final Activity analysis = launch(AnalyseReportActivity.class);
		final View screen = analysis.getWindow().getDecorView();
		waitUntil("the scores", new Callable<Boolean>() {
			public Boolean call() {
				return !text(screen, R.id.tv_topic_count).isEmpty();
			}
		});
		assertEquals("75", text(screen, R.id.tv_comprehensive_score)); // math 50, english 100
		assertEquals("2", text(screen, R.id.tv_comprehensive_ranking));
		assertEquals("3", text(screen, R.id.tv_topic_count));
		assertEquals("1", text(screen, R.id.tv_topic_count_ranking));
		tap(analysis, R.id.tv_look_every_report);

		final AnalyseReportSubjectsActivity subjects = (AnalyseReportSubjectsActivity) AppDriver.next();
		ViewPager pager = (ViewPager) subjects.findViewById(R.id.topic_tab_pager);
		assertEquals("数学", pager.getAdapter().getPageTitle(1));
		pager.setCurrentItem(1);
		final View math = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
		waitUntil("the math report", new Callable<Boolean>() {
			public Boolean call() {
				RecyclerView groups = (RecyclerView) math.findViewById(R.id.recycler_view);
				return groups.getAdapter() != null && ((ListView) math.findViewById(R.id.lv_knowledge)).getAdapter() != null;
			}
		});
		AnalyseReportAdapter groups = (AnalyseReportAdapter) ((RecyclerView) math.findViewById(R.id.recycler_view)).getAdapter();
		AnalyseReportInfo mastery = (AnalyseReportInfo) groups.getItems().get(0).second;
		assertEquals("掌握情况", mastery.type);
		assertEquals("已掌握", mastery.subItemInfos.get(0).title);
		assertEquals(1, mastery.subItemInfos.get(0).value);
		assertEquals("未掌握", mastery.subItemInfos.get(1).title);
		assertEquals(1, mastery.subItemInfos.get(1).value);
	}

	@Test
	public void aJjwStudyPlanComesFromTheServer_andIsCompletedWithFeedback() {
		String phone = "13800001301";
		int me = server.addPupil(phone, "abc123", "八年级");
		long day = 24L * 3600 * 1000;
		final int planId = reports.addJjwPlan(me, "一次函数复习", "数学", "李老师", System.currentTimeMillis() - day,
				System.currentTimeMillis() + day, "完成练习册第3章");
		loggedInPupil(phone, me);

		Activity plans = launch(StudyPlanJJWActivity.class);
		final ListView list = (ListView) plans.findViewById(R.id.learn_menu_listview);
		waitUntil("the plan from the server", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + 1; // the plan, header and footer
			}
		});
		final int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		assertEquals("一次函数复习", text(row, R.id.title_tv));
		list.performItemClick(row, first, first);

		final Activity plan = AppDriver.next();
		assertTrue(plan instanceof StudyPlanActivity);
		assertEquals("完成练习册第3章", text(plan.getWindow().getDecorView(), R.id.tv_plan_desc));
		type(plan, R.id.et_plan_feedback, "第3章做完了");
		tap(plan, R.id.btn_commit_plan);
		waitUntil("the feedback on the server", new Callable<Boolean>() {
			public Boolean call() {
				return "第3章做完了".equals(reports.getJjwPlan(planId).getString("studFeedBack"));
			}
		});
		assertTrue(reports.getJjwPlan(planId).containsKey("studCompetedTime"));

		((RadioButton) plans.findViewById(R.id.learn_menu_finished)).setChecked(true);
		waitUntil("the plan among the finished ones", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > first + 1
						&& "未评".equals(text(list.getAdapter().getView(first, null, list), R.id.state_tv));
			}
		});
	}

	@Test
	public void aTeachersStudyPlanOpensFromItsListAndIsFinishedWithFeedback() {
		int me = loggedInPupil("13800001401");
		long day = 24L * 3600 * 1000;
		final int planId = reports.addTeacherPlan(me, 1, "背诵古诗", "语文", "陈老师", System.currentTimeMillis() - day,
				System.currentTimeMillis() + day, "背诵并默写");

		Activity plans = launch(StudyPlanListActivity.class);
		final ListView list = (ListView) plans.findViewById(R.id.learn_menu_listview);
		waitUntil("the teacher's plan", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + 1;
			}
		});
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);

		Activity plan = AppDriver.next();
		assertTrue(plan instanceof StudyPlanActivityForNew);
		assertEquals("背诵并默写", text(plan.getWindow().getDecorView(), R.id.tv_plan_remark));
		type(plan, R.id.et_student_feedback, "已背会");
		tap(plan, R.id.btn_finish_plan);
		waitUntil("the plan finished on the server", new Callable<Boolean>() {
			public Boolean call() {
				return reports.getTeacherPlan(planId).getIntValue("submitFlag") == 1;
			}
		});
		assertEquals("已背会", reports.getTeacherPlan(planId).getString("studentFeedback"));
	}

	/** a study session of at least two seconds on the timer the home card binds, ended as the card ends it */
	private TimerService studiedTwoSeconds() {
		final TimerService timer = Robolectric.buildService(TimerService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), TimerService.class), timer.onBind(null));
		timer.startTimers();
		waitUntil("two seconds of study", new Callable<Boolean>() {
			public Boolean call() {
				return timer.getElapsedTime() >= 2000;
			}
		});
		timer.finishTimers();
		return timer;
	}

	/** runs the main thread for the time, as the timers tick on their own threads */
	private static void studyFor(long millis) {
		final long end = System.currentTimeMillis() + millis;
		waitUntil(millis + " ms", new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	@Test
	public void aRestartedTimerCountsEachSecondOnce_andStopsWithItsService() {
		ServiceController<TimerService> service = Robolectric.buildService(TimerService.class).create();
		final TimerService timer = service.get();
		timer.startTimers();
		timer.restartTimers(); // 继续学习 while the timers run
		studyFor(500);
		long from = timer.getElapsedTime();
		studyFor(3000);
		assertTrue(timer.getElapsedTime() - from <= 4000);
		service.destroy();
		studyFor(100);
		long stopped = timer.getElapsedTime();
		studyFor(2000);
		assertEquals(stopped, timer.getElapsedTime());
	}

	/** the submit screen the card opens, with the subject tapped */
	private static Activity submitScreen(int subject) {
		Activity submit = launch(SubmitStudyActivity.class);
		GridView subjects = (GridView) submit.findViewById(R.id.subject_gridview);
		subjects.performItemClick(subjects.getAdapter().getView(subject, null, subjects), subject, subject);
		return submit;
	}

	@Test
	public void aStudySessionIsSubmittedWithItsSubject_andCountsInTheWeek() {
		final int me = loggedInPupil("13800001501");
		studiedTwoSeconds();
		final Activity submit = submitScreen(1);
		GridView subjects = (GridView) submit.findViewById(R.id.subject_gridview);
		assertEquals(Color.parseColor("#ff9800"), ((TextView) subjects.getAdapter().getView(1, null, subjects)).getCurrentTextColor());
		tap(submit, R.id.confirm);
		waitUntil("the submit to finish", new Callable<Boolean>() {
			public Boolean call() {
				return submit.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
		JSONObject session = reports.getStudySessions(me).get(0);
		assertEquals("数学", session.getString("subject"));
		assertTrue(session.getIntValue("time") >= 2);

		final Activity stats = launch(StudyModeActivity.class);
		waitUntil("the week's study time", new Callable<Boolean>() {
			public Boolean call() {
				return !text(stats.getWindow().getDecorView(), R.id.total_time).isEmpty();
			}
		});
		assertEquals(String.format(java.util.Locale.US, "%.1f", session.getIntValue("time") / 60.0),
				text(stats.getWindow().getDecorView(), R.id.total_time));
	}

	@Test
	public void aSessionTheServerRefusedIsKept_andSentWhenTheSubmitScreenOpensAgain() {
		final int me = loggedInPupil("13800001502");
		studiedTwoSeconds();
		reports.setRefuseStudyUploads(true);
		final Activity submit = submitScreen(0);
		tap(submit, R.id.confirm);
		waitUntil("the refused submit to finish", new Callable<Boolean>() {
			public Boolean call() {
				return submit.isFinishing();
			}
		});
		final StudyResultStore store = new StudyResultStore(RuntimeEnvironment.getApplication());
		assertEquals(1, store.queryAll().size());
		assertTrue(reports.getStudySessions(me).isEmpty());

		reports.setRefuseStudyUploads(false);
		launch(SubmitStudyActivity.class);
		waitUntil("the kept session on the server", new Callable<Boolean>() {
			public Boolean call() {
				return reports.getStudySessions(me).size() == 1 && store.queryAll().isEmpty();
			}
		});
		assertEquals("语文", reports.getStudySessions(me).get(0).getString("subject"));
	}

	@Test
	public void homeworkIsListedByTab_filteredBySubject_previewedForPrint_andItsCorrectionsShown() {
		int me = loggedInPupil("13800001601");
		long week = 7L * 24 * 3600 * 1000;
		reports.addHomework(me, "八年级二班", "王老师", "英语听写", "英语", "听写单词", System.currentTimeMillis() + week,
				"singleOption");
		reports.addHomework(me, "八年级二班", "王老师", "函数练习", "数学", "做两题", System.currentTimeMillis() + week,
				"singleOption", "otherOption");
		int done = reports.addHomework(me, "八年级二班", "王老师", "方程练习", "数学", "", System.currentTimeMillis(),
				"singleOption", "singleOption");
		reports.getHomeworkDone(me, done).put("submit", true);
		reports.correctHomework(me, done, 3, 1);

		HomeworkActivity homework = (HomeworkActivity) Robolectric.buildActivity(HomeworkActivity.class,
				new Intent().putExtra("position", HomeworkActivity.TAB_UNSUBMITTED)).setup().get();
		ViewPager tabs = (ViewPager) homework.findViewById(R.id.viewpager);
		final View open = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 0)).getView();
		row((RecyclerView) open.findViewById(R.id.recycleView), 2, 0);
		homework.filterFragments("数学"); // what the subject filter hands on when 数学 is picked
		waitUntil("only the math homework", new Callable<Boolean>() {
			public Boolean call() {
				RecyclerView.Adapter list = ((RecyclerView) open.findViewById(R.id.recycleView)).getAdapter();
				return list.getItemCount() == 1;
			}
		});
		View row = row((RecyclerView) open.findViewById(R.id.recycleView), 1, 0);
		assertEquals("函数练习", text(row, R.id.item_work_title));
		row.findViewById(R.id.ll_hw_container).performClick();

		Activity detail = AppDriver.next();
		assertTrue(detail instanceof HomeWorkDetailActivity);
		assertEquals("做两题", text(detail.getWindow().getDecorView(), R.id.tv_hw_info));
		AppDriver.waitForHomeworkTopics(detail);
		tap(detail, R.id.btn_hw_preview);
		Activity preview = AppDriver.next();
		assertTrue(preview instanceof HomeWorkPreviewActivity);
		tap(preview, R.id.iv_confirm);
		RecyclerView topics = (RecyclerView) preview.findViewById(R.id.rv_hw_list);
		row(topics, 2, 1).findViewById(R.id.cb_print_topic).performClick();
		AppDriver.idle(0); // butterknife takes one click a frame
		tap(preview, R.id.btn_print_topic);
		Intent print = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(print.getStringExtra("loadUrl").matches(".*/printnew.html\\?topicIds=\\d+")); // the ticked one

		tabs.setCurrentItem(HomeworkActivity.TAB_SUBMITTED);
		View submitted = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 1)).getView();
		View corrected = row((RecyclerView) submitted.findViewById(R.id.recycleView), 1, 0);
		assertEquals("已批改", text(corrected, R.id.item_correct_status));
		assertEquals("正确率\n50%", text(corrected, R.id.item_surplus_day));
		corrected.findViewById(R.id.ll_hw_container).performClick();
		final Activity submittedDetail = AppDriver.next();
		AppDriver.waitForHomeworkTopics(submittedDetail);
		tap(submittedDetail, R.id.tv_look_home_work);
		final Activity corrections = AppDriver.next();
		assertTrue(corrections instanceof CorrectHwDetailActivity);
		waitUntil("the corrected pages", new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewPager) corrections.findViewById(R.id.view_pager)).getAdapter() != null;
			}
		});
		assertEquals(2, ((ViewPager) corrections.findViewById(R.id.view_pager)).getAdapter().getCount());
		RecyclerView marks = (RecyclerView) corrections.findViewById(R.id.recycler_view);
		assertEquals(Color.BLACK, ((TextView) row(marks, 2, 0)).getCurrentTextColor()); // right: not marked
		assertEquals(Color.rgb(0xff, 0x4c, 0x4d), ((TextView) row(marks, 2, 1)).getCurrentTextColor()); // wrong
	}

	@Test
	public void aClassShowsOnlyItsOwnStudyPlans() {
		int me = loggedInPupil("13800001402");
		long day = 24L * 3600 * 1000;
		reports.addTeacherPlan(me, 7, "背诵古诗", "语文", "陈老师", System.currentTimeMillis() - day,
				System.currentTimeMillis() + day, "背诵并默写");
		reports.addTeacherPlan(me, 8, "单词听写", "英语", "李老师", System.currentTimeMillis() - day,
				System.currentTimeMillis() + day, "Unit 3");

		Activity myClass = Robolectric.buildActivity(MyClassActivity.class, new Intent().putExtra("classId", 7))
				.setup().get();
		final ListView list = (ListView) myClass.findViewById(R.id.learn_menu_listview);
		waitUntil("the class's plan", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + 1;
			}
		});
		assertEquals(list.getHeaderViewsCount() + 2, list.getAdapter().getCount()); // one plan and the footer
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		Activity plan = AppDriver.next();
		assertTrue(plan instanceof StudyPlanActivityForNew);
		assertEquals("背诵古诗", text(plan.getWindow().getDecorView(), R.id.tv_plan_title));
	}

	@Test
	public void theFortyMinuteBreakPromptEndsTheSessionAndOpensTheSubmitScreen() {
		loggedInPupil("13800001503");
		TimerService timer = studiedTwoSeconds();
		timer.startTimers(); // still studying when the prompt comes
		Activity prompt = Robolectric.buildActivity(DialogActivity.class,
				new Intent().putExtra("type", 2).putExtra("time", 40L * 60 * 1000)).setup().get();
		assertEquals("您已经学习了40分钟，休息一下吧", text(prompt.getWindow().getDecorView(), R.id.tv_tip_content));
		AppDriver.idle(0);
		tap(prompt, R.id.btn_end_learn);
		assertTrue(AppDriver.next() instanceof SubmitStudyActivity);
		assertTrue(prompt.isFinishing());
		assertEquals(false, timer.isRunning());
	}
}
