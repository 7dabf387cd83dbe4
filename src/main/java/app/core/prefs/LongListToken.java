package app.core.prefs;

import b.f.c.f0.a_2;

import java.util.List;

/**
 * json Long list.
 */
public class LongListToken extends a_2<List<Long>> {
    /**
     * Subclassing fixes List<Long> as the type argument, readable at runtime.
     */
    public LongListToken(PrefsStore store) {
    }
}
