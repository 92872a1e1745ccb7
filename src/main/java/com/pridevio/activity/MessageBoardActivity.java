/*
 * Shows a class's message board, where the user can post new messages and reply to ones already
 * posted. When a nonzero class id arrives in the intent, it requests the class's messages.
 * onTaskResult turns each request outcome code into a handler message, and the handler updates the
 * views. All fetched messages stay in messageList, and pages of up to ten are copied into
 * displayedMessages, which is sorted newest first and is the list the adapter shows. Tapping a row
 * switches the input into reply mode with a prefix. The send button builds either a new message or
 * a reply.
 */
package com.pridevio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.pridevio.common.AppConfig;
import com.pridevio.common.MessageInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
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
 * 
 * @说明 讨论区
 */
@Deprecated
public class MessageBoardActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnLoadMoreListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Adapter over the caller's list itself, not a copy, so it shows edits to displayedMessages
	 * once notifyDataSetChanged runs.
	 */
	@SuppressLint("SimpleDateFormat")
	private class MessageAdapter extends BaseAdapter {

		private Context context;

		private LayoutInflater inflater;

		private List<MessageInfo> messages;

		public MessageAdapter(Context context, List<MessageInfo> messages) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.messages = messages;
		}

		public void setMessages(List<MessageInfo> messages) {
			this.messages = messages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages != null ? messages.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null past the end, e.g. size 3 and position 3 gives 3 >= 4 false.
			return messages != null && messages.size() >= position + 1 ? messages
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Unlike getItem, this assumes messages is non-null and position is in range.
			final MessageInfo msgInfo = messages.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_message_board,
						null);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A recycled view whose default tag is not a ViewHolder yields null here, so a fresh
			// holder is made.
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
			}
			// Child views are looked up again on every call, recycled rows included.
			viewHolder.senderIcon = (CircleImageView) convertView
					.findViewById(R.id.message_sender_icon);
			viewHolder.senderName = (TextView) convertView
					.findViewById(R.id.message_sender);
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.message_content);
			viewHolder.sendTimeText = (TextView) convertView
					.findViewById(R.id.send_time);

			if (msgInfo != null) {
				if (!TextUtils.isEmpty(msgInfo.senderHeaderUrl)) {
					// Student avatars load from the avatar prefix plus the MD5 of the header
					// value, other senders load through the file URL with file_id, and an empty
					// header value shows the launcher icon.
					if (!TextUtils.isEmpty(msgInfo.senderType)
							&& "student".equals(msgInfo.senderType)) {
						String imagePath = AppConfig.AVATAR_URL_PREFIX
								+ BitmapCache.md5(msgInfo.senderHeaderUrl);
						ImageLoader.getInstance().displayImage(imagePath,
								viewHolder.senderIcon, imageOptions);
					} else {
						String imagePath = AppConfig.FILE_URL
								+ "?file_id=" + msgInfo.senderHeaderUrl;
						ImageLoader.getInstance().displayImage(imagePath,
								viewHolder.senderIcon, imageOptions);
					}
				} else {
					viewHolder.senderIcon
							.setImageResource(R.drawable.ic_launcher);
				}
				if ("student".equals(msgInfo.senderType)) {
					viewHolder.contentText.setTextColor(getResources()
							.getColor(R.color.black));
				} else {
					viewHolder.contentText.setTextColor(getResources()
							.getColor(R.color.color_fea73d));
				}
				viewHolder.senderName.setText(msgInfo.senderName);
				// A non-empty receiverType marks a reply, shown as 回复@name:content.
				if (!TextUtils.isEmpty(msgInfo.receiverType)) {
					String content = "回复@" + msgInfo.receiverName + ":"
							+ msgInfo.content;
					viewHolder.contentText.setText(content);
				} else {
					viewHolder.contentText.setText(msgInfo.content);
				}
				// sendTime is read as epoch milliseconds and formatted as month.day hour:minute in
				// the device time zone.
				SimpleDateFormat sf = new SimpleDateFormat("MM.dd HH:mm");
				String dateStr = sf.format(
						new Date(msgInfo.sendTime));
				viewHolder.sendTimeText.setText(dateStr);
			}
			convertView.setTag(viewHolder);
			// The message is stored under tag_first so onItemClick can read the tapped row's
			// message from its view.
			convertView.setTag(R.id.tag_first, msgInfo);
			return convertView;
		}
	}

	private static class ViewHolder {
		CircleImageView senderIcon;

		TextView senderName;

		TextView contentText;

		TextView sendTimeText;
	}
	
	private TextView backButton;
	
	private TextView titleView;
	
	private TextView sendButton;
	
	private SwipeRefreshLayout refreshLayout;
	
	private EditText inputEditText;
	
	private UserInfo currentUser;
	
	private ListView listView;
	
	private Dialog loadingDialog;
	
	/**
	 * Trimmed reply header put into the input on row tap; onClick uses its length to strip it from
	 * the typed text.
	 */
	private String replyPrefix;
	
	private DisplayImageOptions imageOptions;
	
	private MessageInfo replyTarget;
	
	private MessageAdapter adapter;
	
	/**
	 * Full fetched list; a sent message is inserted at index 0.
	 */
	private List<MessageInfo> messageList = new ArrayList<MessageInfo>();
	
	/**
	 * Messages currently shown; the same instance is handed to the adapter, so it is cleared and
	 * refilled, never replaced.
	 */
	private List<MessageInfo> displayedMessages = new ArrayList<MessageInfo>();
	
	/**
	 * Index in messageList of the next message loadNextPage will copy.
	 */
	private int displayedCount = 0;
	
	private int classId = 0;
	
	public static final String MESSAGE_LIST_EXTRA = "messageList";
	
	public static final int MODE_NEW_MESSAGE = 1;
	
	public static final int MODE_REPLY = 2;
	
	private int inputMode = MODE_NEW_MESSAGE;
	
	/**
	 * Template for new posts: sender fields are set once in initData, and only content is
	 * overwritten per send.
	 */
	private MessageInfo newMessage = new MessageInfo();
	
	/**
	 * Codes 197 to 200 match those passed to onTaskResult: fetch success, fetch failure, send
	 * success, send failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 197: // 获取留言成功
				dismissLoadingDialog();
				refreshLayout.setRefreshing(false);
				adapter.setMessages(displayedMessages);
				break;

			case 198: // 获取留言失败
				dismissLoadingDialog();
				refreshLayout.setRefreshing(false);
				showToast("获取留言板失败");
				break;
				
			case 199: // 发送留言成功
				// Clearing the input fires textWatcher, which returns reply mode to new-message
				// mode.
				inputEditText.setText("");
				sendButton.setEnabled(true);
				if (messageList != null && messageList.size() > 0) {
					if (displayedMessages != null && displayedMessages.size() > 0) {
						// Resets paging so the first page is rebuilt from index 0 and includes the
						// message just inserted at the front of messageList.
						displayedMessages.clear();
						displayedCount = 0;
					}
					loadNextPage();
					sortMessagesByTime();
					adapter.setMessages(displayedMessages);
				}
				break;
				
			case 200: // 发送留言失败
				showToast("发送留言失败");
				sendButton.setEnabled(true);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_board);
		initViews();
		initData();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			hideInputMethod();
			finish();
			break;
			
		case R.id.btn_send_message:
			
			// Users with userType 2 get no action from the send button.
			if (currentUser != null && currentUser.userType == 2) {
				break;
			}
			MessageSendRequest messageSend = null;
			if (inputMode == MODE_NEW_MESSAGE) {
				String textContent = inputEditText.getText().toString().trim();
				if (TextUtils.isEmpty(textContent)) {
					showToast("请输入留言信息");
					break;
				}
				newMessage.content = textContent;
				messageSend = new MessageSendRequest(newMessage);
			} else if (inputMode == MODE_REPLY) {
				String inputContent = inputEditText.getText().toString()
						.trim();
				int replyPrefixLen = replyPrefix.length();
				int inputLen = inputContent.length();
				// 输入内容只有回复前缀时提示填写内容
				if (replyPrefixLen == inputLen) {
					showToast("请填写回复的内容");
					break;
				}
				// 得到输入的真实回复内容
				String replyContent = inputContent.contains(replyPrefix) ? inputContent
						.substring(replyPrefix.length(), inputContent.length())
						: inputContent;
				// The reply goes to the sender of the tapped message.
				MessageInfo msgInfo = new MessageInfo();
				msgInfo.content = replyContent;
				msgInfo.receiverType = replyTarget.senderType;
				msgInfo.receiverId = replyTarget.senderId;
				msgInfo.receiverName = replyTarget.senderName;
				if (currentUser != null) {
					msgInfo.senderType = "student";
					msgInfo.senderId = currentUser.pupilId;
					msgInfo.senderName = currentUser.pupilRealName;
					msgInfo.senderHeaderUrl = currentUser.pupilHeaderPic;
				}
				msgInfo.classId = newMessage.classId;
				messageSend = new MessageSendRequest(msgInfo);
			}
			// The button stays disabled until handler case 199 or 200 re-enables it, blocking
			// repeated sends while one is pending.
			sendRequest(messageSend, this);
			sendButton.setEnabled(false);
			break;
			
		default:
			break;
		}
	}
	
	public void showLoadingDialog() {
		// Only one dialog exists at a time; dismissLoadingDialog nulls the field so the next call
		// builds a new one.
		if (loadingDialog == null) {
			loadingDialog = DialogHelper.createRotateDialog(this);
			loadingDialog.show();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		hideInputMethod();
	}

	private void hideInputMethod() {
		Logger.log("MsgBoard-------hideInputMethod---");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
	}
	
	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	@Override
	public void onTaskResult(int what, BaseRequest request) {
		switch (what) {
		case 197:
			
			if (request instanceof ClassMessageRequest) {
				ClassMessageRequest msgRequest = (ClassMessageRequest) request;
				// A null or empty result leaves displayedMessages as it was, so the old page stays
				// on screen.
				messageList = msgRequest.getMessages();
			}
			if (messageList != null && messageList.size() > 0) {
				if (displayedMessages != null && displayedMessages.size() > 0) {
					displayedMessages.clear();
					displayedCount = 0;
				}
				loadNextPage();
				sortMessagesByTime();
			}
			handler.sendEmptyMessage(197);
			break;
			
		case 198:
			handler.sendEmptyMessage(198);
			break;
			
		case 199:
			
			if (request instanceof MessageSendRequest) {
				MessageSendRequest sendRequest = (MessageSendRequest) request;
				MessageInfo msgInfo = sendRequest.getMessageInfo();
				if (msgInfo != null) {
					// Inserting at the front of messageList puts the sent message in the first
					// page rebuilt by handler case 199.
					messageList.add(0, msgInfo);
				}
			}
			handler.sendEmptyMessage(199);
			break;
			
		case 200:
			handler.sendEmptyMessage(200);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Sorts only the displayed page, newest first, by comparing sendTime; messageList keeps server
	 * order, so paging still follows that order.
	 */
	private void sortMessagesByTime() {
		
		/* 按留言时间排序，后留言的在前显示 */
		Collections.sort(displayedMessages, new Comparator<MessageInfo>() {
			@Override
			public int compare(MessageInfo msg1, MessageInfo msg2) {
				return new Date(msg2.sendTime).compareTo(new Date(msg1.sendTime));
			}
		});
	}

	@SuppressLint({ "InlinedApi", "ResourceAsColor" })
	@Override
	public void initViews() {
		Intent intent = getIntent();
		if (intent != null) {
			// Without the extra, classId stays 0 and no fetch is sent.
			classId = intent.getIntExtra("classId", 0);
		}
		currentUser = ClientApplication.getInstance().getSessionManager()
				.getUserInfo(this);
		imageOptions = new DisplayImageOptions.Builder().showImageOnFail(
				R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();

		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.message_board);
		titleView.setVisibility(View.VISIBLE);

		inputEditText = (EditText) findViewById(R.id.edit_tag_et);
		inputEditText.addTextChangedListener(textWatcher);

		sendButton = (TextView) findViewById(R.id.btn_send_message);
		sendButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.message_board_listview);
		listView.setFocusable(false);
		// messageList is reset here, while the adapter keeps displayedMessages for the whole
		// lifetime.
		adapter = new MessageAdapter(this, displayedMessages);
		messageList = new ArrayList<MessageInfo>();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnLoadMoreListener(this);
		// Enables both pull-to-refresh and manual load-more; autoload is off.
		refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		refreshLayout.setAutoLoadMore(false);

		// The dialog shown here is dismissed by handler case 197 or 198.
		if (classId != 0) {
			showLoadingDialog();
			ClassMessageRequest classMessageRequest = new ClassMessageRequest(classId,
					currentUser);
			sendRequest(classMessageRequest, this);
		}
	}

	@Override
	public void initData() {
		if (currentUser != null) {
			newMessage.senderId = currentUser.pupilId;
			newMessage.senderType = "student";
			newMessage.senderName = currentUser.pupilRealName;
			newMessage.senderHeaderUrl = currentUser.pupilHeaderPic;
		}
		newMessage.classId = classId;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		inputMode = MODE_REPLY;
		// The view's tag_first is set by getView, so replyTarget is the tapped message.
		replyTarget = (MessageInfo) view.getTag(R.id.tag_first);
		// setText fires textWatcher after inputMode is already REPLY; the text is non-empty, so
		// reply mode stays.
		inputEditText.setText("回复@" + replyTarget.senderName + ":");
		replyPrefix = inputEditText.getText().toString().trim();
		// Puts the caret after the prefix so typing continues the reply.
		inputEditText.setSelection(inputEditText.getText().length());
		InputMethodManager imm = (InputMethodManager) inputEditText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputEditText, 0);
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Emptying the input, including by whitespace-only text, abandons the reply and
			// returns to new-message mode.
			if (inputMode == MODE_REPLY) {
				String currentText = s.toString().trim();
				if (TextUtils.isEmpty(currentText)) {
					inputMode = MODE_NEW_MESSAGE;
				}
			}
		}
	};

	@Override
	public void onRefresh() {
		// Refetches the whole list; the 197 result replaces messageList and restarts paging from
		// the first ten.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ClassMessageRequest request = new ClassMessageRequest(classId, currentUser);
				sendRequest(request, MessageBoardActivity.this);
				refreshLayout.setRefreshing(true);
			}
		});
	}
	
	private void loadNextPage() {
		if (messageList == null)
			messageList = new ArrayList<MessageInfo>();
		int size = messageList.size();
		if (size > 0) {
			// 每次最多追加 10 条
			for (int i = 0; i < 10; i++) {
				if (displayedCount <= size-1)
					displayedMessages.add(messageList.get(displayedCount++));
			}
		}
	}
	
	@Override
	public void onLoadMore() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setLoading(true);
				loadNextPage();
				// Re-sorting after each append mixes the new page into the shown list by time
				// instead of appending it at the bottom.
				sortMessagesByTime();
				refreshLayout.setLoading(false);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void showToast(String content) {
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT)
				.show();
	}
}
