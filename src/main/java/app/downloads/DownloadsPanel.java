/*
 * Shows the completed downloads in a vertical list with dividers and wires the "clear all" button.
 * The list shows a copy of the items given to the constructor. A click on the button only opens a
 * yes/no question; Yes goes to DialogClickListener kind 3 with this panel and No to
 * FlagClickListener kind 1.
 */
package app.downloads;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltatro.camperff.R;

import java.util.ArrayList;
import java.util.List;

import app.browser.DialogClickListener;
import app.browser.FlagClickListener;
import app.dialog.ItemDividerDecoration;
import app.downloads.list.DownloadsAdapter;
import s7.DownloadVideo;

/**
 * The completed downloads: the list (listView) and its "clear all" button, which asks first.
 */
public final class DownloadsPanel implements View.OnClickListener {
    public final DownloadsHost host;
    public final List<DownloadVideo> items;
    public final RecyclerView listView;
    public final DownloadsAdapter listAdapter;

    public DownloadsPanel(DownloadsHost host, View root, List<DownloadVideo> items) {
        this.host = host;
        this.items = items;
        listView = root.findViewById(R.id.completedList);
        listView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        listView.addItemDecoration(ItemDividerDecoration.create(root.getContext()));
        listAdapter = new DownloadsAdapter();
        listView.setAdapter(listAdapter);
        // The adapter gets a copy, so later changes to items only appear once a new list is
        // submitted.
        listAdapter.submit(loadItems());
        root.findViewById(R.id.clearAllDownloads).setOnClickListener(this);
    }

    /** The items to show, in the order they completed. */
    public List<DownloadVideo> loadItems() {
        // Each call returns a new list, so the caller can change it without changing items.
        return new ArrayList<>(items);
    }

    @Override
    public void onClick(View v) {
        // The dialog does not clear anything itself; what happens on Yes is left to the
        // DialogClickListener it is given.
        new AlertDialog.Builder(v.getContext())
                .setMessage(R.string.dialog_clear_downloads)
                .setPositiveButton(R.string.yes, new DialogClickListener(this, 3))
                .setNegativeButton(R.string.no, new FlagClickListener(1))
                .show();
    }
}
