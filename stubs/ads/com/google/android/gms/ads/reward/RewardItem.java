/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here. Only what the app calls;
 * no ad ever loads (see MobileAds for the one switch a test may set).
 */
package com.google.android.gms.ads.reward;

/** What a watched rewarded video pays; the app only receives it. */
public interface RewardItem {
}
