package com.pridevio.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.myapplication.SubmitStudyActivity;
import com.myapplication.TimerService;
import com.pridevio.cuotiben.R;

/**
 * 学习计时的提示窗口 (应用不在最前时打开): type 2 = 已连续学习 time 毫秒, 计时已暂停;
 * 继续学习恢复计时, 停止学习结束计时并打开提交学习记录.
 */
public class DialogActivity extends Activity implements View.OnClickListener {

	private TimerService timerService;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			timerService = ((TimerService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			timerService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		setFinishOnTouchOutside(false);
		long minutes = getIntent().getLongExtra("time", 0) / (60 * 1000);
		((TextView) findViewById(R.id.tv_tip_content)).setText(getString(R.string.text_dialog_tip_content, minutes));
		findViewById(R.id.btn_continue_learn).setOnClickListener(this);
		findViewById(R.id.btn_end_learn).setOnClickListener(this);
		bindService(new Intent(this, TimerService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onClick(View v) {
		if (timerService == null) {
			return;
		}
		if (v.getId() == R.id.btn_continue_learn) {
			timerService.resumeStudy();
			setResult(RESULT_OK);
		} else {
			timerService.finishTimers();
			startActivity(new Intent(this, SubmitStudyActivity.class));
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// 必须选择继续或停止
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(connection);
	}
}
