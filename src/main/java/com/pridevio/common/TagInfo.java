package com.pridevio.common;

import android.content.ContentValues;

/**
 * 错题标签, 对应 taginfo 表.
 */
public class TagInfo extends BaseInfo {
	public String id;
	public String subjectType;
	public String userName;
	public String topicTag;
	public String tagId;
	public String tagTypeId;
	public String typeName;
	public String alias;
	public String id_typeName;
	public String category;
	public String categoryUsername;

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put(DatabaseContract.TagTable.idColumn, id);
		values.put(DatabaseContract.TagTable.subjectTypeColumn, subjectType);
		values.put(DatabaseContract.TagTable.userNameColumn, userName);
		values.put(DatabaseContract.TagTable.topicTagColumn, topicTag);
		values.put(DatabaseContract.TagTable.tagIdColumn, tagId);
		values.put(DatabaseContract.TagTable.tagTypeIdColumn, tagTypeId);
		values.put(DatabaseContract.TagTable.typeNameColumn, typeName);
		values.put(DatabaseContract.TagTable.aliasColumn, alias);
		values.put(DatabaseContract.TagTable.idTypeNameColumn, id_typeName);
		values.put(DatabaseContract.TagTable.categoryColumn, category);
		values.put(DatabaseContract.TagTable.categoryUsernameColumn, categoryUsername);
	}
}
