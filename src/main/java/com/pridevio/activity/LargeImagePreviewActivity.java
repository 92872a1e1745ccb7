/*
 * Shows one image full screen, taking its source from intent extras, and offers a bottom menu for
 * saving it. initViews picks one of four loading paths from the extras: a network URL, a
 * file-download URL, or a local cache file through BitmapCache. Long-pressing the image opens the
 * menu, and its save option writes the displayed bitmap to the local picture folder, then asks the
 * media scanner to index it. The image tap, the close button and the back key all follow one rule:
 * if the menu is showing, hide it; otherwise leave the screen.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.AppConfig;
import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.BitmapFileUtils;
import com.pridevio.view.TouchImageView;

import java.io.File;
import java.io.IOException;

/**
 * 图片预览界面
 */
public class LargeImagePreviewActivity extends BaseActivity {
	
	private String imageUrl;     //图片地址
	private TouchImageView imageView;
	private Button closeButton;
	private RelativeLayout bottomMenu;  //底部菜单
	private TextView saveText;      //保存图片
	private TextView cancelText;     //取消菜单
	private BitmapCache imageHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.large_image_preview);
		initViews();
	}

	@Override
	public void initViews() {
		imageView = (TouchImageView) findViewById(R.id.touch_imageview);
		imageView.setOnClickListener(this);
		// bottomMenu is assigned further down, but the listener only runs after initViews returns,
		// so the field is set by then.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!bottomMenu.isShown()) {
					showBottomMenu();
				}
				return true;
			}
		});
		bottomMenu = (RelativeLayout)findViewById(R.id.rl_bottom_menu);
		
		cancelText = (TextView)findViewById(R.id.tv_cancle_menu);
		cancelText.setOnClickListener(this);
		
		saveText = (TextView)findViewById(R.id.tv_save_picture);
		saveText.setOnClickListener(this);

		closeButton = (Button)findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		// With no intent, imageHelper stays null and no image is loaded.
		if(intent != null){
			imageHelper = new BitmapCache(this);
			imageUrl = intent.getStringExtra("image_url");
			// The flags are checked in order and the first true one wins, so loadNetworkImage
			// overrides fromCuoTiBao.
			if(intent.getBooleanExtra("loadNetworkImage", false)){
				// The remote name is image_url passed through BitmapCache.md5 and appended to the
				// image base URL.
				String oldUrl = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(imageUrl);
				ImageLoader.getInstance().displayImage(oldUrl, imageView);
			} else if (intent.getBooleanExtra("fromCuoTiBao", false)) {
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true) .cacheOnDisk(true).considerExifParams(false).build();
				// Here image_url is used as a file id in the download query string.
				String imgUrl = AppConfig.FILE_DOWNLOAD_URL + "?file_id="
						+ imageUrl;
				ImageLoader.getInstance().displayImage(imgUrl, imageView, options, null);
			} else if (!intent.getBooleanExtra("notByMd5Encrypted", false)) { //图片名称没有md5过
				// An empty or missing image_url leaves the view blank.
				if(!TextUtils.isEmpty(imageUrl)){
					String photoPath = Event.PATH_TEMP_DIR + BitmapCache.md5(imageUrl);
					File sourceFile = new File(photoPath);
					// If the temp dir holds the file, the helper reads from there; otherwise it
					// falls back to the topic-info cache dir. In both cases the raw imageUrl is
					// handed to setScaledBitmap.
					if(sourceFile.exists()){
						imageHelper.setCacheDir(Event.PATH_TEMP_DIR);
						imageHelper.setScaledBitmap(imageUrl, imageView);
					} else {
						imageHelper.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
						imageHelper.setScaledBitmap(imageUrl, imageView);
					}
				}
			} else { //已经做md5加密的图片
				if(!TextUtils.isEmpty(imageUrl)){
					// Here the name is used as given, without md5, when probing the temp dir.
					String photoPath = Event.PATH_TEMP_DIR + imageUrl;
					File sourceFile = new File(photoPath);
					if(sourceFile.exists()){
						imageHelper.setCacheDir(Event.PATH_TEMP_DIR);
						imageHelper.setScaledBitmap(imageUrl, imageView);
					} else {
						imageHelper.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
						imageHelper.setScaledBitmap(imageUrl, imageView);
					}
				}
			}
		}
	}

	@Override
	public void initData() {
	}
	
	@Override
	public void onBackPressed() {
		// isShown is also false when an ancestor is hidden, so the back key then closes the
		// screen.
		if (bottomMenu.isShown()) {
			hideBottomMenu();
			return;
		}
		super.onBackPressed();
	}
	
	private void showBottomMenu() {
		// Only a GONE menu is shown, so a second long press does not replay the fade-in.
		if(bottomMenu.getVisibility() == View.GONE){
			bottomMenu.setVisibility(View.VISIBLE);
			Animation fadeIn = AnimationUtils.loadAnimation(LargeImagePreviewActivity.this, R.anim.anim_fade_in);
			bottomMenu.setAnimation(fadeIn);
		}
	}
	
	@Override
	public void onTaskResult(int resultCode, BaseRequest baseRequest) {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.touch_imageview:
			if (bottomMenu.isShown()) {
				hideBottomMenu();
			} else {
				finish();
			}
			break;
		case R.id.btn_close:
			if (bottomMenu.isShown()) {
				hideBottomMenu();
			} else {
				finish();
			}	
			break;
		case R.id.tv_cancle_menu:
			if (bottomMenu.isShown()) {
				hideBottomMenu();
			}
			break;
		case R.id.tv_save_picture:
			imageView.setDrawingCacheEnabled(true);
			Drawable dr = imageView.getDrawable();
			if (dr != null) {
				// The cast requires the displayed drawable to be a BitmapDrawable.
				Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
				if (bitmap != null) {
					// The name gets a millisecond timestamp, for example cth_12345, and the toast
					// and scan both add ".jpg" to it.
					String fileName = "cth_" + System.currentTimeMillis();
					try {
						// If saveBitmap returns false, nothing is shown and the menu stays open.
						if (BitmapFileUtils.saveBitmap(Event.PATH_LOCAL_PICTURE_DIR, fileName, bitmap)) {
							Toast.makeText(this, "图片已经保存到!"+Event.PATH_LOCAL_PICTURE_DIR + fileName + ".jpg", Toast.LENGTH_SHORT).show();
							// The scan broadcast lets gallery apps pick up the new file.
							Intent intent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(new File(Event.PATH_LOCAL_PICTURE_DIR + fileName + ".jpg"));
							intent.setData(uri);  
							this.sendBroadcast(intent);
							hideBottomMenu();
						} 
					} catch (IOException e) {
						Toast.makeText(this, "保存错误，请重试!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}	
					
				}
			} else {
				Toast.makeText(this, "保存错误，图片不存在!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	private void hideBottomMenu() {
		// The fade-out is attached before the view is set to GONE, and only a VISIBLE menu is
		// hidden.
		if(bottomMenu.getVisibility() == View.VISIBLE){
			Animation fadeOut = AnimationUtils.loadAnimation(LargeImagePreviewActivity.this, R.anim.anim_fade_out);
			bottomMenu.setAnimation(fadeOut);
			bottomMenu.setVisibility(View.GONE);
		}
	}
}
