package com.pridevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.promosaic.ProMosaic;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.FileUtils;
import com.pridevio.view.TouchCropImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * @ClassName: CropActivity
 * @Description: 题目/答案图片裁剪：裁剪结果写到 Event.IMAGE_DIR 下的 croped_filename，再交给 ProMosaic 打码。
 */
public class CropActivity extends BaseActivity {

	private final static int REQUEST_MOSAIC = 1;

	private TouchCropImageView cropView;
	private TextView cancelView;
	private TextView completeView;

	private String originalFileName = "temp.jpg";
	private String croppedFileName = "temp_croped.jpg";
	private String action = "capture";
	private Uri dataUri;
	private SubjectInfo subjectInfo;
	private boolean isLastStep = false;
	private boolean isSecondPhoto = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		initData();
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_select:
			{
				finish();
				break;
			}
			case R.id.complete_select:
			{
				Bitmap bitmap = cropView.getCroppedBitmap();
				if (bitmap == null) {
					Toast.makeText(this, "图片错误,请尝试重新添加图片!", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!saveCroppedBitmap(bitmap)) {
					Toast.makeText(this, "图片保存失败!", Toast.LENGTH_SHORT).show();
					break;
				}
				if (isSecondPhoto) {
					// 由 ProMosaic 发起的第二张图，回到 ProMosaic 即可
					setResult(Activity.RESULT_OK);
					finish();
					break;
				}
				// 裁剪后的图片已是文件，按拍照方式交给 ProMosaic 打码
				Intent intent = new Intent(this, ProMosaic.class);
				intent.putExtra("original_fileName", croppedFileName);
				intent.putExtra("croped_filename", croppedFileName);
				intent.putExtra("action", isAnswer() ? "captureAnswer" : "capture");
				intent.putExtra("key_subject_info", subjectInfo);
				intent.putExtra("isLastStep", isLastStep);
				startActivityForResult(intent, REQUEST_MOSAIC);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_MOSAIC && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onTaskResult(int taskId, BaseRequest response) {

	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("original_fileName") != null) {
				originalFileName = intent.getStringExtra("original_fileName");
			}
			if (intent.getStringExtra("croped_filename") != null) {
				croppedFileName = intent.getStringExtra("croped_filename");
			}
			if (intent.getStringExtra("action") != null) {
				action = intent.getStringExtra("action");
			}
			dataUri = intent.getData();
			subjectInfo = (SubjectInfo) intent.getSerializableExtra("key_subject_info");
			isLastStep = intent.getBooleanExtra("isLastStep", false);
			isSecondPhoto = intent.getBooleanExtra("second_photo", false);
		}
	}

	@Override
	public void initViews() {
		cropView = (TouchCropImageView) findViewById(R.id.cropImg);

		cancelView = (TextView) findViewById(R.id.cancel_select);
		cancelView.setOnClickListener(this);

		completeView = (TextView) findViewById(R.id.complete_select);
		completeView.setOnClickListener(this);

		Uri uri;
		if (isPick()) {
			uri = dataUri;
		} else {
			uri = Uri.fromFile(new File(Event.IMAGE_DIR, originalFileName));
		}
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int maxSide = Math.max(metric.widthPixels, metric.heightPixels);
		Bitmap bitmap = uri != null ? loadBitmap(uri, maxSide) : null;
		if (bitmap == null) {
			Toast.makeText(this, "图片错误,请尝试重新添加图片!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 裁剪框初始为整张图片（大于图片显示范围时取图片显示范围）
		cropView.setCropDrawable(new BitmapDrawable(getResources(), bitmap), metric.widthPixels, metric.heightPixels);
	}

	private boolean isPick() {
		return "pick".equals(action) || "pickAnswer".equals(action);
	}

	private boolean isAnswer() {
		return "captureAnswer".equals(action) || "pickAnswer".equals(action);
	}

	/**
	 * 按不超过 maxSide 的边长缩小读取图片
	 */
	private Bitmap loadBitmap(Uri uri, int maxSide) {
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sampleSize = 1;
			while (opts.outWidth / sampleSize > maxSide || opts.outHeight / sampleSize > maxSide) {
				sampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sampleSize;
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			Logger.error("CropActivity load image failed: " + uri, e);
		} catch (OutOfMemoryError e) {
			Logger.error("CropActivity load image out of memory: " + uri, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 保存裁剪后的图片到 croped_filename
	 */
	private boolean saveCroppedBitmap(Bitmap bitmap) {
		return FileUtils.saveBitmap(new File(Event.IMAGE_DIR, croppedFileName).getPath(), bitmap);
	}
}
