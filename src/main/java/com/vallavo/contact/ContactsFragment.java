package com.vallavo.contact;

import android.os.Bundle;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.vallavo.contact.core.item.ContactItemFilter;
import com.vallavo.contact.core.model.ContactAdapter;
import com.vallavo.contact.core.model.ContactAdapterBase;
import com.vallavo.contact.core.model.ContactDataTask;
import com.vallavo.contact.core.provider.ContactDataProvider;
import com.vallavo.datacache.TeamMemberCache;
import com.vallavo.datacache.UserInfoCache;

import java.util.List;

/**
 * 通讯录：功能项和全部好友（云信 FriendService，好友增删时重列），可按 ContactItemFilter 过滤
 */
public class ContactsFragment extends CommonContactsFragment {

	public void setContactProvider(ContactListener listener) {
		setContactListener(listener);
		setShowFuncItems(true);
	}

	public void setFilter(ContactItemFilter filter) {
		this.filter = filter;
	}

	private final TeamMemberCache.TeamMemberChangeListener friendsListener = new TeamMemberCache.TeamMemberChangeListener() {
		@Override
		public void onAccountsAddedOrUpdated(List<String> accounts) {
			reload(true);
		}

		@Override
		public void onAccountsDeleted(List<String> accounts) {
			reload(true);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TeamMemberCache.getInstance().registerListener(friendsListener, true);
		reload(true);
	}

	@Override
	public void onDestroy() {
		TeamMemberCache.getInstance().registerListener(friendsListener, false);
		super.onDestroy();
	}

	/** 重新列出好友；名字未知的好友取到资料后再列一次 */
	public void reload(boolean fetchNames) {
		ContactAdapter friends = new ContactAdapter(new ContactAdapterBase() {
		});
		new ContactDataTask(null, new ContactDataProvider(ContactDataProvider.TYPE_FRIEND), filter).run(friends);
		updateData(friends);
		if (!fetchNames) {
			return;
		}
		for (String account : NIMClient.getService(FriendService.class).getFriendAccounts()) {
			if (UserInfoCache.getInstance().getUserInfo(account) == null) {
				UserInfoCache.getInstance().fetchUserInfo(account, new RequestCallback<NimUserInfo>() {
					@Override
					public void onSuccess(NimUserInfo user) {
						reload(false);
					}

					@Override
					public void onFailed(int code) {
					}

					@Override
					public void onException(Throwable exception) {
					}
				});
			}
		}
	}
}
