/*
 * Tests check which rows "get more free time" offers and what tapping each one does. remoteConfig
 * sets the share and rating flags before launchMain. openGetFreeTime reads the row titles, and
 * tapRow reopens the dialog, dismissing any one still shown, and taps the row by its title. The
 * first test checks all six rows and the screen each of three rows opens. The second checks that
 * rating and the questionnaire add time once and then drop out. The third checks that added time
 * stops at nine hours.
 */
package com.valtavo.ss.freetime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.data.AppPrefs;

import com.valtavo.ss.activity.PayInWebActivity;
import com.valtavo.ss.fragment.dialogfragment.PaymentMethodFragment;
import com.valtavo.ss.fragment.dialogfragment.ShareAppFragment;
import com.valtavo.ss.fragment.dialogfragment.getfreetimedialog.GetFreeTimeDialog;
import com.valtavo.ss.fragment.dialogfragment.subscribed.SubscribedFragment;

import free.vpn.siavpn.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * "Get more free time" (J28): the rows the remote config and the prefs allow, and what each does.
 */
public class GetFreeTimeTest extends FreeTimeTestBase {

    /** J28: with share and rating offered every row shows, and each opens its screen. */
    @Test
    public void rowsFollowRemoteConfigAndEachOpensItsScreen() throws Exception {
        // With both flags on, all six rows show, in the order asserted below.
        remoteConfig(true, true);
        launchMain();
        assertEquals(List.of(activity.getString(R.string.get_premium), activity.getString(R.string.buy_seven_days),
                activity.getString(R.string.share_the_app), activity.getString(R.string.five_star),
                activity.getString(R.string.watch_ads), activity.getString(R.string.questionnaire)), openGetFreeTime());
        tapRow(R.string.get_premium);
        // Premium closes the dialog in favour of the subscribed screen.
        assertNull(shown(GetFreeTimeDialog.class));
        assertNotNull(shown(SubscribedFragment.class));
        tapRow(R.string.buy_seven_days);
        // The card button starts PayInWebActivity; building it from that intent shows which sku
        // its page loads.
        shown(PaymentMethodFragment.class).getView().findViewById(R.id.credit_card_button).performClick();
        Intent card = shadowOf(app).getNextStartedActivity();
        PayInWebActivity page = Robolectric.buildActivity(PayInWebActivity.class, card).setup().get();
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("sku_id=7_days"));
        tapRow(R.string.share_the_app);
        assertNotNull(shown(ShareAppFragment.class));
    }

    /** J28: rating and the questionnaire open their pages and give their time once; then their rows go. */
    @Test
    public void oneTimeRowsGiveTheirTimeOnceThenGo() throws Exception {
        // Share is off here, so only the rows this test taps and the three fixed ones show.
        remoteConfig(false, true);
        launchMain();
        tapRow(R.string.five_star);
        // Rating opens the store page of the app's own package.
        assertEquals("market://details?id=free.vpn.siavpn", shadowOf(app).getNextStartedActivity().getDataString());
        tapRow(R.string.questionnaire);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.baseUrl + "/questionnaire", page.getDataString());
        // The questionnaire URL is fetched from the test server for real and must answer 200.
        assertEquals(200, ((HttpURLConnection) new URL(page.getDataString()).openConnection()).getResponseCode());
        idleFor(1000);
        // A fresh run shows 3:00:00, as the ad tests assert, so the two rewards together add five
        // hours. The clock stands while disconnected, so the idle second takes nothing off.
        assertEquals("8:00:00", timeLeft());
        // Share was off, and rating and the questionnaire are now used up, so three rows are left.
        assertEquals(List.of(activity.getString(R.string.get_premium), activity.getString(R.string.buy_seven_days),
                activity.getString(R.string.watch_ads)), openGetFreeTime());
    }

    /** The time left stops at 9 hours. */
    @Test
    public void timeLeftIsCappedAtNineHours() throws Exception {
        // "d" holds the seconds left, so this starts at 8:00:00, or 28800.
        AppPrefs.getInstance().putLong("d", 8 * 3600);
        remoteConfig(false, true);
        launchMain();
        tapRow(R.string.five_star);
        idleFor(1000);
        assertEquals("9:00:00", timeLeft());
        // The rating reward would pass nine hours, so the time stops at 9 × 3600 = 32400 seconds.
        assertEquals(9 * 3600, AppPrefs.getInstance().getLong("d", 0));
    }
}
