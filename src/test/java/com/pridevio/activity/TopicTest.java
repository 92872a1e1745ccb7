package com.pridevio.activity;

import static com.pridevio.activity.AppDriver.launch;
import static com.pridevio.activity.AppDriver.tap;
import static com.pridevio.activity.AppDriver.type;
import static com.pridevio.activity.AppDriver.waitForNext;
import static com.pridevio.activity.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.server.LoginServer;
import com.pridevio.server.TopicPart;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestClientApplication.class)
public class TopicTest {

	private LoginServer server;
	private TopicPart topics;

	@Before
	public void setUp() {
		server = AppDriver.server();
		topics = TopicPart.of(server);
		AppDriver.grantStorage();
	}

	/** a pupil with a password logs in; returns the pupil as the app keeps it */
	private UserInfo login(String phone) {
		server.addPupil(phone, "abc123", "七年级");
		Activity login = launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, phone);
		type(login, R.id.et_password, "abc123");
		tap(login, R.id.btn_login);
		assertTrue(waitForNext() instanceof MainActivity);
		return ClientApplication.getInstance().getSessionManager().getLoginedUser(ClientApplication.getInstance());
	}

	private static JSONObject topic(String subjectType, String key, String knowledgePoint) {
		return new JSONObject().fluentPut("topicurl", key).fluentPut("answerurl", "").fluentPut("subjecttype", subjectType)
				.fluentPut("textanswer", "A").fluentPut("knowledgepoint", knowledgePoint).fluentPut("createTime",
						System.currentTimeMillis()).fluentPut("isLearn", 1).fluentPut("topicCategory", "singleOption");
	}

	/** the subject page's "my topics" entry: TopicListActivity with the subject */
	private TopicListActivity openTopicList(String subjectType, String subjectName) {
		SubjectInfo subject = new SubjectInfo();
		subject.subjectType = subjectType;
		subject.subjectName = subjectName;
		return Robolectric.buildActivity(TopicListActivity.class, new Intent().putExtra("subjectInfo", subject))
				.setup().get();
	}

	private static void waitForItems(final Activity list, final int count) {
		waitUntil(count + " topics in the list", new Callable<Boolean>() {
			public Boolean call() {
				ListView view = (ListView) list.findViewById(R.id.topic_list_temp);
				return view.getAdapter() != null && view.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void myTopicsShowsTheServersTopicsOfTheSubjectWhenThereAreNoneHere() {
		String phone = "13900000101";
		login(phone);
		topics.addTopic(phone, topic("math", "m1", "函数"));
		topics.addTopic(phone, topic("math", "m2", "方程"));
		topics.addTopic(phone, topic("chinese", "c1", "古诗"));
		TopicListActivity list = openTopicList("math", "数学");
		assertEquals("数学", ((TextView) list.findViewById(R.id.tv_topic_list_title)).getText().toString());
		waitForItems(list, 2);
	}
}
