/*
 * Starts a StringBuilder holding the given text. A null start throws.
 */
package app.util.text.builder;

public class StringBuilders {
    public static StringBuilder of(String start) {
        return new StringBuilder(start);
    }
}
