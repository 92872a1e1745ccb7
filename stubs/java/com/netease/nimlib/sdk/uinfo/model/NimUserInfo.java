// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// a user's profile as the IM service keeps it (here: as the server stand-in gives it).
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.Map;

public interface NimUserInfo extends UserInfoProvider.UserInfo {

    /** the app's own profile fields (pupilName, grade, realname, ...) */
    Map<String, Object> getExtensionMap();
}
