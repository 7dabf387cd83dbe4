package com.valtavo.ss.activity;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import free.vpn.siavpn.R;

/**
 * A WebView screen. The subclass's @JavascriptInterface methods are reachable from page script
 * as window.android, and every URL the page navigates to goes through interceptUrl first.
 */
public abstract class BaseWebActivity extends BaseActivity {
    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.pay_in_web_activity;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void initViews() {
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return interceptUrl(view, url);
            }
        });
    }

    public void loadUrl(String url) {
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Returning true keeps the WebView from loading the URL.
     */
    public boolean interceptUrl(WebView view, String url) {
        return false;
    }
}
