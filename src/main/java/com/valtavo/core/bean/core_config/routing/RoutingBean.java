/*
 * Gson-mapped routing section: a domain-strategy string and a list of RulesBean entries, both null
 * until set or filled by parsing.
 */
package com.valtavo.core.bean.core_config.routing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RoutingBean {

    public String getDomainStrategy() {
        return mDomainStrategy;
    }

    public ArrayList<RulesBean> getRules() {
        return mRules;
    }

    public void setDomainStrategy(String domainStrategy) {
        mDomainStrategy = domainStrategy;
    }

    public void setRules(ArrayList<RulesBean> rules) {
        mRules = rules;
    }

    @SerializedName("domainStrategy")
    public String mDomainStrategy ;
    @SerializedName("rules")
    public ArrayList<RulesBean> mRules;

}
