package app.event;

import app.country.CountryItem;

/**
 * Plain holder whose fields are set by the constructor. Nothing checks payload for null.
 */
public class SubscriptionStateEvent {

    public boolean subscribed;
    public boolean trial;
    public CountryItem payload;

    public SubscriptionStateEvent(boolean subscribed, boolean trial, CountryItem payload) {
        this.subscribed = subscribed;
        this.trial = trial;
        this.payload = payload;
    }
}
