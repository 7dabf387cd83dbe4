package app.data.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public abstract class AdPicker {
    @NonNull
    public abstract List<AdItem> getAds();

    /**
     * Returns a random ad, or null when getAds() is empty. ignoreAdId is removed only when more
     * than one ad exists; with preferDefault, priority 2 or higher is used only if nothing lower
     * remains.
     */
    public AdItem pickAd(String ignoreAdId, boolean preferDefault) {
        Random rand = new Random();
        // work on a copy so the filtering below does not shrink the stored pool
        List<AdItem> ads = new ArrayList<>(getAds());
        if (ads.isEmpty()) {
            return null;
        }

        // drop the ignored id when there are alternatives
        if (!TextUtils.isEmpty(ignoreAdId) && ads.size() > 1) {
            Iterator<AdItem> it = ads.iterator();
            while (it.hasNext()) {
                AdItem ad = it.next();
                // id is filled from encodedId only by decodeFields, so it must run before the
                // comparison.
                ad.decodeFields();
                if (ignoreAdId.equals(ad.id)) {
                    it.remove();
                }
            }
            // every ad carried the ignored id: there was no alternative after all
            if (ads.isEmpty()) {
                ads.addAll(getAds());
            }
        }

        // set aside items with priority 2 or higher
        if (preferDefault) {
            List<AdItem> highPriorityAds = new ArrayList<>();
            Iterator<AdItem> it = ads.iterator();
            while (it.hasNext()) {
                AdItem ad = it.next();
                ad.decodeFields();
                if (ad.priority >= 2) {
                    highPriorityAds.add(ad);
                    it.remove();
                }
            }

            // fallback
            if (ads.isEmpty()) {
                ads.addAll(highPriorityAds);
            }
        }

        return ads.get(rand.nextInt(ads.size()));
    }
}
