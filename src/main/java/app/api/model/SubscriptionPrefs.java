/*
 * Lazily created singleton over the b_prefs store, holding subscription expiry, type, count, token
 * and last-check time. Its static checks compare the stored expiry, in milliseconds, with the
 * current clock. On each run, handleMessage compares the yearly and monthly states with flags it
 * saved earlier. When either flips, it posts a SubscriptionChangeEvent on EventBus and as a
 * broadcast; it also reposts the saved token while the token's check is missing or stale.
 */
package app.api.model;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.DelayedHandler;
import app.core.prefs.PrefsStore;
import app.event.SubscriptionChangeEvent;
import app.event.TokenEvent;

import app.launcher.JsonUtils;

import org.greenrobot.eventbus.EventBus;

public class SubscriptionPrefs extends PrefsStore implements Handler.Callback {

    public static SubscriptionPrefs instance;

    public SubscriptionPrefs() {
        super(ApiUrls.appContext, "b_prefs");
    }

    /**
     * Creates the instance once and calls scheduleRefresh only at that point, so the periodic
     * check is registered a single time.
     */
    public static SubscriptionPrefs getInstance() {
        if (instance == null) {
            synchronized (SubscriptionPrefs.class) {
                if (instance == null) {
                    instance = new SubscriptionPrefs();
                    instance.scheduleRefresh();
                }
            }
        }
        return instance;
    }

    public static long getSubscriptionExpireTime() {
        return getInstance().getLong("y", 0L);
    }

    public static int getSubscriptionType() {
        return getInstance().getInt("z", 0);
    }

    public static int getSubscriptionCount() {
        return getInstance().getInt("aa", 0);
    }

    /**
     * Type 1 with a future expiry counts as yearly, and type 0 as monthly. Any other type with a
     * future expiry is active for isSubscriptionActive but neither yearly nor monthly.
     */
    public static boolean isYearlyActive() {
        long expDate = getSubscriptionExpireTime();
        return getSubscriptionType() == 1 && (expDate > System.currentTimeMillis());
    }

    public static boolean isSubscriptionActive() {
        long expDate = getSubscriptionExpireTime();
        return expDate > System.currentTimeMillis();
    }

    public static boolean isMonthlyActive() {
        long expDate = getSubscriptionExpireTime();
        return getSubscriptionType() == 0 && (expDate > System.currentTimeMillis());
    }

    public final void scheduleRefresh() {
        // In the main process this returns without scheduling anything.
        if (AppUtils.isMainProcess(ApiUrls.appContext)) return;
        DelayedHandler.getInstance().startPeriodic(this, 200, 500L, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Read before any flag is written. After each flip, "ab" stores this value, so changed
        // reports whether overall activity differs from the last flip.
        boolean havePervActive = isSubscriptionActive();
        boolean isYearly = isYearlyActive();
        if (getInstance().getBoolean("ad", false) != isYearly) {
            getInstance().putBoolean("ad", isYearly);
            SubscriptionChangeEvent event = new SubscriptionChangeEvent();
            event.changed = getInstance().getBoolean("ab", false) != havePervActive;
            getInstance().putBoolean("ab", havePervActive);
            EventBus.getDefault().post(event);
            JsonUtils.sendSerializableBroadcast(ApiUrls.appContext, "free.vpn.siavpn.action.activity", 53, event);
        }

        boolean isMonthly = isMonthlyActive();
        // If both flags flip in one run, "ab" was already updated by the yearly block, so this
        // second event's changed is false.
        if (getInstance().getBoolean("ac", false) != isMonthly) {
            getInstance().putBoolean("ac", isMonthly);
            SubscriptionChangeEvent event = new SubscriptionChangeEvent();
            event.changed = getInstance().getBoolean("ab", false) != havePervActive;
            getInstance().putBoolean("ab", havePervActive);
            EventBus.getDefault().post(event);
            JsonUtils.sendSerializableBroadcast(ApiUrls.appContext, "free.vpn.siavpn.action.activity", 53, event);
        }

        // Re-post the saved token when it was never checked or the last check is older than 7 days.
        String token = getInstance().getString("x", (String) null);
        // Checked on every run, so the token is reposted each time until setLastCheckTime or
        // saveToken writes a recent "w".
        boolean needRefreshToken = getInstance().getLong("w", 0L) == 0L || System.currentTimeMillis() - getInstance().getLong("w", 0L) > AppUtils.daysToMillis(7);
        if (needRefreshToken && !TextUtils.isEmpty(token)) {
            EventBus.getDefault().post(new TokenEvent(token));
        }
        return true;
    }

    public static void setLastCheckTime(long ts) {
        getInstance().putLong("w", ts);
    }

    /**
     * Unlike saveToken, this leaves "w" unchanged, so a missing or stale check still triggers a
     * repost.
     */
    public static void setSavedToken(String token) {
        getInstance().putString("x", token);
    }

    public static void saveToken(long ts, String token) {
        // A null or empty token is ignored, and neither value is written.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        getInstance().putString("x", token);
        getInstance().putLong("w", ts);
    }

    public static void setPendingCode(String code) {
        getInstance().putString("v", code);
    }


}
