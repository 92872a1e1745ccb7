package com.telbevio.core.net;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the paper-exam module's sign-in connection (its server is not part of this app): connect
 * reports the connected status (message 0) to the screen's handler; nothing else is exchanged.
 */
public class ConnectionManager {

	private static ConnectionManager instance;

	public static synchronized ConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public void connect(String user, String password, Handler handler) {
		handler.sendEmptyMessage(0);
	}
}
