package com.google.android.gms.internal.firebase_abt;

/**
 * Stand-in for the wire-format helpers of the protocol-buffer runtime inside old firebase-abt (not
 * served).
 */
public final class zzm {

    private zzm() {
    }

    /**
     * How many fields with the tag just read follow one another from here, the one at hand included.
     * The reader is left where it was.
     */
    public static int zzb(zza reader) {
        int tag = reader.lastTag();
        int start = reader.position();
        int count = 1;
        reader.skipField(tag);
        while (reader.zzd() == tag) {
            reader.skipField(tag);
            count++;
        }
        reader.rewind(start, tag);
        return count;
    }
}
