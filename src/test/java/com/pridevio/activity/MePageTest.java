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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.UserInfoFragmet;
import com.pridevio.server.AccountPart;
import com.pridevio.server.LoginServer;

import java.util.concurrent.Callable;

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

	private static MainActivity login(String phone) {
		Activity login = launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, phone);
		type(login, R.id.et_password, "abc123");
		tap(login, R.id.btn_login);
		return (MainActivity) waitForNext();
	}

	@Test
	public void theMeTabShowsTheProfileHeader_andEachEntryAndFunctionOpensItsScreen() {
		AppDriver.server().addPupil("13800001601", "abc123", "七年级");
		AppDriver.grantStorage();
		MainActivity main = login("13800001601");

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

	@Test
	public void myClassesListsTheClassesJoined_andOneOpensItsPages() {
		LoginServer server = AppDriver.server();
		AppDriver.grantStorage();
		server.addPupil("13800001602", "abc123", "七年级");
		AccountPart accounts = AccountPart.of(server);
		accounts.addClass("初一(2)班", "七年级", 9, "李老师", "数学");
		int classId = accounts.addClass("初一(3)班", "七年级", 9, "李老师", "数学");
		accounts.joinClass(classId, "13800001602");
		MainActivity main = login("13800001602");
		tap(main, R.id.main_tab_me);
		((UserInfoFragmet) main.getFragmentById(R.id.main_tab_me)).getView().findViewById(R.id.my_class).performClick();
		Activity classes = AppDriver.next();
		final ListView list = (ListView) classes.findViewById(R.id.simple_list);
		AppDriver.waitUntil("my class", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("初一(3)班", list.getAdapter().getItem(0).toString());
		list.performItemClick(null, 0, 0);
		Activity myClass = AppDriver.next();
		assertTrue(myClass instanceof MyClassActivity);
		assertEquals(classId, ((MyClassActivity) myClass).getClassId());

		// the class's message board: a message the pupil leaves is kept for the class and listed
		((EditText) myClass.findViewById(R.id.edit_tag_et)).setText("老师好");
		myClass.findViewById(R.id.btn_send_message).performClick();
		final ListView board = (ListView) myClass.findViewById(R.id.message_board_listview);
		AppDriver.waitUntil("the message on the board", new Callable<Boolean>() {
			public Boolean call() {
				return board.getAdapter().getCount() == 1;
			}
		});
		assertEquals("老师好", ((TextView) board.getAdapter().getView(0, null, board).findViewById(R.id.message_content))
				.getText().toString());
	}
}
