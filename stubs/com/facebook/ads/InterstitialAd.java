// Stand-in for the Facebook Audience Network interstitial.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * The placement ID is ignored here, unlike the real SDK, which loads ads for that placement.
     */
    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            loaded = AudienceNetworkAds.isInitialized();
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, "No fill");
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).show();
            loaded = false;
            listener.onInterstitialDisplayed(this);
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
