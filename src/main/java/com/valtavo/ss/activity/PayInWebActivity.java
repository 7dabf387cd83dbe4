/*
 * Shows a web checkout for one subscription plan. start logs the checkout and passes the plan as
 * extra "a". initViews reads it back, builds the "/app1" page URL with package, SKU and version
 * query parameters, and loads it. interceptUrl tracks each navigation in currentUrl; when a
 * success URL appears, it shows a dialog whose dismissal broadcasts the purchase and closes the
 * screen. jsCallAndroid hands the stored auth token to page script only while currentUrl belongs
 * to the configured site.
 */
package com.valtavo.ss.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.api.model.SubscriptionPlan;
import app.launcher.JsonUtils;
import app.ui.callback.FragmentCallback;
import app.core.ApiUrls;
import app.core.prefs.CommonPrefs;

import com.valtavo.ss.fragment.dialogfragment.OkFragment;

import okhttp3.HttpUrl;

import free.vpn.siavpn.R;

public class PayInWebActivity extends BaseWebActivity implements View.OnClickListener {


    public SubscriptionPlan payInfo;

    /**
     * Written by initViews and interceptUrl and read by jsCallAndroid. Android runs JavaScript
     * bridge calls on a different thread from the UI, hence volatile.
     */
    private volatile String currentUrl;

    /**
     * Returns null unless the last recorded page has the site's scheme, host and port; otherwise
     * it returns the auth token from CommonPrefs.
     */
    @JavascriptInterface
    public String jsCallAndroid() {
        if (!isSiteUrl(currentUrl)) {
            return null;
        }
        return CommonPrefs.getAuthToken();
    }

    /**
     * The host and scheme are compared without case, and the port exactly. Uri.getPort gives -1
     * when no port is written, so an explicit default port on one URL and none on the other counts
     * as a mismatch.
     */
    private static boolean isSiteUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri site = Uri.parse(ApiUrls.getSiteUrl());
        return site.getHost() != null && site.getScheme() != null
                && site.getHost().equalsIgnoreCase(page.getHost())
                && site.getScheme().equalsIgnoreCase(page.getScheme())
                && site.getPort() == page.getPort();
    }

    @Override
    public int getLayoutId() {
        return R.layout.pay_in_web_activity;
    }

    /**
     * The plan travels as a Serializable extra under key "a", which initViews reads back.
     */
    public static void start(Context context, SubscriptionPlan subscriptionPlan) {
        JsonUtils.logCheckoutInitiated(subscriptionPlan.gsId, "credit_card");
        Bundle data = new Bundle();
        data.putSerializable("a", subscriptionPlan);
        JsonUtils.startActivityWithExtras(context, PayInWebActivity.class, data);
    }

    @Override
    public void initViews() {
        super.initViews();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Object tmp = intent.getSerializableExtra("a");
        if (tmp == null) {
            showMessageRes(R.string.try_again_later);
            finish();
            return;
        }
        payInfo = (SubscriptionPlan) tmp;
        final String sku = payInfo.gsId;
        // HttpUrl.Builder encodes the query values. If the base doesn't parse, url stays null, and
        // that null is both recorded and passed to loadUrl.
        HttpUrl parsedUrl = HttpUrl.parse(ApiUrls.getSiteUrl() + "/app1");
        String url;
        if (parsedUrl == null) {
            url = null;
        } else {
            HttpUrl.Builder builder = parsedUrl.newBuilder();
            builder.addQueryParameter("pkg_name", "free.vpn.siavpn");
            builder.addQueryParameter("sku_id", sku);
            builder.addQueryParameter("app_ver_name", "23");
            builder.addQueryParameter("app_ver_code", String.valueOf(23));
            url = builder.build().toString();
        }
        currentUrl = url;
        loadUrl(url);
    }

    @Override
    public boolean interceptUrl(final WebView view, final String url) {
        // A success is detected by substring match on either the configured site or the fixed
        // payments host. Returning true here consumes the navigation, so currentUrl is not
        // updated.
        if (url.contains(ApiUrls.getSiteUrl() + "/success2") ||
                url.contains("https://www.payments-site.example" + "/success2")) {

            // Runs when the success dialog is dismissed. It broadcasts the purchased plan's gsId
            // with the value 10000 and then closes the activity.
            final FragmentCallback callback = pop -> {
                JsonUtils.sendBroadcastAction(PayInWebActivity.this, "free.vpn.siavpn.action.activity", 10000, payInfo.gsId);
                finish();
            };

            OkFragment okFragment = new OkFragment();
            okFragment.setMsgRes(R.string.payment_successful);
            okFragment.setTipRes(R.string.purchased_items_will_take_effect_within_1_minute);
            okFragment.setDismissListener(callback);
            okFragment.showDialog(getSupportFragmentManager());
            return true;
        }
        // Any other navigation becomes the page that jsCallAndroid checks against the site.
        currentUrl = url;
        return false;
    }

    @Override
    public void onClick(final View v) {

    }

}
