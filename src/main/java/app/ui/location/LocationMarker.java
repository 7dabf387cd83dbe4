package app.ui.location;

import app.country.CountryItem;

/**
 * 标记接口。
 *
 */
public interface LocationMarker {
    void applyCountry(boolean click, boolean buy, CountryItem item);

    void subscribe();

    void openDiamondPurchase();
}
