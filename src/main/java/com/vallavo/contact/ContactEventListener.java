package com.vallavo.contact;

import android.content.Context;

/**
 * 通讯录列表里点一个联系人的回调。SearchContactActivity 与 ContactActivity 用了两组方法名：
 * 列表调前一组，它们默认转给后一组。
 */
public interface ContactEventListener {

	default void onItemClick(Context context, String account) {
		onContactClick(context, account);
	}

	default void onItemLongClick(Context context, String account) {
		onContactDelete(context, account);
	}

	default void onAvatarClick(Context context, String account) {
		onContactSelect(context, account);
	}

	default void onAvatarLongClick(Context context, String account) {
		onContactAction(context, account);
	}

	default void onContactClick(Context context, String account) {
	}

	default void onContactDelete(Context context, String account) {
	}

	default void onContactSelect(Context context, String account) {
	}

	default void onContactAction(Context context, String account) {
	}
}
