/*
 * Plays two looping sounds, a raw-resource melody on soundPlayer and a URI sound on voicePlayer,
 * with an optional one-shot alarm that stops both after a delay. The startMusic variants start
 * playback and, unless the delay is DONT_STOP_SOUND, replace any pending alarm with an
 * ELAPSED_REALTIME_WAKEUP broadcast back to this receiver. continuePlaying restarts that timer
 * without touching the players. When the broadcast arrives, onReceive releases both players,
 * cancels the alarm, clears isPlaying and runs the stored callback. All state is static, so every
 * caller shares one alarm and one pair of players.
 */
package com.apps.osk.instantbabysleep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Set together and cleared together, with the intent cleared first, so a non-null alarmIntent
     * implies a non-null alarmMgr, which continuePlaying relies on when it cancels without
     * checking alarmMgr.
     */
    private static AlarmManager alarmMgr;
    private static PendingIntent alarmIntent;
    /**
     * Either player may be null, and both may play at once; the stop methods use their nullness to
     * decide whether anything is still playing.
     */
    private static MediaPlayer soundPlayer, voicePlayer;
    private static boolean isPlaying;
    /**
     * Passed as the delay to skip scheduling an alarm, so playback runs until a stop method is
     * called.
     */
    public static final int DONT_STOP_SOUND = -1;
    /**
     * Static, so a callback set through any instance is the one a later broadcast runs, even
     * though the system creates a fresh receiver for each broadcast.
     */
    private static Runnable runnable;
    private static final String TAG = "ALARMRECEIVER";

    /**
     * Fired by the alarm scheduled in startMusic or continuePlaying; does the same teardown as
     * stopMusic and then runs the callback.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e(TAG, "stop");
        if(soundPlayer != null)
        {
            soundPlayer.release();
            soundPlayer = null;
        }
        if(voicePlayer != null)
        {
            voicePlayer.release();
            voicePlayer = null;
        }
        if(alarmMgr != null)
        {
            if(alarmIntent != null)
            {
                alarmMgr.cancel(alarmIntent);
                alarmIntent = null;
            }
            alarmMgr = null;
        }
        isPlaying = false;
        // Runs after all state is cleared, so the callback already sees IsPlaying() as false.
        if(runnable != null)
            runnable.run();
    }

    public void setAfterAlarmRunnable(Runnable runnable)
    {
        this.runnable = runnable;
    }

    /**
     * Plays a looping sound from a URI on voicePlayer. Any previous voicePlayer sound is replaced.
     */
    public static void startMusic(long miliseconds, Context context, String uri)
    {
        // The delay counts from now on the elapsed-realtime clock and wakes the device, e.g.
        // 1800000 fires 30 minutes later even if the screen is off.
        isPlaying = true;
        if(miliseconds != DONT_STOP_SOUND)
        {
            if(voicePlayer != null)
                voicePlayer.release();
            voicePlayer = null;
            if(alarmMgr != null)
            {
                if(alarmIntent != null)
                {
                    alarmMgr.cancel(alarmIntent);
                    alarmIntent = null;
                }
                alarmMgr = null;
            }

            alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            // Every schedule in this class uses the same request code and intent, so they all
            // refer to one pending broadcast and a new set replaces the earlier one.
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + miliseconds,
                    alarmIntent);
        }
        // When DONT_STOP_SOUND skips the block above, this release is what replaces a sound
        // already playing.
        if(voicePlayer != null)
            voicePlayer.release();
        voicePlayer = null;
        voicePlayer = MediaPlayer.create(context, Uri.parse(uri));
        if(voicePlayer == null)
        {
            // A file that cannot be opened plays nothing.
            stopVoice();
            return;
        }
        voicePlayer.setLooping(true);
        voicePlayer.start();
    }

    /**
     * Cancels any pending alarm and, unless the value is DONT_STOP_SOUND, schedules a new one that
     * far from now; players and isPlaying are left alone, so passing DONT_STOP_SOUND just lets
     * playback continue until stopped.
     */
    public static void continuePlaying(long defaultAutoSleepValue, Context context)
    {
        if (alarmIntent != null)
        {
            alarmMgr.cancel(alarmIntent);
            alarmIntent = null;
        }
        if(defaultAutoSleepValue != DONT_STOP_SOUND)
        {
            alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                            defaultAutoSleepValue,
                    alarmIntent);
        }
    }

    /**
     * Same as the URI variant, but plays a raw resource on soundPlayer instead of voicePlayer.
     */
    public static void startMusic(long milliseconds, Context context, int idOfResource)
    {
        isPlaying = true;
        if(milliseconds != DONT_STOP_SOUND)
        {
            if(soundPlayer != null)
                soundPlayer.release();
            soundPlayer = null;
            if(alarmMgr != null)
            {
                if(alarmIntent != null)
                {
                    alarmMgr.cancel(alarmIntent);
                    alarmIntent = null;
                }
                alarmMgr = null;
            }

            alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + milliseconds,
                    alarmIntent);
        }
        // Mirrors the URI variant: this release replaces a melody already playing when no alarm
        // was scheduled above.
        if(soundPlayer != null)
            soundPlayer.release();
        soundPlayer = null;
        soundPlayer = MediaPlayer.create(context, idOfResource);
        soundPlayer.setLooping(true);
        soundPlayer.start();
    }

    /**
     * Because the alarm block is skipped, an alarm left pending by an earlier call stays
     * scheduled.
     */
    public static void startMusic(Context context, int idOfResource) //without setting autosleep
    {
        startMusic(DONT_STOP_SOUND, context, idOfResource);
    }

    /**
     * Same teardown as onReceive, but the stored callback is not run.
     */
    public static void stopMusic()
    {
        isPlaying = false;
        if(soundPlayer != null)
            soundPlayer.release();
        soundPlayer = null;
        if(voicePlayer != null)
            voicePlayer.release();
        voicePlayer = null;
        if(alarmMgr != null)
        {
            if(alarmIntent != null)
            {
                alarmMgr.cancel(alarmIntent);
                alarmIntent = null;
            }
            alarmMgr = null;
        }
    }

    /**
     * Stops only soundPlayer. The alarm and isPlaying stay unchanged while voicePlayer is still
     * playing.
     */
    public static void stopSound()   // not voice but full melody
    {
        if(soundPlayer != null)
            soundPlayer.release();
        soundPlayer = null;
        if(voicePlayer == null)
        {
            isPlaying = false;
            if(alarmMgr != null)
            {
                if(alarmIntent != null)
                {
                    alarmMgr.cancel(alarmIntent);
                    alarmIntent = null;
                }
                alarmMgr = null;
            }
        }
    }

    /**
     * Stops only voicePlayer. The alarm and isPlaying stay unchanged while soundPlayer is still
     * playing.
     */
    public static void stopVoice() //for voice
    {
        if(voicePlayer != null)
            voicePlayer.release();
        voicePlayer = null;

        if(soundPlayer == null)
        {
            isPlaying = false;
            if(alarmMgr != null)
            {
                if(alarmIntent != null)
                {
                    alarmMgr.cancel(alarmIntent);
                    alarmIntent = null;
                }
                alarmMgr = null;
            }
        }
    }

    /**
     * Reports the flag kept by the start and stop methods rather than asking either MediaPlayer.
     */
    public static boolean IsPlaying()
    {
        return isPlaying;
    }
}
