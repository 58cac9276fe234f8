/*
 * Holds the ad and map configuration that Gson fills from the server's JSON, and answers lookups
 * on it. Gson sets the public fields by name, so they must match the JSON keys. The string
 * constants are compared against the network fields to find placement ids. The placement lookups
 * return an empty string when nothing matches, and getInterstitialNetworkId returns 0 when no id
 * is configured.
 */
package com.dradevik.mcpevassaraider;

import java.util.List;

public class AppInfo {
    public static final int ADMOB_NETWORK_TYPE_ID = 1;
    public static final int APPNEXT_NETWORK_TYPE_ID = 2;
    public static final int STARTAPP_NETWORK_TYPE_ID = 3;
    public static final String ADMOB_NETWORK_TYPE = "ADMOB";
    public static final String APPNEXT_NETWORK_TYPE = "APPNEXT";
    public static final String STARTAPP_NETWORK_TYPE = "STARTAPP";


    /**
     * One interstitial entry; networkType is matched against the string constants above.
     */
    public static class InterstitialInfo {
        public String networkType;
        public String placementId;
        public int id;
    }

    public static class MapInfo {
        public String mapName;
        public String mapImage;
        public String mapUrl;
    }

    public static class NetworksInfo {
        public String firstBannerNetwork;
        public String firstBannerPlacementId;
        public String secondBannerNetwork;
        public String secondBannerPlacementId;
        /**
         * The outer index follows CascadeAction order: 0 for showInfoScreen, 1 for
         * showInstallScreen, 2 for downloadSkin. Each inner list gives the network id to use for
         * each attempt number.
         */
        public List<List<Integer>> interstitialOrder;

        public List<InterstitialInfo> interstitials;
        /**
         * DownloadFileTask reads only the first entry.
         */
        public List<MapInfo> maps;

        public String getStartAppId() {
            return getPlacementIdForNetwork(STARTAPP_NETWORK_TYPE);
        }

        public String getAdmobInterstitialAdUnitId() {
            return getPlacementIdForNetwork(ADMOB_NETWORK_TYPE);
        }

        public String getAppNextPlacementId() {
            return getPlacementIdForNetwork(APPNEXT_NETWORK_TYPE);
        }

        /**
         * Linear scan where the first matching entry wins, so later duplicates of a type are
         * ignored; an entry whose networkType is null simply never matches.
         */
        private String getPlacementIdForNetwork(String networkType) {
            for (InterstitialInfo interstitialInfo : interstitials) {
                if (networkType.equals(interstitialInfo.networkType)) {
                    return interstitialInfo.placementId;
                }
            }
            return "";
        }

        /**
         * The second slot is checked first, so if both slots name the network, the second
         * placement id is returned; if neither does, the result is an empty string.
         */
        public String getAdmobBannerPlacementId() {
            String placementId = "";
            if (ADMOB_NETWORK_TYPE.equals(secondBannerNetwork)) {
                placementId = secondBannerPlacementId;
            } else if (ADMOB_NETWORK_TYPE.equals(firstBannerNetwork)) {
                placementId = firstBannerPlacementId;
            }

            return placementId;
        }

        /**
         * Same slot precedence as the banner lookup above.
         */
        public String getAppnextBannerPlacementId() {
            String placementId = "";
            if (APPNEXT_NETWORK_TYPE.equals(secondBannerNetwork)) {
                placementId = secondBannerPlacementId;
            } else if (APPNEXT_NETWORK_TYPE.equals(firstBannerNetwork)) {
                placementId = firstBannerPlacementId;
            }

            return placementId;
        }

        /**
         * Example: with order [[1,3],[2]], downloadSkin has no row at index 2, so it falls back to
         * [1,3]; attempt 1 gives 3 and attempt 2 gives 0. A null or empty order always gives 0.
         */
        public int getInterstitialNetworkId(int interstitialAttemptNum, CascadeAction action) {
            int networkId = 0;
            if (interstitialOrder != null && !interstitialOrder.isEmpty()) {
                List<Integer> networksForAction = null;
                switch (action) {
                    case showInfoScreen:
                        networksForAction = interstitialOrder.get(0);
                        break;
                    case showInstallScreen:
                        if (interstitialOrder.size() > 1) {
                            networksForAction = interstitialOrder.get(1);
                        }
                        break;
                    case downloadSkin:
                        if (interstitialOrder.size() > 2) {
                            networksForAction = interstitialOrder.get(2);
                        }
                        break;
                    default:
                        break;
                }

                // Fall back to the first order when none is configured for the action
                if (networksForAction == null) {
                    networksForAction = interstitialOrder.get(0);
                }

                // An attempt number past the end of the row yields 0 instead of an index error.
                if (networksForAction.size() > interstitialAttemptNum) {
                    networkId = networksForAction.get(interstitialAttemptNum);
                }
            }

            return networkId;
        }
    }
}
