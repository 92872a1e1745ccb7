package com.pridevio.picture.selector;

import java.io.Serializable;

/**
 * 图片文件夹: 路径, 第一张图片和图片数.
 */
public class ImageFloder implements Serializable {

	private String dir;
	private String firstImagePath;
	private int count;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/** 文件夹名 */
	public String getName() {
		return dir.substring(dir.lastIndexOf('/') + 1);
	}
}
