package com.pridevio.activity;

import static com.pridevio.activity.AppDriver.launch;
import static com.pridevio.activity.AppDriver.tap;
import static com.pridevio.activity.AppDriver.type;
import static com.pridevio.activity.AppDriver.waitForNext;
import static com.pridevio.activity.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pridevio.common.AppConfig;
import com.pridevio.cuotiben.wxapi.WXPayEntryActivity;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.ChargeClass;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.player.MediaPlayActivity;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.view.ScoreDialog;
import com.pridevio.view.SwipeRefreshLayout;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.server.AccountPart;
import com.pridevio.server.CoursePart;
import com.pridevio.server.LoginServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestClientApplication.class)
public class CourseTest {

	private static int pupils;
	private LoginServer server;
	private CoursePart courses;
	private String phone;
	private int pupilId;

	@Before
	public void setUp() {
		server = AppDriver.server();
		courses = (CoursePart) part(CoursePart.class);
		AppDriver.grantStorage();
		AppPreferences.getInstance().setFirstLogin(false);
		phone = "1370000" + String.format("%04d", ++pupils);
		pupilId = server.addPupil(phone, "abc123", "八年级");
		Activity login = launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, phone);
		type(login, R.id.et_password, "abc123");
		tap(login, R.id.btn_login);
		assertTrue(waitForNext() instanceof MainActivity);
	}

	private Object part(Class<?> type) {
		try {
			java.lang.reflect.Field parts = LoginServer.class.getDeclaredField("parts");
			parts.setAccessible(true);
			for (Object part : (List<?>) parts.get(server)) {
				if (type.isInstance(part)) {
					return part;
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no " + type);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** the texts of the list's rows (the given text view in each; headers have none) */
	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	private static void waitForRows(final ListView list, final int count) {
		waitUntil(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void theMicroCourseLibraryListsTheCoursesSentToThePupil_pageByPage() {
		for (int i = 1; i <= 7; i++) {
			courses.addCourse("王老师", "微课" + i, "数学", "一元一次方程", "v" + i, 0, phone);
		}
		courses.addCourse("王老师", "别人的微课", "数学", "一元一次方程", "v", 0);
		MicroCourseListActivity list = start(MicroCourseListActivity.class, new Intent());
		final ListView rows = (ListView) list.findViewById(R.id.micro_course_list);
		waitForRows(rows, 5);
		assertEquals("微课7", rows(rows, R.id.video_title).get(0));
		AppDriver.idle(500); // the list is laid out
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.findViewById(R.id.swipe_container);
		waitUntil("the next page, at the end of the list", new Callable<Boolean>() {
			public Boolean call() {
				if (!refresh.isLoading()) { // the page asked for is shown before the list is dragged again
					drag(refresh, 330, 0);
				}
				return rows.getAdapter().getCount() == 7 && !refresh.isLoading();
			}
		});
		assertEquals("微课1", rows(rows, R.id.video_title).get(6));
		waitUntil("the spinner, pulled down at the top of the list", new Callable<Boolean>() {
			public Boolean call() {
				drag(refresh, 10, 330);
				return refresh.isRefreshing();
			}
		});
		// what the spinner calls once it has come down (its View.onAnimationEnd, which Robolectric leaves out)
		list.onRefresh();
		waitForRows(rows, 5);
	}

	/** the finger moves down the screen from one height to the other, as a drag does */
	private static void drag(View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
			AppDriver.idle(10);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void theLibrarySearchCountsCoursesBySubjectAndKnowledgePoint_andListsThoseOfTheChosenPoints() {
		courses.addCourse("王老师", "方程一", "数学", "一元一次方程", "v", 0, phone);
		courses.addCourse("王老师", "方程二", "数学", "一元一次方程,二元一次方程", "v", 0, phone);
		courses.addCourse("王老师", "三角形", "数学", "三角形", "v", 0, phone);
		courses.addCourse("李老师", "时态", "英语", "一般现在时", "v", 0, phone);
		MicroCourseListActivity list = start(MicroCourseListActivity.class, new Intent());
		tap(list, R.id.btn_search_content);
		Activity search = AppDriver.next();
		ListView results = (ListView) search.findViewById(R.id.lsv_micro_course);
		waitForRows(results, 2);
		assertEquals(java.util.Arrays.asList("数学", "英语"), rows(results, R.id.item_subject));
		assertEquals("3", rows(results, R.id.item_mic_number).get(0).replaceAll("\\D", ""));

		type(search, R.id.et_search_by_keyword, "时态"); // a row tapped before the keyword's reply is still a subject
		results.performItemClick(null, 0, 0);
		Activity filter = AppDriver.next();
		waitForRows(results, 1);
		assertEquals("数学", filter.getIntent().getStringExtra("currentSubject"));
		ListView points = (ListView) filter.findViewById(R.id.lsv_knowledge);
		waitForRows(points, 3);
		assertEquals(java.util.Arrays.asList("一元一次方程", "三角形", "二元一次方程"), rows(points, R.id.item_subject));
		points.performItemClick(null, 2, 2);
		tap(filter, R.id.btn_common);
		shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(filter).getResultIntent());
		waitForRows(results, 1);
		assertEquals("方程二", rows(results, R.id.video_title).get(0));
	}

	/** the player's surface is shown, as the device would show it */
	private static void showSurface(Activity player) {
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.playerSurfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	/** the device can decode the file the server serves at the address */
	private static String decodable(String url, int millis) throws Exception {
		java.io.InputStream in = new java.net.URL(url).openStream();
		in.close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 0));
		return url;
	}

	private static MediaPlayer mediaPlayer(Activity player) throws Exception {
		return mediaPlayer(player, MediaPlayActivityForMicroCourse.class);
	}

	private static MediaPlayer mediaPlayer(Activity player, Class<?> type) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField("videoPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(player);
	}

	@Test
	public void aCourseOpenedFromTheLibraryPlaysItsVideoFromTheServer_andIsScoredAtTheEnd() throws Exception {
		String videoId = courses.addVideo("一段视频".getBytes("UTF-8"));
		courses.addTeacher("王老师", "育英中学", "耐心");
		final int id = courses.addCourse("王老师", "方程的解法", "数学", "一元一次方程", videoId, 0, phone);
		String url = decodable(AppConfig.FILE_URL + "?file_id=" + videoId, 3000);
		MicroCourseListActivity list = start(MicroCourseListActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.micro_course_list);
		waitForRows(rows, 1);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		final Activity player = AppDriver.next();
		showSurface(player);
		AppDriver.idle(300);
		final MediaPlayer media = mediaPlayer(player);
		waitUntil("the video to play", new Callable<Boolean>() {
			public Boolean call() {
				return media.isPlaying();
			}
		});
		assertEquals(DataSource.toDataSource(url), shadowOf(media).getDataSource());
		AppDriver.idle(3000);
		waitUntil("the score dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof ScoreDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog score = ShadowDialog.getLatestDialog();
		((RatingBar) find(score.getWindow().getDecorView(), RatingBar.class)).setRating(4);
		((Button) find(score.getWindow().getDecorView(), Button.class)).performClick();
		waitUntil("the score on the server", new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(4).equals(courses.getScore(id, pupilId));
			}
		});
		assertEquals("王老师", ((TextView) player.findViewById(R.id.course_create_name)).getText().toString());
		assertEquals("育英中学", ((TextView) player.findViewById(R.id.course_creater_school)).getText().toString());

		type(player, R.id.edit_tag_et, "讲得很清楚");
		tap(player, R.id.btn_send_message);
		waitUntil("the comment on the server", new Callable<Boolean>() {
			public Boolean call() {
				return courses.getComments(id).contains("讲得很清楚");
			}
		});
		final ListView comments = (ListView) player.findViewById(R.id.scroll);
		waitUntil("the comment in the list", new Callable<Boolean>() {
			public Boolean call() {
				return rows(comments, R.id.message_content).contains("讲得很清楚");
			}
		});

		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Activity again = AppDriver.next();
		AppDriver.idle(300);
		final ListView listed = (ListView) again.findViewById(R.id.scroll);
		waitUntil("the comment listed from the server", new Callable<Boolean>() {
			public Boolean call() {
				return rows(listed, R.id.message_content).contains("讲得很清楚");
			}
		});
	}

	@Test
	public void aCourseVideoThatCannotBeOpenedShowsTheErrorAndClosesThePlayer() {
		courses.addCourse("王老师", "坏视频", "数学", "三角形", "ccvideo-missing", 0, phone);
		MicroCourseListActivity list = start(MicroCourseListActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.micro_course_list);
		waitForRows(rows, 1);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		final Activity player = AppDriver.next();
		AppDriver.idle(300);
		waitUntil("the error", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("无法播放此视频，请检查视频状态", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the player closed", new Callable<Boolean>() {
			public Boolean call() {
				return player.isFinishing();
			}
		});
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** taps the button or list row with the text in the dialog shown last */
	private static void tapInDialog(String text) {
		View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		View button = findText(decor, text);
		ListView list = (ListView) find(decor, ListView.class);
		if (button == null && list != null) {
			int row = 0;
			while (row < list.getAdapter().getCount()
					&& !text.equals(((TextView) list.getAdapter().getView(row, null, list)).getText().toString())) {
				row++;
			}
			assertTrue("no " + text, row < list.getAdapter().getCount());
			list.performItemClick(null, row, row);
			return;
		}
		assertTrue("no " + text, button != null);
		button.performClick();
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aPupilDeletesACourseFromThePlayer_andTheLibraryNoLongerListsIt() {
		courses.addCourse("王老师", "留下的微课", "数学", "三角形", "v1", 0, phone);
		final int id = courses.addCourse("王老师", "删除的微课", "数学", "三角形", "v2", 0, phone);
		MicroCourseListActivity list = start(MicroCourseListActivity.class, new Intent());
		final ListView rows = (ListView) list.findViewById(R.id.micro_course_list);
		waitForRows(rows, 2);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		final Activity player = AppDriver.next();
		AppDriver.idle(300);
		waitUntil("the course shown", new Callable<Boolean>() {
			public Boolean call() {
				return "王老师".equals(((TextView) player.findViewById(R.id.course_create_name)).getText().toString());
			}
		});
		tap(player, R.id.message_board_bottom_delete);
		tapInDialog("确定");
		waitUntil("the course deleted", new Callable<Boolean>() {
			public Boolean call() {
				return courses.isDeleted(id, pupilId);
			}
		});
		AppDriver.idle(100);
		tap(player, R.id.backPlayList);
		assertTrue(player.isFinishing());
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(player).getResultCode(),
				shadowOf(player).getResultIntent());
		waitForRows(rows, 1);
		assertEquals(java.util.Arrays.asList("留下的微课"), rows(rows, R.id.video_title));
	}

	@Test
	public void aCourseWatchedForAComplaintAsksForNoScore_andGoesOnToTheComplaint() throws Exception {
		String videoId = courses.addVideo("视频".getBytes("UTF-8"));
		int id = courses.addCourse("王老师", "答疑微课", "数学", "三角形", videoId, 0, phone);
		decodable(AppConfig.FILE_URL + "?file_id=" + videoId, 2000);
		MicroCourseInfo course = new MicroCourseInfo();
		course.courseId = id;
		course.videoIds = videoId;
		course.title = "答疑微课";
		course.description = "";
		CreateTopicInfo topic = new CreateTopicInfo();
		topic.questionId = 7;
		MediaPlayActivityForMicroCourse.start(RuntimeEnvironment.getApplication(), topic, id, java.util.Arrays.asList(course), true);
		Activity player = AppDriver.next();
		showSurface(player);
		AppDriver.idle(300);
		final MediaPlayer media = mediaPlayer(player);
		waitUntil("the video to play", new Callable<Boolean>() {
			public Boolean call() {
				return media.isPlaying();
			}
		});
		AppDriver.idle(2000);
		Thread.sleep(1500); // the player checks its progress every second
		AppDriver.idle(100);
		assertFalse(ShadowDialog.getLatestDialog() instanceof ScoreDialog);
		player.onBackPressed();
		Activity complaint = AppDriver.next();
		assertTrue(complaint instanceof ComplaintMicActivity);
		CreateTopicInfo sent = (CreateTopicInfo) complaint.getIntent().getSerializableExtra("topicInfo");
		assertEquals(7, sent.questionId);
		assertEquals(pupilId, sent.pupilId);
	}

	/** the list of the fragment shown on the pager's page */
	private static ListView pageList(Activity screen, int pagerId, int page, int listId) {
		ViewPager pager = (ViewPager) screen.findViewById(pagerId);
		pager.setCurrentItem(page);
		AppDriver.idle(100);
		android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) pager.getAdapter()
				.instantiateItem(pager, page);
		return (ListView) fragment.getView().findViewById(listId);
	}

	@Test
	public void aClassListsItsOwnMicroCourses_andTodaysCoursesAreListedBySubject() {
		courses.addCourse("王老师", "班级微课", "数学", "三角形", "v1", 5, phone);
		courses.addCourse("李老师", "别班微课", "英语", "时态", "v2", 6, phone);
		MyClassActivity myClass = start(MyClassActivity.class, new Intent().putExtra("classId", 5));
		final ListView classCourses = pageList(myClass, R.id.my_class_view_pager, 0, R.id.video_course_list);
		waitForRows(classCourses, 1);
		assertEquals("班级微课", rows(classCourses, R.id.video_title).get(0));
		classCourses.performItemClick(classCourses.getAdapter().getView(0, null, classCourses), 0, 0);
		Activity player = AppDriver.next();
		assertEquals(5, player.getIntent().getIntExtra("class_id", 0));

		final TodayMicroCourseActivity today = start(TodayMicroCourseActivity.class, new Intent());
		waitUntil("the subjects", new Callable<Boolean>() {
			public Boolean call() {
				ViewPager pager = (ViewPager) today.findViewById(R.id.my_class_view_pager);
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
			}
		});
		ListView all = pageList(today, R.id.my_class_view_pager, 0, R.id.video_course_list);
		assertEquals(java.util.Arrays.asList("别班微课", "班级微课"), rows(all, R.id.video_title));
		ListView english = pageList(today, R.id.my_class_view_pager, 1, R.id.video_course_list);
		assertEquals(java.util.Arrays.asList("别班微课"), rows(english, R.id.video_title));
	}

	private static CreateTopicInfo topic(int pupilId, String subjectType, String knowledgePoint, long createTime) {
		CreateTopicInfo topic = new CreateTopicInfo();
		topic.pupilId = pupilId;
		topic.mSubjectType = subjectType;
		topic.mKnowledgePoint = knowledgePoint;
		topic.mTopicCategory = "singleOption";
		topic.mTopUrlKey = "topic" + createTime;
		topic.mCreateTime = createTime;
		topic.mLastModify = createTime;
		return topic;
	}

	@Test
	public void theTvSchoolCountsThePupilsTopics_andRecommendsTheLecturesOnTheirKnowledgePoints() {
		courses.addLecture("八年级", "math", "勾股定理", "勾股定理的证明");
		courses.addLecture("八年级", "math", "因式分解", "因式分解的方法");
		courses.addLecture("七年级", "math", "勾股定理", "七年级的讲座");
		TopicLoader topics = ClientApplication.getInstance().getSessionManager();
		long now = System.currentTimeMillis();
		topics.save(RuntimeEnvironment.getApplication(), topic(pupilId, "math", "勾股定理", now - 60000));
		topics.save(RuntimeEnvironment.getApplication(), topic(pupilId, "math", "三角形", now - 120000));
		final TVSchoolActivity tv = start(TVSchoolActivity.class, new Intent());
		final ListView lectures = (ListView) tv.findViewById(R.id.school_listview);
		waitForRows(lectures, 1);
		assertEquals(java.util.Arrays.asList("勾股定理的证明"), rows(lectures, R.id.title_tv));
		waitUntil("the counts", new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(((TextView) tv.findViewById(R.id.school_total_count_tv)).getText().toString());
			}
		});
	}

	@Test
	public void aDownloadedVideoIsListedAndPlayedFromTheDevice_andTheCoursePlayerPrefersIt() throws Exception {
		String videoId = courses.addVideo("云端视频".getBytes("UTF-8"));
		courses.addCourse("王老师", "下载过的微课", "数学", "三角形", videoId, 0, phone);
		java.io.File dir = new java.io.File(Event.PATH_VIDEOS_DIR);
		dir.mkdirs();
		java.io.File file = new java.io.File(dir, videoId + ".mp4");
		java.nio.file.Files.write(file.toPath(), "本地视频".getBytes("UTF-8"));
		final String path = file.getAbsolutePath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));

		DownloadActivity downloads = start(DownloadActivity.class, new Intent().putExtra("isShowDownList", true));
		ListView list = (ListView) downloads.findViewById(R.id.download_list);
		assertEquals(java.util.Arrays.asList(videoId + ".mp4"), rows(list, android.R.id.text1));
		list.performItemClick(null, 0, 0);
		final Activity local = AppDriver.next();
		final MediaPlayer localMedia = mediaPlayer(local, MediaPlayActivity.class);
		waitUntil("the local video to play", new Callable<Boolean>() {
			public Boolean call() {
				return localMedia.isPlaying();
			}
		});
		assertEquals(DataSource.toDataSource(path), shadowOf(localMedia).getDataSource());

		MicroCourseListActivity library = start(MicroCourseListActivity.class, new Intent());
		ListView rows = (ListView) library.findViewById(R.id.micro_course_list);
		waitForRows(rows, 1);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Activity player = AppDriver.next();
		showSurface(player);
		AppDriver.idle(300);
		final MediaPlayer media = mediaPlayer(player, MediaPlayActivityForMicroCourse.class);
		waitUntil("the course to play", new Callable<Boolean>() {
			public Boolean call() {
				return media.isPlaying();
			}
		});
		assertEquals(DataSource.toDataSource(path), shadowOf(media).getDataSource());

		// the app goes to the background and back: the surface is made again and the file plays on
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.playerSurfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
		assertFalse(media.isPlaying());
		showSurface(player);
		waitUntil("the course to play again", new Callable<Boolean>() {
			public Boolean call() {
				return media.isPlaying();
			}
		});
		assertEquals(DataSource.toDataSource(path), shadowOf(media).getDataSource());
	}

	@Test
	public void aPupilJoinsAPublicClassFromTheList_watchesItsCourse_andQuitsIt() throws Exception {
		int teacher = courses.addTeacher("赵老师", "实验学校", "讲解细致");
		String intro = courses.addVideo("老师介绍".getBytes("UTF-8"));
		courses.setVideoCover(intro, "封面".getBytes("UTF-8"));
		courses.setTeacherVideo(teacher, intro);
		String introUrl = decodable(AppConfig.FILE_URL + "?file_id=" + intro, 3000);
		int course = courses.addCourse("赵老师", "公开课第一讲", "物理", "力", "v1", 0);
		final int open = courses.addPublicClass(teacher, "物理公开课", "第二中学", course);
		ActiveListActivity.start(RuntimeEnvironment.getApplication(), false);
		Activity classes = AppDriver.next();
		AppDriver.idle(100);
		ListView list = pageList(classes, R.id.my_class_view_pager, 0, R.id.find_class_listview);
		waitForRows(list, 1);
		assertEquals("物理公开课", rows(list, R.id.class_name).get(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final Activity detail = AppDriver.next();
		waitUntil("the teacher", new Callable<Boolean>() {
			public Boolean call() {
				return "赵老师".equals(((TextView) detail.findViewById(R.id.class_name)).getText().toString());
			}
		});
		assertEquals("讲解细致", ((TextView) detail.findViewById(R.id.teacher_feature_content)).getText().toString());
		waitUntil("the teacher's video", new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.video_thumbnail_frame_layout).getVisibility() == View.VISIBLE;
			}
		});
		tap(detail, R.id.video_thumbnail_frame_layout);
		Activity introPlayer = AppDriver.next();
		final MediaPlayer introMedia = mediaPlayer(introPlayer, MediaPlayActivity.class);
		waitUntil("the teacher's video to play", new Callable<Boolean>() {
			public Boolean call() {
				return introMedia.isPlaying();
			}
		});
		assertEquals(DataSource.toDataSource(introUrl), shadowOf(introMedia).getDataSource());

		tap(detail, R.id.preview_public_class_join_public);
		waitUntil("joined on the server", new Callable<Boolean>() {
			public Boolean call() {
				return courses.isInPublicClass(open, pupilId);
			}
		});
		waitUntil("the join shown", new Callable<Boolean>() {
			public Boolean call() {
				return "查看公开课".equals(((TextView) detail.findViewById(R.id.preview_public_class_join_public)).getText().toString());
			}
		});
		tap(detail, R.id.preview_public_class_join_public);
		Activity player = AppDriver.next();
		assertTrue(player instanceof MediaPlayActivityForMicroCourse);
		assertEquals(course, player.getIntent().getIntExtra("course_id", 0));

		tap(detail, R.id.btn_common);
		tapInDialog("退出公开课");
		tapInDialog("确定");
		waitUntil("quit on the server", new Callable<Boolean>() {
			public Boolean call() {
				return !courses.isInPublicClass(open, pupilId);
			}
		});
	}

	@Test
	public void aPupilOpensAFeeClassFromTheList_collectsIt_findsItInTheCollection_andGoesOnToPay() {
		AccountPart.of(server).addSchool(new JSONObject().fluentPut("name", "实验学校").fluentPut("introductions", "寄宿制学校"));
		int teacher = courses.addTeacher("钱老师", "实验学校", "因材施教");
		final int feeClass = courses.addFeeClass(teacher, "暑期数学班", 120000, 30);
		courses.addFeeClass(teacher, "暑期英语班", 90000, 30);
		ChargeClassActivity classes = start(ChargeClassActivity.class, new Intent());
		final ListView all = pageList(classes, R.id.view_pager_charge_list, 0, R.id.charge_class_listview);
		waitUntil("the classes", new Callable<Boolean>() {
			public Boolean call() {
				return rows(all, R.id.class_name).containsAll(java.util.Arrays.asList("暑期数学班", "暑期英语班"));
			}
		});
		int row = rows(all, R.id.class_name).indexOf("暑期数学班");
		assertEquals("¥1200.0", rows(all, R.id.tv_charge_detail_price).get(row));
		all.performItemClick(null, row, row);
		final Activity detail = AppDriver.next();
		assertEquals("暑期数学班", ((TextView) detail.findViewById(R.id.tv_class_title)).getText().toString());
		waitUntil("the teacher", new Callable<Boolean>() {
			public Boolean call() {
				return "钱老师".equals(((TextView) detail.findViewById(R.id.tv_teacher_name)).getText().toString());
			}
		});

		tap(detail, R.id.tv_look_school_info);
		final Activity school = AppDriver.next();
		waitUntil("the class's school", new Callable<Boolean>() {
			public Boolean call() {
				return "实验学校".equals(((TextView) school.findViewById(R.id.preview_school_home_page_name)).getText().toString());
			}
		});

		tap(detail, R.id.tv_collection);
		waitUntil("collected on the server and shown", new Callable<Boolean>() {
			public Boolean call() {
				android.graphics.drawable.Drawable icon = ((TextView) detail.findViewById(R.id.tv_collection)).getCompoundDrawables()[1];
				return courses.isCollected(feeClass, pupilId) && icon != null
						&& shadowOf(icon).getCreatedFromResId() == R.drawable.collect_pay_class_selected;
			}
		});
		tap(detail, R.id.btn_pay_order);
		Activity pay = AppDriver.next();
		assertTrue(pay instanceof PayOrderActivity);
		assertEquals(feeClass, ((ChargeClass) pay.getIntent().getSerializableExtra("chargeClass")).getId());
		tap(pay, R.id.btn_pay_wechat);
		assertTrue(waitForNext() instanceof WXPayEntryActivity); // unpaid
		// Me -> 我的订单: the order for the class
		final RecyclerView orders = (RecyclerView) ((FragmentActivity) launch(MyOrderActivity.class))
				.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_order_list);
		waitUntil("the order", new Callable<Boolean>() {
			public Boolean call() {
				orders.measure(0, 0);
				orders.layout(0, 0, 480, 800);
				return orders.getChildCount() == 1;
			}
		});
		assertEquals("暑期数学班", ((TextView) orders.getChildAt(0).findViewById(R.id.tv_order_class_name)).getText().toString());
		assertEquals("￥1200.0", ((TextView) orders.getChildAt(0).findViewById(R.id.tv_order_price)).getText().toString());
		detail.onBackPressed();
		shadowOf(classes).receiveResult(shadowOf(classes).getNextStartedActivityForResult().intent,
				shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(java.util.Arrays.asList("已收藏"), visibleCollectedMarks(all));

		MyCollectionClassActivity collection = start(MyCollectionClassActivity.class, new Intent());
		AppDriver.idle(100);
		ListView collected = (ListView) collection.findViewById(R.id.charge_class_listview);
		waitForRows(collected, 1);
		assertEquals("暑期数学班", rows(collected, R.id.class_name).get(0));
	}

	private static List<String> visibleCollectedMarks(ListView list) {
		List<String> marks = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView mark = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_collection);
			if (mark.getVisibility() == View.VISIBLE) {
				marks.add(mark.getText().toString());
			}
		}
		return marks;
	}

	@Test
	public void theFeeClassPreviewShowsTheTeacherAndTheEnrolledPupils() {
		server.addPupil("13600000001", "abc123", "八年级");
		server.addPupil("13600000002", "abc123", "八年级");
		int teacher = courses.addTeacher("孙老师", "实验学校", "循循善诱");
		ChargeClass feeClass = new ChargeClass();
		feeClass.setId(courses.addFeeClass(teacher, "物理竞赛班", 50000, 20, "13600000001", "13600000002"));
		feeClass.setName("物理竞赛班");
		feeClass.setIntroductionUserId(teacher);
		PreviewFeeClassActivity.startDetail(RuntimeEnvironment.getApplication(), feeClass);
		final Activity preview = AppDriver.next();
		assertEquals("物理竞赛班", ((TextView) preview.findViewById(R.id.preview_fee_class_name)).getText().toString());
		waitUntil("the pupils and the teacher", new Callable<Boolean>() {
			public Boolean call() {
				return "已有2名学生报名".equals(((TextView) preview.findViewById(R.id.preview_public_class_stu_count)).getText()
						.toString()) && "循循善诱".equals(((TextView) preview.findViewById(R.id.teacher_feature_content))
						.getText().toString());
			}
		});
	}
}
