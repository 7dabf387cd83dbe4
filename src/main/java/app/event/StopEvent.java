/*
 * Its constructor discards the boolean argument; the event keeps no state.
 */
package app.event;

public class StopEvent {

    public StopEvent(boolean updated) {
    }
}
