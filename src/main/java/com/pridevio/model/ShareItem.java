package com.pridevio.model;

/**
 * 分享面板中的一项, 由图标与文字构造.
 */
public class ShareItem implements com.pridevio.common.ShareItem {
	private int iconRes;
	private String label;

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int getIconResId() {
		return iconRes;
	}

	@Override
	public String getText() {
		return label;
	}
}
