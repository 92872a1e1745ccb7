/*
 * Base for screens that build their UI from a layout id. onCreate inflates the layout, binds
 * ButterKnife fields, registers the activity with the application object, installs an optional
 * toolbar as the action bar with its title hidden, then calls initViews and initData in that
 * order. onDestroy unregisters the activity. Subclasses also get a toast helper and one lazily
 * created loading dialog.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pridevio.cuotiben.R;
import com.pridevio.utils.DialogHelper;

public abstract class BaseNewActivity extends AppCompatActivity {

    protected ClientApplication app;
    public Toolbar toolbar;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind and findViewById, since both look up
        // views in it.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        app = ClientApplication.getInstance();
        app.addActivity(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is optional; layouts without R.id.toolbar skip the action bar setup and
        // onToolbarReady.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            onToolbarReady();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);
        initViews();
        initData();
    }

    // Called once the toolbar has been set as the action bar.
    protected void onToolbarReady() {

    }

    /**
     * Returns the layout resource id of this screen.
     *
     * @return
     */
    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows or hides the loading dialog.
     * @param isLoading
     */
    public void showLoading(boolean isLoading) {
        // Created on first use and then reused, so repeated calls show and dismiss the same
        // dialog.
        if (null == loadingDialog) loadingDialog = DialogHelper.createProgressDialog(this);
        if (isLoading){
            loadingDialog.show();
        }else{
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (app != null)
            app.removeActivity(this);
        super.onDestroy();
    }

}
