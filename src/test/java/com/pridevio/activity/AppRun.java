package com.pridevio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.server.LoginServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app from its launcher screen (SplashActivity) under Robolectric against the server stand-in,
 * tapping through it as a user would, and prints each screen it reaches (its activity and visible texts)
 * and saves a picture of it in target/screens. Not part of the tests; start it with
 *
 *   mvn test -Dtest=AppRun [-Dlogin=PHONE [-Dpassword=PASSWORD]]
 *
 * With -Dlogin it goes on from the main screen as a guest who taps the subject wheel, accepts the login
 * prompt and logs in with the phone and the code the server sends; a new pupil then sets the password
 * (default abc123) and picks a grade.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	private int shots;

	@Test
	public void run() throws Exception {
		LoginServer server = AppDriver.server();
		System.out.println("server stand-in at " + server.getBaseUrl());
		AppDriver.grantStorage();
		show(AppDriver.launch(SplashActivity.class));
		AppDriver.idle(1500);
		Activity screen = show(AppDriver.next());
		if (screen instanceof GuideActivity) {
			AppDriver.tapThroughGuide(screen);
			screen = show(AppDriver.next());
		}
		String phone = System.getProperty("login");
		if (phone == null || !(screen instanceof MainActivity)) {
			return;
		}
		tapWheel(screen.findViewById(R.id.postWheel));
		Dialog prompt = ShadowDialog.getLatestDialog();
		show(prompt.getWindow().getDecorView(), "login prompt");
		prompt.findViewById(R.id.theme_dialog_positive).performClick();
		final Activity login = show(AppDriver.next());
		AppDriver.type(login, R.id.et_phone_number, phone);
		AppDriver.tap(login, R.id.btn_get_code);
		final String sent = phone;
		AppDriver.waitUntil("the verification code", new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.server().getLastCode(sent) != null;
			}
		});
		System.out.println("code sent to " + phone + ": " + server.getLastCode(phone));
		AppDriver.type(login, R.id.et_input_code, server.getLastCode(phone));
		AppDriver.tap(login, R.id.btn_login);
		screen = show(waitForScreenOrToast());
		if (screen instanceof PasswordActivity) {
			String password = System.getProperty("password", "abc123");
			AppDriver.type(screen, R.id.et_input_password, password);
			AppDriver.type(screen, R.id.et_confirm_password, password);
			AppDriver.tap(screen, R.id.btn_submit_password);
			screen = show(AppDriver.next());
			ListView grades = (ListView) screen.findViewById(R.id.lv_grade);
			grades.performItemClick(grades.getChildAt(6), 6, 6);
			show(waitForScreenOrToast());
		}
	}

	private Activity waitForScreenOrToast() {
		AppDriver.waitUntil("the next screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
						|| ShadowToast.getTextOfLatestToast() != null;
			}
		});
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			return null;
		}
		return AppDriver.next();
	}

	/** A finger taps the ring of the subject wheel. */
	private void tapWheel(View wheel) {
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f - wheel.getWidth() * 0.42f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.idle(100);
	}

	private Activity show(Activity activity) throws Exception {
		if (activity != null) {
			show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
		}
		return activity;
	}

	private void show(View root, String name) throws Exception {
		AppDriver.idle(100);
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("== " + name + ": " + texts);
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shots, name.replace(' ', '-')));
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   saved " + file);
	}

	private void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String s = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "[" + text.getHint() + "]" : "";
			if (s.length() > 0) {
				texts.add(s);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
