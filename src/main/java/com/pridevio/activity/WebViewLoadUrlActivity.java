/*
 * Shows a web page in a WebView under a title bar, and the page's title and load progress fill
 * that bar as they arrive. Callers start it through launch or launchWithType; only a positive type
 * shows the right-hand button, and TYPE_PRINT makes that button open a share dialog for the loaded
 * address. A tip image can cover the screen once, and handleShareDismiss lets the back button, the
 * system back key and the print button first just hide it. Otherwise back steps through the
 * WebView history before leaving the activity.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridevio.common.AppPreferences;
import com.pridevio.log.Logger;
import com.pridevio.common.ShareChannel;
import com.pridevio.common.ShareItem;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.view.ShareDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载html5页面
 *
 */
public class WebViewLoadUrlActivity extends BaseActivity {


    /**
     * 打印
     */
    public static final int TYPE_PRINT = 1;

    private TextView backButton;
    private TextView titleText;
    private TextView commonButton;
    private WebView webView;
    private String loadUrl;
    private ProgressBar progressBar;
    private ImageView shareButton;
    /**
     * Overwritten in initViews, where getIntExtra falls back to 0 when no type extra was sent, so
     * this -1 survives only when there is no intent at all.
     */
    private int type = -1;
    private ShareDialog2 shareDialog;


    /**
     * Sends only the address, so the activity reads type 0 and shows no right-hand button.
     */
    public static void launch(Context context, String loadUrl) {
        Intent intent = new Intent(context, WebViewLoadUrlActivity.class);
        intent.putExtra("loadUrl", loadUrl);
        context.startActivity(intent);
    }

    /**
     * rightTitle replaces the right-hand button text only when non-empty; type selects what that
     * button does, for example TYPE_PRINT (1) opens the share dialog.
     */
    public static void launchWithType(Context context, String loadUrl, String rightTitle, int type) {
        Intent intent = new Intent(context, WebViewLoadUrlActivity.class);
        intent.putExtra("loadUrl", loadUrl);
        intent.putExtra("type", type);
        intent.putExtra("rightTitle", rightTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_load_url);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        String rightTitle = "";
        Intent intent = getIntent();
        if (intent != null) {
            loadUrl = intent.getStringExtra("loadUrl");
            type = intent.getIntExtra("type", 0);
            rightTitle = intent.getStringExtra("rightTitle");
        }
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setVisibility(View.VISIBLE);
        if (type > 0) {
            commonButton = (TextView) findViewById(R.id.btn_common);
            if (!TextUtils.isEmpty(rightTitle)) {
                commonButton.setText(rightTitle);
            }
            commonButton.setVisibility(View.VISIBLE);
            commonButton.setOnClickListener(this);
            // The preference is cleared before the tip is shown, so the tip image appears only the
            // first time a typed page is opened.
            if (AppPreferences.getInstance().isShowPrintShareTip()) {
                AppPreferences.getInstance().setShowPrintShareTip(false);
                showShareButton();
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.web_view_load_url);
        webView.loadUrl(loadUrl);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public void initData() {

    }


    private void showShareButton() {
        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // A visible tip consumes the press: it is hidden and neither navigation nor finish
                // happens, so a second press is needed to go back.
                if (handleShareDismiss()) {
                    return;
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.iv_share:
                // The tip image hides itself when tapped.
                shareButton.setVisibility(View.GONE);
                break;
            case R.id.btn_common:
                switch (type) {
                    case TYPE_PRINT:
                        if (handleShareDismiss()) {
                            return;
                        }
                        showPrintDialog();
                        break;
                }
                break;
        }
    }

    /**
     * Returns true only when the tip was visible, after hiding it; it returns false when the tip
     * was never created or is already gone.
     */
    private boolean handleShareDismiss() {
        boolean onShow = false;
        if (shareButton != null && shareButton.getVisibility() == View.VISIBLE) {
            onShow = true;
            shareButton.setVisibility(View.GONE);
        }
        return onShow;
    }

    private void showPrintDialog() {
        // The launcher icon serves as the share thumbnail; if it cannot be decoded the user gets a
        // toast and no dialog opens.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        if (bitmap == null) {
            showToast(getString(R.string.text_share_no_bitmap_tips));
            return;
        }
        // The dialog is built once and reused, and its params are set only at that first creation.
        // targetUrl therefore stays the address the activity was started with, whatever page the
        // WebView shows later.
        if (shareDialog == null) {
            shareDialog = new ShareDialog2(this) {
                @Override
                protected List<ShareItem> getShareItems() {
                    ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();
                    shareItems.add(ShareChannel.WECHAT);
                    shareItems.add(ShareChannel.WECHAT_MOMENTS);
                    shareItems.add(ShareChannel.QQ);
                    shareItems.add(ShareChannel.QZONE);
                    return shareItems;
                }
            };
            ShareDialog2.ShareParams shareParams = new ShareDialog2.ShareParams();
            shareParams.title = getString(R.string.text_print);
            shareParams.content = "错题打印";
            shareParams.bitmap = bitmap;
            shareParams.targetUrl = loadUrl;
            shareParams.useImagePath = false;
            shareDialog.setShareParams(shareParams);
        }
        shareDialog.show();
    }

    @Override
    public void onTaskResult(int taskId, BaseRequest requestInfo) {

    }

    // 监听html5 页面加载过程中的状态变化
    private WebViewClient webViewClient = new WebViewClient() {

        // Both overrides only defer to the default WebViewClient behaviour.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };


    // 监听html5 页面加载过程中的状态变化
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each title the page reports replaces the title bar text.
            titleText.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.debug("---------newProgress = " + newProgress);
            progressBar.setProgress(newProgress);

            // The bar is hidden once progress reaches 100, so after progress 45, 80 and then 100
            // it disappears, and no code in this class makes it visible again.
            if (progressBar.getProgress() == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

    };

    @Override
    public void onBackPressed() {
        // Follows the back button's order: dismiss the tip first, then go back in web history, and
        // only when there is no history let the activity handle back normally.
        if (handleShareDismiss()) {
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


}
