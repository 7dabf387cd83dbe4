/*
 * Gson-mapped policy section that maps level-name keys to LevelBean limits, plus an untyped system
 * value.
 */
package com.valtavo.core.bean.core_config.policy;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PolicyBean {
    public Map<String,LevelBean> getLevels() {
        return Levels;
    }

    public Object getSystem() {
        return mSystem;
    }

    public void setLevels(Map<String,LevelBean> levels) {
        Levels = levels;
    }

    public void setSystem(Object system) {
        mSystem = system;
    }

    /**
     * No initializer, so this is null until set or parsed; callers must check it before iterating.
     */
    @SerializedName("levels")
    public Map<String,LevelBean> Levels;

    @SerializedName("system")
    public Object mSystem = null;

}
