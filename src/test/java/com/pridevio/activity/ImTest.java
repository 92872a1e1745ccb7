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

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.pridevio.common.AppPreferences;
import com.pridevio.cuotiben.R;
import com.pridevio.server.ImPart;
import com.pridevio.server.LoginServer;
import com.vallavo.session.activity.P2PMessageActivity;
import com.vallavo.session.activity.SelectTopicBySubjectActivity;
import com.vallavo.session.activity.TeamMessageActivity;
import com.vallavo.team.activity.AdvancedTeamMemberActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestClientApplication.class)
public class ImTest {

	private static long nextPhone = 13900100000L;

	private final Map<String, String> phones = new HashMap<String, String>();
	private LoginServer server;
	private ImPart im;

	@Before
	public void setUp() {
		server = AppDriver.server();
		im = ImPart.of(server);
		AppDriver.grantStorage();
	}

	/** a new pupil who logs in with the password; returns the pupil's IM account */
	private String logIn() {
		String phone = String.valueOf(nextPhone++);
		int id = server.addPupil(phone, "abc123", "七年级");
		AppPreferences.getInstance().setFirstLogin(false);
		Activity login = launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, phone);
		type(login, R.id.et_password, "abc123");
		tap(login, R.id.btn_login);
		assertTrue(waitForNext() instanceof MainActivity);
		AppDriver.waitForSubjects();
		return "student_" + id;
	}

	/** a pupil who is shown by the phone number (no name set); returns the IM account */
	private String otherPupil() {
		String phone = String.valueOf(nextPhone++);
		String account = "student_" + server.addPupil(phone, "abc123", "七年级");
		phones.put(account, phone);
		return account;
	}

	/** the texts the screen shows (not what was typed), after laying it out */
	private static List<String> texts(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && !(view instanceof EditText)) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void waitForText(final Activity activity, final String text) {
		waitUntil("the text " + text, new Callable<Boolean>() {
			public Boolean call() {
				return texts(activity).contains(text);
			}
		});
	}

	/** the shown row of the list that holds the text */
	private static View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(list.getChildAt(i), texts);
			if (texts.contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void waitForToast(final String text) {
		waitUntil("the toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void tapRow(Activity activity, int list, int position) {
		((ListView) activity.findViewById(list)).performItemClick(null, position, position);
	}

	@Test
	public void theImLoginFollowsTheAppLogin_andTheConversationListShowsTheOnlineStatus() {
		Activity before = launch(ChatListActivity.class);
		waitForText(before, "未登录");

		logIn();
		Activity list = launch(ChatListActivity.class);
		waitForText(list, "还没有会话");
		assertEquals(View.GONE, list.findViewById(R.id.status_notify_bar).getVisibility());

		NIMClient.getService(AuthService.class).logout();
		waitForText(list, "未登录");
	}

	@Test
	public void aMessageThatArrivesShowsInTheConversationListWithItsUnreadCount_andOpeningTheChatReadsIt() {
		final String me = logIn();
		final String friend = otherPupil();
		im.addFriendRequest(otherPupil(), me);
		waitUntil("the friend request", new Callable<Boolean>() {
			public Boolean call() {
				return NIMClient.getService(SystemMessageService.class)
						.querySystemMessageUnreadCountByType(Arrays.asList(SystemMessageType.AddFriend)) == 1;
			}
		});
		final Activity list = launch(ChatListActivity.class);
		waitForText(list, "还没有会话");
		assertEquals("1", ((TextView) list.findViewById(R.id.unread_system_badge)).getText().toString());

		im.sendText(friend, me, "P2P", "明天一起做题吗");
		im.sendText(friend, me, "P2P", "数学卷子");
		waitForText(list, "数学卷子");
		assertTrue(texts(list).contains("2"));
		assertEquals(2, im.unread(me, "P2P", friend));

		tapRow(list, R.id.recent_list, 0);
		Activity chat = next();
		assertTrue(chat instanceof P2PMessageActivity);
		waitForText(chat, "明天一起做题吗");
		waitUntil("the conversation read", new Callable<Boolean>() {
			public Boolean call() {
				return im.unread(me, "P2P", friend) == 0;
			}
		});
		waitUntil("the list without unread", new Callable<Boolean>() {
			public Boolean call() {
				return !texts(list).contains("2");
			}
		});
	}

	@Test
	public void theChatSendsTextAndAWrongQuestion_andAnswersThatArriveShowInIt() {
		final String me = logIn();
		final String friend = otherPupil();
		im.addTopic(Integer.parseInt(me.substring(8)), 77, "math", "一元二次方程");
		im.sendText(friend, me, "P2P", "在吗");
		Activity list = launch(ChatListActivity.class);
		waitForText(list, "在吗");
		tapRow(list, R.id.recent_list, 0);
		Activity chat = next();
		waitForText(chat, "在吗");

		type(chat, R.id.editTextMessage, "在，发你一道错题");
		tap(chat, R.id.buttonSendMessage);
		tap(chat, R.id.buttonSendTopic);
		Intent request = shadowOf(chat).peekNextStartedActivityForResult().intent;
		Activity select = next();
		assertTrue(select instanceof SelectTopicBySubjectActivity);
		waitForText(select, "数学");
		tapRow(select, R.id.lsv_subject_topic, 1); // the grade's subjects: 语文, 数学, ...
		waitForText(select, "一元二次方程");
		tapRow(select, R.id.lsv_subject_topic, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.theme_dialog_positive).performClick();
		assertTrue(select.isFinishing());
		shadowOf(chat).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());

		waitUntil("both messages on the server", new Callable<Boolean>() {
			public Boolean call() {
				return im.conversation(friend, me).size() == 3;
			}
		});
		List<JSONObject> messages = im.conversation(friend, me);
		assertEquals("在，发你一道错题", messages.get(1).getString("content"));
		JSONObject topic = JSONObject.parseObject(messages.get(2).getString("attach"));
		assertEquals(6, topic.getIntValue("type"));
		assertEquals(77, topic.getJSONObject("data").getIntValue("id"));
		assertEquals(2, im.unread(friend, "P2P", me));
		waitForText(chat, "[错题] 一元二次方程");
		tapRow(chat, R.id.messageListView, 2);
		Activity topicDetail = next();
		assertTrue(topicDetail instanceof IMTopicDetailActivity);
		assertEquals(me, topicDetail.getIntent().getStringExtra("account"));

		im.sendText(friend, me, "P2P", "收到，谢谢");
		waitForText(chat, "收到，谢谢");
	}

	@Test
	public void aTeamFromTheTeamListChats_showsItsMembers_andLeavingItClosesTheChat() {
		final String me = logIn();
		final String classmate = otherPupil();
		final String tid = im.addTeam("数学讨论组", me, classmate);
		final Activity teams = launch(TeamListActivity.class);
		waitForText(teams, "数学讨论组(2人)");
		tapRow(teams, R.id.team_list, 0);
		Activity chat = next();
		assertTrue(chat instanceof TeamMessageActivity);
		waitForText(chat, "数学讨论组(2人)");

		type(chat, R.id.editTextMessage, "今天的作业第三题怎么做");
		tap(chat, R.id.buttonSendMessage);
		waitUntil("the team message on the server", new Callable<Boolean>() {
			public Boolean call() {
				return im.unread(classmate, "Team", tid) == 1;
			}
		});
		im.sendText(classmate, tid, "Team", "先看例题");
		waitForText(chat, "先看例题");

		tap(chat, R.id.btn_message);
		Intent request = shadowOf(chat).peekNextStartedActivityForResult().intent;
		final Activity members = next();
		assertTrue(members instanceof AdvancedTeamMemberActivity);
		waitForText(members, phones.get(classmate));
		tap(members, R.id.btn_quit_team);
		waitUntil("leaving the team", new Callable<Boolean>() {
			public Boolean call() {
				return members.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(members).getResultCode());
		shadowOf(chat).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(chat.isFinishing());
		Activity after = launch(TeamListActivity.class);
		waitForText(after, "还没有加入讨论组");
		TeamMessageActivity.start2(after, tid, null, null);
		final Activity reopened = next();
		waitUntil("the chat of a team I left", new Callable<Boolean>() {
			public Boolean call() {
				return reopened.findViewById(R.id.invalid_team_tip).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void contactsListTheFriends_andTheSearchFindsThemLocallyOrAllUsersOnTheServer() {
		String friend = otherPupil();
		String stranger = otherPupil();
		String teacher = im.addTeacher("王老师", "wanglaoshi");
		final String me = logIn();
		im.addFriends(me, friend);
		Activity contacts = launch(ContactActivity.class);
		waitForText(contacts, phones.get(friend));
		assertTrue(!texts(contacts).contains(phones.get(stranger)));

		tapRow(contacts, R.id.contacts_list, 0);
		Activity search = next();
		assertTrue(search instanceof SearchContactActivity);
		type(search, R.id.et_search_contact, phones.get(friend).substring(6));
		tap(search, R.id.search_confirm);
		assertTrue(texts(search).contains(phones.get(friend)));
		type(search, R.id.et_search_contact, phones.get(stranger).substring(6));
		tap(search, R.id.search_confirm);
		assertTrue(!texts(search).contains(phones.get(stranger)));

		tap(contacts, R.id.btn_message);
		Activity addFriend = next();
		assertTrue(addFriend instanceof AddFriendActivity);
		tapRow(addFriend, R.id.contacts_list, 0);
		Activity searchAll = next();
		type(searchAll, R.id.et_search_contact, "wanglao");
		tap(searchAll, R.id.search_confirm);
		waitForText(searchAll, "王老师");
		type(searchAll, R.id.et_search_contact, phones.get(stranger));
		tap(searchAll, R.id.search_confirm);
		waitForText(searchAll, phones.get(stranger));
		tapRow(searchAll, R.id.contacts_list, 0);
		assertEquals(IMStudentDetailActivity.class.getName(),
				shadowOf(searchAll).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPupilAsksARecommendedClassmateToBeFriends_acceptsOneRequestAndDeletesAnother() {
		String classmate = otherPupil();
		im.setPupilName(classmate, "张同学");
		String asking = otherPupil();
		final String other = otherPupil();
		String me = logIn();
		im.addFriendRequest(asking, me);
		im.addFriendRequest(other, me);
		Activity addFriend = launch(AddFriendActivity.class);
		waitForText(addFriend, "张同学");
		rowWith((ListView) addFriend.findViewById(R.id.contacts_list), "张同学").findViewById(R.id.contact_action).performClick();
		waitForToast("请求已发出");
		assertEquals("PENDING", im.requestStatus(me, classmate));

		final Activity requests = launch(FriendRequstListActivity.class);
		waitForText(requests, phones.get(asking));
		ListView rows = (ListView) requests.findViewById(R.id.friend_verrify_list_view);
		rowWith(rows, phones.get(asking)).findViewById(R.id.item_friend_request_add_friend).performClick();
		waitForToast("已添加");
		assertTrue(im.friendsOf(me).contains(asking));
		assertEquals("PASS", im.requestStatus(me, asking));

		View row = rowWith(rows, phones.get(other));
		rows.getOnItemLongClickListener().onItemLongClick(rows, row, rows.indexOfChild(row), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.theme_dialog_positive).performClick();
		waitUntil("the request deleted", new Callable<Boolean>() {
			public Boolean call() {
				return !texts(requests).contains(phones.get(other));
			}
		});
	}

	@Test
	public void profilesShowTheUser_deleteOrAskTheFriend_andOpenTheChat() {
		final String friend = otherPupil();
		im.setPupilName(friend, "李同学");
		String teacher = im.addTeacher("王老师", "wanglaoshi");
		final String me = logIn();
		im.addFriends(me, friend);
		im.addFriends(me, teacher);
		Activity contacts = launch(ContactActivity.class);
		waitForText(contacts, "王老师");
		waitForText(contacts, "李同学");
		ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
		View row = rowWith(list, "李同学");
		list.performItemClick(row, list.indexOfChild(row), 0);
		Activity profile = next();
		assertTrue(profile instanceof IMStudentDetailActivity);
		waitForText(profile, "李同学");
		assertEquals(View.GONE, profile.findViewById(R.id.btn_add_friend).getVisibility());
		tap(profile, R.id.btn_del_friend);
		ShadowDialog.getLatestDialog().findViewById(R.id.theme_dialog_positive).performClick();
		waitForToast("删除成功");
		assertTrue(!im.friendsOf(me).contains(friend));

		IMStudentDetailActivity.start(contacts, friend);
		final Activity stranger = next();
		waitUntil("the add button", new Callable<Boolean>() {
			public Boolean call() {
				return stranger.findViewById(R.id.btn_add_friend).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, stranger.findViewById(R.id.btn_del_friend).getVisibility());
		tap(stranger, R.id.btn_add_friend);
		waitForToast("好友请求发送成功");
		assertEquals("PENDING", im.requestStatus(me, friend));

		row = rowWith(list, "王老师");
		list.performItemClick(row, list.indexOfChild(row), 0);
		Activity teacherProfile = next();
		assertTrue(teacherProfile instanceof IMTeacherDetailActivity);
		waitForText(teacherProfile, "wanglaoshi");
		tap(teacherProfile, R.id.btn_send_message);
		assertTrue(next() instanceof P2PMessageActivity);
	}

	@Test
	public void myTeachersListsOnlyTheTeacherFriends_onceEach() {
		String friend = otherPupil();
		im.setPupilName(friend, "李同学");
		String teacher = im.addTeacher("王老师", "wanglaoshi");
		String me = logIn();
		im.addFriends(me, friend);
		im.addFriends(me, teacher);
		Activity contacts = launch(ContactActivity.class);
		waitForText(contacts, "李同学");
		waitForText(contacts, "王老师");
		tapRow(contacts, R.id.contacts_list, 3);
		assertTrue(texts(contacts).contains("我的老师"));
		assertTrue(texts(contacts).contains("王老师"));
		assertTrue(!texts(contacts).contains("李同学"));

		Activity myTeachers = launch(MyTeacherListActivity.class);
		waitForText(myTeachers, "王老师");
		List<String> shown = texts(myTeachers);
		assertEquals(shown.indexOf("王老师"), shown.lastIndexOf("王老师"));
		assertTrue(!shown.contains("李同学"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myQrCardScannedFromAPictureOpensTheProfile() throws Exception {
		String me = logIn();
		Activity addFriend = launch(AddFriendActivity.class);
		waitForText(addFriend, "我的二维码");
		tapRow(addFriend, R.id.contacts_list, 1);
		Activity card = next();
		assertTrue(card instanceof QRCodeActivity);
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qr_code_view)).getDrawable()).getBitmap();
		File picture = new File(card.getCacheDir(), "card.png");
		FileOutputStream out = new FileOutputStream(picture);
		qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		tapRow(addFriend, R.id.contacts_list, 2);
		Activity scan = next();
		tap(scan, R.id.select_exist_picture);
		Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
		shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(scan.isFinishing());
		assertEquals("51cth://userId/" + me.substring(8) + "/userType/student/accid/" + me,
				shadowOf(scan).getResultIntent().getStringExtra("result"));
		Intent profile = shadowOf(scan).getNextStartedActivity();
		assertEquals(IMStudentDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(me, profile.getStringExtra("account"));
	}
}
