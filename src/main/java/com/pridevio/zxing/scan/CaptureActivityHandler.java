package com.pridevio.zxing.scan;

import android.app.Activity;

/**
 * Stand-in for the camera scan handler (the camera is a device): there is no camera preview, so it
 * decodes nothing and only answers the calls MipcaActivityCapture makes. Pictures are decoded by the
 * activity itself.
 */
public final class CaptureActivityHandler {

	public CaptureActivityHandler(Activity activity) {
	}

	public void onActivity() {
	}

	public void shutdown() {
	}
}
