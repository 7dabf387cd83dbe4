package com.google.android.gms.internal.firebase_abt;

/**
 * Stand-in for the message base class of the protocol-buffer runtime inside old firebase-abt
 * (com.google.firebase:firebase-abt 15-17, not served): a message reads its fields from a zza.
 */
public abstract class zzj {
    public abstract zzj zza(zza reader);
}
