/*
 * Asks the system media scanner to index one file as video. The constructor connects; once
 * connected the file is scanned, and the connection is dropped when the scan completes. A null
 * file connects but is never scanned.
 */
package app.download;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    public final MediaScannerConnection connection;
    public final File file;


    public MediaScanner(Context activity, File file) {
        this.file = file;
        connection = new MediaScannerConnection(activity, this);
        connection.connect();
    }

    @Override
    public final void onMediaScannerConnected() {
        if (file != null) {
            connection.scanFile(file.getAbsolutePath(), "video/*");
        }
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
