/*
 * Handles a tap in one of two menu dialogs, picked by mode. Mode 0 is the page menu, whose target
 * is the preferences; any other mode is the home-item menu, whose target is the long-pressed
 * HomeItem. The tapped entry's text is compared with the full label array, so each action stays
 * tied to a label index no matter which entries the shown list left out. Each branch acts on the
 * activity's current tab, its database helpers or its views, and every tap ends by hiding and
 * dismissing the menu dialog.
 */
package app.browser;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.BrowserActivity;
import com.soltatro.camperff.activity.ReadabilityActivity;
import com.soltatro.camperff.dynamicgrid.DynamicGridView;
import com.soltatro.camperff.view.NinjaRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import app.database.BookmarkDatabase;
import app.database.Bookmark;
import app.database.DatabaseHelper;
import app.task.PageSaveTask;
import app.util.AppContext;
import app.view.BrowserView;
import app.view.HomeGridAdapter;
import app.view.HomeItem;
import app.view.MessageUtil;

public final class MenuClickListener implements AdapterView.OnItemClickListener {

    /**
     * 0 selects the page menu; ItemMenuLongClickListener passes 1 for the home-item menu.
     */
    public final int mode;

    public final BrowserActivity activity;
    public final List               items;
    /**
     * Full label array; items may be a subset of it, so text, not position, picks the action.
     */
    public final String[]           labels;

    public final Object target;

