package app.ads.interstitial;

/**
 * Told how a waterfall of ad sources ends for one showing.
 */
public interface AdChainListener {
    void onAdLoaded(AdWaterfall ad);

    void onAdFailed(AdWaterfall ad, String message);

    /**
     * isReward is true when the user watched long enough to earn the reward.
     */
    void onAdClosed(AdWaterfall ad, boolean isReward);
}
