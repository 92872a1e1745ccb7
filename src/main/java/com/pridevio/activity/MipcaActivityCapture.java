/*
 * A QR code scanning screen that also decodes QR images picked from the gallery with the ZXing
 * QRCodeReader. SurfaceHolder callbacks and onResume track whether the preview surface exists
 * before initCamera is called. handleDecode sends each result one of two ways. Text containing
 * "px.json/classId" is parsed for class and teacher ids and opens a class-binding or
 * profile-completion screen. Any other text is shown in a dialog, with a browser jump offered when
 * it contains "http". Each decode gives a beep (only in normal ringer mode) and a vibration.
 * onTaskResult passes request types 170 to 172 to a handler that shows matching toasts.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.ThemeDialog;
import com.pridevio.zxing.scan.CaptureActivityHandler;
import com.pridevio.zxing.camera.RGBLuminanceSource;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 二维码扫描页面
 */
public class MipcaActivityCapture extends BaseActivity implements
        SurfaceHolder.Callback {
    /**
     * True between surfaceCreated and surfaceDestroyed, so onResume knows whether to call
     * initCamera directly or wait for the callback.
     */
    private boolean hasSurface;
    /**
     * Recomputed on every resume from the ringer mode; it controls both creating the beep player
     * and playing it.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * The beep plays at 10% volume on both channels, and each decode vibrates for 200 ms.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    private ImageView pickPictureView;
    private static final int REQUEST_CODE_PICK = 1;
    private CaptureActivityHandler captureHandler;
    private MediaPlayer mediaPlayer;
    private UserInfo userInfo;
    private String characterSet;
    private Vector<BarcodeFormat> decodeFormats;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        TextView cancelButton = (TextView) findViewById(R.id.button_back);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hasSurface = false;
        // The capture handler lives for the whole activity and is shut down in onDestroy before
        // super.onDestroy.
        captureHandler = new CaptureActivityHandler(this);
        pickPictureView = (ImageView) findViewById(R.id.select_exist_picture);
        // Clicks on this view go to onClick below, which opens the gallery picker.
        pickPictureView.setOnClickListener(this);
        // Read once here; handleDecode opens the class screens only when this is non-null.
        userInfo = ClientApplication.getInstance().getSessionManager()
                .getUserInfo((Context) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists.
            // Therefore surfaceCreated() won't be called, so init the camera
            // here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // The decode formats and character set are reset to null on every resume.
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal (silent or vibrate) turns the beep off, so
        // initBeepSound then creates no player.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        captureHandler.shutdown();
        super.onDestroy();
    }

    /**
     * Handler scan result
     */
    public void handleDecode(Result result,
            Bitmap barcode) {
        // The capture handler is notified before the beep, vibration and routing of the result.
        captureHandler.onActivity();
        playBeepAndVibrate();
        String resultString = result.getText();
        if (TextUtils.isEmpty(resultString)) {
            Toast.makeText(MipcaActivityCapture.this, "Scan failed!",
                    Toast.LENGTH_SHORT).show();
        } else if (resultString.contains("px.json/classId")) {
            // Takes the segment after any segment that contains "classId" or "teacherId". Example:
            // "h/px.json/classId/12/teacherId/7" gives classId "12" and teacherId "7". The loop
            // stops one short of the end, so i + 1 stays in range. A key that never appears leaves
            // "", and a repeated key keeps its last value.
            String[] splits = resultString.split("/");
            String teacherId = "";
            String classId = "";
            for (int i = 0; i < splits.length - 1; i++) {
                if (splits[i].contains("classId")) {
                    classId = splits[i + 1];
                } else if (splits[i].contains("teacherId")) {
                    teacherId = splits[i + 1];
                }
            }
            if (null != userInfo) {
                // A pupil whose real name is set goes straight to binding; otherwise they complete
                // their profile first. Both screens get the same two extras.
                if (!TextUtils.isEmpty(userInfo.pupilRealName)) {
                    Intent intent = new Intent(this,
                            BindClassActivity.class);
                    intent.putExtra("classId", classId);
                    intent.putExtra("teacherId", teacherId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this,
                            CompleteUserInfoActivity.class);
                    intent.putExtra("classId", classId);
                    intent.putExtra("teacherId", teacherId);
                    startActivity(intent);
                }
            }
            // The scanner closes after a class code even when no user info was loaded.
            finish();
        } else {
            showResultDialog(resultString);
        }
    }

    /**
     * 加密或解密
     */
    public static String xorText(String str) {
        // XORs every char with 0x74, so applying it twice gives back the input; the same call
        // serves both directions. Example: 'A' (0x41) becomes 0x35 and goes back to 0x41.
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= 0x74;
        }
        return new String(chars);
    }

    private void initCamera(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second surfaceCreated call starting the camera again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    private void initBeepSound() {

        // The player is created at most once and reused across resumes. If an IOException occurs
        // it is set back to null, and playBeepAndVibrate then skips the sound.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        // Sound needs both the ringer check and a prepared player; the vibration depends only on
        // the vibrate flag.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds to the start so the next start() plays the whole beep again.
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.select_exist_picture:
            // Picks from the external image store; the chosen image arrives in onActivityResult.
            Intent wrapperIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            wrapperIntent
                    .setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
            startActivityForResult(wrapperIntent, REQUEST_CODE_PICK);
            break;

        default:
            break;
        }

    }

    @Override
    public void onTaskResult(int requestType, BaseRequest response) {
        // Forwards to the handler so the toasts are shown on the main thread: 170 is a failed
        // claim, 171 a successful claim, and 172 a device that has already claimed.
        switch (requestType) {
        case 170:
            handler.sendEmptyMessage(170);
            break;
        case 171:
            handler.sendEmptyMessage(171);
            break;
        case 172:
            handler.sendEmptyMessage(172);
            break;
        default:
            break;
        }

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    public void showResultDialog(final String message) {
        Dialog dialog = null;
        // Text containing "http" gets a jump button that opens a browser intent built by
        // CommonUtils. Any exception from building or starting it is caught and printed, so a
        // missing browser does not crash the screen. All other text gets only a confirm button.
        if (!TextUtils.isEmpty(message) && message.contains("http")) {

            dialog = new ThemeDialog.Builder(this).setTitle("二维码内容")
                    .setMessage(message)
                    .setPositiveButton("跳转", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            try{
                            Intent intent = CommonUtils
                                    .buildBrowserIntent(
                                            MipcaActivityCapture.this,
                                            message);
                            startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                               e.printStackTrace();
                            } catch ( Exception e) {
                               e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        } else {
            dialog = new ThemeDialog.Builder(this).setTitle("二维码内容")
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        }
        // This dismiss listener is attached after show() and has an empty body.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 170:
                Toast.makeText(MipcaActivityCapture.this,
                        "领取失败，请重试，或检查网络！",
                        Toast.LENGTH_SHORT).show();
                break;
            case 172:
                Toast.makeText(MipcaActivityCapture.this,
                        "该设备已领取过奖品了！", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 171:
                Toast.makeText(MipcaActivityCapture.this, "领取成功！",
                        Toast.LENGTH_SHORT).show();
            default:
                break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned data is decoded whatever the request or result code; a cancelled pick
        // normally returns null data and is skipped.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            decodeImageFile(getImagePathFromIntent(data));
        }
    }

    /**
     * decode the image data from gallery
     */
    private Result decodeImageFile(
            String path) {

        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 给qrcode预留一个类型
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Two-pass decode: this pass reads only the size, then inSampleSize = height / 400 with a
        // minimum of 1. Example: a 3000 px tall image gives 7, which BitmapFactory rounds down to
        // a power of two; a 300 px image gives 0, which becomes 1.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int th = opts.outHeight;
        opts.inSampleSize = th / 400;
        if (opts.inSampleSize <= 0) opts.inSampleSize = 1;

        opts.inJustDecodeBounds = false;
        Bitmap mBitmap = BitmapFactory.decodeFile(path, opts);
        // A path that cannot be decoded into a bitmap shows a toast and returns null.
        if (mBitmap == null) {
            Toast.makeText(this, "无法识别", Toast.LENGTH_SHORT).show();
            return null;
        }
        // The bitmap passes through a luminance source, a HybridBinarizer and a BinaryBitmap into
        // QRCodeReader with a UTF-8 hint. A successful decode goes through the same handleDecode
        // path as a camera scan.
        RGBLuminanceSource source = new RGBLuminanceSource(mBitmap);
        HybridBinarizer hybBin = new HybridBinarizer(
                source);
        BinaryBitmap binaryBitmap = new BinaryBitmap(
                hybBin);
        QRCodeReader mq = new QRCodeReader();

        Result rs = null;
        try {
            rs = mq.decode(binaryBitmap, hints); // 该方法调用了decode，在失败时会抛出异常，而不是返回null
            if (null != rs)
                handleDecode(rs, mBitmap);
            else
                Toast.makeText(this, "识别错误", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "无法识别", Toast.LENGTH_SHORT).show();
        }
        return rs;
    }

    private String getImagePathFromIntent(Intent data) {
        Uri uri = data.getData();
        data.getSerializableExtra("data");
        String path = null;
        if (uri.getScheme().toString().compareTo("content") == 0) {
            Cursor cursor = managedQuery(uri,
                    new String[] { MediaStore.Images.ImageColumns.DATA }, null,
                    null, null);
            if (cursor.isClosed())
                return "";
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            // Below API 14 the cursor is closed here; otherwise it is left to the activity, which
            // manages cursors returned by managedQuery.
            if (Build.VERSION.SDK_INT < 14) {
                cursor.close();
            }

        } else if (uri.getScheme().compareTo("file") == 0) {
            path = uri.toString().replace("file://", "");
        } else {
            path = "";
        }

        return path;
    }

}
