/*
 * Grade record. onAddToDatabase adds the keys "id" and "name" after BaseInfo's values, and
 * toString prints both.
 */
package com.pridevio.common;

import android.content.ContentValues;

/**
 * 年级
 */
public class GradeInfo extends BaseInfo {
	public int id;
	public String name;

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put("id", id);
		values.put("name", name);
	}

	@Override
	public String toString() {
		return "gradeInfo  name =" + name + ",id=" + id;
	}
}
