// Stand-in for the StartApp SDK, which is not to be had here: no ads, no network; an interstitial is
// ready once loaded and reports itself displayed and hidden as soon as it is shown.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    static String appId;

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        StartAppSDK.appId = appId;
    }
}
