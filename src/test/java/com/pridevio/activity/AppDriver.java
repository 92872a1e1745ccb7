package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.pridevio.common.AppPreferences;
import com.pridevio.server.LoginServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a user would under Robolectric, against the server stand-in. */
public final class AppDriver {

	private static LoginServer server;

	private AppDriver() {
	}

	/** The server stand-in, started once; the app is pointed at it before any request is made. */
	public static synchronized LoginServer server() {
		if (server == null) {
			try {
				server = new LoginServer().start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("cuotiben.server", server.getBaseUrl());
		}
		return server;
	}

	/** The user allows the storage permission that the splash screen asks for. */
	public static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Lets the main thread run for the given time, as the clock goes on. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main thread until the condition holds (background requests finish meanwhile). */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the main screen has loaded the pupil's subjects for the grade, as it does after a login. */
	public static void waitForSubjects() {
		waitUntil("the pupil's subjects", new Callable<Boolean>() {
			public Boolean call() {
				return !AppPreferences.getInstance().getSubjectInfos().isEmpty();
			}
		});
	}

	/** Waits until a homework's detail screen has loaded the homework's topics (what 预览 and 查看作业 show). */
	public static void waitForHomeworkTopics(final Activity detail) {
		waitUntil("the homework's topics", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Field topics = HomeWorkDetailActivity.class.getDeclaredField("correctInfos");
				topics.setAccessible(true);
				return topics.get(detail) != null;
			}
		});
	}

	/** The next screen the app started, created as the system would create it. */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app starts a screen, and creates it. */
	public static Activity waitForNext() {
		final Intent[] started = new Intent[1];
		waitUntil("a new screen", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return started[0] != null;
			}
		});
		return next();
	}

	/** Taps each guide page in turn; the last one leaves the guide. */
	public static void tapThroughGuide(Activity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(com.pridevio.cuotiben.R.id.whatsnew_viewpager);
		int pages = pager.getAdapter().getCount();
		for (int page = 0; page < pages; page++) {
			assertEquals(page, pager.getCurrentItem());
			for (int i = 0; i < pager.getChildCount(); i++) {
				Object tag = pager.getChildAt(i).getTag();
				if (page < pages - 1 ? Integer.valueOf(page + 1).equals(tag) : tag == null) {
					pager.getChildAt(i).performClick();
					break;
				}
			}
		}
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
	}
}
