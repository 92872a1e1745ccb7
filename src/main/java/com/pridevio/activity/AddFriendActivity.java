/*
 * Shows recommended friends and a fixed set of function rows (search, QR code, scan, invite
 * classmate, invite teacher) inside a contacts fragment. initData asks the server for
 * recommendations, and onTaskResult drops repeated pupil ids and forwards each result code to
 * handler11. handler11 builds or resets the fragment's adapter and shows toasts for add-friend
 * outcomes. Tapping a recommended row sends an add-friend task, and tapping a function row goes to
 * ContactFunctionItem.handleItemClick. The scan row first passes a camera permission check, and a
 * grant re-enters the same handler. Invite images are copied from drawables into the share
 * directory so the share dialog can be given a file path.
 */
package com.pridevio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavo.contact.CommonContactsFragment;
import com.vallavo.contact.ContactListener;
import com.vallavo.contact.core.model.ContactAdapter;
import com.vallavo.contact.core.model.ContactAdapterBase;
import com.vallavo.contact.core.adapter.ContactViewHolder;
import com.vallavo.contact.core.util.ContactUtils;
import com.vallavo.contact.core.viewholder.ContactItemHolder;
import com.vallavo.contact.core.item.BaseContactItem;
import com.vallavo.contact.core.item.ContactItem;
import com.vallavo.contact.core.item.QrCodeItem;
import com.vallavo.contact.core.item.SearchItem;
import com.pridevio.common.Event;
import com.pridevio.common.ShareChannel;
import com.pridevio.common.ShareItem;
import com.pridevio.common.UserInfo;
import com.pridevio.common.UserInfo2ImInfo;
import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.FriendOperationTask;
import com.pridevio.request.FriendRecommendRequest;
import com.pridevio.utils.FileUtils;
import com.pridevio.view.ShareDialog2;
import com.pridevio.zxing.camera.CaptureActivity;
import com.pridevio.common.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 添加好友界面
 */

public class AddFriendActivity extends BaseActivity implements ContactItem.ContactItemListener {

    /**
     * Request code that requestPermission passes for the camera. onRequestPermissionsResult
     * matches it to resume the scan action after a grant.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 102;

    private TextView titleView;
    private TextView backButton;
    /**
     * Stays null when the session has no user. In that case no recommendations are requested,
     * onItemClick only shows a toast, and the invite rows do nothing.
     */
    private UserInfo currentUser;

    /**
     * Set only when the layout's fragment slot holds a CommonContactsFragment, so handler11 checks
     * it for null before setting an adapter.
     */
    private CommonContactsFragment contactsFragment;
    /**
     * Written in onTaskResult and read in handler11 when the list is built, so it carries the
     * deduplicated list from one callback to the other.
     */
    private List<UserInfo> userList;
    private static String INVITE_IMAGE_NAME = "ic_launcher_invite_share.png";
    /**
     * Path of the classmate invite image; it is built from the share directory constant plus the
     * file name when the class loads.
     */
    private static String INVITE_IMAGE_PATH = Event.PATH_SHARE_FILES_DIR + INVITE_IMAGE_NAME;

