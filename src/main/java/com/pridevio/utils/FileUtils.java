package com.pridevio.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类: the app's storage root and plain file operations on paths.
 */
public class FileUtils {

	/**
	 * 外部存储根目录 (no trailing separator); Event builds the app's folders under it.
	 */
	public static String getStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 复制文件, creating the target's folder when needed.
	 * @return true when the whole file was copied
	 */
	public static boolean copyFile(String srcPath, String destPath) {
		File src = new File(srcPath);
		if (!src.isFile()) {
			return false;
		}
		File dest = new File(destPath);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean exists(String path) {
		return fileExists(path);
	}

	/**
	 * 保存图片到文件: PNG when the path ends with ".png", otherwise JPEG.
	 */
	public static boolean saveBitmap(String path, Bitmap bitmap) {
		try {
			return writeBitmap(path, bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	static boolean writeBitmap(String path, Bitmap bitmap) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = new FileOutputStream(file);
		try {
			boolean saved = bitmap.compress(format, 100, out);
			out.flush();
			return saved;
		} finally {
			out.close();
		}
	}

	static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
