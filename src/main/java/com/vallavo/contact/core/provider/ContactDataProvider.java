package com.vallavo.contact.core.provider;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.vallavo.contact.core.item.BaseContactItem;
import com.vallavo.contact.core.item.ContactItem;
import com.vallavo.contact.core.model.Contact;
import com.vallavo.contact.core.query.IContactDataProvider;
import com.vallavo.contact.core.query.TextQuery;
import com.vallavo.datacache.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机的联系人：类型 1 是好友（云信 FriendService）；讨论组（类型 2）本机不保存，不给出
 */
public class ContactDataProvider implements IContactDataProvider {

	public static final int TYPE_FRIEND = 1;

	private final int[] itemTypes;

	public ContactDataProvider(int... itemTypes) {
		this.itemTypes = itemTypes;
	}

	@Override
	public List<BaseContactItem> provide(TextQuery query) {
		List<BaseContactItem> items = new ArrayList<BaseContactItem>();
		for (int type : itemTypes) {
			if (type != TYPE_FRIEND) {
				continue;
			}
			for (String account : NIMClient.getService(FriendService.class).getFriendAccounts()) {
				String name = UserInfoCache.getInstance().getUserDisplayName(account);
				if (query == null || name.contains(query.text) || account.contains(query.text)) {
					items.add(new ContactItem(new Contact(account, name), TYPE_FRIEND));
				}
			}
		}
		return items;
	}
}
