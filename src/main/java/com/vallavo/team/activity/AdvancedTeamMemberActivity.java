package com.vallavo.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.pridevio.activity.BaseActivity;
import com.pridevio.common.TeamInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.QuitTeamTask;
import com.pridevio.request.TeamMembersRequest;
import com.vallavo.datacache.TeamDataCache;
import com.vallavo.datacache.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组成员：列出成员，退出讨论组（退出后结果为 RESULT_OK）
 */
public class AdvancedTeamMemberActivity extends BaseActivity {

	private String teamId;
	private final List<String> accounts = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public static void startForResult(Activity activity, String teamId, int requestCode) {
		Intent intent = new Intent(activity, AdvancedTeamMemberActivity.class);
		intent.putExtra("teamId", teamId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nim_team_member_activity);
		teamId = getIntent().getStringExtra("teamId");
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText("讨论组成员");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_quit_team).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) findViewById(R.id.team_member_list)).setAdapter(adapter);
	}

	@Override
	public void initData() {
		sendRequest(new TeamMembersRequest(teamId), this);
	}

	private void showMembers() {
		adapter.clear();
		for (String account : accounts) {
			adapter.add(UserInfoCache.getInstance().getUserDisplayName(account));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_quit_team:
			sendRequest(new QuitTeamTask(getCurrentUser().pupilId, "student", null, teamId), this);
			break;
		default:
			break;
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
		switch (resultFlag) {
		case 245:
			List<TeamInfo> members = ((TeamMembersRequest) request).getTeamList();
			accounts.clear();
			for (TeamInfo member : members != null ? members : new ArrayList<TeamInfo>()) {
				accounts.add(member.userType + "_" + member.userId);
			}
			showMembers();
			for (String account : accounts) {
				UserInfoCache.getInstance().fetchUserInfo(account, new RequestCallback<NimUserInfo>() {
					@Override
					public void onSuccess(NimUserInfo user) {
						showMembers();
					}

					@Override
					public void onFailed(int code) {
					}

					@Override
					public void onException(Throwable exception) {
					}
				});
			}
			break;
		case 246:
			showToast("获取成员失败");
			break;
		case 243:
			showToast("已退出讨论组");
			TeamDataCache.getInstance().removeTeam(teamId);
			setResult(RESULT_OK);
			finish();
			break;
		case 244:
			showToast("退出讨论组失败");
			break;
		default:
			break;
		}
	}
}
