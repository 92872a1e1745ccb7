package com.vallavo.contact.core.query;

/**
 * 通讯录搜索的关键字
 */
public class TextQuery {

	public final String text;

	public TextQuery(String text) {
		this.text = text;
	}
}
