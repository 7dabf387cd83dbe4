/*
 * Holds the log section as three strings, which Gson maps to the access, error and loglevel keys.
 * A key missing from the JSON leaves its field null, and nothing here checks the values.
 */
package com.valtavo.core.bean.core_config;

import com.google.gson.annotations.SerializedName;

public class LogBean {
    @SerializedName("access")
    public String mAccess;
    @SerializedName("error")
    public String mError;
    @SerializedName("loglevel")
    public String mLoglevel;

    public LogBean() {
    }

    public String getAccess() { return this.mAccess; }

    public String getError() { return this.mError; }

    public String getLoglevel() { return this.mLoglevel; }

    public void setAccess(String access) { this.mAccess = access; }

    public void setError(String error) { this.mError = error; }

    public void setLoglevel(String loglevel) { this.mLoglevel = loglevel; }
}
