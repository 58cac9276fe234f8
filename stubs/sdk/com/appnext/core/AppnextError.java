// Stand-in for the AppNext SDK, which is not to be had here: no ads, no network; an interstitial is
// ready once loaded and reports itself closed as soon as it is shown.
package com.appnext.core;

public class AppnextError {
}
