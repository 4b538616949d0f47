/*
 * Drives a floating copy of an in-progress download row that the user drags to reorder
 * fragment.items. The constructor inflates the row into the fragment's root view with its action
 * buttons hidden and leaves it GONE. position and itemHeight are only read here, so they must be
 * set before a drag begins. In onTouch, each move shifts the copy and accumulates the offset. A
 * full item height swaps the item with its neighbour. Lifting the finger hides the copy, clears
 * the selection and saves the order.
 */
package app.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.soltatro.camperff.R;

import app.downloads.InProgressDownloadsFragment;
import s7.DownloadVideo;
import app.dialog.ItemDividerDecoration;

public final class DragReorderListener implements View.OnTouchListener {
    public final Context context;
    public final InProgressDownloadsFragment fragment;
    public final View dragView;
    public final TextView nameText;
    public final TextView extText;
    public final TextView progressText;
    public final TextView playVideoText;
    public final ProgressBar progressBar;
    public float lastY;
    /**
     * Vertical movement not yet turned into a swap; it stays within one itemHeight of zero after
     * each swap.
     */
    public float dragOffset = 0;
    public int itemHeight;
    public DownloadVideo draggedItem;
    /**
     * Current index of the dragged item in fragment.items; it moves with every swap.
     */
    public int position;

    @SuppressLint("UseCompatLoadingForDrawables")

    public DragReorderListener(FragmentActivity activity, InProgressDownloadsFragment fragment) {
        context = activity;
        this.fragment = fragment;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The parent is passed only to get the right layout params; the view is attached manually
        // below, and only when the fragment already has a view.
        dragView = inflater.inflate(R.layout.downloads_in_progress_item, (ViewGroup) fragment.getView(), false);
        if (fragment.getView() != null) {
            ((ViewGroup) fragment.getView()).addView(dragView);
        }
        nameText = dragView.findViewById(R.id.downloadVideoName);
        extText = dragView.findViewById(R.id.downloadVideoExt);
        progressText = dragView.findViewById(R.id.downloadProgressText);
        playVideoText = dragView.findViewById(R.id.playVideoInProgress);
        progressBar = dragView.findViewById(R.id.downloadProgressBar);
        // The copy only shows the item, so its delete, rename and move buttons are hidden.
        View deleteButton = dragView.findViewById(R.id.deleteDownloadItem);
        deleteButton.setVisibility(View.INVISIBLE);

        View renameButton = dragView.findViewById(R.id.renameDownloadVideo);
        renameButton.setVisibility(View.INVISIBLE);

        View moveButton = dragView.findViewById(R.id.moveButton);
        moveButton.setVisibility(View.INVISIBLE);

        dragView.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.download_item_dragged_background));
        dragView.setVisibility(View.GONE);
        dragView.setOnTouchListener(this);
    }


    @SuppressLint({"ClickableViewAccessibility", "NotifyDataSetChanged"})
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen coordinates are used because the view itself moves under the finger.
                lastY = event.getRawY();
                dragOffset = 0;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaY = event.getRawY() - lastY;
                lastY = event.getRawY();
                dragView.setY(dragView.getY() + deltaY);
                float diff;
                // Keep the dragged view inside the list bounds
                if (dragView.getY() <= 0 || dragView.getY() >= fragment.recyclerView.getHeight() - dragView.getHeight()) {
                    dragView.setY(dragView.getY() - deltaY);
                    diff = 0;
                } else {
                    diff = deltaY;
                }
                dragOffset += diff;
                // Once dragged a full item height, swap the item with its neighbour
                if (dragOffset >= itemHeight) {
                    dragOffset -= itemHeight;
                    // At the last index the offset is still reduced but no swap is made.
                    if (position + 1 >= fragment.items.size()) {
                        return true;
                    }
                    // The selection follows the item to its new index.
                    fragment.getDownloadAdapter().selectedPosition = position + 1;
                    draggedItem = fragment.items.get(position);
                    // The move is done as a removal plus an insertion, and the adapter is told of
                    // each, so the list animates the change.
                    fragment.items.remove(position);
                    fragment.getDownloadAdapter().notifyItemRemoved(position);
                    fragment.items.add(position + 1, draggedItem);
                    fragment.getDownloadAdapter().notifyItemInserted(position + 1);
                    position++;
                } else if (dragOffset <= -itemHeight) {
                    dragOffset += itemHeight;
                    if (position - 1 < 0) {
                        return true;
                    }
                    fragment.getDownloadAdapter().selectedPosition = position - 1;
                    draggedItem = fragment.items.get(position);
                    fragment.items.remove(position);
                    fragment.getDownloadAdapter().notifyItemRemoved(position);
                    fragment.items.add(position - 1, draggedItem);
                    // While the copy is within the top item's height, the whole adapter is
                    // refreshed instead of a single insertion.
                    if (dragView.getY() < itemHeight) {
                        fragment.getDownloadAdapter().notifyDataSetChanged();
                    } else {
                        fragment.getDownloadAdapter().notifyItemInserted(position - 1);
                    }
                    position--;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                // On release, the copy is hidden, the play label is shown again and the selection
                // is cleared before the order is saved.
                dragOffset = 0;
                dragView.setVisibility(View.GONE);
                playVideoText.setVisibility(View.VISIBLE);
                fragment.getDownloadAdapter().selectedPosition = -1;
                fragment.getDownloadAdapter().notifyItemChanged(position);
                fragment.saveStore();
                // Dropping the item at index 0 while the download service is running cancels the
                // running downloads.
                if (position == 0 && ItemDividerDecoration.isDownloadServiceRunning(context.getApplicationContext()))
                    fragment.cancelDownloads();
                return true;
            default:
                return true;
        }
    }

}
