package com.pridevio.activity;

import static com.pridevio.activity.AppDriver.launch;
import static com.pridevio.activity.AppDriver.tap;
import static com.pridevio.activity.AppDriver.type;
import static com.pridevio.activity.AppDriver.waitForNext;
import static com.pridevio.activity.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TagInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.promosaic.ProMosaic;
import com.pridevio.server.LoginServer;
import com.pridevio.server.TopicPart;
import com.pridevio.service.StatisticsService;
import com.pridevio.utils.BitmapCache;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		network(true);
	}

	/** on Wi-Fi (the app syncs without asking), or with no network at all */
	private static void network(boolean wifi) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	/**
	 * The device's media scanner, which Android asks for a content address of the camera's output file: the file's
	 * own address.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** the pupil (added to the server with the password abc123) logs in; returns the pupil as the app keeps it */
	private UserInfo login(String phone) {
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
		server.addPupil(phone, "abc123", "七年级");
		login(phone);
		topics.addTopic(phone, topic("math", "m1", "函数"));
		topics.addTopic(phone, topic("math", "m2", "方程"));
		topics.addTopic(phone, topic("chinese", "c1", "古诗"));
		TopicListActivity list = openTopicList("math", "数学");
		assertEquals("数学", ((TextView) list.findViewById(R.id.tv_topic_list_title)).getText().toString());
		waitForItems(list, 2);
	}

	@Test
	public void smartSortPutsTheMostFrequentKnowledgePointFirstWithItsSimilarCount() {
		String phone = "13900000110";
		server.addPupil(phone, "abc123", "七年级");
		topics.addTopic(phone, topic("english", "s1", "时态"));
		topics.addTopic(phone, topic("english", "s2", "从句"));
		topics.addTopic(phone, topic("english", "s3", "从句"));
		login(phone);
		final TopicListActivity list = openTopicList("english", "英语");
		waitForItems(list, 3);
		tap(list, R.id.rb_automatic_sort);
		final ListView items = (ListView) list.findViewById(R.id.topic_list_temp);
		waitUntil("the similar counts", new Callable<Boolean>() {
			public Boolean call() {
				return items.getAdapter().getCount() == 3 && "相似题目1道".equals(similarText(items, 0));
			}
		});
		assertEquals("从句", ((CreateTopicInfo) items.getAdapter().getItem(0)).mKnowledgePoint);
		assertEquals("无相似题目", similarText(items, 2));
	}

	private static String similarText(ListView items, int position) {
		View row = items.getAdapter().getView(position, null, items);
		return ((TextView) row.findViewById(R.id.topic_simility_count_tv)).getText().toString();
	}

	/** waits until the app starts a screen of the type (passing by the others it starts), and creates it */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T waitForScreen(final Class<T> type) {
		final Intent[] found = new Intent[1];
		waitUntil(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				Intent next;
				while (found[0] == null
						&& (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
						found[0] = next;
					}
				}
				return found[0] != null;
			}
		});
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	/** the camera: the picture of the question lands where the app asked, and the camera returns */
	private static void takePhoto(Activity screen) throws Exception {
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.WHITE);
		FileOutputStream out = new FileOutputStream(new File(output.getPath()));
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** ProMosaic: the user keeps the picture as it is ("done"), and its result goes back to the screen */
	private static void mosaicDone(Activity screen) {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		final ProMosaic mosaic = (ProMosaic) AppDriver.next();
		AppDriver.idle(500);
		tap(mosaic, R.id.done);
		waitUntil("the picture saved", new Callable<Boolean>() {
			public Boolean call() {
				return mosaic.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(mosaic).getResultCode());
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
	}

	/** a new 数学 single-choice question whose picture is taken and kept as it is */
	private static ActivityController<CreateNewTopicActivity> photographedQuestion() throws Exception {
		ActivityController<CreateNewTopicActivity> controller = Robolectric.buildActivity(CreateNewTopicActivity.class,
				new Intent().putExtra("topicSubject", "数学").putExtra("topicCategory", "singleOption")).setup();
		Activity create = controller.get();
		tap(create, R.id.tv_camper_topic);
		tap(create, R.id.tv_shot_picture);
		takePhoto(create);
		mosaicDone(create);
		return controller;
	}

	@Test
	public void aQuestionKeepsItsAnswerAndPictureWhenTheScreenIsTurned() throws Exception {
		String phone = "13900000113";
		server.addPupil(phone, "abc123", "七年级");
		login(phone);
		network(false);
		ActivityController<CreateNewTopicActivity> controller = photographedQuestion();
		((CheckBox) controller.get().findViewById(R.id.cb_a)).setChecked(true);
		controller.recreate();
		tap(controller.get(), R.id.btn_save_create);
		TopicListActivity list = openTopicList("math", "数学");
		waitForItems(list, 1);
		CreateTopicInfo here = (CreateTopicInfo) ((ListView) list.findViewById(R.id.topic_list_temp)).getAdapter().getItem(0);
		assertEquals("A", here.mTextAnswer);
		assertTrue(new File(Event.FILE_SAVE_PATH + BitmapCache.md5(here.mTopUrlKey)).exists());
	}

	@Test
	public void aNewQuestionIsPhotographedSavedHereAndUploadedWithItsPicture() throws Exception {
		String phone = "13900000102";
		server.addPupil(phone, "abc123", "七年级");
		login(phone);
		Activity create = photographedQuestion().get();
		((CheckBox) create.findViewById(R.id.cb_b)).setChecked(true);
		tap(create, R.id.btn_save_and_share);
		waitUntil("the topic and its picture on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<JSONObject> stored = topics.getTopics("13900000102");
				return stored.size() == 1 && topics.hasImage(stored.get(0).getString("topicurl"));
			}
		});
		JSONObject uploaded = topics.getTopics(phone).get(0);
		assertEquals("math", uploaded.getString("subjecttype"));
		assertEquals("B", uploaded.getString("textanswer"));
		Activity card = waitForScreen(TopicViewActivityNew.class);
		assertEquals(1, ((ViewPager) card.findViewById(R.id.myviewpager)).getAdapter().getCount());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.gv_share).isShown()); // saved and shared

		TopicListActivity list = openTopicList("math", "数学");
		waitForItems(list, 1);
	}

	@Test
	public void offlineANewQuestionIsKeptHereToUploadLater_andTheListShowsItBeforeTheServersTopics() throws Exception {
		String phone = "13900000111";
		server.addPupil(phone, "abc123", "七年级");
		login(phone);
		topics.addTopic(phone, topic("math", "x1", "函数")); // only on the server
		network(false);
		Activity create = photographedQuestion().get();
		((CheckBox) create.findViewById(R.id.cb_a)).setChecked(true);
		tap(create, R.id.btn_save_create);
		assertTrue(create.isFinishing());
		assertEquals(1, topics.getTopics(phone).size());

		network(true);
		TopicListActivity list = openTopicList("math", "数学");
		waitForItems(list, 1);
		CreateTopicInfo here = (CreateTopicInfo) ((ListView) list.findViewById(R.id.topic_list_temp)).getAdapter().getItem(0);
		assertEquals("true", here.mNeedUpload);
		assertEquals("A", here.mTextAnswer);
		final String key = here.mTopUrlKey;
		assertTrue(!"x1".equals(key));

		// the system creates the service the main screen started and tells it the network is back
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(StatisticsService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(StatisticsService.class, started).create();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil("the kept topic and its picture on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<JSONObject> stored = topics.getTopics("13900000111");
				return stored.size() == 2 && key.equals(stored.get(1).getString("topicurl")) && topics.hasImage(key);
			}
		});
		assertEquals("A", topics.getTopics(phone).get(1).getString("textanswer"));
		final TopicLoader store = ClientApplication.getInstance().getSessionManager();
		waitUntil("the topic marked as uploaded here", new Callable<Boolean>() { // the list reads it once, when it opens
			public Boolean call() {
				return "false".equals(store.getTopicByUrl2(RuntimeEnvironment.getApplication(), key).mNeedUpload);
			}
		});
		list = openTopicList("math", "数学");
		waitForItems(list, 1);
		assertEquals("false", ((CreateTopicInfo) ((ListView) list.findViewById(R.id.topic_list_temp)).getAdapter().getItem(0)).mNeedUpload);
	}

	@Test
	public void onMobileDataANewQuestionWhoseSyncIsDeclinedIsKeptHere() throws Exception {
		String phone = "13900000112";
		server.addPupil(phone, "abc123", "七年级");
		login(phone);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		Activity create = photographedQuestion().get();
		((CheckBox) create.findViewById(R.id.cb_a)).setChecked(true);
		tap(create, R.id.btn_save_create);
		// the sync prompt (是否同步错题到云端), made as Android makes it: Robolectric's showDialog asks onCreateDialog(int)
		assertEquals(Integer.valueOf(1), shadowOf(create).getLastShownDialogId());
		Dialog prompt = ReflectionHelpers.callInstanceMethod(create, "onCreateDialog", ClassParameter.from(int.class, 1),
				ClassParameter.from(Bundle.class, null));
		prompt.show();
		prompt.findViewById(R.id.theme_dialog_negative).performClick(); // 取消
		assertTrue(create.isFinishing());
		TopicListActivity list = openTopicList("math", "数学");
		waitForItems(list, 1);
		assertEquals("true", ((CreateTopicInfo) ((ListView) list.findViewById(R.id.topic_list_temp)).getAdapter().getItem(0)).mNeedUpload);
		assertTrue(topics.getTopics(phone).isEmpty());
	}

	@Test
	public void anEditedQuestionIsSavedHereAndOnTheServerWithItsNewAnswerPicture() throws Exception {
		final String phone = "13900000103";
		server.addPupil(phone, "abc123", "七年级");
		topics.addTopic(phone, topic("math", "e1", "函数"));
		login(phone); // the login brings the server's topics here
		final TopicLoader store = ClientApplication.getInstance().getSessionManager();
		waitUntil("the topic here", new Callable<Boolean>() {
			public Boolean call() {
				return store.getTopicByUrl2(RuntimeEnvironment.getApplication(), "e1") != null;
			}
		});
		CreateTopicInfo topic = store.getTopicByUrl2(RuntimeEnvironment.getApplication(), "e1");
		Activity edit = Robolectric.buildActivity(EditTopicViewActivity.class, new Intent().putExtra("topicSubject", "math")
				.putExtra("fromDraft", true).putExtra("topicInfo", topic)).setup().get();
		((CheckBox) edit.findViewById(R.id.cb_c)).setChecked(true);
		tap(edit, R.id.tv_camper_answer);
		tap(edit, R.id.tv_shot_picture);
		takePhoto(edit);
		mosaicDone(edit);
		tap(edit, R.id.tv_save_edit);
		waitUntil("the edited topic and its answer picture on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONObject stored = topics.getTopics(phone).get(0);
				return "AC".equals(stored.getString("textanswer")) && stored.getString("answerurl") != null
						&& topics.hasImage(stored.getString("answerurl"));
			}
		});
		CreateTopicInfo saved = store.getTopicByUrl2(RuntimeEnvironment.getApplication(), "e1");
		assertEquals("AC", saved.mTextAnswer);
		assertEquals(topics.getTopics(phone).get(0).getString("answerurl"), saved.mAnswerUrlKey);
		assertTrue(edit.isFinishing());
	}

	/** the server's topic with this key */
	private JSONObject serverTopic(String phone, String key) {
		for (JSONObject topic : topics.getTopics(phone)) {
			if (key.equals(topic.getString("topicurl"))) {
				return topic;
			}
		}
		return null;
	}

	private void waitForServer(final String what, final String phone, final String key, final String field,
			final Object value) {
		waitUntil(what, new Callable<Boolean>() {
			public Boolean call() {
				JSONObject topic = serverTopic(phone, key);
				return topic == null ? value == null : value != null && String.valueOf(value).equals(topic.getString(field));
			}
		});
	}

	@Test
	public void aCardCountsAWrongAgainTakesANewErrorCountAndIsDeletedHereAndOnTheServer() {
		final String phone = "13900000104";
		server.addPupil(phone, "abc123", "七年级");
		topics.addTopic(phone, topic("math", "v1", "函数").fluentPut("errornum", 1));
		topics.addTopic(phone, topic("math", "v2", "方程").fluentPut("errornum", 1));
		login(phone);
		final TopicLoader store = ClientApplication.getInstance().getSessionManager();
		waitUntil("the topics here", new Callable<Boolean>() {
			public Boolean call() {
				return store.getTopicByUrl2(RuntimeEnvironment.getApplication(), "v2") != null;
			}
		});
		TopicListActivity list = openTopicList("math", "数学");
		waitForItems(list, 2);
		ListView items = (ListView) list.findViewById(R.id.topic_list_temp);
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		Activity cards = waitForScreen(TopicViewActivityNew.class);
		ViewPager pager = (ViewPager) cards.findViewById(R.id.myviewpager);
		assertEquals(2, pager.getAdapter().getCount());
		String key = ((CreateTopicInfo) pager.getChildAt(pager.getCurrentItem()).getTag(R.id.tag_first)).mTopUrlKey;

		tap(cards, R.id.error_yes);
		waitForServer("the wrong-again count on the server", phone, key, "errornum", 2);

		tap(cards, R.id.send_edit);
		tap(cards, R.id.error_num_container);
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity counts = AppDriver.next();
		ListView countList = (ListView) counts.findViewById(R.id.listview_items);
		countList.performItemClick(countList.getChildAt(5), 5, 5); // row 0 selects all
		tap(counts, R.id.btn_common);
		shadowOf(cards).receiveResult(pick, shadowOf(counts).getResultCode(), shadowOf(counts).getResultIntent());
		tap(cards, R.id.btn_common);
		waitForServer("the new error count on the server", phone, key, "errornum", 5);
		assertEquals(5, store.getTopicByUrl2(RuntimeEnvironment.getApplication(), key).mErrorNum);

		tap(cards, R.id.send_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.theme_dialog_positive).performClick();
		waitForServer("the topic gone from the server", phone, key, "topicurl", null);
		assertEquals(null, store.getTopicByUrl2(RuntimeEnvironment.getApplication(), key));
		assertEquals(1, topics.getTopics(phone).size());
		assertEquals(1, pager.getAdapter().getCount());
	}

	/** the tag page as the create screen opens it, once its tags are shown */
	private Activity openTags(Activity create, final int sourceTags) {
		tap(create, R.id.rl_select_topic_tag);
		final Activity tags = AppDriver.next();
		waitUntil("the tags", new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) tags.findViewById(R.id.tipic_source_rg)).getChildCount() == sourceTags;
			}
		});
		return tags;
	}

	private static void waitForFinish(final Activity screen) {
		waitUntil("the screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	@Test
	public void aCustomTagIsAddedAndDeletedHereAndOnTheServerBesideTheSharedOnes() {
		String phone = "13900000105";
		topics.addSharedTag("math", "9", "课本");
		server.addPupil(phone, "abc123", "七年级");
		UserInfo pupil = login(phone);
		Activity create = Robolectric.buildActivity(CreateNewTopicActivity.class, new Intent()
				.putExtra("topicSubject", "数学").putExtra("topicCategory", "otherOption")).setup().get();
		Activity tags = openTags(create, 1);
		tap(tags, R.id.add_custom_tag);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.edit_tag_et)).setText("易错");
		dialog.findViewById(R.id.theme_dialog_positive).performClick();
		tap(tags, R.id.btn_common);
		waitForFinish(tags);
		final TopicLoader store = ClientApplication.getInstance().getSessionManager();
		List<TagInfo> here = store.getTags(RuntimeEnvironment.getApplication(), "math", pupil.pupilUsername);
		assertEquals("[易错/11, 课本/9]", names(here));
		assertEquals("[易错/11, 课本/9]", names(topics.getTags(phone, "math")));

		tags = openTags(create, 1);
		tap(tags, R.id.edit_custom_tag);
		((ViewGroup) tags.findViewById(R.id.topic_tag_rg)).getChildAt(0).performClick();
		tap(tags, R.id.btn_common);
		waitForFinish(tags);
		final String name = pupil.pupilUsername;
		waitUntil("the tag gone here", new Callable<Boolean>() {
			public Boolean call() {
				return "[课本/9]".equals(names(store.getTags(RuntimeEnvironment.getApplication(), "math", name)));
			}
		});
		assertEquals("[课本/9]", names(topics.getTags(phone, "math")));
	}

	private static String names(List<?> tags) {
		List<String> names = new java.util.ArrayList<String>();
		for (Object tag : tags) {
			names.add(tag instanceof TagInfo ? ((TagInfo) tag).topicTag + "/" + ((TagInfo) tag).tagTypeId
					: ((JSONObject) tag).getString("topicTag") + "/" + ((JSONObject) tag).getString("tagTypeId"));
		}
		java.util.Collections.sort(names);
		return names.toString();
	}

	@Test
	public void knowledgePointsArePickedFromTheTwoLevelTreeAndBySearch() {
		int functions = topics.addKnowledgePoint("physics", "初中", 0, "力学");
		topics.addKnowledgePoint("physics", "初中", functions, "牛顿第一定律");
		int optics = topics.addKnowledgePoint("physics", "初中", 0, "光学");
		topics.addKnowledgePoint("physics", "初中", optics, "光的反射");
		server.addPupil("13900000106", "abc123", "七年级");
		login("13900000106");
		final Activity create = Robolectric.buildActivity(CreateNewTopicActivity.class, new Intent()
				.putExtra("topicSubject", "物理").putExtra("topicCategory", "otherOption")).setup().get();
		waitUntil("the knowledge tree", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Field tree = CreateNewTopicActivity.class.getDeclaredField("mKnowledgeTree");
				tree.setAccessible(true);
				return tree.get(create) != null && ((List<?>) tree.get(create)).size() == 2;
			}
		});
		tap(create, R.id.rl_select_knowledge);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity picker = AppDriver.next();
		ListView points = (ListView) picker.findViewById(R.id.listview_items);
		assertEquals(2, points.getAdapter().getCount());
		points.performItemClick(points.getChildAt(1), 1, 1); // 光学 opens its points beside
		AppDriver.idle(100);
		ExpandableListView second = (ExpandableListView) picker.findViewById(R.id.listview_items_second_catalog);
		assertEquals(1, second.getExpandableListAdapter().getGroupCount());
		View row = second.getChildAt(0);
		assertEquals("光的反射", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
		second.performItemClick(row, 0, second.getItemIdAtPosition(0));
		tap(picker, R.id.btn_common);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(create).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("[光的反射]", String.valueOf(shadowOf(picker).getResultIntent().getSerializableExtra("result")));

		tap(create, R.id.rl_select_knowledge);
		Activity search = AppDriver.next();
		type(search, R.id.search_knowledge, "定律");
		final ListView found = (ListView) search.findViewById(R.id.listview_items);
		waitUntil("the points found", new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter().getCount() == 1 && "牛顿第一定律".equals(textAt(found, 0));
			}
		});
	}

	private static String textAt(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.item_name)).getText().toString();
	}

	@Test
	public void aQuestionIsSharedThroughTheShareSheetAndPickedQuestionsArePrinted() throws Exception {
		String phone = "13900000107";
		server.addPupil(phone, "abc123", "七年级");
		topics.addTopic(phone, topic("math", "p1", "函数").fluentPut("textanswer", "B"));
		topics.addTopic(phone, topic("math", "p2", "方程").fluentPut("textanswer", "D"));
		login(phone);
		TopicListActivity list = openTopicList("math", "数学");
		waitForItems(list, 2);
		ListView items = (ListView) list.findViewById(R.id.topic_list_temp);
		items.getChildAt(0).findViewById(R.id.shareImage).performClick();
		GridView channels = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
		assertEquals(4, channels.getAdapter().getCount()); // WeChat, Moments, QQ, QZone
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		waitUntil("the share's outcome", new Callable<Boolean>() {
			public Boolean call() {
				return "分享失败".equals(ShadowToast.getTextOfLatestToast()); // no WeChat on this device
			}
		});

		tap(list, R.id.tv_topic_list_print);
		View second = items.getAdapter().getView(1, null, items);
		CreateTopicInfo picked = (CreateTopicInfo) second.getTag();
		items.performItemClick(second, 1, 1);
		tap(list, R.id.tv_topic_list_print);
		Intent print = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewLoadUrlActivity.class.getName(), print.getComponent().getClassName());
		String url = print.getStringExtra("loadUrl");
		assertEquals(server.getBaseUrl() + "/resources/topic/print.html?topicIds=" + picked.id, url);
		String page = new String(readAll(new java.net.URL(url).openStream()), "UTF-8");
		String other = "p1".equals(picked.mTopUrlKey) ? "p2" : "p1";
		assertTrue(page, page.contains(BitmapCache.md5(picked.mTopUrlKey)) && !page.contains(BitmapCache.md5(other)));
		assertTrue(page, page.contains("答案: " + picked.mTextAnswer));
	}

	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void aDraftIsKeptWithItsPictureAndLaterSavedAsAQuestion() throws Exception {
		final String phone = "13900000108";
		server.addPupil(phone, "abc123", "七年级");
		login(phone);
		Activity create = photographedQuestion().get();
		tap(create, R.id.btn_cancel_create);
		waitUntil("the draft and its picture on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<JSONObject> stored = topics.getTopics(phone);
				return stored.size() == 1 && topics.hasImage(stored.get(0).getString("topicurl"));
			}
		});
		final String key = topics.getTopics(phone).get(0).getString("topicurl");
		assertEquals(1, topics.getTopics(phone).get(0).getIntValue("isDraft"));
		final TopicLoader store = ClientApplication.getInstance().getSessionManager();
		final int id = topics.getTopics(phone).get(0).getIntValue("id");
		waitUntil("the draft here with the server's id", new Callable<Boolean>() {
			public Boolean call() {
				return store.getTopicByUrl2(RuntimeEnvironment.getApplication(), key).id == id;
			}
		});
		assertEquals(1, store.getTopicByUrl2(RuntimeEnvironment.getApplication(), key).isDraft);

		final ListView drafts = (ListView) launch(DraftActivity.class).findViewById(R.id.simple_list);
		waitUntil("the draft in the drafts", new Callable<Boolean>() {
			public Boolean call() {
				return drafts.getAdapter() != null && drafts.getAdapter().getCount() == 1;
			}
		});
		drafts.performItemClick(null, 0, 0);
		Activity resume = waitForScreen(CreateNewTopicActivity.class);
		((CheckBox) resume.findViewById(R.id.cb_d)).setChecked(true);
		tap(resume, R.id.btn_save_create);
		waitForServer("the draft saved as a question", phone, key, "isDraft", 0);
		assertEquals("D", serverTopic(phone, key).getString("textanswer"));
		assertEquals(1, topics.getTopics(phone).size());
		waitUntil("the question here", new Callable<Boolean>() {
			public Boolean call() {
				return store.getTopicByUrl2(RuntimeEnvironment.getApplication(), key).isDraft == 0;
			}
		});
	}

	@Test
	public void aCardsAnswerIsShotAgainCroppedAndUploaded() throws Exception {
		final String phone = "13900000109";
		server.addPupil(phone, "abc123", "七年级");
		topics.addTopic(phone, topic("math", "r1", "函数").fluentPut("answerurl", "old-answer"));
		login(phone);
		final TopicLoader store = ClientApplication.getInstance().getSessionManager();
		waitUntil("the topic here", new Callable<Boolean>() {
			public Boolean call() {
				return store.getTopicByUrl2(RuntimeEnvironment.getApplication(), "r1") != null;
			}
		});
		final Activity cards = Robolectric.buildActivity(TopicViewActivityNew.class, new Intent().putExtra("topicInfo",
				store.getTopicByUrl2(RuntimeEnvironment.getApplication(), "r1"))).setup().get();
		waitUntil("the card", new Callable<Boolean>() {
			public Boolean call() {
				return cards.findViewById(R.id.update_answer) != null;
			}
		});
		tap(cards, R.id.update_answer);
		takePhoto(cards);
		Intent crop = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity cropper = AppDriver.next();
		tap(cropper, R.id.complete_select);
		mosaicDone(cropper);
		assertTrue(cropper.isFinishing());
		shadowOf(cards).receiveResult(crop, shadowOf(cropper).getResultCode(), null);
		waitUntil("the new answer picture on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String answer = serverTopic(phone, "r1").getString("answerurl");
				return !"old-answer".equals(answer) && topics.hasImage(answer);
			}
		});
		assertEquals(serverTopic(phone, "r1").getString("answerurl"),
				store.getTopicByUrl2(RuntimeEnvironment.getApplication(), "r1").mAnswerUrlKey);
	}
}
