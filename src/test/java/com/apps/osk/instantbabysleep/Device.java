/*
 * Prepares what a device would provide for the app: a billing service behind the store's bind
 * intent, and audio that the shadow media player can prepare. Tests call it before each launch and
 * keep the returned BillingServiceStandIn to seed purchases and prices.
 */
package com.apps.osk.instantbabysleep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Does the device's part for the start and the tests: the store's billing service and the audio player. */
public class Device {
    public static BillingServiceStandIn setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BillingServiceStandIn billing = new BillingServiceStandIn(app);
        Intent bind = new Intent(BillingServiceStandIn.BIND_ACTION).setPackage(BillingServiceStandIn.STORE_PACKAGE);
        // Any bindService call with this intent now connects to the returned instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(BillingServiceStandIn.STORE_PACKAGE, "InAppBillingService"), billing);
        // Every media source reports a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        return billing;
    }
}
