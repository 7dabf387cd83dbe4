package app.event;

import java.io.Serializable;

/**
 * Posted by {@code app.api.model.SubscriptionPrefs} when the yearly or monthly subscription state changes.
 */
public class SubscriptionChangeEvent implements Serializable {
    /*
     * Indicates if the active subscription state has changed or not.
     */
    public boolean changed;
}
