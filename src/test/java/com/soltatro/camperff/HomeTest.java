package com.soltatro.camperff;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import app.dialog.ItemDividerDecoration;
import app.view.*;

import com.soltatro.camperff.activity.*;
import com.soltatro.camperff.dynamicgrid.DynamicGridView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.Page.class)
public class HomeTest {

    /** The WebView engine's side: the loaded page's title. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        @Implementation protected String getTitle() { return "Page"; }
    }

    LocalServer server;
    BrowserActivity a;
    String[] m, l;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        m = a.getResources().getStringArray(R.array.page_menu);
        l = a.getResources().getStringArray(R.array.list_menu);
    }

    @After
    public void stop() { server.close(); }

    BrowserView web(String path) {
        a.submitQuery(server.put(path, "text/html", "<title>Page</title><p>Main text</p>".getBytes()));
        idle();
        return (BrowserView) a.currentTab;
    }

    void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }

    String toast() { return ShadowToast.getTextOfLatestToast(); }

    void pick(String label) {
        ListView list = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_list);
        for (int i = 0; i < list.getCount(); i++)
            if (label.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        idle();
    }

    void menu(String label) { a.findViewById(R.id.main_menu).performClick(); pick(label); }

    void addHome() { a.findViewById(R.id.main_add_home).performClick(); }

    DynamicGridView home() {
        a.showTab(a.tabs.get(0));
        idle();
        return ((View) a.tabs.get(0)).findViewById(R.id.home_grid);
    }

    List<HomeItem> items(DynamicGridView grid) { return ((HomeGridAdapter) grid.getAdapter()).items; }

    String shown(DynamicGridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.home_item_title)).getText().toString();
    }

    void longPress(DynamicGridView grid) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
    }

    @Test
    public void addToHome() {
        addHome();
        assertEquals(a.getString(R.string.toast_add_bookmark_failed), toast());
        String url = web("/a").getUrl();
        addHome();
        assertEquals(a.getString(R.string.toast_add_to_home_successful), toast());
        addHome();
        assertEquals(a.getString(R.string.toast_already_exist_in_home), toast());
        DynamicGridView grid = home();
        assertEquals(1, grid.getCount());
        HomeItem item = items(grid).get(0);
        assertEquals(url, item.url);
        assertEquals("Page", shown(grid, 0));
        assertNotNull(BitmapFactory.decodeFile(a.getFileStreamPath(item.filename).getPath()));
    }

    @Test
    public void homeItemMenu() {
        String url = web("/a").getUrl();
        addHome();
        DynamicGridView grid = home();
        longPress(grid);
        pick(l[0]);
        assertEquals(3, a.tabs.size());
        assertEquals(url, ((WebView) a.tabs.get(2)).getUrl());
        longPress(grid);
        pick(l[3]);
        EditText edit = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_edit);
        edit.setText("New");
        edit.onEditorAction(0);
        idle();
        assertEquals("New", shown(grid, 0));
        File picture = a.getFileStreamPath(items(grid).get(0).filename);
        longPress(grid);
        pick(l[4]);
        assertEquals(0, grid.getCount());
        assertFalse(picture.exists());
    }

    @Test
    public void relayout() {
        web("/a");
        addHome();
        web("/b");
        addHome();
        DynamicGridView grid = home();
        a.findViewById(R.id.main_menu).performClick();
        assertEquals(2, ((ListView) ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_list)).getCount());
        pick(m[6]);
        assertTrue(grid.inEditMode);
        View first = grid.getChildAt(0);
        float x = first.getX() + 5, y = first.getY() + 5;
        View second = grid.getChildAt(1);
        assertTrue(grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, second.getX() + 5, second.getY() + 5, 0)));
        grid.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, 1, null, null, null, null, false));
        grid.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, x, y, 0, 0, 0, 1, null, null, null, null, false));
        assertTrue(items(grid).get(0).url.endsWith("/b"));
        a.relayoutButton.performClick();
        assertFalse(grid.inEditMode);
        assertEquals(VISIBLE, a.mainToolbar.getVisibility());
        a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertTrue(items(home()).get(0).url.endsWith("/b"));
    }

    @Test
    public void pageMenuOnWebTab() throws Exception {
        BrowserView page = web("/a");
        page.scrollTo(0, 300);
        menu(m[0]);
        assertEquals(0, page.getScrollY());
        a.openPanel(256);
        menu(m[1]);
        assertEquals(1, a.records.size());
        menu(m[1]);
        assertEquals(0, a.records.size());
        menu(m[2]);
        assertEquals(VISIBLE, a.searchPanel.getVisibility());
        menu(m[3]);
        File dir = ItemDividerDecoration.getDownloadDirectory(a);
        for (int i = 0; i < 100 && !toast().contains(dir.getPath()); i++) { Thread.sleep(20); idle(); }
        assertTrue(toast().endsWith(dir.listFiles()[0].getPath()));
        menu(m[5]);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(page.getUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Page", share.getStringExtra(Intent.EXTRA_SUBJECT));
        menu(m[7]);
        assertTrue(a.isFinishing());
    }

    @Test
    public void reader() throws Exception {
        String url = web("/a").getUrl();
        menu(m[4]);
        assertEquals(a.getString(R.string.toast_token_empty), toast());
        com.sun.net.httpserver.HttpServer reader = readability.ReaderServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("sp_readability_token", "t")
                .putString("sp_readability_address", "http://127.0.0.1:" + reader.getAddress().getPort() + readability.ReaderServer.PATH).commit();
        menu(m[4]);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(url, intent.getStringExtra("URL"));
        ReadabilityActivity r = Robolectric.buildActivity(ReadabilityActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && r.contentView.length() == 0; i++) { Thread.sleep(20); idle(); }
        reader.stop(0);
        assertEquals("Page", r.titleView.getText().toString());
        assertEquals("Main text", r.contentView.getText().toString());
        Robolectric.buildActivity(ReadabilityActivity.class, intent).setup();
        for (int i = 0; i < 100 && !toast().equals(a.getString(R.string.toast_readability_failed)); i++) { Thread.sleep(20); idle(); }
        assertEquals(a.getString(R.string.toast_readability_failed), toast());
    }

    /** A touch given to the window at the view's corner, held for ms. */
    void tap(View v, int ms) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, at[0] + 5, at[1] + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        root.dispatchTouchEvent(MotionEvent.obtain(0, ms, 1, at[0] + 5, at[1] + 5, 0));
        idle();
    }

    @Test
    public void tapHomeItemOpensPage() {
        String url = web("/a").getUrl();
        addHome();
        DynamicGridView grid = home();
        // The second time, back through the Home cover.
        for (int i = 2; i < 4; i++) {
            tap(grid.getChildAt(0), 50);
            assertEquals(url, ((WebView) a.currentTab).getUrl());
            assertSame(a.tabs.get(i), a.currentTab);
            tap(a.tabs.get(0).getAlbumView(), 50);
        }
        tap(grid.getChildAt(0), 1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
