/*
 * Decides when to show interstitial and rewarded video ads, using a persisted progress counter per
 * ad type, a grace period counted from the first launch, a minimum gap since the last shown ad,
 * and a startup delay. Each constructor restores the counters and the last-shown time from Memo
 * and stores the first-launch time if none is stored. It initializes MobileAds when the rewarded
 * key is non-empty, then starts the delay thread that sets ENABLE. Callers create ads with
 * newInterstitialAd or newRewardedVideoAd, then call the show methods with an increment. Outcomes
 * reach the registered AdsAfterClose callbacks. Counters, grace periods, switches and the rewarded
 * callback are static, so all instances share them.
 */
package com.apps.osk.instantbabysleep.AdsManager;

import android.app.Activity;
import android.content.res.Resources;

import com.apps.osk.instantbabysleep.Memo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Calendar;

public class AdsManager
{
    /**
     * Callback for the end of an ad flow. For interstitials, true means the shown ad was closed.
     * For rewarded ads, true means a reward was earned or granted without showing an ad.
     */
    public static interface AdsAfterClose
    {
        void afterAds(boolean result);
    }

    /**
     * Shared threshold for both counters. Each show call adds its increment, an ad is tried once
     * the sum reaches 100, and the remainder past 100 carries over.
     */
    private final static int TO_DISPLAY_ADS = 100;
    /**
     * Seconds the startup thread sleeps before ENABLE becomes true. The setter clamps new values
     * to 3..60; until it is called, the delay is 2 seconds.
     */
    private static int firstAdsClickDuration = 2;
    private final static int firstAdsClickDuration_MIN = 3;
    private final static int firstAdsClickDuration_MAX = 60;
    /**
     * Minimum milliseconds between the last shown ad and the next interstitial, one minute by
     * default.
     */
    private static long last_diff_duration = 60000;
    private final static int last_diff_duration_MIN = 3;
    private final static int last_diff_duration_MAX = 180;
    /**
     * Set by onRewarded and cleared on load, open, start, close and load failure. While true,
     * adsShowAvailable blocks interstitials.
     */
    private boolean rewarded = false;
    /**
     * Both show methods require this before they display anything, so no ad appears until the
     * startup delay has passed.
     */
    public boolean ENABLE = false;
    // Enables showing ads once the initial delay has passed
    private Thread thread = new Thread(new Runnable() {
        @Override
        public void run()
        {
            try
            {
                // The duration is read when the thread runs, so a setFirstAdsClickDuration call
                // made before the thread starts still applies.
                Thread.sleep(firstAdsClickDuration*1000);
            } catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            // Reached even after an interruption, so an interrupt only shortens the delay and
            // never keeps ads disabled.
            ENABLE = true;
        }
    });
    /**
     * Persisted first-launch time in milliseconds. Both grace-period checks measure from it.
     */
    private long startDate;
    /**
     * Time the last ad of either kind was shown. The default of 0 lets the gap check pass at once
     * on a fresh install.
     */
    private long prevDate;
    private static String MEMO_PRIORITY_COUNTER_KEY = "ADS_MANAGER_MEMO_PRIORITY_COUNTER_KEY";
    private static String MEMO_PRIORITY_REWARD_COUNTER_KEY = "ADS_MANAGER_MEMO_PRIORITY_REWARD_COUNTER_KEY";
    private static String MEMO_PREV_KEY = "ADS_MANAGER_MEMO_PREV_KEY";
    private static String MEMO_START_DATE_KEY = "ADS_MANAGER_MEMO_START_DATE_KEY";
    /**
     * Interstitial grace period in milliseconds after first launch. With 0 there is no grace
     * period.
     */
    private static long firstRunWithOutAds = 0L;
    /**
     * Grace period during which showRewardedVideo grants the reward without showing an ad.
     */
    private static long firstRunWithOutAdsReward = 0L;
    /**
     * Static copies reloaded from Memo by every constructor, so the last-built instance's read
     * wins.
     */
    private static int toDisplayCounter = 0;
    private static int toRewardDisplayCounter = 0;
    /**
     * Runtime switches. This class only sets them in memory and never writes them to Memo.
     */
    private static boolean adsEnable = true;
    private static boolean rewardEnable = true;
    private final String adsMobile;
    private final String adsKey;
    /**
     * Static, so the rewarded callback set through any instance is used by all of them.
     */
    private static AdsManager.AdsAfterClose AdsAfterRewaredClose;

