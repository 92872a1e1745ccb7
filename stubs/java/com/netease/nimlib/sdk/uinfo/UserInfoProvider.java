// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// what the app tells the SDK about users (names and avatars for notifications and chat screens).
package com.netease.nimlib.sdk.uinfo;

import android.graphics.Bitmap;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface UserInfoProvider {

    /** One IM user as the app sees it. */
    interface UserInfo {

        String getAccount();

        String getName();

        /** Avatar url or path; may be null. */
        String getAvatar();
    }

    /** The user's info, or null while it is not known. */
    UserInfo getUserInfo(String account);

    int getDefaultIconResId();

    Bitmap getTeamIcon(String teamId);

    Bitmap getAvatarForMessageNotifier(String account);

    /** Name shown in a new-message notification; null = let the SDK choose. */
    String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType);
}
