package com.pridevio.picture.selector;

import com.pridevio.common.Event;

import java.io.File;

/**
 * 选中图片的副本所在的文件夹.
 */
public class PictureFiles {

	public static final String DIR = Event.PATH_ROOT_DIR + "PickedPictures" + File.separator;

	/** 删除全部副本 */
	public static void clearFiles() {
		File[] files = new File(DIR).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static void deleteFile(String fileName) {
		new File(DIR, fileName).delete();
	}
}
