package app.event;

import app.country.CountryItem;

/**
 * Plain holder whose fields are set by the constructor. Nothing checks country for null.
 */
public class SubscriptionStateEvent {

    public boolean smart;
    public boolean buy;
    public CountryItem country;

    public SubscriptionStateEvent(boolean smart, boolean buy, CountryItem country) {
        this.smart = smart;
        this.buy = buy;
        this.country = country;
    }
}
