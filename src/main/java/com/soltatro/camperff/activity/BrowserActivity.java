/*
 * Builds the browser screen and routes what the user types or taps into tabs. Address-box text
 * goes through submitQuery to load, which either drives the WebView on screen or opens a new
 * BrowserView tab through addTab. Every tab is kept in tabs with its cover in tabStrip, and
 * showTab puts exactly one of them into tabHolder as currentTab, which other methods test with
 * isCurrentTabWebView before casting. Bookmarks and history are read from a BookmarkDatabase that
 * is opened and closed for each read, and they feed the records dialog, the home grid and the
 * address-box suggestions.
 */
package com.soltatro.camperff.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.soltatro.camperff.R;
import com.soltatro.camperff.dynamicgrid.DynamicGridView;
import com.soltatro.camperff.view.NinjaRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.function.Function;

import app.browser.CancelTimerTask;
import app.browser.ContextMenuClickListener;
import app.browser.DialogClickListener;
import app.browser.FlagClickListener;
import app.browser.ItemMenuLongClickListener;
import app.browser.MenuClickListener;
import app.browser.RecyclerBrowserHelper;
import app.browser.SuggestionClickListener;
import app.browser.TapGestureListener;
import app.browser.ToolbarClickListener;
import app.browser2.AlbumTab;
import app.database.Bookmark;
import app.database.BookmarkDatabase;
import app.util.AppContext;
import app.view.BrowserView;
import app.view.HomeGridAdapter;
import app.view.HomeItem;
import app.view.MenuListAdapter;
import app.view.MessageUtil;

/**
 * The browser screen (the launcher): a toolbar with the address box, the tab on screen, the tab
 * strip of covers, the find-in-page panel and the found-videos panel. It is the controller its
 * BrowserViews report their pages' events to.
 */
public class BrowserActivity extends AppCompatActivity {

    /**
     * Set by a first back at the start of a tab's history; CancelTimerTask clears it 2 s later.
     */
    public static boolean timerActive = false;

    /**
     * Request codes that onActivityResult tells apart: the page's file chooser and the clear-data
     * screen.
     */
    public static final int REQUEST_FILE = 1;
    public static final int REQUEST_CLEAR = 2;

    /**
     * Shows the number of found videos; a tap toggles videosPanel.
     */
    public TextView actionView;
    public AutoCompleteTextView inputBox;
    public EditText searchBox;
    public View mainToolbar;
    public View searchPanel;
    public Button relayoutButton;
    public ProgressBar progressBar;
    public View mediaIndicator;
    public FrameLayout tabHolder;
    public LinearLayout tabStrip;
    public View videosPanel;
    public FrameLayout fullscreenHolder;

    /**
     * The tab in tabHolder, either a BrowserView or the home layout; it is null only until
     * onCreate's showTab.
     */
    public AlbumTab currentTab;
    /**
     * Every tab in the order addTabView added it, which is also the order of their covers in
     * tabStrip.
     */
    public final List<AlbumTab> tabs = new ArrayList<>();
    public int previewWidth;
    public int previewHeight;
    public int animationDuration;

    /**
     * The bookmarks (256) or history (258) rows shown by openPanel.
     */
    public final List<Bookmark> records = new ArrayList<>();
    /**
     * 256 for bookmarks or 258 for history; it picks the table in loadRecords and refresh and the
     * dialog title in openPanel.
     */
    public int recordsMode;
    /**
     * Null until openPanel first runs, which is why refresh checks it.
     */
    public ArrayAdapter<Bookmark> recordsAdapter;
    public AlertDialog recordsDialog;

    public RecyclerBrowserHelper videoList;
    /**
     * Resource probes running; the media indicator shows while there is one.
     */
    public int mediaProbes;

