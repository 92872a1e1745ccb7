/*
 * Shows the current user's incoming friend requests and lets them accept, open or delete each one.
 * On creation it clears the add-friend unread count, builds the list, and (for user type 1 only)
 * asks the server for requests. Every server reply reaches onTaskResult, which posts its request
 * code to uiHandler; the handler then updates the shared friendRequests list and the adapter. The
 * pending fields pendingAddRequest and pendingDeleteMessageId are set just before an add or delete
 * request is sent, so the reply knows which row to change.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.vallavo.reminder.ReminderManager;
import com.pridevio.adapter.FriendRequestAdapter;
import com.pridevio.log.Logger;
import com.pridevio.common.FriendRequstInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.DeleteFriendRequestRequest;
import com.pridevio.request.FriendOperationTask;
import com.pridevio.request.FriendRequestListRequest;
import com.pridevio.view.ThemeDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendRequstListActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	private static final int REQUEST_CODE = 1;
	private TextView titleView;
	private TextView backButton;
	private ListView listView;
	private FriendRequestAdapter adapter;
	private UserInfo currentUser;
	private List<FriendRequstInfo> friendRequests;
	/**
	 * Message id of the row whose delete is in flight; set to -1 after any delete reply, and only
	 * values above zero are acted on.
	 */
	private int pendingDeleteMessageId;
	/**
	 * The exact row object whose add is in flight; the success branch matches it by identity, not
	 * by user id.
	 */
	private FriendRequstInfo pendingAddRequest;
	private View emptyView;
	/**
	 * User ids whose pending request has already been kept by filterRequests; later pending
	 * requests from the same id are dropped.
	 */
	private Set<Integer> addedUserIds = new HashSet<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_verfify_list);
		// Views and the adapter must exist before initData, because server replies write into
		// them.
		this.initViews();
		this.initData();
		resetUnreadCount();
	}
	
	/**
	 * Resets the unread count for add-friend system messages in the NIM SDK and sets the local
	 * reminder count to zero, since the user is now viewing them.
	 */
	private void resetUnreadCount(){
		List<SystemMessageType> types = new ArrayList<>();
		types.add(SystemMessageType.AddFriend);
		NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCountByType(types);
		ReminderManager.getInstance().setSystemMessageUnreadCount(0);
	}

	@Override
	public void initViews() {
		this.titleView = (TextView) this.findViewById(R.id.txt_title);
		this.titleView.setVisibility(View.VISIBLE);
		this.titleView.setText("好友请求");
		this.backButton = (TextView) this.findViewById(R.id.btn_back);
		this.backButton.setVisibility(View.VISIBLE);
		this.backButton.setOnClickListener(this);
		listView = (ListView) this.findViewById(R.id.friend_verrify_list_view);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		adapter = new FriendRequestAdapter(this);
		adapter.setOnAddClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FriendRequstInfo requstInfo = (FriendRequstInfo) v.getTag(R.id.tag_first);
				// The row's request is stored on its view under tag_first; rows without IM user
				// info, or with no logged-in user, are ignored.
				if (requstInfo != null && requstInfo.imUserInfo != null && currentUser != null) {
					showLoading(true);
					// Remembered so that the 352 branch of uiHandler can mark this same row as
					// PASS.
					pendingAddRequest = requstInfo;
					FriendOperationTask operation = new FriendOperationTask(currentUser.pupilId, requstInfo.imUserInfo.userId,
							requstInfo.imUserInfo.userType, "add friend");
					operation.setRequestType(3);
					sendRequest(operation, FriendRequstListActivity.this);
				}
			}
		});
		listView.setAdapter(adapter);
		emptyView = this.findViewById(R.id.empty_view_layout);
	}

	@Override
	public void initData() {
		currentUser = ClientApplication.getInstance().getSessionManager().getCurrentUser((Context) this);
		// Only users of type 1 fetch requests; for anyone else no request is sent and the list
		// stays empty.
		if (currentUser != null && currentUser.userType == 1) {
			showLoading(true);
			FriendRequestListRequest requestListRequest = new FriendRequestListRequest(currentUser.pupilId, "student");
			sendRequest(requestListRequest, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onTaskResult(int requestCode, BaseRequest request) {
		switch (requestCode) {
		case 231:
			friendRequests = ((FriendRequestListRequest) request).getRequestList();
			// The filtered list replaces the raw one before the message is posted, because the 231
			// branch of uiHandler reads the field.
			friendRequests = filterRequests(friendRequests);
			uiHandler.sendEmptyMessage(requestCode);
			break;
		case 232:
			uiHandler.sendEmptyMessage(requestCode);
			break;
		case 241:
			uiHandler.sendEmptyMessage(requestCode);
			break;
		case 242:
			uiHandler.sendEmptyMessage(requestCode);
			break;
		case 352:
			uiHandler.sendEmptyMessage(requestCode);
			break;
		case 353:
			uiHandler.sendEmptyMessage(requestCode);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns null for a null or empty input; otherwise it sorts the given list in place, newest
	 * first, and copies it. Every non-PENDING request is kept. A PENDING request is kept only if
	 * no PENDING request from the same user was kept before.
	 */
	private ArrayList<FriendRequstInfo> filterRequests(List<FriendRequstInfo> friendRequests){
		ArrayList<FriendRequstInfo> list = null;
		if (friendRequests != null && !friendRequests.isEmpty()) {
			list = new ArrayList<FriendRequstInfo>();
			//根据创建时间对数据排序
			Collections.sort(friendRequests,new Comparator<FriendRequstInfo>() {

				@Override
				public int compare(FriendRequstInfo lhs, FriendRequstInfo rhs) {
					return compareByCreateTime(lhs, rhs);
				}
				
				public int compareByCreateTime(FriendRequstInfo lhs, FriendRequstInfo rhs) {
					// Descending by createTime: with times 100 and 200, rhs 200 > lhs 100 returns
					// 1, so 200 comes first.
					return rhs.createTime > lhs.createTime ? 1 : (rhs.createTime < lhs.createTime ? -1 : 0);
				}
			});
			//同一用户的待处理请求只保留最新的一条
			for (FriendRequstInfo info : friendRequests) {
				if (info.status.equals("PENDING")) {
					boolean isContains = checkDuplicate(info);
					if (!isContains) {
						list.add(info);
					}
				}else {
					list.add(info);
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns true if the id was seen before; otherwise records it and returns false, so the first
	 * caller for each id wins.
	 */
	private boolean checkDuplicate(FriendRequstInfo info){
		boolean isContains = false;
		if (addedUserIds.contains(info.userId)) {
			isContains = true;
		}else {
			addedUserIds.add(info.userId);
			isContains = false;
		}
		return isContains;
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it handles messages
	 * on that thread's looper.
	 */
	private Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 231:
				showLoading(false);
				if (friendRequests != null && friendRequests.size() > 0) {
					adapter.setRequests(friendRequests);
				}
				// Set whether or not data arrived, so an empty or null result shows the empty
				// layout.
				listView.setEmptyView(emptyView);
				break;
			case 232:
				listView.setEmptyView(emptyView);
				showLoading(false);
				Toast.makeText(FriendRequstListActivity.this, "获取好友请求失败",Toast.LENGTH_SHORT).show();
				break;
			case 241:
				
				// Removes the first row with the pending message id and stops, so removing inside
				// the index loop never shifts a later index.
				if (friendRequests != null && friendRequests.size() > 0 && pendingDeleteMessageId > 0) {
					int requestSize = friendRequests.size();
					for (int i = 0; i < requestSize; i++) {
						FriendRequstInfo requstInfo = friendRequests.get(i);
						if (requstInfo.messageId == pendingDeleteMessageId) {
							Logger.debug("FriendRequstListActivity----messageId=" + pendingDeleteMessageId);
							friendRequests.remove(requstInfo);
							break;
						}
					}
					Logger.debug("FriendRequstListActivity----delMessageId=" + pendingDeleteMessageId);
					adapter.setRequests(friendRequests);
				}
				pendingDeleteMessageId = -1;
				Toast.makeText(FriendRequstListActivity.this, "删除记录成功",Toast.LENGTH_SHORT).show();
				break;
			case 242:
				pendingDeleteMessageId = -1;
				Toast.makeText(FriendRequstListActivity.this, "删除记录失败",Toast.LENGTH_SHORT).show();
				break;
			case 352:
				showLoading(false);
				//添加的时候对好友请求列表进行更改
				if (pendingAddRequest != null && friendRequests != null) {
					for (FriendRequstInfo info : friendRequests) {
						// Marking the shared object changes the row in place; notifyDataSetChanged
						// then redraws it.
						if (pendingAddRequest == info) {
							pendingAddRequest.status = "PASS";
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				pendingAddRequest = null;
				Toast.makeText(FriendRequstListActivity.this, "已添加",Toast.LENGTH_SHORT).show();
				break;
			case 353:
				showLoading(false);
				Toast.makeText(FriendRequstListActivity.this, "添加失败",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FriendRequstInfo requstInfo = (FriendRequstInfo) view.getTag(R.id.tag_first);
		if (requstInfo != null && requstInfo.imUserInfo != null) {
			String imAccount = requstInfo.imUserInfo.account;
			// Accounts containing "student" open the student detail screen and all others the
			// teacher screen; both report back through onActivityResult with REQUEST_CODE.
			if (imAccount.contains("student")) {
				IMStudentDetailActivity.startForResult(this, imAccount, REQUEST_CODE);
			}else {
				IMTeacherDetailActivity.startForResult(this, imAccount, REQUEST_CODE);
			}
		}else {
			Toast.makeText(this, "userInfo == null", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		FriendRequstInfo requstInfo = (FriendRequstInfo) view.getTag(R.id.tag_first);
		boolean isShowDeleteDeleteDialog = false;
		// Only rows with a positive message id can be deleted; returning true marks the long press
		// as handled only when the dialog is shown.
		if (requstInfo != null && requstInfo.messageId > 0) {
			isShowDeleteDeleteDialog = true;
			confirmDelete(requstInfo);
		}
		return isShowDeleteDeleteDialog;
	}

	private void confirmDelete(final FriendRequstInfo info){
    	ThemeDialog.ThemeDialogBuilder dialogBuilder= new ThemeDialog.ThemeDialogBuilder(this);
    	ThemeDialog dialog = dialogBuilder.setMessage("提示")
		  .setTitle(" 确定要删除该记录吗?")
		  .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// Must be set before sending, because the 241 branch uses it to find the row
					// to remove.
					pendingDeleteMessageId = info.messageId;
					DeleteFriendRequestRequest deleteRequest = new DeleteFriendRequestRequest(info.messageId);
					sendRequest(deleteRequest, FriendRequstListActivity.this);
				}
		  	}).setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
				}
		  	}).create();
    	dialog.show();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result data carries the account and its new status; only the first row with a matching
		// account is updated, and any status other than PASS or REJECT changes no row but still
		// redraws the list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE:
				String status = data.getStringExtra("status");
				String account = data.getStringExtra("account");
				Logger.debug("---IS_AGREE_REJECT_FRIEND-----account = " + account + "----------status = " + status);
				if ("PASS".equals(status)) {
					for (int i = 0; i < friendRequests.size(); i++) {
						FriendRequstInfo info = friendRequests.get(i);
						if (info.imUserInfo != null && info.imUserInfo.account.equals(account)) {
							info.status = "PASS";
							break;
						}
					}
				}else if ("REJECT".equals(status)) {
					for (int i = 0; i < friendRequests.size(); i++) {
						FriendRequstInfo info = friendRequests.get(i);
						if (info.imUserInfo != null && info.imUserInfo.account.equals(account)) {
							info.status = "REJECT";
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
