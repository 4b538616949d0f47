package app.dialog;

import android.content.Context;
import android.os.Environment;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.soltatro.camperff.download.DownloadManager;

import java.io.File;

/**
 * List dividers and the download helpers the lists and the notifier share.
 */
public final class ItemDividerDecoration {

    /** A divider line between the rows of a vertical list. */
    public static RecyclerView.ItemDecoration create(Context context) {
        return new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
    }

    /** True while DownloadManager runs in this app. */
    public static boolean isDownloadServiceRunning(Context context) {
        DownloadManager service = DownloadManager.running;
        return service != null && service.getApplicationContext() == context.getApplicationContext();
    }

    /** The folder downloads are written to (the app's Downloads folder), created when missing. */
    public static File getDownloadDirectory(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir;
    }
}
