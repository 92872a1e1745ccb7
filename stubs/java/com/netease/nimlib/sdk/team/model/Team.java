// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// a team (discussion group) as the server stand-in keeps it.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

public interface Team {

    String getId();

    String getName();

    int getMemberCount();

    TeamTypeEnum getType();

    /** whether the signed-in account is still a member */
    boolean isMyTeam();
}
