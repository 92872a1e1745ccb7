package com.vallavo.contact.core.item;

/**
 * 通讯录过滤：返回 true 的项不显示
 */
public interface ContactItemFilter {

	boolean filter(BaseContactItem item);
}