    /**
     * Hours to milliseconds. For example, 2 h gives 7,200,000 ms.
     */
    public static void setFirstRunWithOutAds(int hours)
    {
        // The 1000L forces long arithmetic. For example, 1000 hours gives 3,600,000,000 ms, which
        // would overflow an int.
        firstRunWithOutAds = hours*1000L*60*60;
    }

    public static void setFirstRunWithOutAdsReward(int hours)
    {
        firstRunWithOutAdsReward = hours*1000L*60*60;
    }


    Memo memo;

    private Activity activity;


    /**
     * Restores state, loads nothing visual, and finally sets the interstitial grace period from
     * hours. For example, 24 gives 86,400,000 ms, and since the field is static it applies to
     * every instance.
     */
    public AdsManager(Activity activity, Memo m, String REWARDED_AD_MOB_KEY, String INTERSTITIAL_AD_KEY, int firstRunWithoutAdsInHours)
    {
        this.activity = activity;
        memo = m;
        resources = activity.getResources();
        prevDate = Memo.ReadLong(MEMO_PREV_KEY, 0);
        toDisplayCounter = Memo.Read(MEMO_PRIORITY_COUNTER_KEY, 0);
        toRewardDisplayCounter = Memo.Read(MEMO_PRIORITY_REWARD_COUNTER_KEY, 0);
        adsMobile = REWARDED_AD_MOB_KEY;
        adsKey = INTERSTITIAL_AD_KEY;
        // -1 marks a missing start date. On the first run the current time is stored and saved
        // right away, so the grace period starts at the first launch.
        startDate = Memo.ReadLong(MEMO_START_DATE_KEY, -1);
        if (startDate == -1)
        {
            startDate = Calendar.getInstance()
                    .getTimeInMillis();
            Memo.WriteLong(MEMO_START_DATE_KEY, startDate);
            Memo.Save();
        }
        // MobileAds is initialized only for a non-empty rewarded key.
        if (!REWARDED_AD_MOB_KEY.equals(""))
        {
            MobileAds.initialize(activity, REWARDED_AD_MOB_KEY);
        }
        onAppStarted();
        firstRunWithOutAds = firstRunWithoutAdsInHours*1000L*60*60;

    }


    /**
     * Like the first constructor, but it also loads the banner. It also resets a stored start date
     * that lies later than the current clock, so the grace period cannot stretch into the future.
     */
    public AdsManager(Activity activity, Memo m, String REWARDED_AD_MOB_KEY, String INTERSTITIAL_AD_KEY, AdView mAdView, int firstRunWithoutAdsInHours)
    {
        this.activity = activity;
        memo = m;
        resources = activity.getResources();
        prevDate = Memo.ReadLong(MEMO_PREV_KEY, 0);
        toDisplayCounter = Memo.Read(MEMO_PRIORITY_COUNTER_KEY, 0);
        toRewardDisplayCounter = Memo.Read(MEMO_PRIORITY_REWARD_COUNTER_KEY, 0);
        adsMobile = REWARDED_AD_MOB_KEY;
        adsKey = INTERSTITIAL_AD_KEY;
        arrangeBanner(mAdView);
        startDate = Memo.ReadLong(MEMO_START_DATE_KEY, -1);
        if (startDate == -1 || startDate > Calendar.getInstance().getTimeInMillis())
        {
            startDate = Calendar.getInstance()
                    .getTimeInMillis();
            Memo.WriteLong(MEMO_START_DATE_KEY, startDate);
            Memo.Save();
        }
        if (!REWARDED_AD_MOB_KEY.equals(""))
        {
            MobileAds.initialize(activity, REWARDED_AD_MOB_KEY);
        }
        onAppStarted();
        firstRunWithOutAds = firstRunWithoutAdsInHours*1000L*60*60;

    }

