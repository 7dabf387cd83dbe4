/*
 * Checked exception built from either a message string or a wrapped cause.
 */
package ads.mraid.view;

public class ViewException extends Exception {
    public ViewException(String message) {
        super(message);
    }

    public ViewException(Throwable cause) {
        super(cause);
    }
}
