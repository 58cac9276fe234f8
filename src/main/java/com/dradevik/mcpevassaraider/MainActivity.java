/*
 * Drives a single ad-supported screen: each resume fetches a network config through
 * JsonExtractionTask until one succeeds, and a successful fetch fills the product image and
 * description, starts the AdMob, Appnext and StartApp SDKs, preloads their interstitials and
 * banners, and shows the first banner. Each click handler picks a CascadeAction and restarts
 * vassaraidercascade, which walks the interstitial order held in info. Each step either shows a
 * ready interstitial, whose close callback advances the walk, or reloads that network and advances
 * at once. When the order yields an id matching no network, the chosen action runs: the info
 * screen, the install screen, or a download followed by result and rate/share dialogs.
 */
package com.dradevik.mcpevassaraider;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.base.Appnext;
import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read by GetTextTask on a background thread to build the description URL.
     */
    public static String SERVER;
    /**
     * Read together with SERVER by GetTextTask and placed directly before "en.txt" in the URL,
     * with no separator between them.
     */
    public static String appID;

    private FrameLayout bannersContainer;
    private ImageView ivSplash;

    private Button bRetry;
    /**
     * Null until a config fetch succeeds; the ad load, show and cascade methods dereference it, so
     * they may only run after onAppInfoLoaded has stored it.
     */
    private AppInfo.NetworksInfo info;
    /**
     * True while a JsonExtractionTask is running: set in loadJson and cleared in the callback, it
     * keeps onResume from starting a second fetch.
     */
    private boolean jsonLoading;

    /**
     * Non-null only while a download is in progress; downloadFileCallback shows the result only if
     * it is still set.
     */
    private ProgressDialog progressDialog;

    private Interstitial appNextInterstitialAd;
    private BannerView appnextBanner;

    private StartAppAd startappInterstitial;
    private Banner startAppBanner;

    private AdView admobBannerAdView;
    private InterstitialAd admobInterstitialAd;

    private View screenInfo;
    private View screenInstall;

    private ImageView ivProduct;
    private ImageView ivProductMain;

    private TextView tvDescriptionMain;
    private TextView tvDescription;

    /**
     * Position in the interstitial order; click handlers reset it to -1 and each cascade step
     * increments it before the lookup, so the first lookup uses 0.
     */
    private int cascadeIndex;
    /**
     * Set by the click handler that started the cascade and carried out once the order runs past
     * its last interstitial.
     */
    private CascadeAction cascadeAction;

    /**
     * A shown interstitial is replaced by a freshly loaded one before the cascade moves on, so
     * that network can have an ad ready the next time the order reaches it.
     */
    private OnAdClosed appNextInterstitialCallback = new OnAdClosed() {
        @Override
        public void onAdClosed() {
            loadAppNextInterstitial();
            vassaraidercascade();
        }
    };

    /**
     * Only onAdClosed acts; a failed load is not handled here but shows up later when
     * showAdmobInterstitial finds no loaded ad and skips to the next step.
     */
    private AdListener admobInterstitialListener = new AdListener() {
        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailedToLoad(int i) {

        }

        @Override
        public void onAdClosed() {
            loadAdmobInterstitial();
            vassaraidercascade();
        }
    };

    /**
     * adHidden is the StartApp counterpart of a close callback and is the only method here that
     * reloads and advances the cascade.
     */
    private AdDisplayListener startappInterstitialListener = new AdDisplayListener() {
        @Override
        public void adHidden(Ad ad) {
            loadStartAppInterstitial();
            vassaraidercascade();
        }

        @Override
        public void adDisplayed(Ad ad) {

        }

        @Override
        public void adClicked(Ad ad) {

        }

        @Override
        public void adNotDisplayed(Ad ad) {

        }
    };

    /**
     * A null result means the fetch failed: the retry button appears over the splash and no SDK is
     * started; otherwise the config is stored, content loaded and ads initialised.
     */
    private JsonExtractionTask.Callback callback = new JsonExtractionTask.Callback() {
        @Override
        public void onAppInfoLoaded(AppInfo.NetworksInfo info) {
            jsonLoading = false;
            if (info == null) {
                showRetryButton();
            } else {
                MainActivity.this.info = info;
                try {
                    // Throws IndexOutOfBoundsException on an empty maps list or
                    // NullPointerException when it is null; both are caught below, which skips the
                    // image and description but still lets SDK init run.
                    AppInfo.MapInfo mapInfo = MainActivity.this.info.maps.get(0);
                    String imageUrl = mapInfo.mapImage;
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        Picasso.with(MainActivity.this)
                                .load(imageUrl)
                                .into(ivProduct);
                        Picasso.with(MainActivity.this)
                                .load(imageUrl)
                                .into(ivProductMain);
                    }
                    // Runs the description fetch off the main thread; as an inner class it writes
                    // into this activity's text views.
                    new GetTextTask().execute();
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // Must follow the assignment of info above, since every SDK setup call reads ids
                // from it.
                vassaraiderinitSdks();

                // The Handler is bound to the main looper here, so the splash is hidden on the UI
                // thread 300 ms after the content starts loading.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivSplash.setVisibility(View.GONE);
                    }
                }, 300);
            }
        }
    };

    private DownloadFileTask.Callback downloadFileCallback = new DownloadFileTask.Callback() {
        @Override
        public void onFileDownloaded(boolean success) {
            // onStop dismisses and nulls the dialog, so a download that finishes while the
            // activity is stopped produces no result alert.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
                showAlert(success);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static fields are filled from resources before onResume can start any fetch that leads
        // to GetTextTask reading them.
        SERVER = getString(R.string.app_server);
        appID = getString(R.string.app_id);
        setContentView(R.layout.activity_main);

        bannersContainer = findViewById(R.id.vassaraider_banners_container);
        ivSplash = findViewById(R.id.vassaraider_splash);
        bRetry = findViewById(R.id.vassaraider_retry);
        ivProduct = findViewById(R.id.vassaraider_product);
        ivProductMain = findViewById(R.id.iv_product_main);
        tvDescription = findViewById(R.id.tv_description);
        tvDescriptionMain = findViewById(R.id.tv_description_main);
        startAppBanner = findViewById(R.id.startAppBanner);
        screenInfo = findViewById(R.id.screen_info);
        screenInstall = findViewById(R.id.screen_install);
        screenInfo.setVisibility(View.GONE);
        // Both overlay screens start hidden and only the cascade makes them visible.
        screenInstall.setVisibility(View.GONE);
        Toast loadingToast = Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_SHORT);
        loadingToast.setGravity(Gravity.CENTER, 0, 0);
        loadingToast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the config on every resume until it succeeds, so returning after a failure
        // retries by itself; a fetch still running is not started twice.
        if (info == null && !jsonLoading) {
            loadJson(null);
        }
    }

    //Splash Screen******************************************************************************
    private void showRetryButton() {
        // The splash is shown again so the retry button appears over it instead of over the
        // half-loaded content.
        ivSplash.setVisibility(View.VISIBLE);
        bRetry.setVisibility(View.VISIBLE);
    }

    private void hideRetryButton() {
        bRetry.setVisibility(View.GONE);
    }

    //AppNext Interstitial***********************************************************************
    private void loadAppNextInterstitial() {
        // Each call builds a new Interstitial from the placement in info and drops the previous
        // one; the empty load and error callbacks mean readiness is only checked through
        // isAdLoaded when showing.
        appNextInterstitialAd = new Interstitial(this, info.getAppNextPlacementId());
        appNextInterstitialAd.setOnAdClosedCallback(appNextInterstitialCallback);
        appNextInterstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String s) {

            }
        });
        appNextInterstitialAd.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {

            }
        });
        appNextInterstitialAd.loadAd();
    }

    private void showAppNextInterstitial() {
        // An ad that is not ready is not waited for: a reload starts for later and the cascade
        // advances at once to the next network in the order.
        if (isAppNextInterstitialLoaded()) {
            appNextInterstitialAd.showAd();
        } else {
            loadAppNextInterstitial();
            vassaraidercascade();
        }
    }

    private boolean isAppNextInterstitialLoaded() {
        return appNextInterstitialAd != null && appNextInterstitialAd.isAdLoaded();
    }

    //AppNext Banner*****************************************************************************
    private void loadAppNextBanner() {
        // Each banner is added to the shared container once during SDK init and afterwards only
        // toggled between visible and gone.
        appnextBanner = new BannerView(this);
        appnextBanner.setPlacementId(info.getAppnextBannerPlacementId());
        appnextBanner.setBannerSize(BannerSize.BANNER);
        bannersContainer.addView(appnextBanner);

        BannerAdRequest request = new BannerAdRequest();
        // The request is sent before the listener is attached, and every listener method only
        // delegates to the superclass.
        appnextBanner.loadAd(request);

        appnextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onError(AppnextError appnextError) {
                super.onError(appnextError);
            }

            @Override
            public void onAdLoaded(String bannerID) {
                super.onAdLoaded(bannerID);
            }

            @Override
            public void adImpression() {
                super.adImpression();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
    }

    private void showAppnextBanner() {
        // Showing one banner hides the other two so that only one network's banner is visible; the
        // hide calls need all three banners created, which vassaraiderinitSdks does first.
        appnextBanner.setVisibility(View.VISIBLE);
        hideStartappBanner();
        hideAdmobBanner();
    }

    private void hideAppnextBanner() {
        appnextBanner.setVisibility(View.GONE);
    }

    //AdMob Interstitial*************************************************************************
    private void loadAdmobInterstitial() {
        // A new InterstitialAd is created for every load, sharing one listener whose onAdClosed
        // reloads through here again.
        admobInterstitialAd = new InterstitialAd(this);
        admobInterstitialAd.setAdUnitId(info.getAdmobInterstitialAdUnitId());
        admobInterstitialAd.setAdListener(admobInterstitialListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        admobInterstitialAd.loadAd(adRequest);
    }

    private void showAdmobInterstitial() {
        // Same rule as the other networks: a loaded ad is shown and advances the cascade when
        // closed; otherwise it reloads and advances immediately.
        if (isAdmobInterstitialLoaded()) {
            admobInterstitialAd.show();
        } else {
            loadAdmobInterstitial();
            vassaraidercascade();
        }
    }

    private boolean isAdmobInterstitialLoaded() {
        return admobInterstitialAd != null && admobInterstitialAd.isLoaded();
    }

    // AdMob Banner *****************************************************************************
    private void loadAdmobBanner() {
        admobBannerAdView = new AdView(this);
        // The banner unit id comes from the config, so this runs only after info is set.
        admobBannerAdView.setAdUnitId(info.getAdmobBannerPlacementId());
        admobBannerAdView.setAdSize(AdSize.BANNER);
        bannersContainer.addView(admobBannerAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerAdView.loadAd(adRequest);
    }

    private void showAdmobBanner() {
        admobBannerAdView.setVisibility(View.VISIBLE);
        hideStartappBanner();
        hideAppnextBanner();
    }

    private void hideAdmobBanner() {
        admobBannerAdView.setVisibility(View.GONE);
    }

    //StartApp Interstitial**********************************************************************
    private void loadStartAppInterstitial() {
        // Replaces the previous StartApp ad; readiness is later checked through isReady rather
        // than through these empty callbacks.
        startappInterstitial = new StartAppAd(this);
        startappInterstitial.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {

            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {

            }
        });
    }

    //StartApp Banner **************************************************************************
    private void showStartappBanner() {
        // StartApp's banner lives in the layout, so it is shown and hidden through its own methods
        // instead of view visibility.
        startAppBanner.showBanner();
        hideAdmobBanner();
        hideAppnextBanner();
    }

    private void hideStartappBanner() {
        startAppBanner.hideBanner();
    }

    private boolean isStartAppInterstitialLoaded() {
        return (startappInterstitial != null && startappInterstitial.isReady());
    }

    private void showStartAppInterstitial() {
        if (isStartAppInterstitialLoaded()) {
            // The display listener's adHidden is what reloads and moves the cascade on after the
            // user closes this ad.
            startappInterstitial.showAd(startappInterstitialListener);
        } else {
            loadStartAppInterstitial();
            vassaraidercascade();
        }
    }

    //Banners manage***************************************************************************
    private void showBanner(String bannerNetwork) {
        // Any value other than the three network constants falls back to the Appnext banner.
        switch (bannerNetwork) {
            case AppInfo.STARTAPP_NETWORK_TYPE:
                showStartappBanner();
                break;
            case AppInfo.APPNEXT_NETWORK_TYPE:
                showAppnextBanner();
                break;
            case AppInfo.ADMOB_NETWORK_TYPE:
                showAdmobBanner();
                break;
            default:
                showAppnextBanner();
                break;
        }
    }

    //Init**************************************************************************************
    private void vassaraiderinitSdks() {
        // SDKs are initialised before any ad is created, and StartApp's own splash ad is turned
        // off.
        MobileAds.initialize(this);
        Appnext.init(this);
        StartAppSDK.init(this, info.getStartAppId(), false);
        StartAppAd.disableSplash();

        loadAdmobInterstitial();
        loadAdmobBanner();

        loadAppNextInterstitial();
        loadAppNextBanner();
        loadStartAppInterstitial();

        // Called last because showing one banner hides the others, which must already exist.
        showBanner(info.firstBannerNetwork);
    }

    //Cascade Interstitial**********************************************************************
    private void vassaraidercascade() {
        // Example: a click sets the index to -1, so this first asks for position 0; if that is
        // AdMob without a loaded ad, AdMob reloads and this runs again for position 1, and so on
        // until an id matches no network.
        cascadeIndex++;
        int interstitialNetworkId = info.getInterstitialNetworkId(cascadeIndex, cascadeAction);
        switch (interstitialNetworkId) {
            case AppInfo.ADMOB_NETWORK_TYPE_ID:
                showAdmobInterstitial();
                break;
            case AppInfo.APPNEXT_NETWORK_TYPE_ID:
                showAppNextInterstitial();
                break;
            case AppInfo.STARTAPP_NETWORK_TYPE_ID:
                showStartAppInterstitial();
                break;
            default:
                // Reached only after the order is exhausted, so each action happens once per
                // click, after every interstitial in the order has been shown or skipped.
                switch (cascadeAction) {
                    case downloadSkin:
                        // The banner switches to the config's second network before the download
                        // dialog appears.
                        showBanner(info.secondBannerNetwork);
                        downloadSkin();
                        break;
                    case showInfoScreen:
                        screenInfo.setVisibility(View.VISIBLE);
                        break;
                    case showInstallScreen:
                        screenInstall.setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
    }

    public void downloadSkin() {
        // The non-cancellable spinner stays until downloadFileCallback or onStop dismisses it;
        // DownloadFileTask receives the config and reports success or failure through that
        // callback.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.vassaraider_downloading);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        new DownloadFileTask(downloadFileCallback, info).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstance) {
        super.onSaveInstanceState(saveInstance);
        // StartApp's interstitial state is saved into and restored from the activity bundle, and
        // only when an ad object exists.
        if (startappInterstitial != null)
            startappInterstitial.onSaveInstanceState(saveInstance);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstance) {
        if (startappInterstitial != null)
            startappInterstitial.onRestoreInstanceState(savedInstance);
        super.onRestoreInstanceState(savedInstance);
    }

    //onStop()*********************************************************************************
    @Override
    protected void onStop() {
        super.onStop();
        // Nulling the field as well as dismissing tells downloadFileCallback to skip the result
        // alert if the download ends later.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    //Methods
    public void loadJson(View view) {
        // Serves both as the retry button's click handler and as the onResume call with a null
        // view. Without a network the flag stays false, so the next resume tries again.
        if (NetworkUtil.isNetworkAvailable(this)) {
            new JsonExtractionTask(callback).execute();
            jsonLoading = true;
            hideRetryButton();
            ivSplash.setVisibility(View.VISIBLE);
        } else {
            showRetryButton();
        }
    }

    private void showAlert(boolean success) {
        // The result dialog can only be closed with OK, and OK always leads on to the rate/share
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.vassaraider_result_dialog_title)
                .setMessage(success ? R.string.vassaraider_result_dialog_success_message : R.string.vassaraider_result_dialog_fail_message)
                .setPositiveButton(R.string.vassaraider_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showRateDialog();
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);
        builder.show();
    }

    private void showRateDialog() {
        // Also non-cancellable, so the user must choose rate or share to leave it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.vassaraider_rate_dialog_title)
                .setMessage(R.string.vassaraider_rate_dialog_message)
                .setPositiveButton(R.string.vassaraider_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        rate();
                    }
                })
                .setNegativeButton(R.string.vassaraider_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        share();
                    }
                })
                .setCancelable(false);
        builder.show();
    }

    public void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The shared text is the resource string with this app's package name appended.
        String text = getString(R.string.vassaraider_share_string) + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(Intent.createChooser(sendIntent, getString(R.string.vassaraider_share_chooser)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.vassaraider_share_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void rate() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the store page for this package through a market URI; if no app handles it, the
        // exception is swallowed and nothing is shown.
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open overlay, the install screen before the info screen, and
        // restores the first banner network; only with neither open does the default back
        // behaviour run.
        if (screenInstall != null && screenInstall.getVisibility()==View.VISIBLE) {
            screenInstall.setVisibility(View.GONE);
            showBanner(info.firstBannerNetwork);
        } else if (screenInfo != null && screenInfo.getVisibility() == View.VISIBLE) {
            screenInfo.setVisibility(View.GONE);
            showBanner(info.firstBannerNetwork);
        } else {
            super.onBackPressed();
        }
    }

    //OnClicks
    public void showInfoScreen(View view) {
        // Each click handler resets the index to -1 so the cascade restarts from the first
        // position of this action's order.
        cascadeAction = CascadeAction.showInfoScreen;
        cascadeIndex = -1;
        vassaraidercascade();
    }

    public void showInstallScreen(View view) {
        cascadeAction = CascadeAction.showInstallScreen;
        cascadeIndex = -1;
        vassaraidercascade();
    }

    public void startSkinDownload(View view) {
        cascadeAction = CascadeAction.downloadSkin;
        cascadeIndex = -1;
        vassaraidercascade();
    }

    //Get Text from url
    class GetTextTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the background thread in doInBackground and read on the main thread in
         * onPostExecute.
         */
        String description;

        @Override
        protected Void doInBackground(Void... params) {
            Document doc = null;
            try {
                doc = Jsoup.connect("http://" + SERVER + "/" + appID + "en.txt").get();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (doc != null) {
                description = doc.text();
            } else {
                // Any IOException leaves doc null, so the user sees this fixed text in place of
                // the description.
                description = "Error! Error!";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Both the main view and the info screen show the same text.
            tvDescriptionMain.setText(description);
            tvDescription.setText(description);
        }
    }

}
