package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivity;
import com.pridevio.request.BaseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下载列表: 视频目录 (Event.PATH_VIDEOS_DIR) 中已下载的微课视频, 点击在本地播放
 */
public class DownloadActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private final List<File> videos = new ArrayList<File>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_activity);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText(R.string.download_list);
		findViewById(R.id.btn_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.download_list);
		listView.setEmptyView(findViewById(R.id.empty_view_text));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		videos.clear();
		File[] files = new File(Event.PATH_VIDEOS_DIR).listFiles();
		if (files != null && getIntent().getBooleanExtra("isShowDownList", true)) {
			Arrays.sort(files);
			videos.addAll(Arrays.asList(files));
		}
		List<String> names = new ArrayList<String>();
		for (File video : videos) {
			names.add(video.getName());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MediaPlayActivity.class);
		intent.putExtra("videoPath", videos.get(position).getAbsolutePath());
		intent.putExtra("isLocalPlay", true);
		startActivity(intent);
	}

	@Override
	public void onTaskResult(int code, BaseRequest request) {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		}
	}
}
