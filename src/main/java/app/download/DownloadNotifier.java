/*
 * Shows the download progress and completion notifications. The constructor registers two
 * low-importance channels on Android O and later, and starts a dedicated HandlerThread whose
 * looper backs handler. Once ProgressUpdater is posted to handler, it rebuilds the progress
 * notification every second under one fixed id. It reads the intent's name, type, size and chunked
 * extras and the current length of the file in the download directory. showCompleteNotification
 * and cancelProgress both remove the pending updater and cancel that fixed-id notification;
 * showCompleteNotification then posts a completion notice under a time-derived id.
 */
package app.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.Formatter;

import androidx.core.content.FileProvider;

import com.soltatro.camperff.BrowserApp;
import com.soltatro.camperff.R;

import java.io.File;
import java.util.Date;

import app.dialog.ItemDividerDecoration;

public final class DownloadNotifier {
    /**
     * Source of the name, type, size and chunked extras that every notification is built from; it
     * is read on each tick, never changed here.
     */
    public final Intent intent;
    public final NotificationManager notificationManager;
    public final Handler handler;
    /**
     * Assigned from outside; it must be the same instance that was posted to handler, because
     * removeCallbacks only removes that exact Runnable.
     */
    public ProgressUpdater progressUpdater;

    public DownloadNotifier(Intent intent) {
        this.intent = intent;
        notificationManager = (NotificationManager) BrowserApp.instance.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating an existing channel id again is harmless,
        // so building several notifiers is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel progressChannel = new NotificationChannel(
                        "download_01",
                        "Notificação de download",
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(progressChannel);
            }
            if (notificationManager != null) {
                NotificationChannel doneChannel = new NotificationChannel(
                        "download_02",
                        "Downloads concluídos",
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(doneChannel);
            }
        }
        // Notification work runs on this background thread, not the caller's thread, so
        // file-length checks and notify calls stay off the UI looper.
        HandlerThread thread = new HandlerThread("downloadNotificationThread");
        thread.start();

