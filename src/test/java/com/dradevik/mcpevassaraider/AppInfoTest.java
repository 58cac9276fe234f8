/*
 * Checks two lookups of AppInfo.NetworksInfo: which network id an interstitial cascade takes at a
 * given step of each action, and which placement ids come from the interstitial list and the two
 * banner slots by network name.
 */
package com.dradevik.mcpevassaraider;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AppInfoTest {

    /**
     * Builds an interstitial entry with only the network name and placement id set.
     */
    private static AppInfo.InterstitialInfo interstitial(String networkType, String placementId) {
        AppInfo.InterstitialInfo info = new AppInfo.InterstitialInfo();
        info.networkType = networkType;
        info.placementId = placementId;
        return info;
    }

    @Test
    public void interstitialNetworkIdFollowsTheListOfEachAction() {
        AppInfo.NetworksInfo info = new AppInfo.NetworksInfo();
        // Both a null and an empty order list give 0 for any step.
        assertEquals(0, info.getInterstitialNetworkId(0, CascadeAction.showInfoScreen));
        info.interstitialOrder = new ArrayList<>();
        assertEquals(0, info.getInterstitialNetworkId(0, CascadeAction.showInfoScreen));

        // One list per action, in the order info, install, download: step 1 of [1, 2] gives 2,
        // step 0 of [3] gives 3, step 2 of [2, 1, 3] gives 3, and a step past a list's end gives
        // 0.
        info.interstitialOrder = Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3), Arrays.asList(2, 1, 3));
        assertEquals(2, info.getInterstitialNetworkId(1, CascadeAction.showInfoScreen));
        assertEquals(3, info.getInterstitialNetworkId(0, CascadeAction.showInstallScreen));
        assertEquals(3, info.getInterstitialNetworkId(2, CascadeAction.downloadSkin));
        assertEquals(0, info.getInterstitialNetworkId(2, CascadeAction.showInfoScreen));
        assertEquals(0, info.getInterstitialNetworkId(1, CascadeAction.showInstallScreen));

        // With one list only, install and download fall back to it.
        info.interstitialOrder = Collections.singletonList(Arrays.asList(3, 1));
        // Install's step 1 of [3, 1] gives 1; download's step 0 gives 3.
        assertEquals(1, info.getInterstitialNetworkId(1, CascadeAction.showInstallScreen));
        assertEquals(3, info.getInterstitialNetworkId(0, CascadeAction.downloadSkin));
    }

    @Test
    public void placementIdsComeFromTheNetworksInterstitialOrBannerSlot() {
        AppInfo.NetworksInfo info = new AppInfo.NetworksInfo();
        info.interstitials = Arrays.asList(interstitial("ADMOB", "admob-i"), interstitial("STARTAPP", "startapp-i"));
        assertEquals("admob-i", info.getAdmobInterstitialAdUnitId());
        assertEquals("startapp-i", info.getStartAppId());
        // A network with no entry in the list gives an empty id.
        assertEquals("", info.getAppNextPlacementId());

        // Each banner getter takes the id of whichever slot names its network; swapping the names
        // swaps the ids, and when neither slot names it the result is empty.
        info.firstBannerNetwork = "ADMOB";
        info.firstBannerPlacementId = "first";
        info.secondBannerNetwork = "APPNEXT";
        info.secondBannerPlacementId = "second";
        assertEquals("first", info.getAdmobBannerPlacementId());
        assertEquals("second", info.getAppnextBannerPlacementId());

        info.firstBannerNetwork = "APPNEXT";
        info.secondBannerNetwork = "ADMOB";
        assertEquals("second", info.getAdmobBannerPlacementId());
        assertEquals("first", info.getAppnextBannerPlacementId());

        info.firstBannerNetwork = "STARTAPP";
        info.secondBannerNetwork = "STARTAPP";
        assertEquals("", info.getAdmobBannerPlacementId());
        assertEquals("", info.getAppnextBannerPlacementId());
    }
}
