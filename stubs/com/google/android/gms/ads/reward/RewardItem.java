// Stand-in for Google Mobile Ads' RewardItem (the ad service is not rebuilt here): the reward a watched video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
