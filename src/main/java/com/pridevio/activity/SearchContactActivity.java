/*
 * Provides a contact search screen whose behaviour is set by a required SearchOption passed in the
 * launching intent. The user types a keyword and taps confirm. LOCAL scope hands the keyword to
 * the embedded contacts fragment, while ALL scope sends a SearchUserRequest whose result arrives
 * in onTaskResult. That callback stores the returned users and teachers in fields and posts a
 * message to resultHandler, which builds a ContactAdapter from those fields and pushes it to the
 * fragment. Tapping a contact either returns the account to the caller after a confirm dialog or
 * opens a student or teacher detail screen.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.vallavo.contact.CommonContactsFragment;
import com.vallavo.contact.ContactEventListener;
import com.vallavo.contact.core.item.BaseContactItem;
import com.vallavo.contact.core.item.ContactItem;
import com.vallavo.contact.core.model.ContactAdapter;
import com.vallavo.contact.core.model.ContactAdapterBase;
import com.vallavo.contact.core.model.ContactDataTask;
import com.vallavo.contact.core.model.ContactList;
import com.vallavo.contact.core.provider.ContactDataProvider;
import com.vallavo.contact.core.query.IContactDataProvider;
import com.vallavo.contact.core.query.TextQuery;
import com.vallavo.contact.core.util.ContactUtils;
import com.pridevio.common.TeacherInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.UserInfo2ImInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.net.request.SearchUserRequest;
import com.pridevio.view.ThemeDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the fragment's ContactEventListener so list taps come back here, and only item clicks do
 * anything.
 */
public class SearchContactActivity extends BaseActivity implements ContactEventListener {

    /**
     * Intent key for the SearchOption; readSearchOption throws if it is absent.
     */
    public static final String EXTRA_OPTION = "EXTRA_OPTION";

    /**
     * Key under which the picked accounts are returned as a string ArrayList together with
     * RESULT_OK.
     */
    public static final String EXTRA_RESULT = "EXTRA_RESULT";

    /**
     * 搜索联系人选项
     */
    public static final class SearchOption implements Serializable {
        /**
         *  搜索
         */
        SearchScope searchScope = SearchScope.LOCAL;

        /**
         * 选择用户是否弹出对话框
         */
        public boolean isShowDialog = false;

        /**
         * Shown as the confirm dialog's title when isShowDialog is set.
         */
        public String dialogContent;
    }

    /**
     * 搜索范围
     */
    public enum SearchScope {
        /**
         * LOCAL is searched by the fragment's own search, while ALL goes to the server through
         * SearchUserRequest.
         */
        LOCAL,
        ALL,
    }


