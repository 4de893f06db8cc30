// Stand-in for the Facebook Audience Network interstitial listener.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onError(InterstitialAd ad, String message);

    void onAdLoaded(InterstitialAd ad);

    void onInterstitialDisplayed(InterstitialAd ad);
}
