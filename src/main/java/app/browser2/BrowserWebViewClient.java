package app.browser2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.http.SslError;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soltatro.camperff.R;

import java.io.ByteArrayInputStream;

import app.browser.ConfirmClickListener;
import app.browser.DialogClickListener;
import app.util.AppContext;
import app.view.BrowserView;
import app.view.MessageUtil;

public final class BrowserWebViewClient extends WebViewClient {
    public final BrowserView tab;
    public final Context context;
    public final AdBlocker adBlock;
    /**
     * Master switch for the filtering in both shouldInterceptRequest overloads; the constructor
     * turns it on.
     */
    public boolean adBlockEnabled;
    /**
     * Holds the whitelist result for the last URL seen by shouldOverrideUrlLoading; while true, no
     * request is filtered.
     */
    public boolean blockingUrl;
    /**
     * Qualities seen on the current page; they shift the playlist indexes chosen in
     * onLoadResource, and onPageStarted clears them.
     */
    public boolean has1080p = false;
    public boolean has720p = false;
    public boolean has480p = false;

    @Override
    public final void onFormResubmission(WebView webView, Message dontResend, Message resend) {
        // Each dialog method here builds on AppContext.context and returns without a dialog when
        // it is not an Activity; in this case neither dontResend nor resend is sent.
        Context context = AppContext.context;
        if (!(context instanceof Activity)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog closes only through a button, and each button's listener
        // receives one of the two messages.
        builder.setCancelable(false);
        builder.setTitle(R.string.dialog_title_resubmission);
        builder.setMessage(R.string.dialog_content_resubmission);
        builder.setPositiveButton(android.R.string.ok, new DialogClickListener(resend, 2));
        builder.setNegativeButton(android.R.string.cancel, new ConfirmClickListener(dontResend, 3));
        builder.create().show();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.i("asdf", "acabou");
        // Image loading may have been turned off in this tab's settings; it is turned back on
        // whenever any page finishes.
        if (!this.tab.getSettings().getLoadsImagesAutomatically()) {
            this.tab.getSettings().setLoadsImagesAutomatically(true);
        }

        String title = view.getTitle();
        // A null or empty title falls back to the untitled string, the same rule onPageStarted
        // applies.
        if (title == null || title.isEmpty()) {
            this.tab.updateTitle(this.context.getString(R.string.album_untitled), url);
        } else {
            this.tab.updateTitle(view.getTitle(), url);
        }

        // invalidate must run on the UI thread while postInvalidate can be called from any thread;
        // the foreground flag picks between them.
        if (this.tab.foreground) {
            this.tab.invalidate();
        } else {
            this.tab.postInvalidate();
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        Log.i("asdf", "start");
        // Cleared before any resource of the new page is inspected, so playlist indexes from the
        // previous page do not carry over.
        has1080p = has720p = has480p = false;
        BrowserView browserView = this.tab;
        synchronized (browserView) {
            browserView.controller.onLoadStarted();
        }

        String title = webView.getTitle();
        if (title == null || title.isEmpty()) {
            this.tab.updateTitle(this.context.getString(R.string.album_untitled), url);
        } else {
            this.tab.updateTitle(webView.getTitle(), url);
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Context context = AppContext.context;
        if (!(context instanceof  Activity)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(R.string.dialog_title_sign_in);
        // The inflated sign-in layout supplies both fields; listener type 0 later trims them and
        // passes them to handler.proceed.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_sign_in, null, false);
        EditText usernameEditText = layout.findViewById(R.id.dialog_sign_in_username);
        EditText passwordEditText = layout.findViewById(R.id.dialog_sign_in_password);
        passwordEditText.setTypeface(Typeface.DEFAULT);
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, new FormDialogClickListener(usernameEditText, passwordEditText, handler, 0));
        builder.setNegativeButton(android.R.string.cancel, new ConfirmClickListener(handler, 4));
        builder.create().show();
    }

    @SuppressLint("WebViewClientOnReceivedSslError")
    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // Returns without calling anything on handler when AppContext.context is not an Activity;
        // otherwise both button listeners receive the handler.
        Context context = AppContext.context;
        if (!(context instanceof Activity)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(R.string.dialog_title_warning);
        builder.setMessage(R.string.dialog_content_ssl_error);
        builder.setPositiveButton(android.R.string.ok, new DialogClickListener(handler, 1));
        builder.setNegativeButton(android.R.string.cancel, new ConfirmClickListener(handler, 2));
        Dialog dialog = builder.create();
        // The user decides on every certificate error
        dialog.show();
    }

    public BrowserWebViewClient(BrowserView browserView) {
        this.tab = browserView;
        // The context and AdBlocker are read from the tab once, so this client keeps using the
        // blocker it got here.
        this.context = browserView.getContext();
        this.adBlock = browserView.getAdBlock();
        this.blockingUrl = false;
        this.adBlockEnabled = true;
    }

    public final void addVideoStream(String url, String title, String website, String quality) {
        // quality goes into the first slot of addMedia, where the generic path in onMediaFound
        // passes cl; the mime type is fixed to ts, download is always true and the provider is a
        // fixed string.
        this.tab.addMedia(quality, "ts", url, title, website, true, "xvideos.com");
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        String url1 = webView.getUrl();
        String title = webView.getTitle();
        // One FragmentHost is built and started per loaded resource, given the resource URL, the
        // page URL and the page title; the overrides below are the callbacks it reports to.
        new FragmentHost(url, url1, title) {
            @Override
            public final void hideMediaIndicator() {
                BrowserView browserView = BrowserWebViewClient.this.tab;
                // Indicator changes lock the tab like every other controller call in this client.
                synchronized (browserView) {
                    browserView.controller.setMediaIndicator(false);
                }
            }

            @Override
            public final void showMediaIndicator() {
                BrowserView browserView = BrowserWebViewClient.this.tab;
                synchronized (browserView) {
                    browserView.controller.setMediaIndicator(true);
                }
            }

            @Override
            public final void onMediaFound(String cl, String mimeType, String url, String title, String website, boolean isForDownload, String provider) {
                String keepTitle = title;
                // Websites matching the first name check yield no media at all; the stream branch
                // further needs the provider match, the download flag and the HLS video path in
                // the URL.
                if (!website.contains("youtube")) {
                    if (website.contains("pornhub")&&provider != null && provider.equals("pornhub.com") && isForDownload) {
                        if (url.contains("phncdn.com/hls/videos/")) {
                            String url2 = url.substring(url.indexOf("h"), url.lastIndexOf("/") + 1);
                            String mediaParameters = url.contains("?") ? url.substring(url.lastIndexOf("?")) : "";
                            if (title.contains("- Pornhub.com")) {
                                keepTitle = title.replace("- Pornhub.com", "");
                            }

                            // Playlist index of a quality depends on which higher qualities were seen
                            String highStreamUrl;
                            // Each quality marker is a separate check, so a URL naming several
                            // qualities adds several streams in one call.
                            if (url.contains("1080P")) {
                                has1080p = true;
                                highStreamUrl = url2 + "index-f1-v1-a1.m3u8";
                                highStreamUrl = highStreamUrl + mediaParameters;
                                addVideoStream(highStreamUrl, keepTitle, website, "1080p");
                            }

                            if (url.contains("720P")) {
                                has720p = true;
                                // With 1080P already seen on this page, 720P becomes index-f2,
                                // otherwise index-f1; flags record only what has arrived so far,
                                // so a 720P URL seen before any 1080P one still gets f1.
                                highStreamUrl = has1080p ? (url2 + "index-f2-v1-a1.m3u8") : (url2 + "index-f1-v1-a1.m3u8");
                                highStreamUrl = highStreamUrl + mediaParameters;
                                addVideoStream(highStreamUrl, keepTitle, website, "720p");
                            }

                            String lowStreamUrl;
                            if (url.contains("480P")) {
                                has480p = true;
                                // Lower qualities count the higher flags already set: with 720p
                                // or 1080p alone, 480p is f2.
                                if (has1080p && has720p) {
                                    lowStreamUrl = url2 + "index-f3-v1-a1.m3u8";
                                } else if (has720p || has1080p) {
                                    lowStreamUrl = url2 + "index-f2-v1-a1.m3u8";
                                } else {
                                    lowStreamUrl = url2 + "index-f1-v1-a1.m3u8";
                                }

                                lowStreamUrl = lowStreamUrl + mediaParameters;
                                addVideoStream(lowStreamUrl, keepTitle, website, "480p");
                            }

                            if (url.contains("240P")) {
                                // With all three higher flags set, 240p is f4. With one of them
                                // alone, it is f2.
                                if (has1080p && has720p && has480p) {
                                    lowStreamUrl = url2 + "index-f4-v1-a1.m3u8";
                                } else if (has720p && has480p || has1080p && (has720p || has480p)) {
                                    lowStreamUrl = url2 + "index-f3-v1-a1.m3u8";
                                } else if (has480p || has720p || has1080p) {
                                    lowStreamUrl = url2 + "index-f2-v1-a1.m3u8";
                                } else {
                                    lowStreamUrl = url2 + "index-f1-v1-a1.m3u8";
                                }

                                lowStreamUrl = lowStreamUrl + mediaParameters;
                                addVideoStream(lowStreamUrl, keepTitle, website, "240p");
                            }
                        }
                    } else if (website.contains("facebook") || website.contains("instagram") || website.contains("twitter")
                            || website.contains("xvideos.com") && url.contains("m3u8") && !url.contains(".ts") && !mimeType.contains("mp4")
                            || !website.contains("pornhub") && !website.contains("xvideos.com") && cl != null && Long.parseLong(cl) > 200000L
                            || !website.contains("pornhub") && !website.contains("xvideos.com") && !mimeType.contains("mp4")) {
                        // Reached through four alternatives, since && binds tighter than ||: any
                        // of three listed site names; the one host when the URL has m3u8 but no
                        // .ts and the mime type lacks mp4; other sites when cl parses to more than
                        // 200000; other sites whose mime type lacks mp4. Long.parseLong throws
                        // NumberFormatException if cl is not a decimal number.
                        BrowserWebViewClient.this.tab.addMedia(cl, mimeType, url, title, website, isForDownload, provider);
                    }
                }
            }
        }.start();
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // Filtering is skipped while blockingUrl holds a whitelist match; returning super's
        // result, null by default, lets WebView load the request itself.
        if (this.adBlockEnabled && !this.blockingUrl) {
            String url = request.getUrl().toString();
            // Blocked requests get an empty response
            if (this.adBlock.isAd(url)) {
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
            }
        }

        return super.shouldInterceptRequest(webView, request);
    }

    @Deprecated
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        if (this.adBlockEnabled && !this.blockingUrl) {
            if (this.adBlock.isAd(url)) {
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
            }
        }

        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.i("asdf", "loadiingg");
        // A null URL, or one containing the excluded video host, is cancelled with a short
        // message; returning true keeps WebView from loading it.
        if (url != null && !url.contains("youtube.com")) {
            if (url.startsWith("mailto:")) {
                // The mail app takes over and the current page is reloaded; returning true stops
                // WebView from navigating to the mailto: URL.
                MailTo mailTo = MailTo.parse(url);
                Intent intent = AppContext.createMailIntent(mailTo);
                this.context.startActivity(intent);
                webView.reload();
                return true;
            }

            if (url.startsWith("intent://")) {
                try {
                    // Clearing component and selector and adding the browsable category leaves the
                    // parsed intent to be matched by browsable intent filters rather than a target
                    // named in the URL; any failure to parse or launch is dropped and the link
                    // still counts as handled.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    this.context.startActivity(intent);
                } catch (Exception ignored) {
                }
                return true;
            }

            // Set before super returns false, so the flag covers requests of the page about to
            // load and stays until the next call here.
            this.blockingUrl = this.adBlock.isWhitelisted(url);
            return super.shouldOverrideUrlLoading(webView, url);
        } else {
            MessageUtil.show(this.context, "Youtube ):");
            return true;
        }
    }
}
