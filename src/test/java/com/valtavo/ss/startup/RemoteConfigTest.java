/*
 * Checks how the remote config read at start is applied: the ad ids stored in DefaultPrefs, the
 * share entry in the free time dialog, and the promotion slot with its limits.
 * configurePromotion() builds the promotions_ctrl JSON before the launch; checkAgain() imitates a
 * later fetch by posting LogoutEvent and waits on PromotionsFragment.isChecking; shows() counts
 * the show times kept for slot 1 in the CommonPrefs string "au". The promotion tests depend on
 * that pref: they write earlier show times into it to reach the per-day limit.
 */
package com.valtavo.ss.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.model.SubscriptionPrefs;
import app.core.prefs.CommonPrefs;
import app.core.prefs.DefaultPrefs;
import app.event.LogoutEvent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.fragment.dialogfragment.PromotionsFragment;
import com.valtavo.ss.fragment.dialogfragment.getfreetimedialog.GetFreeTimeDialog;

import free.vpn.siavpn.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/**
 * J38 remote config fetched at start, and J34 the promotion it configures.
 */
public class RemoteConfigTest extends StartupTestBase {

    @Test
    public void remoteConfigFetchedAtStartIsApplied() throws Exception {
        Map<String, Object> config = new HashMap<>();
        // The ad ids come as one JSON object, and each id is stored under its own DefaultPrefs
        // key, checked below.
        config.put("android_ad_id", "{\"mo_pub_init_id\":\"mopub-1\",\"ad_mob_init_id\":\"admob-1\"}");
        // With share_ctrl enabled the free time dialog must offer the share entry.
        config.put("common_params", "{\"share_ctrl\":{\"enabled_v1\":true}}");
        FirebaseRemoteConfig.getInstance().setDefaults(config);
        MainActivity activity = launchMain();
        assertEquals("admob-1", DefaultPrefs.getInstance().getString("bb", null));
        assertEquals("mopub-1", DefaultPrefs.getInstance().getString("bc", null));

        // A click on the countdown's time area opens the free time dialog.
        activity.countdownView.getTimeLayout.performClick();
        // The dialog's view is searched for a text equal to the share string, because that entry
        // has no fixed id to look up.
        waitFor("the share entry", () -> fragment(activity, GetFreeTimeDialog.class) != null
                && shows(fragment(activity, GetFreeTimeDialog.class).getView(), activity.getString(R.string.share_the_app)));
    }

    @Test
    public void configuredPromotionShowsOnce() throws Exception {
        configurePromotion(1);
        MainActivity activity = launchMain();
        waitFor("the promotion", () -> fragment(activity, PromotionsFragment.class) != null);
        waitFor("its picture", () -> fragment(activity, PromotionsFragment.class).getView()
                .findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertTrue(server.requests().contains("GET /flags/us.png"));
        // Showing the promotion writes one show time into "au".
        assertEquals(1, shows());

        fragment(activity, PromotionsFragment.class).getView().findViewById(R.id.main_image_view).performClick();
        idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // A click on the picture opens the promotion URL in a browser intent and closes the
        // dialog.
        assertEquals(server.baseUrl + "/download?promo=1", page.getDataString());
        assertNull(fragment(activity, PromotionsFragment.class));

        // A later fetch of the config, within the slot's interval: no second show.
        checkAgain();
        assertNull(fragment(activity, PromotionsFragment.class));
        assertEquals(1, shows());
    }

    @Test
    public void promotionSkipsSubscribersAndShowsAtMostTwice() throws Exception {
        // An interval of 0 hours, so that only the per-day count limits the shows in this test.
        configurePromotion(0);
        // With "y" set a day ahead the user is the subscriber the test name speaks of, and no
        // check shows anything or writes into "au".
        SubscriptionPrefs.getInstance().putLong("y", System.currentTimeMillis() + 86400000L);
        MainActivity activity = launchMain();
        checkAgain();
        assertNull(fragment(activity, PromotionsFragment.class));
        assertEquals("", CommonPrefs.getInstance().getString("au", ""));

        SubscriptionPrefs.getInstance().putLong("y", 0L);
        long now = System.currentTimeMillis();
        // Two shows already recorded for slot 1, one and two seconds ago: the limit of two is
        // reached, and the check shows nothing.
        CommonPrefs.getInstance().putString("au", "{\"1\":[" + (now - 2000) + "," + (now - 1000) + "]}");
        checkAgain();
        assertNull(fragment(activity, PromotionsFragment.class));
        assertEquals(2, shows());

        // With just one earlier show a second one is allowed, and that makes two recorded shows.
        CommonPrefs.getInstance().putString("au", "{\"1\":[" + (now - 1000) + "]}");
        checkAgain();
        waitFor("the second show", () -> fragment(activity, PromotionsFragment.class) != null);
        assertEquals(2, shows());
    }

    static void configurePromotion(int intervalHours) {
        Map<String, Object> config = new HashMap<>();
        // A start time of 0 and an end of Long.MAX_VALUE keep the slot open at any test time;
        // index 1 is the slot whose show times shows() reads, and version_limit 0 is passed on as
        // it stands.
        config.put("promotions_ctrl", "[{\"enabled\":true,\"start_time\":0,\"end_time\":" + Long.MAX_VALUE
                + ",\"intervals_h\":" + intervalHours + ",\"width\":200,\"height\":300,\"bottom_gap\":10"
                + ",\"pic_url\":\"" + server.baseUrl + "/flags/us.png\",\"promotions_url\":\"" + server.baseUrl
                + "/download?promo=1\",\"version_limit\":0,\"index\":1}]");
        FirebaseRemoteConfig.getInstance().setDefaults(config);
    }

    /** What a new remote-config fetch does: LogoutEvent, and the promotion check it starts. */
    static void checkAgain() throws Exception {
        // A check still running would not see the new event, so any running check has to finish
        // first.
        waitFor("the running check", () -> !PromotionsFragment.isChecking.get());
        EventBus.getDefault().post(new LogoutEvent());
        // The posted event starts a new check, and the test waits for it to end before the next
        // assertion.
        waitFor("the check", () -> !PromotionsFragment.isChecking.get());
        idle();
    }

    /** The shows of slot 1 recorded today. */
    static int shows() {
        String history = CommonPrefs.getInstance().getString("au", "{}");
        int at = history.indexOf("\"1\":[");
        // The entries between the slot key and the next ']' are counted by splitting on commas, so
        // the pref {"1":[100,200]} gives the text "1":[100,200 and a count of 2; without the key
        // the count is 0.
        return at < 0 || history.startsWith("[]", at + 5) ? 0 : history.substring(at, history.indexOf(']', at)).split(",").length;
    }

    static boolean shows(View view, String text) {
        // The search goes depth first through every child and stops at the first TextView whose
        // whole text equals the given one.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
