package com.soltatro.camperff;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

/**
 * Ad SDK initialization listener. Kind 12 creates the app's interstitial once the SDK is ready,
 * with BrowserApp as its listener, and loads it.
 */
public final class AdInitListener implements AppLovinSdk.SdkInitializationListener {

    public final int kind;

    public AdInitListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onSdkInitialized() {
        switch (kind) {
            case 12:
                BrowserApp app = BrowserApp.instance;
                app.interstitialAd = new MaxInterstitialAd(app.getString(R.string.interstitial_ad_unit), app);
                app.interstitialAd.setListener(app);
                app.interstitialAd.loadAd();
                break;
            default:
                break;
        }
    }
}
