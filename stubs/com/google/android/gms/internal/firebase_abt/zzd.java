package com.google.android.gms.internal.firebase_abt;

/**
 * Stand-in for the extendable message base class of the protocol-buffer runtime inside old
 * firebase-abt (not served): handles the fields a message does not know.
 */
public abstract class zzd<M extends zzd<M>> extends zzj {
    /** The unknown fields a message keeps; this runtime skips them, so it stays as the message sets it. */
    protected Object zzs;

    /** Skips an unknown field; false for an end-group tag, which ends the message. */
    protected final boolean zza(zza reader, int tag) {
        return reader.skipField(tag);
    }
}
