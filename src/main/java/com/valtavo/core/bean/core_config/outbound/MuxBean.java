/*
 * Wraps the enabled flag of an outbound's mux section; a missing key leaves it false.
 */
package com.valtavo.core.bean.core_config.outbound;

import com.google.gson.annotations.SerializedName;

public class MuxBean {
    @SerializedName("enabled")
    public boolean mEnabled;

    public MuxBean() {
    }

    public boolean isEnabled() { return this.mEnabled; }

    public void setEnabled(boolean enabled) { this.mEnabled = enabled; }
}
