// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the signed-in account's view of a team (NIMClient.getService(TeamService.class)).
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.model.Team;

public interface TeamService {

    InvocationFuture<Team> queryTeam(String teamId);
}
