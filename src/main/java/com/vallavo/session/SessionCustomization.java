package com.vallavo.session;

import java.io.Serializable;

/**
 * 聊天界面的定制项（随 Intent 传入；本应用的调用方都传 null）
 */
public class SessionCustomization implements Serializable {
}
