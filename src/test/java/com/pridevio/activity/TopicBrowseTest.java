package com.pridevio.activity;

import static com.pridevio.activity.AppDriver.tap;
import static com.pridevio.activity.AppDriver.type;
import static com.pridevio.activity.AppDriver.waitForNext;
import static com.pridevio.activity.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pridevio.common.AppConfig;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.picture.selector.ImageItem;
import com.pridevio.picture.selector.PickerState;
import com.pridevio.picture.selector.PictureFiles;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.server.LoginServer;
import com.pridevio.server.CoursePart;
import com.pridevio.server.TopicSearchPart;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.CalendarView;
import com.pridevio.view.MyChartView;
import com.pridevio.view.PieView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestClientApplication.class)
public class TopicBrowseTest {

	private static int nextPhone = 100;

	private LoginServer server;
	private TopicSearchPart part;
	private String phone;
	private UserInfo user;

	@Before
	public void setUp() {
		server = AppDriver.server();
		part = TopicSearchPart.of(server);
		AppDriver.grantStorage();
		phone = "13900000" + nextPhone++;
		server.addPupil(phone, "abc123", "七年级");
		AppPreferences.getInstance().setFirstLogin(false);
		Activity login = AppDriver.launch(LoginActivity.class);
		tap(login, R.id.btn_use_password_login);
		type(login, R.id.et_phone_number, phone);
		type(login, R.id.et_password, "abc123");
		tap(login, R.id.btn_login);
		assertTrue(waitForNext() instanceof MainActivity);
		AppDriver.waitForSubjects(); // the grade's: 语文, 数学, ...
		user = ClientApplication.getInstance().getSessionManager().getLoginedUser(ClientApplication.getInstance());
	}

	private static SubjectInfo subject(String type, String name) {
		SubjectInfo subject = new SubjectInfo();
		subject.subjectType = type;
		subject.subjectName = name;
		return subject;
	}

	/** a wrong question recorded on the phone (through the app's own store) */
	private CreateTopicInfo saveTopic(String subjectType, String knowledge, String fault, long createTime) {
		CreateTopicInfo topic = new CreateTopicInfo();
		topic.mFaultAnilysis = fault;
		topic.mTopUrlKey = "topic_" + phone + "_" + createTime + knowledge;
		topic.mSubjectType = subjectType;
		topic.mKnowledgePoint = knowledge;
		topic.mCreateTime = createTime;
		topic.pupilId = user.pupilId;
		ClientApplication.getInstance().getSessionManager().saveTopic(ClientApplication.getInstance(), topic, true);
		return topic;
	}

