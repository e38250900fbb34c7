/*
 * Checks that a sound left playing under a timer comes back on a new launch until its stop time.
 * leave() ends the screen and the per-process state (the music and Memo's cached file), then moves
 * the clock on. The test plays the rattle with a 30-minute timer, leaves for 5 minutes and expects
 * the sound and the same alarm time back. It then leaves for 26 more minutes and expects silence.
 */
package com.apps.osk.instantbabysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class ComeBackTest extends AppCase {
    /** The app is paused and its process ends; time passes. */
    private static void leave(ActivityController<MainActivity> app, int minutes) throws Exception {
        app.pause().stop().destroy();
        AlarmReceiver.stopMusic();
        // A new launch must read Memo's file again rather than reuse the cached one.
        forgetMemo();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
    }

    @Test
    public void comingBackRestoresThePlayingSoundUntilItsStopTime() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        app.get().findViewById(R.id.min30_id).performClick();
        app.get().findViewById(R.id.rattleId).performClick();
        // The stop time is taken right after the tap, when the app set the alarm.
        long stopAt = SystemClock.elapsedRealtime() + 30 * 60000;
        leave(app, 5);

        app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(AlarmReceiver.IsPlaying());
        assertEquals(R.drawable.rattle_icon_sel, shown((ImageButton) app.get().findViewById(R.id.rattleId)));
        AlarmManager alarms = (AlarmManager) app.get().getSystemService(Context.ALARM_SERVICE);
        assertEquals(stopAt, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        // 5 plus 26 is 31 minutes, past the 30-minute stop time.
        leave(app, 26);

        app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(AlarmReceiver.IsPlaying());
        assertEquals(R.drawable.rattle_icon, shown((ImageButton) app.get().findViewById(R.id.rattleId)));
    }
}
