package com.vallavo.session;

/**
 * 会话（聊天）设置
 */
public class SessionHelper {

	/**
	 * Called once at start, after UIKit.init. The chat screens are not part of this build
	 * yet, so there is nothing to register.
	 */
	public static void init() {
	}
}
