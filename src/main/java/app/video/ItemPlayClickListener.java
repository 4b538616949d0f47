package app.video;

import android.content.Intent;
import android.view.View;

import app.browser.VideoListController;

import com.soltatro.camperff.activity.ActivityExoPlayer;

/**
 * The play button of a found-videos row: plays the row's video in ActivityExoPlayer ("keyplay" =
 * its URL, "name_link" = its title). Kind 6 is the only kind.
 */
public final class ItemPlayClickListener implements View.OnClickListener {

    public final VideoListController.VideoAdapter.VideoViewHolder holder;

    public ItemPlayClickListener(VideoListController.VideoAdapter.VideoViewHolder holder, int kind) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        VideoListController controller = holder.getOwnerAdapter().getController();
        VideoListController.VideoItem video = controller.videos.get(holder.getAbsoluteAdapterPosition());
        Intent intent = new Intent(controller.activity, ActivityExoPlayer.class);
        intent.putExtra("keyplay", video.path);
        intent.putExtra("name_link", video.title);
        controller.activity.startActivity(intent);
    }
}
