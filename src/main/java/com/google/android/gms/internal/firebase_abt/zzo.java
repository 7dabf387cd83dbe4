/*
 * Parses a message into seven scalar fields and a growing zzn array. zza reads values in a loop,
 * and each known value fills one field. Five values have their string skipped, and unknown values
 * go to the superclass. A 0, or a false result from the superclass, ends parsing and returns the
 * object itself.
 */
package com.google.android.gms.internal.firebase_abt;

public final class zzo extends zzd<zzo> {
    public String zzaq = "";
    /**
     * Starts as the shared empty array from zzn.zzo(). Case 106 always assigns a new array rather
     * than writing into it, so the shared instance is never changed.
     */
    public zzn[] zzbb = zzn.zzo();
    public String zzar = "";
    public long zzas = 0;
    public String zzat = "";
    public long zzau = 0;
    public long zzav = 0;
    public int zzc = 0;

    public zzo() {
        this.zzs = null;
    }

    @Override
    public final zzj zza(zza inputReader) {
        while (true) {
            int tag = inputReader.zzd();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.zzaq = inputReader.readString();
                    break;
                case 18:
                    this.zzar = inputReader.readString();
                    break;
                case 24:
                    this.zzas = inputReader.zze();
                    break;
                case 34:
                    this.zzat = inputReader.readString();
                    break;
                case 40:
                    this.zzau = inputReader.zze();
                    break;
                case 48:
                    this.zzav = inputReader.zze();
                    break;
                case 58:
                case 66:
                case 74:
                case 82:
                case 90:
                    // these string fields are read and discarded
                    inputReader.readString();
                    break;
                case 96:
                    this.zzc = inputReader.zzg();
                    break;
                case 106:
                    // repeated entries: grow the array and read each new element
                    int count = zzm.zzb(inputReader);
                    zzn[] items = this.zzbb;
                    int length = items == null ? 0 : items.length;
                    zzn[] newItems = new zzn[count + length];
                    if (length != 0) {
                        System.arraycopy(this.zzbb, 0, newItems, 0, length);
                    }
                    // A zzd() read follows every element except the last, consuming the value that
                    // comes before the next element. The last element skips that read, so the
                    // outer loop's own zzd() call sees the next value.
                    while (length < newItems.length - 1) {
                        newItems[length] = new zzn();
                        inputReader.zza(newItems[length]);
                        inputReader.zzd();
                        length++;
                    }
                    newItems[length] = new zzn();
                    inputReader.zza(newItems[length]);
                    this.zzbb = newItems;
                    break;
                default:
                    // A false result ends parsing early but keeps every field read so far.
                    if (!super.zza(inputReader, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
