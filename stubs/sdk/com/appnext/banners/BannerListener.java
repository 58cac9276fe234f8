// Stand-in for the AppNext SDK, which is not to be had here: no ads, no network; an interstitial is
// ready once loaded and reports itself closed as soon as it is shown.
package com.appnext.banners;

import com.appnext.core.AppnextError;

public class BannerListener {

    public void onError(AppnextError appnextError) {
    }

    public void onAdLoaded(String bannerId) {
    }

    public void adImpression() {
    }

    public void onAdClicked() {
    }
}
