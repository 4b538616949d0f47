package app.video;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.BrowserActivity;

import app.browser.VideoListController;
import app.browser2.FormDialogClickListener;
import app.downloads.DownloadQueue;
import app.downloads.PreferenceHolder;
import s7.DownloadVideo;

/**
 * The download button of a found-videos row: queues the row's video and starts DownloadManager.
 * While the showDownloadNotice preference is on, a notice with a "don't show again" box follows.
 * Kind 5 is the only kind.
 */
public final class ItemDownloadClickListener implements View.OnClickListener {

    public final VideoListController.VideoAdapter.VideoViewHolder holder;

    public ItemDownloadClickListener(VideoListController.VideoAdapter.VideoViewHolder holder, int kind) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        BrowserActivity activity = holder.getOwnerAdapter().getController().activity;
        VideoListController.VideoItem video = holder.getOwnerAdapter().getController().videos.get(holder.getAbsoluteAdapterPosition());
        // HLS playlists (and the streams recorded as "ts") are downloaded segment by segment.
        boolean chunked = video.type.contains("mpegurl") || video.type.equals("ts");
        String extension = chunked ? "ts" : video.type.substring(video.type.indexOf('/') + 1);
        String page = activity.isCurrentTabWebView() ? ((WebView) activity.currentTab).getUrl() : null;
        DownloadQueue.add(activity, new DownloadVideo(video.title, extension, video.size, video.path, page, chunked));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (preferences.getBoolean(activity.getString(R.string.showDownloadNotice), true)) {
            CheckBox box = new CheckBox(activity);
            box.setText(R.string.dont_show_again);
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.download_notice)
                    .setView(box)
                    .setPositiveButton(android.R.string.ok, new FormDialogClickListener(new PreferenceHolder(holder.itemView), box, preferences, 1))
                    .create().show();
        }
    }
}
