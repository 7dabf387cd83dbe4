/*
 * Shared state for two diagnosis runs, a main one and another: a running flag for each, a shared
 * long, and getSummary. getSummary reads each run's stored JSON from preference keys "b" and "c"
 * and returns both as a two-element JSON string array.
 */
package net.peldatix;

import android.text.TextUtils;

import app.core.prefs.CommonPrefs;
import app.launcher.JsonUtils;

import com.google.gson.annotations.Expose;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class DiagnosisResults {
    public static final AtomicBoolean mainRunning = new AtomicBoolean(false);
    public static final AtomicBoolean otherRunning = new AtomicBoolean(false);
    public static final AtomicLong startTime = new AtomicLong(0L);

    public static String getSummary() {
        String main = CommonPrefs.getInstance().getString("b", null);
        String other = CommonPrefs.getInstance().getString("c", null);
        // Missing or empty entries become the text "null", so the array always has two strings,
        // e.g. ["<main json>","null"] when only the main run is stored.
        main = TextUtils.isEmpty(main) ? "null" : main;
        other = TextUtils.isEmpty(other) ? "null" : other;
        return JsonUtils.toJson(new String[]{main, other});
    }

    /** What one run found: its local-DNS section, its traceroute lines and the public IP. */
    public static class DiagnosisRequest {
        @Expose
        public String dns;
        @Expose
        public String[] traceroute;
        @Expose
        public String ip;
    }
}