    /**
     * Held from showFileChooser until onActivityResult answers the page.
     */
    public ValueCallback<Uri[]> fileCallback;
    /**
     * Non-null while a page's video is full screen; onBackPressed checks it first, and
     * onShowCustomView refuses a second view while it is set.
     */
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        // Points the shared context at this activity; onResume sets it again when the screen
        // returns.
        AppContext.context = this;
        previewWidth = getResources().getDimensionPixelSize(R.dimen.preview_width);
        previewHeight = getResources().getDimensionPixelSize(R.dimen.preview_height);
        animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        mainToolbar = findViewById(R.id.main_toolbar);
        searchPanel = findViewById(R.id.main_search_panel);
        inputBox = findViewById(R.id.main_input_box);
        searchBox = findViewById(R.id.main_search_box);
        actionView = findViewById(R.id.main_videos);
        relayoutButton = findViewById(R.id.main_relayout_ok);
        progressBar = findViewById(R.id.main_progress_bar);
        mediaIndicator = findViewById(R.id.main_media_indicator);
        tabHolder = findViewById(R.id.main_tab_holder);
        tabStrip = findViewById(R.id.main_tabs);
        videosPanel = findViewById(R.id.videos_panel);
        fullscreenHolder = findViewById(R.id.main_fullscreen);

        // The six toolbar buttons share one listener class, and the number tells
        // ToolbarClickListener which button it serves.
        findViewById(R.id.main_bookmarks).setOnClickListener(new ToolbarClickListener(this, 0));
        findViewById(R.id.main_history).setOnClickListener(new ToolbarClickListener(this, 1));
        findViewById(R.id.main_search_up).setOnClickListener(new ToolbarClickListener(this, 2));
        findViewById(R.id.main_search_cancel).setOnClickListener(new ToolbarClickListener(this, 3));
        findViewById(R.id.main_add_home).setOnClickListener(new ToolbarClickListener(this, 4));
        findViewById(R.id.main_menu).setOnClickListener(new ToolbarClickListener(this, 5));

