package com.pridevio.activity;

import static com.pridevio.activity.AppDriver.launch;
import static com.pridevio.activity.AppDriver.next;
import static com.pridevio.activity.AppDriver.tap;
import static com.pridevio.activity.AppDriver.type;
import static com.pridevio.activity.AppDriver.waitForNext;
import static com.pridevio.activity.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.alipay.sdk.app.PayTask;
import com.peterwang.pull2refresh.PullToRefreshListView;
import com.pridevio.activity.news.NewsContentActivity;
import com.pridevio.activity.news.NewsListActivity;
import com.pridevio.cuotiben.wxapi.WXPayEntryActivity;
import com.pridevio.fragment.MyOrderFragment;
import com.pridevio.common.AppConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.server.AccountPart;
import com.pridevio.server.CoursePart;
import com.pridevio.server.LoginServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestClientApplication.class)
public class AccountTest {

	private LoginServer server;
	private AccountPart account;

	@Before
	public void setUp() {
		server = AppDriver.server();
		account = AccountPart.of(server);
		AppDriver.grantStorage();
	}

	/** a pupil logs in with the password (the app's own login) */
	private MainActivity login(String phone) {
		server.addPupil(phone, "abc123", "七年级");
		Activity login = launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, phone);
		type(login, R.id.et_password, "abc123");
		tap(login, R.id.btn_login);
		Activity main = waitForNext();
		assertTrue(main instanceof MainActivity);
		return (MainActivity) main;
	}

	private static UserInfo loggedInUser() {
		return ClientApplication.getInstance().getSessionManager().getLoginedUser(ClientApplication.getInstance());
	}

	/** the screen started for a result finishes: its result goes back to the screen that started it */
	private static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** taps a row that opens ContentEditActivity, types the text and confirms */
	private void edit(Activity page, int row, String text) {
		tap(page, row);
		final Activity edit = next();
		assertTrue(edit instanceof ContentEditActivity);
		type(edit, R.id.user_nickname, text);
		tap(edit, R.id.btn_common);
		waitUntil("the edit to finish", new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		returnTo(page, edit);
	}

	private void waitForProfile(final String phone, final String key, final String value) {
		waitUntil(key + " = " + value + " on the server", new Callable<Boolean>() {
			public Boolean call() {
				JSONObject profile = account.profile(phone);
				return profile != null && value.equals(profile.getString(key));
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

	@Test
	public void thePersonalPageSavesEachFieldOnTheServerAndOnTheDevice() throws Exception {
		String phone = "13800001201";
		login(phone);
		Activity page = launch(PersonalPageActivity.class);

		edit(page, R.id.nick_name_container, "小明");
		waitForProfile(phone, "nickName", "小明");
		assertEquals("小明", loggedInUser().pupilNickName);
		edit(page, R.id.full_name_container, "王小明");
		waitForProfile(phone, "pupilName", "王小明");
		edit(page, R.id.user_signature_container, "天天向上");
		waitForProfile(phone, "signature", "天天向上");
		edit(page, R.id.rl_school_container, "第一中学");
		waitForProfile(phone, "school", "第一中学");
		edit(page, R.id.rl_user_name_container, "xiaoming");
		waitForProfile(phone, "pupilUsername", "xiaoming");
		assertEquals("xiaoming", ((TextView) page.findViewById(R.id.user_name)).getText().toString());
		tap(page, R.id.school_info_container);
		Activity grade = next();
		ListView grades = (ListView) grade.findViewById(R.id.lv_grade);
		grades.performItemClick(grades.getChildAt(7), 7, 7);
		returnTo(page, grade);
		waitForProfile(phone, "grade", "八年级");
		assertEquals("八年级", loggedInUser().grade);

		// the region: no device location, the tips come from the text typed
		tap(page, R.id.region_container);
		Activity region = next();
		assertTrue(region instanceof RegionEditActivity);
		type(region, R.id.edit_user_region, "海淀区");
		ListView tips = (ListView) region.findViewById(R.id.searched_region);
		assertTrue(tips.getAdapter().getCount() > 0);
		tips.performItemClick(tips.getAdapter().getView(1, null, tips), 1, 1);
		tap(region, R.id.btn_common);
		returnTo(page, region);
		waitForProfile(phone, "region", "北京 海淀区");

		// the avatar, a picture from the gallery, cropped
		tap(page, R.id.btn_select_gallery);
		Activity crop = next();
		assertTrue(crop instanceof PictureCropActivity);
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(picture);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		AppDriver.idle(100);
		tap(crop, R.id.complete_select);
		returnTo(page, crop);
		final String key = shadowOf(crop).getResultIntent().getStringExtra("headerPicUrl");
		waitForProfile(phone, "pupilHeaderPic", key);
		waitUntil("the avatar on the server and on the device", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return account.hasImage(key) && key.equals(loggedInUser().pupilHeaderPic);
			}
		});
	}

	@Test
	public void changingThePasswordNeedsTheOldOne_andTheNewOneLogsIn() {
		String phone = "13800001202";
		login(phone);
		Activity page = launch(PersonalPageActivity.class);
		tap(page, R.id.change_password_container);
		Activity change = next();
		assertTrue(change instanceof ChangePasswordActivity);
		type(change, R.id.old_password, "abc999");
		type(change, R.id.new_password, "new123");
		type(change, R.id.confirm_new_password, "new123");
		tap(change, R.id.btn_common);
		waitForToast("用户名或密码错误");

		type(change, R.id.old_password, "abc123");
		tap(change, R.id.btn_common);
		waitForToast("修改密码成功");
		assertTrue(change.isFinishing());

		Activity login = launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, phone);
		type(login, R.id.et_password, "new123");
		tap(login, R.id.btn_login);
		assertTrue(waitForNext() instanceof MainActivity);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void afterAClassQrScanAPupilWithoutARealNameCompletesTheProfileAndJoinsTheClass() throws Exception {
		String phone = "13800001203";
		MainActivity main = login(phone);
		final int classId = account.addClass("初一(3)班", "七年级", 77, "李老师", "数学");
		// the class's QR code in a picture, scanned on the Me page
		BitMatrix code = new QRCodeWriter().encode(AppConfig.SERVER + "/px.json/classId/" + classId + "/teacherId/77",
				BarcodeFormat.QR_CODE, 200, 200);
		Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				qr.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		File picture = new File(main.getCacheDir(), "class.png");
		FileOutputStream out = new FileOutputStream(picture);
		qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		tap(main, R.id.main_tab_me);
		main.getFragmentById(R.id.main_tab_me).getView().findViewById(R.id.txt_scan).performClick();
		Activity scan = next();
		tap(scan, R.id.select_exist_picture);
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Activity complete = next();
		assertTrue(complete instanceof CompleteUserInfoActivity);
		type(complete, R.id.et_input_real_name, "张小红");
		tap(complete, R.id.tv_next_step);
		final Activity bind = waitForNext();
		assertTrue(bind instanceof BindClassActivity);
		assertEquals("张小红", account.profile(phone).getString("pupilName"));
		waitUntil("the class card", new Callable<Boolean>() {
			public Boolean call() {
				return "初一(3)班".equals(((TextView) bind.findViewById(R.id.tv_top_class_name)).getText().toString());
			}
		});
		assertEquals("李老师", ((TextView) bind.findViewById(R.id.teacher_name)).getText().toString());
		tap(bind, R.id.btn_join_class);
		waitForToast("加入班级成功!");
		assertEquals(account.profile(phone).getIntValue("pupilId"), (int) account.classMembers(classId).get(0));

		tap(bind, R.id.btn_join_class);
		waitForToast("你已经在这个班级里了");
	}

	/** the texts of the dialog shown last */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.theme_dialog_message) == null) {
			return "";
		}
		return ((TextView) dialog.findViewById(R.id.theme_dialog_message)).getText() + "|"
				+ ((TextView) dialog.findViewById(R.id.theme_dialog_title)).getText();
	}

	@Test
	public void settingsOffersANewerReleaseAndLogsOutToTheLoginScreen() {
		login("13800001204");
		Activity settings = launch(SettingsActivity.class);
		account.publishRelease(1, "1.0", "", "http://127.0.0.1/app-1.0.apk");
		tap(settings, R.id.update_version_container);
		waitForToast("当前已是最新版本");

		account.publishRelease(2, "1.1", "修正了错题同步", "http://127.0.0.1/app-1.1.apk");
		tap(settings, R.id.update_version_container);
		waitUntil("the new release", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertTrue(dialogText(), dialogText().contains("发现新版本 V1.1（当前版本 V1.0）"));
		ShadowDialog.getLatestDialog().findViewById(R.id.theme_dialog_positive).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://127.0.0.1/app-1.1.apk", download.getDataString());

		tap(settings, R.id.exit_login);
		tap(settings, R.id.btn_exit_login);
		assertTrue(next() instanceof LoginActivity);
		assertTrue(settings.isFinishing());
		assertEquals(null, loggedInUser());
	}

	@Test
	public void feedbackWithATypeAContentAndAContactReachesTheServer() {
		String phone = "13800001205";
		login(phone);
		Activity page = launch(PersonalPageActivity.class);
		tap(page, R.id.contact_us);
		Activity feedback = next();
		assertTrue(feedback instanceof FeedBackActivity);
		type(feedback, R.id.feedback_content, "希望能按知识点打印错题");
		type(feedback, R.id.contact_way, phone);
		tap(feedback, R.id.btn_common);
		assertEquals("请选择反馈类型!", ShadowToast.getTextOfLatestToast());

		tap(feedback, R.id.feedback_type);
		AppDriver.idle(10);
		Dialog types = ShadowDialog.getLatestDialog();
		ListView list = (ListView) types.findViewById(R.id.check_select_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		types.findViewById(R.id.theme_dialog_negative).performClick();
		assertEquals("功能建议", ((TextView) feedback.findViewById(R.id.feedback_type)).getText().toString());
		tap(feedback, R.id.btn_common);
		waitForToast("发送成功!");
		JSONObject sent = account.feedbacks().get(account.feedbacks().size() - 1);
		assertEquals("功能建议", sent.getString("feedbackType"));
		assertEquals("希望能按知识点打印错题", sent.getString("feedbackContent"));
		assertEquals(phone, sent.getString("userContactWay"));
		assertEquals(account.profile(phone).getInteger("pupilId"), sent.getInteger("pupilId"));
	}

	/** taps the menu row of the bottom menu shown last */
	private static void chooseFromMenu(int position) {
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_select_dialog_listview);
		AppDriver.idle(10);
		menu.performItemClick(menu.getChildAt(position), position, position);
	}

	@Test
	public void aPupilJoinsASchoolFromItsHomePage_seesItInMySchools_andQuitsIt() {
		String phone = "13800001206";
		login(phone);
		final int pupilId = account.profile(phone).getIntValue("pupilId");
		final int schoolId = account.addSchool(new JSONObject().fluentPut("name", "第二实验学校").fluentPut("phoneNumber", "010-62000000")
				.fluentPut("address", "北京市海淀区").fluentPut("introductions", "一所有百年历史的中学"));
		CoursePart courses = CoursePart.of(server);
		courses.addPublicClass(courses.addTeacher("周老师", "第二实验学校", "严谨"), "化学公开课", "第二实验学校");
		// 公开课, 全部 -> the class -> its school
		ViewPager pages = (ViewPager) launch(ActiveListActivity.class).findViewById(R.id.my_class_view_pager);
		AppDriver.idle(100);
		final ListView classes = (ListView) ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).getView()
				.findViewById(R.id.find_class_listview);
		waitUntil("the public class", new Callable<Boolean>() {
			public Boolean call() {
				return classes.getAdapter() != null && classes.getAdapter().getCount() == 1;
			}
		});
		classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);
		tap(next(), R.id.preview_public_class_school_name_tv);
		final Activity home = next();
		waitUntil("the home page and the join button", new Callable<Boolean>() {
			public Boolean call() {
				return "第二实验学校".equals(((TextView) home.findViewById(R.id.preview_school_home_page_name)).getText().toString())
						&& home.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE;
			}
		});
		tap(home, R.id.preview_school_home_page_join);
		waitForToast("加入学校成功");
		assertTrue(home.isFinishing());
		assertEquals(Arrays.asList(schoolId), account.schoolsOf(pupilId));

		final Activity mySchools = launch(SchoolListActivity.class);
		final ListView list = (ListView) mySchools.findViewById(R.id.lsv_school_list);
		waitUntil("my schools", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("第二实验学校", ((TextView) row.findViewById(R.id.tv_school_name)).getText().toString());
		list.performItemClick(row, 0, 0);
		Activity page = next();
		tap(page, R.id.btn_common);
		chooseFromMenu(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.theme_dialog_positive).performClick();
		waitForToast("已退出学校");
		returnTo(mySchools, page);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(account.schoolsOf(pupilId).isEmpty());
	}

	/** the pupil logs in on another phone: the server gives that login a new token */
	private void loginElsewhere(String phone) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "/pupil/login.json").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(("account=" + phone + "&password=abc123").getBytes("UTF-8"));
		assertEquals(200, http.getResponseCode());
		http.disconnect();
	}

	@Test
	public void aPupilBindsASchoolByRealName_andALoginElsewhereForcesALogout() throws Exception {
		String phone = "13800001207";
		login(phone);
		account.addSchool(new JSONObject().fluentPut("name", "育才学校").fluentPut("webAddress", "yucai.example")
				.fluentPut("schoolCode", "YC001"));
		final Activity bind = launch(BindSchoolActivity.class);
		tap(bind, R.id.rl_bind_school);
		type(bind, R.id.et_input_real_name, "赵小刚");
		tap(bind, R.id.tv_select_bind_school);
		Activity select = next();
		assertTrue(select instanceof SelectBindSchoolActivity);
		final ListView schools = (ListView) select.findViewById(R.id.listview_items);
		waitUntil("the schools to bind", new Callable<Boolean>() {
			public Boolean call() {
				return schools.getAdapter() != null && schools.getAdapter().getCount() > 0;
			}
		});
		type(select, R.id.et_input_search_school, "育才");
		tap(select, R.id.tv_cancel_search);
		schools.performItemClick(schools.getAdapter().getView(0, null, schools), 0, 0);
		tap(select, R.id.btn_common);
		returnTo(bind, select);
		assertEquals("育才学校", ((TextView) bind.findViewById(R.id.tv_select_bind_school)).getText().toString());
		tap(bind, R.id.btn_common);
		ShadowDialog.getLatestDialog().findViewById(R.id.theme_dialog_positive).performClick();
		waitUntil("the bound school", new Callable<Boolean>() {
			public Boolean call() {
				return bind.findViewById(R.id.has_binded_school_sv).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("赵小刚", account.profile(phone).getString("pupilName"));
		assertEquals("育才学校", account.profile(phone).getString("school"));
		assertEquals("育才学校", loggedInUser().school);

		loginElsewhere(phone);
		tap(bind, R.id.rl_bind_school);
		tap(bind, R.id.tv_select_bind_school);
		select = next();
		final ListView again = (ListView) select.findViewById(R.id.listview_items);
		waitUntil("the schools to bind", new Callable<Boolean>() {
			public Boolean call() {
				return again.getAdapter() != null && again.getAdapter().getCount() > 0;
			}
		});
		again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
		tap(select, R.id.btn_common);
		returnTo(bind, select);
		tap(bind, R.id.btn_common);
		ShadowDialog.getLatestDialog().findViewById(R.id.theme_dialog_positive).performClick();
		waitUntil("the forced logout", new Callable<Boolean>() {
			public Boolean call() {
				return dialogText().contains("您的账号可能已经在别的手机登录");
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.theme_dialog_positive).performClick();
		assertTrue(next() instanceof LoginActivity);
		assertEquals(null, loggedInUser());
	}

	/** taps the row that shows the text in the picker's list */
	private static void pick(Activity picker, final String text) {
		final ListView list = (ListView) picker.findViewById(R.id.listview_items);
		waitUntil(text + " in the list", new Callable<Boolean>() {
			public Boolean call() {
				try {
					for (int i = 0; i < list.getAdapter().getCount(); i++) {
						if (text.equals(list.getAdapter().getItem(i))) {
							AppDriver.idle(10);
							list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
							return true;
						}
					}
				} catch (IndexOutOfBoundsException e) {
					// the school loader refills the list on its own thread
				}
				return false;
			}
		});
	}

	@Test
	public void theSchoolPickerImportsTheSchoolsAndSavesSchoolGradeAndClass() {
		String phone = "13800001208";
		login(phone);
		account.addSchool(new JSONObject().fluentPut("name", "海淀实验中学").fluentPut("province", "北京市").fluentPut("city", "北京市")
				.fluentPut("district", "海淀区").fluentPut("stage", "初中"));
		final Activity picker = Robolectric.buildActivity(SchoolSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SchoolSelectActivity.class).putExtra("select_array", RuntimeEnvironment.getApplication().getResources()
				.getStringArray(R.array.province)).putExtra("multiple_choice", false).putExtra("title", "学校")).setup().get();
		waitForToast("加载成功!");
		pick(picker, "北京市");
		pick(picker, "北京市");
		pick(picker, "海淀区");
		pick(picker, "海淀实验中学");
		AppDriver.idle(100);
		pick(picker, "七年级");
		pick(picker, "3");
		tap(picker, R.id.btn_common);
		waitUntil("the picker to finish", new Callable<Boolean>() {
			public Boolean call() {
				return picker.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("海淀实验中学", account.profile(phone).getString("school"));
		assertEquals("3", account.profile(phone).getString("pupilClass"));
		int month = Calendar.getInstance().get(Calendar.MONTH);
		assertEquals(month >= Calendar.FEBRUARY && month <= Calendar.JULY ? "七年级下" : "七年级上", account.profile(phone).getString("grade"));
		assertEquals("3", loggedInUser().pupilClass);
	}

	/** the order list of the tab (MyOrderFragment.TYPE_*) once it has the given number of orders */
	private static RecyclerView orderList(Activity orders, int type, final int count) {
		for (Fragment fragment : ((FragmentActivity) orders).getSupportFragmentManager().getFragments()) {
			if (((MyOrderFragment) fragment).orderType == type) {
				final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_order_list);
				waitUntil(count + " orders", new Callable<Boolean>() {
					public Boolean call() {
						return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
					}
				});
				AppDriver.idle(10);
				return list;
			}
		}
		throw new AssertionError("no tab " + type);
	}

	private static View orderRow(RecyclerView list, int position) {
		View row = list.getLayoutManager().findViewByPosition(position);
		assertTrue(row != null);
		return row;
	}

	/** the payment service tells the server that the order was paid */
	private void notifyPaid(String orderNo) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "/pay/notify.json").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(("out_trade_no=" + orderNo + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
		assertEquals(200, http.getResponseCode());
		http.disconnect();
	}

	@Test
	public void ordersCanBeCancelled_payingAnswersUnpaid_andOnlyAPaidAnswerShowsPaySuccess() throws Exception {
		String phone = "13800001209";
		login(phone);
		int pupilId = account.profile(phone).getIntValue("pupilId");
		int math = account.addOrder(pupilId, new JSONObject().fluentPut("id", 31).fluentPut("name", "暑期数学班")
				.fluentPut("regEnable", true), 19900, 60000);
		int english = account.addOrder(pupilId, new JSONObject().fluentPut("id", 32).fluentPut("name", "暑期英语班")
				.fluentPut("regEnable", true), 29900, 0);
		Activity orders = launch(MyOrderActivity.class);
		RecyclerView unpaid = orderList(orders, MyOrderFragment.TYPE_UNPAID, 2);
		assertEquals("暑期英语班", ((TextView) orderRow(unpaid, 0).findViewById(R.id.tv_order_class_name)).getText().toString());

		orderRow(unpaid, 1).findViewById(R.id.btn_order_cancel).performClick();
		orderList(orders, MyOrderFragment.TYPE_UNPAID, 1);
		assertEquals(null, account.order(math));

		// WeChat Pay and Alipay answer unpaid: the app's own failure path
		orderRow(unpaid, 0).findViewById(R.id.btn_order_pay).performClick();
		Activity pay = next();
		assertTrue(pay instanceof PayOrderActivity);
		tap(pay, R.id.btn_pay_wechat);
		Activity weChat = waitForNext();
		assertTrue(weChat instanceof WXPayEntryActivity);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(weChat.isFinishing());
		ShadowToast.reset();
		tap(pay, R.id.btn_pay_alipay);
		waitForToast("支付失败");
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("NOT_PAY", account.order(english).getString("orderStatus"));

		// a paid answer, set by the test, shows PaySuccessActivity and the order leaves the unpaid tab
		PayTask.payNextOrder();
		tap(pay, R.id.btn_pay_alipay);
		Activity success = waitForNext();
		assertTrue(success instanceof PaySuccessActivity);
		notifyPaid(account.order(english).getString("orderNo"));
		tap(success, R.id.btn_back);
		returnTo(pay, success);
		assertTrue(pay.isFinishing());
		returnTo(orders, pay);
		orderList(orders, MyOrderFragment.TYPE_UNPAID, 0);

		Activity again = launch(MyOrderActivity.class);
		RecyclerView paid = orderList(again, MyOrderFragment.TYPE_PAID, 1);
		orderRow(paid, 0).performClick();
		Activity detail = next();
		assertTrue(detail instanceof OrderDetailActivity);
		assertEquals(account.order(english).getString("orderNo"),
				((TextView) detail.findViewById(R.id.tv_order_number)).getText().toString());
		assertEquals("暑期英语班", ((TextView) detail.findViewById(R.id.tv_order_detail_title)).getText().toString());
	}

	private static ListView refreshableList(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	@Test
	public void newsOpenFromTheirListWithRecommends_andAPupilLikesCommentsAndLikesAComment() {
		String phone = "13800001210";
		login(phone);
		final int pupilId = account.profile(phone).getIntValue("pupilId");
		account.addNews(1, "期中复习指南", "教务处", "<p>按知识点复习</p>");
		final int news = account.addNews(1, "如何整理错题", "王老师", "<p>先拍照, 再写错因</p>");
		account.addNews(2, "中考政策解读", "教务处", "<p>...</p>");
		// the intent the home page's menu builds
		Bundle args = new Bundle();
		args.putString("title", "学习部落");
		args.putInt("type", 1);
		Activity list = Robolectric.buildActivity(NewsListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				NewsListActivity.class).putExtras(args)).setup().get();
		final ListView newsList = refreshableList(list, R.id.lv_news);
		waitUntil("the news of type 1", new Callable<Boolean>() {
			public Boolean call() {
				return newsList.getAdapter() != null && newsList.getAdapter().getCount() == 4; // refresh row, 2 news, footer
			}
		});
		newsList.performItemClick(newsList.getAdapter().getView(1, null, newsList), 1, 1);
		final Activity content = next();
		assertTrue(content instanceof NewsContentActivity);
		waitUntil("the article", new Callable<Boolean>() {
			public Boolean call() {
				return "如何整理错题".equals(((TextView) content.findViewById(R.id.tv_news_title)).getText().toString());
			}
		});
		LinearLayout recommends = (LinearLayout) content.findViewById(R.id.ll_news_recommend);
		assertEquals(1, recommends.getChildCount());
		assertEquals("期中复习指南", ((TextView) recommends.getChildAt(0).findViewById(R.id.tv_news_recommend)).getText().toString());

		tap(content, R.id.iv_like);
		waitUntil("the like on the server", new Callable<Boolean>() {
			public Boolean call() {
				return account.article(news).getJSONArray("likes").contains(pupilId);
			}
		});
		waitUntil("the like on the screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(content).getResultCode() == Activity.RESULT_OK;
			}
		});

		type(content, R.id.et_comment_input, "很有用, 谢谢老师");
		tap(content, R.id.btn_send);
		final ListView commentList = refreshableList(content, R.id.lv_news_comment);
		waitUntil("the comment in the list", new Callable<Boolean>() {
			public Boolean call() {
				return commentList.getAdapter().getCount() == 4; // refresh row, article, 1 comment, footer
			}
		});
		View comment = commentList.getAdapter().getView(2, null, commentList);
		assertEquals("很有用, 谢谢老师", ((TextView) comment.findViewById(R.id.tv_comment_content)).getText().toString());
		assertEquals("很有用, 谢谢老师", account.article(news).getJSONArray("comments").getJSONObject(0).getString("content"));

		comment.findViewById(R.id.tv_comment_likes).performClick();
		waitUntil("the comment's like", new Callable<Boolean>() {
			public Boolean call() {
				return account.article(news).getJSONArray("comments").getJSONObject(0).getIntValue("likes") == 1;
			}
		});
		waitUntil("the comment's like on the screen", new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(((TextView) commentList.getAdapter().getView(2, null, commentList)
						.findViewById(R.id.tv_comment_likes)).getText().toString());
			}
		});
	}

	@Test
	public void theTermsOpenFromTheLoginScreen_andAWebPageLoadsItsAddressAndOffersToShareIt() {
		Activity login = launch(LoginActivity.class);
		tap(login, R.id.ll_service_container);
		Activity terms = next();
		assertTrue(terms instanceof RegisterLawEventActivity);
		assertEquals("服务条款", ((TextView) terms.findViewById(R.id.txt_title)).getText().toString());
		assertTrue(((TextView) terms.findViewById(R.id.law_event_content)).getText().toString().startsWith("欢迎使用错题本"));

		// as the print page's callers start it
		String page = server.getBaseUrl() + "/resources/topic/printnew.html?topicIds=1,2";
		WebViewLoadUrlActivity.launchWithType(login, page, "分享", WebViewLoadUrlActivity.TYPE_PRINT);
		Activity web = next();
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web_view_load_url)).getLastLoadedUrl());
		assertEquals("分享", ((TextView) web.findViewById(R.id.btn_common)).getText().toString());
		tap(web, R.id.btn_common); // the first tap hides the share tip
		tap(web, R.id.btn_common);
		Dialog share = ShadowDialog.getLatestDialog();
		GridView channels = (GridView) share.findViewById(R.id.gv_share);
		AppDriver.idle(10);
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		waitForToast("分享失败");
	}

	@Test
	public void anOrderUnpaidForFifteenMinutesHasExpired_theRowSaysSo_andTheServerRefusesToPayIt() {
		String phone = "13800001211";
		login(phone);
		int pupilId = account.profile(phone).getIntValue("pupilId");
		account.addOrder(pupilId, new JSONObject().fluentPut("id", 33).fluentPut("name", "寒假物理班")
				.fluentPut("regEnable", true), 9900, 15 * 60 * 1000 + 1000);
		Activity orders = launch(MyOrderActivity.class);
		RecyclerView unpaid = orderList(orders, MyOrderFragment.TYPE_UNPAID, 1);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the screens started before the tap
		}
		orderRow(unpaid, 0).performClick();
		assertEquals("超时", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		orderRow(unpaid, 0).findViewById(R.id.btn_order_pay).performClick();
		Activity pay = next();
		tap(pay, R.id.btn_pay_wechat);
		waitForToast("订单已失效");
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
