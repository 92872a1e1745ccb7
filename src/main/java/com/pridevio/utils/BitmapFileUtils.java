package com.pridevio.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * 保存图片到本地相册目录.
 */
public class BitmapFileUtils {

	/** Saves the bitmap as the JPEG file dir/name.jpg. */
	public static boolean saveBitmap(String dir, String name, Bitmap bitmap) throws IOException {
		return FileUtils.writeBitmap(new File(dir, name + ".jpg").getPath(), bitmap);
	}
}
