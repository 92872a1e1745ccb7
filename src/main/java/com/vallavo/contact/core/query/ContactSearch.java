package com.vallavo.contact.core.query;

import android.content.Context;

/**
 * 通讯录搜索
 */
public class ContactSearch {

	private static Context context;

	public static void init(Context context) {
		ContactSearch.context = context.getApplicationContext();
	}

	/**
	 * Readies the search before its first use. Nothing needs building ahead yet: the search
	 * itself comes with the contact screens.
	 */
	public static void prepare() {
	}
}
