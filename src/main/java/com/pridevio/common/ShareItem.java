package com.pridevio.common;

/**
 * 分享面板中的一项: 图标与文字.
 */
public interface ShareItem {
	int getIconResId();

	String getText();
}
