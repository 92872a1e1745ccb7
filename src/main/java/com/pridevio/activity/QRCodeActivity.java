/*
 * Shows the signed-in user's profile card with a QR code, and lets the user save that code as a
 * JPEG into the local picture directory. onCreate inflates the layout and calls initViews, which
 * either closes the screen when there is no current user or fills in the header icon, the names
 * and the QR view. The QR bitmap is loaded from the BitmapCache file keyed "student_"+pupilId when
 * that file exists. Otherwise generateQrCode builds it from the user id, user type and the IM
 * account stored in preferences, then caches it under the same key so later visits reuse the file.
 * Saving writes out whatever bitmap the QR ImageView currently holds.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.AppConfig;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.Event;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.BitmapFileUtils;
import com.pridevio.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class QRCodeActivity extends BaseActivity {
    /**标题左边的文字*/
    private TextView backButton;
    /**标题*/
    private TextView titleView;
    /**真实姓名文字*/
    private TextView realNameView;
    /**用户昵称*/
    private TextView nicknameView;
    /**用户图标*/
    private ImageView headerIcon;
    /**二维码图片*/
    private ImageView qrCodeView;
    /**登录用户信息*/
    private UserInfo userInfo;
    /**图片缓存*/
    private BitmapCache imageCache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        initViews();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.btn_back:
            finish();
            // The exit uses no enter animation and a slide to the right; onBackPressed uses the
            // same pair, so both ways of leaving look alike.
            overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
            break;
        case R.id.btn_save_picture_to_local:
            qrCodeView.setDrawingCacheEnabled(true);
            Drawable drawable = qrCodeView.getDrawable();
            if(drawable != null){
                // The cast expects the drawable to be a BitmapDrawable, which is what
                // setImageBitmap in generateQrCode produces.
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if(bitmap != null){
                    //保存图片 
                    String fileName = "ctb_"+System.currentTimeMillis(); 
                    try {  
                        // The toast and the scan broadcast both append ".jpg" to the base name, so
                        // they rely on saveBitmap writing the file as directory + fileName +
                        // ".jpg". A false return shows nothing.
                        if(BitmapFileUtils.saveBitmap(Event.PATH_LOCAL_PICTURE_DIR, fileName, bitmap)){  
                            Toast.makeText(this, "图片已经保存到!"+Event.PATH_LOCAL_PICTURE_DIR+fileName+".jpg", Toast.LENGTH_SHORT).show();  
                            // 有时系统相册没刷新到该图片。  
                            // 发广播通知系统相册刷新  
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
                            // Broadcasting the new file's URI to the media scanner lets the system
                            // gallery index it right away.
                            Uri uri = Uri.fromFile(new File(Event.PATH_LOCAL_PICTURE_DIR + fileName+".jpg"));  
                            intent.setData(uri);  
                            sendBroadcast(intent);  
                        }  
                    } catch (IOException e) {
                        // Only an IOException from saving reaches here. A null bitmap inside a
                        // non-null drawable ends silently, while a missing drawable shows the
                        // other toast.
                        showToast("保存错误，请重试!");
                        e.printStackTrace();
                    } 
                }  
            }else{
                showToast("保存错误，图片不存在!");
            }
            break;
        }
    }

    @Override
    public void onTaskResult(int taskId, BaseRequest result) {
    }

    @Override
    public void initViews() {
        // A null result here is treated as "not logged in".
        userInfo = ClientApplication.getInstance().getUserManager().getCurrentUser(this);
        if(userInfo == null){
            Toast.makeText(this, "用户信息为空，请确定您是否处于登录状态!", Toast.LENGTH_SHORT).show();
            // finish() does not return from the method, so the else branch is what keeps the view
            // setup from running with a null userInfo.
            finish();
        }else{
            imageCache = new BitmapCache(this);
            // This directory must match the one used for filePath below, because the existence
            // check looks at the file directly rather than asking the cache.
            imageCache.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
            titleView = (TextView)findViewById(R.id.txt_title);
            titleView.setText(R.string.my_qr_code);
            titleView.setVisibility(View.VISIBLE);
            backButton = (TextView)findViewById(R.id.btn_back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setText(R.string.persion_info_title);
            backButton.setOnClickListener(this);
            headerIcon = (ImageView)findViewById(R.id.iv_header_icon);
            if(!TextUtils.isEmpty(userInfo.pupilHeaderPic)){
                // The header is loaded from a local path made of HEADER_PIC_DIR plus the md5 of
                // the picture value, not from the value itself.
                String headerPath = AppConfig.HEADER_PIC_DIR+BitmapCache.md5(userInfo.pupilHeaderPic);
                ImageLoader.getInstance().displayImage(headerPath, headerIcon);
            }
            realNameView = (TextView)findViewById(R.id.user_real_name);
            // The username is shown when the real name is empty.
            if(!TextUtils.isEmpty(userInfo.pupilRealName)){
                realNameView.setText(userInfo.pupilRealName);
            }else{
                realNameView.setText(userInfo.pupilUsername);
            }
            nicknameView = (TextView)findViewById(R.id.user_nickname);
            if(userInfo.userType == 1){
                nicknameView.setText(userInfo.pupilUsername);
            }else{
                nicknameView.setText(userInfo.pupilUsername);
            }
            findViewById(R.id.btn_save_picture_to_local).setOnClickListener(this);
            qrCodeView = (ImageView)findViewById(R.id.qr_code_view);
            
            String fileName = "student_"+userInfo.pupilId;//图片文件名称
            String md5Name = BitmapCache.md5(fileName);
            String filePath = Event.PATH_TOPIC_INFO_CACHE_DIR+md5Name;
            // This path is built from the md5 of the same key that generateQrCode caches under, so
            // after the first generation this branch loads the saved image instead of encoding
            // again.
            if(new File(filePath).exists()){
                imageCache.setScaledBitmap(fileName, qrCodeView);
            }else{
                //文本信息
                String accid = AppPreferences.getInstance().getImAccount();
                // Without an IM account no QR code is generated, and the view stays empty.
                if(!TextUtils.isEmpty(accid)){
                    String text = "51cth://userId/"+userInfo.pupilId+"/"+"userType/student/"+"accid/"+accid;
                    generateQrCode(text);
                }
            }
        }
        
    }

    @Override
    public void initData() {
    }
    /**
     * 生成二维码
     * 
     * @param text 要编码的文本
     */
    private void generateQrCode(String text) {
        try {
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            Log.i("qrcode", "生成的文本："+text);
            // Empty text returns before encoding; null cannot reach encode because the first test
            // short-circuits.
            if (text == null || "".equals(text) || text.length() < 1) {
                return;
            }
            // 207dp is converted to pixels and used for both dimensions, so the matrix is square
            // and matches the size*size pixel array.
            int size = CommonUtils.dpToPx(207);
            // 把输入的文本转为二维码
            BitMatrix martix = qrCodeWriter.encode(text,
                    BarcodeFormat.QR_CODE, size, size);
            System.out.println("w:" + martix.getWidth() + "h:"
                    + martix.getHeight());
            // 二维矩阵转为一维像素数组
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // This encode carries a UTF-8 character-set hint so that non-ASCII text encodes
            // correctly; this matrix is the one drawn.
            BitMatrix matrix = new QRCodeWriter()
                    .encode(text, BarcodeFormat.QR_CODE, size,
                            size, hst);
            // Pixels are stored row by row: for size 3, the module at x=2, y=1 goes to index 1*3+2
            // = 5.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x, y)) {
                        // Set modules become opaque black and unset modules opaque white.
                        pixels[y * size + x] = 0xff000000;
                    } else
                        pixels[y * size + x] = 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size,
                    size);
            String fileName = "student_"+userInfo.pupilId;//图片文件名称
            // The unhashed key is used here, the same key setScaledBitmap receives in initViews.
            imageCache.cacheBitmap(fileName, bitmap);//缓存图片
            qrCodeView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // An encoding failure is only logged, and the QR view is left empty.
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This matches the animation used by the title-bar back button.
        overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
    }
}
