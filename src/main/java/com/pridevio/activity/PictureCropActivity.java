/*
 * Lets the user pick a gallery image or take a camera photo, crop it, and return it as a cached
 * bitmap. initViews starts the gallery or camera as soon as the activity is created, based on the
 * "isCapture" extra. onActivityResult then decodes the chosen or captured image at half size and
 * hands it to the crop view as a square as wide as the screen. On "complete", the cropped bitmap
 * is stored in a BitmapCache under a key built from the login user's pupilId and a time string.
 * That key goes back to the caller in the "headerPicUrl" extra.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.MediaTypeUtils;
import com.pridevio.view.TouchCropImageView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * @ClassName: PictureCropActivity
 * @Description: 头像裁切
 *
 */
public class PictureCropActivity extends BaseActivity {

	/**
	 * Request codes that tell onActivityResult whether the result came from the gallery or the
	 * camera.
	 */
	private final static int REQUEST_PICK_IMAGE = 1;
	private final static int REQUEST_CAPTURE_IMAGE = 2;
	 
	private TouchCropImageView cropView;
	private TextView cancelView;
	private TextView completeView;
	
	private BitmapCache imageSaver;
	
	/**
	 * The camera writes its photo to this file and the capture branch reads it back, so each
	 * capture overwrites the last one.
	 */
	private String tempFileName = "temp.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_crop_activity);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.cancel_select:
			{
				finish();
				break;
			}
			case R.id.complete_select:
			{
				// The "" prefix turns pupilId into a string, and the appended time string makes
				// the cache key change from one crop to the next.
				String account = "" + (ClientApplication.getInstance().getSessionManager().getLoginUser((Context) this)).pupilId;
				// 加上时间戳
				final String newHeaderPicUrl = account+CommonUtils.getCurrentTimeString();
				// 裁剪完成保存到Cache
				Bitmap bitmap = cropView.getCroppedBitmap();
				// When no cropped bitmap is available, the activity stays open with a toast so the
				// user can cancel instead.
				if(bitmap != null)
				{
					// The caller gets only the key, not the bitmap, so it must look the image up
					// in this cache by that key.
					imageSaver.cacheBitmap(newHeaderPicUrl, bitmap);
					Intent intent = new Intent();
					intent.putExtra("headerPicUrl", newHeaderPicUrl);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				else
				{
					Toast.makeText(this, "图片错误,请尝试重新添加图片!", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	@Override
	public void onTaskResult(int taskId, BaseRequest response) {
		
	}

	@Override
	public void initData() {

	}

	@Override
	public void initViews() {
		// With no intent or no extra, the gallery is used.
		boolean isCapture = false;
		Intent intent=getIntent();
		if (intent!=null) {
			isCapture = intent.getBooleanExtra("isCapture", false);
		} 
		// 选择图片
		File dir = new File(Event.PATH_TEMP_DIR);
		// The temp directory must exist before the camera is asked to write into it.
		if(!dir.exists())
			dir.mkdirs();
		if(isCapture)
		{
			// EXTRA_OUTPUT sends the full photo to the temp file, which is why the capture branch
			// ignores the returned Intent.
			Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");  
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Event.PATH_TEMP_DIR, tempFileName)));
			startActivityForResult(getImageByCamera,REQUEST_CAPTURE_IMAGE);
		}
		else
		{
			Intent getImage = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			getImage.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(getImage, REQUEST_PICK_IMAGE);
		}
		// startActivityForResult returns at once, so these views are bound before the result
		// reaches onActivityResult.
		cropView = (TouchCropImageView) findViewById(R.id.cropImg);
		
		cancelView = (TextView)findViewById(R.id.cancel_select);
		cancelView.setOnClickListener(this);
		
		completeView  = (TextView)findViewById(R.id.complete_select);
		completeView.setOnClickListener(this);
		
		// 获取一个默认的缓存
		imageSaver = new BitmapCache(this);
		// Cropped bitmaps are cached in the same temp directory as the camera file.
		imageSaver.setCacheDir(Event.PATH_TEMP_DIR);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获取屏幕宽高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
		// Only the width is passed on, twice, which makes the crop area a square the width of the
		// screen.
		int screenHeigh = metric.heightPixels;
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				String strPath = "";
				if (selectedImage.getScheme().toString()
						.compareTo("content") == 0) {
					Cursor actualimagecursor = managedQuery(
							selectedImage,
							new String[] { MediaStore.Images.ImageColumns.DATA },
							null, null, null);
					Log.d("cropdebug", "-------------actualimagecursor:"
							+ actualimagecursor);
					if (!actualimagecursor.isClosed()) {
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
						actualimagecursor.moveToFirst();
						strPath = actualimagecursor
								.getString(actual_image_column_index);

						// Cursors from managedQuery are handled by the activity, and here they are
						// closed by hand only below API 14.
						if (Build.VERSION.SDK_INT < 14)
							actualimagecursor.close();
					}
				} else if (selectedImage.getScheme().compareTo("file") == 0) {
					strPath = selectedImage.toString();
					strPath = strPath.replace("file://", "");
				}
				// The path is used only to reject video and audio files. An empty path skips the
				// check, and decoding still goes through the URI.
				if (!TextUtils.isEmpty(strPath)) {
					if (MediaTypeUtils.isVideoFile(strPath)) {
						Toast.makeText(this, "不支持视频文件，请重选!", Toast.LENGTH_SHORT).show();
						finish();
						return;
					}else if(MediaTypeUtils.isAudioFile(strPath)) {
						Toast.makeText(this, "不支持音频文件，请重选!",Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
				}
			}
			Bitmap selectedBitmap = loadBitmap(selectedImage);
			BitmapDrawable drawable = new BitmapDrawable(selectedBitmap);
			cropView.setCropDrawable(drawable, screenWidth, screenWidth);	// 初始化裁剪功能的参数
		} else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
			// Reads back the file that the camera wrote through EXTRA_OUTPUT.
			Bitmap selectedBitmap = loadBitmap(Uri.fromFile(new File(Event.PATH_TEMP_DIR, tempFileName)));
			BitmapDrawable drawable = new BitmapDrawable(selectedBitmap);
			cropView.setCropDrawable(drawable, screenWidth, screenWidth);	// 初始化裁剪功能的参数
		}
	}
	
	/**
	 * Load a bitmap
	 * 
	 * @param uri
	 * @return The loaded bitmap
	 */
	private Bitmap loadBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// A sample size of 2 halves each side, so a 3000x4000 image decodes as 1500x2000, a
			// quarter of the pixels.
			opts.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
