/*
 * Gson TypeToken subclass carrying the generic type List<Long> for JSON parsing.
 */
package app.core.prefs;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * json Long list.
 */
public class LongListToken extends TypeToken<List<Long>> {
    public LongListToken() {
    }
}
