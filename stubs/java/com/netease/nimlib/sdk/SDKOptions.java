// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the settings handed to NIMClient.init.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class SDKOptions {

    public StatusBarNotificationConfig statusBarNotificationConfig;
    /** Folder for the SDK's images, files and logs. */
    public String sdkStorageRootPath;
    public String databaseEncryptKey;
    /** Fetch attachment thumbnails as messages arrive. */
    public boolean preloadAttach;
    /** Edge of attachment thumbnails, in pixels. */
    public int thumbnailSize;
    public UserInfoProvider userInfoProvider;
    public MessageNotifierCustomization messageNotifierCustomization;
}
