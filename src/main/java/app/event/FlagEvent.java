/*
 * Carries one boolean enabled flag, set once by the constructor.
 */
package app.event;

public class FlagEvent {

    public boolean enabled;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
