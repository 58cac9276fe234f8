// Stand-in for the StartApp SDK, which is not to be had here: no ads, no network; an interstitial is
// ready once loaded and reports itself displayed and hidden as soon as it is shown.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A plain bar that names its network, in place of a banner; it is inflated from the layout. */
public class Banner extends TextView {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(200, 230, 201));
        setText("StartApp banner");
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }

    public void hideBanner() {
        setVisibility(GONE);
    }
}
