/*
 * Knowledge point with its own id, a level and a parent id pid, tagged by subject, grade and
 * version.
 */
package com.pridevio.common;

import android.content.ContentValues;

public class KnowledgePointsInfo extends BaseInfo {
	
	public KnowledgePointsInfo(){
		
	}
	
	/**
	 * BaseInfo's copy constructor fills the inherited state. Every field declared in this class
	 * stays 0 or null.
	 */
	public KnowledgePointsInfo(BaseInfo baseInfo){
		super(baseInfo);
	}

	public int _id;
	/**
	 * 知识点id
	 */
	public int id;
	/**
	 * 知识点等级
	 */
	public int level;
	/**
	 * 父点id
	 */
	public int pid;
	/**
	 * 知识点内容
	 */
	public String content;
	public String subjectType;
	public String grade;
	public String version;

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		// Writes _id and id as separate columns after BaseInfo's values. All eight fields declared
		// here are included.
		values.put("_id", _id);
		values.put("id", id);
		values.put("level", level);
		values.put("pid", pid);
		values.put("content", content);
		values.put("subjectType", subjectType);
		values.put("grade", grade);
		values.put("version", version);
	}
}
