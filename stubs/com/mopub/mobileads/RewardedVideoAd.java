package com.mopub.mobileads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's rewarded video (MoPub, not served), with a small API of its own. There
 * is no ad network: an ad loads at once when the device is online, plays for PLAY_MILLIS and closes
 * itself at its end, which earns the reward; a viewer who closes it earlier earns none.
 */
public class RewardedVideoAd {
    public static final long PLAY_MILLIS = 30_000L;

    public interface Listener {
        void onLoaded(RewardedVideoAd ad);

        void onFailed(RewardedVideoAd ad, String message);

        void onClosed(RewardedVideoAd ad, boolean rewarded);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Listener listener;
    private boolean loaded;
    private boolean playing;

    public RewardedVideoAd(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void load() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        handler.post(() -> {
            if (network == null || !network.isConnected()) {
                listener.onFailed(this, "no network");
            } else {
                loaded = true;
                listener.onLoaded(this);
            }
        });
    }

    /** Plays a loaded ad once. */
    public void show() {
        if (!loaded) {
            listener.onFailed(this, "not loaded");
            return;
        }
        loaded = false;
        playing = true;
        handler.postDelayed(() -> close(true), PLAY_MILLIS);
    }

    /** The viewer's close button. */
    public void close() {
        close(false);
    }

    private void close(boolean watched) {
        if (playing) {
            playing = false;
            handler.removeCallbacksAndMessages(null);
            listener.onClosed(this, watched);
        }
    }
}
