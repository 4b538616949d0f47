package cleanup;

import android.webkit.ValueCallback;

/**
 * Receives the outcome of CookieManager.removeAllCookies; nothing waits on it.
 */
public final class CookieCallback implements ValueCallback<Boolean> {

    @Override
    public void onReceiveValue(Boolean removed) {
    }
}
