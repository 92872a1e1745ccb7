package com.pridevio.zxing.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.BindClassActivity;
import com.pridevio.activity.CompleteUserInfoActivity;
import com.pridevio.activity.IMStudentDetailActivity;
import com.pridevio.activity.IMTeacherDetailActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 扫二维码：从相册选一张带二维码的图片解码（本机不开相机）。名片 51cth://userId/../userType/../accid/..
 * 打开对方的资料页；班级二维码加入班级；其他内容作为结果 "result" 交回调用方（如加入班级的链接）
 */
public class CaptureActivity extends BaseActivity {

	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initViews();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText("扫一扫");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.select_exist_picture).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.select_exist_picture) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
			return;
		}
		String text = decode(data.getData());
		if (text == null) {
			showToast("未发现二维码");
			return;
		}
		if (text.contains("px.json/classId")) {
			// 班级二维码 <server>/px.json/classId/<id>/teacherId/<id>：如 MipcaActivityCapture.handleDecode 加入班级，
			// 没有真实姓名时先完善资料
			List<String> parts = Arrays.asList(text.split("/"));
			boolean named = !TextUtils.isEmpty(getCurrentUser().pupilRealName);
			Intent intent = new Intent(this, named ? BindClassActivity.class : CompleteUserInfoActivity.class);
			intent.putExtra("classId", parts.get(parts.indexOf("classId") + 1));
			intent.putExtra("teacherId", parts.get(parts.indexOf("teacherId") + 1));
			startActivity(intent);
			finish();
			return;
		}
		if (text.startsWith("51cth://")) {
			String[] parts = text.substring("51cth://".length()).split("/");
			String account = parts.length >= 6 ? parts[5] : "";
			if (account.contains("student")) {
				IMStudentDetailActivity.start(this, account);
			} else {
				IMTeacherDetailActivity.start(this, account);
			}
		}
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}

	/** the text of the QR code in the picture, null when there is none */
	private String decode(Uri picture) {
		try {
			InputStream in = getContentResolver().openInputStream(picture);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	@Override
	public void onTaskResult(int resultFlag, BaseRequest request) {
	}
}
