/*
 * Field-free marker event; its class alone is the signal.
 */
package app.event;

public class LogoutEvent {
}
