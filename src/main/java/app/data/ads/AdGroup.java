package app.data.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdGroup extends AdPicker {
    public String groupId;
    public String locale;

    @NonNull
    public List<AdItem> ads = new ArrayList<>();

    /**
     * Copies the list, with null giving an empty group, then drops null items and those whose
     * decoded id or type is empty. Survivors get this group's id and locale.
     */
    public AdGroup(String groupId, List<AdItem> ads, String locale) {
        this.groupId = groupId;
        this.locale = locale;

        if (ads != null) {
            this.ads.addAll(ads);
        }

        Iterator<AdItem> it = this.ads.iterator();
        while (it.hasNext()) {
            AdItem ad = it.next();
            if (ad == null) {
                it.remove();

            } else {
                ad.decodeFields();
                if (TextUtils.isEmpty(ad.id)) {
                    it.remove();

                } else {
                    ad.decodeFields();
                    if (TextUtils.isEmpty(ad.type)) {
                        it.remove();

                    } else {
                        ad.groupId = this.groupId;
                        ad.groupLocale = this.locale;
                    }
                }
            }
        }
    }

    @Override
    @NonNull
    public List<AdItem> getAds() {
        return ads;
    }
}
