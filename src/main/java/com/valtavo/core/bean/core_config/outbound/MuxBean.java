package com.valtavo.core.bean.core_config.outbound;

import b.f.c.d0.c_2;

/**
 * Holds one flag; a new instance reads as disabled until it is set.
 */
public class MuxBean {
    @c_2("enabled")
    public boolean mEnabled;

    public MuxBean() {
    }

    public boolean isEnabled() { return this.mEnabled; }

    public void setEnabled(boolean z) { this.mEnabled = z; }
}
