package com.pridevio.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存图片到本地相册目录.
 */
public class BitmapFileUtils {

	/**
	 * Saves the bitmap as the JPEG file dir + name + ".jpg", creating dir when needed.
	 * @return true when the image was written
	 */
	public static boolean saveBitmap(String dir, String name, Bitmap bitmap) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(folder, name + ".jpg"));
		try {
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return saved;
		} finally {
			out.close();
		}
	}
}
