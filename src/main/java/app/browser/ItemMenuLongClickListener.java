/*
 * Opens a context menu when a home item in a list is long-pressed. It loads the list's label
 * array, drops the second and third labels, and shows the rest in a dialog whose taps go to a
 * MenuClickListener in home-item mode. The full label array is passed along, so taps are matched
 * by label text and not by position.
 */
package app.browser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.BrowserActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import app.view.HomeItem;
import app.view.MenuListAdapter;

public final class ItemMenuLongClickListener implements AdapterView.OnItemLongClickListener {

    public final BrowserActivity activity;
    public final List items;

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long l) {
        // Assumes the adapter view shows the items in the same order as this list.
        HomeItem homeItem = (HomeItem) this.items.get(i);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setCancelable(true);
        FrameLayout layout = (FrameLayout) this.activity.getLayoutInflater().inflate(R.layout.dialog_list, null, false);
        builder.setView(layout);
        String[] labels = this.activity.getResources().getStringArray(R.array.list_menu);
        // The second and third entries do not apply to home items
        ArrayList<String> menuItems = new ArrayList<>(Arrays.asList(labels));
        // List.remove(Object) drops the first equal string, so label 0 and labels 3 onward remain,
        // in their order.
        menuItems.remove(labels[1]);
        menuItems.remove(labels[2]);
        ListView listView = layout.findViewById(R.id.dialog_list);
        BaseAdapter adapter = new MenuListAdapter(this.activity, menuItems);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        AlertDialog dialog = builder.create();
        dialog.show();
        listView.setOnItemClickListener(new MenuClickListener(this.activity, menuItems, labels, homeItem, dialog, 1));
        // Returning true consumes the long press, so no normal item click follows.
        return true;
    }

    public ItemMenuLongClickListener(BrowserActivity activity, LinkedList list) {
        this.activity = activity;
        this.items = list;
    }
}
