package com.pridevio.picture.selector;

import java.io.Serializable;

/**
 * 选中的一张图片.
 */
public class ImageItem implements Serializable {

	public String imagePath;

	public ImageItem(String imagePath) {
		this.imagePath = imagePath;
	}
}
