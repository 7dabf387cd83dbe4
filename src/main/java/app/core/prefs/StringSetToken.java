package app.core.prefs;

import b.f.c.f0.a_2;

import java.util.Set;

/**
 * json String Set.
 */
public class StringSetToken extends a_2<Set<String>> {
    /**
     * Subclassing fixes Set<String> as the type argument, readable at runtime.
     */
    public StringSetToken(PrefsStore store) {
    }
}
