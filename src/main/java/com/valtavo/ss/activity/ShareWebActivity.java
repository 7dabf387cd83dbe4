/*
 * Loads the invite page, which is the configured site URL plus "/invite" with package and version
 * query parameters. jsCallShare lets page script open a share dialog with a given message. start
 * launches the screen with no extras.
 */
package com.valtavo.ss.activity;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import app.launcher.JsonUtils;
import app.core.ApiUrls;
import app.core.AppUtils;

import okhttp3.HttpUrl;

public class ShareWebActivity extends BaseWebActivity implements View.OnClickListener {

    @Override
    public void initViews() {
        super.initViews();
        HttpUrl parsedUrl = HttpUrl.parse(ApiUrls.getSiteUrl() + "/invite");
        String url;
        if (parsedUrl == null) {
            url = null;
        } else {
            HttpUrl.Builder builder = parsedUrl.newBuilder();
            builder.addQueryParameter("pkg_name", "free.vpn.siavpn");
            builder.addQueryParameter("app_ver_name", "23");
            builder.addQueryParameter("app_ver_code", String.valueOf(23));
            url = builder.build().toString();
        }
        loadUrl(url);
    }

    public static void start(Context context) {
        JsonUtils.launchActivity(context, ShareWebActivity.class);
    }

    /**
     * Bridge calls arrive off the main thread, so the share dialog is posted to the UI thread
     * before its fragment is shown.
     */
    @JavascriptInterface
    public void jsCallShare(String msg) {
        runOnUiThread(() -> AppUtils.createShareFragment(msg).showDialog(getSupportFragmentManager()));
    }

    @Override
    public void onClick(View v) {
    }
}
