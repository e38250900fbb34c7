/*
 * Tests of the sound buttons, premium gating, the sleep timer, the stop button and screen
 * recreation, driven by clicks on MainActivity. Results are read from AlarmReceiver.IsPlaying, the
 * drawable each button shows and the alarms that the shadow AlarmManager holds. A selected sound
 * shows the _sel variant of its icon, and the other buttons go back to their plain icons.
 */
package com.apps.osk.instantbabysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PlayerTest extends AppCase {
    @Test
    public void aFreeSoundPlaysSwitchesAndStopsOnASecondTap() {
        MainActivity main = startMain();
        ImageButton dryer = main.findViewById(R.id.hairDryId), car = main.findViewById(R.id.carId);

        // The first tap plays the sound and selects its icon.
        dryer.performClick();
        assertTrue(AlarmReceiver.IsPlaying());
        assertEquals(R.drawable.hair_dryer_icon_sel, shown(dryer));

        // Tapping another sound switches to it; the previous icon is deselected.
        car.performClick();
        assertTrue(AlarmReceiver.IsPlaying());
        assertEquals(R.drawable.car_icon_sel, shown(car));
        assertEquals(R.drawable.hair_dryer_icon, shown(dryer));

        // A second tap on the playing sound stops it.
        car.performClick();
        assertFalse(AlarmReceiver.IsPlaying());
        assertEquals(R.drawable.car_icon, shown(car));
    }

    @Test
    public void aPremiumSoundStopsAndOffersPremiumToAFreeUser() {
        MainActivity main = startMain();
        main.findViewById(R.id.hairDryId).performClick();
        ImageButton womb = main.findViewById(R.id.wombId);

        // A free user's premium tap stops the hair dryer that was playing and plays nothing in its
        // place.
        womb.performClick();
        assertFalse(AlarmReceiver.IsPlaying());
        assertEquals(R.drawable.fetus_star_icon, shown(womb));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("PREMIUM USER"));

        // Accepting the offer opens the dialog holding the purchase list; idle lets it appear.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.purchaseListID));
    }

    @Test
    public void aPremiumUserPlaysThePremiumSounds() throws Exception {
        billing.addPurchase("inapp", "premium_user", "token-1", "order-1");
        MainActivity main = startMain();
        ImageButton bouzouki = main.findViewById(R.id.bouzoukiID);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every player created after this point, so get(0) is the player created by the
        // tap below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        bouzouki.performClick();
        assertTrue(AlarmReceiver.IsPlaying());
        assertEquals(R.raw.bouzouki_sound, players.get(0).getSourceResId());
        assertEquals(R.drawable.bouzouki_star_icon_sel, shown(bouzouki));
        // A premium user gets no offer dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theSleepTimerArmsCountsDownAndStopsTheSound() throws Exception {
        MainActivity main = startMain();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ImageButton dryer = main.findViewById(R.id.hairDryId);
        TextView min30 = main.findViewById(R.id.min30_id), minutes = main.findViewById(R.id.minute_id);

        min30.performClick();
        assertEquals(R.drawable.count_down_middle_selected, shadowOf(min30.getBackground()).getCreatedFromResId());
        assertEquals("30", minutes.getText().toString());
        dryer.performClick();
        // Choosing 30 minutes first and a sound afterwards arms the alarm at the moment of the
        // tap.
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        main.findViewById(R.id.min15_id).performClick();
        // Choosing 15 minutes replaces the alarm rather than adding a second one.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 15 * 60000, alarm.triggerAtTime);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        // Both the shadow clock and real time move, then idle runs the queued countdown work.
        Thread.sleep(1100);
        idle();
        // Worked numbers: 15 minutes less 61 seconds leaves 13 minutes 59 seconds.
        assertEquals("13", minutes.getText().toString());
        assertEquals("59", ((TextView) main.findViewById(R.id.second_id)).getText().toString());

        // Sending the alarm's PendingIntent runs what the alarm would run when it fires.
        alarm.operation.send();
        idle();
        assertFalse(AlarmReceiver.IsPlaying());
        assertEquals(R.drawable.hair_dryer_icon, shown(dryer));
        dryer.performClick();
        // After the alarm the button is not left selected, so a single tap plays again.
        assertTrue("one tap plays again after the alarm", AlarmReceiver.IsPlaying());

        main.findViewById(R.id.minInf_id).performClick();
        // The unlimited choice cancels the alarm but keeps the sound playing.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(AlarmReceiver.IsPlaying());
    }

    @Test
    public void stopStopsEverySoundAndClearsTheSelection() throws Exception {
        MainActivity main = startMain();
        // A recorded file must exist for the voice button to play.
        recordedVoice(main);
        ImageButton dryer = main.findViewById(R.id.hairDryId), voice = main.findViewById(R.id.playRecordId);
        dryer.performClick();
        voice.performClick();

        main.findViewById(R.id.play_stop_id).performClick();
        assertFalse(AlarmReceiver.IsPlaying());
        assertEquals(R.drawable.hair_dryer_icon, shown(dryer));
        // Stop deselects both the sound and the voice button.
        assertEquals(R.drawable.mic_icon_play, shown(voice));

        voice.performClick();
        assertTrue("one tap plays the voice again after stop", AlarmReceiver.IsPlaying());
        main.findViewById(R.id.play_stop_id).performClick();
        dryer.performClick();
        assertTrue("one tap plays the sound again after stop", AlarmReceiver.IsPlaying());
    }

    @Test
    public void aClosedScreensTimerLeavesTheNextScreensSoundPlaying() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        app.get().findViewById(R.id.min15_id).performClick();
        // The first screen's 15-minute timer is left behind by the recreation.
        app.recreate();
        idle();
        app.get().findViewById(R.id.carId).performClick();
        // Twenty 100 ms steps, each followed by idle, give any timer work from the old screen two
        // seconds to run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            idle();
        }
        // The new screen's sound must still be playing.
        assertTrue(AlarmReceiver.IsPlaying());
    }
}
