package app.downloads;

import com.soltatro.camperff.BrowserApp;

/**
 * Posted on the downloads screen. Kind 18 (target DownloadsActivity): an
 * interstitial becomes pending and is shown when ready. Kind 20 (target DownloadsPanel, posted
 * after its list was cleared): scrolls the list to the top.
 */
public final class DownloadsRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public DownloadsRunnable(Object target, int kind) {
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
            case 20:
                ((DownloadsPanel) target).listView.scrollToPosition(0);
                break;
            default:
                break;
        }
    }
}
