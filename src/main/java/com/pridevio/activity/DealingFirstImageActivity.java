package com.pridevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

/**
 * 首张题目图片识别提示: shown while CreateNewTopicActivity sends the first photo for recognition; started
 * again (singleTop, onNewIntent) with isComplete=true and errorCode (0 = recognised) it shows the result and closes.
 */
public class DealingFirstImageActivity extends Activity implements View.OnClickListener {

	/** 显示结果后多久关闭 */
	private static final int CLOSE_DELAY_MS = 1500;

	private View dealingView;

	private TextView tipsView;

	private boolean complete;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealing_first_image);
		dealingView = findViewById(R.id.iv_dealing_image);
		tipsView = (TextView) findViewById(R.id.tv_dealing_tips);
		findViewById(R.id.rl_dealing_root).setOnClickListener(this);
		showState(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showState(intent);
	}

	private void showState(Intent intent) {
		complete = intent.getBooleanExtra("isComplete", false);
		if (!complete) {
			dealingView.setVisibility(View.VISIBLE);
			tipsView.setText(R.string.dealing_first_image);
			return;
		}
		dealingView.setVisibility(View.GONE);
		int errorCode = intent.getIntExtra("errorCode", -1);
		tipsView.setText(errorCode == 0 ? R.string.deal_first_image_success : R.string.deal_first_image_failed);
		handler.postDelayed(closeRunnable, CLOSE_DELAY_MS);
	}

	private Runnable closeRunnable = new Runnable() {

		@Override
		public void run() {
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		// 识别完成后点击任意处关闭
		if (complete) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(closeRunnable);
		super.onDestroy();
	}
}
