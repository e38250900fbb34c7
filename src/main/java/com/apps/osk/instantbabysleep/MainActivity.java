/*
 * Plays one of several bundled raw sounds, or a voice clip recorded from the microphone, for 15
 * minutes, 30 minutes or no limit, and gates two sounds and the ad banner behind in-app purchases
 * handled by BillingManager. Playback itself goes through static AlarmReceiver calls, while this
 * activity keeps the shared state: duration, the elapsedRealtime deadline timeToStop, the selected
 * button id soundViewID, voiceEnabled and recordThreadEnable. A background loop redraws the
 * remaining minutes and seconds about every 950 ms, and a second loop drives the recording
 * progress bar. Most user actions do their work inside an AdsManager after-interstitial callback
 * that is registered just before showInterstitial is called. onPause saves the playback state to
 * memo, and initFromSaved restores it at the end of onCreate by clicking the saved button again.
 */
package com.apps.osk.instantbabysleep;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.osk.instantbabysleep.AdsManager.AdsManager;
import com.apps.osk.instantbabysleep.InAppBilling.BillingManager;
import com.apps.osk.instantbabysleep.PurchaseListAdaptor.PurchaseListAdaptor;
import com.apps.osk.instantbabysleep.PurchaseListAdaptor.PurchaseListRunabble;
import com.apps.osk.instantbabysleep.PurchaseListAdaptor.PurchaseListValues;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {


    private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
    private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    /**
     * Milliseconds per minute; for example 30 * 60000 = 1,800,000 ms for the 30-minute choice, and
     * 125,000 ms / 60000 = 2 whole minutes on the countdown.
     */
    private static final int MIN_TO_MS = 60000;
    /**
     * Chosen playback length in ms; -1 means no limit, and the countdown loop then shows 00:00.
     */
    private long duration = -1;
    /**
     * Absolute stop time on the SystemClock.elapsedRealtime clock, or -1 when nothing is timed;
     * the countdown loop subtracts the current clock value from it.
     */
    private long timeToStop = -1;
    /**
     * Base name of the voice recording; getFullPath adds the private directory and the extension
     * of the current format.
     */
    private String FILE_NAME = "user_voice";
    private AlarmReceiver alarmReceiver;
    /**
     * Id of the selected sound button, or -1; tapping the button with this id again deselects it
     * instead of restarting the sound.
     */
    private int soundViewID = -1;
    private boolean voiceEnabled = false;
    private boolean adRemove = false;
    /**
     * Unlocks the womb and bouzouki sounds; it is first read from memo and then overwritten once
     * billing reports what the user owns.
     */
    private boolean premium = false;
    private TextView minView;
    private TextView secView;
    private TextView min15DurView;
    private TextView min30DurView;
    private TextView minInfDurView;
    private ImageButton hairDryImgBtn;
    private ImageButton washingImgBtn;
    private ImageButton carImgBtn;
    private ImageButton vacuumImgBtn;
    private ImageButton rattleImgBtn;
    private ImageButton wombImgBtn;
    private ImageButton lulabyImgBtn;
    private ImageButton playRecImgBtn;
    private ImageButton recordImgBtn;
    private ImageButton playStopImgBtn;
    private ImageButton airPlainImgBtn;
    private ImageButton bouzukiImgBtn;


    private Memo memo;
    private AdsManager adsManager;


    private LinearLayout rateLytView;
    private LinearLayout shareLytView;
    private LinearLayout buyLytView;
    private String adsMobileID;
    private String adsInterstitialID;
    private BillingManager billManager;
    private int soundID;
    private AdView adViewBanner;
    /**
     * The list shown in the purchase dialog; the three fields below are assigned as side effects
     * whenever createYourItemList builds it.
     */
    private List<PurchaseListValues> InAppdataRequest;
    private PurchaseListValues PREMIUM_USER_BILLING_VAL;
    private PurchaseListValues REMOVE_ADD_BILLING_VAL;
    private PurchaseListValues PREMIUM_MOUNTLY_SUBS_BILLING_VAL;
    private BillingManager.PurchasedResult purchasedInAppResult;
    private BillingManager.PurchasedResult purchasedSubsResult;

    /**
     * Request codes that let onRequestPermissionsResult tell the storage request from the
     * microphone request.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 5;
    private static final int MY_PERMISSIONS_REQUEST_RECORD_MIC = 85;
    private MediaRecorder recorder = null;
    /**
     * Index into the two parallel arrays below, so format and extension must stay in the same
     * order; 0 selects MPEG_4 with ".mp4".
     */
    private int currentFormat = 0;
    private int[] output_formats = {MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.OutputFormat.THREE_GPP};
    private String[] file_exts = {AUDIO_RECORDER_FILE_EXT_MP4, AUDIO_RECORDER_FILE_EXT_3GP};
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
        }
    };
    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
        }
    };

    /**
     * True while a recording is in progress; it keeps the progress loop alive, blocks new sounds
     * in setSelectedSoundID and makes onPlayRecord act as a stop.
     */
    private Boolean recordThreadEnable = false;
    private Thread recordThread;
    /**
     * Progress ticks of the current recording, one about every 950 ms; the recording stops once it
     * passes 60.
     */
    private int counter = 0;
    private ProgressBar progressBar;
    /**
     * Set only by initFromSaved so that its performClick restarts the saved sound even though
     * soundViewID already equals that button's id.
     */
    private boolean continuePlaying = false;


    /**
     * The order matters: memo is needed by the ad and billing setup, findViews must fill the
     * fields before any listener or icon code uses them, adsMobileID is read in initAdManager
     * before loadAdBanner uses it, and initFromSaved runs last because it clicks buttons whose
     * handlers need adsManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        memo = new Memo(MainActivity.this, getString(R.string.INSTANT_BABY_MEMO_KEY));
        findViews();
        alarmReceiverInit();
        initProgress();
        initAdManager();
        loadAdBanner();
        initializePurchaseItems();
        initThread();
        initFromSaved();
    }


    /**
     * Reads the ad unit ids from resources, builds the manager with memo, and asks it for an
     * interstitial up front; it also passes the WITHOUT_ADS_DURATION_IN_HOUR integer to the static
     * setter.
     */
    private void initAdManager() {
        adsMobileID = getResources().getString(R.string.ADS_MOBILE_ID);
        adsInterstitialID = getResources().getString(R.string.ADS_INTERSTITIAL_ID);
        adsManager = new AdsManager(this, memo, adsMobileID, adsInterstitialID);
        adsManager.newInterstitialAd();
        AdsManager.setFirstRunWithOutAds(getResources().getInteger(R.integer.WITHOUT_ADS_DURATION_IN_HOUR));
    }


    /**
     * Resets every icon and wires the click handlers. Sound buttons and the rate, share and buy
     * views act at once, while record, play-record, stop and the three duration chips put their
     * work into an after-interstitial callback on adsManager and then call showInterstitial.
     */
    private void initProgress() {
        clearAllSelection();
        clearAllVoice();

        hairDryImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHairDryerClick(view);
            }
        });
        washingImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWashingMachineClick(view);
            }
        });
        carImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCarClick(view);
            }
        });
        vacuumImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onVacuumClearnerClick(view);
            }
        });
        rattleImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRattleClick(view);
            }
        });
        wombImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWombClick(view);
            }
        });
        lulabyImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLulabyClick(view);
            }
        });
        airPlainImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAirPlaneClick(view);
            }
        });
        bouzukiImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBouzoukiClick(view);
            }
        });

        playRecImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The view is captured as final so that the deferred callback can still pass it to
                // onPlayRecord.
                adsManager.setAfterInterstitialAdsAction(new AdsManager.AdsAfterClose() {
                    @Override
                    public void afterAds(boolean adresult) {
                        onPlayRecord(v);
                    }
                });
                adsManager.showInterstitial(20);
            }
        });

        recordImgBtn.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                adsManager.setAfterInterstitialAdsAction(new AdsManager.AdsAfterClose() {
                    @Override
                    public void afterAds(boolean adresult) {
                        startRecording(v);
                    }
                });
                adsManager.showInterstitial(20);
            }
        }));
        // Besides stopping playback, stop also ends a recording: clearing recordThreadEnable first
        // lets the progress loop exit, and stopRecording then releases the recorder.
        playStopImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                adsManager.setAfterInterstitialAdsAction(new AdsManager.AdsAfterClose() {
                    @Override
                    public void afterAds(boolean adresult) {
                        onStartStop(v);
                        recordThreadEnable = false;
                        stopRecording();
                    }
                });
                adsManager.showInterstitial(25);
            }
        });
        rateLytView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateApp(view);
            }
        });
        shareLytView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp(view);
            }
        });
        buyLytView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyApp(view);
            }
        });
        min30DurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                adsManager.setAfterInterstitialAdsAction(new AdsManager.AdsAfterClose() {
                    @Override
                    public void afterAds(boolean adresult) {
                        min30App(v);
                    }
                });
                adsManager.showInterstitial(7);
            }
        });
        min15DurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                adsManager.setAfterInterstitialAdsAction(new AdsManager.AdsAfterClose() {
                    @Override
                    public void afterAds(boolean adresult) {
                        min15App(v);
                    }
                });
                adsManager.showInterstitial(7);
            }
        });
        minInfDurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                adsManager.setAfterInterstitialAdsAction(new AdsManager.AdsAfterClose() {
                    @Override
                    public void afterAds(boolean adresult) {
                        minInfApp(v);
                    }
                });
                adsManager.showInterstitial(7);
            }
        });
        // The bar starts empty; the recording loop moves it from here.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
    }


    /**
     * Builds a fresh record thread so recordThread is never null, then starts the countdown loop,
     * which runs until the activity is destroyed.
     */
    private void initThread() {
        initRecordThread();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // Single-element arrays so that the values computed in this pass can be read
                    // inside the UI Runnable, which can only capture effectively final variables.
                    final int[] min = {0};
                    final int[] sec = {0};
                    try {
                        Thread.sleep(950);

                    } catch (Exception e) {

                    } finally {
                        // The work sits in finally so that an interrupted sleep still refreshes
                        // the display; the isDestroyed check is the loop's only exit.
                        if (isDestroyed()) {
                            break;
                        }
                        if (duration == -1) {
                            min[0] = 0;
                            sec[0] = 0;
                        } else if (!AlarmReceiver.IsPlaying()) {
                            // A timed choice that is not playing shows the preset length; for
                            // example duration 900,000 gives "15" minutes and "00" seconds.
                            min[0] = (int) (duration / MIN_TO_MS);
                        } else {
                            // While playing, the display shows the remaining time; 125,000 ms left
                            // gives 125000/60000 = 2 minutes and 125000/1000 % 60 = 5 seconds,
                            // shown as 02:05. A deadline already passed stops the music and is
                            // shown as 00:00.
                            long ttLong = timeToStop - SystemClock.elapsedRealtime();
                            if (ttLong <= 0) {
                                AlarmReceiver.stopMusic();
                                ttLong = 0;
                            }

                            min[0] = (int) (ttLong / MIN_TO_MS);
                            sec[0] = (int) (ttLong / 1000 % 60);
                        }
                        // The TextViews are updated only on the UI thread, so the text is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                minView.setText(String.format("%02d", min[0]));
                                secView.setText(String.format("%02d", sec[0]));
                            }
                        });
                    }
                }

            }
        }).start();

    }


    /**
     * Caches every view this activity touches; nothing else may run before it, because the other
     * methods use these fields without null checks.
     */
    private void findViews() {
        minView = findViewById(R.id.minute_id);
        secView = findViewById(R.id.second_id);
        min15DurView = findViewById(R.id.min15_id);
        min30DurView = findViewById(R.id.min30_id);
        minInfDurView = findViewById(R.id.minInf_id);
        hairDryImgBtn = findViewById(R.id.hairDryId);
        washingImgBtn = findViewById(R.id.washingId);
        carImgBtn = findViewById(R.id.carId);
        vacuumImgBtn = findViewById(R.id.vacuumId);
        rattleImgBtn = findViewById(R.id.rattleId);
        wombImgBtn = findViewById(R.id.wombId);
        lulabyImgBtn = findViewById(R.id.lulabyId);
        playRecImgBtn = findViewById(R.id.playRecordId);
        recordImgBtn = findViewById(R.id.record_im_id);
        playStopImgBtn = findViewById(R.id.play_stop_id);
        airPlainImgBtn = findViewById(R.id.airPlaneId);
        bouzukiImgBtn = findViewById(R.id.bouzoukiID);
        rateLytView = findViewById(R.id.rateID);
        shareLytView = findViewById(R.id.shareId);
        buyLytView = findViewById(R.id.buyId);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);

    }


    /**
     * Gives the receiver a runnable that resets icons and playback state to idle, the same reset
     * as onStartStop but without the stopMusic call.
     */
    private void alarmReceiverInit() {
        alarmReceiver = new AlarmReceiver();
        alarmReceiver.setAfterAlarmRunnable(new Runnable() {
            @Override
            public void run() {
                clearAllVoice();
                clearAllSelection();
                timeToStop = -1;
                soundViewID = -1;
                voiceEnabled = false;

            }
        });
    }


    //on stop pushed from play stop img btn
    public void onStartStop(View view) {


        // Leaves the screen idle: no deadline and no selected button, so the next tap on any sound
        // starts it fresh instead of toggling it off.
        AlarmReceiver.stopMusic();
        clearAllVoice();
        clearAllSelection();
        timeToStop = -1;
        soundViewID = -1;
        voiceEnabled = false;

    }

    /**
     * Highlights the middle chip and sets a 30-minute length. If something is already playing, the
     * deadline is moved to now plus 30 minutes, so the countdown restarts at the full length
     * rather than keeping the time already used.
     */
    public void min30App(View view) {
        min15DurView.setBackgroundResource(R.drawable.count_down_left);
        min30DurView.setBackgroundResource(R.drawable.count_down_middle_selected);
        minInfDurView.setBackgroundResource(R.drawable.count_down_right);
        min15DurView.setTextColor(returnColor(R.color.colorPrimary));
        min30DurView.setTextColor(returnColor(R.color.colorWhite));
        minInfDurView.setTextColor(returnColor(R.color.colorPrimary));

        duration = 30 * MIN_TO_MS;
        minView.setText("30");
        secView.setText("00");

        if (AlarmReceiver.IsPlaying()) {
            timeToStop = SystemClock.elapsedRealtime() + duration;
            AlarmReceiver.continuePlaying(duration, MainActivity.this);
        }
    }

    /**
     * Same as min30App with the left chip and 15 minutes, that is duration 900,000 ms.
     */
    public void min15App(View view) {

        min15DurView.setBackgroundResource(R.drawable.count_down_left_selected);
        min30DurView.setBackgroundResource(R.drawable.count_down_middle);
        minInfDurView.setBackgroundResource(R.drawable.count_down_right);
        min15DurView.setTextColor(returnColor(R.color.colorWhite));
        min30DurView.setTextColor(returnColor(R.color.colorPrimary));
        minInfDurView.setTextColor(returnColor(R.color.colorPrimary));
        duration = MIN_TO_MS * 15;
        minView.setText("15");
        secView.setText("00");

        if (AlarmReceiver.IsPlaying()) {
            timeToStop = SystemClock.elapsedRealtime() + duration;
            AlarmReceiver.continuePlaying(duration, MainActivity.this);
        }

    }

    /**
     * Selects no limit. The countdown text is blanked and both the length and the deadline become
     * -1; unlike the timed choices, continuePlaying is called even when nothing is playing.
     */
    public void minInfApp(View view) {

        min15DurView.setBackgroundResource(R.drawable.count_down_left);
        min30DurView.setBackgroundResource(R.drawable.count_down_middle);
        minInfDurView.setBackgroundResource(R.drawable.count_down_right_selected);
        min15DurView.setTextColor(returnColor(R.color.colorPrimary));
        min30DurView.setTextColor(returnColor(R.color.colorPrimary));
        minInfDurView.setTextColor(returnColor(R.color.colorWhite));
        duration = -1;
        timeToStop = -1;
        minView.setText("");
        secView.setText("");
        AlarmReceiver.continuePlaying(duration, MainActivity.this);
    }

    public void rateApp(View view) {
        // Opens the app's page in a store app through the market scheme; the flags keep that
        // screen out of this task's history.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }

    }

    /**
     * Shares the web address of the app's store page as plain text through shareTextWithOtherApp.
     */
    public void shareApp(View view) {
        String shareApp = "http://play.google.com/store/apps/details?id=" + this.getPackageName();
        shareTextWithOtherApp(shareApp);

    }


    //on bouzouki btn clicked
    public void onBouzoukiClick(View view) {
        // Premium-only sound; without premium the icons are cleared, any sound is stopped and a
        // purchase is offered instead.
        if (premium) {
            setSelectedSoundID((ImageButton) view, R.raw.bouzouki_sound, R.drawable.bouzouki_star_icon_sel);
        } else {
            clearAllSelection();
            AlarmReceiver.stopSound();
            doYouWantToBuy();
        }
    }

    /**
     * Yes opens the purchase list through inAppBillCall; No only closes the dialog.
     */
    private void doYouWantToBuy() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        inAppBillCall();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("To continue playing the sound you want, Be a PREMIUM USER\nDo you want to be a\nPREMIUM USER now?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();

    }

    //on airplane btn clicked
    public void onAirPlaneClick(View view) {
        setSelectedSoundID((ImageButton) view, R.raw.airplane_sound, R.drawable.airplain_icon_sel);
    }

    //on car btn cliked
    public void onCarClick(View view) {
        setSelectedSoundID((ImageButton) view, R.raw.car_sound, R.drawable.car_icon_sel);
    }

    //on womb btn clicked
    public void onWombClick(View view) {
        if (premium) {
            setSelectedSoundID((ImageButton) view, R.raw.womb_sound, R.drawable.fetus_star_icon_sel);
        } else {
            clearAllSelection();
            AlarmReceiver.stopSound();
            doYouWantToBuy();
        }
    }

    //on lulaby btn clivked
    public void onLulabyClick(View view) {
        setSelectedSoundID((ImageButton) view, R.raw.lullaby_sound, R.drawable.lulaby_icon_sel);
    }

    //on washing machine btn clicked
    public void onWashingMachineClick(View view) {
        setSelectedSoundID((ImageButton) view, R.raw.washing_machine_sound, R.drawable.washingmachine_icon_sel);
    }

    //on rattle btn clicked
    public void onRattleClick(View view) {
        setSelectedSoundID((ImageButton) view, R.raw.rattle_sound, R.drawable.rattle_icon_sel);
    }

    //on vacume clearner btn clicked
    public void onVacuumClearnerClick(View view) {
        setSelectedSoundID((ImageButton) view, R.raw.vacuum_sound, R.drawable.vacuumcleaner_icon_sel);
    }

    //on hair dryer btnb clicked
    public void onHairDryerClick(View view) {
        setSelectedSoundID((ImageButton) view, R.raw.hair_dryer_sound, R.drawable.hair_dryer_icon_sel);
    }

    //on play record button pushed
    public void onPlayRecord(View view) {
        // Acts as a toggle. While voice plays, or while a recording runs, a tap stops voice
        // playback and restores the play icon; otherwise it starts the saved clip. If no recording
        // file exists, nothing happens.
        if (voiceEnabled || recordThreadEnable) {
            voiceEnabled = false;
            AlarmReceiver.stopVoice();
            playRecImgBtn.setImageResource(R.drawable.mic_icon_play);
        } else {
            File file = new File(getFullPath(FILE_NAME));
            if (file.exists()) {
                voiceEnabled = true;
                // The deadline uses the current duration, so with no limit it is now minus 1 ms,
                // and the countdown shows 00:00 because duration is -1.
                timeToStop = SystemClock.elapsedRealtime() + duration;
                AlarmReceiver.startMusic(duration, MainActivity.this, getFullPath(FILE_NAME));
                playRecImgBtn.setImageResource(R.drawable.mic_icon_play_sec);
            }
        }
    }

    //starts the selected sound after the interstitial, or deselects it when tapped again
    private void setSelectedSoundID(final ImageButton v, final int soundID, final int SelectedImgId) {

        // The icons are cleared and the current sound stopped before anything else, so tapping the
        // selected button again ends with nothing playing. While a recording runs, this is all
        // that happens.
        clearAllSelection();
        AlarmReceiver.stopSound();

        if (!recordThreadEnable) {

            // The sound starts when the button differs from the selection or when initFromSaved
            // forces a restart. For example, with car selected a tap on car sets the selection to
            // -1 and stays silent, while a tap on washing starts that sound through the callback.
            if (soundViewID != v.getId() || continuePlaying) {
                continuePlaying = false;
                adsManager.setAfterInterstitialAdsAction(new AdsManager.AdsAfterClose() {
                    @Override
                    public void afterAds(boolean adresult) {

                        // The deadline, icon and selection are set only inside the callback, so
                        // until adsManager runs it, soundViewID still holds the old id.
                        timeToStop = SystemClock.elapsedRealtime() + duration;
                        AlarmReceiver.startMusic(duration, MainActivity.this, soundID);
                        v.setImageResource(SelectedImgId);
                        soundViewID = v.getId();

                    }
                });
                adsManager.showInterstitial(15);
            } else {
                soundViewID = -1;

            }
        }
    }

    /**
     * Resets every sound button to its unselected icon; soundViewID is left as it is.
     */
    private void clearAllSelection() {
        hairDryImgBtn.setImageResource(R.drawable.hair_dryer_icon);
        washingImgBtn.setImageResource(R.drawable.washingmachine_icon);
        carImgBtn.setImageResource(R.drawable.car_icon);
        vacuumImgBtn.setImageResource(R.drawable.vacuumcleaner_icon);
        rattleImgBtn.setImageResource(R.drawable.rattle_icon);
        wombImgBtn.setImageResource(R.drawable.fetus_star_icon);
        lulabyImgBtn.setImageResource(R.drawable.lulaby_icon);
        airPlainImgBtn.setImageResource(R.drawable.airplain_icon);
        bouzukiImgBtn.setImageResource(R.drawable.bouzouki_star_icon);
    }

    /**
     * Resets the play-record, record and stop buttons to their idle icons.
     */
    private void clearAllVoice() {
        playRecImgBtn.setImageResource(R.drawable.mic_icon_play);
        recordImgBtn.setImageResource(R.drawable.mic_icon);
        playStopImgBtn.setImageResource(R.drawable.stop);
    }

    /**
     * Opens the system chooser for ACTION_SEND with the text and the app name as subject; any
     * exception from startActivity is caught and ignored, so the screen stays open.
     */
    public void shareTextWithOtherApp(String text) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

        try {
            startActivity(Intent.createChooser(share, getString(R.string.SHARE_TEXT_IMAGE_TITLE)));
        } catch (Exception e) {

        }
    }

    public void buyApp(View view) {
        inAppBillCall();
    }

    /**
     * Shows the purchase dialog. Its list is rebuilt on every call, which also reassigns the three
     * billing fields. Each row's runnable passes its itemName to purchaseItem, the exit button
     * closes the dialog, and a tap on the background hides the keyboard.
     */
    private void inAppBillCall() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.in_app_billing);
        ListView listView = dialog.findViewById(R.id.purchaseListID);
        final ImageButton exit = dialog.findViewById(R.id.exitID);
        RelativeLayout relativeLayout = dialog.findViewById(R.id.bigBackGroundID);

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyPad(v);
            }
        });
        PurchaseListRunabble purchaseListRunabble = new PurchaseListRunabble() {
            @Override
            public void run() {
                purchaseItem(itemName, itemName);
            }
        };
        InAppdataRequest = createYourItemList();
        PurchaseListAdaptor adapter = new PurchaseListAdaptor(MainActivity.this, purchaseListRunabble, R.layout.custom_listview_inapp_bill, InAppdataRequest, R.drawable.dark_back_ground, R.drawable.light_back_ground);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        listView.setAdapter(adapter);


        // A transparent window background so that only the drawables of the layout show around the
        // list.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Builds the three products in a fixed order: remove ads, premium, then the monthly
     * subscription. Each comes from a string-array resource, indexed by InAppMisc for display
     * name, billing name and description. As a side effect it sets the matching *_BILLING_VAL
     * fields.
     */
    private List<PurchaseListValues> createYourItemList() {

        //values to listview as list
        List<PurchaseListValues> itemList = new ArrayList<PurchaseListValues>();


        String[] REMOVE_ADS_ITEM = getResources().getStringArray(R.array.REMOVE_ADS);
        itemList.add(REMOVE_ADD_BILLING_VAL = new PurchaseListValues(R.drawable.no_adds_s, REMOVE_ADS_ITEM[InAppMisc.DISPLY_NAME_INDEX], REMOVE_ADS_ITEM[InAppMisc.BILL_NAME_INDEX], REMOVE_ADS_ITEM[InAppMisc.DESCRIPTION_INDEX]));

        String[] PREMIUM_USER_ITEM = getResources().getStringArray(R.array.PREMIUM_USER);
        itemList.add(PREMIUM_USER_BILLING_VAL = new PurchaseListValues(R.drawable.premium_s, PREMIUM_USER_ITEM[InAppMisc.DISPLY_NAME_INDEX], PREMIUM_USER_ITEM[InAppMisc.BILL_NAME_INDEX], PREMIUM_USER_ITEM[InAppMisc.DESCRIPTION_INDEX]));

        String[] PREMIUM_MOUNTLY_SUBSCRIBE_ITEM = getResources().getStringArray(R.array.PREMIUM_MOUNTLY_SUBSCRIBE);
        itemList.add(PREMIUM_MOUNTLY_SUBS_BILLING_VAL = new PurchaseListValues(R.drawable.premium_subs_s, PREMIUM_MOUNTLY_SUBSCRIBE_ITEM[InAppMisc.DISPLY_NAME_INDEX], PREMIUM_MOUNTLY_SUBSCRIBE_ITEM[InAppMisc.BILL_NAME_INDEX], PREMIUM_MOUNTLY_SUBSCRIBE_ITEM[InAppMisc.DESCRIPTION_INDEX]));

        return itemList;
    }

    /**
     * createYourItemList must run first, because addProduct below reads ItemBillingName from the
     * three fields and they would otherwise still be null. The flags cached in memo apply at once,
     * so premium sounds work and the banner is hidden before billing connects.
     */
    private void initializePurchaseItems() {

        //fills the billing values for the products
        createYourItemList();

        premium = memo.Read(getString(R.string.MEMO_PREMIUM_INAPP), false);
        if (!premium) {
            premium = memo.Read(getString(R.string.MEMO_SUBS_INAPP), false);

        }
        billManager = new BillingManager(MainActivity.this, this);
        billManager.setPackageName(getPackageName());
        if (memo.Read(getString(R.string.MEMO_REMOVE_ADS), false)) {
            AdsManager.AdsDisablePermanent();
            removeBannerTemporaly();
        }

        // The first runnable handles success for this product: remove ads only hides the banner,
        // while premium and the subscription also set premium and store their own memo flag. The
        // second runnable is empty.
        billManager.addProduct(REMOVE_ADD_BILLING_VAL.ItemBillingName, false, new Runnable() {
            @Override
            public void run() {
                removeBannerAfterConnection();
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });

        billManager.addProduct(PREMIUM_USER_BILLING_VAL.ItemBillingName, false, new Runnable() {
            @Override
            public void run() {
                removeBannerAfterConnection();
                premiumUser();
                memo.Write(getString(R.string.MEMO_PREMIUM_INAPP), true);
                memo.Save();
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });

        billManager.addProduct(PREMIUM_MOUNTLY_SUBS_BILLING_VAL.ItemBillingName, false, new Runnable() {
            @Override
            public void run() {
                billManager.checkConsumedPurchases();

                removeBannerAfterConnection();
                premiumUser();
                memo.Write(getString(R.string.MEMO_SUBS_INAPP), true);
                memo.Save();
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });

        // Once connected, owned one-time items and subscriptions are queried and compared against
        // element 0 of each product's string array. Memo flags are rewritten only when a query
        // returns a list, so a null result keeps the values cached earlier.
        billManager.connectGoogle(new Runnable() {
            @Override
            public void run() {
                billManager.checkConsumedPurchases();

                //Check in app purchase

                purchasedInAppResult = billManager.checkPurchased("inapp");

                purchasedSubsResult = billManager.checkPurchased("subs");
                boolean removeAds = false;
                boolean premiumUserFound = false;
                if (purchasedInAppResult != null && purchasedInAppResult.ownedSkus != null) {
                    for (String ownedItem : purchasedInAppResult.ownedSkus) {
                        if (ownedItem.equals(getResources().getStringArray(R.array.REMOVE_ADS)[0])) {
                            removeAds = true;
                        } else if (ownedItem.equals(getResources().getStringArray(R.array.PREMIUM_USER)[0])) {
                            premiumUserFound = true;
                        }
                    }
                    if (removeAds) {
                        memo.Write(getString(R.string.MEMO_ADS_REMOVE_INAPP), true);
                    } else {
                        memo.Write(getString(R.string.MEMO_ADS_REMOVE_INAPP), false);
                    }

                    if (premiumUserFound) {
                        memo.Write(getString(R.string.MEMO_PREMIUM_INAPP), true);
                    } else {
                        memo.Write(getString(R.string.MEMO_PREMIUM_INAPP), false);
                    }
                }

                //Check Subscription purchase

                boolean premiumSubsUserFound = false;

                if (purchasedSubsResult != null && purchasedSubsResult.ownedSkus != null) {
                    for (String ownedItem : purchasedSubsResult.ownedSkus) {
                        if (ownedItem.equals(getResources().getStringArray(R.array.PREMIUM_MOUNTLY_SUBSCRIBE)[0])) {
                            premiumSubsUserFound = true;
                        }
                    }
                    if (premiumSubsUserFound) {
                        memo.Write(getString(R.string.MEMO_SUBS_INAPP), true);
                    } else {
                        memo.Write(getString(R.string.MEMO_SUBS_INAPP), false);
                    }
                }
                memo.Save();
                // Owning nothing shows the banner, turns ads back on and clears premium. Owning
                // anything hides the banner, but premium is granted only for the premium item or
                // the subscription; for example, a user who owns only remove ads gets no banner
                // but still has the two sounds locked.
                if (!premiumSubsUserFound && !premiumUserFound && !removeAds) {
                    realseBanner();
                    notPremiumUser();
                } else {
                    removeBannerAfterConnection();
                    if (premiumSubsUserFound || premiumUserFound) {
                        premiumUser();
                    } else {
                        notPremiumUser();
                    }

                }

            }
        });
    }

    //start purchase
    public void purchaseItem(String ItemBillingName, String ItemShowingName) {
        // Starts the billing flow for the product; the billing name is passed for both arguments.
        billManager.startPurchase(ItemBillingName, ItemBillingName);
    }


    /**
     * The premium flag is read by the womb and bouzouki handlers at the moment of each tap.
     */
    private void premiumUser() {
        premium = true;
    }

    private void notPremiumUser() {
        premium = false;
    }

    /**
     * Shows the banner and switches ads back on through the static AdsManager call.
     */
    private void realseBanner() {
        adViewBanner.setVisibility(View.VISIBLE);
        AdsManager.AdsEnablePermanent();

    }

    /**
     * Stores the remove-ads flag so the next launch hides the banner in loadAdBanner and
     * initializePurchaseItems before billing connects, then switches ads off and hides the view.
     */
    private void removeBannerAfterConnection() {
        memo.Write(getString(R.string.MEMO_REMOVE_ADS), true);
        memo.Save();
        AdsManager.AdsDisablePermanent();
        adViewBanner.setVisibility(View.GONE);
    }

    /**
     * Always requests a banner ad and only then hides the view if memo says ads are removed.
     * adsMobileID must already be set by initAdManager.
     */
    private void loadAdBanner() {
        adViewBanner = findViewById(R.id.adViewBanner);


        //set ad
        MobileAds.initialize(this, adsMobileID);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adViewBanner.loadAd(adRequest);
        if (memo.Read(getString(R.string.MEMO_REMOVE_ADS), false)) {
            removeBannerTemporaly();
        }
    }

    /**
     * Hides the view only: unlike removeBannerAfterConnection it stores nothing and leaves
     * AdsManager as it is.
     */
    private void removeBannerTemporaly() {
        adViewBanner.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the selection, deadline and voice flag for initFromSaved. The deadline is an
        // elapsedRealtime value, a clock that counts from device boot.
        memo.Write("PLAYING_SOUND_VIEW_ID", soundViewID);
        memo.WriteLong("PLAYING_SOUND_STOP_TIME", timeToStop);
        memo.Write("PLAY_VOICE_ENABLE", voiceEnabled);
        memo.Save();
    }


    void hideKeyPad(View v) {
        // Hides the soft keyboard for the window that holds the tapped view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Resolves a color resource through ContextCompat; if that throws NullPointerException, it
     * uses the platform getColor on API 23 and above and the older Resources.getColor below.
     */
    private int returnColor(int color) {
        int returnColor;
        try {
            returnColor = ContextCompat.getColor(this, color);
        } catch (NullPointerException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                returnColor = getColor(color);
            } else {
                returnColor = getResources().getColor(color);
            }
        }
        return returnColor;
    }

    /**
     * Returns the recording path inside the app-private directory that getDir opens or creates;
     * with currentFormat 0 the result ends in "/user_voice.mp4".
     */
    private String getFullPath(String fileName) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File dir = cw.getDir("INSTANT", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/" + fileName + file_exts[currentFormat];
    }


    private void startRecordingMic() {
        // The steps follow a fixed order: the counter is reset, a new Thread is built because a
        // Thread can start only once, and the flag is set before start so the loop does not exit
        // at once.
        recordImgBtn.setImageResource(R.drawable.mic_icon_rec);
        counter = 0;
        initRecordThread();
        this.recordThreadEnable = true;
        recordThread.start();

        // MediaRecorder must be configured in this order, with source, output format, encoder and
        // output file all set before prepare; otherwise prepare or start throws.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(output_formats[currentFormat]);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(getFullPath(FILE_NAME));
        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);

        try {
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recordThreadEnable = false;
            recorder.release();
            recorder = null;
            recordImgBtn.setImageResource(R.drawable.mic_icon);
        } catch (IOException e) {
            e.printStackTrace();
            recordThreadEnable = false;
            recorder.release();
            recorder = null;
            recordImgBtn.setImageResource(R.drawable.mic_icon);
        }


    }


    /**
     * With no recorder, this only clears the counter and the bar. stop throws a RuntimeException
     * when nothing valid was captured, for example right after start, and then the unusable file
     * is deleted before the recorder is reset and released.
     */
    private void stopRecording() {
        if (null != recorder) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                new File(getFullPath(FILE_NAME)).delete();
            }
            recorder.reset();
            recorder.release();

            recorder = null;
        }

        counter = 0;
        progressBar.setProgress(0);

    }

    /**
     * Records at once if the microphone permission is already granted. Otherwise it shows the
     * rationale toast when Android says one is due and requests the permission; the answer arrives
     * in onRequestPermissionsResult.
     */
    private void askForMicPermision() {

        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(this, R.string.MIC_PERMISSION_RATIONALE, Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_MIC);
        } else {
            startRecordingMic();
        }
    }

    /**
     * Storage permission is requested only when it is missing and no rationale is due. When a
     * rationale is due, or the permission is already granted, the flow goes straight on to the
     * microphone check.
     */
    private void askForWritePermision() {

        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            } else {
                askForMicPermision();
            }
        } else {
            askForMicPermision();
        }
    }


    /**
     * Builds the progress loop without starting it. Each pass, about every 950 ms, posts to the UI
     * thread to show the counter and then raise it. After 60 posts the icon resets, and the 61st
     * post stops the recording, which is about 61 × 950 = 57,950 ms.
     */
    public void initRecordThread() {

        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (recordThreadEnable) {
                    try {
                        Thread.sleep(950);

                    } catch (Exception e) {

                    } finally {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(counter++);
                                if (counter == 60) {
                                    recordImgBtn.setImageResource(R.drawable.mic_icon);
                                } else if (counter > 60) {
                                    recordThreadEnable = false;
                                    stopRecording();
                                    counter = 0;
                                    progressBar.setProgress(0);

                                }

                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * A tap while the recorder exists acts as stop. While music plays, the user is asked to stop
     * it and then shown the save-recordings warning. Otherwise only that warning is shown.
     * Recording itself begins only through the permission chain that ends in startRecordingMic.
     */
    public void startRecording(View view) {
        if (recorder != null) {
            stopRecording();
            recordThreadEnable = false;
            counter = 0;
            progressBar.setProgress(0);
            recordImgBtn.setImageResource(R.drawable.mic_icon);
        }
        else if (AlarmReceiver.IsPlaying()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Confirming stops the music and clears the icons before the second
                            // warning is shown, so the recording is not started over a sound.
                            AlarmReceiver.stopMusic();
                            clearAllSelection();
                            clearAllVoice();
                            DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:

                                            askForWritePermision();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:

                                            break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(MainActivity.this).setMessage(R.string.SAVE_RECORDINGS_WARNING).setPositiveButton(R.string.YES, dialogClickListener2)
                                    .setNegativeButton(R.string.NO, dialogClickListener2).show();


                            break;

                        case DialogInterface.BUTTON_NEGATIVE:

                            break;
                    }
                }
            };
            new android.support.v7.app.AlertDialog.Builder(MainActivity.this).setMessage(R.string.STOP_PLAYING_WARNING).setPositiveButton(R.string.YES, dialogClickListener)
                    .setNegativeButton(R.string.NO, dialogClickListener).show();
        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:

                            askForWritePermision();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:

                            break;
                    }
                }
            };
            new android.support.v7.app.AlertDialog.Builder(MainActivity.this).setMessage(R.string.SAVE_RECORDINGS_WARNING).setPositiveButton(R.string.YES, dialogClickListener)
                    .setNegativeButton(R.string.NO, dialogClickListener).show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any answer to the storage request moves on to the microphone check; recording starts
        // only if the microphone permission is granted.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // granted or not: the recording goes to the app's private folder
            if (grantResults.length > 0) {
                askForMicPermision();
            }
            return;
        } else if (requestCode == MY_PERMISSIONS_REQUEST_RECORD_MIC) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecordingMic();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes purchase-flow results to billManager so it can finish the purchase.
        billManager.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the playback state saved by onPause, with duration set to the time still left. For
     * example, a deadline 10 minutes ahead gives duration 600,000 and re-clicks the saved button,
     * so that sound runs for the remaining 10 minutes. A sound started with no limit stored a
     * deadline of its start time minus 1 ms, so its duration here is never positive and it is not
     * resumed.
     */
    private void initFromSaved() {
        soundViewID = memo.Read("PLAYING_SOUND_VIEW_ID", -1);
        timeToStop = memo.ReadLong("PLAYING_SOUND_STOP_TIME", -1);
        voiceEnabled = memo.Read("PLAY_VOICE_ENABLE", voiceEnabled);
        duration = timeToStop - SystemClock.elapsedRealtime();
        if (duration > 0) {
            // A future deadline with neither a sound nor voice selected has nothing to resume, so
            // the state is cleared.
            if ((soundViewID == -1) && !voiceEnabled) {
                soundViewID = -1;
                voiceEnabled = false;
                timeToStop = -1;
                duration = -1;
            } else {
                if (soundViewID != -1) {
                    View v = findViewById(soundViewID);
                    // The saved id may match no view on this screen; in that case nothing is
                    // clicked.
                    if (v != null) {
                        continuePlaying = true;
                        v.performClick();
                    }
                }
                // For voice, only the playing icon is restored; playback is not restarted here.
                if (voiceEnabled) {
                    playRecImgBtn.setImageResource(R.drawable.mic_icon_play_sec);
                }
            }
        } else {
            soundViewID = -1;
            voiceEnabled = false;
            timeToStop = -1;
            duration = -1;
        }
    }


    @Override
    protected void onDestroy() {
        // Ends the recording loop and releases the recorder before the activity goes away; the
        // countdown thread ends on its own through its isDestroyed check.
        recordThreadEnable = false;
        stopRecording();
        super.onDestroy();
    }


}
