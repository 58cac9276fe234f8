// Stand-in for the AppNext SDK, which is not to be had here: no ads, no network; an interstitial is
// ready once its load completes on the main looper, shows nothing before that, and reports itself
// closed as soon as it is shown.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {

    private final String placementId;
    private OnAdClosed onAdClosed;
    private OnAdLoaded onAdLoaded;
    private boolean loaded;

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
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            onAdLoaded.adLoaded(placementId);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("AppNext", "interstitial show " + placementId);
        onAdClosed.onAdClosed();
    }
}
