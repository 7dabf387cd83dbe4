package app.ads.interstitial;

import android.content.Context;

import com.mopub.mobileads.RewardedVideoAd;

/**
 * The ad sources tried in turn for one placement; it reports to an AdChainListener. The one source
 * here is the ad SDK's rewarded video.
 */
public class AdWaterfall implements RewardedVideoAd.Listener {
    public final AdChainListener listener;
    public final RewardedVideoAd ad;

    public AdWaterfall(Context context, AdChainListener listener) {
        this.listener = listener;
        this.ad = new RewardedVideoAd(context, this);
    }

    public void load() {
        ad.load();
    }

    public void show() {
        ad.show();
    }

    @Override
    public void onLoaded(RewardedVideoAd ad) {
        listener.onAdLoaded(this);
    }

    @Override
    public void onFailed(RewardedVideoAd ad, String message) {
        listener.onAdFailed(this, message);
    }

    @Override
    public void onClosed(RewardedVideoAd ad, boolean rewarded) {
        listener.onAdClosed(this, rewarded);
    }
}
