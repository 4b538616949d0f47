/*
 * Keeps a list of found videos and shows it in a RecyclerView through an inner adapter whose row
 * holders edit that same list. A row tap expands at most one row at a time, tracked by the
 * adapter's selectedPosition; the check box marks items for batch removal; the expanded area
 * offers rename and a confirmed delete. The controller's own methods clear the list, drop checked
 * items or report on them, resetting selectedPosition when positions shift, and structural changes
 * to the list are followed by an adapter notification.
 */
package app.browser;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.BrowserActivity;
import com.soltatro.camperff.utils.CustomButton;

import java.util.ArrayList;

import app.dialog.ItemDividerDecoration;
import app.dialog.RenameDialog;
import app.video.ItemDownloadClickListener;
import app.video.ItemPlayClickListener;
import app.view.MessageUtil;

public abstract class VideoListController {

    public final BrowserActivity activity;
    public RecyclerView recyclerView;

    /**
     * Shared by the controller and its adapter; row positions index straight into it.
     */
    public final ArrayList<VideoItem> videos;

    public static final class VideoItem {

        /**
         * Either a byte count as a decimal string or a label containing "p", which is shown
         * unchanged.
         */
        public String size;
        public String path;
        public String thumbnail;
        public String title;
        public String type;
        public String duration;

        /**
         * expanded shows the row's rename and delete area; selected mirrors the row's check box.
         */
        public boolean expanded = false;
        public boolean selected = false;

    }

    /**
     * Installs the adapter, a vertical linear layout and a divider decoration on the given
     * RecyclerView.
     */
    public VideoListController(final BrowserActivity activity, final RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.recyclerView.setAdapter(new VideoAdapter());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        this.recyclerView.addItemDecoration(ItemDividerDecoration.create(activity));
        this.videos = new ArrayList<VideoItem>();
    }

