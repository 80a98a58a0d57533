/*
 * Sells the "remove_ads" one-time product through Play Billing. showUnlockDialog logs the offer
 * and asks; on confirm, buy connects, looks up the product's details and launches the purchase
 * flow, with a toast if any step fails. Play reports the outcome to onPurchasesUpdated, which
 * acknowledges new purchases and turns on the ad-free state in AppConfig, Prefs and the ad
 * settings. billingClient is built in onCreate, so the dialog must not be shown before then.
 */
package com.we.vpn.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ralveren.adsdk.settings.AdSettings;
import com.sleepmate.calm.meditation.R;
import com.we.vpn.app.util.Analytics;
import com.we.vpn.app.util.AppConfig;
import com.we.vpn.app.util.Prefs;

import java.util.Collections;
import java.util.List;

/**
 * Offers the one-time purchase that removes ads, through Play Billing.
 */
public class UnlockActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private static final String SKU = "remove_ads";

    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the purchase listener, so every purchase result comes back to
        // onPurchasesUpdated rather than to buy.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
    }

    public void showUnlockDialog(String from, String label) {
        // from and label are joined with one space into a single label value.
        Analytics.logEvent("unlockShow", from + " " + label);
        new AlertDialog.Builder(this)
                .setTitle(R.string.unlock_title)
                .setMessage(R.string.unlock_msg)
                .setPositiveButton(R.string.unlock_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buy();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void buy() {
        // Each purchase attempt opens a connection first; the product lookup only runs once setup
        // reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    unavailable();
                    return;
                }
                // Asks only for the one in-app SKU, so at most that product's details come back.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(SKU))
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                        // A null or empty list means the store knows no such product; it is
                        // reported the same way as a failed request.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
                            unavailable();
                            return;
                        }
                        // details.get(0) is the single requested product. The result of this flow
                        // arrives in onPurchasesUpdated, not here.
                        billingClient.launchBillingFlow(UnlockActivity.this,
                                BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                    }
                });
            }

            // Nothing is done on a lost connection; a later buy calls startConnection again.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void unavailable() {
        // Billing callbacks can arrive off the main thread, so the toast is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnlockActivity.this, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Cancels, errors and a null list leave the ad-free state unchanged.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending or unspecified purchases are skipped until they complete.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // Only unacknowledged purchases are acknowledged; the response is ignored, so the
            // ad-free state is granted whatever it says.
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                    }
                });
            }
            // Any one completed purchase turns on the ad-free state in memory, in Prefs under
            // "isVIP", and in the ad settings; several purchases only set the same values again.
            AppConfig.isVIP = true;
            Prefs.put("isVIP", true);
            Prefs.put("firstPurchase", true);
            AdSettings.getInstance(this).setAdFree(true);
        }
    }
}