    public final AlertDialog dialog;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
        switch (mode) {
            case 0: {
                // Page menu; the target holds the preferences
                SharedPreferences preferences = (SharedPreferences) this.target;
                String item = (String) this.items.get(i);
                // Animates the page's scrollY from its current value to 0, scrolling back to the
                // top over the activity's animation duration.
                if (item.equals(this.labels[0])) {
                    View webView = (BrowserView) this.activity.currentTab;
                    ObjectAnimator animator = ObjectAnimator.ofInt(webView, "scrollY", webView.getScrollY(), 0);
                    animator.setDuration(this.activity.animationDuration);
                    animator.start();
                } else if (item.equals(this.labels[1])) {
                    WebView webView = (BrowserView) this.activity.currentTab;
                    String title = webView.getTitle();
                    String url = webView.getUrl();
                    BookmarkDatabase bookmarkDatabase = new BookmarkDatabase(this.activity);
                    bookmarkDatabase.open(true);
                    boolean bookmarked = false;
                    // A bookmark exists if a BOOKMARKS row matches the trimmed URL; a null or
                    // blank URL counts as not bookmarked.
                    if (url != null && !url.trim().isEmpty()) {
                        Cursor cursor = bookmarkDatabase.database
                                .query("BOOKMARKS", new String[]{"URL"}, "URL=?", new String[]{url.trim()}, null,
                                        null, null);
                        if (cursor != null) {
                            bookmarked = cursor.moveToFirst();
                            cursor.close();
                        }
                    }
                    int message;
                    // Toggle the bookmark of the current page
                    if (bookmarked) {
                        if (url != null && !url.trim().isEmpty()) {
                            bookmarkDatabase.database
                                    .execSQL("DELETE FROM BOOKMARKS WHERE URL = ?", new Object[]{url.trim()});
                        }
                        // Deletion keys on the trimmed URL, the same value the lookup used, so the
                        // row just found is the one removed.
                        message = R.string.toast_delete_bookmark_successful;
                    } else {
                        // Stores the untrimmed title and URL together with the current time in
                        // milliseconds.
                        bookmarkDatabase.addBookmark(new Bookmark(title, url, System.currentTimeMillis()));
                        message = R.string.toast_add_bookmark_successful;
                    }
                    MessageUtil.show(this.activity, this.activity.getString(message));
                    // The database is closed before the activity refreshes its bookmark views and
                    // is told that the bookmarks changed.
                    bookmarkDatabase.close();
                    this.activity.refreshBookmarkViews();
                    this.activity.onBookmarksChanged();
                } else if (item.equals(this.labels[2])) {
                    // Find in page: the keyboard moves from the address input to the search box,
                    // while the toolbar gives way to the search panel.
                    this.activity.hideSoftInput(this.activity.inputBox);
                    this.activity.mainToolbar.setVisibility(View.GONE);
                    this.activity.searchPanel.setVisibility(View.VISIBLE);
                    this.activity.showSoftInput(this.activity.searchBox);
                } else if (item.equals(this.labels[3])) {
                    BrowserView browserView = (BrowserView) this.activity.currentTab;
                    // Saving the page is handed to a PageSaveTask for the current tab.
                    new PageSaveTask(this.activity, browserView).execute();
                } else if (item.equals(this.labels[4])) {
                    // Reader view needs a non-blank token stored under the readability key; the
                    // page URL then goes to ReadabilityActivity in the URL extra, otherwise a
                    // toast reports the empty token.
                    String token = preferences.getString(this.activity.getString(R.string.sp_readability_token), null);
                    if (token != null && !token.trim().isEmpty()) {
                        WebView webView = (BrowserView) this.activity.currentTab;
                        Intent intent = new Intent(this.activity, ReadabilityActivity.class);
                        intent.putExtra("URL", webView.getUrl());
                        this.activity.startActivity(intent);
                    } else {
                        MessageUtil.show(this.activity, this.activity.getString(R.string.toast_token_empty));
                    }
                } else if (item.equals(this.labels[5])) {
                    // Sharing works only when the current tab is a web page; a home tab gets a
                    // failure toast.
                    if (this.activity.isCurrentTabWebView()) {
                        WebView webView = (BrowserView) this.activity.currentTab;
                        AppContext.share(this.activity, webView.getTitle(), webView.getUrl());
                    } else {
                        MessageUtil.show(this.activity, this.activity.getString(R.string.toast_share_failed));
                    }
                } else if (item.equals(this.labels[6])) {
                    // Relayout assumes the current tab is the home layout that holds the grid.
                    DynamicGridView gridView = ((NinjaRelativeLayout) this.activity.currentTab)
                            .findViewById(R.id.home_grid);
                    // The same item list goes to the relayout button's click listener and to the
                    // drag listener, so both act on the grid adapter's own data.
                    List<HomeItem> gridItems = ((HomeGridAdapter) gridView.getAdapter()).items;
                    this.activity.mainToolbar.setVisibility(View.GONE);
                    this.activity.relayoutButton.setVisibility(View.VISIBLE);
                    this.activity.relayoutButton.setOnTouchListener(new GridTouchListener(this.activity));
                    this.activity.relayoutButton.setOnClickListener(new RelayoutClickListener(this.activity, gridView, gridItems));
                    gridView.setOnDragListener(new GridDragListener(gridItems));
                    // Put the grid into edit mode
                    if (gridView.editModeEnabled) {
                        gridView.requestDisallowInterceptTouchEvent(true);
                        // The edit animation runs only when the grid allows it; edit mode itself
                        // is set whether or not it animates.
                        if (gridView.animateInEditMode) {
                            gridView.startEditAnimation();
                        }
                        gridView.inEditMode = true;
                    }
                } else if (item.equals(this.labels[7])) {
                    this.activity.finish();
                }
                // Runs after any label, including one that matched no branch.
                this.dialog.hide();
                this.dialog.dismiss();
                break;
            }
            default: {
                // Home item menu; the target is the long-pressed item
                HomeItem homeItem = (HomeItem) this.target;
                String item = (String) this.items.get(i);
                // Opens the item's URL in a new tab named with the untitled album string.
                if (item.equals(this.labels[0])) {
                    this.activity.addTab(this.activity.getString(R.string.album_untitled), homeItem.url, false, null);
                    MessageUtil.show(this.activity, this.activity.getString(R.string.toast_new_tab_successful));
                } else if (item.equals(this.labels[3])) {
                    // Edit title: a dialog with a text field prefilled with the current title and
                    // the cursor at its end; the keyboard moves there from the address input, and
                    // TitleEditListener handles the editor action.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setCancelable(true);
                    FrameLayout layout = (FrameLayout) this.activity.getLayoutInflater().inflate(R.layout.dialog_edit, null, false);
                    builder.setView(layout);
                    AlertDialog editDialog = builder.create();
                    editDialog.show();
                    EditText editText = layout.findViewById(R.id.dialog_edit);
                    editText.setHint(R.string.dialog_title_hint);
                    editText.setHintTextColor(this.activity.getResources().getColor(R.color.hint));
                    editText.setText(homeItem.title);
                    editText.setSelection(homeItem.title.length());
                    this.activity.hideSoftInput(this.activity.inputBox);
                    this.activity.showSoftInput(editText);
                    editText.setOnEditorActionListener(new TitleEditListener(this.activity, editText, homeItem, editDialog));
                } else if (item.equals(this.labels[4])) {
                    // Delete: removes the GRID row matching the trimmed URL, then the item's
                    // stored file, then redraws the home tab.
                    SQLiteOpenHelper helper = new DatabaseHelper(this.activity);
                    SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                    if (homeItem != null) {
                        String url = homeItem.url;
                        if (url != null && !url.trim().isEmpty()) {
                            writableDatabase.execSQL("DELETE FROM GRID WHERE URL = ?", new Object[]{homeItem.url.trim()});
                        }
                    }
                    // The helper is closed before the file is deleted and the home tab reloaded.
                    helper.close();
                    this.activity.deleteFile(homeItem.filename);
                    this.activity.refreshHome((NinjaRelativeLayout) this.activity.currentTab);
                    MessageUtil.show(this.activity, this.activity.getString(R.string.toast_delete_successful));
                }
                this.dialog.hide();
                this.dialog.dismiss();
            }
        }
    }

    /**
     * dialog is the menu dialog to close after a tap; the target's type must match the mode.
     */
    public MenuClickListener(BrowserActivity browserActivity, ArrayList items, String[] strings, Object target, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = browserActivity;
        this.items = items;
        this.labels = strings;
        this.target = target;
        this.dialog = dialog;
    }
}
