/*
 * Follows a card payment. The logged-in user picks the monthly plan, and the card button starts
 * PayInWebActivity with the site's payment page. The test server then marks the order paid, and
 * the site's success link is handed to the web view's client. That link shows a success dialog
 * whose tap closes the page; an order check follows, the personal centre shows the expiry date and
 * the location list hides its tab bar. A second test shows that the page's script gets the auth
 * token only until the page leaves the site.
 */
package com.valtavo.ss.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import app.api.model.SubscriptionPlan;
import app.api.model.SubscriptionPrefs;
import app.core.prefs.CommonPrefs;

import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.activity.PayInWebActivity;
import com.valtavo.ss.fragment.dialogfragment.OkFragment;
import com.valtavo.ss.fragment.dialogfragment.PaymentMethodFragment;
import com.valtavo.ss.fragment.dialogfragment.PersonalCenterFragment;
import com.valtavo.ss.fragment.dialogfragment.serverlocation.LocationFragment;

import free.vpn.siavpn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J21: a card payment on the site; its success page leads to the order check and the subscription shows.
 */
public class PayByCardTest extends PurchaseTestBase {

    @Test
    public void cardPaymentOnTheSiteShowsTheSubscription() throws Exception {
        logIn("card@example.com");
        MainActivity activity = launchMain();
        activity.showPaymentMethod(SubscriptionPlan.findPlanById("subscription_month"));
        idle();
        fragment(activity, PaymentMethodFragment.class).getView().findViewById(R.id.credit_card_button).performClick();
        idle();

        // Robolectric records started activities rather than running them, so the page is built
        // here from the captured intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayInWebActivity.class.getName(), intent.getComponent().getClassName());
        PayInWebActivity web = Robolectric.buildActivity(PayInWebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        // The page address carries the package name, the plan id and the app version fields.
        assertEquals(server.baseUrl + "/app1?pkg_name=free.vpn.siavpn&sku_id=subscription_month&app_ver_name=23&app_ver_code=23",
                shadowOf(webView).getLastLoadedUrl());

        // The site takes the payment and opens its success page.
        server.payOnSite("card@example.com", "subscription_month");
        // True means the app handles the success link itself instead of letting the web view load
        // it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl + "/success2?sku_id=subscription_month"));
        idle();
        OkFragment ok = (OkFragment) web.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OkFragment).findFirst().get();
        assertEquals(web.getString(R.string.payment_successful), ok.msgTextView.getText().toString());
        ok.contentView.performClick();
        idle();
        assertTrue(web.isFinishing());

        // The order check runs in the background, so the test polls; requests() only counts
        // requests sent since this test's setUp.
        waitFor("the order check", SubscriptionPrefs::isSubscriptionActive);
        assertTrue(requests().stream().anyMatch(r -> r.startsWith("POST /api/v2.1/order-verify")));

        activity.findViewById(R.id.log_in_button).performClick();
        waitFor("the personal centre", () -> fragment(activity, PersonalCenterFragment.class) != null);
        PersonalCenterFragment centre = fragment(activity, PersonalCenterFragment.class);
        waitFor("the expiry", () -> centre.subscribeDueTime.getText().length() > 0);
        // The stored expire time in milliseconds, formatted as a yyyy-MM-dd day, must appear in
        // the centre's text.
        String expiry = new SimpleDateFormat("yyyy-MM-dd").format(new Date(SubscriptionPrefs.getSubscriptionExpireTime()));
        assertTrue(centre.subscribeDueTime.getText().toString().contains(expiry));
        centre.dismiss();
        idle();

        // The server list shows a single "pro" tab to a subscriber instead of the premium and free tabs.
        activity.findViewById(R.id.region_button).performClick();
        idle();
        assertEquals(View.GONE, fragment(activity, LocationFragment.class).getView().findViewById(R.id.magic_indicator).getVisibility());
    }

    /** The page's script gets the session token only while the page is on the site. */
    @Test
    public void siteScriptGetsTheTokenOnlyOnTheSite() throws Exception {
        logIn("script@example.com");
        PayInWebActivity.start(app, SubscriptionPlan.findPlanById("7_days"));
        PayInWebActivity web = Robolectric.buildActivity(PayInWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // While the page is on the site, the script's call returns the saved auth token.
        assertEquals(CommonPrefs.getAuthToken(), web.jsCallAndroid());
        WebView webView = web.findViewById(R.id.web_view);
        // False lets the web view load a foreign address itself; after that, the call yields null.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/pay"));
        assertNull(web.jsCallAndroid());
    }
}
