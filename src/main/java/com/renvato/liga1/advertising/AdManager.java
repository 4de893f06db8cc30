/*
 * Loads interstitials from two networks and forwards their load, failure and display events to one
 * listener, together with the network's name. Show requests made between pause() and resume() are
 * held and replayed on resume, which also swaps in the new listener and activity.
 */
package com.renvato.liga1.advertising;

import android.app.Activity;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AdManager {
    private AdEventListener listener;
    private Activity activity;
    private InterstitialAd facebookAd;
    private com.google.android.gms.ads.InterstitialAd adMobAd;
    private boolean paused;
    // A show request made while paused.
    private String pendingShow;

    public AdManager(AdEventListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    public void loadFacebookAd(String placementId) {
        facebookAd = new InterstitialAd(activity, placementId);
        // The callbacks read the listener field when they fire, so a listener set by resume() gets
        // events from ads loaded earlier.
        facebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(InterstitialAd ad, String message) {
                listener.onAdFailed("facebook");
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                listener.onAdLoaded();
            }

            @Override
            public void onInterstitialDisplayed(InterstitialAd ad) {
                listener.onAdShown("facebook");
            }
        });
        facebookAd.loadAd();
    }

    public void loadAdMobAd(String adUnitId) {
        adMobAd = new com.google.android.gms.ads.InterstitialAd(activity);
        adMobAd.setAdUnitId(adUnitId);
        adMobAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int code) {
                listener.onAdFailed("admob");
            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                listener.onAdShown("admob");
            }
        });
        adMobAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Ranges from 0 to 2, one for each network whose ad is loaded.
     */
    public int getLoadedAdCount() {
        return (facebookAd != null && facebookAd.isAdLoaded() ? 1 : 0) + (adMobAd != null && adMobAd.isLoaded() ? 1 : 0);
    }

    // "" shows any network, facebook first.
    public void showAd(String network) {
        // Only the latest request made while paused is kept. Example: "admob" with both ads loaded
        // shows only the AdMob ad, and with nothing loaded nothing is shown.
        if (paused) {
            pendingShow = network;
        } else if (!network.equals("admob") && facebookAd != null && facebookAd.isAdLoaded()) {
            facebookAd.show();
        } else if (!network.equals("facebook") && adMobAd != null && adMobAd.isLoaded()) {
            adMobAd.show();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume(AdEventListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        // Cleared before the replay, so showAd does not queue the request again.
        paused = false;
        if (pendingShow != null) {
            showAd(pendingShow);
            pendingShow = null;
        }
    }

    /**
     * Only the Facebook ad has a destroy call; the AdMob reference is just dropped, and
     * getLoadedAdCount() then returns 0.
     */
    public void destroy() {
        if (facebookAd != null) {
            facebookAd.destroy();
        }
        facebookAd = null;
        adMobAd = null;
    }
}
