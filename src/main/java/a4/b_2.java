package a4;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.soltatro.camperff.BrowserApp;
import com.soltatro.camperff.R;

/**
 * Ad SDK initialization listener. Kind 12 creates the app's interstitial once the SDK is ready,
 * with BrowserApp as its listener, and loads it.
 */
public final class b_2 implements AppLovinSdk.SdkInitializationListener {

    public final int kind;

    public b_2(int kind) {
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
