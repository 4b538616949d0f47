/*
 * Saves the home grid's edited order and leaves edit mode when the done button is clicked. Each
 * item's index in the shared list becomes the ORDINAL of the GRID rows holding that item's URL, so
 * the list must already be in the order the user dragged it into. After the rows are written, the
 * grid stops edit mode and loses its drag listener, and the done button gives way to the toolbar
 * before a toast confirms the change.
 */
package app.browser;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.BrowserActivity;
import com.soltatro.camperff.dynamicgrid.DynamicGridView;

import java.util.List;

import app.database.DatabaseHelper;
import app.view.HomeItem;
import app.view.MessageUtil;

/**
 * The done button of the home grid's edit mode: saves the grid's order as the items' ordinals,
 * leaves edit mode and brings the toolbar back.
 */
public final class RelayoutClickListener implements View.OnClickListener {

    public final BrowserActivity activity;
    public final DynamicGridView gridView;
    public final List<HomeItem> items;

    public RelayoutClickListener(BrowserActivity activity, DynamicGridView gridView, List<HomeItem> items) {
        this.activity = activity;
        this.gridView = gridView;
        this.items = items;
    }

    @Override
    public void onClick(View view) {
        SQLiteOpenHelper helper = new DatabaseHelper(this.activity);
        SQLiteDatabase database = helper.getWritableDatabase();
        for (int i = 0; i < this.items.size(); i++) {
            // For items [a, b, c], a's row gets ORDINAL 0, b's gets 1 and c's gets 2; rows that
            // share a URL all get the same number, and rows whose URL is not in the list keep
            // theirs.
            database.execSQL("UPDATE GRID SET ORDINAL = ? WHERE URL = ?", new Object[]{i, this.items.get(i).url});
        }
        // The helper is closed only after the loop, so every update goes through the one database
        // opened above.
        helper.close();
        this.gridView.stopEditMode();
        // Without the drag listener, later drops no longer reorder the grid once edit mode is
        // over.
        this.gridView.setOnDragListener(null);
        this.activity.relayoutButton.setVisibility(View.GONE);
        this.activity.mainToolbar.setVisibility(View.VISIBLE);
        MessageUtil.show(this.activity, this.activity.getString(R.string.toast_relayout_successful));
    }
}
