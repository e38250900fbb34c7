// Stand-in for the Play Store's billing service (the store is not rebuilt here). It answers unpaid: nothing is
// owned and nothing has a price until a test's own call adds it, and the purchase screen that getBuyIntent
// points at is never completed by anything.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    private static final int RESULT_OK = 0, RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    /** type + "/" + sku -> purchase data */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    /** type + "/" + sku -> price */
    private final Map<String, String> prices = new LinkedHashMap<>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** For tests only: the user owns this product. */
    public synchronized void addPurchase(String type, String sku, String purchaseToken, String orderId) throws JSONException {
        owned.put(type + "/" + sku, new JSONObject().put("productId", sku).put("purchaseToken", purchaseToken)
                .put("orderId", orderId));
    }

    /** For tests only: the store sells this product at this price. */
    public synchronized void setPrice(String type, String sku, String price) {
        prices.put(type + "/" + sku, price);
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<JSONObject> it = owned.values().iterator(); it.hasNext(); ) {
            if (it.next().optString("purchaseToken").equals(purchaseToken)) {
                it.remove();
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String price = prices.get(type + "/" + sku);
            if (price != null) {
                try {
                    // Details hold only productId, type and price. The real store also returns
                    // fields such as title and description.
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", price).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage(STORE_PACKAGE)
                .putExtra("sku", sku).putExtra("type", type);
        Bundle result = response(RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
            if (e.getKey().startsWith(type + "/")) {
                skus.add(e.getKey().substring(type.length() + 1));
                data.add(e.getValue().toString());
                // Each signature is an empty string, whereas the real store signs the purchase
                // data.
                signatures.add("");
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
