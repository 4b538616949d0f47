package app.browser2;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Probes one resource of a page on its own thread: asks the resource's server for its type and
 * length (the response headers of a GET; the body is not read) and reports video and HLS content
 * through onMediaFound.
 */
public abstract class FragmentHost extends Thread {

    public final String url;
    public final String pageUrl;
    public final String title;

    public FragmentHost(String url, String pageUrl, String title) {
        this.url = url;
        this.pageUrl = pageUrl;
        this.title = title;
    }

    public abstract void showMediaIndicator();

    public abstract void hideMediaIndicator();

    /**
     * cl is the Content-Length header (null when the server sends none), website the page's
     * address and provider the page's host without "www.".
     */
    public abstract void onMediaFound(String cl, String mimeType, String url, String title, String website, boolean isForDownload, String provider);

    @Override
    public void run() {
        showMediaIndicator();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            String type = connection.getContentType();
            String length = connection.getHeaderField("Content-Length");
            connection.disconnect();
            if (type != null) {
                type = type.toLowerCase();
                // HLS playlists come as application/vnd.apple.mpegurl, application/x-mpegurl or
                // audio/mpegurl.
                if (type.startsWith("video/") || type.contains("mpegurl")) {
                    String host = Uri.parse(pageUrl).getHost();
                    if (host != null && host.startsWith("www.")) host = host.substring(4);
                    onMediaFound(length, type, url, title, pageUrl, true, host);
                }
            }
        } catch (Exception ignored) {
            // Addresses that are no HTTP resource (data:, blob:) and unreachable servers are skipped.
        } finally {
            hideMediaIndicator();
        }
    }
}
