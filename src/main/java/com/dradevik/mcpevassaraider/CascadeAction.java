/*
 * Names the actions whose position selects a row of interstitialOrder.
 */
package com.dradevik.mcpevassaraider;

public enum CascadeAction {
    showInfoScreen,
    showInstallScreen,
    downloadSkin
}
