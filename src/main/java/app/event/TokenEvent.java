/*
 * Carries a token string; SubscriptionPrefs.handleMessage posts one with the saved token.
 */
package app.event;

public class TokenEvent {
    public String token;

    public TokenEvent(String token) {
        this.token = token;
    }
}
