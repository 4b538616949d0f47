/*
 * Static helpers for text and link actions on a browser screen: HTML escaping, copying text to the
 * clipboard, and handing a file to the system download manager. The last two confirm with a short
 * toast through MessageUtil, so a second action replaces the first message instead of queueing
 * behind it.
 */
package app.web;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.soltatro.camperff.R;

import app.view.MessageUtil;

public final class WebUtils {

    /**
     * Escapes text so that Html.fromHtml gives it back unchanged.
     */
    public static String toHtml(String text) {
        // Replaces the HTML special characters with entities, so "a<b & c" becomes "a&lt;b &amp;
        // c".
        return TextUtils.htmlEncode(text);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is used as the clip's label as well as its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        MessageUtil.show(context, context.getString(R.string.toast_copy_successful));
    }

    /**
     * Hands the file to the system download manager, into the public Download folder.
     */
    public static void download(Context context, String url, String contentDisposition, String mimeType) {
        // The file name is worked out from the url, the Content-Disposition header and the MIME
        // type.
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The notification shows while the file downloads and stays once it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        MessageUtil.show(context, context.getString(R.string.toast_start_download));
    }
}
