// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves: the services
// NIMClient hands out. The IM cloud is the server stand-in (its /nim/ calls, at the address the system
// property cuotiben.server gives): it checks the account's token at login, keeps the messages of each
// conversation, each account's recent contacts with their unread counts, friends, teams, profiles and
// friend requests. While signed in, this device asks it for news every POLL_MS (as the SDK's connection
// would push them) and tells the observers; messages seen here are kept by uuid. Two accounts on the
// same server stand-in can so talk to each other.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class LocalNim implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve,
        SystemMessageService, SystemMessageObserver, FriendService, FriendServiceObserve, UserService, TeamService {

    static final int CODE_BAD_LOGIN_INFO = 302;
    static final int CODE_NOT_LOGGED_IN = 403;
    static final long POLL_MS = 300;

    private static final ScheduledExecutorService POLLER = Executors.newSingleThreadScheduledExecutor();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object pollLock = new Object();
    private String account;
    private String token;
    private StatusCode status = StatusCode.UNLOGIN;
    private ScheduledFuture<?> polling;
    private long seq; // last message seen by the poll
    private long sysSeq; // last friend request seen by the poll
    private MsgAttachmentParser parser;

    private final Map<String, IMMessage> messages = new HashMap<String, IMMessage>();
    private String recentsJson = "";
    private List<RecentContact> recents = new ArrayList<RecentContact>();
    private final Map<String, Friend> friends = new LinkedHashMap<String, Friend>();
    private final Map<String, NimUserInfo> users = new HashMap<String, NimUserInfo>();
    private int unreadFriendRequests;

    private final List<Observer<StatusCode>> statusObservers = new ArrayList<Observer<StatusCode>>();
    private final List<Observer<List<IMMessage>>> messageObservers = new ArrayList<Observer<List<IMMessage>>>();
    private final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<Observer<List<RecentContact>>>();
    private final List<Observer<SystemMessage>> systemObservers = new ArrayList<Observer<SystemMessage>>();
    private final List<Observer<List<String>>> friendObservers = new ArrayList<Observer<List<String>>>();

    // ---- auth ----

    @Override
    public InvocationFuture<LoginInfo> login(final LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return LocalInvocationFuture.failed(CODE_BAD_LOGIN_INFO);
        }
        setStatus(StatusCode.LOGINING);
        return LocalInvocationFuture.run(new Callable<LoginInfo>() {
            @Override
            public LoginInfo call() throws Exception {
                JSONObject answer;
                try {
                    answer = post("/nim/login", "accid", info.getAccount(), "token", info.getToken());
                } catch (IOException e) {
                    setStatus(StatusCode.NET_BROKEN);
                    throw e;
                }
                if (answer.optInt("flag", 1) != 0) {
                    setStatus(StatusCode.PWD_ERROR);
                    throw new LocalInvocationFuture.Refused(CODE_BAD_LOGIN_INFO);
                }
                synchronized (LocalNim.this) {
                    stopPolling();
                    account = info.getAccount();
                    token = info.getToken();
                    seq = answer.optLong("seq");
                    sysSeq = answer.optLong("sysSeq");
                    polling = POLLER.scheduleWithFixedDelay(new Runnable() {
                        @Override
                        public void run() {
                            poll();
                        }
                    }, 0, POLL_MS, TimeUnit.MILLISECONDS);
                }
                setStatus(StatusCode.LOGINED);
                return info;
            }
        });
    }

    @Override
    public synchronized void logout() {
        stopPolling();
        account = null;
        token = null;
        setStatus(StatusCode.UNLOGIN);
    }

    private void stopPolling() {
        if (polling != null) {
            polling.cancel(false);
            polling = null;
        }
    }

    @Override
    public void observeOnlineStatus(final Observer<StatusCode> observer, boolean register) {
        if (observe(statusObservers, observer, register)) {
            final StatusCode now = status;
            main.post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(now);
                }
            });
        }
    }

    private void setStatus(StatusCode code) {
        status = code;
        notify(statusObservers, code);
    }

    // ---- messages ----

    /** a new message from the signed-in account (MessageBuilder) */
    public static IMMessage newMessage(String sessionId, SessionTypeEnum type, String text, MsgAttachment attachment) {
        LocalNim nim = NIMClient.getService(LocalNim.class);
        Message m = new Message();
        m.uuid = UUID.randomUUID().toString();
        m.from = nim.account;
        m.to = sessionId;
        m.sessionId = sessionId;
        m.type = type;
        m.content = text;
        m.attachment = attachment;
        m.time = System.currentTimeMillis();
        return m;
    }

    @Override
    public InvocationFuture<Void> sendMessage(final IMMessage message, boolean resend) {
        final Message m = (Message) message;
        synchronized (this) {
            messages.put(m.uuid, m);
        }
        return LocalInvocationFuture.run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                signedIn();
                JSONObject answer = post("/nim/send", "accid", account, "token", token, "msg", m.toJson().toString());
                if (answer.optInt("flag", 1) != 0) {
                    throw new LocalInvocationFuture.Refused(answer.optInt("code", 404));
                }
                poll();
                return null;
            }
        });
    }

    @Override
    public synchronized List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> found = new ArrayList<IMMessage>();
        for (String uuid : uuids) {
            if (messages.containsKey(uuid)) {
                found.add(messages.get(uuid));
            }
        }
        return found;
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageList(final String sessionId, final SessionTypeEnum type, final int limit) {
        return LocalInvocationFuture.run(new Callable<List<IMMessage>>() {
            @Override
            public List<IMMessage> call() throws Exception {
                signedIn();
                JSONArray list = post("/nim/history", "accid", account, "token", token, "session", sessionId,
                        "type", type.name(), "limit", String.valueOf(limit)).optJSONArray("msgs");
                List<IMMessage> found = new ArrayList<IMMessage>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    found.add(keep(list.getJSONObject(i)));
                }
                return found;
            }
        });
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return LocalInvocationFuture.run(new Callable<List<RecentContact>>() {
            @Override
            public List<RecentContact> call() throws Exception {
                signedIn();
                poll();
                synchronized (LocalNim.this) {
                    return new ArrayList<RecentContact>(recents);
                }
            }
        });
    }

    @Override
    public void clearUnreadCount(final String sessionId, final SessionTypeEnum type) {
        LocalInvocationFuture.run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                signedIn();
                post("/nim/read", "accid", account, "token", token, "session", sessionId, "type", type.name());
                poll();
                return null;
            }
        });
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(messageObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recentObservers, observer, register);
    }

    // ---- system messages ----

    @Override
    public synchronized int querySystemMessageUnreadCountByType(List<SystemMessageType> types) {
        return types.contains(SystemMessageType.AddFriend) ? unreadFriendRequests : 0;
    }

    @Override
    public synchronized void resetSystemMessageUnreadCountByType(List<SystemMessageType> types) {
        if (types.contains(SystemMessageType.AddFriend)) {
            unreadFriendRequests = 0;
        }
    }

    @Override
    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        observe(systemObservers, observer, register);
    }

    // ---- friends ----

    @Override
    public synchronized Friend getFriendByAccount(String account) {
        return friends.get(account);
    }

    @Override
    public synchronized boolean isMyFriend(String account) {
        return friends.containsKey(account);
    }

    @Override
    public synchronized List<String> getFriendAccounts() {
        return new ArrayList<String>(friends.keySet());
    }

    @Override
    public void observeFriendChangedNotify(Observer<List<String>> observer, boolean register) {
        observe(friendObservers, observer, register);
    }

    @Override
    public InvocationFuture<Void> deleteFriend(final String friend) {
        return LocalInvocationFuture.run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                signedIn();
                post("/nim/friend/delete", "accid", account, "token", token, "account", friend);
                poll();
                return null;
            }
        });
    }

    @Override
    public InvocationFuture<Void> updateFriendAlias(final String friend, final String alias) {
        return LocalInvocationFuture.run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                signedIn();
                if (post("/nim/friend/alias", "accid", account, "token", token, "account", friend, "alias", alias)
                        .optInt("flag", 1) != 0) {
                    throw new LocalInvocationFuture.Refused(404);
                }
                poll();
                return null;
            }
        });
    }

    // ---- users ----

    @Override
    public synchronized NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(final List<String> accounts) {
        return LocalInvocationFuture.run(new Callable<List<NimUserInfo>>() {
            @Override
            public List<NimUserInfo> call() throws Exception {
                JSONArray list = post("/nim/users", "accids", TextUtils.join(",", accounts)).optJSONArray("users");
                List<NimUserInfo> found = new ArrayList<NimUserInfo>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    User user = new User(list.getJSONObject(i));
                    synchronized (LocalNim.this) {
                        users.put(user.account, user);
                    }
                    found.add(user);
                }
                return found;
            }
        });
    }

    // ---- teams ----

    @Override
    public InvocationFuture<Team> queryTeam(final String teamId) {
        return LocalInvocationFuture.run(new Callable<Team>() {
            @Override
            public Team call() throws Exception {
                signedIn();
                JSONObject team = post("/nim/team", "accid", account, "token", token, "tid", teamId).optJSONObject("team");
                if (team == null) {
                    throw new LocalInvocationFuture.Refused(404);
                }
                return new LocalTeam(team);
            }
        });
    }

    // ---- the connection to the server stand-in ----

    private synchronized void signedIn() throws LocalInvocationFuture.Refused {
        if (account == null) {
            throw new LocalInvocationFuture.Refused(CODE_NOT_LOGGED_IN);
        }
    }

    /** asks the server for what is new for this account and tells the observers (one poll at a time) */
    private void poll() {
        synchronized (pollLock) {
            pollOnce();
        }
    }

    private void pollOnce() {
        final String me;
        final String myToken;
        synchronized (this) {
            me = account;
            myToken = token;
        }
        if (me == null) {
            return;
        }
        try {
            JSONObject answer = post("/nim/sync", "accid", me, "token", myToken, "after", String.valueOf(seq),
                    "sysAfter", String.valueOf(sysSeq));
            if (answer.optInt("flag", 1) != 0) {
                return;
            }
            final List<IMMessage> received = new ArrayList<IMMessage>();
            final List<SystemMessage> requests = new ArrayList<SystemMessage>();
            final List<String> friendsChanged = new ArrayList<String>();
            List<RecentContact> changed = null;
            synchronized (this) {
                if (!me.equals(account)) {
                    return; // signed out meanwhile
                }
                JSONArray msgs = answer.getJSONArray("msgs");
                for (int i = 0; i < msgs.length(); i++) {
                    seq = Math.max(seq, msgs.getJSONObject(i).getLong("seq"));
                    received.add(keep(msgs.getJSONObject(i)));
                }
                JSONArray sys = answer.getJSONArray("sysmsgs");
                for (int i = 0; i < sys.length(); i++) {
                    sysSeq = Math.max(sysSeq, sys.getJSONObject(i).getLong("seq"));
                    requests.add(new SystemMessage(SystemMessageType.AddFriend));
                    unreadFriendRequests++;
                }
                Map<String, Friend> before = new HashMap<String, Friend>(friends);
                friends.clear();
                JSONArray friendList = answer.getJSONArray("friends");
                for (int i = 0; i < friendList.length(); i++) {
                    JSONObject f = friendList.getJSONObject(i);
                    friends.put(f.getString("account"), new Friend(f.optString("alias", null)));
                    if (before.remove(f.getString("account")) == null) {
                        friendsChanged.add(f.getString("account"));
                    }
                }
                friendsChanged.addAll(before.keySet());
                String json = answer.getJSONArray("recents").toString();
                if (!json.equals(recentsJson)) {
                    recentsJson = json;
                    recents = new ArrayList<RecentContact>();
                    JSONArray list = answer.getJSONArray("recents");
                    for (int i = 0; i < list.length(); i++) {
                        recents.add(new Recent(list.getJSONObject(i), keep(list.getJSONObject(i).getJSONObject("msg"))));
                    }
                    changed = new ArrayList<RecentContact>(recents);
                }
            }
            if (!received.isEmpty()) {
                notify(messageObservers, received);
                NIMClient.notifyReceived(received);
            }
            for (SystemMessage request : requests) {
                notify(systemObservers, request);
            }
            if (changed != null) {
                notify(recentObservers, changed);
            }
            if (!friendsChanged.isEmpty()) {
                notify(friendObservers, friendsChanged);
            }
        } catch (Exception e) {
            // the server is not reachable now: the next poll tries again
        }
    }

    /** the message in this JSON, kept here by uuid */
    private synchronized IMMessage keep(JSONObject json) throws JSONException {
        Message m = new Message();
        m.uuid = json.getString("uuid");
        m.from = json.getString("from");
        m.to = json.getString("to");
        m.type = SessionTypeEnum.valueOf(json.getString("type"));
        m.sessionId = m.type == SessionTypeEnum.P2P && m.to.equals(account) ? m.from : m.to;
        m.content = json.optString("content", null);
        m.time = json.getLong("time");
        String attach = json.optString("attach", null);
        if (attach != null && parser != null) {
            m.attachment = parser.parse(attach);
        }
        JSONObject ext = json.optJSONObject("ext");
        if (ext != null) {
            m.remoteExtension = new HashMap<String, Object>();
            for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                String key = keys.next();
                m.remoteExtension.put(key, ext.get(key));
            }
        }
        messages.put(m.uuid, m);
        return m;
    }

    private static JSONObject post(String path, String... params) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        }
        String server = System.getProperty("cuotiben.server", "https://api.example/LoginServer");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    // ---- observers ----

    /** true when the observer was added */
    private synchronized <T> boolean observe(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (!register) {
            list.remove(observer);
            return false;
        }
        if (list.contains(observer)) {
            return false;
        }
        list.add(observer);
        return true;
    }

    private <T> void notify(final List<Observer<T>> list, final T event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<Observer<T>> targets;
                synchronized (LocalNim.this) {
                    targets = new ArrayList<Observer<T>>(list);
                }
                for (Observer<T> observer : targets) {
                    observer.onEvent(event);
                }
            }
        });
    }

    // ---- the models ----

    public static final class Message implements IMMessage {
        String uuid;
        String from;
        String to;
        String sessionId;
        SessionTypeEnum type;
        String content;
        long time;
        MsgAttachment attachment;
        Map<String, Object> remoteExtension;
        String pushContent;
        CustomMessageConfig config;

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject().put("uuid", uuid).put("to", to).put("type", type.name())
                    .put("time", time).put("push", config == null || config.enablePush);
            json.put("content", content).put("pushContent", pushContent);
            if (attachment != null) {
                json.put("attach", attachment.toJson(true));
            }
            if (remoteExtension != null) {
                json.put("ext", new JSONObject(remoteExtension));
            }
            return json;
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return type;
        }

        @Override
        public String getFromAccount() {
            return from;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public Map<String, Object> getRemoteExtension() {
            return remoteExtension;
        }

        @Override
        public void setPushContent(String pushContent) {
            this.pushContent = pushContent;
        }

        @Override
        public void setConfig(CustomMessageConfig config) {
            this.config = config;
        }
    }

    static final class Recent implements RecentContact {
        private final String contactId;
        private final SessionTypeEnum type;
        private final int unread;
        private final IMMessage last;

        Recent(JSONObject json, IMMessage last) throws JSONException {
            contactId = json.getString("contactId");
            type = SessionTypeEnum.valueOf(json.getString("type"));
            unread = json.getInt("unread");
            this.last = last;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return type;
        }

        @Override
        public String getRecentMessageId() {
            return last.getUuid();
        }

        @Override
        public String getContent() {
            return last.getContent();
        }

        @Override
        public MsgAttachment getAttachment() {
            return last.getAttachment();
        }

        @Override
        public long getTime() {
            return last.getTime();
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }
    }

    static final class User implements NimUserInfo {
        private final String account;
        private final String name;
        private final String avatar;
        private final Map<String, Object> extension = new HashMap<String, Object>();

        User(JSONObject json) throws JSONException {
            account = json.getString("account");
            name = json.optString("name", null);
            avatar = json.optString("avatar", null);
            JSONObject ext = json.getJSONObject("ext");
            for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extension.put(key, ext.get(key));
            }
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public Map<String, Object> getExtensionMap() {
            return extension;
        }
    }

    static final class LocalTeam implements Team {
        private final String id;
        private final String name;
        private final int count;
        private final boolean mine;
        private final TeamTypeEnum type;

        LocalTeam(JSONObject json) throws JSONException {
            id = json.getString("tid");
            name = json.getString("name");
            count = json.getJSONArray("members").length();
            mine = json.getBoolean("my");
            type = TeamTypeEnum.valueOf(json.getString("type"));
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getMemberCount() {
            return count;
        }

        @Override
        public TeamTypeEnum getType() {
            return type;
        }

        @Override
        public boolean isMyTeam() {
            return mine;
        }
    }
}