    /**
     * Takes no grace-period argument, so firstRunWithOutAds keeps its current static value.
     */
    public AdsManager(Activity activity, Memo m, String REWARDED_AD_MOB_KEY, String INTERSTITIAL_AD_KEY, AdView mAdView)
    {
        this.activity = activity;
        memo = m;
        resources = activity.getResources();
        prevDate = Memo.ReadLong(MEMO_PREV_KEY, 0);
        toDisplayCounter = Memo.Read(MEMO_PRIORITY_COUNTER_KEY, 0);
        toRewardDisplayCounter = Memo.Read(MEMO_PRIORITY_REWARD_COUNTER_KEY, 0);
        adsMobile = REWARDED_AD_MOB_KEY;
        adsKey = INTERSTITIAL_AD_KEY;
        arrangeBanner(mAdView);
        startDate = Memo.ReadLong(MEMO_START_DATE_KEY, -1);
        if (startDate == -1)
        {
            startDate = Calendar.getInstance()
                    .getTimeInMillis();
            Memo.WriteLong(MEMO_START_DATE_KEY, startDate);
            Memo.Save();
        }
        if (!REWARDED_AD_MOB_KEY.equals(""))
        {
            MobileAds.initialize(activity, REWARDED_AD_MOB_KEY);
        }
        onAppStarted();

    }

    /**
     * The minimal form: no banner and no grace override.
     */
    public AdsManager(Activity activity, Memo m, String REWARDED_AD_MOB_KEY, String INTERSTITIAL_AD_KEY)
    {
        this.activity = activity;
        memo = m;
        resources = activity.getResources();
        prevDate = Memo.ReadLong(MEMO_PREV_KEY, 0);
        toDisplayCounter = Memo.Read(MEMO_PRIORITY_COUNTER_KEY, 0);
        toRewardDisplayCounter = Memo.Read(MEMO_PRIORITY_REWARD_COUNTER_KEY, 0);
        adsMobile = REWARDED_AD_MOB_KEY;
        adsKey = INTERSTITIAL_AD_KEY;
        startDate = Memo.ReadLong(MEMO_START_DATE_KEY, -1);
        if (startDate == -1)
        {
            startDate = Calendar.getInstance()
                    .getTimeInMillis();
            Memo.WriteLong(MEMO_START_DATE_KEY, startDate);
            Memo.Save();
        }
        if (!REWARDED_AD_MOB_KEY.equals(""))
        {
            MobileAds.initialize(activity, REWARDED_AD_MOB_KEY);
        }
        onAppStarted();
    }



    public static int getFirstAdsClickDuration()
    {
        return firstAdsClickDuration;
    }

    public static void setFirstAdsClickDuration(int firstAdsClickDuration)
    {
        // For example, 1 becomes 3, 90 becomes 60 and 10 stays 10.
        AdsManager.firstAdsClickDuration =Math.min(Math.max(firstAdsClickDuration,firstAdsClickDuration_MIN),firstAdsClickDuration_MAX);

    }

    public static long getLastDurationDiff()
    {
        return last_diff_duration;
    }

    /**
     * Takes milliseconds, with no clamping.
     */
    public static void setLastDurationDiff(long last_diff_duration)
    {
        AdsManager.last_diff_duration = last_diff_duration;
    }



