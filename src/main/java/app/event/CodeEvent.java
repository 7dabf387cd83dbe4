/*
 * Carries a single integer code; the constructor only stores it.
 */
package app.event;

public class CodeEvent {
    public int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
