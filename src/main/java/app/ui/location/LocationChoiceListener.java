package app.ui.location;

import app.country.CountryItem;

/**
 * Told what the user picks in the location list: a location or one of the purchase offers.
 */
public interface LocationChoiceListener {
    void applyCountry(boolean smart, boolean buy, CountryItem item);

    void subscribe();

    void openDiamondPurchase();
}
