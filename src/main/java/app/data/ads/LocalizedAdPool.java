/*
 * One locale's share of the ad catalogue. The constructor lowercases the locale and wraps each
 * group-id entry of the map in an AdGroup, which filters and tags its items. getGroup matches a
 * group id case-insensitively and falls back to a random group. getAds concatenates all groups'
 * items once and caches the result.
 */
package app.data.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LocalizedAdPool extends AdPicker {
    public String locale;
    public List<AdGroup> groups = new ArrayList<>();

    public List<AdItem> cachedAds;

    public LocalizedAdPool(String locale, HashMap<String, ArrayList<AdItem>> ads) {
        this.locale = locale != null ? locale.toLowerCase() : null;
        // ads must be non-null, since entrySet on a null map throws NullPointerException.
        for (Map.Entry<String, ArrayList<AdItem>> entry : ads.entrySet()) {
            groups.add(new AdGroup(entry.getKey(), entry.getValue(), this.locale));
        }
    }

    public AdGroup getGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return pickRandomGroup();
        }
        for (AdGroup group : groups) {
            if (groupId.equalsIgnoreCase(group.groupId)) {
                return group;
            }
        }
        return pickRandomGroup();
    }

    public AdGroup pickRandomGroup() {
        // Returns null when there are no groups, so getGroup can return null as well.
        if (groups.isEmpty()) {
            return null;
        }
        Random rand = new Random();
        return groups.get(rand.nextInt(groups.size()));
    }

    @Override
    @NonNull
    public List<AdItem> getAds() {
        // Cached on the first call; groups added later are not reflected.
        if (cachedAds == null) {
            cachedAds = new ArrayList<>();
            for (AdGroup group : groups) {
                cachedAds.addAll(group.getAds());
            }
        }
        return cachedAds;
    }
}
