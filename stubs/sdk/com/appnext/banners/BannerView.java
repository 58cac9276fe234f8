// Stand-in for the AppNext SDK, which is not to be had here: no ads, no network; an interstitial is
// ready once loaded and reports itself closed as soon as it is shown.
package com.appnext.banners;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A plain bar that names its network, in place of a banner. */
public class BannerView extends TextView {

    public BannerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(179, 229, 252));
        setPlacementId("");
    }

    public void setPlacementId(String placementId) {
        setText("AppNext banner " + placementId);
    }

    public void setBannerSize(BannerSize bannerSize) {
    }

    public void loadAd(BannerAdRequest request) {
    }

    public void setBannerListener(BannerListener bannerListener) {
    }
}
