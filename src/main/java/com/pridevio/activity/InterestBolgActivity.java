/*
 * Shows a titled screen with a back button and a WebView that loads one fixed web page with
 * JavaScript enabled. onCreate inflates the layout and then calls initViews, which wires the
 * views, installs clients that log page events and keep link navigation inside the WebView, and
 * starts the load. On devices below Android 4.4, image loading stays off until the first page
 * finishes. onPause and onResume pause and resume the WebView's timers.
 */
package com.pridevio.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;

/**
 * 兴趣部落
 */
public class InterestBolgActivity extends BaseActivity {
    private TextView titleText;
    private TextView backButton;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interest_blog_activity);
        // initViews must run after setContentView, because its findViewById lookups need the
        // inflated layout and would return null before it.
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; clicks on any other id do nothing.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Left empty, so any request result delivered to this screen is ignored.
     */
    @Override
    public void onTaskResult(int requestType, BaseRequest result) {

    }

    @Override
    @SuppressLint("SetJavaScriptEnabled") public void initViews() {

        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("兴趣部落");

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        // Below KitKat, images are held off during the load and switched back on in
        // onPageFinished.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else { // 4.4以下
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.d("jiangbiao", "--------------shouldOverrideUrlLoading:--url:" + url);
                // Loading the URL in this same WebView and returning true keeps link navigation
                // inside this screen instead of passing it to another app.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                Log.d("jiangbiao", "--------------onPageFinished:--url:" + s);
                // On KitKat and later the flag is already true, so this only acts on older
                // devices, and only once.
                if(!webView.getSettings().getLoadsImagesAutomatically()){
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                super.onPageFinished(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                Log.d("jiangbiao", "--------------onPageStarted:--url:" + s);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override public void onReceivedError(WebView webView, int i, String s, String s1) {
                Log.d("jiangbiao", "--------------onReceivedError:--description:"+s+"--errorCode:"+i+"--failingUrl:"+s1);
                super.onReceivedError(webView, i, s, s1);
            }

            /**
             * 记录证书错误，交由默认处理
             */
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                Log.d("jiangbiao", "--------------onReceivedSslError:--:");
                // The event is only logged; the default handling then decides what happens to the
                // load.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Progress runs from 0 to 100 and is only logged, not shown.
                Log.d("jiangbiao", "--------------newProgress:" + i);
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Enabled before loadUrl so the first page's scripts can run.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("http://buluo.qq.com/p/index.html");
    }

    @Override protected void onResume() {
        super.onResume();
        // Pairs with pauseTimers in onPause; these timers are shared by every WebView in the
        // process.
        webView.resumeTimers();
    }

    @Override protected void onPause() {
        super.onPause();
        webView.pauseTimers();
    }

    @Override
    public void initData() {

    }
}
