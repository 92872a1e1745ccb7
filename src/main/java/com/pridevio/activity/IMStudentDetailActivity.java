/*
 * Shows another student's IM profile and lets the signed-in user add, delete, accept, reject,
 * alias, recommend or message that student. onCreate binds the views, then initData reads the
 * peer's extension map from the local user cache, or fetches it from the server, and showUserInfo
 * renders it. If the peer is not yet a friend, showUserInfo also queries the relationship status.
 * Server replies for friend tasks arrive in onTaskResult as numeric flags. Each flag is re-posted
 * to the handler, which updates the views, shows toasts, and for accept and reject returns a
 * status to the caller. A TeamMemberCache listener is registered in onCreate and removed in
 * onDestroy, and it refreshes the friend buttons when accounts change.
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
import android.widget.Toast;

import com.pridevio.net.NetworkUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallavo.contact_selector.activity.ContactSelectActivity;
import com.vallavo.datacache.TeamMemberCache;
import com.vallavo.datacache.UserInfoCache;
import com.vallavo.session.activity.EditImUserInfoActivity;
import com.vallavo.session.activity.P2PMessageActivity;
import com.vallavo.session.extension.FriendCardAttachment;
import com.pridevio.log.Logger;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ImUserInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.FriendOperationTask;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.CircleImageView;
import com.pridevio.view.DampView;
import com.pridevio.view.ThemeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IMStudentDetailActivity extends BaseActivity {
    /**
     * Intent key written by start and startForResult; initData reads the same literal "account",
     * so changing one side requires changing the other.
     */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_SHOW_TYPE = "showType";

    public static final int MODE_ADD_FRIEND = 2;
    /**
     * Public request code handled in onActivityResult, which toasts the number of accounts in the
     * RESULT_DATA list, or a "none selected" message when that list is null.
     */
    public static final int REQUEST_SELECT_FRIENDS = 1001;

    /**
     * Request code for EditImUserInfoActivity; on RESULT_OK the displayed name is reloaded from
     * UserInfoCache rather than read from the result intent.
     */
    private static final int REQUEST_EDIT_ALIAS = 1;
    /**
     * Request code for the contact picker opened by the recommend button; on RESULT_OK a friend
     * card of the viewed student is sent to the chosen contact.
     */
    private static final int REQUEST_RECOMMEND_FRIEND = 3;

    /**
     * Filled by onTaskResult for flags 343, 345 and 357 just before the matching handler message
     * is posted, so the handler's toast shows the latest task error.
     */
    private String errorMessage;

    /**
     * IM account of the student being shown, used as the key for every SDK friend, user-info and
     * message call in this screen.
     */
    private String account;//联系人用户名

    /**
     * Peer's pupilId from the extension map. It stays 0 until showUserInfo runs, and it is
     * compared with currentUser.pupilId to block adding or messaging oneself.
     */
    private int peerPupilId;

    //控件
    private ImageView genderView;//性别
    private TextView realNameView;
    private TextView userNameView;
    private TextView editAliasView;
    private TextView signatureView;
    private CircleImageView headerView;
    private TextView gradeSubjectView;
    private Button addFriendButton;
    private Button deleteFriendButton;
    private LinearLayout deleteSendContainer;
    private LinearLayout agreeRejectContainer;
    private TextView recommendButton;

    private DampView dampView;
    private RelativeLayout userInfoContainer;

    /**
     * Signed-in user loaded in initData before any profile rendering, because its pupilId is the
     * local side of every FriendOperationTask and every self-check.
     */
    private UserInfo currentUser;

    /**
     * Registered in onCreate and unregistered in onDestroy through toggleAccountListener; its
     * callbacks touch views, so it must not be registered before initViews.
     */
    TeamMemberCache.TeamMemberChangeListener accountsCallback = new TeamMemberCache.TeamMemberChangeListener() {
        @Override
        public void onAccountsAddedOrUpdated(List<String> list) {
            Logger.debug("---------accounts.size() = "+list.size());
            Logger.debug("---------accounts = "+list.get(0));
            // Re-derives button visibility from the SDK friend list instead of from the accounts
            // passed in.
            refreshFriendButtons();
        }

        @Override
        public void onAccountsDeleted(List<String> list) {
            //删除好友成功
            addFriendButton.setVisibility(View.VISIBLE);
            addFriendButton.setEnabled(true);
            addFriendButton.setText(getString(R.string.text_add_friend));
            addFriendButton.setBackground(getResources().getDrawable(R.drawable.bg_shape_color_ff4c4d));
            deleteFriendButton.setVisibility(View.GONE);
            editAliasView.setVisibility(View.GONE);
            recommendButton.setVisibility(View.GONE);
        }

        @Override
        public void onAccountsAddedToBlackList(List<String> list) {

        }

        @Override
        public void onAccountsRemovedFromBlackList(List<String> list) {

        }
    };

    /**
     * 打开学生详情页
     * @param context 上下文参数
     * @param account 账号
     */
    public static void start(Context context,String account){
        // Plain launch; nothing is reported back to the caller.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACCOUNT,account);
        intent.setClass(context,IMStudentDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开学生详情页并等待结果
     * @param context 上下文参数
     * @param account 账号
     * @param requestCode 请求码
     */
    public static void startForResult(Context context,String account,int requestCode){
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACCOUNT,account);
        intent.setClass(context,IMStudentDetailActivity.class);

        // The context is cast to Activity, so callers must pass an Activity. The caller's
        // onActivityResult receives "status" PASS or REJECT plus "account" from handler cases 352
        // and 354.
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_student_detail);

        // Views must be bound first because initData may call showUserInfo synchronously and write
        // into them.
        initViews();
        initData();

        // Listener is added only after the views exist, since its callbacks change their
        // visibility.
        toggleAccountListener(true);
    }

    @Override
    public void initViews() {

        // Every clickable view uses this activity as its listener, so all taps are dispatched by
        // id in onClick.
        findViewById(R.id.iv_back).setOnClickListener(this);

        headerView = (CircleImageView) findViewById(R.id.im_user_header);
        headerView.setCircle(true);//圆形
        genderView = (ImageView) findViewById(R.id.im_user_gender);
        gradeSubjectView = (TextView) findViewById(R.id.im_grade_subject);
        userNameView = (TextView) findViewById(R.id.im_user_name);
        realNameView = (TextView) findViewById(R.id.im_real_name);

        signatureView = (TextView) findViewById(R.id.im_user_signature);

        addFriendButton = (Button) findViewById(R.id.btn_add_friend);
        addFriendButton.setOnClickListener(this);

        recommendButton = (TextView) findViewById(R.id.tv_recommend_to_friend);
        recommendButton.setOnClickListener(this);

        editAliasView = (TextView) findViewById(R.id.tv_edit_alias);
        editAliasView.setOnClickListener(this);

        //删除好友
        deleteFriendButton = (Button) findViewById(R.id.btn_del_friend);
        deleteFriendButton.setOnClickListener(this);

        //发送消息
        findViewById(R.id.btn_send_message).setOnClickListener(this);

        deleteSendContainer = (LinearLayout) findViewById(R.id.ll_del_send_container);

        findViewById(R.id.btn_agree_add_friend).setOnClickListener(this);
        findViewById(R.id.btn_reject_add_friend).setOnClickListener(this);
        agreeRejectContainer = (LinearLayout) findViewById(R.id.ll_agree_reject_container);

        dampView = (DampView) findViewById(R.id.damp_view);
        userInfoContainer = (RelativeLayout) findViewById(R.id.rl_user_info_container);
        //设置弹性下拉控件
        dampView.setHeaderView(userInfoContainer);
    }

    @Override
    public void initData() {

        // Loaded before anything else because showUserInfo compares its pupilId with the peer's.
        currentUser = ClientApplication.getInstance().getSessionManager().getUserInfo((Context) this);

        Intent intent = getIntent();
        if (intent != null) {
            // Without this extra, account stays null and all later SDK lookups use null.
            account = intent.getStringExtra("account");
            Logger.debug("IMPersonDetailActivity--initData--mAccount =" + account);
        }

        //获取好友
        Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(account);
        //获取好友全部资料
        NimUserInfo userinfo = NIMClient.getService(UserService.class).getUserInfo(account);
        // Uses locally cached user info when it already has an extension map; otherwise asks the
        // server, so the profile may render later on the callback.
        if(userinfo == null || userinfo.getExtensionMap() == null){
            List<String> accounts = new ArrayList<String>();
            accounts.add(account);
            fetchAndShowUserInfo(friend,accounts);
        }else {
            Map<String,Object> map = userinfo.getExtensionMap();
            Logger.debug("----!= null----map "+userinfo.getExtensionMap().toString());
            showUserInfo(friend,map);
        }
    }

    /**
     * 通过账户查询userinfo
     * @param accounts
     */
    private void fetchAndShowUserInfo(final Friend friend, List<String> accounts) {
        // Asynchronous fetch. Failure and exception callbacks do nothing, so on error the profile
        // stays blank and no friend buttons are revealed.
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                onUserInfoFetched((List<NimUserInfo>) o);
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }

            public void onUserInfoFetched(List<NimUserInfo> userInfoList) {
                // Only one account was requested, so only the first entry is used; an empty list
                // leaves the screen unchanged.
                if (!userInfoList.isEmpty()){
                    NimUserInfo userInfo =  userInfoList.get(0);
                    showUserInfo(friend,userInfo.getExtensionMap());
                }
            }
        });
    }

    /**
     * 用户个人信息
     * @param map
     */
    private void showUserInfo(Friend friend,Map<String, Object> map) {
        // A null or empty map renders nothing and leaves every friend control in its layout state.
        if(map != null && !map.isEmpty()){
            //头像
            String url = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(getMapString(map, "pupilHeaderPic"));
            ImageLoader.getInstance().displayImage(url, headerView);

            String pupilName = getMapString(map, "pupilName");
            String pupilUsername = getMapString(map, "pupilUsername");

            //真实姓名
            if(friend != null){
                if(!TextUtils.isEmpty(friend.getAlias())){
                    realNameView.setText(friend.getAlias());
                }else if(!TextUtils.isEmpty(pupilName)){
                    realNameView.setText(pupilName);
                }else {
                    realNameView.setText("学生");
                }
            }else {
                if(!TextUtils.isEmpty(pupilName)){
                    realNameView.setText(pupilName);
                }else {
                    realNameView.setText(pupilUsername);
                }
            }

            //用户名
            userNameView.setText(pupilUsername);
            //性别
            String gender = getMapString(map, "gender");
            // Only the exact value "女" selects the woman icon; any other non-empty value selects
            // the man icon, and an empty value keeps the layout default.
            if (!TextUtils.isEmpty(gender)) {
                if ("女".equals(gender)) {
                    genderView.setImageResource(R.drawable.woman);
                } else {
                    genderView.setImageResource(R.drawable.man);
                }
            }
            //年级学科
            String grade = getMapString(map, "grade");
            gradeSubjectView.setText(grade);

            //个性签名
            String signature = getMapString(map, "signature");
            signatureView.setText(signature);

            // The pupilId entry is read as an Integer and unboxed into peerPupilId.
            peerPupilId = (Integer) map.get("pupilId");

            // When viewing one's own profile, none of the friend controls are revealed.
            if(currentUser.pupilId != peerPupilId){
                //自己好友表里查询
                if(NIMClient.getService(FriendService.class).isMyFriend(account)){
                    editAliasView.setVisibility(View.VISIBLE);
                    recommendButton.setVisibility(View.VISIBLE);
                    deleteSendContainer.setVisibility(View.VISIBLE);
                    deleteFriendButton.setVisibility(View.VISIBLE);
                }else {
                    //查询好友关系状态
                    sendRequest(new FriendOperationTask(currentUser.pupilId,"student", peerPupilId,"student"), this);
                }
            }
        }
    }

    /**
     * Turns a missing or null entry into "" so callers can pass it to setText, isEmpty and md5
     * directly; a non-null value is cast to String.
     */
    public String getMapString(Map<String, Object> map, String key) {
        String temp = map.get(key) == null ? "" : (String)map.get(key);
        return  temp;
    }

    /**
     * 根据好友关系更新按钮
     * @param friendStatus
     */
    private void updateFriendStatus(int friendId,String friendStatus) {

        // Example with own pupilId 12: "12,PENDING" shows the agree/reject bar, "30,PENDING" shows
        // a disabled grey "请求已发送" add button, and any other status shows the add button as it
        // stands.
        if ("PENDING".equals(friendStatus)) {
            if(currentUser.pupilId == friendId){
                agreeRejectContainer.setVisibility(View.VISIBLE);
            }else {
                deleteSendContainer.setVisibility(View.VISIBLE);
                addFriendButton.setVisibility(View.VISIBLE);
                addFriendButton.setEnabled(false);
                addFriendButton.setText("请求已发送");
                addFriendButton.setBackgroundResource(R.drawable.bg_shape_color_acacac);
            }

        } else {
            deleteSendContainer.setVisibility(View.VISIBLE);
            addFriendButton.setVisibility(View.VISIBLE);
        }

        // Alias and recommend are hidden in every branch, because this path only runs when the
        // peer is not a local friend.
        editAliasView.setVisibility(View.GONE);
        recommendButton.setVisibility(View.GONE);
    }

    private void toggleAccountListener(boolean enable) {
        // The boolean chooses between adding and removing the same callback instance, so the one
        // field must be passed both times.
        TeamMemberCache.getInstance().registerListener(accountsCallback,enable);
    }

    /**
     * The handler binds to the thread that builds the activity, the main thread, so every UI
     * change requested from onTaskResult runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs for every flag, including 356 from the status query that never showed a dialog;
            // hideLoading does nothing when there is no dialog.
            hideLoading();
            switch (msg.what){
                // Add request accepted: the add button is disabled and greyed out so the request
                // is not sent twice.
                case 342://请求成功
                    showToast("好友请求发送成功");

                    addFriendButton.setEnabled(false);
                    addFriendButton.setText("请求已发送");
                    addFriendButton.setBackgroundResource(R.drawable.bg_shape_color_acacac);
                    break;

                case 343://请求失败
                    showToast(errorMessage);
                    break;
                // After a successful delete the screen closes, because the profile would show
                // stale friend controls.
                case 344:
                    showToast("删除成功");
                    finish();
                    break;

                case 345:
                    showToast(errorMessage);
                    break;

                // Accept succeeded: returns PASS and the account to the caller, then sends a
                // greeting text to the peer. finish() only schedules the close, so the message is
                // still sent.
                case 352:
                    Intent resultIntent3 = new Intent();
                    resultIntent3.putExtra("status", "PASS");
                    resultIntent3.putExtra("account",account);
                    setResult(RESULT_OK, resultIntent3);
                    finish();

                    IMMessage message = MessageBuilder.createTextMessage(account,                      // 聊天对象的 ID，如果是单聊，为用户帐号，如果是群聊，为群组 ID
                            SessionTypeEnum.P2P,                          // 聊天类型，单聊或群聊
                            "我已经通过了你的好友请求,现在开始聊天吧!!"                                 // 文本内容
                    );

                    NIMClient.getService(MsgService.class).sendMessage(message, false);
                    break;

                case 353:
                    showToast("请求出错了");
                    break;

                // Reject succeeded: returns REJECT and the account to the caller and closes.
                case 354:
                    Intent resultIntent2 = new Intent();
                    resultIntent2.putExtra("status", "REJECT");
                    resultIntent2.putExtra("account",account);
                    setResult(RESULT_OK, resultIntent2);
                    finish();
                    break;

                // This failure also hides alias and recommend, keeping the non-friend layout.
                case 355:
                    showToast("请求出错了");
                    editAliasView.setVisibility(View.GONE);
                    recommendButton.setVisibility(View.GONE);
                    break;

                // Unpacks the "id,status" string built in onTaskResult; "25,PENDING" becomes
                // updateFriendStatus(25, "PENDING").
                case 356:
                    String status = (String) msg.obj;
                    String[] datas = status.split(",");
                    updateFriendStatus(Integer.valueOf(datas[0]),datas[1]);
                    break;

                case 357:
                    showToast(errorMessage);
                    break;
            }

        }
    };

    /**
     * Shows alias and recommend whenever they are hidden, whatever the friendship state, then
     * shows delete or add depending on the SDK friend list.
     */
    private void refreshFriendButtons() {
        Logger.debug("---------update UserInfo");

        if (editAliasView.getVisibility() == View.GONE) {
            editAliasView.setVisibility(View.VISIBLE);
            recommendButton.setVisibility(View.VISIBLE);
        }

        if (NIMClient.getService(FriendService.class).isMyFriend(account)) {
            deleteFriendButton.setVisibility(View.VISIBLE);
            addFriendButton.setVisibility(View.GONE);
        } else {
            deleteFriendButton.setVisibility(View.GONE);
            addFriendButton.setVisibility(View.VISIBLE);
        }
    }

    private void setRefreshEnabled(boolean enabled) {
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit_alias:
                // Passes the current alias to the editor, or "" when the peer is not in the friend
                // list.
                Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(account);
                Intent intent = new Intent(this, EditImUserInfoActivity.class);
                intent.putExtra("account", account);
                intent.putExtra("alias", friend == null ? "" : friend.getAlias());
                startActivityForResult(intent, REQUEST_EDIT_ALIAS);
                break;

            case R.id.tv_recommend_to_friend:
                // Single-choice picker limited to one contact, with a confirmation dialog before
                // the choice is returned.
                ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                option.multi = false;
                option.title = "选择好友";
                option.maxSelectNum = 1;
                option.showContactSelectArea = false;
                option.isShowDialog = true;
                option.dialogContent = "是否发送好友名片？";
                ContactSelectActivity.startForResult(this, option, REQUEST_RECOMMEND_FRIEND);
                break;

            case R.id.btn_add_friend:
                // Checked before the self-check so offline taps never reach the server or show the
                // loading dialog.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.dlConnectError));
                    return;
                }

                if(currentUser.pupilId == peerPupilId){
                    showToast("不能添加自己为好友");
                }else {
                    showLoading();
                    FriendOperationTask sendFriendRequestTask = new FriendOperationTask(currentUser.pupilId, peerPupilId,"student","add friend");
                    // Type 1 marks a send; onTaskResult treats flag 342 as success and 343 as
                    // failure.
                    sendFriendRequestTask.setRequestType(1);//1 ->发送请求标识
                    sendRequest(sendFriendRequestTask, this);
                }
                break;

            case R.id.btn_del_friend:
                //删除好友
                showDeleteFriendDialog();
                break;

            case R.id.btn_send_message://发送消息
                //判断是否是自己
                if(currentUser.pupilId == peerPupilId){
                    showToast("发送失败");
                }else {
                    P2PMessageActivity.start(this, account, null, null);
                    finish();
                }
                break;
            case R.id.btn_reject_add_friend:
                //拒绝好友请求
                showLoading();
                FriendOperationTask friendRejectRequestTask = new FriendOperationTask(currentUser.pupilId, peerPupilId,"student","add friend");
                // Type 4 marks a reject; the handler treats flag 354 as success and 355 as
                // failure.
                friendRejectRequestTask.setRequestType(4);//4 ->拒绝请求标识
                sendRequest(friendRejectRequestTask, this);

                break;

            case R.id.btn_agree_add_friend:
                //同意好友请求
                showLoading();
                FriendOperationTask friendAgreeRequestTask = new FriendOperationTask(currentUser.pupilId, peerPupilId,"student","add friend");
                // Type 3 marks an accept; the handler treats flag 352 as success and 353 as
                // failure.
                friendAgreeRequestTask.setRequestType(3);//3 ->同意请求标识
                sendRequest(friendAgreeRequestTask, this);
                break;
        }
    }

    private void showDeleteFriendDialog(){
        // The positive button sends the three-argument FriendOperationTask, whose replies come
        // back as flags 344 and 345; the negative button only closes the dialog.
        ThemeDialog dialog = new ThemeDialog.ThemeDialogBuilder(this)
                .setMessage("提醒")
                .setTitle(" 是否删除该好友?")
                .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //删除好友
                        showLoading();
                        FriendOperationTask declineFriendRequestTask = new FriendOperationTask(currentUser.pupilId, peerPupilId,"student");
                        // The outer activity is passed explicitly because this inside the listener
                        // is the anonymous click listener.
                        sendRequest(declineFriendRequestTask, IMStudentDetailActivity.this);
                    }
                })
                .setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any child screen are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT_ALIAS:
                    String alias = UserInfoCache.getInstance().getAlias(account);
                    realNameView.setText(alias);
                    break;

                case REQUEST_RECOMMEND_FRIEND:
                    // The picker returns a list in RESULT_DATA; since one selection is allowed,
                    // the first entry is the recipient.
                    ArrayList<String> selected = (ArrayList<String>) data.getSerializableExtra("RESULT_DATA");
                    if (!selected.isEmpty()) {
                        String targetAccount = selected.get(0);

                        // The card describes the viewed student (account), not the recipient;
                        // after sending it, the chat with the recipient opens and this screen
                        // closes.
                        NimUserInfo nimUserInfo = UserInfoCache.getInstance().getUserInfo(account);

                        ImUserInfo imUserInfo = toImUserInfo(nimUserInfo);

                        FriendCardAttachment attachment = new FriendCardAttachment(imUserInfo);
                        IMMessage msg = MessageBuilder.createCustomMessage(targetAccount, SessionTypeEnum.P2P, attachment);
                        msg.setPushContent("好友推荐的名片");
                        NIMClient.getService(MsgService.class).sendMessage(msg, false);
                        P2PMessageActivity.start(this, targetAccount, null, null);
                        finish();
                    }
                    break;

                case REQUEST_SELECT_FRIENDS:
                    ArrayList<String> accounts = data.getStringArrayListExtra("RESULT_DATA");
                    if (accounts != null) {
                        Toast.makeText(IMStudentDetailActivity.this, "已选择" + accounts.size() + "人", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(IMStudentDetailActivity.this, "未选择", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * The account is always copied; name, username, avatar and type are filled only when the
     * extension map is non-empty and otherwise keep ImUserInfo's defaults.
     */
    private ImUserInfo toImUserInfo(NimUserInfo nimUser) {
        ImUserInfo imUserInfo = new ImUserInfo();
        imUserInfo.account = nimUser.getAccount();

        Map<String, Object> map = nimUser.getExtensionMap();

        Logger.debug("-----------map.toString() = "+map);

        if(map != null && !map.isEmpty()){
            fillImUserInfo(imUserInfo,map);
        }
        return imUserInfo;
    }

    private void fillImUserInfo(ImUserInfo imUserInfo,Map<String, Object> map) {
        // The type is fixed to "student" because this screen only shows students.
        imUserInfo.userType = "student";
        imUserInfo.realName = getMapString(map, "pupilName");
        imUserInfo.userName = getMapString(map, "pupilUsername");
        imUserInfo.headerUrl = getMapString(map, "pupilHeaderPic");
    }


    /**
     * Moves each result onto the handler so views change on its thread; error flags store the
     * task's message in errorMessage before posting, and unknown flags are dropped.
     */
    @Override
    public void onTaskResult(int taskFlag, BaseRequest response) {
        switch (taskFlag) {

            case 342://请求成功
                handler.sendEmptyMessage(342);
                break;

            case 343:
                if (response instanceof FriendOperationTask) {
                    errorMessage = ((FriendOperationTask) response).getErrorMessage();
                }

                handler.sendEmptyMessage(343);
                break;

            case 344: //删除好友
                handler.sendEmptyMessage(344);
                break;

            case 345: //删除好友
                if (response instanceof FriendOperationTask) {
                    errorMessage = ((FriendOperationTask) response).getErrorMessage();
                }

                handler.sendEmptyMessage(345);
                break;

            case 352://同意请求成功
                handler.sendEmptyMessage(352);
                break;

            case 353:
                handler.sendEmptyMessage(353);
                break;

            case 354://拒绝请求成功
                handler.sendEmptyMessage(354);
                break;

            case 355:
                handler.sendEmptyMessage(355);
                break;

            case 356:
                if(response instanceof FriendOperationTask){
                    int friendId = ((FriendOperationTask) response).getFriendId();
                    String status = ((FriendOperationTask) response).getFriendStatus();
                    Message msg = Message.obtain();
                    // Packs id and status into one comma-joined string because a Message carries a
                    // single obj.
                    msg.obj = friendId + "," + status;
                    msg.what = 356;
                    handler.sendMessage(msg);
                }
                break;

            case 357:
                if (response instanceof FriendOperationTask) {
                    errorMessage = ((FriendOperationTask) response).getErrorMessage();
                }
                handler.sendEmptyMessage(357);
                break;
        }
    }

    /**
     * Creates a dialog only when none is held, so repeated calls do not stack dialogs.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createLoadingDialog(this);
            loadingDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the cache listener so no callback touches this destroyed screen's views.
        toggleAccountListener(false);
    }

    /**
     * Clears the reference after dismissing so the next showLoading creates a new dialog.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Shared by showLoading and hideLoading; null means no dialog is held.
     */
    private Dialog loadingDialog;

    /**
     * The junior check runs before the senior check; if neither matches, an empty string is
     * returned.
     */
    public String getSchoolLevel(String str) {
        String schoolLevel="";
        if(CommonUtils.isJuniorHighSchool(this,str)){
            schoolLevel = getString(R.string.str_junior_high_school);
        }else if(CommonUtils.isSeniorHighSchool(this,str)){
            schoolLevel = getString(R.string.str_senior_high_school);
        }
        return schoolLevel;
    }
}
