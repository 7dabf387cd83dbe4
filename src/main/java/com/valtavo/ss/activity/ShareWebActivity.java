package com.valtavo.ss.activity;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import app.launcher.JsonUtils;
import app.core.ApiUrls;
import app.core.AppUtils;

import f.u;

public class ShareWebActivity extends BaseWebActivity implements View.OnClickListener {

    @Override
    public void initViews() {
        super.initViews();
        // Uses the same query parameters as the payment page but without a sku. url stays null if
        // the base URL does not parse.
        u parsedUrl = u.c(ApiUrls.getSiteUrl() + "/invite");
        String url;
        if (parsedUrl == null) {
            url = null;
        } else {
            u.a_2 builder = parsedUrl.f();
            builder.a("pkg_name", "free.vpn.siavpn");
            builder.a("app_ver_name", "23");
            builder.a("app_ver_code", String.valueOf(23));
            url = builder.a().h;
        }
        loadUrl(url);
    }

    public static void start(Context context) {
        JsonUtils.startActivity(context, ShareWebActivity.class);
    }

    @JavascriptInterface
    public void jsCallShare(String msg) {
        AppUtils.createShareFragment(msg).showIn(getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
    }
}
