/*
 * Tests of in-app billing as seen from the app: purchases seeded in BillingServiceStandIn before
 * MainActivity starts, purchase results fed to onActivityResult, and a second BillingManager
 * connected by hand. That manager serves the checks on prices, purchase types, order ids and
 * consumption. Outcomes are read back from the banner's visibility, from Memo flags named by
 * string resources and from whether premium sounds play.
 */
package com.apps.osk.instantbabysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.apps.osk.instantbabysleep.InAppBilling.BillingManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class BillingTest extends AppCase {
    /**
     * A no-op action for products whose purchase callbacks these tests do not look at.
     */
    private static final Runnable NOTHING = () -> {
    };

    /**
     * The default is true, so assertFalse passes only if the flag was actually written as false.
     */
    private static boolean memo(MainActivity main, int key) {
        return Memo.Read(main.getString(key), true);
    }

    /**
     * An activity-result intent carrying response code 0 and the purchase JSON under the Play
     * billing extra names.
     */
    private static Intent purchase(String sku, String token, String order) throws Exception {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
                new JSONObject().put("productId", sku).put("purchaseToken", token).put("orderId", order).toString());
    }

    /**
     * The second argument is true only for names starting with "coins"; the consumption test
     * relies on this to make coins the only consumable product.
     */
    private BillingManager connected(MainActivity main, String... products) {
        BillingManager manager = new BillingManager(main, main);
        manager.setPackageName(main.getPackageName());
        for (String product : products)
            manager.addProduct(product, product.startsWith("coins"), NOTHING, NOTHING);
        // idle lets the service connection complete on the main looper before the manager is used.
        manager.connectGoogle(null);
        idle();
        return manager;
    }

    @Test
    public void anUnpaidUserGetsTheBannerAndNoPremium() {
        MainActivity main = startMain();

        // One bound connection is the one that MainActivity's own manager opened at start.
        assertEquals(1, shadowOf(main.getApplication()).getBoundServiceConnections().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adViewBanner).getVisibility());
        assertFalse(memo(main, R.string.MEMO_PREMIUM_INAPP));
        assertFalse(memo(main, R.string.MEMO_SUBS_INAPP));
        assertFalse(memo(main, R.string.MEMO_ADS_REMOVE_INAPP));
    }

    @Test
    public void aSubscriptionFoundAtStartMakesAPremiumUserWithoutBanner() throws Exception {
        billing.addPurchase("subs", "premium_monthly_subscribe", "token-s", "order-s");
        MainActivity main = startMain();

        assertEquals(View.GONE, main.findViewById(R.id.adViewBanner).getVisibility());
        assertTrue(memo(main, R.string.MEMO_SUBS_INAPP));
        // The womb sound is premium, so playing it proves the subscription unlocked premium.
        main.findViewById(R.id.wombId).performClick();
        assertTrue(AlarmReceiver.IsPlaying());
    }

    @Test
    public void removedAdsFoundAtStartHideTheBannerButKeepPremiumLocked() throws Exception {
        billing.addPurchase("inapp", "remove_ads", "token-r", "order-r");
        MainActivity main = startMain();

        assertEquals(View.GONE, main.findViewById(R.id.adViewBanner).getVisibility());
        assertTrue(memo(main, R.string.MEMO_ADS_REMOVE_INAPP));
        assertFalse(memo(main, R.string.MEMO_PREMIUM_INAPP));
        main.findViewById(R.id.wombId).performClick();
        // Removing ads does not unlock premium sounds: the womb tap plays nothing.
        assertFalse(AlarmReceiver.IsPlaying());
    }

    @Test
    public void aPurchaseResultRunsThatProductsAction() throws Exception {
        MainActivity main = startMain();
        // A cancelled result on request code 1001 changes nothing: the banner stays.
        main.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adViewBanner).getVisibility());

        // A successful premium_user result hides the banner, sets the premium flag and unlocks
        // premium sounds.
        main.onActivityResult(1001, Activity.RESULT_OK, purchase("premium_user", "token-p", "order-p"));
        assertEquals(View.GONE, main.findViewById(R.id.adViewBanner).getVisibility());
        assertTrue(memo(main, R.string.MEMO_PREMIUM_INAPP));
        main.findViewById(R.id.bouzoukiID).performClick();
        assertTrue(AlarmReceiver.IsPlaying());
    }

    @Test
    public void pricesAndPurchasesGoByTheProductsType() {
        billing.setPrice("inapp", "remove_ads", "1.99 EUR");
        billing.setPrice("subs", "premium_monthly_subscribe", "2.99 EUR");
        MainActivity main = startMain();
        BillingManager manager = connected(main, "remove_ads", "premium_monthly_subscribe", "premium_user");

        // Products come back in the order they were added.
        assertEquals(Arrays.asList("remove_ads", "premium_monthly_subscribe", "premium_user"), manager.ProductList());
        assertEquals("1.99 EUR", manager.getProductPrice("remove_ads"));
        assertEquals("2.99 EUR", manager.getProductPrice("premium_monthly_subscribe"));
        // An added product with no price set in BillingServiceStandIn yields null, while a product
        // never added yields an empty string.
        assertNull(manager.getProductPrice("premium_user"));
        assertEquals("", manager.getProductPrice("unknown"));

        manager.startPurchase("premium_monthly_subscribe", "premium_monthly_subscribe");
        // The purchase intent carries the product's type, here subs.
        assertEquals("subs", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("type"));

        manager.disconnectGoogle();
        // Disconnecting unbinds exactly this manager's connection.
        assertEquals(1, shadowOf(main.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void onlyConsumablePurchasesAreConsumed() throws Exception {
        billing.addPurchase("inapp", "coins", "token-c", "order-c");
        billing.addPurchase("inapp", "premium_user", "token-p", "order-p");
        MainActivity main = startMain();
        BillingManager manager = connected(main, "coins", "premium_user");
        manager.handleActivityResult(1001, Activity.RESULT_OK, purchase("coins", "token-c", "order-c"));
        manager.handleActivityResult(1001, Activity.RESULT_OK, purchase("premium_user", "token-p", "order-p"));
        assertEquals("order-c", manager.getOrderID("coins"));
        // A product with no purchase result reports NoID.
        assertEquals("NoID", manager.getOrderID("remove_ads"));

        manager.checkConsumedPurchases();
        long deadline = System.currentTimeMillis() + 5000;
        // Polls for up to 5000 ms, so the check tolerates consumption finishing after
        // checkConsumedPurchases returns.
        while (manager.checkPurchased("inapp").ownedSkus.contains("coins") && System.currentTimeMillis() < deadline)
            Thread.sleep(20);
        // Only the consumable coins purchase is gone; premium_user stays owned.
        assertEquals(Arrays.asList("premium_user"), manager.checkPurchased("inapp").ownedSkus);
    }
}
