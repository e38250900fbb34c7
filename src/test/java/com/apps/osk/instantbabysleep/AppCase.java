package com.apps.osk.instantbabysleep;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.android.vending.billing.BillingServiceStandIn;
import com.apps.osk.instantbabysleep.AdsManager.AdsManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Each test starts as a new launch would: the app's static state anew, the device's part done. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected BillingServiceStandIn billing;

    @Before
    public void newLaunch() throws Exception {
        forgetMemo();
        AlarmReceiver.stopMusic();
        AdsManager.AdsEnablePermanent();
        AdsManager.setLastDurationDiff(60000);
        billing = Device.setUp();
    }

    /** Memo's file is picked once a process: a new launch picks it again. */
    protected static void forgetMemo() throws Exception {
        for (String name : new String[]{"sharedPref", "sharedEdit"}) {
            Field field = Memo.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The microphone's part: the recording that the app saves in its private folder. */
    protected static void recordedVoice(MainActivity main) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(main.getDir("INSTANT", Context.MODE_PRIVATE), "user_voice.mp4"))) {
            out.write(new byte[64]);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
