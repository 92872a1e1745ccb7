package com.pridevio.common;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 数据基类: 本地数据库的行 id (-1 表示尚未存入数据库).
 */
public class BaseInfo implements Serializable {
	public long id = -1;

	public BaseInfo() {
	}

	public BaseInfo(BaseInfo info) {
		id = info.id;
	}

	/**
	 * 把字段写入要存入数据库的 values, 子类写自己表的列.
	 */
	public void onAddToDatabase(ContentValues values) {
	}
}
