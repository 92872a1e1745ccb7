package com.vallavo.session.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.pridevio.activity.IMTopicDetailActivity;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.vallavo.common.fragment.TFragment;
import com.vallavo.datacache.UserInfoCache;
import com.vallavo.session.activity.SelectTopicBySubjectActivity;
import com.vallavo.session.extension.TopicAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表和输入框：收发文字消息，发送错题（SelectTopicBySubjectActivity 选出的），点错题看详情
 */
public class MessageFragment extends TFragment {

	private static final int REQUEST_SELECT_TOPIC = 1;
	private static final int HISTORY_SIZE = 100;

	protected String sessionId;
	protected SessionTypeEnum sessionType;

	private final List<IMMessage> messages = new ArrayList<IMMessage>();
	private ArrayAdapter<IMMessage> adapter;
	private EditText input;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nim_message_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sessionId = getArguments().getString("account");
		sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
		if (sessionType == null) {
			sessionType = SessionTypeEnum.P2P;
		}
		input = findView(R.id.editTextMessage);
		adapter = new ArrayAdapter<IMMessage>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View item = super.getView(position, convertView, parent);
				IMMessage message = getItem(position);
				((TextView) item.findViewById(android.R.id.text1)).setText(senderName(message));
				((TextView) item.findViewById(android.R.id.text2)).setText(describe(message));
				return item;
			}
		};
		ListView list = findView(R.id.messageListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IMMessage message = messages.get(position);
				if (message.getAttachment() instanceof TopicAttachment) {
					startActivity(new Intent(getActivity(), IMTopicDetailActivity.class)
							.putExtra("account", message.getFromAccount())
							.putExtra("topicInfo", ((TopicAttachment) message.getAttachment()).getTopicInfo()));
				}
			}
		});
		findView(R.id.buttonSendMessage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					input.setText("");
					send(MessageBuilder.createTextMessage(sessionId, sessionType, text));
				}
			}
		});
		findView(R.id.buttonSendTopic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), SelectTopicBySubjectActivity.class), REQUEST_SELECT_TOPIC);
			}
		});
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, true);
		NIMClient.getService(MsgService.class).queryMessageList(sessionId, sessionType, HISTORY_SIZE)
				.setCallback(new RequestCallback<List<IMMessage>>() {
					@Override
					public void onSuccess(List<IMMessage> history) {
						List<IMMessage> newer = new ArrayList<IMMessage>(messages);
						messages.clear();
						messages.addAll(history);
						for (IMMessage message : newer) {
							add(message);
						}
						refreshMessageList();
					}

					@Override
					public void onFailed(int code) {
					}

					@Override
					public void onException(Throwable exception) {
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
	}

	@Override
	public void onDestroy() {
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, false);
		super.onDestroy();
	}

	private final Observer<List<IMMessage>> incomingObserver = new Observer<List<IMMessage>>() {
		@Override
		public void onEvent(List<IMMessage> incoming) {
			boolean mine = false;
			for (IMMessage message : incoming) {
				if (message.getSessionType() == sessionType && sessionId.equals(message.getSessionId())) {
					add(message);
					mine = true;
				}
			}
			if (mine) {
				refreshMessageList();
				if (isResumed()) {
					NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
				}
			}
		}
	};

	private void add(IMMessage message) {
		for (IMMessage m : messages) {
			if (m.getUuid().equals(message.getUuid())) {
				return;
			}
		}
		messages.add(message);
	}

	private void send(IMMessage message) {
		add(message);
		refreshMessageList();
		NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
			}

			@Override
			public void onFailed(int code) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "消息发送失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onException(Throwable exception) {
				onFailed(0);
			}
		});
	}

	public void refreshMessageList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private String senderName(IMMessage message) {
		if (message.getFromAccount() != null && message.getFromAccount().equals(AppPreferences.getInstance().getImAccount())) {
			return "我";
		}
		return UserInfoCache.getInstance().getUserDisplayName(message.getFromAccount());
	}

	private static String describe(IMMessage message) {
		if (message.getAttachment() instanceof TopicAttachment) {
			String knowledge = ((TopicAttachment) message.getAttachment()).getKnowledge();
			return "[错题]" + (TextUtils.isEmpty(knowledge) ? "" : " " + knowledge);
		}
		return message.getAttachment() != null ? "[消息]" : message.getContent();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_TOPIC && resultCode == Activity.RESULT_OK && data != null) {
			CreateTopicInfo topic = (CreateTopicInfo) data.getSerializableExtra("topicInfo");
			IMMessage message = MessageBuilder.createCustomMessage(sessionId, sessionType, new TopicAttachment(topic));
			message.setPushContent("错题");
			send(message);
		}
	}
}
