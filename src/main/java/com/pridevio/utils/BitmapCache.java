package com.pridevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.common.Event;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片缓存: images as files named md5(key) in a cache folder, decoded bitmaps in a shared memory cache.
 */
public class BitmapCache {

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	private static final Set<String> pendingDownloads = new HashSet<String>();

	private final Context context;

	private String cacheDir = Event.PATH_TOPIC_INFO_CACHE_DIR;

	public BitmapCache(Context context) {
		this.context = context;
	}

	/** 图片的key转换成文件名: lower-case hex MD5 of the UTF-8 key */
	public static String md5(String key) {
		if (key == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getMD5Str(String key) {
		return md5(key);
	}

	public static String toFileName(String key) {
		return md5(key);
	}

	public static String toUrlPath(String key) {
		return md5(key);
	}

	public static String encodeUrl(String key) {
		return md5(key);
	}

	public static String formatImagePath(String key) {
		return md5(key);
	}

	public static String getImagePath(String key) {
		return md5(key);
	}

	/** 复制目录下的文件 (not its sub-folders) into dest */
	public static void copyDirectory(String src, String dest) {
		File[] files = new File(src).listFiles();
		if (files == null) {
			return;
		}
		new File(dest).mkdirs();
		for (File file : files) {
			if (file.isFile()) {
				FileUtils.copyFile(file.getPath(), new File(dest, file.getName()).getPath());
			}
		}
	}

	/** 清空目录: deletes the plain files in dir, keeps its sub-folders */
	public static void clearDirectory(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	public void setCacheDir(String dir) {
		cacheDir = dir.endsWith(File.separator) ? dir : dir + File.separator;
		new File(cacheDir).mkdirs();
	}

	public String getCacheDir() {
		return cacheDir;
	}

	/** 缓存图片: in memory and as the file md5(key) in the cache folder */
	public boolean cacheBitmap(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return false;
		}
		String path = cacheDir + md5(key);
		memoryCache.put(path, bitmap);
		return FileUtils.saveBitmap(path, bitmap);
	}

	public boolean saveBitmap(String key, Bitmap bitmap) {
		return cacheBitmap(key, bitmap);
	}

	/**
	 * @return the cached image of key (memory, then the cache folder), or null
	 */
	public Bitmap getBitmap(String key) {
		if (key == null) {
			return null;
		}
		String path = cacheDir + md5(key);
		Bitmap bitmap = memoryCache.get(path);
		if (bitmap == null && new File(path).isFile()) {
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				memoryCache.put(path, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 显示缓存的图片, decoded at about the size of the view (the screen when the view is not laid out).
	 * @return false when the image is not in the cache
	 */
	public boolean setScaledBitmap(String key, ImageView imageView) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		String path = cacheDir + md5(key);
		Bitmap bitmap = memoryCache.get(path);
		if (bitmap == null) {
			if (!new File(path).isFile()) {
				return false;
			}
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int width = imageView.getWidth() > 0 ? imageView.getWidth() : metrics.widthPixels;
			int height = imageView.getHeight() > 0 ? imageView.getHeight() : metrics.heightPixels;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return false;
			}
			memoryCache.put(path, bitmap);
		}
		imageView.setImageBitmap(bitmap);
		return true;
	}

	/**
	 * 下载图片 (blocking: call it off the main thread).
	 * @return the image, or null when it could not be loaded
	 */
	public Bitmap downloadBitmap(String url) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = connection.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			FileUtils.closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 删除缓存文件 fileName (a file name in the cache folder, e.g. toFileName(key)).
	 */
	public boolean deleteFile(String fileName) {
		String path = cacheDir + fileName;
		memoryCache.remove(path);
		return new File(path).delete();
	}

	public void clearMemory() {
		memoryCache.evictAll();
	}

	/**
	 * 图文显示: shows text in the view; images in the text (HTML &lt;img src="..."&gt;, an empty src meaning
	 * imageUrl) come from the cache, or are downloaded into it and the text is shown again.
	 */
	public void displayTextImage(final Context context, final TextView textView, final String imageUrl, final String text) {
		if (text == null || !text.contains("<img")) {
			textView.setText(text);
			return;
		}
		textView.setText(Html.fromHtml(text, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				final String url = TextUtils.isEmpty(source) ? imageUrl : source;
				Bitmap bitmap = getBitmap(url);
				if (bitmap != null) {
					Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
					drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					return drawable;
				}
				synchronized (pendingDownloads) {
					if (!pendingDownloads.add(url)) {
						return null;
					}
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap downloaded = downloadBitmap(url);
						if (downloaded != null) {
							cacheBitmap(url, downloaded);
						}
						synchronized (pendingDownloads) {
							pendingDownloads.remove(url);
						}
						if (downloaded != null) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									displayTextImage(context, textView, imageUrl, text);
								}
							});
						}
					}
				}).start();
				return null;
			}
		}, null));
	}
}
