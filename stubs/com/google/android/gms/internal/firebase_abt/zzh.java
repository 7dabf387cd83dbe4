package com.google.android.gms.internal.firebase_abt;

/**
 * Stand-in for the internal helpers of the protocol-buffer runtime inside old firebase-abt (not
 * served): the lock that guards the lazy creation of shared empty arrays.
 */
public final class zzh {
    public static final Object zzaa = new Object();

    private zzh() {
    }
}
