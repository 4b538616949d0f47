package app.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.BrowserActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.dialog.ItemDividerDecoration;
import app.util.IconLoader;
import app.view.BrowserView;
import app.view.MessageUtil;

/**
 * Saves a picture of the page, as shown, as a PNG file in the download directory and says where
 * it went (or that it failed).
 */
public final class PageSaveTask extends AsyncTask<Void, Void, File> {

    public final BrowserActivity activity;
    public final BrowserView browserView;
    public Bitmap picture;

    public PageSaveTask(BrowserActivity activity, BrowserView browserView) {
        this.activity = activity;
        this.browserView = browserView;
    }

    @Override
    protected void onPreExecute() {
        // The view is drawn on the main thread, at the size of the tab area the page fills; only
        // the file is written in the background.
        this.picture = IconLoader.capture(this.browserView, this.activity.tabHolder.getWidth(), this.activity.tabHolder.getHeight(), Bitmap.Config.ARGB_8888);
    }

    @Override
    protected File doInBackground(Void... params) {
        File file = new File(ItemDividerDecoration.getDownloadDirectory(this.activity), "page_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            this.picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        MessageUtil.show(this.activity, file != null
                ? this.activity.getString(R.string.toast_save_successful, file.getPath())
                : this.activity.getString(R.string.toast_save_failed));
    }
}
