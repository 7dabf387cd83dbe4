/*
 * Gson model for two strings stored under keys "a" and "b", whose equality and hash depend only on
 * the first string.
 */
package app.data;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StringPair {
    @Expose
    @SerializedName("a")
    public String first;
    @Expose
    @SerializedName("b")
    public String second;

    public StringPair() {

    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof StringPair) {
            StringPair other = (StringPair) obj;
            // A null or empty first matches only another null or empty first, so new
            // StringPair(null) equals new StringPair(""); second is never compared.
            if (TextUtils.isEmpty(other.first)) {
                return TextUtils.isEmpty(first);
            }
            return other.first.equals(first);
        }
        // Any argument that is not a StringPair, null included, reaches Object.equals and so
        // compares unequal.
        return super.equals(obj);
    }

    /**
     * Follows equals: only first counts, and a null or empty first hashes as 0.
     */
    @Override
    public int hashCode() {
        return TextUtils.isEmpty(first) ? 0 : first.hashCode();
    }

    public StringPair(String first) {
        this.first = first;
    }

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
