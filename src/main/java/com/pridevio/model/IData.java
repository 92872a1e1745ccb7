package com.pridevio.model;

/**
 * 搜索/选择列表中的一项数据 (标记接口).
 */
public interface IData {
}
