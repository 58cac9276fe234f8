/*
 * Runs MainActivity through AppHost against a local ContentServer on the app's server address,
 * checking start-up, retry, bad config, the interstitial cascades, the map download and unpacking,
 * rating and sharing, back navigation and the lifecycle. Each test gets a server over
 * ContentServer.FILES; serve swaps it for one over a temporary folder holding only chosen files.
 * Interstitial loads and shows are read from the log, whose tags name the networks.
 */
package com.dradevik.mcpevassaraider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Bar texts of the two banner slots: network label followed by placement id.
     */
    private static final String ADMOB = "AdMob banner admob-banner-1";
    private static final String APPNEXT = "AppNext banner appnext-banner-2";
    /**
     * The text expected in both description views after a good start.
     */
    private static final String DESCRIPTION =
            "Raider Map: fight your way through the raid, wave after wave, and take the village back.";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Taken from the app's own resources, so the activity's fetches reach whichever server the
     * test runs.
     */
    private final String appServer = RuntimeEnvironment.getApplication().getString(R.string.app_server);
    private ContentServer server;

    @Before
    public void serveStandInFiles() throws IOException {
        server = new ContentServer(ContentServer.FILES, appServer);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Serves a folder holding only the config (when given) and the map archive (when given). */
    private void serve(String config, byte[] mapZip) throws IOException {
        // Each call uses a new folder so files from an earlier call are not served; with both
        // arguments null the server serves nothing.
        File root = temp.newFolder();
        if (config != null) {
            new File(root, "mcpevassaraider").mkdir();
            Files.write(new File(root, "mcpevassaraider/vassaraider.txt").toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        if (mapZip != null) {
            Files.write(new File(root, "map.zip").toPath(), mapZip);
        }
        // The old server stops first since the new one takes the same address.
        server.stop();
        server = new ContentServer(root, appServer);
    }

    /**
     * The default config text, served on its own so that the description and the map archive are
     * absent.
     */
    private static String standInConfig() throws IOException {
        return new String(Files.readAllBytes(new File(ContentServer.FILES, "mcpevassaraider/vassaraider.txt").toPath()),
                StandardCharsets.UTF_8);
    }

    /** The networks whose interstitials were loaded or shown, in order. */
    private static List<String> interstitials(String loadOrShow) {
        // Log entries pile up over the whole test, so ShadowLog.clear marks where a count starts.
        List<String> networks = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("interstitial " + loadOrShow)) {
                networks.add(item.tag);
            }
        }
        return networks;
    }

    @Test
    public void startUpLoadsConfigDescriptionImagesAdsAndFirstBanner() throws InterruptedException {
        AppHost host = new AppHost();

        // The toast is already up after setup, before the looper has run.
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        assertTrue(host.visible(R.id.vassaraider_splash));
        // 300 ms of looper time lets the splash delay pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(host.visible(R.id.vassaraider_splash));
        assertFalse(host.visible(R.id.vassaraider_retry));
        assertEquals(DESCRIPTION, host.text(R.id.tv_description_main));
        assertEquals(DESCRIPTION, host.text(R.id.tv_description));
        // Three banner bars exist but only the first shows.
        assertEquals(3, ((ViewGroup) host.activity.findViewById(R.id.vassaraider_banners_container)).getChildCount());
        assertEquals(Collections.singletonList(ADMOB), host.banners());
        assertEquals(Arrays.asList("AdMob", "AppNext", "StartApp"), interstitials("load"));
        // The images arrive from another thread: poll up to 250 times, 20 ms apart, about 5 s,
        // idling the looper each time so delivered pictures land, and stop once both show.
        for (int i = 0; i < 250 && !(host.hasPicture(R.id.iv_product_main) && host.hasPicture(R.id.vassaraider_product)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(host.hasPicture(R.id.iv_product_main));
        assertTrue(host.hasPicture(R.id.vassaraider_product));
    }

    @Test
    public void retryFetchesOnlyWhenTheNetworkIsUp() throws IOException {
        // With no server at launch the config fetch fails, so the splash stays and the retry
        // button shows.
        server.stop();
        AppHost host = new AppHost();
        assertTrue(host.visible(R.id.vassaraider_splash));
        assertTrue(host.visible(R.id.vassaraider_retry));
        // The splash takes the touches meant for the buttons under it, which need a config.
        host.touch("info");
        assertFalse(host.visible(R.id.screen_info));

        server = new ContentServer(ContentServer.FILES, appServer);
        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes NetworkUtil report no network, so this retry fetches nothing
        // although the server is back; the original network is restored below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.tap("retry");
        host.settle();
        assertTrue(host.visible(R.id.vassaraider_retry));
        assertTrue(host.visible(R.id.vassaraider_splash));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.tap("retry");
        host.settle();
        assertFalse(host.visible(R.id.vassaraider_retry));
        assertFalse(host.visible(R.id.vassaraider_splash));
        // After a successful fetch only the first banner shows.
        assertEquals(Collections.singletonList(ADMOB), host.banners());
    }

    @Test
    public void resumeWithoutConfigFetchesAgain() throws IOException {
        server.stop();
        AppHost host = new AppHost();
        assertTrue(host.visible(R.id.vassaraider_retry));

        server = new ContentServer(ContentServer.FILES, appServer);
        // A full trip through pause, stop, start and resume; the resume finds no config and
        // fetches again.
        host.controller.pause().stop().start().resume();
        host.settle();
        assertFalse(host.visible(R.id.vassaraider_retry));
        assertEquals(DESCRIPTION, host.text(R.id.tv_description_main));
    }

    @Test
    public void badOrMissingConfigShowsRetry() throws IOException {
        // A config whose JSON is cut off and cannot be parsed.
        serve("#JSON#{\"maps\": [#JSON#", null);
        AppHost badJson = new AppHost();
        assertTrue(badJson.visible(R.id.vassaraider_retry));

        serve(null, null);
        AppHost missing = new AppHost();
        assertTrue(missing.visible(R.id.vassaraider_retry));
    }

    @Test
    public void descriptionFallsBackToErrorText() throws IOException {
        // Config only: the description is missing, yet the config loaded, so no retry shows.
        serve(standInConfig(), null);
        AppHost host = new AppHost();
        host.settle();
        assertEquals("Error! Error!", host.text(R.id.tv_description_main));
        assertEquals("Error! Error!", host.text(R.id.tv_description));
        assertFalse(host.visible(R.id.vassaraider_retry));
    }

    @Test
    public void infoButtonRunsFirstCascadeThenShowsInfoScreen() {
        AppHost host = new AppHost();
        host.settle();
        host.tap("info");
        // The first cascade shows all three loaded interstitials in order before the info screen
        // opens.
        assertEquals(Arrays.asList("AdMob", "AppNext", "StartApp"), interstitials("show"));
        assertTrue(host.visible(R.id.screen_info));
        assertFalse(host.visible(R.id.screen_install));
    }

    @Test
    public void installButtonRunsSecondCascadeThenShowsInstallScreen() {
        AppHost host = new AppHost();
        host.settle();
        host.tap("install");
        // The second cascade shows two interstitials, in the order of its own list.
        assertEquals(Arrays.asList("AppNext", "StartApp"), interstitials("show"));
        assertTrue(host.visible(R.id.screen_install));
        assertFalse(host.visible(R.id.screen_info));

        // Back and install at once: AppNext's next ad is still loading, so the cascade skips it.
        host.tap("back");
        // No looper run between the taps, so the reload has had no chance to complete; the screen
        // opens all the same.
        host.tap("install");
        assertTrue(host.visible(R.id.screen_install));
    }

    @Test
    public void downloadRunsThirdCascadeAndUnpacksMapIntoWorlds() {
        AppHost host = new AppHost();
        host.settle();
        host.tap("install");
        ShadowLog.clear();
        host.tap("download");
        // The third cascade shows two interstitials in its own order.
        assertEquals(Arrays.asList("StartApp", "AdMob"), interstitials("show"));
        assertEquals(Collections.singletonList(APPNEXT), host.banners());
        // The progress dialog stays up while the task's result waits on the looper.
        assertTrue(host.dialog() instanceof ProgressDialog);

        // Settling delivers the result, which replaces the progress dialog with the outcome.
        host.settle();
        assertEquals("Map download / The map is installed. Open the game to play it.", host.dialogText());
        assertTrue(new File(AppHost.worlds(), "RaiderMap.zip").isFile());
        assertTrue(new File(AppHost.worlds(), "RaiderMap/levelname.txt").isFile());
        host.tap("ok");
        assertEquals("Do you like the map? / Rate the app or share it with your friends.", host.dialogText());
    }

    @Test
    public void downloadFailsOnEntryOutsideWorldsOrMissingArchive() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // An archive with one entry whose name climbs out of its folder with "../".
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write(1);
        }
        // Both cases below end in this same failure text.
        String fail = "Map download / The map could not be installed. Please try again.";
        serve(standInConfig(), bytes.toByteArray());
        AppHost outside = new AppHost();
        outside.tap("download");
        outside.settle();
        assertEquals(fail, outside.dialogText());
        assertFalse(new File(AppHost.worlds().getParentFile(), "escaped.txt").exists());

        serve(standInConfig(), null);
        AppHost missing = new AppHost();
        missing.tap("download");
        missing.settle();
        assertEquals(fail, missing.dialogText());
    }

    @Test
    public void rateAndShareStartTheirIntents() {
        AppHost host = new AppHost();
        // Each rate or share needs the rating dialog, reached by a completed download and ok.
        host.tap("download");
        host.settle();
        host.tap("ok");
        host.tap("rate");
        Intent rate = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.dradevik.mcpevassaraider", rate.getDataString());

        // Pressing rate closed the rating dialog, so a second download brings it back for share.
        host.tap("download");
        host.settle();
        host.tap("ok");
        host.tap("share");
        // Share goes through a chooser wrapping a plain-text send whose text is the share string
        // followed by the package name.
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(host.activity.getString(R.string.vassaraider_share_string) + "com.dradevik.mcpevassaraider",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateAndShareWithoutAppsStartNothing() {
        AppHost host = new AppHost();
        // Robolectric now refuses to start any activity that nothing installed resolves, as on a
        // device with no app to handle the intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host.activity.rate();
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        host.activity.share();
        assertEquals(host.activity.getString(R.string.vassaraider_share_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesInstallThenInfoWithFirstBannerThenActivity() {
        AppHost host = new AppHost();
        host.tap("install");
        host.tap("download");
        host.settle();
        // A download from the install screen shows the second banner; back closes that screen and
        // brings the first banner back.
        assertEquals(Collections.singletonList(APPNEXT), host.banners());
        host.tap("back");
        assertFalse(host.visible(R.id.screen_install));
        assertEquals(Collections.singletonList(ADMOB), host.banners());

        host.tap("info");
        host.tap("back");
        assertFalse(host.visible(R.id.screen_info));
        // Back from the info screen returns to the main screen; only the next back finishes the
        // activity.
        assertFalse(host.activity.isFinishing());
        host.tap("back");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void stopDuringDownloadShowsNoResultAndStateGoesToStartApp() {
        AppHost host = new AppHost();
        host.tap("download");
        assertTrue(host.dialog() instanceof ProgressDialog);
        // Stopping while the progress dialog is open: after settling no dialog is left, so no
        // result is shown to the stopped activity.
        host.controller.pause().stop();
        host.settle();
        assertNull(host.dialog());

        host.controller.start().resume();
        Bundle state = new Bundle();
        host.controller.saveInstanceState(state);
        // The saved state holds a ready flag for that network's interstitial, true here; flipping
        // it and restoring makes the activity treat it as not ready.
        assertTrue(state.getBoolean("startapp.interstitial.ready"));
        state.putBoolean("startapp.interstitial.ready", false);
        host.controller.restoreInstanceState(state);
        ShadowLog.clear();
        host.tap("install");
        // The restored StartApp interstitial is not ready: it is loaded again and skipped.
        assertEquals(Collections.singletonList("AppNext"), interstitials("show"));
        assertTrue(host.visible(R.id.screen_install));
    }
}
