/*
 * Shows a staff user's profile for an IM contact account and lets the logged-in pupil add, delete,
 * accept or reject that user as a friend. The launch helpers put the account and a user type into
 * the intent. initData reads the profile extension map from the IM SDK's local cache, or fetches
 * it, and bindTeacherInfo fills the views and sends two server requests. Every server result
 * reaches onTaskResult, which copies any payload into fields and posts the same code to
 * messageHandler so the views change on the main thread. Friend-action results close the screen,
 * and agree or reject also return a PASS or REJECT status to the caller.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridevio.net.NetworkUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallavo.datacache.UserInfoCache;
import com.vallavo.session.activity.P2PMessageActivity;
import com.vallavo.session.extension.FriendCardAttachment;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ImUserInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.TeacherInfoRequest;
import com.pridevio.request.FriendOperationTask;
import com.pridevio.request.BaseRequest;
import com.pridevio.player.MediaPlayActivity;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.CircleImageView;
import com.pridevio.view.DampView;
import com.pridevio.view.ThemeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 老师详情界面
 */
public class IMTeacherDetailActivity extends BaseActivity {

    /**
     * Intent extra keys that initData reads back; every launch helper sets both.
     */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_USER_TYPE = "userType";
    /**
     * Request codes matched in onActivityResult; a result for any other code, or one that is not
     * RESULT_OK, is ignored.
     */
    private static final int REQUEST_ALIAS = 1;
    private static final int REQUEST_FRIEND_CARD = 3;

    // view
    private CircleImageView civHeader;
    private TextView tvUserName;
    private TextView tvRealName;
    private TextView tvGradeSubject;
    private ImageView ivGender;
    private TextView tvMicNumber;
    private TextView tvStuNumber;

    private Button btnAddFriend;
    private Button btnDelFriend;
    // 同意拒绝 按钮容器
    private LinearLayout llAgreeRejectContainer;
    // 已发送 已删除 按钮容器
    private LinearLayout llDelSendContainer;

    private TextView tvTeachingAge;
    private TextView tvInstitution;
    private TextView tvDegree;
    private TextView tvGraduateSchool;
    private TextView tvProfileVideo;
    private DampView dampView;
    private RelativeLayout rlUserInfoContainer;
    private RelativeLayout rlLayout01;
    private RelativeLayout rlLayout02;

    // data
    private int userId;
    /**
     * Role string from the intent; it picks the fallback name label in bindTeacherInfo and is
     * passed to every FriendOperationTask.
     */
    private String userType;
    private String account;
    // 讲课数
    private int courseNum;
    // 客户数
    private int pupilNum;
    /**
     * Non-null only while a dialog made by showLoadingDialog is held; dismissLoadingDialog clears
     * it so the next call builds a fresh one.
     */
    private Dialog loadingDialog;
    /**
     * Read from the "videoDescription" key; the profile-video link is made visible when it is
     * non-empty, and a click passes it to the player.
     */
    private String videoId;
    // 错误信息
    private String errorMessage;
    // 个人资料
    private UserInfo currentUserInfo;

