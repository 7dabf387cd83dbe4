/*
 * Implements every ad chain callback with an empty body, so attaching it ignores loads, failures
 * and closes; the constructor ignores the activity it receives.
 */
package app.ui.callbacks;

import app.ads.interstitial.AdChainListener;
import app.ads.interstitial.AdWaterfall;

import com.valtavo.ss.activity.MainActivity;

public class NoOpAdListener implements AdChainListener {

	public NoOpAdListener(MainActivity mainActivity) {
	}

	@Override
	public void onAdLoaded(AdWaterfall ad) {

	}

	@Override
	public void onAdFailed(AdWaterfall ad, String message) {

	}

	@Override
	public void onAdClosed(AdWaterfall ad, boolean isReward) {

	}

}
