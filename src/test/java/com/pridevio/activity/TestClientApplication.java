package com.pridevio.activity;

import com.pridevio.common.AppPreferences;
import com.pridevio.request.AccountManager;

import java.lang.reflect.Field;

/**
 * The app's own ClientApplication, started as in a new process: Robolectric keeps the app's static
 * singletons between tests, so those made in onCreate are cleared first.
 */
public class TestClientApplication extends ClientApplication {

	@Override
	public void onCreate() {
		clear(AppPreferences.class);
		clear(AccountManager.class);
		AppDriver.server();
		super.onCreate();
	}

	private static void clear(Class<?> type) {
		try {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
