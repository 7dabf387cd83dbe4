/*
 * Handles choices from the location dialog for the main activity. applyCountry logs analytics
 * events that pair the chosen country with the device locale's country. It then either opens the
 * subscription screen or closes the dialog, shows the flag, stores the choice and requests a new
 * connection. The other callbacks post a TimeoutEvent or open the purchase screen.
 */
package app.ui.callbacks;

import android.os.Bundle;
import android.text.TextUtils;

import app.api.model.SubscriptionPrefs;
import app.ads.interstitial.mopub.ApiHelper;
import app.core.AppUtils;
import app.country.CountryItem;
import app.event.TimeoutEvent;
import app.core.prefs.CommonPrefs;
import app.ui.location.LocationChoiceListener;

import com.valtavo.ss.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

public class CountryCallback implements LocationChoiceListener {

	public final MainActivity activity;

	public CountryCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void applyCountry(boolean smart, boolean buy, CountryItem item) {
		String country = item.code;
		String regionCode = item.region;

		if (!TextUtils.isEmpty(country)) {
			// The local country comes from the first entry of the configured locales.
			String localCountry = AppUtils.getLocales()[0].getCountry();
			if (!TextUtils.isEmpty(regionCode)) {
				// Spaces in the region become underscores, so code US with region "New York" logs
				// event "country_US_New_York".
				country += "_" + regionCode.replace(" ", "_");
			}

			Bundle bundle = new Bundle();
			bundle.putString("local", localCountry);
			ApiHelper.logAnalyticsEvent("country_" + country, bundle);

			bundle = new Bundle();
			bundle.putString("country", country);
			ApiHelper.logAnalyticsEvent("local_" + localCountry, bundle);
		}

		// When buy is set, nothing is stored and no connection starts.
		if (buy) {
			ApiHelper.logEvent("ToPurchase_CountryDialog");
			activity.showSubscribedFragment();
		} else {
			activity.locationFragment.dismiss();
			item.loadFlag(activity.regionIconView);

			String countryName = item.code;
			// Subscribed users keep the country under q and the region under r_<code>; free users
			// use o and p_<code>, so each tier remembers its own choice.
			if (SubscriptionPrefs.isSubscriptionActive()) {
				CommonPrefs.getInstance().putString("q", countryName);
			} else {
				CommonPrefs.getInstance().putString("o", countryName);
			}

			String region = item.region;
			if (!SubscriptionPrefs.isSubscriptionActive()) {
				CommonPrefs.getInstance().putString("p_" + countryName, region);
			} else {
				CommonPrefs.getInstance().putString("r_" + countryName, region);
			}

			// Resetting retryCount before requestConnect stops retries counted for the previous
			// location from carrying over.
			activity.connectStateMachine.retryCount = 0;
			activity.requestConnect();
		}
	}

	@Override
	public void subscribe() {
		EventBus.getDefault().post(new TimeoutEvent());
	}

	@Override
	public void openDiamondPurchase() {
		ApiHelper.logEvent("ToPurchase_CountryDialog_Diamond");
		this.activity.showSubscribedFragment();
	}
}