    /**
     * Null until newInterstitialAd runs. showInterstitial checks for null before showing.
     */
    private InterstitialAd interstitialAd;
    /**
     * Null until newRewardedVideoAd runs. requestRewardBasedVideo dereferences it, so
     * newRewardedVideoAd must be called before showRewardedVideo.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private String AD_UNIT_ID;
    private AdsAfterClose AdsAfterInterstitialClose;
    private Resources resources;


    public void arrangeBanner(AdView mAdView)
    {

        // Builds a request marked for a test device, then loads it into the given view.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mAdView.loadAd(adRequest);

    }

    public void arrangeBanner(AdView mAdView, String adId)
    {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        // The unit id is set before loading so the request targets it.
        mAdView.setAdUnitId(adId);

        mAdView.loadAd(adRequest);

    }

    /**
     * Creates the interstitial for adsKey and routes its close event to afterAdsRoot(true). That
     * call notifies the callback and preloads the next ad.
     */
    public void newInterstitialAd()
    {

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adsKey);
        interstitialAd.setAdListener(new AdListener()
        {


            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdFailedToLoad(int j)
            {
            }

            @Override
            public void onAdClosed()
            {
                afterAdsRoot(true);


            }
        });
        requestInterstitialAds();
    }

    private void requestInterstitialAds()
    {

        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        // Load exceptions are swallowed. An ad that fails to load stays not loaded, so
        // showInterstitial keeps its counter at 99 and retries on the next call.
        try
        {
            interstitialAd.loadAd(adRequest);
        } catch(Exception ignored)
        {

        }


    }


    private void afterAdsRoot(boolean result)
    {
        if (this.AdsAfterInterstitialClose != null)
            this.AdsAfterInterstitialClose.afterAds(result);
        // Only a real close passes true, so only then is a fresh interstitial requested.
        if (result)
            requestInterstitialAds();
    }


    /**
     * Adds diffI when the time and switch checks pass. For example, a counter of 95 plus 10 gives
     * 105, the ad shows, and 5 is stored. If no ad is loaded, the counter is pinned at 99 so any
     * positive increment retries. Returns true only when shown; the callback then fires later from
     * onAdClosed. Otherwise it fires now with false.
     */
    public boolean showInterstitial(int diffI)
    {
        boolean show_result = false;
        if (adsShowAvailable())
        {
            toDisplayCounter += diffI;
            if (toDisplayCounter >= TO_DISPLAY_ADS)
            {
                if (ENABLE && interstitialAd!=null&&interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                    prevDate = Calendar.getInstance()
                            .getTimeInMillis();
                    // The modulo keeps the overflow beyond 100 toward the next ad.
                    toDisplayCounter = toDisplayCounter % TO_DISPLAY_ADS;
                    Memo.Write(MEMO_PRIORITY_COUNTER_KEY, toDisplayCounter);
                    Memo.WriteLong(MEMO_PREV_KEY, prevDate);
                    Memo.Save();
                    show_result = true;

                } else {
                    toDisplayCounter = TO_DISPLAY_ADS-1;
                    Memo.Write(MEMO_PRIORITY_COUNTER_KEY, TO_DISPLAY_ADS-1);
                    Memo.Save();
                }
            } else
            {

                // Written but not saved here. It is persisted by a later Save call.
                Memo.Write(MEMO_PRIORITY_COUNTER_KEY, toDisplayCounter);
            }
        }
        if (!show_result)
        {
            afterAdsRoot(false);
        }
        return show_result;


    }


    public void newRewardedVideoAd(String REWARDED_AD_MOB_KEY)
    {
        // The listener keeps track of whether a reward arrived between opening and closing.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(
                this.activity);
        mRewardedVideoAd.setRewardedVideoAdListener(
                new RewardedVideoAdListener()
                {
                    @Override
                    public void onRewardedVideoAdLoaded()
                    {
                        rewarded = false;
                    }

                    @Override
                    public void onRewardedVideoAdOpened()
                    {
                        rewarded = false;
                    }

                    @Override
                    public void onRewardedVideoStarted()
                    {
                        rewarded = false;
                    }

                    @Override
                    public void onRewardedVideoAdClosed()
                    {
                        // Reports whether onRewarded fired before the close.
                        if (rewarded)
                        {
                            afterAdsRewardedVideoRoot(true);
                        } else
                        {
                            afterAdsRewardedVideoRoot(false);
                        }
                        rewarded = false;

                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem)
                    {
                        rewarded = true;
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication()
                    {
                        // The ad stays open while the user is away; its close reports the reward.
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i)
                    {
                        rewarded = false;
                    }
                });
        // Stored before the request because requestRewardBasedVideo loads with AD_UNIT_ID.
        AD_UNIT_ID = REWARDED_AD_MOB_KEY;
        requestRewardBasedVideo();
    }


    private void requestRewardBasedVideo()
    {
        // Skips loading while an ad is already loaded, so a ready ad is not replaced.
        if (!mRewardedVideoAd.isLoaded())
        {

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            mRewardedVideoAd.loadAd(AD_UNIT_ID, adRequest);
        }
    }


    private void afterAdsRewardedVideoRoot(boolean rewarded)
    {

        // Starts the next load before notifying the callback.
        requestRewardBasedVideo();
        if (AdsAfterRewaredClose != null)
        {

            AdsAfterRewaredClose.afterAds(rewarded);

        }

    }


    /**
     * Inside the reward grace period, or with rewards switched off, it grants the reward at once
     * (true to the callback, returns true). Otherwise the counter works as for interstitials. For
     * example, 99 plus 1 reaches 100, the ad shows, and 0 is stored. When shown, the callback
     * fires later through the listener.
     */
    public boolean showRewardedVideo(int diff)
    {
        if (!afterFirstRunOkForReward())
        {
            afterRewardAdsRoot(true);
            return true;
        }
        if (adsRewardShowAvailable())
        {
            toRewardDisplayCounter += diff;
            if (toRewardDisplayCounter >= TO_DISPLAY_ADS)
            {
                if (mRewardedVideoAd != null && ENABLE&&mRewardedVideoAd.isLoaded())
                {


                    mRewardedVideoAd.show();
                    toRewardDisplayCounter = toRewardDisplayCounter % TO_DISPLAY_ADS;
                    Memo.Write(MEMO_PRIORITY_REWARD_COUNTER_KEY, toRewardDisplayCounter);
                    prevDate = Calendar.getInstance()
                            .getTimeInMillis();
                    Memo.WriteLong(MEMO_PREV_KEY, prevDate);
                    Memo.Save();
                    return true;
                } else
                {
                    toRewardDisplayCounter = TO_DISPLAY_ADS - 1;
                    Memo.Write(MEMO_PRIORITY_REWARD_COUNTER_KEY, TO_DISPLAY_ADS-1);

                    Memo.Save();

                }

            } else
            {

                // Unlike the interstitial branch, the updated counter is saved immediately.
                Memo.Write(MEMO_PRIORITY_REWARD_COUNTER_KEY, toRewardDisplayCounter);
                Memo.Save();
            }
            // Reached when no ad was shown, so the callback gets false.
            afterRewardAdsRoot(false);
            return false;
        } else
        {
            afterRewardAdsRoot(true);
            return true;
        }
    }

    private void afterRewardAdsRoot(boolean rewarded)
    {


        // Notifies first and reloads afterwards, the opposite order to afterAdsRewardedVideoRoot.
        if (AdsAfterRewaredClose != null)
        {
            AdsAfterRewaredClose.afterAds(rewarded);

        }
        requestRewardBasedVideo();
    }


    public boolean afterFirstRunOk()
    {
        // Strictly greater. With a grace period of 0, the check passes as soon as any time has
        // elapsed since the first launch.
        return Calendar.getInstance()
                .getTimeInMillis() - startDate > firstRunWithOutAds;
    }
    public boolean afterFirstRunOkForReward()
    {
        return Calendar.getInstance()
                .getTimeInMillis() - startDate > firstRunWithOutAdsReward;
    }


    public boolean diffTimeOkToShowAds()
    {
        // With the default of 60,000, an ad shown at time t allows the next interstitial only once
        // now minus t exceeds 60,000.
        return Calendar.getInstance()
                .getTimeInMillis() - prevDate > last_diff_duration;
    }

    public boolean adsShowAvailable()
    {
        // All four must hold. The rewarded flag blocks interstitials between onRewarded and the
        // close of the rewarded ad.
        return afterFirstRunOk() && diffTimeOkToShowAds() && !rewarded && adsEnable;
    }

    public boolean adsRewardShowAvailable()
    {
        return rewardEnable;
    }


    public void onAppStarted()
    {

        // A Thread can start only once. The guard avoids restarting a running thread, and a
        // finished thread has already set ENABLE.
        if (!thread.isAlive() && !ENABLE)
        {
            thread.start();
        }
    }

    public void setAfterInterstitialAdsAction(AdsManager.AdsAfterClose AdsAfterAdsClose)
    {
        this.AdsAfterInterstitialClose = AdsAfterAdsClose;
    }

    public void setAfterRewardedAdsAction(AdsManager.AdsAfterClose AdsAfterRewaredClose)
    {
        // Assigns the static field, so the callback is shared by every instance.
        AdsManager.AdsAfterRewaredClose = AdsAfterRewaredClose;
    }

    /**
     * These switches last only in memory; nothing in this class stores them.
     */
    public static void AdsEnablePermanent()
    {
        adsEnable = true;
    }

    public static void AdsDisablePermanent()
    {
        adsEnable = false;
    }

    public static void RewardAdsDisablePermanent()
    {
        rewardEnable = false;
    }

    public static void RewardAdsEnablePermanent()
    {
        rewardEnable = true;
    }
}
