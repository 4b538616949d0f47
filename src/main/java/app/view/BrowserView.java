package app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.BrowserActivity;

import app.browser.VideoListController;
import app.browser2.AdBlocker;
import app.browser2.AlbumTab;
import app.browser2.BrowserChromeClient;
import app.browser2.BrowserWebViewClient;

/**
 * A web page tab. Its clients report the page's events to the controller (the browser screen);
 * its cover in the tab strip shows its title and a thumbnail of the page.
 */
@SuppressLint("ViewConstructor")
public class BrowserView extends WebView implements AlbumTab {

    public boolean foreground;
    public final BrowserActivity controller;
    public final Context context;
    public final int albumWidth;
    public final int albumHeight;
    public final int scrollbarDelay = 1000;
    public final AdBlocker adBlock;
    public final View albumView;

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserView(BrowserActivity controller) {
        super(controller);
        this.controller = controller;
        this.context = controller;
        this.albumWidth = getResources().getDimensionPixelSize(R.dimen.album_width);
        this.albumHeight = getResources().getDimensionPixelSize(R.dimen.album_height);
        this.adBlock = new AdBlocker(controller);
        this.albumView = LayoutInflater.from(controller).inflate(R.layout.album_cover, null, false);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        setWebViewClient(new BrowserWebViewClient(this));
        setWebChromeClient(new BrowserChromeClient(this));
    }

    public BrowserActivity getBrowserController() {
        return controller;
    }

    public AdBlocker getAdBlock() {
        return adBlock;
    }

    @Override
    public View getAlbumView() {
        return albumView;
    }

    public void setAlbumCover(Bitmap bitmap) {
        ((ImageView) albumView.findViewById(R.id.album_cover_image)).setImageBitmap(bitmap);
    }

    /**
     * Shows the title on the tab's cover and, for the tab on screen, in the screen's title and
     * (unless it is being edited) the address in the address box.
     */
    public void updateTitle(String title, String url) {
        ((TextView) albumView.findViewById(R.id.album_cover_title)).setText(title);
        if (foreground) {
            controller.setTitle(title);
            if (!controller.inputBox.hasFocus()) {
                controller.inputBox.setText(url, false);
            }
        }
    }

    /**
     * Adds a found video to the screen's list, on the UI thread; a URL already listed is skipped.
     */
    public void addMedia(String size, String type, String url, String title, String website, boolean isForDownload, String provider) {
        controller.runOnUiThread(() -> {
            for (VideoListController.VideoItem video : controller.videoList.videos) {
                if (video.path.equals(url)) return;
            }
            VideoListController.VideoItem video = new VideoListController.VideoItem();
            video.size = size;
            video.type = type;
            video.path = url;
            video.title = title;
            controller.videoList.videos.add(video);
            controller.videoList.recyclerView.getAdapter().notifyItemInserted(controller.videoList.videos.size() - 1);
            controller.onVideosChanged();
        });
    }
}
