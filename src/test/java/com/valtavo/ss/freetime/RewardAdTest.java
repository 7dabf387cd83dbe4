package com.valtavo.ss.freetime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.data.AppPrefs;

import com.mopub.mobileads.RewardedVideoAd;
import com.valtavo.ss.fragment.dialogfragment.getfreetimedialog.GetFreeTimeDialog;

import free.vpn.siavpn.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The rewarded ad (J29) of "get more free time": 180 minutes for an ad watched to its end, at most
 * 5 ads a day.
 */
public class RewardAdTest extends FreeTimeTestBase {

    /** J29: an ad watched to its end adds 180 minutes, once, and counts as one of today's ads. */
    @Test
    public void watchedAdAddsItsMinutesOnce() throws Exception {
        launchMain();
        tapRow(R.string.watch_ads);
        idleFor(RewardedVideoAd.PLAY_MILLIS);
        assertEquals("6:00:00", timeLeft());
        idleFor(RewardedVideoAd.PLAY_MILLIS);
        assertEquals("6:00:00", timeLeft());
        assertEquals(1, AppPrefs.getIdList().length);
    }

    /** An ad closed before its end, or one that cannot load offline, gives no time. */
    @Test
    public void closedEarlyOrOfflineAdGivesNothing() throws Exception {
        launchMain();
        tapRow(R.string.watch_ads);
        idleFor(RewardedVideoAd.PLAY_MILLIS / 2);
        activity.rewardAd.ad.close();
        assertEquals(activity.getString(R.string.watch_the_whole_ad), ShadowToast.getTextOfLatestToast());

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        tapRow(R.string.watch_ads);
        assertEquals(activity.getString(R.string.ad_not_ready), ShadowToast.getTextOfLatestToast());
        idleFor(RewardedVideoAd.PLAY_MILLIS);
        assertEquals("3:00:00", timeLeft());
        assertEquals(0, AppPrefs.getIdList().length);
    }

    /** The fifth ad of the day takes its row away; ads of earlier days no longer count. */
    @Test
    public void atMostFiveAdsADay() throws Exception {
        long now = System.currentTimeMillis();
        long yesterday = now - 2 * 86_400_000L;
        AppPrefs.setIdList(yesterday + "," + yesterday + "," + yesterday + "," + yesterday + "," + yesterday);
        AppPrefs.getInstance().putBoolean("g", true);
        launchMain();
        tapRow(R.string.watch_ads);
        idleFor(RewardedVideoAd.PLAY_MILLIS);
        assertEquals(List.of(activity.getString(R.string.get_premium), activity.getString(R.string.buy_seven_days),
                activity.getString(R.string.watch_ads)), openGetFreeTime());

        AppPrefs.setIdList(now + "," + now + "," + now + "," + now);
        tapRow(R.string.watch_ads);
        idleFor(RewardedVideoAd.PLAY_MILLIS);
        assertEquals(2, openGetFreeTime().size());
        assertEquals(activity.getString(R.string.no_items_today),
                text(shown(GetFreeTimeDialog.class).getView(), R.id.title_text_view));
    }
}
