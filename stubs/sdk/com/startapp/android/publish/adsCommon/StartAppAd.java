// Stand-in for the StartApp SDK, which is not to be had here: no ads, no network; an interstitial is
// ready once loaded and reports itself displayed and hidden as soon as it is shown.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    private static final String READY_KEY = "startapp.interstitial.ready";

    private boolean ready;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void loadAd(AdEventListener listener) {
        Log.i("StartApp", "interstitial load " + StartAppSDK.appId);
        ready = true;
        listener.onReceiveAd(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(AdDisplayListener listener) {
        Log.i("StartApp", "interstitial show " + StartAppSDK.appId);
        ready = false;
        listener.adDisplayed(this);
        listener.adHidden(this);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(READY_KEY, ready);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        ready = savedInstanceState.getBoolean(READY_KEY, ready);
    }
}
