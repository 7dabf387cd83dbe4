/*
 * Marker event holding no data; only its type matters.
 */
package app.event;

public class ReloadEvent {
}
