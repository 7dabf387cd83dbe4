package app.data;

import b.b.a.a.i;

import java.io.Serializable;

public class ReferrerDetails implements Serializable {
    public String referrerUrl;
    public String referrerClickTime;

    /**
     * Copies b() into referrerUrl and c() into referrerClickTime once, at construction.
     */
    public ReferrerDetails(i details) {
        referrerUrl = details.b();
        referrerClickTime = details.c();
    }
}
