/*
 * Shows the download queue and edits it in place: items is loaded from the in-progress store when
 * the view is created, and renames and deletions write it back with saveStore. While the page is
 * resumed, progressRefresh redraws the first row each second. A touch on a row's move button
 * copies the row into the floating view of DragReorderListener and hides the row through
 * selectedPosition, and from then on the list's item touch listener forwards the gesture to that
 * listener. Deleting the first row while the service runs stops the service, restarts it on the
 * new first item and deletes the partial file.
 */
package app.downloads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltatro.camperff.BrowserApp;
import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.ActivityExoPlayer;

import java.io.File;
import java.util.List;

import app.browser.FlagClickListener;
import app.dialog.ItemDividerDecoration;
import app.dialog.RenameDialog;
import app.download.DragReorderListener;
import s7.DownloadVideo;

/**
 * The queued downloads (the in-progress store); the first one is the one the service downloads.
 * Rows can be played, deleted, renamed and dragged by their move button to reorder the queue.
 */
public final class InProgressDownloadsFragment extends Fragment {
    public RecyclerView recyclerView;
    /**
     * Loaded in onViewCreated; the adapter reads it directly, so changes must be followed by a
     * notify call.
     */
    public List<DownloadVideo> items;
    public DragReorderListener dragListener;
    /**
     * Bound to the main looper, so progressRefresh always runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** Redraws the first row, the one downloading, once a second while the page is shown. */
    public final Runnable progressRefresh = new Runnable() {
        @Override
        public void run() {
            // No redraw happens while a row is dragged. The "progress" payload does not change
            // what is bound, because only the two-argument onBindViewHolder is overridden.
            if (!items.isEmpty() && getDownloadAdapter().selectedPosition == -1) {
                getDownloadAdapter().notifyItemChanged(0, "progress");
            }
            // Posting itself again keeps the refresh going until onPause removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.downloads_in_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // load() gives an empty list when the store is missing or unreadable, so items is never
        // null after this point.
        items = DownloadQueue.load(requireContext(), DownloadQueue.IN_PROGRESS);
        recyclerView = view.findViewById(R.id.inProgressList);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new DownloadAdapter());
        // Made after the adapter is set; the touch listener below depends on its dragView.
        dragListener = new DragReorderListener(requireActivity(), this);
        // Once a drag has started the list carries its events on to the drag listener, even when
        // the dragged row is taken out of the list.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The gesture is only taken from the list while the floating copy is visible, that
                // is, after a move button started a drag.
                return dragListener.dragView.getVisibility() == View.VISIBLE
                        && dragListener.onTouch(dragListener.dragView, e);
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Once intercepted, the rest of the gesture arrives here and goes on to the drag
                // listener.
                dragListener.onTouch(dragListener.dragView, e);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so at most one refresh is pending at a time.
        handler.postDelayed(progressRefresh, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(progressRefresh);
    }

    public DownloadAdapter getDownloadAdapter() {
        // recyclerView is only set in onViewCreated, so this must not be called before the view
        // exists.
        return (DownloadAdapter) recyclerView.getAdapter();
    }

    public void saveStore() {
        // The whole list is written each time, replacing the stored queue.
        DownloadQueue.save(requireContext(), DownloadQueue.IN_PROGRESS, items);
    }

    /** Reads the in-progress store again. */
    @SuppressLint("NotifyDataSetChanged")
    public void reload() {
        // Clearing and refilling keeps the same list object instead of assigning a new one.
        items.clear();
        items.addAll(DownloadQueue.load(requireContext(), DownloadQueue.IN_PROGRESS));
        getDownloadAdapter().notifyDataSetChanged();
    }

    /** Stops the download service; it starts again on the (new) first item, if any. */
    public void cancelDownloads() {
        Context app = requireContext().getApplicationContext();
        // Stopping uses the same intent that starts the service. startNext then reads the saved
        // store, so the queue must be saved first for the new first item to start; with an empty
        // store nothing starts.
        app.stopService(BrowserApp.instance.downloadIntent);
        DownloadQueue.startNext(app);
    }

    public final class DownloadAdapter extends RecyclerView.Adapter<ViewHolder> {
        /** The row being dragged, hidden under the floating copy; -1 when none. */
        public int selectedPosition = -1;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.downloads_in_progress_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DownloadVideo video = items.get(position);
            holder.nameText.setText(video.name);
            holder.extText.setText(video.type);
            // Only the first row is downloading; the others wait.
            if (position == 0 && ItemDividerDecoration.isDownloadServiceRunning(requireContext())) {
                // Progress is the size of the partly written file, found by the row's name and
                // type in the download folder.
                long length = new File(ItemDividerDecoration.getDownloadDirectory(requireContext()), video.name + "." + video.type).length();
                String done = Formatter.formatFileSize(requireContext(), length);
                // With chunked transfer or no known size the bar spins and only the bytes done are
                // shown.
                if (video.chunked || video.size == null) {
                    holder.progressBar.setIndeterminate(true);
                    holder.progressText.setText(done);
                } else {
                    long size = Long.parseLong(video.size);
                    // For 2,500,000 bytes written of 10,000,000 this gives 25; the value is capped
                    // at 100, and a size of 0 gives 0.
                    int progress = size > 0 ? (int) Math.min(100, length * 100 / size) : 0;
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setProgress(progress);
                    // The text shows done and total sizes in the device's format, then the
                    // percentage.
                    holder.progressText.setText(done + "/" + Formatter.formatFileSize(requireContext(), size) + "   " + progress + "%");
                }
            } else {
                // Holders are reused, so rows that are not downloading reset a bar a former first
                // row may have left filled.
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setProgress(0);
                holder.progressText.setText(R.string.download_waiting);
            }
            // INVISIBLE keeps the dragged row's space in the list while the floating copy stands
            // in for it.
            holder.itemView.setVisibility(position == selectedPosition ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, DialogInterface.OnClickListener {
        public final TextView nameText;
        public final TextView extText;
        public final TextView progressText;
        public final TextView playText;
        public final ProgressBar progressBar;
        public final View deleteButton;
        public final View renameButton;
        public final View moveButton;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.downloadVideoName);
            extText = itemView.findViewById(R.id.downloadVideoExt);
            progressText = itemView.findViewById(R.id.downloadProgressText);
            playText = itemView.findViewById(R.id.playVideoInProgress);
            progressBar = itemView.findViewById(R.id.downloadProgressBar);
            deleteButton = itemView.findViewById(R.id.deleteDownloadItem);
            renameButton = itemView.findViewById(R.id.renameDownloadVideo);
            moveButton = itemView.findViewById(R.id.moveButton);
            playText.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            renameButton.setOnClickListener(this);
            moveButton.setOnTouchListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row's current adapter position is read at click time, so it still matches after
            // rows have moved.
            DownloadVideo video = items.get(getAbsoluteAdapterPosition());
            if (v == playText) {
                // Plays the video from its link in the app's player.
                startActivity(new Intent(requireContext(), ActivityExoPlayer.class)
                        .putExtra("keyplay", video.link).putExtra("name_link", video.name));
            } else if (v == deleteButton) {
                // Yes calls this holder's dialog onClick; No goes to FlagClickListener kind 2.
                new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.dialog_delete_download)
                        .setPositiveButton(R.string.yes, this)
                        .setNegativeButton(R.string.no, new FlagClickListener(2))
                        .show();
            } else if (v == renameButton) {
                new RenameDialog(requireContext(), video.name) {
                    @Override
                    public void onRename(String name) {
                        // Only the queued entry is renamed; indexOf finds the row's current
                        // position even if it moved while the dialog was open.
                        video.name = name;
                        getDownloadAdapter().notifyItemChanged(items.indexOf(video));
                        saveStore();
                    }
                };
            }
        }

        /** Yes of the delete question: the row leaves the queue; the running download is ended. */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The position is read when Yes is pressed, not when the question was asked.
            int position = getAbsoluteAdapterPosition();
            DownloadVideo video = items.remove(position);
            getDownloadAdapter().notifyItemRemoved(position);
            saveStore();
            // The store is saved before cancelDownloads so startNext picks the new first item. The
            // partial file is deleted after the service is stopped, and only when the first row
            // was downloading.
            if (position == 0 && ItemDividerDecoration.isDownloadServiceRunning(requireContext())) {
                cancelDownloads();
                new File(ItemDividerDecoration.getDownloadDirectory(requireContext()), video.name + "." + video.type).delete();
            }
        }

