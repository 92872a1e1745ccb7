package com.vallavo.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 单聊页 (只有它的入口; 聊天界面属于 IM 部分)
 */
public class P2PMessageActivity extends Activity {

	public static void start(Context context, String contactId, Object customization, IMMessage anchor) {
		Intent intent = new Intent(context, P2PMessageActivity.class);
		intent.putExtra("account", contactId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("account"));
		setContentView(title);
	}
}
