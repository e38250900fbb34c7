/*
 * Launches the app as the launcher would and prints the main screen's visible view tree, then the
 * billing and banner state, to standard output. It finds the launcher activity through the package
 * manager and starts it. It then polls until that activity starts the next one, builds that one
 * with the same intent, runs the main looper and prints. Device.setUp runs first so the app's
 * billing bind reaches BillingServiceStandIn.
 */
package com.apps.osk.instantbabysleep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, with Robolectric as the host, and prints the main screen. Not a test:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStarter {
    /**
     * The test annotation only lets the Robolectric runner start this method; it asserts nothing.
     */
    @Test
    public void start() throws Exception {
        Device.setUp();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity matching MAIN and LAUNCHER in this package; get(0) throws if the
        // manifest declares none.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo;
        // Making the intent explicit matches what the launcher sends, so the activity receives the
        // same intent.
        launch.setClassName(info.packageName, info.name);
        Activity splash = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println("launched " + info.name);
        Intent next;
        // Polls every 100 ms with no time limit, so it waits forever if the launched activity
        // never starts another.
        while ((next = shadowOf(splash).getNextStartedActivity()) == null)
            Thread.sleep(100);
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Runs the main-thread work posted during setup before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("splash finished: " + splash.isFinishing() + "; showing " + main.getClass().getName());
        print(main.getWindow().getDecorView(), "  ");
        // The bound-connection count and the banner's visibility together show whether billing
        // connected and whether the user counts as paid.
        System.out.println("billing: " + shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size()
                + " service bound (the store stand-in); "
                + (main.findViewById(R.id.adViewBanner).getVisibility() == View.VISIBLE ? "unpaid: banner shown" : "paid: no banner"));
    }

    private static void print(View v, String indent) {
        // A hidden view is skipped with its whole subtree.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Only ids whose top byte is 0x7f, the app's own resource package, are looked up by name;
        // framework ids and generated ids get none.
        String line = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            line = (line == null ? "" : line + ": ") + "\"" + ((TextView) v).getText() + "\"";
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
            if (res > 0)
                line += " [" + v.getResources().getResourceEntryName(res) + "]";
        }
        // Views with no id name and no text print nothing.
        if (line != null)
            System.out.println(indent + v.getClass().getSimpleName() + " " + line);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), line == null ? indent : indent + "  ");
    }
}
