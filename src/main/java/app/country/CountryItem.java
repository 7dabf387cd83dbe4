/*
 * Describes one selectable country: its code, display name, region, flag source and a list of ad
 * groups. load builds an item from a code by reading its name and flag URL from the shared flag
 * preferences. clone copies the group list, getItemNames returns the group ids, and loadFlag draws
 * the flag with Glide, using a bundled drawable first and the URL otherwise.
 */
package app.country;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.core.CountryFlagStore;
import app.data.ads.AdGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class CountryItem {

    @DrawableRes
    public int iconRes;
    public String flagUrl;
    @StringRes
    public int labelRes;
    public String name;
    public String region;
    public List<AdGroup> items;
    public boolean selected;
	public String code;

    public CountryItem() {
    }

    public static CountryItem load(String code) {
        CountryItem item = new CountryItem();

        // A null or empty code returns null, so callers must check the result; the item created
        // above is then thrown away.
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        item.code = code;
        // Without a name_<code> entry the name falls back to the code itself, so code "de" gives
        // name "de". The flag URL stays null when no flag_<code> entry exists.
        item.name = CountryFlagStore.getPrefs().getString("name_" + code, code);
        item.flagUrl = CountryFlagStore.getPrefs().getString("flag_" + code, null);
        return item;
    }

    public CountryItem(int iconRes, int labelRes, String code) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.code = code;
    }

    @Override
    public CountryItem clone() {
        CountryItem clone = new CountryItem();
        clone.iconRes = iconRes;
        clone.flagUrl = flagUrl;
        clone.labelRes = labelRes;
        clone.name = name;
        clone.region = region;
        // The group list is copied shallowly, so adding or removing groups on the clone leaves the
        // original list unchanged; a null list stays null.
        if (items != null) {
            clone.items = new ArrayList<>(items);
        }
		clone.code = code;
        return clone;
    }

    public String[] getItemNames() {
        List<String> names = new ArrayList<>();

        // With no groups an empty array is returned, never null.
        if (items == null) {
            return new String[]{};
        }

        for (AdGroup group : items) {
            names.add(group.groupId);
        }

        return names.toArray(new String[0]);
    }

    /**
     * Load country flag image to {@link ImageView}.
     *
     * @param imageView Flag view.
     */
    public void loadFlag(ImageView imageView) {
        RequestManager requestManager;

        // Glide.with throws IllegalArgumentException when the view's activity is already
        // destroyed; in that case the flag is skipped and nothing is loaded.
        try {
            requestManager = Glide.with(imageView.getContext());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }

        // A non-zero drawable resource takes priority. Otherwise the URL is loaded, and
        // DiskCacheStrategy.ALL caches both the downloaded data and the decoded image on disk.
        if (iconRes != 0) {
            requestManager
                    .load(Integer.valueOf(iconRes))
                    .into(imageView);
        } else {
            requestManager
                    .load(flagUrl)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imageView);
        }
    }
}
