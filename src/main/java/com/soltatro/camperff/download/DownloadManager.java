package com.soltatro.camperff.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.soltatro.camperff.BrowserApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ItemDividerDecoration;
import app.download.DownloadNotifier;
import app.download.MediaScanner;
import app.downloads.DownloadQueue;
import downloads.DownloadsFragment;
import s7.DownloadVideo;

/**
 * The download service that BrowserApp's downloadIntent starts. The intent's data is the link and
 * its "name", "type", "size" and "chunked" extras describe the file (see DownloadNotifier). It
 * downloads one item at a time into the download directory, moves the finished item from the
 * in-progress store to the completed one (a failed one leaves the store, its file removed), then
 * takes the next queued item; it stops itself when the queue is empty. Stopping the service ends
 * the running download.
 */
public class DownloadManager extends Service {
    /** The running service, null when none runs. */
    public static volatile DownloadManager running;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The download in progress, null between downloads. */
    public Download current;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A running download goes on; the new item waits in the queue.
        if (current == null && intent != null && intent.getData() != null) {
            start(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (running == this) {
            running = null;
        }
        if (current != null) {
            current.stopped = true;
            current.notifier.cancelProgress();
            current.notifier.handler.getLooper().quitSafely();
            current = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final void start(Intent intent) {
        current = new Download(intent);
        current.notifier.progressUpdater = current.notifier.new ProgressUpdater();
        current.notifier.handler.post(current.notifier.progressUpdater);
        current.start();
    }

    /**
     * On the main thread: the download's file is whole, or it failed and its file goes; either way
     * the item leaves the in-progress store and the next queued item starts.
     */
    public final void finished(Download download, boolean failed) {
        if (download != current) {
            return;
        }
        current = null;
        if (failed) {
            download.notifier.cancelProgress();
        } else {
            download.notifier.showCompleteNotification();
        }
        download.notifier.handler.getLooper().quitSafely();
        List<DownloadVideo> queue = DownloadQueue.load(this, DownloadQueue.IN_PROGRESS);
        DownloadVideo item = null;
        for (DownloadVideo video : queue) {
            if (video.link.equals(download.link)) {
                item = video;
                break;
            }
        }
        File file = download.file;
        queue.remove(item);
        if (failed) {
            file.delete();
        } else {
            if (item == null) {
                item = new DownloadVideo(download.name, download.type, download.intent.getStringExtra("size"),
                        download.link, download.intent.getStringExtra("page"), download.chunked);
            } else {
                // The row may have been renamed while it downloaded.
                File renamed = new File(file.getParentFile(), item.name + "." + item.type);
                if (!renamed.equals(file) && file.renameTo(renamed)) {
                    file = renamed;
                }
            }
            new MediaScanner(getApplicationContext(), file);
            List<DownloadVideo> completed = DownloadQueue.load(this, DownloadQueue.COMPLETED);
            completed.add(item);
            DownloadQueue.save(this, DownloadQueue.COMPLETED, completed);
        }
        DownloadQueue.save(this, DownloadQueue.IN_PROGRESS, queue);
        if (BrowserApp.instance.downloadsPage instanceof DownloadsFragment) {
            ((DownloadsFragment) BrowserApp.instance.downloadsPage).reload();
        }
        if (queue.isEmpty()) {
            stopSelf();
        } else {
            start(DownloadQueue.describe(new Intent(BrowserApp.instance.downloadIntent), queue.get(0)));
        }
    }

    /** Downloads one intent's link on its own thread. */
    public final class Download extends Thread {
        public final Intent intent;
        public final DownloadNotifier notifier;
        public final String link;
        public final String name;
        public final String type;
        public final boolean chunked;
        public final File file;
        public volatile boolean stopped;

        public Download(Intent intent) {
            this.intent = intent;
            notifier = new DownloadNotifier(intent);
            link = intent.getData().toString();
            name = intent.getStringExtra("name");
            type = intent.getStringExtra("type");
            chunked = intent.getBooleanExtra("chunked", false);
            file = new File(ItemDividerDecoration.getDownloadDirectory(DownloadManager.this), name + "." + type);
        }

        @Override
        public void run() {
            try (OutputStream out = new FileOutputStream(file)) {
                if (chunked) {
                    for (URL segment : segments(new URL(link))) {
                        if (stopped) break;
                        copy(segment, out);
                    }
                } else {
                    copy(new URL(link), out);
                }
                if (!stopped) {
                    mainHandler.post(() -> finished(this, false));
                }
            } catch (IOException e) {
                e.printStackTrace();
                mainHandler.post(() -> finished(this, true));
            }
        }

        /** The segment addresses of an HLS media playlist in order; of a master playlist, its first variant's. */
        public List<URL> segments(URL playlist) throws IOException {
            List<URL> urls = new ArrayList<>();
            HttpURLConnection connection = open(playlist);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                boolean variant = false;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("#EXT-X-STREAM-INF")) {
                        variant = true;
                    } else if (variant && !line.isEmpty() && !line.startsWith("#")) {
                        return segments(new URL(playlist, line));
                    } else if (!line.isEmpty() && !line.startsWith("#")) {
                        urls.add(new URL(playlist, line));
                    }
                }
            } finally {
                connection.disconnect();
            }
            return urls;
        }

        /** Appends the address's body to out; returns early once the download is stopped. */
        public void copy(URL url, OutputStream out) throws IOException {
            HttpURLConnection connection = open(url);
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1 && !stopped) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
        }

        public HttpURLConnection open(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            return connection;
        }
    }
}
