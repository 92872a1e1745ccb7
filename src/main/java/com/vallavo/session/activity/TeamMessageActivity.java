/*
 * Hosts a team chat: it places a `TeamMessageFragment` built from the launch intent's extras and
 * keeps the title, the invalid-team tip and the member-list button in step with team data.
 * `onCreate` builds the views and fragment and registers three listeners, and `onDestroy` removes
 * them through the same `registerListeners` method. Each `onResume` reloads the team from
 * `TeamDataCache`, or fetches it if it is not cached. Later team changes reach `updateTeam`, and
 * member changes make the fragment refresh its message list.
 */
package com.vallavo.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.vallavo.datacache.TeamDataCache;
import com.vallavo.datacache.TeamFetchCallback;
import com.vallavo.datacache.TeamMemberCache;
import com.vallavo.session.SessionCustomization;
import com.vallavo.session.fragment.MessageFragment;
import com.vallavo.session.fragment.TeamMessageFragment;
import com.vallavo.team.activity.AdvancedTeamMemberActivity;
import com.pridevio.activity.BaseActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;

import java.util.List;

/**
 * 群聊界面
 */
public class TeamMessageActivity extends BaseActivity {

	// constant
	public static final int REQUEST_CODE_TEAM_MEMBERS = 1001;

	// data
	protected String account;

	// view
	private TextView backButton;
	private TextView titleView;
	private ImageView messageButton;

	// 当前聊天的讨论组
	private Team team;
	private View invalidTeamTip;
	private TextView invalidTeamText;
	private TeamMessageFragment teamFragment;
	private SessionCustomization customization;
	private MessageFragment messageFragment;
	/**
	 * Set from the "backToClass" extra; when present, Back also restarts that activity on top of
	 * the task.
	 */
	private Class<? extends Activity> backToClass;

