/*
 * Relays WebView chrome events for one BrowserView tab to the tab and its controller. Progress
 * updates drive the progress display, a thumbnail capture, scrollbar setup and, at completion, a
 * history row in BookmarkDatabase. Title, file-chooser, new-window and fullscreen events are
 * forwarded to the tab's browser controller, so the tab set by the constructor must be in place
 * before WebView delivers them.
 */
package app.browser2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.soltatro.camperff.R;

import app.database.BookmarkDatabase;
import app.database.Bookmark;
import app.util.IconLoader;
import app.view.BrowserView;
import app.view.HideScrollbarsTask;

public final class BrowserChromeClient extends WebChromeClient {
    public BrowserView tab;

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        BrowserView browserView = this.tab;
        // Holds the tab's monitor for the whole update, as BrowserWebViewClient does around its
        // own controller calls.
        synchronized (browserView) {
            if (browserView.foreground) {
                browserView.controller.updateProgress(progress);
            }
            // The thumbnail is recaptured at albumWidth by albumHeight in RGB_565 on every
            // progress step, not only at completion.
            browserView.setAlbumCover(IconLoader.capture(browserView, browserView.albumWidth, browserView.albumHeight, Bitmap.Config.RGB_565));
            // Completion is judged from the view's own getProgress, not from the progress
            // argument.
            if (browserView.getProgress() >= 100) {
                // The scroll bar preference defaults to true, so bars stay enabled unless it was
                // turned off.
                if (PreferenceManager.getDefaultSharedPreferences(browserView.context).getBoolean(browserView.context.getString(R.string.sp_scroll_bar), true)) {
                    browserView.setHorizontalScrollBarEnabled(true);
                    browserView.setVerticalScrollBarEnabled(true);
                } else {
                    browserView.setHorizontalScrollBarEnabled(false);
                    browserView.setVerticalScrollBarEnabled(false);
                }
                browserView.setScrollbarFadingEnabled(true);
                // new Handler() binds to the calling thread's looper; HideScrollbarsTask runs on
                // this tab after scrollbarDelay milliseconds.
                new Handler().postDelayed(new HideScrollbarsTask(browserView), browserView.scrollbarDelay);
                String title = browserView.getTitle();
                String url = browserView.getUrl();
                // Only real, titled pages are recorded
                if (title != null && !title.isEmpty() && url != null && !url.isEmpty() && !url.startsWith("about:") && !url.startsWith("mailto:") && !url.startsWith("intent://")) {
                    // A fresh database is opened, given one entry stamped with the current time
                    // and closed within this callback; onHistoryAdded then tells the controller
                    // about the new row.
                    BookmarkDatabase bookmarkDatabase = new BookmarkDatabase(browserView.context);
                    bookmarkDatabase.open(true);
                    bookmarkDatabase.add(new Bookmark(browserView.getTitle(), browserView.getUrl(), System.currentTimeMillis()));
                    bookmarkDatabase.close();
                    browserView.controller.onHistoryAdded();
                }
            }
        }
    }

    public BrowserChromeClient(BrowserView browserView) {
        this.tab = browserView;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String str, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(str, callback);
    }

    @Override
    public final void onCloseWindow(WebView webView) {
        super.onCloseWindow(webView);
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells WebView the app owns valueCallback, so the controller must
        // eventually deliver a result to it.
        this.tab.getBrowserController().showFileChooser(valueCallback, fileChooserParams);
        return true;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The return value follows isUserGesture; under the WebChromeClient contract, false means
        // no new window is being created.
        this.tab.getBrowserController().onCreateWindow(resultMsg);
        return isUserGesture;
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        // The controller takes the fullscreen view before the default handling runs;
        // onHideCustomView keeps the same order.
        this.tab.getBrowserController().onShowCustomView(view, customViewCallback);
        super.onShowCustomView(view, customViewCallback);
    }

    @Override
    public final void onHideCustomView() {
        this.tab.getBrowserController().onHideCustomView();
        super.onHideCustomView();
    }

    @Override
    @Deprecated
    public final void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback customViewCallback) {
        this.tab.getBrowserController().onShowCustomViewLegacy(view, customViewCallback);
        super.onShowCustomView(view, requestedOrientation, customViewCallback);
    }

    @Override
    public final void onReceivedTitle(WebView webView, String str) {
        super.onReceivedTitle(webView, str);
        // The new title is paired with whatever URL the WebView reports at this moment.
        this.tab.updateTitle(str, webView.getUrl());
    }
}
