package com.pridevio.activity;

import com.pridevio.db.TopicLoader;

/**
 * 数据管理: the app's TopicLoader (ClientApplication.getSessionManager()).
 */
public class DataManagerProvider {

	public static TopicLoader getDataManager() {
		return ClientApplication.getInstance().getSessionManager();
	}
}