	/**
	 * Packs the team id, customization and return class as extras. SINGLE_TOP reuses an instance
	 * already at the top instead of stacking a second one.
	 */
	public static void start2(Context context, String contactId, SessionCustomization customization, Class<? extends Activity> backToClass) {
		Intent intent = new Intent();
		intent.putExtra("account", contactId);
		intent.putExtra("customization", customization);
		intent.putExtra("backToClass", backToClass);
		intent.setClass(context, TeamMessageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nim_team_message_activity);
		initViews();
		initData();
		registerListeners(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the header reflects team changes made while
		// this screen was hidden.
		refreshTeam();
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("讨论组");

		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		messageButton = (ImageView) findViewById(R.id.btn_message);
		messageButton.setImageResource(R.drawable.message_personal);
		messageButton.setVisibility(View.VISIBLE);
		messageButton.setOnClickListener(this);


		invalidTeamTip = findViewById(R.id.invalid_team_tip);
		invalidTeamText = (TextView) findViewById(R.id.invalid_team_text);

		// The fragment is built from the intent's extras, so it can be created before `account` is
		// read from the same intent below.
		teamFragment = (TeamMessageFragment) createMessageFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(teamFragment.getContainerId(), teamFragment);
		try {
			// `commitAllowingStateLoss` is wrapped so a failed commit is only logged and does not
			// abort `initViews`.
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}

		account = getIntent().getStringExtra("account");
		customization = (SessionCustomization) getIntent().getSerializableExtra("customization");
		if (customization != null) {

		}
		backToClass = (Class<? extends Activity>) getIntent().getSerializableExtra("backToClass");
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		registerListeners(false);
	}

	/**
	 * A cached team is applied at once. Otherwise an asynchronous fetch runs, and on failure or a
	 * null team it shows a toast and leaves the screen as it was.
	 */
	private void refreshTeam() {
		Team t = TeamDataCache.getInstance().getTeamById(account);
		if (t != null) {
			updateTeam(t);
		} else {
			TeamDataCache.getInstance().fetchTeamById(account, new TeamFetchCallback<Team>() {
				@Override
				public void onResult(boolean success, Team t) {
					if (success && t != null) {
						updateTeam(t);
					} else {
						showFetchError();
					}
				}
			});
		}
	}

	private void showFetchError() {
		Toast.makeText(this, "获取群组信息失败!", Toast.LENGTH_SHORT).show();
	}

	private void updateTeam(Team t) {
		if (t != null) {
			team = t;
			teamFragment.setTeam(team);
			// The title reads as the team name followed by the member count, for example
			// "name(12人)".
			titleView.setText(team == null ? account : team.getName() + "(" + team.getMemberCount() + "人)");
			invalidTeamText.setText(team.getType() == TeamTypeEnum.Normal ? R.string.normal_team_invalid_tip : R.string.team_invalid_tip);
			// The invalid-team tip is shown only when the current user is no longer a member of
			// the team.
			invalidTeamTip.setVisibility(team.isMyTeam() ? View.GONE : View.VISIBLE);
		}
	}

	TeamDataCache.TeamListListener teamListListener = new TeamDataCache.TeamListListener() {
		@Override
		public void onTeamsChanged(List<Team> teams) {
			// Change events that arrive before any team has loaded are ignored, because there is
			// nothing to match against yet.
			if (team == null) {
				return;
			}

			for (Team t : teams) {
				if (t.getId().equals(team.getId())) {
					updateTeam(t);
					break;
				}
			}
		}

		@Override
		public void onTeamChanged(Team team) {
			if (team == null) {
				return;
			}

			// Only a change to the team shown here, matched by id, updates the screen.
			if (team != null && TeamMessageActivity.this.team != null
					&& team.getId().equals(TeamMessageActivity.this.team.getId())) {
				updateTeam(team);
			}
		}
	};

	TeamDataCache.TeamMemberListener teamMemberListener = new TeamDataCache.TeamMemberListener() {
		@Override
		public void onTeamMembersChanged(List<TeamMember> members) {
			teamFragment.refreshMessageList();
		}

		@Override
		public void onTeamMemberChanged(TeamMember member) {

		}
	};

	/**
	 * The same method registers and unregisters, so `onCreate` and `onDestroy` add and remove
	 * exactly the same three listeners.
	 */
	private void registerListeners(boolean register) {
		if (register) {
			TeamDataCache.getInstance().registerTeamListListener(teamListListener);
			TeamDataCache.getInstance().registerTeamMemberListener(teamMemberListener);
		} else {
			TeamDataCache.getInstance().unregisterTeamListListener(teamListListener);
			TeamDataCache.getInstance().unregisterTeamMemberListener(teamMemberListener);
		}

		TeamMemberCache.getInstance().registerChangeListener(teamMemberChangeListener, register);
	}

	TeamMemberCache.TeamMemberChangeListener teamMemberChangeListener = new TeamMemberCache.TeamMemberChangeListener() {
		@Override
		public void onAccountsAdded(List<String> invitees) {
			teamFragment.refreshMessageList();
		}

		@Override
		public void onAccountsUpdated(List<String> accounts) {
			teamFragment.refreshMessageList();
		}

		@Override
		public void onAccountsDeleted(List<String> accounts) {
			teamFragment.refreshMessageList();
		}

		@Override
		public void onAccountsRestored(List<String> accounts) {
			teamFragment.refreshMessageList();
		}
	};

	/**
	 * Copies the launch extras, adds the session type Team, and uses them as the fragment's
	 * arguments and container id.
	 */
	protected MessageFragment createMessageFragment() {
		Bundle extras = getIntent().getExtras();
		extras.putSerializable("type", SessionTypeEnum.Team);
		teamFragment = new TeamMessageFragment();
		teamFragment.setArguments(extras);
		teamFragment.setContainerId(R.id.message_fragment_container);
		return teamFragment;
	}

	@Override
	public void onBackPressed() {
		// The default Back runs first and closes this screen; then, if a return class was given,
		// that activity is brought to the top with CLEAR_TOP and SINGLE_TOP.
		super.onBackPressed();

		if (backToClass != null){
			Intent intent = new Intent();
			intent.setClass(this,backToClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_message:
				// The member list opens only for a team the user still belongs to; otherwise a
				// toast explains it, and nothing happens before the team has loaded.
				if (team != null) {
					if (team.isMyTeam()) {
						AdvancedTeamMemberActivity.startForResult(this, team.getId(), REQUEST_CODE_TEAM_MEMBERS);
					} else {
						showToast(getString(R.string.team_invalid_tip));
						return;
					}
				}
				break;
		}
	}

	@Override
	public void onTaskResult(int requestCode, BaseRequest response) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-OK result is dropped here, including results meant for the fragment.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
			// An OK result from the member screen closes this chat; other request codes are passed
			// on to the fragment.
			case REQUEST_CODE_TEAM_MEMBERS:
				this.finish();
				break;
			default:
				teamFragment.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}