    /**
     * Infers the user type from substrings of the account. "teacher" is tested first, then
     * "head_master", then "edu_admin", and "teacher" is the default when none match. For example,
     * "head_master_12" gives "head_master", while an account containing both "teacher" and
     * "edu_admin" gives "teacher". account must be non-null, since contains is called on it.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACCOUNT, account);
        String tempType = "teacher";
        if (account.contains("teacher")) {
            tempType = "teacher";
        } else if (account.contains("head_master")) {
            tempType = "head_master";
        } else if (account.contains("edu_admin")) {
            tempType = "edu_admin";
        }
        intent.putExtra(EXTRA_USER_TYPE, tempType);
        intent.setClass(context, IMTeacherDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Uses the caller's type exactly as given, with no inference from the account.
     */
    public static void startWithType(Context context, String account, String userType) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_USER_TYPE, userType);
        intent.setClass(context, IMTeacherDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Uses the same type inference as start, but launches for a result so agree or reject outcomes
     * reach the caller; context must be an Activity or the cast fails.
     */
    public static void startForResult(Context context, String account, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACCOUNT, account);
        String tempType = "teacher";
        if (account.contains("teacher")) {
            tempType = "teacher";
        } else if (account.contains("head_master")) {
            tempType = "head_master";
        } else if (account.contains("edu_admin")) {
            tempType = "edu_admin";
        }
        intent.putExtra(EXTRA_USER_TYPE, tempType);
        intent.setClass(context, IMTeacherDetailActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initData, because initData fills them at once when the
        // profile is already cached.
        setContentView(R.layout.activity_im_teacher_detail);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        // The activity itself is the click listener for every button here, and onClick dispatches
        // on the view id.
        findViewById(R.id.iv_back).setOnClickListener(this);

        civHeader = ((CircleImageView) findViewById(R.id.im_user_header));
        civHeader.setCircleEnabled(true);
        ivGender = ((ImageView) findViewById(R.id.im_user_gender));
        tvGradeSubject = ((TextView) findViewById(R.id.im_grade_subject));
        tvUserName = ((TextView) findViewById(R.id.im_user_name));
        tvRealName = ((TextView) findViewById(R.id.im_real_name));
        tvMicNumber = ((TextView) findViewById(R.id.tv_im_mic_number));
        tvTeachingAge = ((TextView) findViewById(R.id.tv_im_teaching_age));
        tvStuNumber = ((TextView) findViewById(R.id.tv_im_stu_number));
        tvInstitution = ((TextView) findViewById(R.id.tv_im_tea_institution));
        tvDegree = ((TextView) findViewById(R.id.tv_im_tea_degree));
        tvGraduateSchool = ((TextView) findViewById(R.id.tv_im_tea_graduate_school));

        btnAddFriend = ((Button) findViewById(R.id.btn_add_friend));
        btnAddFriend.setOnClickListener(this);
        tvProfileVideo = ((TextView) findViewById(R.id.tv_teacher_profile_video));
        tvProfileVideo.setOnClickListener(this);

        btnDelFriend = ((Button) findViewById(R.id.btn_del_friend));
        btnDelFriend.setOnClickListener(this);
        findViewById(R.id.btn_send_message).setOnClickListener(this);
        llDelSendContainer = (LinearLayout) findViewById(R.id.ll_del_send_container);
        findViewById(R.id.btn_agree_add_friend).setOnClickListener(this);
        findViewById(R.id.btn_reject_add_friend).setOnClickListener(this);
        llAgreeRejectContainer = (LinearLayout) findViewById(R.id.ll_agree_reject_container);

        dampView = (DampView) findViewById(R.id.damp_view);
        rlUserInfoContainer = (RelativeLayout) findViewById(R.id.rl_user_info_container);
        dampView.setTargetView(rlUserInfoContainer);
        // These two rows are hidden by bindTeacherInfo when the profile's school id is not
        // positive.
        rlLayout01 = (RelativeLayout) findViewById(R.id.rl_layout_01);
        rlLayout02 = (RelativeLayout) findViewById(R.id.rl_layout_02);
    }

    @Override
    public void initData() {
        // The logged-in user's info; its pupilId is the sender of every friend request and is
        // compared against the shown user's id.
        currentUserInfo = ClientApplication.getInstance().getSessionManager().getUserInfo(this);
        Intent intent = getIntent();
        if (intent != null) {
            account = intent.getStringExtra(EXTRA_ACCOUNT);
            userType = intent.getStringExtra(EXTRA_USER_TYPE);
            Logger.log("-------initData--mAccount =" + account + "----mUserType = " + userType);
        }
        // Friend record from the SDK's local friend list; it may be null, and bindTeacherInfo
        // chooses the displayed name differently in each case.
        final Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(account);
        NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(account);
        // A locally cached profile that has an extension map is bound immediately; otherwise the
        // profile is fetched from the server and bound in the callback.
        if (user != null && user.getExtensionMap() != null) {
            Map<String, Object> map = user.getExtensionMap();
            Logger.log("----!= null----map " + user.getExtensionMap().toString());
            bindTeacherInfo(friend, map);
        } else {
            Logger.log("--------user = null map = null");
            // fetchUserInfo takes a list, so the single account is wrapped in one.
            List<String> accounts = new ArrayList<String>();
            accounts.add(account);
            loadUserInfo(friend, accounts);
        }

    }

    private void loadUserInfo(final Friend friend, List<String> accounts) {
        // The callback casts the result to a list of profiles and binds only the first entry.
        // onFailed and onException do nothing, so on failure the views keep their layout defaults.
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                handleUserInfos((List<NimUserInfo>) o);
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }

            // 处理用户信息
            public void handleUserInfos(List<NimUserInfo> info) {
                // An empty result binds nothing.
                if (!info.isEmpty()) {
                    Map<String, Object> map = info.get(0).getExtensionMap();
                    if (!info.isEmpty()) {
                        NimUserInfo nimUserInfo = info.get(0);
                        bindTeacherInfo(friend, nimUserInfo.getExtensionMap());
                    }
                }
            }
        });
    }

    /**
     * 绑定网络请求的 老师信息
     */
    private void bindTeacherInfo(final Friend friend, Map<String, Object> map) {
        // An absent or empty extension map leaves every view untouched and sends no server
        // request.
        if (map == null || map.isEmpty()) {
            return;
        }
        videoId = getStringValue(map, "videoDescription");
        if (!TextUtils.isEmpty(videoId)) {
            tvProfileVideo.setVisibility(View.VISIBLE);
        }
        // schoolId and id are unboxed from the map, so both keys must hold Integer values; a
        // missing key throws at the unboxing.
        Integer schoolId = Integer.valueOf((int) map.get("schoolId"));
        if(schoolId <= 0) {
            rlLayout01.setVisibility(View.GONE);
            rlLayout02.setVisibility(View.GONE);
        }
        // userId stays 0 until this line runs, and it is the target id of every friend request
        // sent from this screen. The count request sent next reports back through onTaskResult
        // code 290.
        userId = (int) map.get("id");
        // 老师总共的课次和客户数
        sendRequest(new TeacherInfoRequest(userId, 1), this);
        //头像

        String headPhotoUrl = AppConfig.fileUrl + "?file_id=" + map.get("headerPicture");
        // The image URL is the file service base plus the header picture id as a file_id query
        // parameter; ImageLoader loads it asynchronously into the circle view.
        ImageLoader.getInstance().displayImage(headPhotoUrl, civHeader);
        // 真实姓名 、暱称
        String realname = (String) map.get("realname");
        // For a friend, the displayed name is the alias if set, else the real name, else a role
        // label chosen from userType. head_master and every type other than teacher get their own
        // labels. For a non-friend, it is the real name, else the username. For example, a friend
        // with no alias and no real name, typed edu_admin, gets the last label.
        String username = (String) map.get("username");
        if (friend != null) {
            if (!TextUtils.isEmpty(friend.getAlias())) {
                tvRealName.setText(friend.getAlias());

            } else {
                if (!TextUtils.isEmpty(realname)) {
                    tvRealName.setText(realname);
                } else {
                    if ("teacher".equals(userType)) {
                        tvRealName.setText("教师");
                    } else if ("head_master".equals(userType)) {
                        tvRealName.setText("校长");
                    } else {
                        tvRealName.setText("教务");
                    }
                }
            }
        } else if (!TextUtils.isEmpty(realname)) {
            tvRealName.setText(realname);
        } else {
            tvRealName.setText(username);
        }

        // The username line is always set, even when the same value is also used as the display
        // name above.
        tvUserName.setText(username);
        // 性别
        String sex = getStringValue(map, "gender");
        // Only "女" selects the woman icon; any other non-empty value selects the man icon, and an
        // empty value keeps the layout's image.
        if (!TextUtils.isEmpty(sex)) {
            if ("女".equals(sex)) {
                ivGender.setImageResource(R.drawable.woman);
            } else {
                ivGender.setImageResource(R.drawable.man);
            }
        }

        String stage = getStringValue(map, "stage");
        String subject = getStringValue(map, "interestSubjects");
        // stage and subject come through getStringValue, so neither is null when appendSubjects
        // builds the line.
        tvGradeSubject.setText(appendSubjects(stage, subject));

        // A friend gets the delete and send controls directly. Otherwise a status query is sent;
        // its result arrives as code 356 and decides which buttons appear.
        if (NIMClient.getService(FriendService.class).isMyFriend(account)) {
            llDelSendContainer.setVisibility(View.VISIBLE);
            btnDelFriend.setVisibility(View.VISIBLE);
        } else {
            sendRequest(new FriendOperationTask(currentUserInfo.pupilId, "student", userId, userType), this);
        }
        // 从业年限
        String schoolAge = getStringValue(map, "schoolAge");
        // A bare number gets the year unit appended: "5" shows "5年", while "5年" is shown as is.
        if (!TextUtils.isEmpty(schoolAge)) {
            if (schoolAge.contains("年")) {
                tvTeachingAge.setText(schoolAge);
            } else {
                tvTeachingAge.setText(schoolAge + "年");
            }

        }
        // 现任职单位
        String workIn = getStringValue(map, "workIn");
        // Empty values here and below leave whatever text the layout holds.
        if (!TextUtils.isEmpty(workIn)) {
            tvInstitution.setText(workIn);
        }
        // 第一学历
        String degreeStr = getStringValue(map, "degree");
        if (!TextUtils.isEmpty(degreeStr)) {
            tvDegree.setText(degreeStr);
        }
        // 毕业院校
        String graduateSchool = getStringValue(map, "graduatedSchool");
        if (!TextUtils.isEmpty(graduateSchool)) {
            tvGraduateSchool.setText(graduateSchool);
        }
    }

    /**
     * 通过key 获取字符串值
     */
    public String getStringValue(Map<String, Object> map, String key) {

        // Returns "" for a missing or null value so callers can test with TextUtils.isEmpty; a
        // present value that is not a String fails the cast.
        return map.get(key) == null ? "" : (String) map.get(key);
    }

    // 根据好友状态变更删除、发送按钮
    private void updateFriendStatusView(int friendId, String status) {
        // friendId and status come from the code 356 message text, split on the comma. Example:
        // with pupilId 105, "105,PENDING" shows the agree and reject pair, and "88,PENDING" shows
        // a disabled grey add button reading 请求已发送. Any other status shows an enabled add button.
        // Both PENDING cases also hide the profile video link.
        if ("PENDING".equals(status)) {
            // 等待验证
            if (currentUserInfo.pupilId == friendId) {
                llAgreeRejectContainer.setVisibility(View.VISIBLE);
            } else {
                llDelSendContainer.setVisibility(View.VISIBLE);
                btnAddFriend.setVisibility(View.VISIBLE);
                btnAddFriend.setEnabled(false);
                btnAddFriend.setText("请求已发送");
                btnAddFriend.setBackgroundResource(R.drawable.bg_shape_color_acacac);
            }
            tvProfileVideo.setVisibility(View.GONE);
        } else {
            // 其他情况 显示添加好友按钮
            llDelSendContainer.setVisibility(View.VISIBLE);
            btnAddFriend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_add_friend:
                // An add request is refused locally when offline or when the shown user id equals
                // the pupil's own id; only after both checks is the loading dialog opened.
                if (!NetworkUtils.isConnected(this)) {
                    showToast(getString(R.string.dlConnectError));
                    return;
                }
                if (currentUserInfo.pupilId == userId) {
                    showToast("不能添加自己为好友");
                    return;
                }
                showLoadingDialog();
                // Add, reject and agree build the same four-argument task and differ only in the
                // request type set on it (1, 4 and 3); each reply comes back through onTaskResult.
                FriendOperationTask task = new FriendOperationTask(currentUserInfo.pupilId, userId, userType, "add friend");
                task.setRequestType(1);
                sendRequest(task, this);
                break;
            case R.id.btn_del_friend:
                showDeleteFriendDialog();
                break;
            case R.id.btn_send_message:
                // Opens the chat with this account and closes this screen, so going back skips it.
                P2PMessageActivity.start(IMTeacherDetailActivity.this, account, null, null);
                finish();
                break;
            case R.id.btn_reject_add_friend:
                showLoadingDialog();
                FriendOperationTask rejectTask = new FriendOperationTask(currentUserInfo.pupilId, userId, userType, "add friend");
                rejectTask.setRequestType(4);
                sendRequest(rejectTask, this);
                break;
            case R.id.btn_agree_add_friend:
                showLoadingDialog();
                FriendOperationTask agreeTask = new FriendOperationTask(currentUserInfo.pupilId, userId, userType, "add friend");
                agreeTask.setRequestType(3);
                sendRequest(agreeTask, this);
                break;
            case R.id.tv_teacher_profile_video:
                // Passes the stored videoId to the player under the "videoId" key.
                Intent intent = new Intent(this, MediaPlayActivity.class);
                intent.putExtra("videoId", videoId);
                startActivity(intent);
                break;
        }
    }

    private void showDeleteFriendDialog() {
        // Deletion starts only after the positive button. The three-argument task is the delete
        // request, and its success code 344 shows a toast and closes the screen.
        new ThemeDialog.ThemeDialogBuilder(this).setMessage("提醒").setTitle(" 是否删除该好友?").setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 删除 好友
                dialog.dismiss();
                showLoadingDialog();
                FriendOperationTask task = new FriendOperationTask(currentUserInfo.pupilId, userId, userType);
                sendRequest(task, IMTeacherDetailActivity.this);
            }
        }).setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).create().show();
    }

    // 备注姓名的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ALIAS:
                    if (data != null) {
                        // The new alias replaces the displayed name immediately, without
                        // re-reading the friend record.
                        String alias = data.getStringExtra("alias");
                        tvRealName.setText(alias);
                    }
                    break;
                case REQUEST_FRIEND_CARD:
                    // 选择联系人 推荐名片
                    ArrayList<String> result = (ArrayList<String>) data.getSerializableExtra("RESULT_DATA");
                    if (!result.isEmpty()) {
                        String toAccount = result.get(0);
                        // 名片拼产生消息
                        ImUserInfo imUserInfo = toImUserInfo(UserInfoCache.getInstance().getUserInfo(account));
                        FriendCardAttachment attachment = new FriendCardAttachment(imUserInfo);
                        IMMessage message = MessageBuilder.createCustomMessage(toAccount, SessionTypeEnum.P2P, attachment);
                        message.setPushContent("好友推荐的名片");
                        CustomMessageConfig config = new CustomMessageConfig();
                        config.enablePush = true;
                        message.setConfig(config);
                        NIMClient.getService(MsgService.class).sendMessage(message, false);
                        // 跳到该好友聊天
                        P2PMessageActivity.start(IMTeacherDetailActivity.this, toAccount, null, null);
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * Only account is always filled; the other card fields keep their defaults when the extension
     * map is null or empty.
     */
    private ImUserInfo toImUserInfo(NimUserInfo userInfo) {
        ImUserInfo imUserInfo = new ImUserInfo();
        imUserInfo.account = userInfo.getAccount();
        Map<String, Object> map = userInfo.getExtensionMap();
        Logger.log("-----------map.toString() = " + map);
        if (map != null && !map.isEmpty()) {
            fillImUserInfo(imUserInfo, map);
        }
        return imUserInfo;
    }

    /**
     * 填充名片用户信息
     */
    private void fillImUserInfo(ImUserInfo imUserInfo, Map<String, Object> map) {
        // Card fields go through getStringValue, so absent keys become "" rather than null.
        imUserInfo.userType = getStringValue(map, "userType");
        imUserInfo.realName = getStringValue(map, "realName");
        imUserInfo.userName = getStringValue(map, "userName");
        imUserInfo.headerUrl = getStringValue(map, "headerUrlId");
    }

    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so it
     * runs on the main looper, and every view update from a server result happens there. Each
     * message first closes any loading dialog. This includes codes 290 and 356, which never opened
     * one; dismissLoadingDialog does nothing when no dialog is showing.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            switch (msg.what) {
                // 发送好友请求成功
                case 342:
                    // After a successful add request, the button is locked in the same disabled
                    // grey state that updateFriendStatusView uses for a pending request.
                    showToast("好友请求发送成功");
                    btnAddFriend.setEnabled(false);
                    btnAddFriend.setText("请求已发送");
                    btnAddFriend.setBackgroundResource(R.drawable.bg_shape_color_acacac);
                    break;
                case 343:
                    // errorMessage was written in onTaskResult before this message was posted.
                    showToast(errorMessage);
                    break;
                case 344:
                    showToast("删除成功");
                    finish();
                    break;
                case 345:
                    showToast(errorMessage);
                    break;
                case 352:
                    // On agree or reject, the caller gets RESULT_OK with a "status" of PASS or
                    // REJECT and the account, and then the screen closes.
                    Intent agreeIntent = new Intent();
                    agreeIntent.putExtra("status", "PASS");
                    agreeIntent.putExtra("account", account);
                    setResult(RESULT_OK, agreeIntent);
                    finish();
                    break;
                case 353:
                    showToast("请求出错了");
                    break;
                case 354:
                    Intent rejectIntent = new Intent();
                    rejectIntent.putExtra("status", "REJECT");
                    rejectIntent.putExtra("account", account);
                    setResult(RESULT_OK, rejectIntent);
                    finish();
                    break;
                case 355:
                    showToast("请求出错了");
                    break;
                case 356:
                    // obj holds "friendId,status" when the result came from a FriendOperationTask
                    // and is null otherwise; TextUtils.isEmpty treats null as empty, so that case
                    // shows the add button.
                    String result = (String) msg.obj;
                    if (TextUtils.isEmpty(result)) {
                        llDelSendContainer.setVisibility(View.VISIBLE);
                        btnAddFriend.setVisibility(View.VISIBLE);
                    } else {
                        String[] values = result.split(",");
                        updateFriendStatusView(Integer.valueOf(values[0]), values[1]);
                    }
                    break;
                case 357:
                    showToast(errorMessage);
                    break;
                // 老师总课次数和客户数
                case 290:
                    // The counts were stored by onTaskResult before this message was posted and
                    // are read here on the main thread.
                    tvMicNumber.setText(String.valueOf(courseNum));
                    tvStuNumber.setText(String.valueOf(pupilNum));
                    break;
            }
        }
    };

    @Override
    public void onTaskResult(int code, BaseRequest request) {
        switch (code) {
            // 添加好友成功
            case 342:
                messageHandler.sendEmptyMessage(342);
                break;
            // 添加好友失败
            case 343:
                // errorMessage is updated only when the request is a FriendOperationTask;
                // otherwise the previous value stays and is what the toast shows.
                if (request instanceof FriendOperationTask) {
                    errorMessage = ((FriendOperationTask) request).getErrorMessage();
                }
                messageHandler.sendEmptyMessage(343);
                break;
            case 344:
                messageHandler.sendEmptyMessage(344);
                break;
            case 345:
                if (request instanceof FriendOperationTask) {
                    errorMessage = ((FriendOperationTask) request).getErrorMessage();
                }
                messageHandler.sendEmptyMessage(345);
                break;
            case 352:
                messageHandler.sendEmptyMessage(352);
                break;
            case 353:
                messageHandler.sendEmptyMessage(353);
                break;
            case 354:
                messageHandler.sendEmptyMessage(354);
                break;
            case 355:
                messageHandler.sendEmptyMessage(355);
                break;
            case 356:
                if (request instanceof FriendOperationTask) {
                    // The id and status are packed into one string because obj holds a single
                    // object; the handler splits them back on the comma.
                    int friendId = ((FriendOperationTask) request).getFriendId();
                    String status = ((FriendOperationTask) request).getFriendStatus();
                    Message message = Message.obtain();
                    message.obj = friendId + "," + status;
                    message.what = 356;
                    messageHandler.sendMessage(message);
                } else {
                    messageHandler.sendEmptyMessage(356);
                }
                break;
            case 357:
                if (request instanceof FriendOperationTask) {
                    errorMessage = ((FriendOperationTask) request).getErrorMessage();
                }
                messageHandler.sendEmptyMessage(357);
                break;
            // 老师总课次数和客户数
            case 290:
                if (request instanceof TeacherInfoRequest) {
                    courseNum = ((TeacherInfoRequest) request).getCourseNum();
                    pupilNum = ((TeacherInfoRequest) request).getPupilNum();
                }
                messageHandler.sendEmptyMessage(290);
                break;
            default:
                break;
        }
    }

    /**
     * A dialog is created only when none is held, so repeated taps do not stack dialogs.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createProgressDialog(this);
            loadingDialog.show();
        }
    }

    /**
     * Clearing the field lets the next showLoadingDialog create a new dialog.
     */
    public void dismissLoadingDialog() {
        if ((loadingDialog != null) && (loadingDialog.isShowing())) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Joins stage and each comma-separated subject with single spaces. Example: stage "初中" and
     * subject "数学,物理" give "初中 数学 物理"; an empty subject returns stage alone. stage must be
     * non-null when subject is non-empty, since the StringBuilder is built from it.
     */
    public String appendSubjects(String stage, String subject) {
        String gradeSubjectStr = stage;
        if (!TextUtils.isEmpty(subject)) {
            StringBuilder stringBuilder = new StringBuilder(stage);
            if (!subject.contains(",")) {
                stringBuilder.append(" ").append(subject);
            } else {
                String[] subjects = subject.split(",");
                for (int i = 0; i < subjects.length; i++) {
                    stringBuilder.append(" ").append(subjects[i]);
                }
            }
            gradeSubjectStr = stringBuilder.toString();
        }
        return gradeSubjectStr;
    }
}
