// Stand-in for the AppNext SDK, which is not to be had here: no ads, no network; an interstitial is
// ready once loaded and reports itself closed as soon as it is shown.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {

    private final String placementId;
    private OnAdClosed onAdClosed;
    private OnAdLoaded onAdLoaded;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
        this.onAdClosed = onAdClosed;
    }

    public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public void setOnAdErrorCallback(OnAdError onAdError) {
    }

    public void loadAd() {
        Log.i("AppNext", "interstitial load " + placementId);
        onAdLoaded.adLoaded(placementId);
    }

    public void showAd() {
        Log.i("AppNext", "interstitial show " + placementId);
        onAdClosed.onAdClosed();
    }
}
