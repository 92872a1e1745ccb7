package com.pridevio.activity;

import static com.pridevio.activity.AppDriver.launch;
import static com.pridevio.activity.AppDriver.tap;
import static com.pridevio.activity.AppDriver.type;
import static com.pridevio.activity.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AnswerCardSubjectRequest;
import com.pridevio.request.PupilQuestionsRequest;
import com.pridevio.request.UrgentHelpRequest;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.server.AnswerPart;
import com.pridevio.server.ReportPart;
import com.pridevio.service.AnswerService;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.ThemeDialog;
import com.pridevio.server.LoginServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestClientApplication.class)
public class AnswerTest {

	private static int pupils;
	private LoginServer server;
	private AnswerPart answers;
	private String phone;

	@Before
	public void setUp() {
		server = AppDriver.server();
		answers = AnswerPart.of(server);
		AppDriver.grantStorage();
		phone = "1370000" + String.format("%04d", ++pupils);
		server.addPupil(phone, "abc123", "八年级");
	}

	/** logs in with the password as the login screen does; the app keeps the user and his topics */
	private Activity login() {
		Activity login = launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, phone);
		type(login, R.id.et_password, "abc123");
		tap(login, R.id.btn_login);
		waitUntil("the main screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null;
			}
		});
		return login;
	}

	/** the screen the app starts next (without creating it) */
	private static Intent waitForStart(final Class<?> screen) {
		final Intent[] started = new Intent[1];
		waitUntil(screen.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null && started[0].getComponent().getClassName().equals(screen.getName());
			}
		});
		return started[0];
	}

	/** the topic as the app stored it at login (TopicLoader.saveTopics) */
	private CreateTopicInfo storedTopic(final String topicUrl) {
		final CreateTopicInfo[] topic = new CreateTopicInfo[1];
		waitUntil("the stored topic " + topicUrl, new Callable<Boolean>() {
			public Boolean call() {
				topic[0] = ClientApplication.getInstance().getSessionManager()
						.getTopicByUrl2(RuntimeEnvironment.getApplication(), topicUrl);
				return topic[0] != null;
			}
		});
		return topic[0];
	}

	private int pupilId() {
		return ClientApplication.getInstance().getSessionManager().getLoginedUser(RuntimeEnvironment.getApplication()).pupilId;
	}

	private static void waitForText(final Activity screen, final int id, final String text) {
		waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) screen.findViewById(id)).getText().toString());
			}
		});
	}

	private static void waitForToast(final String text) {
		waitUntil("the toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** "Me" -> 答题卡: the subjects the pupil recharged, then the card screen with them (UserInfoFragmet) */
	private Activity openAnswerCard() {
		AnswerCardSubjectRequest request = new AnswerCardSubjectRequest(pupilId());
		request.run();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerQuestionActivity.class);
		intent.putStringArrayListExtra("subjectList", request.getSubjectNames());
		return Robolectric.buildActivity(AnswerQuestionActivity.class, intent).setup().get();
	}

	@Test
	public void answerCardShowsTheTimeLeftAndTheQuestionsAsked() {
		int kinetic = answers.addTopic(phone, "physics", "动能定理", "t9/card/1.jpg");
		int optics = answers.addTopic(phone, "physics", "光的折射", "t9/card/2.jpg");
		answers.addPrepaidCard("card-1800", 1800, 30);
		assertEquals(0, answers.recharge(phone, "card-1800", "物理").getIntValue("flag"));
		int answered = answers.ask(phone, kinetic, "第二问不会", 0).getJSONObject("data").getIntValue("questionId");
		answers.ask(phone, optics, null, 0);
		answers.answer(answered, 300, "动能定理讲解", "video-1");
		login();

		final Activity card = openAnswerCard();
		waitForText(card, R.id.tv_answer_time, "已用时间 05:00，剩余时间 25:00");
		assertEquals("物理答疑课", ((TextView) card.findViewById(R.id.txt_title)).getText().toString());
		final ListView list = (ListView) card.findViewById(R.id.lsv_answer_mic_list);
		waitUntil("the questions", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("动能定理", ((TextView) first.findViewById(R.id.video_title)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_look_mic).getVisibility());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, second.findViewById(R.id.item_have_not_answer).getVisibility());
	}

	private static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.theme_dialog_positive).performClick();
	}

	@Test
	public void rechargeWithACardPassword_aWrongPasswordShowsTheServersError() {
		answers.addPrepaidCard("card-3600", 3600, 30);
		login();
		// "Me" -> 答题卡 with no subject recharged yet (UserInfoFragmet)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerFunctionActivity.class);
		intent.putExtra("subjectName", (String) null);
		final Activity recharge = Robolectric.buildActivity(AnswerFunctionActivity.class, intent).setup().get();
		waitUntil("the subjects", new Callable<Boolean>() {
			public Boolean call() {
				tap(recharge, R.id.tv_select_subject);
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
			}
		});
		ListView subjects = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		subjects.performItemClick(null, 3, 3);
		assertEquals("物理", ((TextView) recharge.findViewById(R.id.tv_select_subject)).getText().toString());

		type(recharge, R.id.et_input_answer_pwd, "card-0000");
		tap(recharge, R.id.btn_confirm);
		confirmDialog();
		waitForToast("答疑卡密码错误或已使用");

		type(recharge, R.id.et_input_answer_pwd, "card-3600");
		tap(recharge, R.id.btn_confirm);
		confirmDialog();
		Activity paid = AppDriver.waitForNext();
		assertTrue(paid instanceof PaySuccessActivity);
		assertEquals("充值成功", ((TextView) paid.findViewById(R.id.tv_success)).getText().toString());
		AnswerCardSubjectRequest subjectsRecharged = new AnswerCardSubjectRequest(pupilId());
		subjectsRecharged.run();
		assertEquals(Arrays.asList("物理"), subjectsRecharged.getSubjectNames());
	}

	private static void press(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void askATeacherWithTextAndVoice_withoutACardTheAppOffersTheRecharge() throws Exception {
		answers.addTopic(phone, "math", "一元二次方程", "t9/ask/1.jpg");
		Activity login = login();
		// the question card's "求讲" (QuestionTopicActivity.start) with the topic the app stored
		QuestionTopicActivity.start(login, storedTopic("t9/ask/1.jpg"));
		final Activity ask = AppDriver.next();
		type(ask, R.id.et_message, "第二问怎么做");
		tap(ask, R.id.btn_submit);
		waitUntil("the recharge prompt", new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog instanceof ThemeDialog && dialog.isShowing() && "未开通此学科答疑服务，是否充值".equals(
						((TextView) dialog.findViewById(R.id.theme_dialog_title)).getText().toString());
			}
		});
		confirmDialog();
		assertEquals("数学", waitForStart(AnswerFunctionActivity.class).getStringExtra("subjectName"));

		answers.addPrepaidCard("card-600", 600, 30);
		answers.recharge(phone, "card-600", "数学");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		View recorder = ask.findViewById(R.id.btn_recorder);
		press(recorder, MotionEvent.ACTION_DOWN);
		AppDriver.idle(3000);
		press(recorder, MotionEvent.ACTION_UP);
		assertEquals("语音 00:03", ((TextView) ask.findViewById(R.id.tv_record_time)).getText().toString());
		// what the microphone recorded (Robolectric's MediaRecorder writes no audio)
		Field recording = QuestionTopicActivity.class.getDeclaredField("recordFilePath");
		recording.setAccessible(true);
		FileOutputStream out = new FileOutputStream((String) recording.get(ask));
		out.write("#!AMR\n voice".getBytes("UTF-8"));
		out.close();
		tap(ask, R.id.btn_submit);
		waitForStart(AnswerDetailActivityNew.class);
		JSONObject question = answers.getQuestions(pupilId()).get(0);
		assertEquals("第二问怎么做", question.getString("message"));
		int voice = question.getIntValue("messageFileId");
		assertTrue(voice > 0);
		assertTrue(new File(Event.PATH_TOPIC_INFO_CACHE_DIR + voice + ".amr").isFile());
	}

	/** another pupil's question on the knowledge point, answered by a teacher with a micro-course */
	private void answeredElsewhere(String subjectType, String knowledgePoint, String subjectName) {
		String other = phone + "9";
		server.addPupil(other, "abc123", "八年级");
		int topic = answers.addTopic(other, subjectType, knowledgePoint, "t9/other/" + other + ".jpg");
		answers.addPrepaidCard("card-" + other, 600, 30);
		answers.recharge(other, "card-" + other, subjectName);
		int question = answers.ask(other, topic, null, 0).getJSONObject("data").getIntValue("questionId");
		answers.answer(question, 120, knowledgePoint + "讲解", "http://video.example/t9/" + other + ".mp4");
	}

	/** the pupil asks about his stored topic; returns the screen the app opens after it */
	private Intent ask(Activity from, String topicUrl) {
		QuestionTopicActivity.start(from, storedTopic(topicUrl));
		Activity ask = AppDriver.next();
		tap(ask, R.id.btn_submit);
		return waitForStart(AnswerDetailActivityNew.class);
	}

	@Test
	public void matchedAnswers_waitForATeacherOrWatchTheSimilarAnswers() {
		answeredElsewhere("math", "勾股定理", "数学");
		answers.addTopic(phone, "math", "勾股定理", "t9/match/1.jpg");
		answers.addPrepaidCard("card-match", 600, 30);
		answers.recharge(phone, "card-match", "数学");
		ask(login(), "t9/match/1.jpg");
		assertTrue(answers.getQuestions(pupilId()).get(0).getBooleanValue("isAutoMatch"));
		// the app starts AnswerService, which finds the similar answers and offers them
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(AnswerService.class, service).create().startCommand(0, 1);
		Intent dialog = waitForStart(SimilarityAnswerDialogActivity.class);
		Activity offer = Robolectric.buildActivity(SimilarityAnswerDialogActivity.class, dialog).setup().get();
		tap(offer, R.id.tv_waiting);
		waitForStart(AnswerDetailActivityNew.class);
		assertFalse(answers.getQuestions(pupilId()).get(0).getBooleanValue("isAutoMatch"));

		offer = Robolectric.buildActivity(SimilarityAnswerDialogActivity.class, dialog).setup().get();
		tap(offer, R.id.btn_look_mic);
		final Activity relevant = AppDriver.next();
		assertTrue(relevant instanceof RelevantAnswerActivity);
		final RecyclerView list = (RecyclerView) relevant.findViewById(R.id.rv_mic_list);
		waitUntil("the answers", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
			}
		});
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).findViewById(R.id.btn_immediately_look).performClick();
		Intent player = waitForStart(MediaPlayActivityForMicroCourse.class);
		assertTrue(player.getBooleanExtra(MediaPlayActivityForMicroCourse.EXTRA_SHOW_SATISFIED_WHEN_BACK, false));
		List<?> courses = (List<?>) player.getSerializableExtra("micro_infos");
		assertEquals("勾股定理讲解", ((MicroCourseInfo) courses.get(0)).title);
	}

	/** the screen the answer card opens for its first question */
	private Activity openFirstQuestion() {
		Activity card = openAnswerCard();
		final ListView list = (ListView) card.findViewById(R.id.lsv_answer_mic_list);
		waitUntil("the questions", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_topic_container).performClick();
		return AppDriver.next();
	}

	private static RecyclerView messages(final Activity detail, final int count) {
		final RecyclerView list = (RecyclerView) detail.findViewById(R.id.rv_mic_message_list);
		waitUntil(count + " messages", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getItemCount() == count;
			}
		});
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	@Test
	public void questionDetail_messagesVoiceAndAFollowUpQuestion() throws Exception {
		int topic = answers.addTopic(phone, "english", "定语从句", "t9/detail/1.jpg");
		answers.addPrepaidCard("card-detail", 900, 30);
		answers.recharge(phone, "card-detail", "英语");
		File voice = File.createTempFile("voice", ".amr");
		FileOutputStream out = new FileOutputStream(voice);
		out.write("#!AMR\n question".getBytes("UTF-8"));
		out.close();
		int voiceId = CommonUtils.uploadFileWithParams(voice, AppConfig.FILE_UPLOAD_URL, new HashMap<String, String>());
		int question = answers.ask(phone, topic, "which 还是 that", voiceId).getJSONObject("data").getIntValue("questionId");
		answers.answer(question, 240, "定语从句讲解", "http://video.example/t9/relative.mp4");
		login();

		Activity detail = openFirstQuestion();
		assertTrue(detail instanceof AnswerDetailActivityNew);
		RecyclerView list = messages(detail, 1);
		String estimate = answers.getQuestions(pupilId()).get(0).getString("estimatedTimes");
		assertTrue(estimate != null && hasText(detail.getWindow().getDecorView(), "老师正在解答，预计" + estimate + "完成"));
		View first = list.getChildAt(0);
		assertEquals("which 还是 that", ((TextView) first.findViewById(R.id.tv_answer_message)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_look_mic).getVisibility());
		final File cached = new File(Event.VOICE_CACHE_DIR + voiceId + ".amr");
		waitUntil("the voice downloaded", new Callable<Boolean>() {
			public Boolean call() {
				return cached.length() > 0;
			}
		});

		// 追问
		first.findViewById(R.id.btn_ask_again).performClick();
		Intent followUp = shadowOf(detail).getNextStartedActivityForResult().intent;
		Activity ask = Robolectric.buildActivity(QuestionTopicActivity.class, followUp).setup().get();
		type(ask, R.id.et_message, "还是不懂");
		tap(ask, R.id.btn_submit);
		waitUntil("the follow-up sent", new Callable<Boolean>() {
			public Boolean call() {
				return ask.isFinishing();
			}
		});
		shadowOf(detail).receiveResult(followUp, Activity.RESULT_OK, shadowOf(ask).getResultIntent());
		assertEquals("还是不懂", ((TextView) messages(detail, 2).getChildAt(1).findViewById(R.id.tv_answer_message))
				.getText().toString());
		// the follow-up is kept with the question: the detail shows both again
		assertEquals(2, messages(openFirstQuestion(), 2).getAdapter().getItemCount());
	}

	private static void check(Activity screen, int group, String option) {
		RadioGroup options = (RadioGroup) screen.findViewById(group);
		for (int i = 0; i < options.getChildCount(); i++) {
			if (option.equals(((RadioButton) options.getChildAt(i)).getText().toString())) {
				options.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no option " + option);
	}

	@Test
	public void complainAboutAnAnswerAndRateTheMicroCourse() {
		int topic = answers.addTopic(phone, "chemistry", "氧化还原", "t9/complaint/1.jpg");
		answers.addPrepaidCard("card-complaint", 900, 30);
		answers.recharge(phone, "card-complaint", "化学");
		int question = answers.ask(phone, topic, null, 0).getJSONObject("data").getIntValue("questionId");
		answers.answer(question, 180, "氧化还原讲解", "http://video.example/t9/redox.mp4");
		login();

		Activity detail = openFirstQuestion();
		View message = messages(detail, 1).getChildAt(0);
		message.findViewById(R.id.rl_complaint_container).performClick();
		Intent complain = shadowOf(detail).getNextStartedActivityForResult().intent;
		Activity complaint = Robolectric.buildActivity(ComplaintActivity.class, complain).setup().get();
		type(complaint, R.id.et_input_complaint_info, "讲得太快了");
		tap(complaint, R.id.btn_common);
		confirmDialog();
		final Activity sent = complaint;
		waitUntil("the complaint sent", new Callable<Boolean>() {
			public Boolean call() {
				return sent.isFinishing();
			}
		});
		shadowOf(detail).receiveResult(complain, Activity.RESULT_OK, shadowOf(complaint).getResultIntent());
		assertEquals("已投诉", ((TextView) messages(detail, 1).getChildAt(0).findViewById(R.id.tv_complaint)).getText()
				.toString());
		assertEquals("讲得太快了", answers.getQuestions(pupilId()).get(0).getString("complaint"));

		// back from the answer's micro-course the player asks for a rating (ComplaintMicActivity.start)
		PupilQuestionsRequest asked = new PupilQuestionsRequest(pupilId(), "化学");
		asked.run();
		ComplaintMicActivity.start(detail, asked.getTopics().get(0));
		Activity rating = AppDriver.next();
		check(rating, R.id.rg_appraise_one, "我完全懂了");
		check(rating, R.id.rg_appraise_two, "刚刚好");
		check(rating, R.id.rg_appraise_three, "照本宣科");
		tap(rating, R.id.btn_submit_appraise);
		waitForStart(ComplaintSuccessActivity.class);
		assertEquals(11, answers.getQuestions(pupilId()).get(0).getIntValue("totalevaluationValue"));
	}

	@Test
	public void myHelpRequests_detailAndRemoval_andTheHelpPages() {
		int answered = answers.addTopic(phone, "physics", "浮力", "t9/help/1.jpg");
		int waiting = answers.addTopic(phone, "physics", "压强", "t9/help/2.jpg");
		answers.addPrepaidCard("card-help", 600, 30);
		answers.recharge(phone, "card-help", "物理");
		answers.answer(answers.ask(phone, answered, null, 0).getJSONObject("data").getIntValue("questionId"), 60,
				"浮力讲解", "http://video.example/t9/buoyancy.mp4");
		Activity login = login();
		// asking a teacher also asks for help (QuestionTopicActivity sends UrgentHelpRequest)
		new UrgentHelpRequest(answered, 1).run();
		new UrgentHelpRequest(waiting, 1).run();

		// "Me" -> 我的求助
		final Activity help = launch(MyHelpActivity.class);
		final ListView list = (ListView) help.findViewById(R.id.help_topic_list);
		waitUntil("the help requests", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("02  浮力", ((TextView) first.findViewById(R.id.topic_knowledge_point_tv)).getText().toString());
		assertEquals("已有1条回复", ((TextView) first.findViewById(R.id.help_reply)).getText().toString());
		list.performItemClick(first, 0, 0);
		final Activity detail = AppDriver.next();
		waitUntil("the micro-courses", new Callable<Boolean>() {
			public Boolean call() {
				return "微课(1)".equals(((TextView) detail.findViewById(R.id.micro_course_count)).getText().toString());
			}
		});

		list.getAdapter().getView(1, null, list).findViewById(R.id.delete_help).performClick();
		confirmDialog();
		waitForToast("移除成功!");
		assertEquals(1, list.getAdapter().getCount());
		UrgentHelpRequest left = new UrgentHelpRequest(pupilId(), 2);
		left.run();
		assertEquals(answered, left.getHelpList().get(0).topicId);

		// "Me" -> 帮助: the two help pages
		HelpListActivity.start(login);
		Activity pages = AppDriver.next();
		ListView entries = (ListView) pages.findViewById(R.id.help_listview);
		entries.performItemClick(entries.getAdapter().getView(1, null, entries), 1, 1);
		Activity page = AppDriver.next();
		assertTrue(hasText(page.getWindow().getDecorView(), page.getString(R.string.help_concentrate_text)));
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void twoCardsMakeOneAnswerCard_aMonthLongerEach_andOverdrawnTimeShowsAsExceeded() {
		int topic = answers.addTopic(phone, "biology", "光合作用", "t9/cards/1.jpg");
		answers.addPrepaidCard("card-a", 600, 30);
		answers.addPrepaidCard("card-b", 600, 30);
		answers.recharge(phone, "card-a", "生物");
		answers.recharge(phone, "card-b", "生物");
		int question = answers.ask(phone, topic, null, 0).getJSONObject("data").getIntValue("questionId");
		answers.answer(question, 1500, "光合作用讲解", "http://video.example/t9/light.mp4");
		login();

		Activity card = openAnswerCard();
		waitForText(card, R.id.tv_answer_time, "已用时间 25:00，超出时间 05:00");
		Calendar deadline = Calendar.getInstance();
		deadline.add(Calendar.DAY_OF_MONTH, 30);
		deadline.add(Calendar.MONTH, 1);
		assertEquals("截止日期：" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(deadline.getTime()),
				((TextView) card.findViewById(R.id.tv_closing_date)).getText().toString());
	}

	/** waits until the homework list shows the number of rows */
	private static void waitForRows(final RecyclerView rows, final int count) {
		waitUntil(count + " homework", new Callable<Boolean>() {
			public Boolean call() {
				rows.measure(0, 0);
				rows.layout(0, 0, 480, 800);
				return rows.getChildCount() == count;
			}
		});
	}

	/** the list's homework -> 预览 -> 开始答题 */
	private static Activity startAnswering(RecyclerView rows) {
		waitForRows(rows, 1);
		rows.getChildAt(0).findViewById(R.id.ll_hw_container).performClick();
		final Activity detail = AppDriver.next();
		AppDriver.waitForHomeworkTopics(detail);
		tap(detail, R.id.btn_hw_preview);
		tap(AppDriver.next(), R.id.btn_start_answer);
		return AppDriver.next();
	}

	/** taps the option (A..G) on the page shown */
	private static void choose(final Activity answering, final int option) {
		waitUntil("the options", new Callable<Boolean>() {
			public Boolean call() {
				ViewPager pager = (ViewPager) answering.findViewById(R.id.view_pager);
				View shown = pager.getChildCount() == 0 ? null : pager.getChildAt(pager.getCurrentItem());
				if (shown == null) {
					return false;
				}
				RecyclerView options = (RecyclerView) shown.findViewById(R.id.item_recycler_view);
				options.measure(0, 0);
				options.layout(0, 0, 480, 100);
				return options.getChildCount() > option;
			}
		});
		ViewPager pager = (ViewPager) answering.findViewById(R.id.view_pager);
		RecyclerView options = (RecyclerView) pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.item_recycler_view);
		options.getChildAt(option).performClick();
	}

	@Test
	public void homeworkAnswering_choicesAreSubmittedOneByOne_thenTheHomework() {
		login();
		ReportPart homework = ReportPart.of(server);
		int hwId = homework.addHomework(pupilId(), "初二(1)班", "王老师", "练习", "数学", "", System.currentTimeMillis()
				+ 86400000L, "singleOption", "singleOption");
		// Me -> 学习菜单 -> 作业
		ViewPager tabs = (ViewPager) launch(HomeworkActivity.class).findViewById(R.id.viewpager);
		RecyclerView unsubmitted = (RecyclerView) ((Fragment) tabs.getAdapter().instantiateItem(tabs, 0)).getView()
				.findViewById(R.id.recycleView);
		Activity answering = startAnswering(unsubmitted);
		choose(answering, 1);
		tap(answering, R.id.btn_next_topic);
		waitForText(answering, R.id.tv_current_pos, "2/2");
		choose(answering, 0);
		choose(answering, 2);
		tap(answering, R.id.btn_next_topic);
		Activity check = AppDriver.waitForNext();
		assertTrue(check instanceof CheckAnswerActivity);
		JSONObject answered = homework.getHomeworkDone(pupilId(), hwId).getJSONObject("answers");
		assertEquals("B", answered.getJSONObject(String.valueOf(hwId + 1)).getString("textAnswer"));
		assertEquals("AC", answered.getJSONObject(String.valueOf(hwId + 2)).getString("textAnswer"));
		tap(check, R.id.btn_submit_hw);
		waitForToast("作业提交成功");
		assertTrue(homework.getHomeworkDone(pupilId(), hwId).getBooleanValue("submit"));
		waitForRows(unsubmitted, 0); // the list refreshes
	}
}
