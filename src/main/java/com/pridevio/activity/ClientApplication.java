/*
 * Sets up process-wide services in a fixed order when the process starts: preferences and account
 * state, screen metrics, the image loader and its disk cache, a content observer on the tag table,
 * push registration, the audio player and finally the instant messaging SDK. The SDK gets a login
 * built from stored credentials, plus a user info provider, a contact provider and a notification
 * text customizer defined here, all backed by shared user and team caches. Cache and session setup
 * runs only in the main process. Static fields expose the singleton, screen size, large-screen
 * flag, push token and a handler list that the content observer signals on each change. The class
 * also tracks open activities so they can be closed together, and hands one shared TopicLoader to
 * every caller.
 */
package com.pridevio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.vallavo.AvatarLoader;
import com.vallavo.contact.ContactProvider;
import com.vallavo.contact.core.query.ContactSearch;
import com.vallavo.contact.core.util.ContactUtils;
import com.vallavo.datacache.TeamDataCache;
import com.vallavo.datacache.TeamMemberCache;
import com.vallavo.datacache.UIKit;
import com.vallavo.datacache.UserInfoCache;
import com.vallavo.session.SessionHelper;
import com.vallavo.session.SessionProvider;
import com.vallavo.session.view.ThumbnailHelper;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.DatabaseContract;
import com.pridevio.common.UserInfo;
import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.database.ApplicationProvider;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.request.AccountManager;
import com.pridevio.player.AudioPlayer;
import com.pridevio.service.MyPushIntentService;
import com.pridevio.utils.AudioController;
import com.pridevio.utils.CommonUtils;
import com.pridevio.service.ProcessUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ClientApplication extends MultiDexApplication
{
    /**
     * Assigned at the start of onCreate, so getInstance returns null until the application has
     * been created.
     */
    private static ClientApplication instance;

    /**
     * A single TopicLoader made in onCreate; every getter below and both bindActivity overloads
     * return this same object.
     */
    private TopicLoader sessionManager;
    private ApplicationProvider provider;
    private Context context;
    /**
     * Activities registered through addActivity or bindActivity(Activity); finishAllActivities
     * finishes them and empties the list.
     */
    private ArrayList<Activity> activities;
    /**
     * Width and height in pixels, read once from the display metrics in onCreate; nothing in this
     * class updates them afterwards.
     */
    private static int screenWidth;
    private static int screenHeight;
    private File cacheDir;
    /**
     * Created and registered in onCreate; it stays registered for the life of the process.
     */
    public static ContentChangeObserver contentObserver;

    public PushAgent pushAgent;
    /**
     * Shared across the process; every non-null handler in this list gets an empty message when
     * the tag table reports a change.
     */
    public static List<Handler> handlers = new ArrayList<Handler>();
    public static Handler handler;
    private static boolean isLargeScreen;
    /**
     * Stays null until push registration succeeds and the register callback stores the token.
     */
    public static String deviceToken;

    public void onCreate() {
        super.onCreate();
        Logger.log("ClientApplication--------onCreate--Date=" + new SimpleDateFormat("MM:hh:ss:SSS").format(new Date()));
        // Set before anything else so code run later in onCreate can already reach the instance.
        instance = this;
        // Must come before every AppPreferences.getInstance call, including those made indirectly
        // by initNim and createSdkOptions further down.
        AppPreferences.init(this);
        sessionManager = new TopicLoader(this);
        context = getApplicationContext();
        AccountManager.init(this);
        CommonUtils.initDensity(context);

        // Masking screenLayout leaves only the size class; large and xlarge both count as a large
        // screen, and only then is AudioController set up, which is why pauseAudio and resumeAudio
        // check the same flag.
        int largeScreenType = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        isLargeScreen = largeScreenType == Configuration.SCREENLAYOUT_SIZE_LARGE || largeScreenType == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        if (isLargeScreen) {
            AudioController.init(this);
        }
        activities = new ArrayList<Activity>();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The directory must exist and the field must be set before initImageLoader runs, because
        // that method builds its disk cache on this field.
        cacheDir = new File(Event.PATH_TOPIC_INFO_CACHE_DIR);
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        initImageLoader(getApplicationContext());
        AppPreferences.getInstance().setTempSubjectInfos(getString(R.string.temp_subject_str));

        // The Handler is made here on the main thread, so onChange callbacks arrive on the main
        // looper.
        contentObserver = new ClientApplication.ContentChangeObserver(new Handler());
        // Passing true also reports changes to URIs below the notify URI, not only to the URI
        // itself.
        getContentResolver().registerContentObserver(DatabaseContract.TagTable.notifyUri, true, contentObserver);
        initPush();
        AudioPlayer.init(this);

        initNim();


    }

    /**
     * 友盟推送初始化
     */
    private void initPush() {
        pushAgent = PushAgent.getInstance(this);
        // Registration runs on a separate thread; its result arrives in registerCallback, which
        // stores the token.
        new RegisterTokenThread(pushAgent).start();
        pushAgent.setDebugMode(false);
        pushAgent.setPushIntentServiceClass(MyPushIntentService.class);
        // Because registration runs concurrently, the ID logged here may not be available yet on a
        // first start.
        Logger.log("---------deviceToken = " + pushAgent.getRegistrationId());
    }

    private void initNim() {
        // SDK初始化
        NIMClient.init(this, createLoginInfo(), createSdkOptions());

        // The SDK is initialised in every process, but search, caches and the notification toggle
        // only in the main process.
        if (isMainProcess()) {

            ContactSearch.init(this);
            ContactSearch.prepare();

            // init data cache
            initDataCache();

            Logger.log("---------getNotificationToggle = " + AppPreferences.getInstance().isSbNotifyToggle());
            // Applies the user's saved choice of whether the SDK shows status bar notifications.
            NIMClient.toggleNotification(AppPreferences.getInstance().isSbNotifyToggle());
        }
    }

    public boolean isMainProcess() {
        // True only when the current process name equals the package name, which is the name
        // Android gives the default process.
        return getPackageName().equals(ProcessUtils.getCurrentProcessName(this));
    }

    private void initDataCache() {
        // Hands the user info and contact providers defined below to the UI kit before the session
        // provider and helpers are set up.
        UIKit.init(this, userInfoProvider, contactProvider);
        UIKit.setSessionProvider(new SessionProvider());
        SessionHelper.init();
        ContactUtils.init();
    }

    private SDKOptions createSdkOptions() {
        SDKOptions options = new SDKOptions();

        // 新消息通知栏提醒配置
        StatusBarNotificationConfig config = AppPreferences.getInstance().getStatusBarConfig();
        // The saved config is reused when present, so user changes kept in it survive; otherwise
        // defaults are used.
        if (config == null) {
            config = new StatusBarNotificationConfig();
        }
        // Entrance activity, icon, sound and LED timing are overwritten on every start, then saved
        // back, so stored values for these fields never persist. The LED blinks 1000 ms on and
        // 1500 ms off.
        config.notificationEntrance = MainActivity.class; // 点击通知栏跳转到该Activity
        config.notificationSmallIconId = R.drawable.ic_launcher;
        config.notificationSound = "android.resource://com.pridevio.cuotiben/raw/msg";
        config.ledARGB = Color.GREEN;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        options.statusBarNotificationConfig = config;
        AppPreferences.getInstance().setStatusBarConfig(config);

        // 配置保存图片，文件，log等数据的目录
        String sdkPath = Event.PATH_IM_DIR + "nim";
        // Root folder for the SDK's images, files and logs, placed under the app's IM directory.
        options.sdkStorageRootPath = sdkPath;
        // 配置数据库加密秘钥
        options.databaseEncryptKey = "NETEASE";

        // 配置是否需要预下载附件缩略图
        options.preloadAttach = true;
        // 配置附件缩略图的尺寸大小
        options.thumbnailSize = ThumbnailHelper.getThumbnailSize();
        // 用户信息提供者
        options.userInfoProvider = userInfoProvider;
        // 定制通知栏提示文案
        options.messageNotifierCustomization = notifierCustomization;
        return options;
    }

    private LoginInfo createLoginInfo() {
        String account = AppPreferences.getInstance().getImAccount();
        String token = AppPreferences.getInstance().getImToken();

        // Returns a login only when both the stored account and token are non-empty; otherwise
        // null is passed to NIMClient.init.
        LoginInfo loginInfo = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token) ? new LoginInfo(account, token) : null;

        if (loginInfo != null) {
            // The UI kit learns the current account only when stored credentials exist.
            UIKit.setAccount(account);

        }

        return loginInfo;
    }

    /**
     * Feeds user names, avatars and icons to the SDK and UI kit from the shared caches.
     */
    private UserInfoProvider userInfoProvider = new UserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String account) {
            // On a cache miss a fetch is started and null is returned right away; later calls can
            // hit the cache once the fetch fills it.
            UserInfo user = UserInfoCache.getInstance().getUserInfo(account);
            if (user == null) {
                UserInfoCache.getInstance().fetchUserInfo(account, null);
            }

            return user;
        }

        @Override
        public int getDefaultIconResId() {
            return R.drawable.avatar_def;
        }

        @Override
        public Bitmap getTeamIcon(String teamId) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.message_group);
            // Only a bitmap-backed drawable yields a bitmap; any other drawable type gives null,
            // the same icon for every team.
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                return bd.getBitmap();
            }

            return null;
        }

        @Override
        public Bitmap getAvatarForMessageNotifier(String account) {
            // Assumes entries in the user cache are NimUserInfo; a null user gives no avatar.
            NimUserInfo user = (NimUserInfo) getUserInfo(account);
            return (user != null) ? AvatarLoader.getBitmap(user) : null;
        }

        @Override
        public String getDisplayNameForMessageNotifier(String account, String sessionId,
                                                       SessionTypeEnum sessionType) {
            String nick = null;
            // P2P sessions use the cached user name; team sessions prefer the member's display
            // name in that team and fall back to the user name; other session types get no name.
            if (sessionType == SessionTypeEnum.P2P) {
                nick = UserInfoCache.getInstance().getUserName(account);
            } else if (sessionType == SessionTypeEnum.Team) {
                nick = TeamDataCache.getInstance().getTeamMemberDisplayName(sessionId, account);
                if (TextUtils.isEmpty(nick)) {
                    nick = UserInfoCache.getInstance().getUserName(account);
                }
            }

            if (!TextUtils.isEmpty(nick)) {
                return nick;
            }

            // An empty name becomes null, same as no name found.
            return null;
        }
    };

    private ContactProvider contactProvider = new ContactProvider() {
        @Override
        public List<UserInfoProvider.UserInfo> getAllUserInfo() {
            // Copies every cached user into a new list; an empty cache gives an empty list.
            List<NimUserInfo> contacts = UserInfoCache.getInstance().getAllUsers();
            List<UserInfoProvider.UserInfo> users = new ArrayList<>(contacts.size());
            if (!contacts.isEmpty()) {
                users.addAll(contacts);
            }

            return users;
        }

        @Override
        public int getContactCount() {
            // Reports the team member count held by TeamMemberCache.
            return TeamMemberCache.getInstance().getMemberCount();
        }

        @Override
        public String getDisplayName(String account) {
            return UserInfoCache.getInstance().getUserDisplayName(account);
        }
    };

    private MessageNotifierCustomization notifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String sessionId, com.netease.nimlib.sdk.msg.model.IMMessage message) {
            // Picks one of four fixed texts by the attachment type: 7, 11, 12 or 13. Any other
            // type, including the 0 returned on error, gives null content.
            int type = getMessageType(message);
            Logger.log("------------type = " + type);
            String content = null;
            switch (type) {
                case 7:
                    content = "收到新的微课";
                    break;
                case 11:
                    content = "微课正在被答疑";
                    break;
                case 12:
                    content = "放弃答疑";
                    break;
                case 13:
                    content = "完成答疑";
                    break;
                default:
                    break;
            }
            return content;
        }

        @Override
        public String makeTicker(String sessionId, com.netease.nimlib.sdk.msg.model.IMMessage message) {
            // The session ID is looked up as an account, so the ticker shows that account's
            // display name.
            String ticker = UserInfoCache.getInstance().getUserDisplayName(sessionId);
            return ticker;
        }

    };

    /**
     * Reads the integer "type" field from the attachment JSON. It returns 0 when the field is
     * missing or null, when the JSON is empty, or when anything throws.
     */
    private int getMessageType(IMMessage message) {
        int msgType = 0;
        try {
            // A message without an attachment throws here; the catch below turns that into type 0.
            String content = message.getAttachment().toJson(true);
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                if (!jsonObject.isNull("type")) {
                    msgType = jsonObject.optInt("type");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgType;
    }

    public void initImageLoader(Context context) {
        // Cache files are named by MD5, and the newest requests are served first (LIFO) by 5
        // threads at priority 3. The disk cache is unlimited in cacheDir, with a size setting of
        // 500 * 1024 * 1024 = 524,288,000 bytes. Connect and read timeouts are 10,000 ms and
        // 30,000 ms.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().threadPoolSize(5)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .diskCacheSize(500 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).threadPoolSize(5).writeDebugLogs()
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).imageDownloader(new BaseImageDownloader(this, 10000, 30000)).build();
        // The loader is a process-wide singleton; this call must happen before any image is
        // displayed.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Same settings as initImageLoader but with a caller-chosen directory, created if absent. The
     * local cacheDir shadows the field and leaves the field unchanged.
     */
    public void initImageLoaderDir(String path) {
        File cacheDir = new File(path);
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .diskCacheSize(500 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs().diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).imageDownloader(new BaseImageDownloader(this, 10000, 30000)).build();
        // The loader is destroyed first so the new configuration takes effect, since the singleton
        // keeps its first configuration otherwise.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(config);
    }
    public void useCacheDir(String path) {
        initImageLoaderDir(path);
    }

    /**
     * No duplicate check; adding the same activity twice means it is finished twice later.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Static, so it reaches only the static handler list and no instance state.
     */
    public static class ContentChangeObserver extends ContentObserver {

        public ContentChangeObserver(Handler handler) {
            super(handler);
        }

        @SuppressLint("NewApi")
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Uses an index loop over the shared list; each live handler gets the same message.
            for (int i = 0; i < handlers.size(); i++) {
                Handler handler = handlers.get(i);
                if (handler != null) {
                    // Sends code 302 with no payload, so receivers learn only that something
                    // changed, not which URI.
                    handler.sendEmptyMessage(302);
                }
            }

        }
    }

    public static ClientApplication getInstance() {
        return instance;
    }

    public void setProvider(ApplicationProvider provider) {
        this.provider = provider;
    }

    public ApplicationProvider getProvider() {
        return provider;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 从N个Activity堆栈中移除一个上去
     */
    public void removeActivity(Activity activity) {
        // Removes the first matching entry only; an activity that is not in the list is ignored.
        activities.remove(activity);
    }

    /**
     * 结束页面并退出进程
     */
    public void exitApp() {
        // Finishes each non-null activity in pendingActivities, then ends the process.
        try {
            for (Activity activity : pendingActivities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            // The finally block exits the process even after the catch returns, so a failure while
            // finishing still ends the process.
            System.exit(0);
        }
    }

    /**
     * 结束所有已记录的Activity
     */
    public void finishAllActivities() {
        if (activities != null && activities.size() > 0) {
            // The size is read once, then each non-null activity is finished and logged with its
            // index.
            int size = activities.size();
            for (int i = 0; i < size; i++) {
                Activity activity = activities.get(i);
                if (activity != null) {
                    activity.finish();
                    Logger.log("devuser-----------remove:" + i + "  " + activity.getLocalClassName());
                }
            }
        }
        // Clears the list after finishing, so a later call finishes nothing until activities are
        // added again.
        activities.clear();
    }

    private List<Activity> pendingActivities = new LinkedList<Activity>();

    public Context getContext() {
        return context;
    }

    /**
     * The activity must implement TopicLoader.Callback or the cast throws. Each call replaces the
     * previous listener, so only the last bound activity gets callbacks.
     */
    public TopicLoader bindActivity(BaseActivity activity) {
        sessionManager.setListener((TopicLoader.Callback) activity);
        return sessionManager;
    }

    /** a screen not built on BaseActivity: kept for finishAllActivities */
    public TopicLoader bindActivity(Activity activity) {
        // Java picks the overload from the static type: a reference typed as BaseActivity goes to
        // the method above and is not added to the activity list.
        addActivity(activity);
        return sessionManager;
    }

    /**
     * This getter and the four after it return the same TopicLoader under different names.
     */
    public TopicLoader getSessionManager() {
        return sessionManager;
    }

    public TopicLoader getUserManager() {
        return sessionManager;
    }

    public TopicLoader getTopicLoader() {
        return sessionManager;
    }

    public TopicLoader getDatabase() {
        return sessionManager;
    }

    public TopicLoader getUserHelper() {
        return sessionManager;
    }

    public UserInfo getUserInfo(Context context) {
        // Delegates to the shared TopicLoader, passing the caller's context through.
        return sessionManager.getLoginedUser(context);
    }

    /**
     * 页面切换动画
     */
    public void applySwitchAnimation(Activity activity) {
        // Android applies this transition to the activity start or finish that came just before,
        // so call it right after startActivity or finish.
        activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    public Context getAppContext() {
        return context;
    }

    public static boolean isLargeScreen() {
        return isLargeScreen;
    }

    /**
     * Does nothing on smaller screens, where AudioController was never initialised.
     */
    public static void pauseAudio() {
        if (isLargeScreen) {
            AudioController.getInstance().pause();
        }
    }

    public static void resumeAudio() {
        if (isLargeScreen) {
            AudioController.getInstance().resume();
        }
    }

    /**
     * Runs the push agent's register call off the main thread.
     */
    class RegisterTokenThread extends Thread {

        PushAgent pushAgent;

        RegisterTokenThread(PushAgent agent) {
            Logger.log("---------------RegisterTokenThread()");
            pushAgent = agent;
        }

        public void run() {
            // Success and failure are reported through registerCallback below.
            pushAgent.register(registerCallback);
        }
    }

    private IUmengRegisterCallback registerCallback = new IUmengRegisterCallback() {
        public void onSuccess(String token) {
            Logger.log("----------deviceToken 1 = " + token);
            deviceToken = token;
        }

        // Failure is only logged, so deviceToken keeps its previous value, which is null if
        // registration never succeeded.
        public void onFailure(String s, String s1) {
            Logger.log("---------s = " + s + "----------s1 = " + s1);
        }
    };
}