    /**
     * Plain launch: when the confirm dialog calls setResult, no caller receives that result.
     */
    public static void start(Context context, SearchOption option) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_OPTION, option);
        intent.setClass(context, SearchContactActivity.class);
        context.startActivity(intent);
    }

    /**
     * context must be an Activity because it is cast for startActivityForResult; any other Context
     * throws ClassCastException.
     */
    public static void startForResult(Context context, SearchOption option, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_OPTION, option);
        intent.setClass(context, SearchContactActivity.class);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }


    @Override
    public void onItemClick(Context context, final String account) {
        // A null or empty account shows a toast and stops, so neither the dialog nor a detail
        // screen gets an empty id.
        if (TextUtils.isEmpty(account)) {
            showToast("无效的用户信息");
            return;
        }
        // In picking mode the single account is wrapped in a list because the result extra is a
        // string list.
        if (searchOption != null && searchOption.isShowDialog) {
            ArrayList<String> accounts = new ArrayList<>();
            accounts.add(account);
            showConfirmDialog(accounts);
        } else {
            // Accounts containing "student" open the student detail screen, and every other
            // account is treated as a teacher.
            if (account.contains("student") ) {
                IMStudentDetailActivity.start(context, account);
            } else {
                IMTeacherDetailActivity.start(context, account);
            }
        }
    }

    @Override
    public void onItemLongClick(Context context, String account) {

    }

    @Override
    public void onAvatarClick(Context context, String account) {

    }

    @Override
    public void onAvatarLongClick(Context context, String account) {

    }

    /**
     * The positive button returns the accounts and finishes; the negative button only dismisses
     * the dialog and leaves the search open.
     */
    private void showConfirmDialog(final ArrayList<String> accounts) {
        new ThemeDialog.ThemeDialogBuilder(this).setMessage("提醒").setTitle(searchOption.dialogContent)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which1) {
                        Intent data = new Intent();
                        data.putStringArrayListExtra(EXTRA_RESULT, accounts);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which1) {

                    }
                }).create().show();
    }

    // 当前登录用户信息
    private UserInfo currentUser;

    // 搜索选项
    private SearchOption searchOption;

    // 搜索输入框
    private EditText searchInput;

    //通讯录有关
    private List<UserInfo> localUsers;
    /**
     * Filled from the server response together with localUsers, and both are read by resultHandler
     * after onTaskResult stores them.
     */
    private List<TeacherInfo> teacherInfos;

    // 确认
    private TextView confirmView;

    // 搜索无结果提示
    private TextView noUserTip;

    // 输入框的内容
    private String keyword;

    // 通讯录fragment
    private CommonContactsFragment contactsFragment;
    /**
     * Groups item type 1 under FRIEND and type 2 under TEAM; it is used by the adapters that
     * SearchTask builds.
     */
    SearchGroupStrategy groupStrategy = new SearchGroupStrategy();
    /**
     * Data source for SearchTask queries.
     */
    IContactDataProvider provider = new ContactDataProvider(1, 2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_contact);

        // Must run before initViews, which reads searchOption to pick the input hint.
        readSearchOption();

        initViews();
        initData();
        showKeyboardDelayed(searchInput);
    }

    private void readSearchOption() {
        searchOption = (SearchOption) getIntent().getSerializableExtra(EXTRA_OPTION);
        if (searchOption == null) {
            // Launching without an option crashes the activity here, so every caller must pass a
            // non-null option through start or startForResult.
            throw new IllegalArgumentException("请指定搜索选项 SearchOption");
        }
    }

    @Override
    public void initViews() {
        confirmView = (TextView) findViewById(R.id.search_confirm);
        searchInput = (EditText) findViewById(R.id.et_search_contact);
        searchInput.addTextChangedListener(textWatcher);
        // The activity itself is the click listener, and onClick dispatches on the view id.
        confirmView.setOnClickListener(this);
        noUserTip = (TextView) findViewById(R.id.tip_no_user);

        if (searchOption != null && SearchScope.ALL == searchOption.searchScope) {
            searchInput.setHint(R.string.search_contact_item_tips_without_name);
        } else {
            searchInput.setHint(R.string.search_contact_item_tips);
        }
        // The fragment comes from the layout, and if it is missing or of another type
        // contactsFragment stays null; LOCAL search in onClick needs it set.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.common_contract_fragment);
        if(fragment instanceof CommonContactsFragment) {
            contactsFragment = (CommonContactsFragment) fragment;
            contactsFragment.setContactEventListener(this);
        }
    }

    @Override
    public void initData() {
        currentUser = ClientApplication.getInstance().getSessionManager()
                .getUserInfo(this);
    }

    /**
     * Wraps each UserInfo as an unchecked ContactItem of type 1 under the index grouping; a null
     * list yields an empty adapter, never null.
     */
    private ContactAdapter buildLocalContacts(List<UserInfo> filtered) {
        ContactAdapter contacts = new ContactAdapter(new DefaultContactStrategy());
        if(filtered != null) {
            for (int i = 0; i < filtered.size(); i++) {
                UserInfo user = filtered.get(i);
                ContactItem item = new ContactItem(
                        ContactUtils.makeContact(new UserInfo2ImInfo(user)),
                        1);
                item.userInfo = user;
                item.checked = false;
                contacts.addItem(item);
            }
        }
        return contacts;
    }

    /**
     * Appends teachers to the same adapter and does nothing if either argument is null.
     */
    private void addTeacherItems(ContactAdapter contacts, List<TeacherInfo> teacherInfos) {
        if(teacherInfos != null && contacts != null) {
            for (int i = 0; i < teacherInfos.size(); i++) {
                TeacherInfo teacherInfo = teacherInfos.get(i);
                ContactItem item = new ContactItem(
                        ContactUtils.makeContact(new TeacherInfo2ImInfo(teacherInfo)),
                        1);
                item.teacherInfo = teacherInfo;
                item.checked = false;
                contacts.addItem(item);
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_confirm:
                // keyword is the trimmed text from the watcher, so input made only of spaces also
                // gets this toast.
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                Logger.debug("Search--onClick--number=" + keyword + ",searchScope=" + searchOption.searchScope);
                toggleKeyboard(false);
                if (SearchScope.LOCAL == searchOption.searchScope) {
                    //搜索本地
                    contactsFragment.search(keyword);
                } else if (SearchScope.ALL == searchOption.searchScope){
                    //搜索本地和服务器
                    sendRequest(new SearchUserRequest(keyword), this);
                }
                break;
            default:
                break;
        }
    }


    /**
     * On index 239 the response is cast to SearchUserRequest and its lists are stored before the
     * handler message is sent, so handleMessage sees them. Indexes other than 239 and 240 are
     * ignored.
     */
    @Override
    public void onTaskResult(int taskIndex, final BaseRequest resInfo) {
        switch (taskIndex) {
            case 239:
                SearchUserRequest searchUserResult =  (SearchUserRequest) resInfo;
                localUsers = searchUserResult.getUsers();
                teacherInfos = searchUserResult.getTeachers();
                // Posting to resultHandler moves the view updates onto the thread that created the
                // handler, which is the thread that built the activity.
                resultHandler.sendEmptyMessage(239);
                break;
            // Index 240 posts without touching localUsers, so the handler rebuilds the list from
            // whatever an earlier successful search left.
            case 240:
                resultHandler.sendEmptyMessage(240);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        toggleKeyboard(false);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard whenever the screen stops, not only when back is pressed.
        toggleKeyboard(false);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming means " ab " is stored as "ab".
            keyword = s.toString().trim();
            // Clearing the box hides the no-result tip, while non-empty text leaves the tip
            // unchanged until the next result.
            if (TextUtils.isEmpty(keyword)) {
                noUserTip.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 239:
                    //搜索成功
                    ContactAdapter contacts = buildLocalContacts(localUsers);
                    addTeacherItems(contacts, teacherInfos);
                    if (contacts != null && contactsFragment != null) {
                        contactsFragment.updateData(contacts);
                    }
                    // The tip shows only when both lists are null or empty; for example, zero
                    // users and one teacher hides it.
                    if((localUsers != null && !localUsers.isEmpty()) || (teacherInfos != null && !teacherInfos.isEmpty())) {
                        noUserTip.setVisibility(View.GONE);
                    } else {
                        noUserTip.setVisibility(View.VISIBLE);
                    }

                    break;
                case 240:
                    //搜索失败或者无结果
                    contacts = buildLocalContacts(localUsers);
                    if (contacts != null && contactsFragment != null) {
                        contactsFragment.updateData(contacts);
                    }
                    noUserTip.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private static class SearchGroupStrategy extends ContactAdapterBase {
        public static final String FRIEND = "FRIEND";
        public static final String TEAM = "TEAM";


        SearchGroupStrategy() {
            // Items whose type is neither 1 nor 2 get a null group name from getGroupName.
            addGroup("?", 0, "");
            addGroup(TEAM, 1, "群组");
            addGroup(FRIEND, 2, "好友");
        }

        @Override
        public String getGroupName(BaseContactItem item) {
            String catalog = null;
            switch (item.getItemType()) {
                case 1:
                    catalog = FRIEND;
                    break;
                case 2:
                    catalog = TEAM;
                    break;
            }
            return catalog;
        }
    }

    private final List<SearchTask> tasks = new ArrayList<>();
    /**
     * With refresh true, every task in the list is asked to cancel before the new one starts, and
     * each task removes itself from the list in onPostExecute or onCancelled.
     */
    private void startSearch(TextQuery loader, boolean refresh) {
        if(refresh) {
            for(SearchTask t : tasks) {
                t.cancel(true);
            }
        }
        // SearchTask sets itself as host on the ContactDataTask, so results and cancellation
        // checks are routed through it.
        SearchTask task = new SearchTask(new ContactDataTask(loader, provider, null));
        tasks.add(task);
        task.execute();
    }

    private void removeTask(SearchTask task) {
        tasks.remove(task);
    }

    private class SearchTask extends AsyncTask<Void, Object, Void> implements ContactDataTask.Host {
        final ContactDataTask loader;


        SearchTask(ContactDataTask loader) {
            loader.setHost(this);
            this.loader = loader;
        }

        @Override
        public void onData(ContactDataTask loader,
                                   ContactList resultsCollection, boolean notifyDataSetChanged,
                               int totalResults) {
            // Called during the background run; publishProgress hands the list and the flag to
            // onProgressUpdate on the main thread.
            publishProgress(resultsCollection, notifyDataSetChanged);
        }

        @Override
        public boolean isCancelled(ContactDataTask loader) {
            // Lets ContactDataTask poll the AsyncTask's cancel state so it can stop early.
            return isCancelled();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each run fills a fresh adapter grouped by SearchGroupStrategy.
            loader.run(new ContactAdapter(groupStrategy));
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... params) {
            // The params order matches publishProgress in onData: the list first, then the boxed
            // flag.
            final ContactList results = (ContactList) params[0];

            boolean notifyDateSetChanged = (Boolean) params[1];
            if(contactsFragment != null) {
                contactsFragment.updateData(results);
            }
            Logger.debug("SearchContactActivity--onProgressUpdate--datas" + results);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            removeTask(this);
        }

        @Override
        protected void onCancelled() {
            removeTask(this);
        }
    }

    /**
     * Holds one "?" group at index -1 plus the groups from addIndexGroups(0), and is used by
     * buildLocalContacts.
     */
    private static final class DefaultContactStrategy extends ContactAdapterBase {


        public DefaultContactStrategy() {
            addGroup("?", -1, "");
            addIndexGroups(0);
        }
    }

    /**
     * Adapts TeacherInfo to the IM library's user info type so that ContactUtils.makeContact
     * accepts teachers.
     */
    class TeacherInfo2ImInfo implements UserInfoProvider.UserInfo {
        TeacherInfo teacherInfo;

        public TeacherInfo2ImInfo(TeacherInfo teacherInfo) {
            this.teacherInfo = teacherInfo;
        }

        @Override
        public String getAccount() {
            return teacherInfo.imAccount;
        }

        @Override
        public String getName() {
            // Falls back to userName when realName is null or empty.
            return !TextUtils.isEmpty(teacherInfo.realName)  ?  teacherInfo.realName : teacherInfo.userName;
        }

        @Override
        public String getAvatar() {
            // The avatar is the file id converted to text.
            return String.valueOf(teacherInfo.avatarFileId);
        }
    }
}
