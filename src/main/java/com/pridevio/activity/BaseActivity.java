/*
 * Shared base for the app's screens. On creation it caches the preferences singleton and the
 * application, registers itself with the application and starts the push agent; onDestroy
 * unregisters it and sets the destroyed flag that isActivityDestroyed reads on older platforms.
 * Subclasses supply initViews and initData and get helpers for background requests, toasts, the
 * soft keyboard, fragment swaps and one reused loading dialog.
 */
package com.pridevio.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.vallavo.common.fragment.TFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.UserInfo;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TaskCallback;
import com.pridevio.request.ThreadPoolManager;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,
    TopicLoader.Callback, TaskCallback{
    /**
     * Set only after super.onDestroy returns, so it stays false while teardown runs.
     */
    public boolean destroyed;
    protected AppPreferences userSession;
    protected ClientApplication app;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = AppPreferences.getInstance();
        app = (ClientApplication) getApplication();
        // The cast yields null only if getApplication returns null, so registration and the
        // matching removal in onDestroy are both skipped then.
        if(app != null){
            app.addActivity(this);
        }
        destroyed = false;
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
    }

    public void sendRequest(BaseRequest request, TaskCallback callback) {
        // A null callback falls back to this activity, which itself implements TaskCallback, so
        // every request has a receiver.
        request.setCallback(callback != null ? callback : this);
        ThreadPoolManager.getInstance().execute(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        if(app != null){
            app.removeActivity(this);
        }
        super.onDestroy();
        destroyed = true;
    }
 
    /**
     * Only used to post delayed runnables on the main thread; it handles no messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    
    /**
     * Blank or null messages are dropped rather than shown as an empty toast.
     */
    public void showToast(String message){
        if(!CommonUtils.isNullString(message)){
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
    
    public abstract void initViews();
    
    public abstract void initData();
    
    protected void showKeyboardDelayed(final View view) {
        if (view != null) {
            view.requestFocus();
        }
        // The 200 ms delay lets the focus request settle; the keyboard opens only if the view
        // still holds focus then, or if no view was given.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view == null || view.isFocused()) {
                    toggleKeyboard(true);
                }
            }
        }, 200);
    }
    
    protected void toggleKeyboard(boolean isShow) {
        InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // With no focused view there is nothing to attach to, so the soft input is toggled
            // forcibly instead.
            if (getCurrentFocus() == null) {
                methodManager.toggleSoftInput(
                        InputMethodManager.SHOW_FORCED, 0);
            } else {
                methodManager.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            // Hiding needs a window token from the focused view, so with no focus nothing is
            // hidden.
            if (getCurrentFocus() != null)
                methodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    public TFragment replaceFragment(TFragment fragment) {
        return replaceFragmentWithStack(fragment, false);
    }
    
    protected TFragment replaceFragmentWithStack(TFragment fragment,
            boolean tackEntry) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragment.getContainerId(), fragment);
        if (tackEntry) {
            // A null entry name makes the Back key reverse this replacement.
            transaction.addToBackStack(null);
        }
        try {
        	// Allowing state loss lets the swap commit even after the activity state is saved,
        	// though the change may be lost if the activity is later restored.
        	transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			
		}
        return fragment;
    }
    
    public void showLoading(boolean show){
        // Created on first use and then kept, so repeated calls show and dismiss the same dialog.
        if(loadingDialog == null){
            loadingDialog = DialogHelper.createProgressDialog(this);
        }
        if(show){
            loadingDialog.show();
        }else{
            loadingDialog.dismiss();
        }
    }

    public boolean isActivityDestroyed(){
        // API 17 added isDestroyed; earlier versions rely on the local flag or isFinishing
        // instead.
        if(Build.VERSION.SDK_INT >= 17){
            return isDestroyedCompat();
        }else{
            return destroyed || super.isFinishing();
        }
    }
    
    @TargetApi(17)
    private boolean isDestroyedCompat(){
        return super.isDestroyed();
    }
    
    protected boolean isSdkAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
    
    protected UserInfo getCurrentUser(){
        return ClientApplication.getInstance().getSessionManager().getUserInfo(this);
    }
}
