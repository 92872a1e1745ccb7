// Stand-in for MobTech ShareSDK's PlatformActionListener (cn.sharesdk.framework), which no registry
// serves: the result of a share. In this build only onError is ever called (see Platform).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
