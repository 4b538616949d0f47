package app.downloads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soltatro.camperff.BrowserApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ItemDividerDecoration;
import s7.DownloadVideo;

/**
 * The download stores (files in the app's files directory) and the queue. The first item of the
 * in-progress store is the one DownloadManager downloads.
 */
public final class DownloadQueue {
    public static final String IN_PROGRESS = "downloads_in_progress";
    public static final String COMPLETED = "downloads_completed";

    /** The store's items; empty when it was never saved or can't be read. */
    @SuppressWarnings("unchecked")
    public static synchronized List<DownloadVideo> load(Context context, String store) {
        File file = new File(context.getFilesDir(), store);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (List<DownloadVideo>) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    public static synchronized void save(Context context, String store, List<DownloadVideo> items) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), store)))) {
            out.writeObject(new ArrayList<>(items));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a video at the end of the in-progress store and starts the service when it is not
     * running; a running service takes it after the items before it. Its file name loses any "/",
     * and gets a number when a queued or completed download has it.
     */
    public static void add(Context context, DownloadVideo video) {
        List<DownloadVideo> items = load(context, IN_PROGRESS);
        List<DownloadVideo> others = load(context, COMPLETED);
        others.addAll(items);
        List<String> taken = new ArrayList<>();
        for (DownloadVideo other : others) {
            taken.add(other.name + "." + other.type);
        }
        String name = video.name.replace('/', '_');
        video.name = name;
        for (int n = 2; taken.contains(video.name + "." + video.type); n++) {
            video.name = name + " " + n;
        }
        items.add(video);
        save(context, IN_PROGRESS, items);
        if (!ItemDividerDecoration.isDownloadServiceRunning(context.getApplicationContext())) {
            startNext(context);
        }
    }

    /**
     * Starts DownloadManager on the first item of the in-progress store through
     * BrowserApp.instance.downloadIntent. Returns false when the store is empty.
     */
    public static boolean startNext(Context context) {
        List<DownloadVideo> items = load(context, IN_PROGRESS);
        if (items.isEmpty()) {
            return false;
        }
        context.startService(describe(BrowserApp.instance.downloadIntent, items.get(0)));
        return true;
    }

    /** Puts the video's link as the intent's data and its "name", "type", "size", "chunked" extras. */
    public static Intent describe(Intent intent, DownloadVideo video) {
        intent.setData(Uri.parse(video.link));
        intent.putExtra("name", video.name);
        intent.putExtra("type", video.type);
        intent.putExtra("size", video.size);
        intent.putExtra("chunked", video.chunked);
        intent.putExtra("page", video.page);
        return intent;
    }
}
