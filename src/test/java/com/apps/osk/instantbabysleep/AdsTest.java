/*
 * Tests of AdsManager's gating of interstitial and rewarded ads, steered through the Memo store
 * that the manager reads and writes under the key strings declared below. Each test either seeds
 * Memo before MainActivity starts or builds managers on a started activity. It then checks what
 * each show call returns, the counter values and the booleans handed to the after-actions, which
 * all land in one list. Static settings such as grace periods and spacing are set inside the
 * tests; AppCase restores the spacing and permanent enabling before each test.
 */
package com.apps.osk.instantbabysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.apps.osk.instantbabysleep.AdsManager.AdsManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsTest extends AppCase {
    /**
     * Memo keys for the interstitial counter, the rewarded counter and the first-run date; the
     * seeded values only reach the manager if these strings equal the ones it uses.
     */
    private static final String COUNTER = "ADS_MANAGER_MEMO_PRIORITY_COUNTER_KEY",
            REWARD_COUNTER = "ADS_MANAGER_MEMO_PRIORITY_REWARD_COUNTER_KEY",
            START = "ADS_MANAGER_MEMO_START_DATE_KEY";
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test and
     * holds only that test's after-action results, in call order.
     */
    private final List<Boolean> after = new ArrayList<>();

    /**
     * A manager with an interstitial unit and no banner; its after-action appends each outcome to
     * after.
     */
    private AdsManager interstitials(MainActivity main) {
        AdsManager ads = new AdsManager(main, null, "", "interstitial-unit");
        ads.newInterstitialAd();
        ads.setAfterInterstitialAdsAction(after::add);
        return ads;
    }

    @Test
    public void aButtonShowsAnAdAtOneHundredPointsAfterTheGracePeriodThenDoesItsJob() throws Exception {
        // The new instance itself is dropped; constructing it picks the store that the static Memo
        // calls below act on.
        new Memo(RuntimeEnvironment.getApplication(), "INSTANT_BABY_MEMO");
        // A start time one millisecond after the epoch puts the first run far in the past, so any
        // grace period counted from it is over.
        Memo.WriteLong(START, 1);
        Memo.Write(COUNTER, 90);
        Memo.Save();
        MainActivity main = startMain();
        // Waits out the start delay plus a 300 ms margin before the tap.
        Thread.sleep(AdsManager.getFirstAdsClickDuration() * 1000L + 300);

        main.findViewById(R.id.hairDryId).performClick();
        assertTrue(AlarmReceiver.IsPlaying());
        // Worked numbers: the tap raises 90 to 105, a shown ad takes 100, and 5 remain.
        assertEquals("the ad took 100 of 105 points", 5, Memo.Read(COUNTER, -1));
        // A stored previous-ad time is the trace that an ad was actually shown.
        assertTrue(Memo.ReadLong("ADS_MANAGER_MEMO_PREV_KEY", 0) > 0);
    }

    @Test
    public void interstitialsWaitForTheGracePeriodTheStartDelayTheSpacingAndStopWhenRemoved() throws Exception {
        MainActivity main = startMain();
        AdsManager ads = interstitials(main);
        AdsManager.setFirstRunWithOutAds(24);
        assertFalse(ads.showInterstitial(100));

        AdsManager.setFirstRunWithOutAds(0);
        assertFalse("not enabled yet", ads.showInterstitial(150));
        // Adding 150 while ads are not enabled is expected to leave 99, not 150, in the counter.
        assertEquals(99, Memo.Read(COUNTER, 0));

        ads = interstitials(main);
        ads.ENABLE = true;
        // The second manager reads the stored 99; one more point reaches 100, shows the ad and
        // resets the counter to 0.
        assertTrue("the counter came back with the new manager", ads.showInterstitial(1));
        assertEquals(0, Memo.Read(COUNTER, -1));
        // The spacing of 60000 that AppCase set has not passed since the ad just shown.
        assertFalse("too soon after the last ad", ads.showInterstitial(100));

        // Zero spacing plus a 5 ms sleep lets the next check see that the spacing has passed.
        AdsManager.setLastDurationDiff(0);
        Thread.sleep(5);
        AdsManager.AdsDisablePermanent();
        assertFalse(ads.showInterstitial(100));
        AdsManager.AdsEnablePermanent();
        assertTrue(ads.showInterstitial(100));
        // One entry per showInterstitial call, in order, each equal to that call's result.
        assertEquals(Arrays.asList(false, false, true, false, false, true), after);
    }

    @Test
    public void rewardedVideosRewardInTheGracePeriodAndWhenDisabledAndShowAtOneHundred() throws Exception {
        MainActivity main = startMain();
        AdsManager ads = new AdsManager(main, null, "app", "interstitial-unit", (AdView) main.findViewById(R.id.adViewBanner), 0);
        ads.newRewardedVideoAd("reward-unit");
        ads.setAfterRewardedAdsAction(after::add);

        AdsManager.setFirstRunWithOutAdsReward(24);
        // During the rewarded grace period the call reports success without touching the rewarded
        // counter.
        assertTrue(ads.showRewardedVideo(100));
        assertFalse(Memo.Contains(REWARD_COUNTER));
        AdsManager.setFirstRunWithOutAdsReward(0);
        Thread.sleep(5);

        assertFalse("not enabled yet", ads.showRewardedVideo(100));
        ads.ENABLE = true;
        assertTrue(ads.showRewardedVideo(1));
        assertEquals(0, Memo.Read(REWARD_COUNTER, -1));

        AdsManager.RewardAdsDisablePermanent();
        // With rewarded ads permanently disabled, the call still succeeds, so the user keeps the
        // reward.
        assertTrue(ads.showRewardedVideo(50));
        AdsManager.RewardAdsEnablePermanent();
        assertEquals(Arrays.asList(true, false, true, true), after);

        // Reflection reaches the listener registered on the manager's rewarded ad so its callbacks
        // can be fired directly.
        Field video = AdsManager.class.getDeclaredField("mRewardedVideoAd"), listener = RewardedVideoAd.class.getDeclaredField("listener");
        video.setAccessible(true);
        listener.setAccessible(true);
        RewardedVideoAdListener user = (RewardedVideoAdListener) listener.get(video.get(ads));
        after.clear();
        user.onRewarded(null);
        user.onRewardedVideoAdLeftApplication();
        user.onRewardedVideoAdClosed();
        // Worked sequence: reward, leave the app, close; only the reward adds an entry, so the
        // close after leaving adds nothing.
        assertEquals("a reward earned before leaving for the ad's page counts once", Arrays.asList(true), after);
    }

    @Test
    public void onlyTheBannerConstructorWithAGracePeriodResetsAStartDateInTheFuture() throws Exception {
        MainActivity main = startMain();
        AdView banner = main.findViewById(R.id.adViewBanner);
        Memo.WriteLong(START, System.currentTimeMillis() + 3600000);
        Memo.Save();

        // The five-argument constructor keeps a start date an hour ahead, so the first run is not
        // over.
        assertFalse(new AdsManager(main, null, "", "unit", banner).afterFirstRunOk());
        AdsManager reset = new AdsManager(main, null, "", "unit", banner, 0);
        // The six-argument constructor with 0 rewrites the date; 5 ms later the first run counts
        // as over.
        Thread.sleep(5);
        assertTrue(reset.afterFirstRunOk());
    }

    @Test
    public void theStartDelayIsClampedToThreeToSixtySeconds() {
        AdsManager.setFirstAdsClickDuration(120);
        // 120 is clamped down to 60 and 0 up to 3.
        assertEquals(60, AdsManager.getFirstAdsClickDuration());
        AdsManager.setFirstAdsClickDuration(0);
        assertEquals(3, AdsManager.getFirstAdsClickDuration());
    }
}
