package com.vallavo.contact.core.adapter;

import android.view.View;

/**
 * 通讯录列表一行的视图（交给功能项的 ContactItemHolder）
 */
public class ContactViewHolder {

	public final View itemView;

	public ContactViewHolder(View itemView) {
		this.itemView = itemView;
	}
}
