/*
 * Checks that starting the main screen, opening the region list and starting a card checkout each
 * leave a line in the log of the matching reporting library, and that a caught parse fault reaches
 * the crash log. The test sets the remote config before the first launch, because that launch is
 * what reads it; afterwards each step is a click followed by idle() so the posted work runs before
 * the log is searched.
 */
package com.valtavo.ss.startup;

import static org.junit.Assert.assertTrue;

import app.api.model.SubscriptionPlan;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;
import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.fragment.dialogfragment.PaymentMethodFragment;

import free.vpn.siavpn.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * J44: screens and checkouts reach the analytics loggers, caught faults the crash reports.
 */
public class AnalyticsTest extends StartupTestBase {

    @Test
    public void eventsReachAnalyticsAndFaultsTheCrashReports() throws Exception {
        // This value is a plain id rather than the JSON object the other config test gives, and
        // the assertion below expects that to end in a JsonSyntaxException logged under
        // Crashlytics.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("android_ad_id", "admob-1"));
        MainActivity activity = launchMain();
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(l -> l.throwable instanceof JsonSyntaxException));

        activity.findViewById(R.id.region_button).performClick();
        idle();
        // The trailing space in the prefix stands before the event's parameters, so only this
        // exact event name matches.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event goto_country_fragment ")));

        activity.showPaymentMethod(SubscriptionPlan.findPlanById("7_days"));
        idle();
        fragment(activity, PaymentMethodFragment.class).getView().findViewById(R.id.credit_card_button).performClick();
        idle();
        // A card checkout of the 7_days plan must be logged as an initiated checkout.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.startsWith("event EVENT_NAME_INITIATED_CHECKOUT ")));
    }
}
