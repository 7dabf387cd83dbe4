package app.vpn.core.event;

/**
 * Posted when the VPN must stop; it carries no data.
 */
public class UpdateEvent {
}
