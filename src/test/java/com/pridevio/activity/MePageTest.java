package com.pridevio.activity;

import static com.pridevio.activity.AppDriver.launch;
import static com.pridevio.activity.AppDriver.tap;
import static com.pridevio.activity.AppDriver.type;
import static com.pridevio.activity.AppDriver.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.UserInfoFragmet;
import com.pridevio.server.LoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Me page (UserInfoFragmet), the main screen's last tab: each entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestClientApplication.class)
public class MePageTest {

	/** the simple class name of the screen the app started, null if none */
	private static String next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void theMeTabShowsTheProfileHeader_andEachEntryAndFunctionOpensItsScreen() {
		LoginServer server = AppDriver.server();
		AppDriver.grantStorage();
		server.addPupil("13800001601", "abc123", "七年级");
		Activity login = launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, "13800001601");
		type(login, R.id.et_password, "abc123");
		tap(login, R.id.btn_login);
		MainActivity main = (MainActivity) waitForNext();

		tap(main, R.id.main_tab_me);
		UserInfoFragmet me = (UserInfoFragmet) main.getFragmentById(R.id.main_tab_me);
		assertTrue(me.isVisible());
		View page = me.getView();
		int[] entries = {R.id.user_basic_info_layout, R.id.micro_course, R.id.my_help, R.id.message_box,
				R.id.learn_menu, R.id.my_class};
		String[] screens = {"PersonalPageActivity", "MicroCourseListActivity", "MyHelpActivity", "TeamListActivity",
				"HomeworkActivity", "MyClassListActivity"};
		for (int i = 0; i < entries.length; i++) {
			page.findViewById(entries[i]).performClick();
			assertEquals(screens[i], next());
		}

		RecyclerView functions = (RecyclerView) page.findViewById(R.id.recycler_function_list);
		functions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		functions.layout(0, 0, 480, functions.getMeasuredHeight());
		String[] grid = {"MyOrderActivity", "ActiveListActivity", "ReportClassListActivity", "SchoolListActivity",
				"DownloadActivity", "StudyModeActivity", "MyCollectionClassActivity", "DraftActivity", null,
				"HelpListActivity"};
		for (int i = 0; i < grid.length; i++) {
			functions.findViewHolderForAdapterPosition(i).itemView.performClick();
			assertEquals("function " + i, grid[i], next());
		}
	}
}
