package com.pridevio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.vallavo.contact.ContactEventListener;
import com.vallavo.contact.ContactListener;
import com.vallavo.contact.ContactsFragment;
import com.vallavo.contact.core.adapter.ContactViewHolder;
import com.vallavo.contact.core.viewholder.ContactItemHolder;
import com.vallavo.contact.core.item.BaseContactItem;
import com.vallavo.contact.core.item.ContactItem;
import com.vallavo.contact.core.item.ContactItemFilter;
import com.vallavo.contact.core.item.SearchItem;
import com.vallavo.reminder.ReminderItem;
import com.vallavo.reminder.ReminderManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.log.Logger;
import com.pridevio.view.ThemeDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表
 */
public class ContactActivity extends BaseActivity {

    private enum ShowMode {
        ALL,            // 顶部有新的朋友，群聊，我的老师，列出所有用户
        TEACHER_ONLY,   // 仅仅列出老师
    }

    private TextView mBackView;

    private ContactsFragment mContacts;

    private UserInfo userInfo;

    private TextView titleView;

    private ShowMode mShowMode = ShowMode.ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initViews();
        initData();
        observeSystemMessages(true);
    }

    private int unreadFriendRequestCount() {
        List<SystemMessageType> addFriendTypes = new ArrayList<>();
        addFriendTypes.add(SystemMessageType.AddFriend);
        int unread = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountByType(addFriendTypes);
        return unread;
    }



    private void observeSystemMessages(boolean observe) {
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(systemMessageObserver, observe);
    }

    Observer<SystemMessage> systemMessageObserver = new Observer<SystemMessage>() {
        @Override
        public void onEvent(SystemMessage message) {
            onSystemMessage(message);
        }
    };

    private void onSystemMessage(SystemMessage message) {
        if (message.getType() == SystemMessageType.AddFriend) {
            ReminderManager.getInstance().updateFriendRequestUnread(unreadFriendRequestCount());
        }
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.title_contact);

        mBackView = (TextView) findViewById(R.id.btn_back);
        mBackView.setVisibility(View.VISIBLE);
        mBackView.setOnClickListener(this);

        ImageView addMessageBtn = (ImageView) findViewById(R.id.btn_message);
        addMessageBtn.setVisibility(View.VISIBLE);
        addMessageBtn.setImageResource(R.drawable.message_add);
        addMessageBtn.setOnClickListener(this);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contract_fragment);
        if (fragment instanceof ContactsFragment) {
            mContacts = (ContactsFragment) fragment;
            mContacts.setContactProvider(contactProvider);

            mContacts.setContactEventListener(new ContactEventListener() {

                @Override
                public void onContactSelect(Context context, String account) {

                }

                @Override
                public void onContactClick(Context context, String account) {
                    if (!TextUtils.isEmpty(account)) {
                        if (account.contains("student")) {
                            IMStudentDetailActivity.start(context, account);
                        } else {
                            IMTeacherDetailActivity.start(context, account);
                        }
                    }
                }

                @Override
                public void onContactDelete(Context context, String account) {
                    deleteFriend2(account);
                }

                @Override
                public void onContactAction(Context context, String account) {

                }
            });
        }
    }

    @Override
    public void initData() {
        userInfo = ClientApplication.getInstance().getSessionManager().getLoginedUser((Context) this);
        if (userInfo == null) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                if (mShowMode == ShowMode.TEACHER_ONLY) {
                    mShowMode = ShowMode.ALL;
                    titleView.setText(R.string.title_contact);
                    mContacts.setFilter(null);
                    mContacts.reload(true);
                } else if (mShowMode == ShowMode.ALL) {
                    finish();
                }
            }
            break;
            case R.id.btn_message: {
                Intent intent = new Intent(this, AddFriendActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onTaskResult(int taskId, BaseRequest request) {

    }

    @Override
    public void onBackPressed() {
        if (mShowMode == ShowMode.TEACHER_ONLY) {
            mShowMode = ShowMode.ALL;
            titleView.setText(R.string.title_contact);
            mContacts.setFilter(null);
            mContacts.reload(true);
        } else {
            super.onBackPressed();
        }
    }

    private ContactListener contactProvider = new ContactListener() {

        @Override
        public Class<? extends ContactItemHolder<? extends BaseContactItem>> getHolderType() {
            return ContactFuncItems.ContactFuncItemHolder.class;
        }

        @Override
        public List<BaseContactItem> getItems() {
            return ContactFuncItems.buildItems(mShowMode);
        }

        @Override
        public void onItemClick(BaseContactItem item) {
            ContactFuncItems.handleItemClick(ContactActivity.this, item);
        }
    };

    private void deleteFriend2(final String account) {
        String msg = "提示";
        String title = " 确定要解除与此好友的绑定吗?";
        ThemeDialog dialog = new ThemeDialog.ThemeDialogBuilder(this).setMessage(msg).setTitle(title)
                .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        NIMClient.getService(FriendService.class).deleteFriend(account)
                                .setCallback(new RequestCallback() {

                                    @Override
                                    public void onSuccess(Object o) {
                                        onDeleteSuccess((Void) o);
                                    }

                                    public void onDeleteSuccess(Void param) {
                                        Logger.debug("ContactActivity--onSuccess=" + param);

                                    }


                                    @Override
                                    public void onFailed(int i) {
                                        Logger.debug("ContactActivity--onFailed=" + i);
                                    }


                                    @Override
                                    public void onException(Throwable throwable) {
                                        Logger.debug("ContactActivity--onException=" + throwable);
                                    }
                                });
                    }
                }).setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).create();

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        observeSystemMessages(false);
    }

    /**
     * 通讯录列表项模型
     */
    public final static class ContactFuncItems extends BaseContactItem {

        final static SearchItem searchItem = new SearchItem("");

        final static ContactFuncItems friendRequestItem = new ContactFuncItems();

        final static ContactFuncItems groupItem = new ContactFuncItems();

        final static ContactFuncItems teacherItem = new ContactFuncItems();

        static ShowMode currentMode = ShowMode.ALL;

        static List<BaseContactItem> buildItems(ShowMode mode) {
            List<BaseContactItem> items = new ArrayList<>();
            currentMode = mode;
            items.add(searchItem);
            if (mode == ShowMode.ALL) {
                items.add(friendRequestItem);
                items.add(groupItem);
                items.add(teacherItem);
            }
            return items;
        }

        static void handleItemClick(ContactActivity activity, BaseContactItem item) {
            if (item == friendRequestItem) {
                Intent intent = new Intent(activity, FriendRequstListActivity.class);
                activity.startActivity(intent);
            } else if (item == groupItem) {
                Intent intent = new Intent(activity, TeamListActivity.class);
                activity.startActivity(intent);
            } else if (item == teacherItem) {
                activity.mShowMode = ShowMode.TEACHER_ONLY;
                activity.titleView.setText(R.string.title_my_teacher);
                activity.mContacts.setFilter(new ContactItemFilter() {
                    @Override
                    public boolean filter(BaseContactItem item) {
                        if (item instanceof ContactItem) {
                            ContactItem it = (ContactItem) item;
                            if (it.getContact().getAccount().contains("student")) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
                activity.mContacts.reload(true);
            } else if (item == searchItem) {
                SearchContactActivity.start(activity, new SearchContactActivity.SearchOption());
                Logger.debug("ContactActivity== SEARCH_ITEM=" + searchItem);
            }
        }

        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public String getTitle() {
            return null;
        }

        public final static class ContactFuncItemHolder extends ContactItemHolder<ContactFuncItems> {

            private ImageView imgHead;
            private TextView tvFuncName;
            private TextView newMsglabelTextView;
            private View bottomDivider;

            private List<SystemMessageType> addFriendTypes;

            private static WeakReference<ContactFuncItemHolder> friendRequestHolder;

            private static boolean reminderRegistered;

            private static final ReminderManager.ReminderListener reminderListener = new ReminderManager.ReminderListener() {
                @Override
                public void onUnreadChanged(ReminderItem item) {
                    ContactFuncItemHolder h = friendRequestHolder != null ? friendRequestHolder.get() : null;
                    if (h != null && item.getId() == 1) {
                        h.showBadge(item.getUnread());
                    }
                }
            };

            @Override
            public View createView(LayoutInflater inflater) {
                View view = inflater.inflate(R.layout.func_contacts_item, null);
                imgHead = (ImageView) view.findViewById(R.id.img_head);
                tvFuncName = (TextView) view.findViewById(R.id.tv_func_name);
                newMsglabelTextView = (TextView) view.findViewById(R.id.tab_new_msg_label);
                bottomDivider = view.findViewById(R.id.bottomLine);
                return view;
            }

            @Override
            public void bindView(final ContactViewHolder holder, int position, ContactFuncItems t) {
                bottomDivider.setVisibility(View.VISIBLE);
                if (t == friendRequestItem) {
                    tvFuncName.setText("好友请求");
                    imgHead.setImageResource(R.drawable.message_friend_request);
                    imgHead.setScaleType(ImageView.ScaleType.FIT_XY);

                    if (addFriendTypes == null) {
                        addFriendTypes = new ArrayList<>();
                        addFriendTypes.add(SystemMessageType.AddFriend);
                        int unread = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountByType(addFriendTypes);
                        if (unread > 0) {
                            showBadge(unread);
                        }
                    }

                    friendRequestHolder = new WeakReference<>(this);
                    if (!reminderRegistered) {
                        reminderRegistered = true;
                        ReminderManager.getInstance().registerReminderListener(reminderListener);
                    }
                } else if (t == groupItem) {
                    tvFuncName.setText("讨论组");
                    imgHead.setImageResource(R.drawable.message_group);
                } else if (t == teacherItem) {
                    tvFuncName.setText("我的老师");
                    imgHead.setImageResource(R.drawable.message_teacher);

                    if (currentMode == ShowMode.ALL) {
                        bottomDivider.setVisibility(View.GONE);
                    }
                }
                if (t != friendRequestItem) {
                    imgHead.setScaleType(ImageView.ScaleType.FIT_XY);
                    newMsglabelTextView.setVisibility(View.GONE);
                }
            }

            private void showBadge(int count) {
                if (count > 0) {
                    if (tvFuncName.getText().toString().equals("好友请求")) {
                        newMsglabelTextView.setVisibility(View.VISIBLE);
                        newMsglabelTextView.setText("" + count);
                        return;
                    }
                }
                newMsglabelTextView.setVisibility(View.GONE);
            }
        }
    }
}
