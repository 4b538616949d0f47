/*
 * Saves a new title for one home grid item when the title dialog's editor action fires. The
 * trimmed text becomes the TITLE of every GRID row with the item's URL. The keyboard is then
 * hidden and the dialog dismissed, and the current tab is redrawn so the grid shows the new title
 * at once.
 */
package app.browser;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.BrowserActivity;
import com.soltatro.camperff.view.NinjaRelativeLayout;

import app.database.DatabaseHelper;
import app.view.HomeItem;
import app.view.MessageUtil;

/**
 * The editor action of the home item title dialog: saves the typed title for the item's row,
 * closes the dialog and redraws the home grid.
 */
public final class TitleEditListener implements TextView.OnEditorActionListener {

    public final BrowserActivity activity;
    public final EditText editText;
    public final HomeItem homeItem;
    public final AlertDialog dialog;

    public TitleEditListener(BrowserActivity activity, EditText editText, HomeItem homeItem, AlertDialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.homeItem = homeItem;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Trimming means input made only of spaces is stored as an empty title; nothing here
        // rejects it.
        String title = this.editText.getText().toString().trim();
        SQLiteOpenHelper helper = new DatabaseHelper(this.activity);
        SQLiteDatabase database = helper.getWritableDatabase();
        database.execSQL("UPDATE GRID SET TITLE = ? WHERE URL = ?", new Object[]{title, this.homeItem.url});
        helper.close();
        this.activity.hideSoftInput(this.editText);
        this.dialog.dismiss();
        // The cast requires the current tab to be the home grid layout, which is the tab that
        // shows this dialog's item.
        this.activity.refreshHome((NinjaRelativeLayout) this.activity.currentTab);
        MessageUtil.show(this.activity, this.activity.getString(R.string.toast_edit_successful));
        // Returning true consumes the action whatever actionId or key event arrived.
        return true;
    }
}
