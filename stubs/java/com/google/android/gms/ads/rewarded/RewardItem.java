// Stand-in for the Google Mobile Ads SDK: a granted reward.
package com.google.android.gms.ads.rewarded;

/**
 * Carries no amount or type, unlike the SDK's reward item.
 */
public class RewardItem {
}
