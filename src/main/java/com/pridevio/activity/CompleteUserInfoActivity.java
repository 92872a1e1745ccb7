/*
 * Lets the user enter a real name and set a profile picture, then saves the name to the server and
 * moves on to class binding. Tapping the avatar opens a bottom menu whose take and pick entries
 * start PictureCropActivity for a result; before a capture it first asks for camera permission
 * when needed. A returned picture path is uploaded on a new thread, the temp directory is copied
 * into the topic-info cache directory, and the image is shown. The next-step button sends
 * UpdateUserInfoRequest, and onTaskResult forwards its action to a Handler that either opens
 * BindClassActivity with the classId and teacherId this screen was started with, or re-enables the
 * button. The temp directory is created in initData and emptied in onDestroy.
 */
package com.pridevio.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.AppConfig;
import com.pridevio.common.Event;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.UpdateUserInfoRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.CircleImageView;

import java.io.File;

public class CompleteUserInfoActivity extends BaseActivity {
    /**
     * Request codes for PictureCropActivity; onActivityResult handles both with the same steps.
     */
    public static final int REQUEST_PICK_PICTURE = 0;
    public static final int REQUEST_TAKE_PICTURE = 1;

    /**
     * Request code used to match the camera permission answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 20;
    private RelativeLayout rootLayout;
    private LinearLayout headerRealNameLayout;
    private TextView nextStepView, backView, takePictureView, pickPictureView, cancelView;
    private EditText realNameEdit;
    private CircleImageView headerImage;
    private RelativeLayout bottomMenuLayout;
    private LinearLayout bottomMenuContent;
    private UserInfo userInfo;
    private BitmapCache headerImageLoader;
    /**
     * headerPicUrl holds the last path returned by PictureCropActivity; classId and teacherId are
     * read from the launch intent and passed on to BindClassActivity.
     */
    private String headerPicUrl, classId, teacherId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complete_user_info);

        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_register_info:
                finish();
                break;
            // Taps on the empty root area dismiss the soft keyboard.
            case R.id.rl_complete_user_info:
                hideKeyboard(v);
                break;
            case R.id.iv_select_header_icon:
                showBottomMenu();
                break;
            case R.id.tv_next_step:
                // A blank or whitespace-only name stops here with a toast, and nothing is sent.
                String realName = realNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    Toast.makeText(this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                Logger.debug("CompleteUserInfoActivity--1--mUserInfo=" + userInfo);
                // Falls back to the current user when initData found no session user; if both are
                // null the tap does nothing.
                if (userInfo == null) {
                    userInfo = getCurrentUser();
                }
                Logger.debug("CompleteUserInfoActivity--2--mUserInfo=" + userInfo);

                if (userInfo != null) {
                    userInfo.pupilRealName = realName;
                    // Sends the updated userInfo, including any header picture path set in
                    // onActivityResult; the result arrives in onTaskResult.
                    sendRequest(new UpdateUserInfoRequest(userInfo, this), this);
                }
                break;
            case R.id.rl_bottom_menu:
            case R.id.tv_cancel_bottom_menu:
                hideBottomMenu();
                break;
            case R.id.tv_take_picture:
                // Without camera permission the tap only asks for it; capture then starts from
                // onRequestPermissionsResult once permission is granted.
                if (needsPermission(Manifest.permission.CAMERA)) {
                    requestPermissionWithRationale(Manifest.permission.CAMERA,
                            getString(R.string.mis_permission_rationale),
                            REQUEST_PERMISSION_CAMERA);
                    break;
                }
                // isCapture true asks PictureCropActivity to take a photo; the pick branch below
                // passes false.
                Intent takeIntent = new Intent(this, PictureCropActivity.class);
                takeIntent.putExtra("isCapture", true);
                startActivityForResult(takeIntent, REQUEST_TAKE_PICTURE);
                break;
            case R.id.tv_pick_picture:
                Intent pickIntent = new Intent(this, PictureCropActivity.class);
                pickIntent.putExtra("isCapture", false);
                startActivityForResult(pickIntent, REQUEST_PICK_PICTURE);
                break;
        }
    }

    /**
     * Runtime permissions exist only from API 23, so on older versions this always returns false
     * and capture starts directly.
     */
    public boolean needsPermission(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求权限；需要说明理由时先弹出对话框说明。结果在 onRequestPermissionsResult() 中返回。
     * @param permission 要请求的权限
     * @param rationale 说明理由
     * @param requestCode 请求码
     *
     * */
    public void requestPermissionWithRationale(final String permission, final String rationale, final int requestCode) {
        // When a rationale is due, the dialog is shown first and the request is made only if the
        // user presses OK. Cancel ends the flow with no request made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(CompleteUserInfoActivity.this,
                                    new String[] { permission }, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.buttonCancle, null)
                    .create()
                    .show();

        } else {
            // Requests directly when no explanation is needed; an exception is only printed, and
            // the screen stays as it is.
            try {
                ActivityCompat.requestPermissions(this, new String[] { permission },
                        requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTaskResult(int action, BaseRequest request) {
        // Both handled actions are posted to the handler so their UI work runs on the thread that
        // created it; other actions are ignored.
        switch (action) {
            case 107:
                handler.sendEmptyMessage(action);
                break;
            case 108:
                handler.sendEmptyMessage(action);
                break;
        }
    }

    @Override
    public void initViews() {
        headerImageLoader = new BitmapCache(this);
        headerImageLoader.setCacheDir(Event.PATH_TEMP_DIR);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_complete_user_info);
        rootLayout.setOnClickListener(this);

        backView = (TextView) findViewById(R.id.tv_back_register_info);
        backView.setOnClickListener(this);
        headerRealNameLayout = (LinearLayout) findViewById(R.id.ll_select_header_icon_and_realname);
        headerRealNameLayout.setOnClickListener(this);

        realNameEdit = (EditText) findViewById(R.id.et_input_real_name);

        headerImage = (CircleImageView) findViewById(R.id.iv_select_header_icon);
        headerImage.setOnClickListener(this);

        nextStepView = (TextView) findViewById(R.id.tv_next_step);
        nextStepView.setOnClickListener(this);

        bottomMenuLayout = (RelativeLayout) findViewById(R.id.rl_bottom_menu);
        bottomMenuLayout.setOnClickListener(this);
        bottomMenuContent = (LinearLayout) findViewById(R.id.ll_bottom_menu);

        takePictureView = (TextView) findViewById(R.id.tv_take_picture);
        takePictureView.setOnClickListener(this);

        pickPictureView = (TextView) findViewById(R.id.tv_pick_picture);
        pickPictureView.setOnClickListener(this);

        cancelView = (TextView) findViewById(R.id.tv_cancel_bottom_menu);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Created up front because picture results are read from this directory and copied out of
        // it.
        File dir = new File(Event.PATH_TEMP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The session user may be null here; the next-step branch checks for that before using it.
        userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo((Context) this);
        Logger.debug("CompleteUserInfoActivity--initData--mUserInfo=" + userInfo);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.pupilHeaderPic)) {
            // The displayed avatar URL is the image base URL followed by the MD5 of the stored
            // picture path, not the path itself.
            String headerUrl = AppConfig.imageBaseUrl + BitmapCache.md5(userInfo.pupilHeaderPic);
            ImageLoader.getInstance().displayImage(headerUrl, headerImage);
        }

        Intent intent = getIntent();
        // Either extra may be absent, in which case null is forwarded to BindClassActivity.
        classId = intent.getStringExtra("classId");
        teacherId = intent.getStringExtra("teacherId");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted;

        // Only the camera request is handled. A denied request, or one with empty grantResults,
        // starts nothing.
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                Intent takeIntent = new Intent(this, PictureCropActivity.class);
                takeIntent.putExtra("isCapture", true);
                startActivityForResult(takeIntent, REQUEST_TAKE_PICTURE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, and the bottom menu stays open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_PICTURE) {
                hideBottomMenu();

                if (data != null) {
                    // If the result carries no data, the previous headerPicUrl is kept and written
                    // to userInfo again.
                    headerPicUrl = data.getStringExtra("headerPicUrl");
                }

                // This is set before the empty check, so an empty path also clears the stored
                // picture.
                userInfo.pupilHeaderPic = headerPicUrl;
                if (!TextUtils.isEmpty(headerPicUrl)) {
                    headerImageLoader.setCacheDir(Event.PATH_TEMP_DIR);

                    // The local file name is the MD5 of the returned path, placed in the temp
                    // directory: a path P maps to PATH_TEMP_DIR + md5(P).
                    String tmpPath = BitmapCache.md5(headerPicUrl);
                    final File file = new File(Event.PATH_TEMP_DIR + tmpPath);

                    // The upload runs on a new thread so the UI thread is not blocked; nothing
                    // here waits for it or reports its outcome.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.uploadFileWithInfo(file, AppConfig.uploadUrl, null, false, userInfo);
                        }
                    }).start();

                    // Runs right after the upload thread starts, so the copy and display happen
                    // while the upload may still be running.
                    saveAndShowHeaderImage();
                }
            } else if(requestCode == REQUEST_TAKE_PICTURE) {
                // Same steps as the pick branch; only the request code differs.
                hideBottomMenu();

                if (data != null) {
                    headerPicUrl = data.getStringExtra("headerPicUrl");
                }

                userInfo.pupilHeaderPic = headerPicUrl;
                if (!TextUtils.isEmpty(headerPicUrl)) {
                    headerImageLoader.setCacheDir(Event.PATH_TEMP_DIR);

                    String tmpPath = BitmapCache.md5(headerPicUrl);
                    final File file = new File(Event.PATH_TEMP_DIR + tmpPath);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.uploadFileWithInfo(file, AppConfig.uploadUrl, null, false, userInfo);
                        }
                    }).start();

                    saveAndShowHeaderImage();
                }
            }
        }
    }

    /**
     * Copies the whole temp directory into the topic-info cache directory, so the picture survives
     * onDestroy clearing the temp directory. It then displays userInfo.pupilHeaderPic scaled into
     * the circular view.
     */
    private void saveAndShowHeaderImage() {
        BitmapCache.copyDirectory(Event.PATH_TEMP_DIR, Event.PATH_TOPIC_INFO_CACHE_DIR);
        headerImageLoader.setScaledBitmap(userInfo.pupilHeaderPic, headerImage);
    }

    @Override
    protected void onDestroy() {
        // Empties the temp directory and points the loader back at the cache directory that holds
        // the copied picture.
        BitmapCache.clearDirectory(Event.PATH_TEMP_DIR);
        headerImageLoader.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);

        super.onDestroy();

    }

    /**
     * Uses the tapped view's window token, so any view in this window works.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Does nothing if the menu is already shown, so repeated avatar taps don't restart the
     * fade-in.
     */
    private void showBottomMenu() {
        if (bottomMenuLayout.getVisibility() == View.GONE) {
            bottomMenuContent.setVisibility(View.VISIBLE);
            bottomMenuLayout.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
            bottomMenuContent.startAnimation(fadeIn);
        }
    }

    /**
     * The layout is hidden 300 ms later rather than at once, so the fade-out can play. A second
     * call while that delay is pending still sees the layout VISIBLE and posts another hide.
     */
    private void hideBottomMenu() {
        if (bottomMenuLayout.getVisibility() == View.VISIBLE) {
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            bottomMenuContent.startAnimation(fadeOut);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomMenuLayout.setVisibility(View.GONE);
                    bottomMenuContent.setVisibility(View.GONE);
                }
            }, 300);
        }
    }

    /**
     * Created on the activity's thread, so handleMessage runs there. Action 107 forwards classId
     * and teacherId to BindClassActivity and closes this screen; action 108 makes the next-step
     * view clickable again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 107:
                    Intent intent = new Intent(CompleteUserInfoActivity.this, BindClassActivity.class);
                    intent.putExtra("classId", classId);
                    intent.putExtra("teacherId", teacherId);
                    startActivity(intent);
                    finish();
                    break;
                case 108:
                    nextStepView.setEnabled(true);
                    break;
            }
        }
    };
}
