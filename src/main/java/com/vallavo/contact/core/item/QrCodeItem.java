package com.vallavo.contact.core.item;

/**
 * 通讯录顶部的“我的二维码”功能项
 */
public class QrCodeItem extends BaseContactItem {
}
