package com.vallavo.datacache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组资料缓存（内存），从云信取得
 */
public class TeamDataCache {

	public interface TeamListListener {
		void onTeamsChanged(List<Team> teams);

		void onTeamChanged(Team team);
	}

	public interface TeamMemberListener {
		void onTeamMembersChanged(List<TeamMember> members);

		void onTeamMemberChanged(TeamMember member);
	}

	private static TeamDataCache instance;

	private final Map<String, Team> teams = new HashMap<String, Team>();
	private final List<TeamListListener> teamListeners = new ArrayList<TeamListListener>();
	private final List<TeamMemberListener> memberListeners = new ArrayList<TeamMemberListener>();

	public static synchronized TeamDataCache getInstance() {
		if (instance == null) {
			instance = new TeamDataCache();
		}
		return instance;
	}

	public synchronized Team getTeamById(String tid) {
		return teams.get(tid);
	}

	/** The pupil left the team: it is asked for again when next used. */
	public synchronized void removeTeam(String tid) {
		teams.remove(tid);
	}

	/** Asks the IM service for the team, keeps it and tells the team listeners. */
	public void fetchTeamById(final String tid, final TeamFetchCallback<Team> callback) {
		NIMClient.getService(TeamService.class).queryTeam(tid).setCallback(new RequestCallback<Team>() {
			@Override
			public void onSuccess(Team team) {
				synchronized (TeamDataCache.this) {
					teams.put(tid, team);
				}
				if (callback != null) {
					callback.onResult(true, team);
				}
				for (TeamListListener listener : new ArrayList<TeamListListener>(teamListeners)) {
					listener.onTeamChanged(team);
				}
			}

			@Override
			public void onFailed(int code) {
				if (callback != null) {
					callback.onResult(false, null);
				}
			}

			@Override
			public void onException(Throwable exception) {
				onFailed(0);
			}
		});
	}

	public void registerTeamListListener(TeamListListener listener) {
		teamListeners.add(listener);
	}

	public void unregisterTeamListListener(TeamListListener listener) {
		teamListeners.remove(listener);
	}

	public void registerTeamMemberListener(TeamMemberListener listener) {
		memberListeners.add(listener);
	}

	public void unregisterTeamMemberListener(TeamMemberListener listener) {
		memberListeners.remove(listener);
	}

	/** The member's name as the team shows it (team nicknames are not kept: the user's display name). */
	public String getTeamMemberDisplayName(String tid, String account) {
		return UserInfoCache.getInstance().getUserDisplayName(account);
	}
}
