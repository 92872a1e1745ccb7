package com.vallavo.contact.core.query;

import com.vallavo.contact.core.item.BaseContactItem;

import java.util.List;

/**
 * 通讯录数据来源
 */
public interface IContactDataProvider {

	/** 与关键字相符的联系人（query 为 null 时全部） */
	List<BaseContactItem> provide(TextQuery query);
}