        /** A touch on the move button starts a drag: the floating copy covers the row and takes the events. */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the first touch down starts a drag; other events on the button are consumed,
            // and the rest of the gesture reaches the drag listener through the list's item touch
            // listener.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return true;
            }
            int position = getAbsoluteAdapterPosition();
            dragListener.position = position;
            // The row's position and height go to the drag listener together with copies of its
            // texts and progress bar.
            dragListener.itemHeight = itemView.getHeight();
            dragListener.nameText.setText(nameText.getText());
            dragListener.extText.setText(extText.getText());
            dragListener.progressText.setText(progressText.getText());
            dragListener.progressBar.setIndeterminate(progressBar.isIndeterminate());
            dragListener.progressBar.setProgress(progressBar.getProgress());
            dragListener.playVideoText.setVisibility(View.INVISIBLE);
            // The copy is placed at the row's offset inside the list plus the list's own top, so
            // it covers the row.
            dragListener.dragView.setY(recyclerView.getTop() + itemView.getTop());
            dragListener.dragView.setVisibility(View.VISIBLE);
            getDownloadAdapter().selectedPosition = position;
            // Rebinding hides the row now that selectedPosition names it.
            getDownloadAdapter().notifyItemChanged(position, "drag");
            // The down event itself goes to the drag listener so the drag starts from this touch
            // point.
            return dragListener.onTouch(dragListener.dragView, event);
        }
    }
}
