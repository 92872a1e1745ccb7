package com.vallavo.contact.core.item;

import com.pridevio.common.TeacherInfo;
import com.pridevio.common.UserInfo;
import com.vallavo.contact.core.model.Contact;

/**
 * 通讯录里的一个联系人；showAction 时这一行有“加好友”按钮，点了交给 ContactItemListener
 */
public class ContactItem extends BaseContactItem {

	public interface ContactItemListener {
		void onItemClick(ContactItem item);
	}

	private final Contact contact;
	private final int type;
	private ContactItemListener itemListener;

	public UserInfo userInfo;
	public TeacherInfo teacherInfo;
	public boolean checked;
	public boolean showAction;

	public ContactItem(Contact contact, int type) {
		this.contact = contact;
		this.type = type;
	}

	public Contact getContact() {
		return contact;
	}

	public ContactItemListener getItemListener() {
		return itemListener;
	}

	public void setItemListener(ContactItemListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public int getItemType() {
		return type;
	}
}
