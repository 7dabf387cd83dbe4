/*
 * Parses a message with one string field. zza loops over values read from the reader and stores a
 * string when the value is 10. Any other value goes to the superclass. It stops at 0 or when the
 * superclass returns false.
 */
package com.google.android.gms.internal.firebase_abt;

public final class zzn extends zzd<zzn> {
    public static volatile zzn[] zzap;
    public String zzaq = "";

    public zzn() {
        this.zzs = null;
    }

    /**
     * Lazily builds one shared zero-length array using double-checked locking on zzh.zzaa over a
     * volatile field, so every caller gets the same instance.
     */
    public static zzn[] zzo() {
        if (zzap == null) {
            synchronized (zzh.zzaa) {
                if (zzap == null) {
                    zzap = new zzn[0];
                }
            }
        }
        return zzap;
    }

    @Override
    public final zzj zza(zza inputReader) {
        while (true) {
            int tag = inputReader.zzd();
            if (tag == 0) {
                return this;
            }
            if (tag != 10) {
                if (!super.zza(inputReader, tag)) {
                    return this;
                }
            } else {
                this.zzaq = inputReader.readString();
            }
        }
    }
}
