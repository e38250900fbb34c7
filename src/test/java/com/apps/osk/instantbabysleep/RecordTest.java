/*
 * Tests of the recording flow: the confirmation dialogs, the permission requests (code 5 for
 * storage, 85 for the microphone), the progress bar, stopping, playing the recorded file and
 * recordings that fail. UnreadyMicrophone replaces MediaRecorder's start and stop in one test so
 * the failures can be forced. The tests write the recorded file themselves with recordedVoice.
 */
package com.apps.osk.instantbabysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.support.v7.app.AlertDialog;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

public class RecordTest extends AppCase {
    /**
     * Fails if the latest dialog shows a different message, then confirms it; idle runs what the
     * confirmation queued.
     */
    private static void answerYes(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void recordingStopsTheSoundAsksPermissionsCountsSecondsAndStopsOnATap() throws Exception {
        MainActivity main = startMain();
        ShadowActivity screen = shadowOf(main);
        ImageButton record = main.findViewById(R.id.record_im_id);
        ProgressBar progress = main.findViewById(R.id.progressBar);
        main.findViewById(R.id.hairDryId).performClick();

        record.performClick();
        // The stop warning comes first because a sound is playing; confirming it stops the sound.
        answerYes(R.string.STOP_PLAYING_WARNING);
        assertFalse(AlarmReceiver.IsPlaying());
        answerYes(R.string.SAVE_RECORDINGS_WARNING);
        // Confirming the save warning asks for storage with code 5.
        assertEquals(5, screen.getLastRequestedPermission().requestCode);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(5, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted storage answer leads to the microphone request, code 85; recording has not
        // started yet.
        assertEquals(85, screen.getLastRequestedPermission().requestCode);
        assertEquals(R.drawable.mic_icon, shown(record));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(85, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted microphone starts the recording.
        assertEquals(R.drawable.mic_icon_rec, shown(record));
        Thread.sleep(2100);
        idle();
        // About two seconds of recording must move the progress past 0.
        assertTrue(progress.getProgress() >= 1);

        record.performClick();
        assertEquals(R.drawable.mic_icon, shown(record));
        // A tap while recording stops it and resets the progress to 0.
        assertEquals(0, progress.getProgress());
    }

    @Test
    public void theRecordedVoicePlaysLoopingAndStopsOnASecondTap() throws Exception {
        MainActivity main = startMain();
        ImageButton playRecord = main.findViewById(R.id.playRecordId);

        playRecord.performClick();
        assertFalse("nothing recorded yet", AlarmReceiver.IsPlaying());
        // With no file written, the tap plays nothing and the icon stays unchanged.
        assertEquals(R.drawable.mic_icon_play, shown(playRecord));

        recordedVoice(main);
        playRecord.performClick();
        assertTrue(AlarmReceiver.IsPlaying());
        assertEquals(R.drawable.mic_icon_play_sec, shown(playRecord));

        playRecord.performClick();
        assertFalse(AlarmReceiver.IsPlaying());
        assertEquals(R.drawable.mic_icon_play, shown(playRecord));
    }

    /**
     * Start fails while busy is set; stop always throws, as when a recording is stopped before any
     * audio arrived.
     */
    @Implements(MediaRecorder.class)
    public static class UnreadyMicrophone extends ShadowMediaRecorder {
        /**
         * Static, so the test can switch it between the two taps.
         */
        static boolean busy;

        @Implementation
        protected void start() {
            if (busy)
                throw new IllegalStateException("the microphone is busy");
            super.start();
        }

        @Implementation
        protected void stop() {
            throw new RuntimeException("stopped before any audio came");
        }
    }

    @Test
    @Config(shadows = UnreadyMicrophone.class)
    public void aRecordingThatFailsToStartOrStopsAtOnceEndsWithNothingToPlay() throws Exception {
        // Both permissions are granted before the start, so the save warning is the only dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MainActivity main = startMain();
        ImageButton record = main.findViewById(R.id.record_im_id);
        UnreadyMicrophone.busy = true;
        record.performClick();
        answerYes(R.string.SAVE_RECORDINGS_WARNING);
        // A start that throws leaves the record button in its idle state.
        assertEquals(R.drawable.mic_icon, shown(record));

        UnreadyMicrophone.busy = false;
        record.performClick();
        answerYes(R.string.SAVE_RECORDINGS_WARNING);
        assertEquals(R.drawable.mic_icon_rec, shown(record));
        recordedVoice(main);
        record.performClick();
        // A stop that throws still returns the button to idle.
        assertEquals(R.drawable.mic_icon, shown(record));
        main.findViewById(R.id.playRecordId).performClick();
        // The file written during the failed recording is not played.
        assertFalse("the unfinished recording is not offered", AlarmReceiver.IsPlaying());
    }

    @Test
    public void aDeniedMicrophoneIsAskedForAgainAndStorageNeverBlocksIt() {
        MainActivity main = startMain();
        ShadowActivity screen = shadowOf(main);
        ImageButton record = main.findViewById(R.id.record_im_id);
        record.performClick();
        answerYes(R.string.SAVE_RECORDINGS_WARNING);
        main.onRequestPermissionsResult(5, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        // A denied storage permission does not stop the microphone request.
        assertEquals("the recording goes to private storage", 85, asked.requestCode);

        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // With rationale flags set for both permissions, a second tap goes straight to the
        // microphone.
        record.performClick();
        answerYes(R.string.SAVE_RECORDINGS_WARNING);
        // A new request object shows the microphone is asked for again, not just remembered.
        assertNotSame(asked, screen.getLastRequestedPermission());
        assertEquals(85, screen.getLastRequestedPermission().requestCode);
        // The rationale is shown as a toast alongside the new request.
        assertEquals(main.getString(R.string.MIC_PERMISSION_RATIONALE), ShadowToast.getTextOfLatestToast());
    }
}