	/** taps the tab, and creates its screen from the intent of its spec (Robolectric's TabHost starts none) */
	private static Activity tab(Activity host, int index, String label) {
		TabHost tabs = (TabHost) host.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(index);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(tabs)).getCurrentTabSpec());
		assertEquals(label, ((TextView) spec.getIndicatorAsView().findViewById(R.id.title)).getText().toString());
		Intent intent = spec.getContentAsIntent();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static int pixel(View view, float x, float y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel((int) x, (int) y);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myTopicTabsShowTheClassicTopics_theSearchMenu_andTheDaysOfMyTopicsOnTheMemoryCurve() {
		part.addClassicTopic(new JSONObject().fluentPut("content", "解方程 x+1=2").fluentPut("answer", "x=1")
				.fluentPut("knowledgePoints", "一元一次方程"));
		saveTopic("math", "勾股定理", null, System.currentTimeMillis());
		Intent intent = new Intent(ClientApplication.getInstance(), MyTopicTabActivity.class)
				.putExtra("subjectInfo", subject("math", "数学"));
		final Activity host = Robolectric.buildActivity(MyTopicTabActivity.class, intent).setup().get();
		assertEquals("数学", ((TextView) host.findViewById(R.id.txt_title)).getText().toString());

		final Activity classic = tab(host, 1, "经典错题");
		final ViewPager pager = (ViewPager) classic.findViewById(R.id.myviewpager);
		waitUntil("the classic topics", new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter().getCount() == 1;
			}
		});
		View page = pager.getChildAt(0);
		assertEquals("解方程 x+1=2", ((TextView) page.findViewById(R.id.tv_classic_content)).getText().toString());
		assertEquals("答案: x=1", ((TextView) page.findViewById(R.id.tv_classic_answer)).getText().toString());

		Activity search = tab(host, 2, "搜索错题");
		View menu = ((ViewGroup) search.findViewById(R.id.id_menu)).getChildAt(0);
		assertFalse(menu.isShown());
		tap(search, R.id.btn_toggle_menu);
		assertTrue(menu.isShown());

		final Activity curve = tab(host, 3, "记忆曲线");
		String month = new SimpleDateFormat("yyyy年MM月").format(new Date());
		assertEquals(month, ((TextView) curve.findViewById(R.id.calendarCenter)).getText().toString());
		waitForMark((CalendarView) curve.findViewById(R.id.calendar), Calendar.getInstance());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void withNoTopicsOnThePhoneTheMemoryCurveShowsTheServersTopics() {
		serverTopic("math", "勾股定理", "5");
		Intent intent = new Intent(ClientApplication.getInstance(), MemoryCurveActivity.class)
				.putExtra("subjectInfo", subject("math", "数学"));
		Activity curve = Robolectric.buildActivity(MemoryCurveActivity.class, intent).setup().get();
		waitForMark((CalendarView) curve.findViewById(R.id.calendar), Calendar.getInstance());
	}

	/** waits until the day is marked on the calendar (the calendar shows its month) */
	private static void waitForMark(final CalendarView calendar, Calendar day) {
		int cell = day.get(Calendar.DAY_OF_MONTH) - 1 + firstWeekday(day);
		final float x = (cell % 7) * calendar.getWidth() / 7f + 2;
		final float y = (cell / 7 + 1) * calendar.getHeight() / 7f + 2;
		waitUntil("the day marked on the calendar", new Callable<Boolean>() {
			public Boolean call() {
				return pixel(calendar, x, y) == CalendarView.MARK_COLOR;
			}
		});
	}

	/** taps the chart's point for the index-th of count dates, where n topics stand on a scale of 20 */
	private static void tapPoint(Activity activity, MyChartView chart, int index, int count, int n) {
		pixel(chart, 0, 0); // drawn: the points stand on the chart
		int yLabelWidth = chart.dpToPx(activity, 50);
		int baseline = chart.getHeight() - 50;
		float x = (chart.getWidth() - yLabelWidth) / count * index + yLabelWidth;
		float y = baseline - (int) (n / 20.0 * baseline) + 15;
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** waits until there is a chart for each of the pupil's subjects and the row's chart has all its dates; returns the row */
	private static View waitForChart(Activity analysis, final int row, final int dates) {
		final ListView list = (ListView) analysis.findViewById(R.id.analysis_list);
		waitUntil("a chart for each subject", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == AppPreferences.getInstance().getSubjectInfos().size()
						&& list.getChildCount() > row && ((MyChartView) list.getChildAt(row).findViewById(
						R.id.analysis_view)).getData().size() == dates;
			}
		});
		return list.getChildAt(row);
	}

	@Test
	@Config(qualifiers = "w1000dp") // the chart takes a tap 30 pixels around a point: wide enough for 12 months
	public void theYearChartCountsTopicsByMonth() {
		Calendar twoMonthsAgo = Calendar.getInstance();
		twoMonthsAgo.add(Calendar.MONTH, -2);
		saveTopic("math", "勾股定理", null, System.currentTimeMillis());
		saveTopic("math", "相似三角形", null, twoMonthsAgo.getTimeInMillis());
		Activity analysis = AppDriver.launch(AnalysisActivity.class);
		waitForChart(analysis, 1, 7);
		tap(analysis, R.id.analysis_year);
		View row = waitForChart(analysis, 1, 12);
		tapPoint(analysis, (MyChartView) row.findViewById(R.id.analysis_view), 9, 12, 1);
		ListView topics = (ListView) AppDriver.next().findViewById(R.id.lv_topics);
		assertEquals(1, topics.getAdapter().getCount());
		assertTrue(((String) topics.getAdapter().getItem(0)).startsWith("相似三角形"));
	}

	@Test
	public void statisticsChartMyWeekOfTopicsPerSubject_aTapOnTodayListsItsTopics_andThePieSharesTheirCauses() throws Exception {
		long now = System.currentTimeMillis();
		saveTopic("math", "勾股定理", "审题错误", now);
		saveTopic("math", "一元二次方程", "审题错误", now - 1000);
		saveTopic("chinese", "古诗", "运算错误", now - 2 * 24 * 3600 * 1000L);
		Activity analysis = AppDriver.launch(AnalysisActivity.class);
		View row = waitForChart(analysis, 1, 7);
		assertEquals("数学", ((TextView) row.findViewById(R.id.analysis_subject)).getText().toString());
		// today is the last of the week's 7 days
		tapPoint(analysis, (MyChartView) row.findViewById(R.id.analysis_view), 6, 7, 2);
		Activity topics = AppDriver.next();
		ListView topicList = (ListView) topics.findViewById(R.id.lv_topics);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
		assertEquals(2, topicList.getAdapter().getCount());
		assertEquals("勾股定理  " + day, topicList.getAdapter().getItem(0));

		tap(analysis, R.id.btn_common);
		tap(analysis, R.id.error_analysis);
		Activity errors = AppDriver.next();
		assertTrue(errors instanceof ErrorAnalysisActivity);
		final Field shares = PieView.class.getDeclaredField("valueMap");
		shares.setAccessible(true);
		final PieView pie = (PieView) errors.findViewById(R.id.error_analysis);
		waitUntil("the shares of the causes", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Map<?, ?>) shares.get(pie)).size() == 2;
			}
		});
		assertEquals(66.67f, ((Map<?, ?>) shares.get(pie)).get("审题错误"));
		assertEquals(33.33f, ((Map<?, ?>) shares.get(pie)).get("运算错误"));
	}

	private void serverTopic(String subjectType, String knowledge, String textAnswer) {
		part.addTopic(phone, new JSONObject().fluentPut("subjecttype", subjectType).fluentPut("knowledgePoint", knowledge)
				.fluentPut("topicUrl", "topic_" + knowledge).fluentPut("textAnswer", textAnswer)
				.fluentPut("createTime", System.currentTimeMillis()));
	}

	private Activity search(String keyword) {
		SearchTopicAndMicCourseActivity.start(ClientApplication.getInstance());
		Activity search = AppDriver.next();
		type(search, R.id.et_input_remark, keyword);
		tap(search, R.id.btn_common);
		return AppDriver.next();
	}

	private static void waitForRows(final ListView list, final int rows) {
		waitUntil(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows;
			}
		});
	}

	@Test
	public void aKeywordFindsMyQuestionsWithTheirAnswers_andTheMicroCoursesOnIt() {
		serverTopic("math", "勾股定理", "5");
		serverTopic("math", "一元二次方程", "x=2");
		CoursePart courses = CoursePart.of(server);
		int course = courses.addCourse("王老师", "勾股定理精讲", "数学", "勾股定理", "", 0, phone);
		courses.addCourse("李老师", "古诗鉴赏", "语文", "古诗", "", 0, phone);
		Activity results = search("勾股定理");
		ListView list = (ListView) results.findViewById(R.id.lsv_topic_and_micro_course);
		waitForRows(list, 1);
		View row = list.getChildAt(0);
		assertEquals("勾股定理", ((TextView) row.findViewById(R.id.item_tv_knowlege)).getText().toString());
		tap(results, R.id.item_look_answer);
		assertEquals("5", ((TextView) row.findViewById(R.id.item_tv_answer)).getText().toString());
		assertTrue(row.findViewById(R.id.item_tv_answer).isShown());
		list.performItemClick(row, 0, 0);
		Intent topic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TopicViewActivityNew.class.getName(), topic.getComponent().getClassName());
		assertEquals("勾股定理", ((CreateTopicInfo) topic.getSerializableExtra("topicInfo")).mKnowledgePoint);

		tap(results, R.id.rb_micro_course);
		waitForRows(list, 1);
		row = list.getChildAt(0);
		assertEquals("勾股定理精讲", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaPlayActivityForMicroCourse.class.getName(), player.getComponent().getClassName());
		assertEquals(course, player.getIntExtra("course_id", -1));
	}

	@Test
	public void aSubjectNameSearchesTheWholeSubject_aKeywordWithoutQuestionsSaysSo_andAnEmptyKeywordIsRefused() {
		serverTopic("math", "勾股定理", "5");
		serverTopic("math", "一元二次方程", "x=2");
		serverTopic("chinese", "古诗", "");
		ListView list = (ListView) search("数学").findViewById(R.id.lsv_topic_and_micro_course);
		waitForRows(list, 2);
		search("三角函数");
		waitUntil("the empty result", new Callable<Boolean>() {
			public Boolean call() {
				return "数据为空".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		SearchTopicAndMicCourseActivity.start(ClientApplication.getInstance());
		Activity search = AppDriver.next();
		tap(search, R.id.btn_common);
		assertEquals("请输入查询的关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** a picture file, as the camera (or a download) would leave one */
	private static File picture(File dir, String name, int rgb) throws Exception {
		dir.mkdirs();
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		File file = new File(dir, name);
		ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
		return file;
	}

	@Test
	public void aTopicImageOpensLarge_andIsSavedToThePictures_andTheServersImagesPageInTheViewer() throws Exception {
		String key = "topic_" + phone + "_1";
		picture(new File(Event.PATH_TOPIC_INFO_CACHE_DIR), BitmapCache.md5(key), 0x0000ff); // the card's downloaded image
		// as the question card opens it
		Intent intent = new Intent(ClientApplication.getInstance(), LargeImagePreviewActivity.class)
				.putExtra("image_url", key).putExtra("image_dir", Event.PATH_TOPIC_INFO_CACHE_DIR);
		Activity preview = Robolectric.buildActivity(LargeImagePreviewActivity.class, intent).setup().get();
		ImageView image = (ImageView) preview.findViewById(R.id.touch_imageview);
		assertEquals(40, image.getDrawable().getIntrinsicWidth());
		image.performLongClick();
		assertTrue(preview.findViewById(R.id.rl_bottom_menu).isShown());
		int saved = count(Event.PATH_LOCAL_PICTURE_DIR);
		tap(preview, R.id.tv_save_picture);
		assertEquals(saved + 1, count(Event.PATH_LOCAL_PICTURE_DIR));
		assertFalse(preview.findViewById(R.id.rl_bottom_menu).isShown());

		String second = "topic_" + phone + "_2";
		assertEquals(200, CommonUtils.uploadImageFile(picture(tempDir(), "1.jpg", 0xff0000), AppConfig.UPLOAD_IMAGE_URL, key, true, user));
		assertEquals(200, CommonUtils.uploadImageFile(picture(tempDir(), "2.jpg", 0x00ff00), AppConfig.UPLOAD_IMAGE_URL, second, true, user));
		ViewBigImageActivity.launchWithUrlKeys(preview, key + "," + second, 1);
		Activity viewer = AppDriver.next();
		final ViewPager pager = (ViewPager) viewer.findViewById(R.id.very_image_viewpager);
		TextView page = (TextView) viewer.findViewById(R.id.very_image_viewpager_text);
		assertEquals("2 / 2", page.getText().toString());
		waitUntil("the two images", new Callable<Boolean>() {
			public Boolean call() {
				int loaded = 0;
				for (int i = 0; i < pager.getChildCount(); i++) {
					loaded += ((ImageView) pager.getChildAt(i).findViewById(R.id.zoom_image_view)).getDrawable() != null ? 1 : 0;
				}
				return loaded == 2;
			}
		});
		pager.setCurrentItem(0);
		assertEquals("1 / 2", page.getText().toString());
	}

	private static File tempDir() {
		return new File(ClientApplication.getInstance().getCacheDir(), "camera");
	}

	private static int count(String dir) {
		String[] names = new File(dir).list();
		return names == null ? 0 : names.length;
	}

	/** the device's media store, holding the pictures the test put on the phone */
	public static class MediaStoreProvider extends ContentProvider {
		static final List<String> pictures = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : pictures) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		public boolean onCreate() {
			return true;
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

	@Test
	public void theGalleryPickerListsTheFolders_andPicksPictures_andThePreviewDropsOne() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File camera = new File(tempDir(), "Camera");
		File shots = new File(tempDir(), "Screenshots");
		MediaStoreProvider.pictures.clear();
		MediaStoreProvider.pictures.add(picture(camera, "a.jpg", 0xff0000).getPath());
		MediaStoreProvider.pictures.add(picture(camera, "b.jpg", 0x00ff00).getPath());
		MediaStoreProvider.pictures.add(picture(shots, "c.png", 0x0000ff).getPath());
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		PickerState.selectedImages.clear();

		Activity folders = AppDriver.launch(PictureListActivity.class);
		final ListView list = (ListView) folders.findViewById(R.id.id_list_dir);
		waitForRows(list, 2);
		assertEquals("Camera", ((TextView) list.getChildAt(0).findViewById(R.id.id_dir_item_name)).getText().toString());
		assertEquals("2张", ((TextView) list.getChildAt(0).findViewById(R.id.id_dir_item_count)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity grid = AppDriver.next();
		final GridView pictures = (GridView) grid.findViewById(R.id.gridview);
		waitUntil("the pictures", new Callable<Boolean>() {
			public Boolean call() {
				return pictures.getAdapter() != null && pictures.getChildCount() == 3;
			}
		});
		pictures.getChildAt(0).performClick();
		pictures.getChildAt(2).performClick();
		tap(grid, R.id.bt);
		assertTrue(grid.isFinishing());
		assertEquals(2, PickerState.selectedImages.size());
		List<String> picked = new ArrayList<String>();
		for (ImageItem item : PickerState.selectedImages) {
			picked.add(item.imagePath);
		}
		assertTrue(picked.contains(MediaStoreProvider.pictures.get(2)));

		File copy = picture(new File(PictureFiles.DIR), "b.JPEG", 0x00ff00);
		PickerState.selectedBitmaps = new ArrayList<Bitmap>(Arrays.asList(BitmapFactory.decodeFile(
				MediaStoreProvider.pictures.get(0)), BitmapFactory.decodeFile(MediaStoreProvider.pictures.get(1))));
		PickerState.selectedPaths = new ArrayList<String>(MediaStoreProvider.pictures.subList(0, 2));
		PickerState.selectedCount = 2;
		Activity photos = Robolectric.buildActivity(PhotoActivity.class,
				new Intent(ClientApplication.getInstance(), PhotoActivity.class).putExtra("ID", 1)).setup().get();
		tap(photos, R.id.photo_bt_del);
		tap(photos, R.id.photo_bt_enter);
		assertEquals(Arrays.asList(MediaStoreProvider.pictures.get(0)), PickerState.selectedPaths);
		assertEquals(1, PickerState.selectedCount);
		assertFalse(copy.exists());
	}

	private static int firstWeekday(Calendar day) {
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		return first.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
