/*
 * A Play billing binder that grants every buy and remembers the last one, so the test can answer
 * in place of the store screen. getBuyIntent builds purchase JSON with a fresh order id and token.
 * paid signs that JSON and enters its token in owned, and consumePurchase removes the token again.
 * getSkuDetails answers from products, and getPurchases always reports nothing owned. A test calls
 * paid only after the manager has called getBuyIntent.
 */
package com.garnetix.engine.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test only: a Play billing binder that sells. Every buy is granted; the receipt is signed with
 * this test's own store key (a real store's receipts stay unverifiable by the server stand-in).
 */
class PaidBilling extends IInAppBillingService.Stub {

    /**
     * Generated per instance. Its public key is given to the server, so receipts from
     * paid(storeKey) verify, while another instance's key gives a receipt that does not.
     */
    final KeyPair storeKey;
    /** sku → "inapp" or "subs" */
    final Map<String, String> products = new LinkedHashMap<>();
    /** purchaseToken → purchase data, until consumed */
    final Map<String, String> owned = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * Purchase JSON of the latest getBuyIntent. paid and the tests both read it, so only one buy
     * is tracked at a time.
     */
    String lastBuy;

    PaidBilling() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        storeKey = generator.generateKeyPair();
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            // A sku matches only if it is listed with exactly the requested type, so unknown skus
            // and skus of the other type yield nothing. Each match gets a fixed $0.99 price.
            if (type.equals(products.get(sku))) {
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"$0.99\"}");
            }
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        try {
            // System.nanoTime makes the order id and the purchase token differ from buy to buy.
            lastBuy = new JSONObject().put("orderId", "GPA." + System.nanoTime()).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", "token" + System.nanoTime())
                    .toString();
        } catch (Exception e) {
            // JSONObject.put declares JSONException, so it is rethrown unchecked because this
            // binder method cannot throw it.
            throw new IllegalStateException(e);
        }
        Bundle bundle = response(0);
        // The PendingIntent only has to be startable. The test delivers the screen's result itself
        // through onActivityResult.
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String developerPayload, Bundle extraParams) {
        // The extra params are ignored, and the purchase is built the same way as a plain buy.
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    /** The store screen's answer to the last buy: paid, with the receipt signed by signer. */
    Intent paid(KeyPair signer) throws Exception {
        // The signature covers the exact JSON string that is sent as INAPP_PURCHASE_DATA, so the
        // two must stay identical.
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(signer.getPrivate());
        sig.update(lastBuy.getBytes(StandardCharsets.UTF_8));
        // The token is registered here rather than in getBuyIntent, so only a buy answered as paid
        // can be consumed.
        owned.put(new JSONObject(lastBuy).getString("purchaseToken"), lastBuy);
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", lastBuy)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(sig.sign()));
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Returns 0 for an owned token and 8 for an unknown or already consumed one, so consuming
        // the same purchase twice does not return 0.
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}
