package com.apps.osk.instantbabysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class RecordTest extends AppCase {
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
        answerYes(R.string.STOP_PLAYING_WARNING);
        assertFalse(AlarmReceiver.IsPlaying());
        answerYes(R.string.SAVE_RECORDINGS_WARNING);
        assertEquals(5, screen.getLastRequestedPermission().requestCode);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(5, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(85, screen.getLastRequestedPermission().requestCode);
        assertEquals(R.drawable.mic_icon, shown(record));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(85, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(R.drawable.mic_icon_rec, shown(record));
        Thread.sleep(2100);
        idle();
        assertTrue(progress.getProgress() >= 1);

        record.performClick();
        assertEquals(R.drawable.mic_icon, shown(record));
        assertEquals(0, progress.getProgress());
    }

    @Test
    public void theRecordedVoicePlaysLoopingAndStopsOnASecondTap() throws Exception {
        MainActivity main = startMain();
        ImageButton playRecord = main.findViewById(R.id.playRecordId);

        playRecord.performClick();
        assertFalse("nothing recorded yet", AlarmReceiver.IsPlaying());
        assertEquals(R.drawable.mic_icon_play, shown(playRecord));

        recordedVoice(main);
        playRecord.performClick();
        assertTrue(AlarmReceiver.IsPlaying());
        assertEquals(R.drawable.mic_icon_play_sec, shown(playRecord));

        playRecord.performClick();
        assertFalse(AlarmReceiver.IsPlaying());
        assertEquals(R.drawable.mic_icon_play, shown(playRecord));
    }
}
