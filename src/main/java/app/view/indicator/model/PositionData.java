package app.view.indicator.model;

/**
 * Where one title sits in the navigator: its edges, and the edges of its content (the text)
 * as the *Separate fields.
 */
public class PositionData {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int leftSeparate;
    public int topSeparate;
    public int rightSeparate;
    public int bottomSeparate;

    public int width() {
        return right - left;
    }
}
