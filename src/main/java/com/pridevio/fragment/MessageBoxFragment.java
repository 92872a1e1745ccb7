/*
 * Shows a class message board in a fragment. It fetches the class's messages with a
 * ClassMessageRequest, sorts them newest first by send time, and reveals them ten at a time in a
 * ListView as the user loads more. allMessages holds every fetched message, pageMessages holds the
 * prefix currently shown, and loadedCount is the index of the next message to reveal. Request
 * results reach onTaskResult, which updates these lists and then passes the same code to a Handler
 * that updates the views. Tapping a row switches to reply mode with a prefilled prefix, and the
 * send button posts either the shared draft or a reply addressed to the tapped sender.
 */
package com.pridevio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.MyClassActivity;
import com.pridevio.common.AppConfig;
import com.pridevio.common.MessageInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ClassMessageRequest;
import com.pridevio.request.MessageSendRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.CircleImageView;
import com.pridevio.view.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 留言板
 */
public class MessageBoxFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

	public static final String KEY_MESSAGE_LIST = "messageList";
	/**
	 * Values of sendMode: MODE_NEW_MESSAGE sends the draft with the typed text, and MODE_REPLY
	 * builds a new message addressed to replyTarget.
	 */
	public static final int MODE_NEW_MESSAGE = 1;
	public static final int MODE_REPLY = 2;
	
	private View rootView;
	private Activity activity;
	private ListView listView;
	private EditText inputEditText;
	private MessageAdapter adapter;
	private DisplayImageOptions displayOptions;
	/**
	 * Set by onItemClick from the tapped row's tag and read only while sendMode is MODE_REPLY.
	 */
	private MessageInfo replyTarget;
	/**
	 * The trimmed "回复@name:" text put into the input. It is used to detect an empty reply and is
	 * stripped from the content before sending.
	 */
	private String replyPrefix;
	private UserInfo currentUser;
	private TextView sendButton;
	private View titleBar;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Non-null only while a dialog created by showLoading exists; hideLoading dismisses it and
	 * sets it back to null.
	 */
	private Dialog progressDialog;

	private View emptyView;

	// 保存所有的留言信息
	private List<MessageInfo> allMessages = new ArrayList<MessageInfo>();
	// 保存当前页要显示的留言
	private List<MessageInfo> pageMessages = new ArrayList<MessageInfo>();
	// 已经加载的留言信息个数
	private int loadedCount = 0;

	/**
	 * While this stays 0, initViews sends no fetch and the list stays empty.
	 */
	private int classId = 0;
	private int sendMode = MODE_NEW_MESSAGE;
	/**
	 * Sender fields and classId are filled once in initViews and reused for every new message;
	 * each send changes only content.
	 */
	private MessageInfo draftMessage = new MessageInfo();

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hides the soft keyboard whenever the fragment becomes hidden, as onStop also does.
		if (hidden) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews runs here rather than in onCreateView because it needs both rootView and
		// getActivity().
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only on the first call; later calls return the same view tree.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.activity_message_board, null);
		}
		return rootView;
	}

	/**
	 * 初始化View
	 * 
	 */
	@SuppressLint({ "ResourceAsColor", "InlinedApi" })
	private void initViews() {
		activity = getActivity();
		// The host must be a MyClassActivity, or this cast throws ClassCastException.
		classId = ((MyClassActivity) activity).getClassId();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.studentself).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(false).build();
		titleBar = rootView.findViewById(R.id.ctn_title_bar);
		titleBar.setVisibility(View.GONE);
		inputEditText = (EditText) rootView.findViewById(R.id.edit_tag_et);
		sendButton = (TextView) rootView.findViewById(R.id.btn_send_message);
		sendButton.setOnClickListener(this);

		listView = (ListView) rootView.findViewById(R.id.message_board_listview);
		adapter = new MessageAdapter(activity, pageMessages);
		// The adapter is bound to pageMessages, not allMessages, so only revealed messages are
		// displayed.
		allMessages = new ArrayList<MessageInfo>();

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		emptyView = rootView.findViewById(R.id.empty_view_layout);
		// The empty-state view is attached after a 300 ms delay; until then an empty list shows no
		// placeholder.
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.setEmptyView(emptyView);
			}
		}, 300);
		// SwipeRefresh for message board
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout.setOnLoadListener((SwipeRefreshLayout.OnLoadMoreListener) this);
		swipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		swipeRefreshLayout.setAutoLoadEnabled(false);
		
		currentUser = ClientApplication.getInstance().getSessionManager().getUserInfo(activity);
		// With no session user, the sender fields of the draft stay unset.
		if (currentUser != null) {
			draftMessage.senderId = currentUser.pupilId;
			draftMessage.senderType = "student";
			draftMessage.senderName = currentUser.pupilRealName;
			draftMessage.senderHeaderUrl = currentUser.pupilHeaderPic;
		}
		draftMessage.classId = classId;
		if (classId != 0) { // 获取班级留言列表
			showLoading();
			ClassMessageRequest messageRequest = new ClassMessageRequest(classId, currentUser);
			executeRequest(messageRequest, this);
		}
	}

	/**
	 * The loading UI of the fragment.
	 */
	public void showLoading() {
		if (progressDialog == null) {
			progressDialog = DialogHelper.createRotateDialog(activity);
			progressDialog.show();
		}
	}

	/**
	 * Turn off the loading view
	 */
	public void hideLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void showToast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	private static class ViewHolder {
		CircleImageView icon;
		TextView senderName, content, sendTime;
	}
	
	@Override
	public void onTaskResult(int msgId, BaseRequest request) {
		switch (msgId) {
			case 197:
				if (request instanceof ClassMessageRequest) {
					ClassMessageRequest messageRequest = (ClassMessageRequest) request;
					allMessages = messageRequest.getMessages();
				}
				// The visible page is rebuilt only when the fetch returned messages. A null or
				// empty result leaves the old page in place, but the handler is still notified.
				if (allMessages != null && allMessages.size() > 0) {
					// Clearing the page and resetting loadedCount restarts the reveal from index
					// 0. Sorting first makes the first page hold the newest ten: for 25 messages,
					// this leaves 10 shown and loadedCount at 10.
					if (pageMessages != null && pageMessages.size() > 0) {
						pageMessages.clear();
						loadedCount = 0;
					}
					sortMessagesByTime();
					loadNextPage();
				}
				// View changes are made in the handler, which receives the same code.
				handler.sendEmptyMessage(197);
				break;
			case 198:
				handler.sendEmptyMessage(198);
				break;
			case 199:
				if (request instanceof MessageSendRequest) {
					MessageInfo newMessage = ((MessageSendRequest) request).getMessageInfo();
					if (newMessage != null) {
						// Inserting at index 0 without re-sorting puts the new message first.
						// Handler case 199 then rebuilds the page from the start, so it appears at
						// the top without a new fetch.
						allMessages.add(0, newMessage);
					}
				}
				handler.sendEmptyMessage(199);
				break;
			case 200:
				handler.sendEmptyMessage(200);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		sendMode = MODE_REPLY;
		// Reads the message that getView stored on the row under tag_first.
		replyTarget = (MessageInfo) view.getTag(R.id.tag_first);
		inputEditText.setText("回复@" + replyTarget.senderName + ":");
		// For a sender named Li, the prefix becomes "回复@Li:".
		replyPrefix = inputEditText.getText().toString().trim();
		// 光标设置到回复前缀后面
		inputEditText.setSelection(inputEditText.getText().length());
		InputMethodManager imm = (InputMethodManager) inputEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputEditText, 0);
	}

	@Override
	public void onClick(View v) {
		MessageSendRequest msgRequest = null;
		switch (v.getId()) {
		case R.id.btn_send_message:
			// For a user whose userType is 2, pressing send does nothing.
			if (currentUser != null && currentUser.userType == 2) {
				break;
			}
			if (sendMode == MODE_NEW_MESSAGE) {
				String content = inputEditText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showToast("请输入留言信息");
					break;
				}
				draftMessage.content = content;
				msgRequest = new MessageSendRequest(draftMessage);
			} else if (sendMode == MODE_REPLY) {
				String content = inputEditText.getText().toString().trim();
				int contentLen = content.length();
				// Equal lengths mean nothing was typed after the prefix. If part of the prefix was
				// deleted, the lengths differ and this check passes.
				if (replyPrefix.length() == contentLen) {
					showToast("请填写回复的内容");
					break;
				}
				
				// Drops the first replyPrefix.length() characters when the prefix appears in the
				// text. getView adds a "回复@name:" prefix back when a reply is displayed.
				if (content.contains(replyPrefix)) {
					content = content.substring(replyPrefix.length(), content.length());
				}
				MessageInfo messageInfo = new MessageInfo();
				messageInfo.content = content;
				messageInfo.receiverType = replyTarget.senderType;
				messageInfo.receiverId = replyTarget.senderId;
				messageInfo.receiverName = replyTarget.senderName;
				if (currentUser != null) {
					messageInfo.senderType = "student";
					messageInfo.senderId = currentUser.pupilId;
					messageInfo.senderName = currentUser.pupilRealName;
					messageInfo.senderHeaderUrl = currentUser.pupilHeaderPic;
				}
				messageInfo.classId = draftMessage.classId;
				
				msgRequest = new MessageSendRequest(messageInfo);
			}
			executeRequest(msgRequest, this);
			// The button stays disabled until handler case 199 or 200 re-enables it, which blocks
			// repeated sends while a request is pending.
			sendButton.setEnabled(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Re-fetches the whole list. The result goes through case 197 of onTaskResult, which
		// resets the page to the newest ten.
		handler.post(new Runnable() {

			@Override
			public void run() {
				ClassMessageRequest request = new ClassMessageRequest(classId, currentUser);
				executeRequest(request, MessageBoxFragment.this);
				swipeRefreshLayout.setRefreshing(true);
			}
		});
	}
	
	@Override
	public void onLoadMore() {
		// Reveals up to ten more of the already-fetched messages without any network request. The
		// sort that follows only reorders allMessages, not the rows already shown.
		handler.post(new Runnable() {

			@Override
			public void run() {
				swipeRefreshLayout.setLoading(true);
				loadNextPage();
				sortMessagesByTime();
				swipeRefreshLayout.setLoading(false);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class MessageAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<MessageInfo> messages;

		public MessageAdapter(Context context, List<MessageInfo> messages) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.messages = messages;
		}

		/**
		 * Replaces the adapter's list reference. Every call in this class passes pageMessages.
		 */
		public void updateMessages(List<MessageInfo> msgList) {
			messages = msgList;
			Log.d("devuser", "------------msgList size:" + msgList.size());
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return messages != null ? messages.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position past the end instead of throwing.
			return (messages != null && messages.size() >= position + 1) ? messages
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			final MessageInfo message = messages.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_message_board, null);
				viewHolder = new ViewHolder();
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Covers a recycled row whose tag does not hold a holder. The four views are looked up
			// again on every call either way.
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
			}
			viewHolder.icon = (CircleImageView) convertView.findViewById(R.id.message_sender_icon);
			viewHolder.senderName = (TextView) convertView.findViewById(R.id.message_sender);
			viewHolder.content = (TextView) convertView.findViewById(R.id.message_content);
			viewHolder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
			if (message != null) {
				if (!TextUtils.isEmpty(message.senderHeaderUrl)) {
					// Student avatars are loaded from IMAGE_URL with a formatted path. Every other
					// sender type uses VIEW_FILE_URL with the value as a file_id query parameter.
					if (!TextUtils.isEmpty(message.senderType) && "student".equals(message.senderType)) {
						String studentPic = AppConfig.IMAGE_URL + BitmapCache.formatImagePath(message.senderHeaderUrl);
						ImageLoader.getInstance().displayImage(studentPic, viewHolder.icon, displayOptions);
					} else {
						String teacherPic = AppConfig.VIEW_FILE_URL + "?file_id=" + message.senderHeaderUrl;
						ImageLoader.getInstance().displayImage(teacherPic, viewHolder.icon, displayOptions);
					}
					
				}
				viewHolder.senderName.setText(message.senderName);
				// A non-empty receiverType marks a reply, which is shown as "回复@receiver:content".
				if (!TextUtils.isEmpty(message.receiverType)) {
					String text = "回复@" + message.receiverName + ":" + message.content;
					viewHolder.content.setText(text);
				} else {
					viewHolder.content.setText(message.content);
				}
				// sendTime is treated as milliseconds since the epoch and formatted as month.day
				// hour:minute in the default time zone.
				String timeText = new SimpleDateFormat("MM.dd HH:mm").format(new Date(message.sendTime));
				viewHolder.sendTime.setText(timeText);
			}
			convertView.setTag(viewHolder);
			// The row carries its message here so that onItemClick can find the reply target.
			convertView.setTag(R.id.tag_first, message);
			return convertView;
		}
	}

	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that
	 * constructs the fragment. Each msg.what value matches the code that onTaskResult forwarded.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 197:
				hideLoading();
				swipeRefreshLayout.setRefreshing(false);
				adapter.updateMessages(pageMessages);
				break;
			case 198:
				hideLoading();
				swipeRefreshLayout.setRefreshing(false);
				showToast("获取留言板失败");
				break;
			case 199:
				// After a successful send, this clears the input, returns to new-message mode and
				// re-enables the button.
				inputEditText.setText("");
				sendMode = MODE_NEW_MESSAGE;
				sendButton.setEnabled(true);
				// 重新加载列表页
				if (allMessages != null && allMessages.size() > 0) {
					// Rebuilds the page from index 0. If 23 messages were shown, loadedCount drops
					// to 0 and only the first ten are shown again, now headed by the new message.
					if (pageMessages != null && pageMessages.size() > 0) {
						pageMessages.clear();
						loadedCount = 0;
					}
					loadNextPage();
					adapter.updateMessages(pageMessages);
				}
				break;
			case 200:
				showToast("发送留言失败");
				sendButton.setEnabled(true);
				break;
			}
		}
	};
	
	/**
	 * Appends up to ten messages starting at loadedCount and stops at the end of the list. For 25
	 * messages with loadedCount at 20, it adds indexes 20 to 24 and leaves loadedCount at 25;
	 * further calls add nothing.
	 */
	private void loadNextPage() {
		if (allMessages == null) {
			allMessages = new ArrayList<MessageInfo>();
		}
		int allCount = allMessages.size();
		if (allCount > 0) {
			for (int i = 0; i < 10; i++) {
				if (loadedCount <= allCount - 1) {
					pageMessages.add(allMessages.get(loadedCount++));
				}
			}
		}
	}
	
	// 根据留言创建时间排序
	private void sortMessagesByTime() {
		// Sorts allMessages in place by sendTime, descending. Because rhs is compared with lhs,
		// times 1000 and 2000 are ordered 2000 first.
		Collections.sort(allMessages, new Comparator<MessageInfo>() {
			@Override
			public int compare(MessageInfo lhs, MessageInfo rhs) {
				return compareByTime(lhs, rhs);
			}

			public int compareByTime(MessageInfo lhs, MessageInfo rhs) {
				Date lhsTime = new Date(lhs.sendTime);
				Date rhsTime = new Date(rhs.sendTime);
				return rhsTime.compareTo(lhsTime);
			}
		});
	}
	
}