        inputBox.setOnItemClickListener(new SuggestionClickListener(this));
        // A hardware Enter reports its key down and its key up: the down one acts.
        inputBox.setOnEditorActionListener((v, actionId, event) -> {
            // A null event comes from the soft keyboard's action key and also submits. A key-up is
            // still returned as handled, so the box does no default action of its own.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
            submitQuery(inputBox.getText().toString());
            closeInput(inputBox);
            return true;
        });
        // Fills the address-box suggestions once; onHistoryAdded, refresh and a clear result
        // rebuild them later.
        loadSuggestions();

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke restarts the find on the web page; on the home tab the text is
                // ignored.
                if (isCurrentTabWebView()) ((WebView) currentTab).findAllAsync(s.toString());
            }
        });
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
            // The keyboard's action key moves forward to the next match.
            if (isCurrentTabWebView()) ((WebView) currentTab).findNext(true);
            return true;
        });

        // actionView takes its taps through the gesture detector, which performs the click.
        GestureDetector detector = new GestureDetector(this, new TapGestureListener(this));
        // Returning true consumes every touch, so the view's own click handling never sees them;
        // without the detector the click listener below would never fire.
        actionView.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return true;
        });
        actionView.setOnClickListener(v -> videosPanel.setVisibility(videosPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // The list of videos found on the page; its count is what actionView shows.
        videoList = new RecyclerBrowserHelper(this, this, findViewById(R.id.videos_list));
        findViewById(R.id.videos_remove_checked).setOnClickListener(v -> {
            if (videoList.hasChecked()) {
                videoList.removeChecked();
                onVideosChanged();
            } else {
                MessageUtil.show(this, getString(R.string.toast_none_checked));
            }
        });
        findViewById(R.id.videos_close).setOnClickListener(v -> videosPanel.setVisibility(View.GONE));
        // Shows the starting count before any page loads.
        onVideosChanged();

        // Inflated with tabHolder only to get layout parameters; it is not attached until showTab.
        NinjaRelativeLayout home = (NinjaRelativeLayout) getLayoutInflater().inflate(R.layout.home, tabHolder, false);
        DynamicGridView grid = home.findViewById(R.id.home_grid);
        // The grid is on screen only while the home tab is current, so load opens each tapped item
        // in a new tab in front.
        grid.setOnItemClickListener((parent, view, position, id) -> load(((HomeGridAdapter) grid.getAdapter()).items.get(position).url));
        refreshHome(home);
        addTabView(home);
        showTab(home);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppContext.context = this;
    }

    /**
     * Loads an address as it is (a scheme is added when missing); other words are searched for.
     */
    public void submitQuery(String query) {
        String text = query.trim();
        if (text.isEmpty()) {
            MessageUtil.show(this, getString(R.string.toast_input_empty));
            return;
        }
        String url;
        if (URLUtil.isValidUrl(text)) {
            url = text;
        } else if (Patterns.WEB_URL.matcher(text).matches()) {
            url = "http://" + text;
        } else {
            url = getString(R.string.search_engine) + Uri.encode(text);
        }
        load(url);
    }

    /**
     * Loads the address in the tab on screen, or in a new tab when the home tab is shown.
     */
    public void load(String url) {
        // On the home tab there is no WebView to drive, so the address opens as a new untitled tab
        // in front.
        if (isCurrentTabWebView()) {
            ((WebView) currentTab).loadUrl(url);
        } else {
            addTab(getString(R.string.album_untitled), url, true, null);
        }
    }

    public void closeInput(View view) {
        hideSoftInput(view);
        // Only the address box has a suggestion drop-down to close.
        if (view == inputBox) inputBox.dismissDropDown();
    }

    public void hideSoftInput(View view) {
        // Focus is dropped before the keyboard is hidden, so the field does not keep a caret.
        view.clearFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftInput(View view) {
        view.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows the bookmarks (256) or the history (258) in a list dialog: a tap opens the page,
     * "clear" asks, then empties the list.
     */
    public void openPanel(int mode) {
        // The mode has to be set before loadRecords, because it chooses which table is read.
        recordsMode = mode;
        loadRecords();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mode == 256 ? R.string.title_bookmarks : R.string.title_history);
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.dialog_list, null, false);
        builder.setView(layout);
        builder.setNeutralButton(R.string.clear, null);
        ListView listView = layout.findViewById(R.id.dialog_list);
        // The adapter wraps records itself, so any change to that list shows after
        // notifyDataSetChanged, which refresh calls.
        recordsAdapter = new ArrayAdapter<Bookmark>(this, R.layout.complete_item, R.id.complete_item_title, records) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter fills the title field with the row's toString; both text fields
                // are then overwritten from the Bookmark.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.complete_item_title)).setText(records.get(position).title);
                ((TextView) view.findViewById(R.id.complete_item_url)).setText(records.get(position).url);
                return view;
            }
        };
        listView.setAdapter(recordsAdapter);
        recordsDialog = builder.create();
        // Position indexes straight into records, because the adapter shows that list in order.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            recordsDialog.dismiss();
            load(records.get(position).url);
        });
        recordsDialog.show();
        // Set after show so that "clear" leaves the list open while it asks.
        recordsDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_clear_records)
                .setPositiveButton(R.string.yes, new DialogClickListener(this, 0))
                .setNegativeButton(R.string.no, new FlagClickListener(0))
                .create().show());
    }

    /**
     * Clears records first, so reading the table again replaces the rows rather than adding copies
     * of them.
     */
    private void loadRecords() {
        BookmarkDatabase database = new BookmarkDatabase(this);
        database.open(false);
        records.clear();
        records.addAll(database.list(recordsMode == 256 ? "BOOKMARKS" : "HISTORY"));
        database.close();
    }

    /**
     * Redraws the records list from records; emptied by "clear", the list's table is emptied too.
     */
    public void refresh() {
        // An empty records list is taken as a cleared one: every row of the mode's table is
        // deleted, since a null where clause matches all rows, and the suggestions are rebuilt
        // because they are drawn from both tables. onBookmarksChanged also reaches here; if the
        // bookmarks table reads back empty there, the delete finds nothing.
        if (records.isEmpty()) {
            BookmarkDatabase database = new BookmarkDatabase(this);
            database.open(true);
            database.database.delete(recordsMode == 256 ? "BOOKMARKS" : "HISTORY", null, null);
            database.close();
            loadSuggestions();
        }
        if (recordsAdapter != null) recordsAdapter.notifyDataSetChanged();
    }

    /**
     * Closes the find-in-page panel and brings the toolbar back.
     */
    public void onSearchAction() {
        // Clearing the text fires afterTextChanged, which searches for the empty string;
        // clearMatches then removes any highlight left on the page.
        hideSoftInput(searchBox);
        searchBox.setText("");
        if (isCurrentTabWebView()) ((WebView) currentTab).clearMatches();
        searchPanel.setVisibility(View.GONE);
        mainToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * The page menu: a home tab shows only relayout and quit, a web tab all but relayout.
     */
    public void onMenuAction() {
        // Labels 0 to 5 are the web-only entries and label 6 is relayout. Removal matches by text,
        // so removeAll drops every equal string in the list, including any equal one past index 5.
        String[] labels = getResources().getStringArray(R.array.page_menu);
        ArrayList<String> items = new ArrayList<>(Arrays.asList(labels));
        if (isCurrentTabWebView()) {
            items.remove(labels[6]);
        } else {
            items.removeAll(Arrays.asList(labels).subList(0, 6));
        }
        // The listener gets the shown items along with the full labels array, because row
        // positions no longer match label indexes once entries are removed.
        showListDialog(items, dialog -> new MenuClickListener(this, items, labels, PreferenceManager.getDefaultSharedPreferences(this), dialog, 0));
    }

    /**
     * A cancelable dialog_list dialog of the items; taps go to the listener made for the dialog.
     */
    private void showListDialog(ArrayList<String> items, Function<AlertDialog, AdapterView.OnItemClickListener> listener) {
        // The listener is built only after create, so that it can be handed the dialog itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.dialog_list, null, false);
        builder.setView(layout);
        ListView listView = layout.findViewById(R.id.dialog_list);
        listView.setAdapter(new MenuListAdapter(this, items));
        AlertDialog dialog = builder.create();
        listView.setOnItemClickListener(listener.apply(dialog));
        dialog.show();
    }

    /**
     * False both for the home tab and for a null currentTab; every cast of currentTab to WebView
     * is guarded by this check.
     */
    public boolean isCurrentTabWebView() {
        return currentTab instanceof BrowserView;
    }

    /**
     * Redraws every home tab's grid.
     */
    public void refreshBookmarkViews() {
        for (AlbumTab tab : tabs) {
            if (tab instanceof NinjaRelativeLayout) refreshHome((NinjaRelativeLayout) tab);
        }
    }

    /**
     * Reloads the bookmarks list when it is open.
     */
    public void onBookmarksChanged() {
        // Only an open bookmarks list is reloaded; a history list or a closed dialog is left
        // alone.
        if (recordsDialog != null && recordsDialog.isShowing() && recordsMode == 256) {
            loadRecords();
            refresh();
        }
    }

    /**
     * Fills the home tab's grid from the saved items in their order; a long press on one opens
     * its menu.
     */
    public void refreshHome(NinjaRelativeLayout home) {
        // The same LinkedList is given to the grid adapter and to the long-press listener, so both
        // work on one list; each call reads the database again and sets a new adapter.
        BookmarkDatabase database = new BookmarkDatabase(this);
        database.open(false);
        LinkedList<HomeItem> items = new LinkedList<>(database.listGrid());
        database.close();
        DynamicGridView grid = home.findViewById(R.id.home_grid);
        grid.setAdapter(new HomeGridAdapter(this, items));
        grid.setOnItemLongClickListener(new ItemMenuLongClickListener(this, items));
    }

    /**
     * Opens a web tab on url, or on the window a page asked for (resultMsg), in front or behind.
     */
    public void addTab(String title, String url, boolean foreground, Message resultMsg) {
        // The cover title is set first; the page fills it in as it loads.
        BrowserView tab = new BrowserView(this);
        ((TextView) tab.getAlbumView().findViewById(R.id.album_cover_title)).setText(title);
        tab.setOnLongClickListener(v -> showLinkMenu(tab));
        addTabView(tab);
        // For a window the page asked for, the new WebView is passed back through the transport,
        // and sendToTarget lets the opener load into it, so url is not used in that case.
        if (resultMsg != null) {
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(tab);
            resultMsg.sendToTarget();
        } else if (url != null) {
            tab.loadUrl(url);
        }
        if (foreground) showTab(tab);
    }

    /**
     * The only place tabs are added: list, strip cover and cover tap are set up together.
     */
    private void addTabView(AlbumTab tab) {
        tabs.add(tab);
        tabStrip.addView(tab.getAlbumView());
        tab.getAlbumView().setOnClickListener(v -> showTab(tab));
    }

    /**
     * tabHolder holds one tab at a time. The old view is detached but stays in tabs with its
     * state, and the foreground flag moves to the new tab.
     */
    public void showTab(AlbumTab tab) {
        if (currentTab != null) currentTab.getAlbumView().setSelected(false);
        if (currentTab instanceof BrowserView) ((BrowserView) currentTab).foreground = false;
        tabHolder.removeAllViews();
        tabHolder.addView((View) tab);
        tab.getAlbumView().setSelected(true);
        currentTab = tab;
        if (tab instanceof BrowserView) {
            BrowserView view = (BrowserView) tab;
            view.foreground = true;
            // The new tab's own title, url and progress are sent to the toolbar again, since the
            // toolbar still shows the old tab's.
            view.updateTitle(view.getTitle(), view.getUrl());
            updateProgress(view.getProgress());
        } else {
            // The home tab has no page: progress 100 hides the bar, and setText with false clears
            // the box without filtering or showing suggestions.
            setTitle(R.string.app_name);
            updateProgress(100);
            inputBox.setText("", false);
        }
    }

    /**
     * The long-press menu of a link or an image in a tab.
     */
    private boolean showLinkMenu(BrowserView tab) {
        // Returning false leaves the long press unhandled, so the WebView goes on with its own
        // handling for anything that is not a link or an image.
        WebView.HitTestResult result = tab.getHitTestResult();
        int type = result == null ? WebView.HitTestResult.UNKNOWN_TYPE : result.getType();
        // A plain image and an image inside a link both count as images and get the extra save
        // entry; a text link gets only new tab and copy link.
        boolean image = type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
        if (!image && type != WebView.HitTestResult.SRC_ANCHOR_TYPE) return false;
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.main_menu_new_tab));
        items.add(getString(R.string.main_menu_copy_link));
        if (image) items.add(getString(R.string.main_menu_save));
        // The hit test's extra, the address under the finger, is passed to the listener.
        showListDialog(items, dialog -> new ContextMenuClickListener(this, items, result.getExtra(), dialog));
        return true;
    }

    /**
     * Suggestions for the address box: the pages of the history and the bookmarks, once each.
     */
    public void loadSuggestions() {
        // History rows come before bookmark rows, and the seen set keeps only the first row for
        // each url. A page that is in both therefore shows with its history title, and repeated
        // history visits show once.
        BookmarkDatabase database = new BookmarkDatabase(this);
        database.open(false);
        List<Bookmark> pages = database.list("HISTORY");
        pages.addAll(database.list("BOOKMARKS"));
        database.close();
        List<Map<String, String>> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Bookmark page : pages) {
            if (!seen.add(page.url)) continue;
            Map<String, String> row = new HashMap<>();
            row.put("title", page.title);
            row.put("url", page.url);
            rows.add(row);
        }
        // The "title" and "url" keys are mapped in order onto the two text fields of
        // complete_item.
        inputBox.setAdapter(new SimpleAdapter(this, rows, R.layout.complete_item, new String[]{"title", "url"}, new int[]{R.id.complete_item_title, R.id.complete_item_url}));
    }

    public void updateProgress(int progress) {
        // Any value below 100 shows the bar; 100 hides it.
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    /**
     * A new page starts: the videos found on the last one go.
     */
    public void onLoadStarted() {
        // Videos found on the previous page are cleared and the counter is redrawn.
        videoList.clearVideos();
        onVideosChanged();
    }

    public void onHistoryAdded() {
        loadSuggestions();
    }

    /**
     * Called from the probe threads: the indicator shows while any probe runs.
     */
    public void setMediaIndicator(boolean on) {
        // The count is changed only on the main thread, so calls from several probe threads do not
        // race. For example, two starts make it 2, one end leaves 1 and the indicator still shows,
        // and the second end brings it to 0 and hides it.
        runOnUiThread(() -> {
            mediaProbes += on ? 1 : -1;
            mediaIndicator.setVisibility(mediaProbes > 0 ? View.VISIBLE : View.GONE);
        });
    }

    public void onVideosChanged() {
        actionView.setText(String.valueOf(videoList.getVideoCount()));
    }

    public void showFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // createIntent builds the picker from the page's own chooser parameters, and the callback
        // waits for REQUEST_FILE in onActivityResult.
        fileCallback = callback;
        startActivityForResult(params.createIntent(), REQUEST_FILE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the downloads screen, or the clear-data screen, whose result tells whether records went.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item, known or not, is reported as handled.
        if (item.getItemId() == R.id.browser_menu_downloads) {
            startActivity(new Intent(this, DownloadsActivity.class));
        } else if (item.getItemId() == R.id.browser_menu_clear) {
            startActivityForResult(new Intent(this, ClearActivity.class), REQUEST_CLEAR);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The clear-data screen sets DB_CHANGE when it removed records, and the suggestions are
        // rebuilt from the tables as they are now.
        if (requestCode == REQUEST_CLEAR && data != null && data.getBooleanExtra("DB_CHANGE", false)) {
            loadSuggestions();
        }
        if (requestCode == REQUEST_FILE && fileCallback != null) {
            // No file chosen gives the page null.
            fileCallback.onReceiveValue(resultCode == RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null);
            // The callback is dropped once it has been answered, so a later result cannot reach
            // it.
            fileCallback = null;
        }
    }

    /**
     * A window the page opens becomes a new tab in front.
     */
    public void onCreateWindow(Message resultMsg) {
        // No url is passed, because the page's Message decides what loads in the new tab.
        addTab(getString(R.string.album_untitled), null, true, resultMsg);
    }

    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // While a view is already full screen, the new one is refused by telling its callback it
        // was hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        fullscreenHolder.addView(view);
        fullscreenHolder.setVisibility(View.VISIBLE);
        // Full screen is undone by onHideCustomView, which clears this flag and shows the action
        // bar again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
    }

    public void onShowCustomViewLegacy(View view, WebChromeClient.CustomViewCallback callback) {
        // The older callback form is handled in exactly the same way.
        onShowCustomView(view, callback);
    }

    public void onHideCustomView() {
        // Nothing happens when no view is full screen. Otherwise the page's callback is told
        // before both fields are cleared.
        if (customView == null) return;
        fullscreenHolder.removeView(customView);
        fullscreenHolder.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) getSupportActionBar().show();
        customViewCallback.onCustomViewHidden();
        customView = null;
        customViewCallback = null;
    }

    /**
     * Back leaves full screen, else goes back in the tab; at its start a first back warns and a
     * second within 2 s quits.
     */
    @Override
    public void onBackPressed() {
        // The order matters: leaving full screen comes before going back in the page, and quitting
        // is reached only once the page history is used up. timerActive is static, so it is shared
        // by every instance of this screen.
        if (customView != null) {
            onHideCustomView();
        } else if (isCurrentTabWebView() && ((WebView) currentTab).canGoBack()) {
            ((WebView) currentTab).goBack();
        } else if (timerActive) {
            finish();
        } else {
            timerActive = true;
            MessageUtil.show(this, getString(R.string.toast_double_taps_quit));
            // The 2000 ms delay is the window in which a second back quits.
            Timer timer = new Timer();
            timer.schedule(new CancelTimerTask(timer), 2000);
        }
    }
}
