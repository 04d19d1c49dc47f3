/*
 * A plain bean holding a premium flag and a list of premium type names, with a getter and setter
 * for each; it has no logic and checks nothing.
 */
package com.dorberex.rawfooddiet.model.Request;

import java.util.List;

public class UserPremiumRequest {

    private Boolean has_premium;
    private List<String> premium_types;

    public Boolean getHas_premium() {
        return has_premium;
    }

    public void setHas_premium(Boolean has_premium) {
        this.has_premium = has_premium;
    }

    public List<String> getPremium_types() {
        return premium_types;
    }

    public void setPremium_types(List<String> premium_types) {
        this.premium_types = premium_types;
    }
}
