package app.video;

import android.content.Intent;
import android.view.View;

import app.browser.VideoListController;

/**
 * The play button of a found-videos row: plays the row's video in ActivityExoPlayer ("keyplay" =
 * its URL, "name_link" = its title). Kind 6 is the only kind.
 */
public final class ItemPlayClickListener implements View.OnClickListener {

    public final VideoListController.VideoAdapter.VideoViewHolder holder;
    public final int kind;

    public ItemPlayClickListener(VideoListController.VideoAdapter.VideoViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        VideoListController controller = holder.getOwnerAdapter().getController();
        VideoListController.VideoItem video = controller.videos.get(holder.getAbsoluteAdapterPosition());
        Intent intent = new Intent();
        // Named by string: the player is its own area of the build.
        intent.setClassName(controller.activity, "com.soltatro.camperff.activity.ActivityExoPlayer");
        intent.putExtra("keyplay", video.path);
        intent.putExtra("name_link", video.title);
        controller.activity.startActivity(intent);
    }
}
