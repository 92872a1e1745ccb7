// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// a user's profile as the IM service keeps it.
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public interface NimUserInfo extends UserInfoProvider.UserInfo {
}
