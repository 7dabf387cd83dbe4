package app.vpn.main.event;

/**
 * Asks the billing service to query the store's purchases again; it carries no data.
 */
public class RefreshPurchasesEvent {
}
