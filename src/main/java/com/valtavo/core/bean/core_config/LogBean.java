package com.valtavo.core.bean.core_config;

import b.f.c.d0.c_2;

/**
 * All three strings start null, and the getters return them unchanged, so callers must handle
 * null.
 */
public class LogBean {
    @c_2("access")
    public String mAccess;
    @c_2("error")
    public String mError;
    @c_2("loglevel")
    public String mLoglevel;

    public LogBean() {
    }

    public String getAccess() { return this.mAccess; }

    public String getError() { return this.mError; }

    public String getLoglevel() { return this.mLoglevel; }

    public void setAccess(String str) { this.mAccess = str; }

    public void setError(String str) { this.mError = str; }

    public void setLoglevel(String str) { this.mLoglevel = str; }
}