    public final class VideoAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoItem video = videos.get(position);
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            // A size containing "p" is a resolution label, otherwise a byte count
            if (video.size != null) {
                if (!video.size.contains("p")) {
                    // For example, a size of "2048" is parsed and shown as a short file size,
                    // while "720p" is shown unchanged.
                    String size = Formatter.formatShortFileSize(getController().activity, Long.parseLong(video.size));
                    videoViewHolder.downloadButton.setText(size);
                } else videoViewHolder.downloadButton.setText(video.size);
            } else videoViewHolder.downloadButton.setText("");
            // The check box, title and expanded area are all restored from the item because
            // holders are reused across positions.
            videoViewHolder.checkBox.setChecked(video.selected);
            videoViewHolder.nameView.setText(video.title);
            videoViewHolder.expandView.setVisibility(video.expanded ? View.VISIBLE : View.GONE);
            // The holder itself handles rename and delete clicks, and tells them apart in onClick
            // by the clicked view.
            videoViewHolder.expandView.findViewById(R.id.videoFoundRename).setOnClickListener(videoViewHolder);
            videoViewHolder.expandView.findViewById(R.id.videoFoundDelete).setOnClickListener(videoViewHolder);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getController().activity);
            return new VideoViewHolder(inflater.inflate(R.layout.videos_found_item, parent, false));
        }

        /**
         * Position of the one expanded row, or -1 when no row is expanded.
         */
        public int selectedPosition = -1;

        public final class VideoViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

            public static final int DEFAULT_STATE = 0;

            public TextView nameView;
            public CheckBox checkBox;
            public View expandView;

            public CustomButton playButton;
            public CustomButton  downloadButton;

            public VideoViewHolder(View itemView) {
                super(itemView);

                nameView = itemView.findViewById(R.id.videoFoundName);
                checkBox = itemView.findViewById(R.id.videoFoundCheck);
                expandView = itemView.findViewById(R.id.videoFoundExpand);

                playButton = itemView.findViewById(R.id.button_play);
                downloadButton = itemView.findViewById(R.id.videoFoundDownload);


                checkBox.setOnCheckedChangeListener(this);

                itemView.setOnClickListener(this);
                // Both the row and the check box report layout passes, so the name width can be
                // set once their sizes are known.
                itemView.getViewTreeObserver().addOnGlobalLayoutListener(this);
                checkBox.getViewTreeObserver().addOnGlobalLayoutListener(this);


                // Play and download clicks go to separate listeners that receive this holder.
                playButton.setOnClickListener(new ItemPlayClickListener(this, 6));
                downloadButton.setOnClickListener(new ItemDownloadClickListener(this, 5));
            }

            /**
             * Set once the name width has been limited; a rename clears it so the width is
             * computed again.
             */
            public boolean laidOut = false;

            @Override
            public void onGlobalLayout() {
                // Limit the name width to the space left beside the download button and the check box
                if (!laidOut && itemView.getWidth() != 0 && downloadButton.getWidth() != 0 && checkBox.getWidth() != 0) {
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getController().activity.getResources().getDisplayMetrics());
                    // E.g. a row 1080 px wide, a 200 px button, a 100 px check box and 12 dp at
                    // density 3 (36 px) leave 744 px for the name.
                    int max = itemView.getMeasuredWidth() - downloadButton.getMeasuredWidth() - checkBox.getMeasuredWidth() - padding;
                    nameView.setMaxWidth(max);
                    laidOut = true;
                }
            }

            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the new state to the item at this holder's current position.
                videos.get(getAbsoluteAdapterPosition()).selected = isChecked;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                if (v == expandView.findViewById(R.id.videoFoundRename)) {
                    new RenameDialog(getController().activity, nameView.getText().toString()) {
                        @Override
                        public final void onRename(String str) {
                            laidOut = false;
                            // A position of -1 means the holder no longer shows an item, so the
                            // title cannot be stored and an error toast appears.
                            if (getAbsoluteAdapterPosition() != -1) {
                                videos.get(getAbsoluteAdapterPosition()).title = str;
                                getOwnerAdapter().notifyItemChanged(getAbsoluteAdapterPosition());
                            } else
                                MessageUtil.show(getController().activity, getController().activity.getString(R.string.error));
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    };
                } else if (v == expandView.findViewById(R.id.videoFoundDelete)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getController().activity, R.style.Theme_AppCompat_DayNight_Dialog);
                    builder.setTitle(R.string.dialog_delete_item);

                    // Yes deletes this holder's item through ConfirmClickListener type 0; No only
                    // closes the dialog.
                    builder.setPositiveButton(R.string.yes, new ConfirmClickListener(this, 0))
                           .setNegativeButton(R.string.no, new DismissClickListener(0));

                    // The dialog is not shown while the activity is finishing.
                    if (!getController().activity.isFinishing()) {
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                } else {
                    // Row tap while a row is expanded: that row collapses; tapping it again leaves
                    // no row expanded, tapping another expands that one. E.g. with row 2 open,
                    // tapping row 4 closes 2, opens 4 and sets selectedPosition to 4.
                    if (selectedPosition != -1) {
                        videos.get(selectedPosition).expanded = false;
                        if (selectedPosition == getAbsoluteAdapterPosition()) {
                            selectedPosition = -1;
                        } else {
                            selectedPosition = getAbsoluteAdapterPosition();
                            videos.get(getAbsoluteAdapterPosition()).expanded = true;
                        }
                    } else {
                        selectedPosition = getAbsoluteAdapterPosition();
                        videos.get(getAbsoluteAdapterPosition()).expanded = true;
                    }
                    // A whole-list refresh, because up to two rows change their expanded state.
                    getOwnerAdapter().notifyDataSetChanged();
                }
            }

            public final VideoAdapter getOwnerAdapter() {
                return VideoAdapter.this;
            }
        }

        public final VideoListController getController() {
            return VideoListController.this;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void clearVideos() {
        // An empty list is left alone, with no reset or notification.
        if (videos.size() > 0) {
            videos.clear();
            // Positions are gone, so no row stays the expanded one (as ConfirmClickListener does).
            ((VideoAdapter) this.recyclerView.getAdapter()).selectedPosition = -1;
            if (this.recyclerView.getAdapter() != null) this.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void removeChecked() {
        // The index advances only when an item stays, because remove shifts later items left; for
        // [a, b, c] with a and b checked, index 0 removes a, then b, then steps past c.
        for (int i = 0; i < videos.size(); ) {
            if (videos.get(i).selected)
                videos.remove(i);
            else i++;
        }
        ((VideoAdapter) this.recyclerView.getAdapter()).selectedPosition = -1;
        if (this.recyclerView.getAdapter() != null)
            this.recyclerView.getAdapter().notifyDataSetChanged();
    }

    public final boolean hasChecked() {
        for (int i = 0; i < videos.size(); i++) {
            VideoItem video = videos.get(i);
            // Stops at the first checked item; an empty list gives false.
            if (video.selected) return true;
        }
        return false;
    }

    public final int getVideoCount() {
        return videos.size();
    }
}
