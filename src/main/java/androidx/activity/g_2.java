package androidx.activity;

import com.soltatro.camperff.BrowserApp;

/**
 * Posted runnable, in the style of DialogClickListener. Kind 18 (target DownloadsActivity): an
 * interstitial becomes pending and is shown when ready.
 */
public final class g_2 implements Runnable {

    public final Object target;
    public final int kind;

    public g_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 18:
                BrowserApp.instance.adPending = true;
                BrowserApp.instance.showInterstitial();
                break;
            default:
                break;
        }
    }
}
