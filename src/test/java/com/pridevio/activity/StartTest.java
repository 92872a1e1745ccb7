package com.pridevio.activity;

import static com.pridevio.activity.AppDriver.idle;
import static com.pridevio.activity.AppDriver.launch;
import static com.pridevio.activity.AppDriver.next;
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
import android.view.View;
import android.widget.ListView;

import com.pridevio.common.AppPreferences;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.server.LoginServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestClientApplication.class)
public class StartTest {

	private LoginServer server;

	@Before
	public void setUp() {
		server = AppDriver.server();
		AppDriver.grantStorage();
	}

	private UserInfo loggedInUser() {
		return ClientApplication.getInstance().getSessionManager().getLoginedUser(ClientApplication.getInstance());
	}

	private void getCode(final Activity screen, int button, final String phone) {
		tap(screen, button);
		waitUntil("the code for " + phone, new Callable<Boolean>() {
			public Boolean call() {
				return server.getLastCode(phone) != null;
			}
		});
	}

	private void waitForToast(final String text) {
		waitUntil("the toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private Activity loginWithPassword(String account, String password) {
		Activity login = launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, account);
		type(login, R.id.et_password, password);
		tap(login, R.id.btn_login);
		return login;
	}

	@Test
	public void firstLaunchShowsTheGuideThenTheMainScreen_andTheNextLaunchSkipsIt() {
		launch(SplashActivity.class);
		idle(1500);
		Activity guide = next();
		assertTrue(guide instanceof GuideActivity);
		AppDriver.tapThroughGuide(guide);
		assertTrue(next() instanceof MainActivity);
		assertTrue(guide.isFinishing());

		launch(SplashActivity.class);
		idle(1500);
		assertTrue(next() instanceof MainActivity);
	}

	@Test
	public void codeLoginOpensTheMainScreen_andAWrongCodeShowsTheError() {
		String phone = "13800000001";
		server.addPupil(phone, "abc123", "七年级");
		Activity login = launch(LoginActivity.class);
		type(login, R.id.et_phone_number, phone);
		getCode(login, R.id.btn_get_code, phone);
		type(login, R.id.et_input_code, server.getLastCode(phone) + "9");
		tap(login, R.id.btn_login);
		waitForToast("验证码错误");

		type(login, R.id.et_input_code, server.getLastCode(phone));
		tap(login, R.id.btn_login);
		assertTrue(waitForNext() instanceof MainActivity);
		assertEquals(phone, loggedInUser().pupilPhoneNumber);
		assertEquals("七年级", loggedInUser().grade);
	}

	@Test
	public void passwordLoginOpensTheMainScreen_aWrongPasswordShowsTheError_andTheNextStartGoesStraightToIt() {
		String phone = "13800000002";
		server.addPupil(phone, "abc123", "高一");
		AppPreferences.getInstance().setFirstLogin(false);
		Activity login = loginWithPassword(phone, "abc124");
		waitForToast("用户名或密码错误");
		assertEquals(null, loggedInUser());

		type(login, R.id.et_password, "abc123");
		tap(login, R.id.btn_login);
		assertTrue(waitForNext() instanceof MainActivity);
		assertEquals(phone, loggedInUser().pupilUsername);

		launch(SplashActivity.class);
		idle(1500);
		assertTrue(next() instanceof MainActivity);
	}

	@Test
	public void aNewPupilSetsAPasswordAndAGradeBeforeTheMainScreen() {
		String phone = "13800000003";
		Activity login = launch(LoginActivity.class);
		type(login, R.id.et_phone_number, phone);
		getCode(login, R.id.btn_get_code, phone);
		type(login, R.id.et_input_code, server.getLastCode(phone));
		tap(login, R.id.btn_login);
		Activity password = waitForNext();
		assertTrue(password instanceof PasswordActivity);
		type(password, R.id.et_input_password, "xyz789");
		type(password, R.id.et_confirm_password, "xyz789");
		tap(password, R.id.btn_submit_password);
		Activity grade = next();
		assertTrue(grade instanceof SelectGradeActivity);
		ListView grades = (ListView) grade.findViewById(R.id.lv_grade);
		grades.performItemClick(grades.getChildAt(7), 7, 7);
		Activity main = waitForNext();
		assertTrue(main instanceof MainActivity);
		assertEquals("八年级", loggedInUser().grade);
		assertFalse(loggedInUser().pupilPassword.isEmpty());
		tap(main, R.id.main_tab_message);
		AppDriver.waitForSubjects();
		assertEquals(View.GONE, main.findViewById(R.id.status_notify_bar).getVisibility()); // signed in to IM
		assertEquals(9, AppPreferences.getInstance().getSubjectInfos().size()); // the grade's, without 托福 and 雅思

		loginWithPassword(phone, "xyz789");
		assertTrue(waitForNext() instanceof MainActivity);
	}

