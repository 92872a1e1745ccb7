package com.pridevio.common;

import com.pridevio.cuotiben.R;

/**
 * 分享渠道.
 */
public enum ShareChannel implements ShareItem {
	WECHAT(R.drawable.ssdk_oks_logo_wechat, "微信"),
	WECHAT_MOMENTS(R.drawable.ssdk_oks_logo_wechatmoments, "朋友圈"),
	QQ(R.drawable.ssdk_oks_logo_qq, "QQ"),
	QZONE(R.drawable.ssdk_oks_logo_qzone, "QQ空间"),
	WEIBO(R.drawable.ssdk_oks_logo_sinaweibo, "新浪微博");

	/**
	 * 公开课预览页使用的旧名 (按其它课程页的顺序: 微信、朋友圈、QQ、QQ空间).
	 */
	public static final ShareChannel THIRD = WECHAT, FIRST = WECHAT_MOMENTS, FOURTH = QQ, SECOND = QZONE;

	private final int iconResId;
	private final String text;

	ShareChannel(int iconResId, String text) {
		this.iconResId = iconResId;
		this.text = text;
	}

	@Override
	public int getIconResId() {
		return iconResId;
	}

	@Override
	public String getText() {
		return text;
	}
}
