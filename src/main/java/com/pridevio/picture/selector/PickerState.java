package com.pridevio.picture.selector;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择的结果, 在选择界面和预览界面之间共用.
 */
public class PickerState {

	public static boolean isActive;
	/** 在图片选择界面选中的图片 */
	public static List<ImageItem> selectedImages = new ArrayList<ImageItem>();
	/** 预览界面显示的图片和它们的路径 */
	public static List<Bitmap> selectedBitmaps = new ArrayList<Bitmap>();
	public static List<String> selectedPaths = new ArrayList<String>();
	public static int selectedCount;
}
