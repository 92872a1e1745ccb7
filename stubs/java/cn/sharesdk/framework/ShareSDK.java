// Stand-in for MobTech ShareSDK (cn.sharesdk.framework.ShareSDK), which no registry serves; the share
// panels (ssdk_oks_logo_* icons) share to WeChat, WeChat Moments, QQ, QZone and Sina Weibo through it.
// There is no share SDK and no WeChat/QQ/Weibo client in this build: every platform handed out here
// answers a share with onError (see Platform).
package cn.sharesdk.framework;

public class ShareSDK {

    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
