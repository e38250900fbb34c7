/*
 * Robolectric tests of the splash screen. The first test builds the splash and checks its fade-in
 * animation and its title font. It then polls in real time until the splash has started
 * MainActivity and is finishing. Last, it builds MainActivity from that same intent and checks the
 * images its buttons first show. The second test leaves the splash at once and checks that nothing
 * is started later.
 */
package com.apps.osk.instantbabysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

public class SplashScreenTest extends AppCase {
    @Test
    public void fadesInWithTheFontThenHandsOverToMainActivity() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        LinearLayout layout = splash.findViewById(R.id.lin_lay);
        assertTrue(layout.getAnimation() instanceof AlphaAnimation);
        TextView title = (TextView) layout.getChildAt(0);
        // Shadow.extract gives Robolectric's legacy typeface shadow, whose font description
        // records the asset path the typeface was created from.
        ShadowLegacyTypeface font = Shadow.extract(title.getTypeface());
        assertEquals("fonts/DejaVuSans.ttf", font.getFontDescription().getFamilyName());

        Intent next;
        // The handover happens after a real delay, so both waits poll every 50 ms against one
        // shared 10 second deadline. If the deadline passes, next stays null and the assertion
        // below fails with a NullPointerException rather than a readable message.
        long deadline = System.currentTimeMillis() + 10000;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline)
            Thread.sleep(50);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Finishing can come after the start is recorded, so this waits separately, still under
        // the same deadline.
        while (!splash.isFinishing() && System.currentTimeMillis() < deadline)
            Thread.sleep(50);
        assertTrue(splash.isFinishing());

        // Passing next gives MainActivity exactly the intent the splash sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(R.drawable.hair_dryer_icon, shown((ImageButton) main.findViewById(R.id.hairDryId)));
        assertEquals(R.drawable.stop, shown((ImageButton) main.findViewById(R.id.play_stop_id)));
    }

    @Test
    public void leavingTheSplashBeforeItsDelayOpensNoMainScreen() throws Exception {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // The 2 second real sleep gives a delayed start time to fire, in case leaving the splash
        // did not cancel it.
        Thread.sleep(2000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
