package com.vallavo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 头像位图：用于通知栏等不能等待网络的地方
 */
public class AvatarLoader {

	/**
	 * The user's avatar if it is at hand: a local file, or an image the image loader already
	 * keeps on disk. Null otherwise (no download is started here).
	 */
	public static Bitmap getBitmap(NimUserInfo user) {
		if (user == null || TextUtils.isEmpty(user.getAvatar())) {
			return null;
		}
		String avatar = user.getAvatar();
		File file = new File(avatar);
		if (!file.isFile()) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				return null;
			}
			file = imageLoader.getDiskCache().get(avatar);
		}
		return (file != null && file.isFile()) ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}
}
