package ads.mraid.view;

/**
 * Checked exception that carries either a message or a wrapped cause.
 */
public class ViewException extends Exception {
    public ViewException(String s) {
        super(s);
    }

    public ViewException(Throwable e) {
        super(e);
    }
}
