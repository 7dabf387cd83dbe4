/*
 * Drives the rewarded-ad flow for the main activity. A loaded ad is shown at once, and a failed
 * load tells the activity the ad is not ready. On close, the reward timer starts only when
 * isReward is true; otherwise the activity shows its hint.
 */
package app.ui.callbacks;

import app.ads.interstitial.AdChainListener;
import app.ads.interstitial.AdWaterfall;
import app.launcher.JsonUtils;

import com.valtavo.ss.activity.MainActivity;

public class RewardAdListener implements AdChainListener {

	public final MainActivity activity;

	public RewardAdListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdLoaded(AdWaterfall ad) {
		JsonUtils.log();
		// A loaded ad plays.
		MainActivity.showRewardAd(this.activity);
	}

	@Override
	public void onAdFailed(AdWaterfall ad, String message) {
		JsonUtils.log();
		MainActivity.notifyAdNotReady(this.activity);
	}

	@Override
	public void onAdClosed(AdWaterfall ad, boolean isReward) {
		if (isReward) {
			MainActivity.startRewardTimer(this.activity);
		} else {
			MainActivity.showWatchRewardHint(this.activity);
		}
	}
}
