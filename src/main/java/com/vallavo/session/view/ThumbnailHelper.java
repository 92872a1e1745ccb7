package com.vallavo.session.view;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 消息附件缩略图尺寸
 */
public class ThumbnailHelper {

	/** Edge of an attachment thumbnail in pixels: half the screen's shorter side. */
	public static int getThumbnailSize() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels) / 2;
	}
}
