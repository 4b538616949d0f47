/*
 * Shows finished downloads in a RecyclerView. submit swaps in a new list and redraws it. Each
 * bound row shows the video's name with its type as the extension, and the current size of the
 * matching file in the download directory.
 */
package app.downloads.list;

import android.annotation.SuppressLint;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltatro.camperff.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ItemDividerDecoration;
import s7.DownloadVideo;

/**
 * Rows of the completed downloads (layout downloads_completed_item): the file name and the size of
 * the file on disk.
 */
public final class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.Holder> {
    public final List<DownloadVideo> items = new ArrayList<>();

    /** Shows the given items in place of the current ones. */
    @SuppressLint("NotifyDataSetChanged")
    public void submit(List<DownloadVideo> list) {
        items.clear();
        items.addAll(list);
        // The old and new lists are not compared, so every row is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.downloads_completed_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DownloadVideo video = items.get(position);
        // Name "clip" and type "mp4" give "clip.mp4". The size lookup below finds the file by this
        // name.
        String fileName = video.name + "." + video.type;
        holder.nameText.setText(fileName);
        File file = new File(ItemDividerDecoration.getDownloadDirectory(holder.itemView.getContext()), fileName);
        // File.length returns 0 for a file that does not exist, so a deleted download shows a zero
        // size instead of failing.
        holder.sizeText.setText(Formatter.formatFileSize(holder.itemView.getContext(), file.length()));
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView sizeText;

        public Holder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.completedVideoName);
            sizeText = itemView.findViewById(R.id.completedVideoSize);
        }
    }
}
