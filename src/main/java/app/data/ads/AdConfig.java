/*
 * Builds a two-level ad catalogue from JSON whose "data" map is keyed first by locale and then by
 * group id. parse turns each locale entry into a LocalizedAdPool, whose AdGroups decode, filter
 * and tag the items. getGroup picks a pool by locale and falls back to a random pool. getAds
 * flattens every pool into one list for AdPicker.pickAd.
 */
package app.data.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.launcher.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdConfig extends AdPicker {
    @Expose
    @SerializedName("data")
    public HashMap<String, HashMap<String, ArrayList<AdItem>>> rawData;

    @Expose(deserialize = false, serialize = false)
    public List<LocalizedAdPool> groups = new ArrayList<>();

    @Expose(deserialize = false, serialize = false)
    public List<AdItem> cachedAds;

    /**
     * Never returns null: empty text or a null parse result gives a config with no pools.
     */
    public static AdConfig parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return new AdConfig();
        }
        AdConfig config = JsonUtils.parseJson(json, AdConfig.class);
        if (config == null) {
            return new AdConfig();
        }
        if (config.rawData != null) {
            for (Map.Entry<String, HashMap<String, ArrayList<AdItem>>> entry : config.rawData.entrySet()) {
                config.groups.add(new LocalizedAdPool(entry.getKey(), entry.getValue()));
            }
            // Dropped once converted, so groups is the only form kept after parse.
            config.rawData = null;
        }
        return config;
    }

    public LocalizedAdPool getGroup(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return pickRandomGroup();
        }
        // The locale "op" is treated like no locale and always gets a random pool.
        if (locale.equals("op")) {
            return pickRandomGroup();
        }

        for (LocalizedAdPool group : groups) {
            if (locale.equalsIgnoreCase(group.locale)) {
                return group;
            }
        }
        return pickRandomGroup();
    }

    @Override
    @NonNull
    public List<AdItem> getAds() {
        // Built on the first call and then reused, so pools added to groups afterwards are not
        // included.
        if (cachedAds == null) {
            cachedAds = new ArrayList<>();
            for (LocalizedAdPool pool : groups) {
                cachedAds.addAll(pool.getAds());
            }
        }
        return cachedAds;
    }

    public LocalizedAdPool pickRandomGroup() {
        // With no pools this returns null, which getGroup passes on; otherwise every pool is
        // equally likely.
        if (groups.isEmpty()) {
            return null;
        }
        Random rand = new Random();
        return groups.get(rand.nextInt(groups.size()));
    }
}
