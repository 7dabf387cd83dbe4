package app.ads.interstitial;

/**
 * The ad sources tried in turn for one placement; it reports to an AdChainListener.
 */
public class AdWaterfall {
}
