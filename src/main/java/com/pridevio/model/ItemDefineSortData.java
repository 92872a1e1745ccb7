package com.pridevio.model;

/**
 * 知识点 (知识点树的一个节点): id, 父 id, 名称, 级别, 错题数.
 */
public class ItemDefineSortData implements IData {
	private String id;
	private String pid;
	private String name;
	private int level;
	private int dataCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}
}
