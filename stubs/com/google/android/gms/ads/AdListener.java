// Stand-in for the ad service's listener of an ad's events; the stand-in ad never calls it.
package com.google.android.gms.ads;

/**
 * Only two of the real listener's callbacks are declared here; the real class also has onAdLoaded
 * and onAdFailedToLoad.
 */
public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
