package com.vallavo.recent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.pridevio.cuotiben.R;
import com.vallavo.datacache.TeamDataCache;
import com.vallavo.datacache.TeamFetchCallback;
import com.vallavo.datacache.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人（会话）列表：每个会话的名称、最后一条消息的摘要、时间和未读数，收发消息时随之更新
 */
public class RecentContactsFragment extends Fragment {

	private RecentContactsCallback callback;
	private final List<RecentContact> recents = new ArrayList<RecentContact>();
	private ArrayAdapter<RecentContact> adapter;
	private View emptyHint;

	public void setCallback(RecentContactsCallback callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nim_recent_contacts, container, false);
		emptyHint = view.findViewById(R.id.empty_hint);
		ListView list = (ListView) view.findViewById(R.id.recent_list);
		adapter = new ArrayAdapter<RecentContact>(getActivity(), R.layout.nim_recent_contact_item, recents) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View item = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.nim_recent_contact_item, parent, false);
				bind(item, getItem(position));
				return item;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (callback != null) {
					callback.onItemClick(recents.get(position));
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
		NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
			@Override
			public void onSuccess(List<RecentContact> result) {
				show(result);
				if (callback != null) {
					callback.onRecentContactsLoaded();
				}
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
	public void onDestroy() {
		NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
		super.onDestroy();
	}

	private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
		@Override
		public void onEvent(List<RecentContact> contacts) {
			show(contacts);
		}
	};

	private void show(List<RecentContact> contacts) {
		if (adapter == null) {
			return;
		}
		recents.clear();
		recents.addAll(contacts);
		adapter.notifyDataSetChanged();
		emptyHint.setVisibility(recents.isEmpty() ? View.VISIBLE : View.GONE);
		int unread = 0;
		for (RecentContact recent : recents) {
			unread += recent.getUnreadCount();
		}
		if (callback != null) {
			callback.onUnreadCountChange(unread);
		}
	}

	private void bind(View item, RecentContact recent) {
		((TextView) item.findViewById(R.id.tv_nickname)).setText(name(recent));
		((TextView) item.findViewById(R.id.tv_message)).setText(digest(recent));
		((TextView) item.findViewById(R.id.tv_date_time)).setText(DateFormat.format("MM-dd HH:mm", recent.getTime()));
		TextView unread = (TextView) item.findViewById(R.id.tv_unread);
		unread.setVisibility(recent.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
		unread.setText(String.valueOf(recent.getUnreadCount()));
	}

	/** the other user's or the team's name; fetched (and the list redrawn) when not yet known */
	private String name(RecentContact recent) {
		String id = recent.getContactId();
		if (recent.getSessionType() == SessionTypeEnum.Team) {
			Team team = TeamDataCache.getInstance().getTeamById(id);
			if (team == null) {
				TeamDataCache.getInstance().fetchTeamById(id, new TeamFetchCallback<Team>() {
					@Override
					public void onResult(boolean success, Team result) {
						if (success) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
			return team != null ? team.getName() : id;
		}
		if (UserInfoCache.getInstance().getUserInfo(id) == null) {
			UserInfoCache.getInstance().fetchUserInfo(id, new RequestCallback<NimUserInfo>() {
				@Override
				public void onSuccess(NimUserInfo result) {
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailed(int code) {
				}

				@Override
				public void onException(Throwable exception) {
				}
			});
		}
		return UserInfoCache.getInstance().getUserDisplayName(id);
	}

	private String digest(RecentContact recent) {
		String digest = recent.getAttachment() != null && callback != null
				? callback.getDigestOfAttachment(recent.getAttachment()) : recent.getContent();
		if (TextUtils.isEmpty(digest) && callback != null) {
			digest = callback.getDigestOfTipMsg(recent);
		}
		return digest;
	}
}
