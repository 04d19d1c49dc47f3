// Stand-in for Play Billing's BillingClient (a billing service, not rebuilt here): it connects at
// once, answers SKU details from the local catalog billing-catalog.json, and every purchase flow
// ends unpaid (USER_CANCELED, no purchases). Nothing here can make a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers are posted to the main looper, seen only once it is idled; the catalog is reread on each
 * query and no disconnect is ever reported. Unlike Play Billing, the context is ignored and build
 * accepts a missing listener.
 */
public class BillingClient {
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> catalog = new Gson().fromJson(new InputStreamReader(
                BillingClient.class.getResourceAsStream("/billing-catalog.json"), StandardCharsets.UTF_8),
                new TypeToken<List<SkuDetails>>() {}.getType());
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : catalog) {
            if (params.skus.contains(details.getSku()) && details.getType().equals(params.type)) found.add(details);
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
