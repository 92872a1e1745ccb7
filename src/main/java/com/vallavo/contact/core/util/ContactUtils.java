package com.vallavo.contact.core.util;

/**
 * 通讯录工具
 */
public class ContactUtils {

	/**
	 * Called once at start. The helpers hold no state yet, so there is nothing to set up.
	 */
	public static void init() {
	}
}