        handler = new Handler(thread.getLooper());

    }


    // Refreshes the progress notification once a second while the download runs
    public final class ProgressUpdater implements Runnable {


        @SuppressLint("UnspecifiedImmutableFlag")
        @Override
        public final void run() {
            // Stops the chain: the notification is cancelled and no further post is made.
            if (!ItemDividerDecoration.isDownloadServiceRunning(BrowserApp.instance.getApplicationContext())) {
                cancelProgress();
                return;
            }
            String ext = intent.getStringExtra("type");
            String videoName = intent.getStringExtra("name") + "." + ext;
            Intent resultIntent = new Intent(Intent.ACTION_VIEW);
            // The tap action opens the file through a content URI; FLAG_GRANT_READ_URI_PERMISSION
            // lets the receiving viewer read it.
            resultIntent.setDataAndType(fileUri(videoName), "video/mp4");

            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PendingIntent pendingIntent;
            // Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE is used
            // there. Older versions use FLAG_UPDATE_CURRENT so each tick's intent replaces the one
            // already held under request code 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(BrowserApp.instance.getApplicationContext(),
                        0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(BrowserApp.instance.getApplicationContext(), 0,
                        resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(BrowserApp.instance.getApplicationContext(), "download_01")
                        .setStyle(new Notification.BigTextStyle());
            } else {
                builder = new Notification.Builder(BrowserApp.instance.getApplicationContext());
            }
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(BrowserApp.instance.getApplicationContext().getString(R.string.downloading) + ": " + videoName)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setColor(androidx.core.content.ContextCompat.getColor(BrowserApp.instance.getApplicationContext(), R.color.colorAccent))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);

            // For chunked downloads no byte total is used, so the bar stays indeterminate and only
            // the file's current size is shown, with "0KB" before the file is created.
            if (intent.getBooleanExtra("chunked", false)) {
                File file = new File(ItemDividerDecoration.getDownloadDirectory(BrowserApp.instance.getApplicationContext()), videoName);
                String videoSize = intent.getStringExtra("size");
                String downloadedSize;
                if (file.exists()) {
                    downloadedSize = Formatter.formatFileSize(BrowserApp.instance.getApplicationContext(), file.length());
                } else {
                    downloadedSize = "0KB";
                }
                // The size extra is appended after the downloaded amount only when it contains
                // "p"; otherwise the downloaded amount stands alone.
                if (videoSize != null && videoSize.contains("p")) {
                    builder.setProgress(100, 0, true)
                            .setContentText(downloadedSize + " / " + videoSize);
                } else {
                    builder.setProgress(100, 0, true)
                            .setContentText(downloadedSize);
                }
                notificationManager.notify(123344444, builder.build());
            } else {
                File file = new File(ItemDividerDecoration.getDownloadDirectory(BrowserApp.instance.getApplicationContext()), videoName);
                String videoSize = intent.getStringExtra("size");
                int progress = 0;
                if (videoSize != null) {
                    // Percentage of bytes written, rounded up. Example: 5,000,000 of 20,000,000
                    // gives 0.25 * 100 = 25%. A size extra that is not a plain number makes
                    // Long.parseLong throw.
                    progress = (int) Math.ceil((double) file.length() / Long.parseLong(videoSize) * 100);
                }
                // Caps the value at 100 in case the file grows past the stated size.
                progress = Math.min(progress, 100);
                String downloadedSize = Formatter.formatFileSize(BrowserApp.instance.getApplicationContext(), file.length());
                String fullSize = "";
                if (videoSize != null) {
                    fullSize = "/" + Formatter.formatFileSize(BrowserApp.instance.getApplicationContext(), Long.parseLong(videoSize));
                }
                builder.setProgress(100, progress, false)
                        .setContentText(downloadedSize + fullSize + "   " + progress + "%");


                notificationManager.notify(123344444, builder.build());
            }
            handler.postDelayed(this, 1000);
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")

    public final void showCompleteNotification() {
        // Stops the progress chain before cancelling, so a tick already queued cannot bring the
        // progress notification back.
        handler.removeCallbacks(progressUpdater);
        notificationManager.cancel(123344444);

        // Seconds since the epoch, reduced below Integer.MAX_VALUE. Each completion gets its own
        // id unless two finish within the same second, in which case the later one replaces the
        // earlier.
        int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        String ext = intent.getStringExtra("type");
        String videoName = intent.getStringExtra("name") + "." + ext;
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        resultIntent.setDataAndType(fileUri(videoName), "video/mp4");
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(BrowserApp.instance.getApplicationContext(),
                    0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(BrowserApp.instance.getApplicationContext(), 0,
                    resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification.Builder builder;
        // On O and later, sound and colour come from the download_02 channel; the older branch
        // sets priority, the default sound and the accent colour on the builder itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            builder = new Notification.Builder(BrowserApp.instance.getApplicationContext(), "download_02")
                    .setContentTitle(BrowserApp.instance.getApplicationContext().getString(R.string.downloaded))
                    .setContentText(videoName)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setLargeIcon(BitmapFactory.decodeResource(BrowserApp.instance.getApplicationContext().getResources(), R.mipmap.ic_launcher));
        } else {
            builder = new Notification.Builder(BrowserApp.instance.getApplicationContext())
                    .setContentTitle(BrowserApp.instance.getApplicationContext().getString(R.string.downloaded))
                    .setContentText(videoName)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setColor(BrowserApp.instance.getApplicationContext().getResources().getColor(R.color.colorAccent));
        }

        notificationManager.notify(notificationId, builder.build());

    }


    /** The downloaded file as a content URI that the viewer is allowed to read. */
    public static Uri fileUri(String videoName) {
        Context context = BrowserApp.instance.getApplicationContext();
        return FileProvider.getUriForFile(context, "com.soltatro.camperff.files", new File(ItemDividerDecoration.getDownloadDirectory(context), videoName));
    }

    /**
     * Both checks allow this to be called before progressUpdater is set.
     */
    public final void cancelProgress() {
        if (progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
        }
        if (notificationManager != null) {
            notificationManager.cancel(123344444);
        }
    }
}
