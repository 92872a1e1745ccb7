/*
 * Loads the logged-in user's teachers and shows them in an embedded contacts fragment. onCreate
 * runs initViews, which finds the fragment in the layout, and then initData, which sends a
 * FriendListRequest for the current user. onTaskResult receives request results on the callback
 * path and posts their request codes to a handler. The handler builds the contact adapter from
 * teacherList, which onTaskResult stores before posting. showUnbindDialog sends a
 * FriendOperationTask for a friend id once the user confirms.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.vallavo.contact.CommonContactsFragment;
import com.vallavo.contact.core.model.ContactAdapter;
import com.vallavo.contact.core.model.ContactAdapterBase;
import com.vallavo.contact.core.util.ContactUtils;
import com.vallavo.contact.core.item.ContactItem;
import com.vallavo.contact.core.item.SearchItem;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.FriendListRequest;
import com.pridevio.request.FriendOperationTask;
import com.pridevio.view.ThemeDialog.ThemeDialogBuilder;

import java.util.List;

/**
 * 我的老师
 */
public class MyTeacherListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_teacher_list);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		titleText = (TextView) this.findViewById(R.id.txt_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("我的老师");
		backButton = (TextView) this.findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		// If the layout's fragment is not a CommonContactsFragment, contactsFragment stays null
		// and the handler never sets an adapter.
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.common_contract_fragment);
		if (fragment instanceof CommonContactsFragment) {
			contactsFragment = (CommonContactsFragment) fragment;
		}
	}

	@Override
	public void initData() {
		currentUser = ClientApplication.getInstance().getSessionManager()
				.getLoginedUser((Context) this);
		// With no logged-in user no request is sent, so teacherList stays null and the list is
		// never filled.
		if (currentUser != null) {
			sendRequest(new FriendListRequest(currentUser.pupilId, "student",
					1), this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onTaskResult(int requestCode, BaseRequest request) {
		switch (requestCode) {
		// 请求到老师列表
			case 233:
				// Stored before the message is posted so that the handler reads the new list when
				// it handles code 233.
				teacherList = ((FriendListRequest) request).getFriends();
				handler.sendEmptyMessage(233);
				break;
			case 234:
				handler.sendEmptyMessage(234);
				break;
			case 344:
				handler.sendEmptyMessage(344);
				break;
			case 345:
				handler.sendEmptyMessage(345);
				break;
		}
	}

	/**
	 * On confirm, the current user's pupilId and this friendId are passed to FriendOperationTask;
	 * the cancel button only closes the dialog.
	 */
	private void showUnbindDialog(final int friendId) {
		new ThemeDialogBuilder(this).setMessage("提示")
				.setTitle(" 确定要解除与此好友的绑定吗?")
				.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FriendOperationTask task = new FriendOperationTask(
								currentUser.pupilId, friendId, "student");
						sendRequest(task, MyTeacherListActivity.this);
					}
				}).setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	/**
	 * 构造好友列表
	 */
	private ContactAdapter buildContactList(List<UserInfo> list) {
		// A null list returns null, and the handler then leaves the fragment's current adapter
		// unchanged.
		if (list == null) {
			return null;
		}
		ContactAdapter adapter = new ContactAdapter(new DefaultContactGroup());
		for (int i = 0; i < list.size(); i++) {
			UserInfo userInfo = list.get(i);
			UInfo u = new UInfo(userInfo);
			// Each user is wrapped in UInfo so that ContactUtils can build a contact from it; the
			// item also keeps the raw UserInfo.
			ContactItem item = new ContactItem(ContactUtils.makeContact(u), 1);
			item.userInfo = userInfo;
			adapter.addItem(item);
		}
		// 添加搜索条目
		adapter.addItem(new SearchItem(""));
		return adapter;
	}

	/**
	 * 默认分组
	 */
	private static final class DefaultContactGroup extends ContactAdapterBase {
		/**
		 * All contact items are created with this single group, which is set to index 0.
		 */
		public DefaultContactGroup() {
			setGroup("?", -1, "");
			setIndex(0);
		}
	}

	class UInfo implements UserInfoProvider.UserInfo {
		UserInfo userInfo;

		public UInfo(UserInfo userInfo) {
			this.userInfo = userInfo;
		}

		@Override
		public String getAccount() {
			String account = userInfo.account;
			return account;
		}

		@Override
		public String getName() {
			// TextUtils.isEmpty treats both null and "" as empty, so a missing real name falls
			// back to the username.
			String name = TextUtils.isEmpty(userInfo.pupilRealName) ? userInfo.pupilUsername
					: userInfo.pupilRealName;
			return name;
		}

		@Override
		public String getAvatar() {
			String avator = userInfo.pupilHeaderPic;
			return avator;
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so messages run
	 * on that thread's looper, where the fragment can be updated.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 233:
					ContactAdapter adapter = buildContactList(teacherList);
					// Both checks are needed: the list result may be null, and the fragment may
					// not have been found in initViews.
					if (adapter != null && contactsFragment != null) {
						adapter.refresh();
						contactsFragment.setAdapter(adapter);
					}
					break;
				case 345:
					Toast.makeText(MyTeacherListActivity.this, "删除失败",
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	// view
	private TextView backButton;
	private TextView titleText;
	private CommonContactsFragment contactsFragment;

	// parameter
	private UserInfo currentUser;
	/**
	 * Null until the first list result arrives.
	 */
	private List<UserInfo> teacherList;
}
