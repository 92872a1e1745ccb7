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
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.AppPreferences;
import com.pridevio.cuotiben.R;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = TestClientApplication.class)
public class CourseTest {

	private static int pupils;
	private LoginServer server;
	private CoursePart courses;
	private String phone;

	@Before
	public void setUp() {
		server = AppDriver.server();
		courses = (CoursePart) part(CoursePart.class);
		AppDriver.grantStorage();
		AppPreferences.getInstance().setFirstLogin(false);
		phone = "1370000" + String.format("%04d", ++pupils);
		server.addPupil(phone, "abc123", "八年级");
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

	/** the texts of the list's rows (the given text view in each) */
	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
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
		ListView rows = (ListView) list.findViewById(R.id.micro_course_list);
		waitForRows(rows, 5);
		assertEquals("微课7", rows(rows, R.id.video_title).get(0));
		list.onLoadMore();
		waitForRows(rows, 7);
		assertEquals("微课1", rows(rows, R.id.video_title).get(6));
		list.onRefresh();
		waitForRows(rows, 5);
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

		results.performItemClick(null, 0, 0);
		Activity filter = AppDriver.next();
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
}