	@Test
	public void aForgottenPasswordIsSetAgainWithACodeAndLogsIn() {
		String phone = "13800000004";
		server.addPupil(phone, "old123", "九年级");
		Activity login = launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		tap(login, R.id.btn_retrieve_password);
		Activity forget = next();
		assertTrue(forget instanceof ForgetPasswordActivity);
		type(forget, R.id.et_phone_number, phone);
		getCode(forget, R.id.btn_get_verify_code, phone);
		type(forget, R.id.et_input_verify_code, server.getLastCode(phone));
		tap(forget, R.id.btn_submit_password);
		Activity password = next();
		assertTrue(password instanceof PasswordActivity);
		type(password, R.id.et_input_password, "new456");
		type(password, R.id.et_confirm_password, "new456");
		tap(password, R.id.btn_submit_password);
		assertTrue(waitForNext() instanceof MainActivity);
		assertEquals(phone, loggedInUser().pupilPhoneNumber);

		loginWithPassword(phone, "new456");
		assertTrue(waitForNext() instanceof MainActivity);
	}
	@Test
	public void aPupilWhoLeftBeforeSettingAPasswordIsAskedForItAtTheNextStart() {
		String phone = "13800000005";
		AppPreferences.getInstance().setFirstLogin(false);
		Activity login = launch(LoginActivity.class);
		type(login, R.id.et_phone_number, phone);
		getCode(login, R.id.btn_get_code, phone);
		type(login, R.id.et_input_code, server.getLastCode(phone));
		tap(login, R.id.btn_login);
		assertTrue(waitForNext() instanceof PasswordActivity);

		launch(SplashActivity.class);
		idle(1500);
		Activity password = next();
		assertTrue(password instanceof PasswordActivity);
		assertEquals(PasswordActivity.TYPE_REGISTER, password.getIntent().getIntExtra(PasswordActivity.NOTIFY_TYPE_KEY, 0));
	}

	@Test
	public void aPasswordMustBeSixToSixteenAllowedCharactersTypedTwiceTheSame() {
		Activity password = Robolectric.buildActivity(PasswordActivity.class,
				new Intent().putExtra(PasswordActivity.NOTIFY_TYPE_KEY, PasswordActivity.TYPE_REGISTER)).setup().get();
		String[][] cases = { { "abc12", "abc12", "密码太简单！" }, { "abcdefghijklmnopqrstuvwxyz", "", "密码太长！" },
				{ "abc123中文", "abc123中文", "密码包含非法字符！" }, { "abc123", "abc124", "两次的密码不一致" } };
		for (String[] c : cases) {
			type(password, R.id.et_input_password, c[0]);
			type(password, R.id.et_confirm_password, c[1]);
			tap(password, R.id.btn_submit_password);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aForgottenPasswordNeedsTheRightCodeAndARegisteredPhone() {
		String phone = "13800000006";
		final Activity forget = launch(ForgetPasswordActivity.class);
		type(forget, R.id.et_phone_number, phone);
		getCode(forget, R.id.btn_get_verify_code, phone);
		waitUntil("the code's answer to reach the app", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Field code = ForgetPasswordActivity.class.getDeclaredField("serverVerifyCode");
				code.setAccessible(true);
				return code.get(forget) != null;
			}
		});
		type(forget, R.id.et_input_verify_code, server.getLastCode(phone) + "9");
		tap(forget, R.id.btn_submit_password);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

		type(forget, R.id.et_input_verify_code, server.getLastCode(phone));
		tap(forget, R.id.btn_submit_password);
		Activity password = next();
		type(password, R.id.et_input_password, "new456");
		type(password, R.id.et_confirm_password, "new456");
		tap(password, R.id.btn_submit_password);
		waitForToast("该手机号未注册过，请用验证码的方式登录");
		assertEquals(null, loggedInUser());
	}
}
