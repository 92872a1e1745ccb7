// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// users' profiles (NIMClient.getService(UserService.class)).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public interface UserService {

    /** the profile this device holds, or null */
    NimUserInfo getUserInfo(String account);

    /** asks the service for these profiles (unknown accounts are left out) */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);
}
