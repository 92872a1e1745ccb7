/*
 * Shows the splash screen, makes sure external storage can be written, then after a 1500 ms delay
 * opens the next screen and closes itself. On API 23 and up the storage permission is checked and,
 * if missing, requested, with a rationale dialog when the system asks for one. The answer arrives
 * in onRequestPermissionsResult, which either continues to initData or closes the activity. Below
 * API 23 only the mounted state of storage is checked. Task results are turned into handler
 * messages so their dialogs, toasts and navigation run on the handler's thread.
 */
package com.pridevio.activity;

import android.Manifest;
import android.app.Dialog;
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
import android.widget.Toast;

import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.ThemeDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * APP启动活动
 *
 */
public class SplashActivity extends BaseActivity
{

    /**
     * Milliseconds initData waits before navigating, so the splash stays on screen this long after
     * the storage check passes.
     */
    private final int splashDelay = 1500;
    private Dialog progressDialog;

    /**
     * Source of the logged-in user record read in initData; it is set from the application's
     * session manager in initViews.
     */
    private TopicLoader userInfoCache;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the callback for this request.
     */
    private final static int REQUEST_STORAGE_PERMISSION = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        Logger.debug("SplashActivity--------onCreate---Date="
                + new SimpleDateFormat("MM:hh:ss:SSS").format(new Date()));
        // initViews also starts the permission check, which leads either to initData or to finish.
        initViews();
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public void onTaskResult(int action, BaseRequest response)
    {
        // Actions 101 and 162 share one message, so both lead to opening MainActivity. Actions 102
        // and 163 only show a toast, and any other action is ignored. Posting to the handler moves
        // the UI work onto the handler's thread.
        switch (action)
        {
            case 101:
            case 162:
                handler.sendEmptyMessage(101);
                break;

            case 102:
                handler.sendEmptyMessage(102);
                break;

            case 163:
                handler.sendEmptyMessage(163);
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews()
    {
        // Must be set before initData's delayed runnable fires, because that runnable reads the
        // logged-in user from it.
        userInfoCache = ClientApplication.getInstance().getSessionManager();

        // Runtime permissions exist from API 23 on. Older versions grant WRITE_EXTERNAL_STORAGE at
        // install, so only the storage state needs checking there.
        if (Build.VERSION.SDK_INT >= 23)
        {
            int pmWriteExernalStorage = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (pmWriteExernalStorage != PackageManager.PERMISSION_GRANTED)
            {
                // The request is asynchronous, so initData is not called here; it runs from
                // onRequestPermissionsResult once the user grants access.
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        REQUEST_STORAGE_PERMISSION);
            } else
            {
                initData();
            }
        } else
        {
            // Without mounted storage the app cannot continue, so a toast is shown and the
            // activity closes without navigating anywhere.
            if (!CommonUtils.isExternalStorageMounted())
            {
                Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else
            {
                initData();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_STORAGE_PERMISSION:
            {
                // An empty grantResults array means the request was interrupted, and it is treated
                // as a denial. Only one permission is requested, so only index 0 is checked.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    initData();
                } else
                {
                    super.onRequestPermissionsResult(requestCode, permissions,
                            grantResults);
                    // A denial ends the splash without opening another screen.
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    private void requestPermission(final String permission,
                                   final int requestCode)
    {
        // Returns true when the user denied the permission before without choosing not to be asked
        // again. The dialog then explains first: OK repeats the request and Cancel closes the
        // activity.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
        {
            ThemeDialog.Builder builder = new ThemeDialog.Builder(this);

            builder.setMessage(R.string.mis_permission_dialog_title)
                    .setTitle(R.string.mis_permission_rationale)
                    .setPositiveButton(R.string.buttonOK,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {
                                    // The result returns through onRequestPermissionsResult with
                                    // the same requestCode.
                                    ActivityCompat.requestPermissions(SplashActivity.this,
                                            new String[] { permission },
                                            requestCode);
                                }
                            })
                    .setNegativeButton(R.string.buttonCancle,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {
                                    finish();
                                }
                            }).create()
                    .show();
        } else
        {
            ActivityCompat.requestPermissions(this,
                    new String[] { permission }, requestCode);
        }
    }



    @Override
    public void initData()
    {
        // The runnable runs on the handler's thread after splashDelay, so the target screen is
        // chosen when the delay ends, not when it is scheduled.
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                Intent intent = null;
                // First launch goes to GuideActivity. Otherwise, no logged-in user or userType 2
                // goes to MainActivity. Any other user type with a null or empty pupilPassword
                // goes to PasswordActivity with notifyType 1, and to MainActivity if not. Example:
                // a stored user with userType 1 and pupilPassword "" opens PasswordActivity.
                if (userSession.isFirstLaunch())
                {
                    intent = new Intent(SplashActivity.this, GuideActivity.class);
                } else
                {
                    UserInfo info = userInfoCache
                            .getLoginedUser((Context) SplashActivity.this);
                    if (info == null)
                    {
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                    } else
                    {
                        if (info.userType == 2)
                        {
                            intent = new Intent(SplashActivity.this, MainActivity.class);
                        } else
                        {
                            if (TextUtils.isEmpty(info.pupilPassword))
                            {
                                intent = new Intent(SplashActivity.this,
                                        PasswordActivity.class);
                                intent.putExtra("notifyType", 1);
                            } else
                            {
                                intent = new Intent(SplashActivity.this, MainActivity.class);
                            }
                        }
                    }
                }
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();

                // 页面切换动画
                app.applySwitchAnimation(SplashActivity.this);
            }
        }, splashDelay);
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it uses that
     * thread's looper. The delayed runnable in initData also runs through it.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Message 101 dismisses any progress dialog and opens MainActivity directly,
                // skipping the user checks made in initData.
                case 101:
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                    Intent intent = new Intent(SplashActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }

                case 163:
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SplashActivity.this,
                            getString(R.string.login_time_out),
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                case 102:
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SplashActivity.this,
                            getString(R.string.login_error_toast),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }

        }
    };

}
