/*
 * Gson TypeToken subclass carrying the generic type Set<String> for JSON parsing.
 */
package app.core.prefs;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

/**
 * json String Set.
 */
public class StringSetToken extends TypeToken<Set<String>> {
    public StringSetToken() {
    }
}
