// Stand-in for the AdMob SDK, which is not to be had here: no ads, no network; an interstitial is
// ready once loaded and reports itself closed as soon as it is shown.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
