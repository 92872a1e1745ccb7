package com.pridevio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.vallavo.recent.RecentContactsFragment;
import com.vallavo.recent.RecentContactsCallback;
import com.vallavo.reminder.ReminderItem;
import com.vallavo.reminder.ReminderManager;
import com.vallavo.session.activity.P2PMessageActivity;
import com.vallavo.session.activity.TeamMessageActivity;
import com.vallavo.session.extension.AnswerQuestionAttachment;
import com.vallavo.session.extension.FriendCardAttachment;
import com.vallavo.session.extension.GuessAttachment;
import com.vallavo.session.extension.MicroCourseAttachment;
import com.vallavo.session.extension.RecommendClassAttachment;
import com.vallavo.session.extension.SnapChatAttachment;
import com.vallavo.session.extension.TopicAttachment;
import com.pridevio.common.AppPreferences;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 会话列表界面
 */
public class ChatListActivity extends BaseActivity {

	private ImageView notifyIcon;
	private View statusNotifyBar;
	private TextView statusDescLabel;
	private TextView unreadSystemBadge;

	/**
	 * 会话列表界面(记录页面)
	 */
	private RecentContactsFragment recentContactsFragment;

	private RecentContactsCallback recentContactsCallback = new RecentContactsCallback() {

		@Override
		public void onContactsLoaded() {
		}

		@Override
		public void onUnreadCountChanged(int unreadCount) {
			ReminderManager.getInstance().updateUnreadCount(unreadCount);
		}

		@Override
		public void onContactClick(RecentContact recent) {
			switch (recent.getSessionType()) {
			case P2P:
				// Clicking the session with the current user's own account opens nothing.
				// getImAccount must be non-null here.
				if (!AppPreferences.getInstance().getImAccount().equals(recent.getContactId())) {
					P2PMessageActivity.start(ChatListActivity.this, recent.getContactId(), null, null);
				}
				break;
			case Team:
				TeamMessageActivity.start2(ChatListActivity.this, recent.getContactId(), null, null);
				break;
			default:
				break;
			}
		}

		@Override
		public String getAttachmentDigest(MsgAttachment attachment) {
			if (attachment instanceof FriendCardAttachment) {
				return "好友名片";
			} else if (attachment instanceof TopicAttachment) {
				return "错题";
			} else if (attachment instanceof MicroCourseAttachment) {
				String courseTitle = ((MicroCourseAttachment) attachment).getMicTitle();
				String courseMessage = "您收到一条" + courseTitle + "微课信息";
				return courseMessage;
			} else if (attachment instanceof RecommendClassAttachment) {
				return "[推荐班级]";
			} else if (attachment instanceof GuessAttachment) {
				GuessAttachment guess = (GuessAttachment) attachment;
				// Relies on the guess value being set; a null value would throw here.
				return guess.getValue().getDesc();
			} else if (attachment instanceof SnapChatAttachment) {
				return "[阅后焚毁]";
			} else if (attachment instanceof LocationAttachment) {
				return "[位置]";
			} else if (attachment instanceof AnswerQuestionAttachment) {
				return ((AnswerQuestionAttachment) attachment).getTipMsg();
			}

			return null;
		}

		@Override
		public String getTipDigest(RecentContact recent) {
			// 取最近一条消息远程扩展中的 content
			String uuid = recent.getRecentMessageId();
			List<String> uuids = new ArrayList<String>(1);
			uuids.add(uuid);
			// This query runs synchronously on the calling thread, once for each contact whose tip
			// digest is asked for.
			List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
			if (msgs != null && !msgs.isEmpty()) {
				Map<String, Object> remoteExt = msgs.get(0).getRemoteExtension();
				if (remoteExt != null && !remoteExt.isEmpty()) {
					// A missing "content" key yields null. A non-String value would throw
					// ClassCastException.
					String msg = (String) remoteExt.get("content");
					return msg;
				}
			}
			return null;
		}
	};

	ReminderManager.ReminderListener reminderCallback = new ReminderManager.ReminderListener() {

		@Override
		public void onUnreadNumChanged(ReminderItem item) {
			Logger.debug("---001--------unReadNumCallback");
			// Only reminder id 1 drives the system badge; other ids are ignored. A count of zero
			// or less hides it.
			if (item.getId() == 1) {
				if (item.getUnread() > 0) {
					unreadSystemBadge.setVisibility(View.VISIBLE);
					unreadSystemBadge.setText(String.valueOf(item.getUnread()));
				} else {
					unreadSystemBadge.setVisibility(View.GONE);
				}
			}
		}
	};

	// 监听在线状态
	Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
		@Override
		public void onEvent(StatusCode status) {
			// States that will not log in automatically override every network state, so the bar
			// asks the user to log in again.
			if (status.wontAutoLogin()) {
				statusNotifyBar.setVisibility(View.VISIBLE);
				statusDescLabel.setText("重新登录");
			} else {
				if (status == StatusCode.NET_BROKEN) {
					statusNotifyBar.setVisibility(View.VISIBLE);
					statusDescLabel.setText(R.string.text_no_network);
				} else if (status == StatusCode.UNLOGIN) {
					statusNotifyBar.setVisibility(View.VISIBLE);
					statusDescLabel.setText(R.string.nim_status_unlogin);
				} else if (status == StatusCode.CONNECTING) {
					statusNotifyBar.setVisibility(View.VISIBLE);
					statusDescLabel.setText(R.string.nim_status_connecting);
				} else if (status == StatusCode.LOGINING) {
					statusNotifyBar.setVisibility(View.VISIBLE);
					statusDescLabel.setText(R.string.nim_status_logining);
				} else {
					statusNotifyBar.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		initViews();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.debug("----------ChatListActivity------onSaveInstanceState");
	}

	@Override
	public void initViews() {
		statusNotifyBar = findViewById(R.id.status_notify_bar);
		statusDescLabel = (TextView) findViewById(R.id.status_desc_label);
		unreadSystemBadge = (TextView) findViewById(R.id.unread_system_badge);
	}

	@Override
	public void initData() {
		// 注册在线状态的观察者
		registerOnlineObservers(true);
		// 未读系统消息
		updateSystemMessageBadge();
		// 会话记录
		addRecentContactsFragment();
	}

	/**
	 * 查询未读的加好友系统消息数并显示
	 */
	private void updateSystemMessageBadge() {
		List<SystemMessageType> typeList = Arrays.asList(SystemMessageType.AddFriend);
		int unreadCount = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountByType(typeList);
		// The badge is only shown here and never hidden, so a zero count leaves it as the layout
		// set it.
		if (unreadCount > 0) {
			unreadSystemBadge.setVisibility(View.VISIBLE);
			unreadSystemBadge.setText(String.valueOf(unreadCount));
		}
	}

	private void addRecentContactsFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		recentContactsFragment = new RecentContactsFragment();
		recentContactsFragment.setCallback(recentContactsCallback);
		transaction.add(R.id.recent_contact_container, recentContactsFragment);
		transaction.commit();
	}

	/**
	 * One flag drives both subscriptions, so onDestroy removes exactly what initData added.
	 */
	private void registerOnlineObservers(boolean register) {
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
		if (register) {
			ReminderManager.getInstance().registerListener(reminderCallback);
		} else {
			ReminderManager.getInstance().unregisterListener(reminderCallback);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onTaskResult(int resultFlag, BaseRequest request) {
	}

	@Override
	protected void onDestroy() {
		Logger.debug("----------ChatListActivity------onDestroy");
		// Runs before super.onDestroy so no status or reminder callback reaches the views of a
		// finished activity.
		registerOnlineObservers(false);
		super.onDestroy();
	}
}