    private static String INVITE_IMAGE_CTB_NAME = "ic_launcher_invite_share_ctb.png";
    /**
     * Path of the teacher invite image, written by saveShareImages and shared by path in the
     * teacher branch of handleItemClick.
     */
    private static String INVITE_IMAGE_CTB_PATH = Event.PATH_SHARE_FILES_DIR + INVITE_IMAGE_CTB_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        // initViews runs first so contactsFragment and its listener are in place before the
        // recommendation request is sent.
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("添加好友");
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        // A missing fragment fails the instanceof check as well, so contactsFragment stays null
        // and the function rows are never configured.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.common_contract_fragment);
        if (fragment instanceof CommonContactsFragment) {
            contactsFragment = ((CommonContactsFragment) fragment);
            contactsFragment.setContactListener(contactListener);
            // Makes the fragment show the rows that contactListener.getFuncItems supplies above
            // the contact list.
            contactsFragment.setShowFuncItems(true);
        }
    }

    @Override
    public void initData() {
        currentUser = ClientApplication.getInstance().getSessionManager().getUserInfo(this);
        if (currentUser != null) {
            // The loading state is cleared only in handler11 for codes 237 and 238.
            showLoading(true);
            // Asks for recommendations for the current pupil id with user type "student"; the
            // result comes back to this activity through onTaskResult.
            BaseRequest request = new FriendRecommendRequest(currentUser.pupilId, "student");
            sendRequest(request, this);

            //保存分享内容的图片到本地
            saveShareImages();
        }
    }

    /**
     * Creates the share directory if needed, then writes each invite image only when its file is
     * absent, so existing files are kept. Each image has its own try block, so a failure on the
     * first still lets the second be written. A failed write leaves that file missing.
     */
    private void saveShareImages() {
        File dir = new File(Event.PATH_SHARE_FILES_DIR);
        // If the directory neither exists nor can be created, nothing is written and callers later
        // find the files missing.
        if (dir.exists() || dir.mkdirs()) {
            File file = new File(INVITE_IMAGE_PATH);
            if (!file.exists()) {
                try {
                    Bitmap bitmap;
                    // The classmate image depends on the login_school_id string: when it is empty
                    // the dedicated invite drawable is saved, otherwise the launcher icon.
                    // handleItemClick makes the same choice for the dialog thumbnail.
                    if (TextUtils.isEmpty(getString(R.string.login_school_id))) {
                        Resources res = getResources();
                        bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_launcher_invite_share);
                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    }
                    FileUtils.saveBitmap(INVITE_IMAGE_PATH, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            file = new File(INVITE_IMAGE_CTB_PATH);
            if (!file.exists()) {
                try {
                    Resources res = getResources();
                    Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_launcher_invite_share_ctb);
                    FileUtils.saveBitmap(INVITE_IMAGE_CTB_PATH, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this activity as its click listener in this file.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Pupil ids seen during one deduplication pass; onTaskResult clears the set before each pass.
     */
    private Set<Integer> addedUserIds = new HashSet<>();
    /**
     * Returns true for a repeat and, as a side effect, records an id the first time it is seen, so
     * the same user gives false and then true. For example, ids 5, 7, 5 give false, false, true,
     * and only the first 5 and the 7 are kept.
     */
    private boolean isAlreadyAdded(UserInfo userInfo) {
        if (addedUserIds.contains(userInfo.pupilId)) {
            return true;
        } else {
            addedUserIds.add(userInfo.pupilId);
            return false;
        }
    }


    @Override
    public void onTaskResult(int resultCode, BaseRequest request) {
        switch (resultCode) {
            case 237:
                // Only code 237 is read as a FriendRecommendRequest. A null or empty list skips
                // deduplication, and handler11 then builds an adapter that has only the groups.
                userList = ((FriendRecommendRequest) request).getRecommendList();
                if (userList != null && userList.size() > 0) {
                    addedUserIds.clear();
                    List<UserInfo> userInfoList = new ArrayList<>();
                    for (int i = 0; i < userList.size(); i++) {
                        UserInfo userInfo = userList.get(i);
                        if (!isAlreadyAdded(userInfo)) {
                            userInfoList.add(userInfo);
                        }
                    }
                    // The filtered copy keeps the server's order and the first occurrence of each
                    // pupil id.
                    userList = userInfoList;
                }
                handler11.sendEmptyMessage(237);
                break;

            case 238:
                handler11.sendEmptyMessage(238);
                break;

            case 342:
                handler11.sendEmptyMessage(342);
                break;

            case 343:
                handler11.sendEmptyMessage(343);
                break;

            default:
                break;
        }
    }

    /**
     * Tells the fragment which view holder class and items to use for the function rows, and
     * receives their clicks.
     */
    private ContactListener contactListener = new ContactListener() {

        @Override
        public Class<? extends ContactItemHolder<? extends BaseContactItem>> getViewHolderClass() {
            return ContactFunctionItem.ContactFunctionViewHolder.class;
        }

        @Override
        public List<BaseContactItem> getFuncItems() {
            return ContactFunctionItem.buildItems();
        }

        @Override
        public void onFuncItemClick(BaseContactItem baseContactItem) {
            // Rows are matched by reference to the static singletons; only the scan row needs a
            // permission check.
            if (baseContactItem == ContactFunctionItem.scanItem) {
                // Android 6.0 以上需要运行时权限
                if (needsPermission(Manifest.permission.CAMERA)) {
                    // If the user grants the permission later, onRequestPermissionsResult calls
                    // handleItemClick with scanItem, so the scan still starts.
                    requestPermission(Manifest.permission.CAMERA,
                            getString(com.pridevio.cuotiben.R.string.mis_permission_rationale),
                            CAMERA_PERMISSION_REQUEST);
                } else {
                    ContactFunctionItem.handleItemClick(AddFriendActivity.this, baseContactItem);
                }
            } else {
                ContactFunctionItem.handleItemClick(AddFriendActivity.this, baseContactItem);
            }
        }
    };

    @Override
    public void onItemClick(ContactItem item) {
        if (item.userInfo != null && currentUser != null) {
            // A user with an empty account gets a toast, and no add-friend task is sent.
            if (TextUtils.isEmpty(item.userInfo.account)) {
                showToast(getString(R.string.text_userinfo_invalid));
                return;
            }
            //直接发送添加好友请求
            sendRequest(new FriendOperationTask(currentUser.pupilId, item.userInfo.pupilId, "student", "add friend"), AddFriendActivity.this);
        } else {
            Toast.makeText(AddFriendActivity.this, "未找到用户信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Base adapter holding two groups; recommended items return the group key "#", so they land
     * under the second group's title.
     */
    private static final class EmptyContactAdapter extends ContactAdapterBase {

        public EmptyContactAdapter() {
            addGroup("?", -1, "");
            addGroup("#", 2, "好友推荐");
        }
    }

    /**
     * Never returns null. Each user is wrapped through UserInfo2ImInfo and
     * ContactUtils.makeContact into a ContactItem whose group key is forced to "#". A null list
     * yields the groups alone.
     */
    private ContactAdapter buildContactList(List<UserInfo> userList) {
        ContactAdapter adapter = new ContactAdapter(new EmptyContactAdapter());
        if (userList != null) {
            for (int i = 0; i < userList.size(); i++) {
                UserInfo userInfo = userList.get(i);
                UserInfo2ImInfo userInfo2ImInfo = new UserInfo2ImInfo(userInfo);
                ContactItem item = new ContactItem(ContactUtils.makeContact(userInfo2ImInfo), 1) {
                    @Override
                    public String getGroupKey() {
                        return "#";
                    }
                };
                // Keeps the original UserInfo on the item because onItemClick reads the account
                // and pupil id from it.
                item.userInfo = userInfo;
                item.showAction = true;
                // this refers to the activity here, not to the anonymous item, so row clicks reach
                // onItemClick.
                item.setItemListener(this);
                adapter.addItem(item);
            }
        }
        return adapter;
    }

    /**
     * Created without a looper argument, so it handles messages on the thread that builds the
     * activity. Codes 342 and 343 show toasts, 237 installs the recommendation list, and 238
     * installs an adapter that has only the groups.
     */
    private Handler handler11 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 342:
                    Toast.makeText(AddFriendActivity.this, "请求已发出", Toast.LENGTH_SHORT).show();
                    break;

                case 343:
                    Toast.makeText(AddFriendActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                    break;

                case 237:
                    showLoading(false);
                    // Reads the userList field that onTaskResult set just before it posted this
                    // message.
                    ContactAdapter adapter = buildContactList(userList);
                    if (adapter != null && contactsFragment != null) {
                        contactsFragment.setAdapter(adapter);
                    }
                    break;

                case 238:
                    showLoading(false);
                    // Used for code 238, so the list shows only the group headers and no
                    // recommended users.
                    adapter = new ContactAdapter(new EmptyContactAdapter());
                    if (contactsFragment != null) {
                        contactsFragment.setAdapter(adapter);
                    }
                    break;
            }
        }
    };

    /*---------------内嵌item定义----------------*/
    public static final class ContactFunctionItem extends BaseContactItem {

        /**
         * Shared static instances; the click handler and the view holder tell rows apart by
         * reference, so buildItems must return these same objects rather than new ones.
         */
        static final QrCodeItem qrCodeItem = new QrCodeItem();
        static final SearchItem searchItem = new SearchItem("搜索用户名/手机号");
        static final ContactFunctionItem scanItem = new ContactFunctionItem();
        static final ContactFunctionItem classmateItem = new ContactFunctionItem();
        static final ContactFunctionItem teacherItem = new ContactFunctionItem();
        static final ContactFunctionItem emptyItemOne = new ContactFunctionItem();
        static final ContactFunctionItem emptyItemTwo = new ContactFunctionItem();

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public String getGroupKey() {
            return null;
        }

        /**
         * The list order is the display order: search, QR code, scan, classmate, teacher.
         */
        static List<BaseContactItem> buildItems() {
            List<BaseContactItem> items = new ArrayList<>();
            items.add(searchItem);
            items.add(qrCodeItem);
            items.add(scanItem);
            items.add(classmateItem);
            items.add(teacherItem);
            return items;
        }

        /**
         * Dispatches on the item's identity. The scan branch starts the capture screen directly,
         * because contactListener and onRequestPermissionsResult only call it once the camera is
         * allowed.
         */
        static void handleItemClick(AddFriendActivity activity, BaseContactItem item) {
            if (item == qrCodeItem) {
                Intent intent = new Intent(activity, QRCodeActivity.class);
                activity.startActivity(intent);
            } else if (item == scanItem) {
                Intent intent = new Intent(activity, CaptureActivity.class);
                activity.startActivity(intent);
            } else if (item == classmateItem) {//邀请同学
                if (activity.currentUser != null) {
                    // The pupil id as text; it becomes the userId query parameter of the invite
                    // link.
                    String accountId = String.valueOf(activity.currentUser.pupilId);
                    if (!TextUtils.isEmpty(accountId)) {
                        // Prefers the real name and falls back to the username; the name is
                        // appended to the share title.
                        String showName = !TextUtils.isEmpty(activity.currentUser.pupilRealName) ? activity.currentUser.pupilRealName : activity.currentUser.pupilUsername;
                        // The anonymous subclass limits the share dialog to the WeChat and WeChat
                        // Moments channels.
                        ShareDialog2 shareDialog2 = new ShareDialog2(activity) {

                            @Override
                            protected List<ShareItem> getShareItems() {
                                ArrayList<ShareItem> shareChannelList = new ArrayList<>();
                                shareChannelList.add(ShareChannel.WECHAT);
                                shareChannelList.add(ShareChannel.WECHAT_MOMENTS);
                                return shareChannelList;
                            }
                        };
                        ShareDialog2.ShareParams shareParams11 = new ShareDialog2.ShareParams();
                        shareParams11.title = activity.getString(R.string.invite_classmate_name) + showName;
                        shareParams11.content = activity.getString(R.string.invite_classmate_summary);
                        if (TextUtils.isEmpty(activity.getString(R.string.login_school_id))) {
                            Resources res = activity.getResources();
                            shareParams11.bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_launcher_invite_share);
                        } else {
                            shareParams11.bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                        }
                        // The server base is joined with the page path, then format fills userId,
                        // userType, appType and downloadFlag in order. For example, accountId "42"
                        // gives userId=42&userType=student followed by the two resource values.
                        shareParams11.targetUrl = String.format(AppConfig.SERVER + "/resources/friend/add_friend_by_phonenumber.html?userId=%s&userType=%s&appType=%s&downloadFlag=%s", accountId, "student", activity.getString(R.string.cth_invite_classmate_appType),  activity.getString(R.string.share_download_flag));

                        Logger.debug("AddFriendActivity--saveShareImg--stu--thumb=" + shareParams11.bitmap);
                        Logger.debug("AddFriendActivity--saveShareImg--stu--targetUrl=" + shareParams11.targetUrl);
                        // If the image is missing, saveShareImages is tried once more and the file
                        // is checked again; if it is still absent, a toast is shown instead of the
                        // dialog.
                        File file = new File(INVITE_IMAGE_PATH);
                        if (!file.exists()) {
                            activity.saveShareImages();
                        }
                        Logger.debug("AddFriendActivity--saveShareImg--stu--exists=" + file.exists());

                        if (file.exists()) {
                            shareParams11.imageUrl = INVITE_IMAGE_PATH;
                            shareParams11.useImagePath =true;
                            shareDialog2.setShareParams(shareParams11);
                            shareDialog2.show();
                        } else {
                            activity.showToast("获取分享信息失败");
                        }
                    }
                }
            } else if (item == teacherItem) {//邀请老师
                if (activity.currentUser != null) {
                    String accountId = String.valueOf(activity.currentUser.pupilId);
                    if (!TextUtils.isEmpty(accountId)) {
                        String showName = !TextUtils.isEmpty(activity.currentUser.pupilRealName) ? activity.currentUser.pupilRealName : activity.currentUser.pupilUsername;
                        ShareDialog2 shareDialog2 = new ShareDialog2(activity) {

                            @Override
                            protected List<ShareItem> getShareItems() {
                                ArrayList<ShareItem> shareChannelList = new ArrayList<>();
                                shareChannelList.add(ShareChannel.WECHAT);
                                shareChannelList.add(ShareChannel.WECHAT_MOMENTS);
                                return shareChannelList;
                            }
                        };
                        ShareDialog2.ShareParams shareParams11 = new ShareDialog2.ShareParams();
                        // Reuses the classmate name prefix for the title, but takes the teacher
                        // summary text and the teacher image drawable.
                        shareParams11.title = activity.getString(R.string.invite_classmate_name) + showName;
                        shareParams11.content = activity.getString(R.string.invite_teacher_summary);
                        shareParams11.bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher_invite_share_ctb);
                        // Unlike the classmate link, appType is fixed to "ctb" and no download
                        // flag is added.
                        shareParams11.targetUrl = String.format(AppConfig.SERVER + "/resources/friend/ctb.html?userId=%s&userType=%s&appType=ctb", accountId, "student");

                        Logger.debug("AddFriendActivity--saveShareImg--tea-targetUrl=" + shareParams11.targetUrl);

                        // When the teacher image file is absent, saveShareImages is run again
                        // before the path is set as imageUrl.
                        File file = new File(INVITE_IMAGE_CTB_PATH);
                        if (!file.exists()) {
                            activity.saveShareImages();
                        }
                        shareParams11.imageUrl = INVITE_IMAGE_CTB_PATH;
                        shareParams11.useImagePath =true;
                        shareDialog2.setShareParams(shareParams11);
                        shareDialog2.show();
                    }
                }
            } else if (item == emptyItemOne) {

            } else if (item == emptyItemTwo) {

            } else if (item == searchItem) {
                // Opens the search screen with its scope set to ALL.
                SearchContactActivity.SearchOption option = new SearchContactActivity.SearchOption();
                option.searchScope = SearchContactActivity.SearchScope.ALL;
                SearchContactActivity.start(activity, option);
            }
        }


        /**
         * View holder for the function rows; the fragment gets this class from
         * contactListener.getViewHolderClass.
         */
        public static final class ContactFunctionViewHolder extends ContactItemHolder<ContactFunctionItem> {

            private ImageView iconView;
            private TextView titleText;
            private TextView labelView;
            private View bottomLineView;

            @Override
            public View inflate(LayoutInflater inflater) {
                // Inflated without a parent, and the child views are cached in fields so refresh
                // can update them without looking them up again.
                View itemView = inflater.inflate(R.layout.func_contacts_item, null);
                this.iconView = ((ImageView) itemView.findViewById(R.id.img_head));
                this.titleText = ((TextView) itemView.findViewById(R.id.tv_func_name));
                this.labelView = ((TextView) itemView.findViewById(R.id.tab_new_msg_label));
                this.bottomLineView = itemView.findViewById(R.id.bottomLine);
                return itemView;
            }

            @Override
            public void refresh(ContactViewHolder holder, int position, ContactFunctionItem item) {
                // The bottom line is made visible on every refresh because only the teacher row
                // hides it.
                this.bottomLineView.setVisibility(View.VISIBLE);
                if (item == ContactFunctionItem.scanItem) {
                    this.titleText.setText("扫码加好友");
                    this.iconView.setImageResource(R.drawable.message_scan);
                    this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (item == ContactFunctionItem.classmateItem) {
                    this.titleText.setText("邀请同学");
                    this.iconView.setImageResource(R.drawable.message_classmate);
                } else if (item == ContactFunctionItem.teacherItem) {
                    this.titleText.setText("邀请老师");
                    this.iconView.setImageResource(R.drawable.message_teacher);
                    this.bottomLineView.setVisibility(View.GONE);
                }
                // Rows other than scan get FIT_XY and a hidden label; the scan row keeps its label
                // as inflated and sets its own scale type above.
                if (item != ContactFunctionItem.scanItem) {
                    this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                    this.labelView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * True only on API level M or later when the permission is not yet granted; on earlier levels
     * it is always false.
     */
    private boolean needsPermission(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system asks for a rationale, a dialog explains the request first. OK then
        // requests the permission, and Cancel only closes the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this).
                    setTitle(com.pridevio.cuotiben.R.string.mis_permission_dialog_title).
                    setMessage(rationale).
                    setPositiveButton(com.pridevio.cuotiben.R.string.buttonOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(AddFriendActivity.this, new String[]{permission}, requestCode);
                        }
                    }).
                    setNegativeButton(R.string.buttonCancle, null).create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST: {
                // An empty result array, which a cancelled request can produce, and a denial both
                // leave the scan unstarted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContactFunctionItem.handleItemClick(this, ContactFunctionItem.scanItem);
                }
                break;
            }
            default:
                break;
        }
        // The result is passed on to the superclass after this activity handles its own request
        // code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
