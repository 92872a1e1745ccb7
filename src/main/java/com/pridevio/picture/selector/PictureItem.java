package com.pridevio.picture.selector;

/**
 * 系统图片列表中的一项 (PictureListActivity declares a list of them and fills none).
 */
public class PictureItem {
}
