/*
 * Wraps the Google Play in-app billing service (API version 3). The caller registers products,
 * binds the service, and then starts purchases and reads prices and ownership. Binding in
 * connectGoogle leads to the connection callback. The callback sets mService, starts a background
 * pass that consumes stored purchase tokens, fetches prices, and finally runs the caller's
 * runnable. Purchases go out through startPurchase and come back through handleActivityResult
 * under request code 1001, which stores the token and order ID in the "billing.manager"
 * preferences and fires the product's callbacks. packageName must be set before any service call,
 * since each call passes it.
 */
package com.apps.osk.instantbabysleep.InAppBilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    private String packageName;
    public IInAppBillingService mService;

    /**
     * Product IDs in registration order, duplicates included; both price queries pass this list as
     * ITEM_ID_LIST.
     */
    private ArrayList<String> productList = new ArrayList<>();
    /**
     * Holds one entry per addProduct call, parallel to productList; every lookup scans it in order
     * and matches by productName.
     */
    private ArrayList<ProductInfo> productInfoList = new ArrayList<>();
    private Context mContext;
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Set by connectGoogle and run at the end of onServiceConnected, after prices have been
     * requested.
     */
    private Runnable onConnectRunnable;

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing this makes disconnectGoogle skip unbinding, and service calls then fall
            // into their catch blocks until the next connection.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);

            // The consume pass runs on its own thread, so it does not hold up the price query that
            // follows.
            checkConsumedPurchases();

            queryProducts();

            // Runs only after queryProducts has returned, so the runnable can read getProductPrice
            // results when the query succeeded.
            if (onConnectRunnable != null) {
                onConnectRunnable.run();
            }

        }
    };

    public BillingManager(Context context, Activity activity) {
        mContext = context;
        mFragment = null;
        mActivity = activity;
    }
    public BillingManager(Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
        mActivity = null;
    }

    /**
     * Returns at once; the service is usable only after onServiceConnected fires, and any
     * exception from binding is printed and swallowed.
     */
    public void connectGoogle(Runnable onConnect) {
        try {
            onConnectRunnable = onConnect;

            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Restricting the intent to the Play Store package makes the bind resolve only to its
            // billing service.
            serviceIntent.setPackage("com.android.vending");
            mContext.bindService(serviceIntent, mServiceConn,
                    Context.BIND_AUTO_CREATE);

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    public void disconnectGoogle() {
        // mService is non-null only between onServiceConnected and onServiceDisconnected, so a
        // manager that never connected is not unbound.
        if (mService != null) {
            mContext.unbindService(mServiceConn);
        }
    }

    /**
     * Consumes, on a background thread, the stored purchase token of each consumable product,
     * meaning the tokens that productPurchased saved.
     */
    public void checkConsumedPurchases() {

        Thread o = new Thread() {
            @Override
            public void run() {
                int count = 0;
                // Polls once a second for the binding; ++count ends the loop after nine sleeps
                // (count 1 through 9), so it gives up after about nine seconds.
                while (mService == null && ++count < 10) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }

                if (mService != null) {
                    for (int x = 0; x < productInfoList.size(); x++) {
                        ProductInfo pi = productInfoList.get(x);
                        // "no" marks "no pending token", both as the default and as the value
                        // written after consumption.
                        String token = getPrefString(pi.productName + "_token_", "no");

                        if (!token.equals("no") && pi.consumable) {
                            try {
                                int response = mService.consumePurchase(3, packageName, token);
                                // A -1 result moves the token to the _token_temp key and resets
                                // the main key to "no", so the next pass skips it. Other codes
                                // leave the token for the next pass, and exceptions are ignored.
                                if (response == -1) {
                                    setPrefString(pi.productName + "_token_temp", token);
                                    setPrefString(pi.productName + "_token_", "no");
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        };
        o.start();

    }

    /**
     * Products added after a successful queryProducts never get a price, because later queries
     * return early. type starts as "inapp" until a query reports otherwise.
     */
    public void addProduct(String productName, boolean consumable, Runnable onProductPurchased, Runnable onPurchaseCancelled) {

        productList.add(productName);

        ProductInfo pi = new ProductInfo();
        pi.productName = productName;
        pi.consumable = consumable;
        pi.onPurchased = onProductPurchased;
        pi.onCancelled = onPurchaseCancelled;
        pi.type = "inapp";

        productInfoList.add(pi);
    }

    /**
     * Matches every entry with this ID, so for a product added twice the token is stored twice and
     * both onPurchased runnables run.
     */
    private void productPurchased(String productID, String purchaseToken, String orderID) {
        for (int x = 0; x < productInfoList.size(); x++) {
            ProductInfo pi = productInfoList.get(x);
            if (pi.productName.equals(productID)) {
                setPrefString(productID + "_token_", purchaseToken);
                setPrefString(productID + "_orderID", orderID);
                pi.onPurchased.run();
            }
        }
    }

    /**
     * Returns a new list of names in addProduct order; changing it does not affect the manager.
     */
    public List<String> ProductList(){
        List<String > IAPProductList = new ArrayList<>();
        for(ProductInfo product: productInfoList){
            IAPProductList.add(product.productName);
        }
        return IAPProductList;
    }

    /**
     * The result intent names no product, so a cancel runs the onCancelled of every registered
     * product.
     */
    private void productCancelled() {
        for (int x = 0; x < productInfoList.size(); x++) {
            ProductInfo pi = productInfoList.get(x);
            pi.onCancelled.run();
        }
    }


    /**
     * Set after the first successful query, so later calls return true without contacting the
     * service.
     */
    private boolean productsQueried = false;
    public void setPackageName(String pkgName) {
        packageName = pkgName;
    }

    /**
     * Also records which query (inapp or subs) found the product; startPurchase later uses that as
     * the purchase type.
     */
    private void setProductPrice(String productName, String price, String type) {
        for (int x = 0; x < productInfoList.size(); x++) {
            ProductInfo pi = productInfoList.get(x);
            if (pi.productName.equals(productName)) {
                pi.price = price;
                pi.type = type;
                productInfoList.set(x, pi);
            }

        }
    }

    /**
     * Returns null for a registered product whose price was never filled in, and the empty string
     * for an unknown name.
     */
    public String getProductPrice(String productName) {
        for (int x = 0; x < productInfoList.size(); x++) {
            ProductInfo pi = productInfoList.get(x);
            if (pi.productName.equals(productName)) {
                return pi.price;
            }
        }
        return "";
    }

    /**
     * Asks for details of all registered IDs twice, first as one-time products and then as
     * subscriptions, with the same list. Example: if "x" appears in both responses, its type ends
     * as "subs" because the subs pass runs second. If only the inapp call returns 0, the method
     * still succeeds. A null mService or malformed JSON lands in the catch, returns false and
     * leaves productsQueried false, so a later call tries again.
     */
    public boolean queryProducts() {
        if (productsQueried)
            return true;

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", productList);

        try {
            Bundle skuDetails = mService.getSkuDetails(3, packageName, "inapp", querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");


                for (int i = 0; i < responseList.size(); ++i) {
                    String thisResponse = responseList.get(i);

                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");

                    setProductPrice(sku, price, "inapp");

                }

            }

            Bundle skuDetails2 = mService.getSkuDetails(3, packageName, "subs", querySkus);

            int response2 = skuDetails2.getInt("RESPONSE_CODE");
            if (response2 == 0) {
                ArrayList<String> responseList2
                        = skuDetails2.getStringArrayList("DETAILS_LIST");


                for (int i = 0; i < responseList2.size(); ++i) {
                    String thisResponse = responseList2.get(i);

                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");

                    setProductPrice(sku, price, "subs");

                }

            }

            // Fails only when neither query returned code 0.
            if (response != 0 && response2 != 0)
                return false;

            productsQueried = true;
            return true;


        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false on every path; the outcome arrives later through handleActivityResult. The
     * type falls back to "inapp" for a name that was never added.
     */
    public boolean startPurchase(String productName, String uniqueID) {
        try {
            String type = "inapp";

            for (ProductInfo pi : productInfoList) {
                if (pi.productName.equals(productName)) {
                    type = pi.type;
                    break;
                }
            }

            Bundle buyIntentBundle = mService.getBuyIntent(3, packageName,
                    productName, type, uniqueID);

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Each constructor leaves the other target null, so only one branch applies. Request
            // code 1001 must match the check in handleActivityResult.
            if (mFragment != null) {
                mFragment.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0), buyIntentBundle);
            } else if (mActivity != null) {
                mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            }

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Must be forwarded from the host's onActivityResult; other request codes are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {

            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The purchase JSON supplies the product ID, token and order ID that
                    // productPurchased stores; a parse failure is printed and no callback runs.
                    JSONObject jo = new JSONObject(purchaseData);
                    String productID = jo.getString("productId");
                    String purchaseToken = jo.getString("purchaseToken");
                    String orderID = jo.getString("orderId");

                    productPurchased(productID, purchaseToken, orderID);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                productCancelled();
            }
        }
    }


    public class PurchasedResult {
        public ArrayList<String> ownedSkus;
        public ArrayList<String> purchaseDataList;
        public ArrayList<String> signatureList;
        public String continuationToken;
    }

    /**
     * Fetches the first page of owned items of the given type (null continuation token). On a
     * non-zero code or an exception all of the result's fields stay null, so callers must check
     * ownedSkus before use.
     */
    public PurchasedResult checkPurchased(String type) {
        PurchasedResult pr = new PurchasedResult();

        try {
            Bundle ownedItems = mService.getPurchases(3, packageName, type, null);

            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                pr.ownedSkus = ownedSkus;
                pr.continuationToken = continuationToken;
                pr.purchaseDataList = purchaseDataList;
                pr.signatureList = signatureList;
            }

        } catch (Exception e) {
        }

        return pr;

    }

    private void setPrefString(String key, String value) {
        // All keys share the private "billing.manager" preferences file; commit writes
        // synchronously.
        mContext.getSharedPreferences("billing.manager", 0).edit().putString(key, value).commit();
    }

    private String getPrefString(String key, String defValue) {
        String s = mContext.getSharedPreferences("billing.manager", 0).getString(key, defValue);
        return s;

    }
    /**
     * Reads the order ID saved by productPurchased, or "NoID" when the product was never bought
     * through this manager.
     */
    public String getOrderID(String productID){
        String s = mContext.getSharedPreferences("billing.manager", 0).getString(productID+"_orderID", "NoID");
        return s;
    }

    /**
     * Mutable per-product record: addProduct sets the name, flag and callbacks, and
     * setProductPrice fills price and type.
     */
    public class ProductInfo {
        public String productName;
        public String type;
        public boolean consumable;
        public Runnable onPurchased;
        public Runnable onCancelled;
        public String price;
    }
}
