package com.vallavo.session;

/**
 * 会话（聊天）界面的提供者，交给 UIKit.setSessionProvider
 */
public class SessionProvider {

	public SessionProvider() {
	}
}
