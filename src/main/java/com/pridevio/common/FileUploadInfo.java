package com.pridevio.common;

/**
 * 文件上传结果 (JSON 解析).
 */
public class FileUploadInfo {
	/**
	 * 文件 id
	 */
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
