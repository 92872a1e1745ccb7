package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.TeamInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TeamListRequest;
import com.vallavo.session.activity.TeamMessageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组列表：点一个讨论组进入群聊
 */
public class TeamListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private final List<TeamInfo> teams = new ArrayList<TeamInfo>();
	private ArrayAdapter<String> adapter;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_list);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText("讨论组");
		findViewById(R.id.btn_back).setOnClickListener(this);
		emptyView = findViewById(R.id.empty_view_layout);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.team_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		sendRequest(new TeamListRequest(getCurrentUser().pupilId, "student"), this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TeamMessageActivity.start2(this, String.valueOf(teams.get(position).tid), null, null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	/** results come on the request's thread: shown on the main thread */
	@Override
	public void onTaskResult(final int resultFlag, final BaseRequest request) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showResult(resultFlag, request);
			}
		});
	}

	private void showResult(int resultFlag, BaseRequest request) {
		if (resultFlag == 235) {
			List<TeamInfo> list = ((TeamListRequest) request).getTeamList();
			teams.clear();
			adapter.clear();
			for (TeamInfo team : list != null ? list : new ArrayList<TeamInfo>()) {
				teams.add(team);
				adapter.add(team.tname + "(" + team.count + "人)");
			}
			emptyView.setVisibility(teams.isEmpty() ? View.VISIBLE : View.GONE);
		} else if (resultFlag == 236) {
			showToast("获取讨论组失败");
		}
	}
}
