// Stand-in for Play Billing's SkuDetails (a billing service, not rebuilt here): one product of the
// local catalog, readable by Gson.
package com.android.billingclient.api;

public class SkuDetails {
    private String sku;
    private String type;
    private String price;
    private long price_amount_micros;
    private String price_currency_code;
    private String subscription_period;
    private String free_trial_period;

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return price_amount_micros;
    }

    public String getPriceCurrencyCode() {
        return price_currency_code;
    }

    public String getSubscriptionPeriod() {
        return subscription_period;
    }

    public String getFreeTrialPeriod() {
        return free_trial_period;
    }
}
