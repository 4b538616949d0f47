package com.soltatro.camperff;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.soltatro.camperff.activity.DownloadsActivity;
import com.soltatro.camperff.download.DownloadManager;

import java.util.concurrent.TimeUnit;

/**
 * Application singleton that also receives the interstitial ad callbacks. The retry and reload
 * timers below request new ads for the whole process, not for one screen.
 */
public class BrowserApp extends Application implements MaxAdListener {
    
	/**
	 * Hold a reference to the current instance of the BrowserApp so that other objects can access it
	 * when they do not have a context.
	 */
	public static BrowserApp instance;

    public boolean adsDisabled = false;
    
    /**
     * The downloads page, finished when the downloads screen is left.
     */
    public DownloadsActivity.DownloadPage downloadsPage;
    
 	public Intent downloadIntent;
 	
 	public MaxInterstitialAd interstitialAd;
 	public int retryCount = 0;
 	
 	// Variables to track ad status
    public boolean adPending = false; // Indicates if an ad is waiting to be shown
    
    /**
     * Shows the interstitial ad when one is pending and ready.
     */
    public void showInterstitial() {
        // A pending request and a loaded ad are both needed. Otherwise nothing is shown and
        // adPending stays as it was, so a later call can try again.
        if (adPending && interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }
    
    @Override
    public  void onAdLoaded(final MaxAd maxAd) {
        // The next failure starts the backoff again at 2 seconds.
        retryCount = 0; // Reset retry count on successful load
    }
    
    @Override
    public  void onAdDisplayed(final MaxAd maxAd) {}

    @Override
    public  void onAdHidden(final MaxAd maxAd) {
        // Cleared so that later screens show no further ad until adPending is set again.
        adPending = false;
        // Delay before loading the next ad
        new Handler().postDelayed(() -> {
            interstitialAd.loadAd();
        },  60000); // 2* 30 seconds delay
    }

    @Override
    public  void onAdClicked(final MaxAd maxAd) {}

    @Override
    public  void onAdLoadFailed(final String adUnitId, final MaxError error) {
         retryCount++;
        // The wait doubles with each failure: retry 1 waits 2 s, retry 3 waits 8 s, and retry 6 or
        // later waits 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount))); // Cap delay to 64 seconds
        new Handler().postDelayed(() -> {
           interstitialAd.loadAd();
        }, delayMillis);
    }

    @Override
    public  void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
        interstitialAd.loadAd();
        // Stays pending, so the next showInterstitial call tries again once the reload is ready.
        adPending = true;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( this, new AdInitListener(12) );
        
        // Set after SDK setup. Static readers such as DownloadsActivity depend on onCreate having
        // run.
        instance = this;
        downloadIntent = new Intent(getApplicationContext(),DownloadManager.class);
        
    }
}
