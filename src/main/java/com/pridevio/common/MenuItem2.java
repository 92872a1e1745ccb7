package com.pridevio.common;

/**
 * 菜单项 (底部选择框等): 文字、编号、附加值.
 */
public interface MenuItem2 {
	String getText();

	int getNumber();

	String getExtra();
}
