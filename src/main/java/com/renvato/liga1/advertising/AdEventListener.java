/*
 * Callbacks from AdManager, naming the network as "facebook" or "admob".
 */
package com.renvato.liga1.advertising;

public interface AdEventListener {
    void onAdFailed(String network);

    void onAdLoaded();

    void onAdShown(String network);
}
