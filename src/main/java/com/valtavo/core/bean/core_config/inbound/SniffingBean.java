/*
 * Holds an inbound's sniffing options: an enabled flag and a destOverride string list. The flag is
 * a primitive and defaults to false when the key is absent, while the list stays null.
 */
package com.valtavo.core.bean.core_config.inbound;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SniffingBean {
    @SerializedName("destOverride")
    public List<String> mDestOverride;
    @SerializedName("enabled")
    public boolean mEnabled;

    public SniffingBean() {
    }

    public List<String> getDestOverride() { return this.mDestOverride; }

    public boolean isEnabled() { return this.mEnabled; }

    public void setDestOverride(List<String> destOverride) { this.mDestOverride = destOverride; }

    public void setEnabled(boolean enabled) { this.mEnabled = enabled; }
}
