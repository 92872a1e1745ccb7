// Stand-in for MobTech ShareSDK (cn.sharesdk.framework.ShareSDK), which no registry serves. There is no
// share SDK and no WeChat/QQ/Weibo client in this build: every platform handed out fails its shares (see Platform).
package cn.sharesdk.framework;

public class ShareSDK {

    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
