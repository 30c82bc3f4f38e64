// Stand-in for the ad service's interstitial ad: it serves no ad, so isLoaded() stays false and
// the app takes its no-ad paths.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Nothing is requested here, unlike the real ad, which starts loading in the background and
     * reports the result through its AdListener.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener listener) {
    }
}
