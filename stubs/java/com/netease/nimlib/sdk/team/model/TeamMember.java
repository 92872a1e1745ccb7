// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// one member of a team (the app only names the type).
package com.netease.nimlib.sdk.team.model;

public interface TeamMember {
}
