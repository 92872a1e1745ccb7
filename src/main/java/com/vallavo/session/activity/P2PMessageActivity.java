package com.vallavo.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 点对点聊天界面 (extra "account"); the minimal screen its callers start.
 */
public class P2PMessageActivity extends Activity {

	public static void start(Context context, String account, Object customization, IMMessage anchor) {
		context.startActivity(new Intent(context, P2PMessageActivity.class).putExtra("account", account));
	}
}
