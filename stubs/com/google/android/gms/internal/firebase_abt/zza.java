package com.google.android.gms.internal.firebase_abt;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the input reader of the protocol-buffer runtime inside old firebase-abt (not served):
 * reads protocol-buffer wire format from a byte array. Malformed data throws IllegalArgumentException.
 */
public final class zza {
    private final byte[] buffer;
    private int position;
    private int limit;
    private int lastTag;

    public zza(byte[] data) {
        this.buffer = data;
        this.limit = data.length;
    }

    /** Reads a field's tag; 0 at the end of the data, or of the message being read. */
    public int zzd() {
        if (position == limit) {
            lastTag = 0;
            return 0;
        }
        lastTag = (int) readVarint();
        if (lastTag == 0) {
            throw new IllegalArgumentException("Protocol message contained an invalid tag (zero).");
        }
        return lastTag;
    }

    public String readString() {
        int size = (int) readVarint();
        require(size);
        String value = new String(buffer, position, size, StandardCharsets.UTF_8);
        position += size;
        return value;
    }

    /** Reads an int64 field. */
    public long zze() {
        return readVarint();
    }

    /** Reads an int32 field. */
    public int zzg() {
        return (int) readVarint();
    }

    /** Reads an embedded message into message. */
    public void zza(zzj message) {
        int length = (int) readVarint();
        require(length);
        int outerLimit = limit;
        limit = position + length;
        message.zza(this);
        if (lastTag != 0) {
            throw new IllegalArgumentException("Protocol message end-group tag did not match expected tag.");
        }
        limit = outerLimit;
    }

    int lastTag() {
        return lastTag;
    }

    int position() {
        return position;
    }

    void rewind(int position, int tag) {
        this.position = position;
        this.lastTag = tag;
    }

    /** Skips the field whose tag was just read; false when the tag ends a group. */
    boolean skipField(int tag) {
        switch (tag & 7) {
            case 0:
                readVarint();
                return true;
            case 1:
                skip(8);
                return true;
            case 2:
                skip((int) readVarint());
                return true;
            case 3:
                int field;
                do {
                    field = zzd();
                } while (field != 0 && skipField(field));
                if (lastTag != ((tag >>> 3) << 3 | 4)) {
                    throw new IllegalArgumentException("Protocol message end-group tag did not match expected tag.");
                }
                return true;
            case 4:
                return false;
            case 5:
                skip(4);
                return true;
            default:
                throw new IllegalArgumentException("Protocol message tag had invalid wire type.");
        }
    }

    private void skip(int size) {
        require(size);
        position += size;
    }

    private void require(int size) {
        if (size < 0 || limit - position < size) {
            throw new IllegalArgumentException("Truncated protocol message.");
        }
    }

    private long readVarint() {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            require(1);
            byte b = buffer[position++];
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IllegalArgumentException("Protocol message contained a malformed varint.");
    }
}
