// Stand-in for the Google Mobile Ads banner view.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // Answers later: the listener is set after loadAd.
    public void loadAd(AdRequest request) {
        // Shows a gray box instead of fetching an ad, unlike the real view, and ignores the
        // request.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (MobileAds.isInitialized() && !MobileAds.fail) {
                setBackgroundColor(Color.LTGRAY);
                setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(3);
            }
        });
    }
}
