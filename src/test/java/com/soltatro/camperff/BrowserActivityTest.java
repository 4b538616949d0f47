package com.soltatro.camperff;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import app.browser.VideoListController;
import app.browser.VideoListController.VideoAdapter.VideoViewHolder;
import androidx.recyclerview.widget.RecyclerView;
import app.database.*;
import app.dialog.ItemDividerDecoration;
import app.view.BrowserView;

import com.soltatro.camperff.activity.BrowserActivity;
import com.soltatro.camperff.download.DownloadManager;
import com.soltatro.camperff.view.NinjaRelativeLayout;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserActivityTest.Page.class)
public class BrowserActivityTest {

    /** The WebView engine's side: its progress, title and find calls. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        static int progress;
        static String title, found;
        static Boolean next;
        @Implementation protected int getProgress() { return progress; }
        @Implementation protected String getTitle() { return title; }
        @Implementation protected void findAllAsync(String s) { found = s; }
        @Implementation protected void findNext(boolean f) { next = f; }
    }

    BrowserActivity a;
    final List<Object> got = new ArrayList<>();

    @Before
    public void start() {
        BrowserActivity.timerActive = false;
        Page.title = "T";
        a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    BrowserView web(String url) {
        a.submitQuery(url);
        return (BrowserView) a.currentTab;
    }

    WebViewClient wc(WebView v) { return shadowOf(v).getWebViewClient(); }

    WebChromeClient cc(WebView v) { return shadowOf(v).getWebChromeClient(); }

    String loaded() { return shadowOf((WebView) a.currentTab).getLastLoadedUrl(); }

    void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }

    void waitFor(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) { Thread.sleep(20); idle(); }
        assertTrue(c.getAsBoolean());
    }

    <T extends Dialog> T dialog() { return (T) ShadowDialog.getLatestDialog(); }

    void button(int which) {
        Dialog d = dialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((androidx.appcompat.app.AlertDialog) d).getButton(which)).performClick();
        idle();
    }

    void pick(int i) { ((ListView) dialog().findViewById(R.id.dialog_list)).performItemClick(null, i, 0); }

    String toast() { return ShadowToast.getTextOfLatestToast(); }

    void click(int id) { a.findViewById(id).performClick(); idle(); }

    @Test
    public void startShowsToolbarAndHomeTab() {
        assertEquals(VISIBLE, a.mainToolbar.getVisibility());
        assertTrue(a.inputBox.isShown());
        assertTrue(a.currentTab instanceof NinjaRelativeLayout);
        assertEquals(1, a.tabStrip.getChildCount());
    }

    @Test
    public void go() {
        a.showSoftInput(a.inputBox);
        a.inputBox.setText("127.0.0.1/a");
        a.inputBox.onEditorAction(0);
        assertEquals("http://127.0.0.1/a", loaded());
        assertFalse(shadowOf((android.view.inputmethod.InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        a.inputBox.setText("red cats");
        a.inputBox.onEditorAction(0);
        assertEquals(a.getString(R.string.search_engine) + "red%20cats", loaded());
        BookmarkDatabase db = new BookmarkDatabase(a);
        db.open(true);
        db.add(new Bookmark("Old", "http://127.0.0.1/old", 1));
        db.close();
        a.onHistoryAdded();
        View row = a.inputBox.getAdapter().getView(0, null, a.tabHolder);
        a.inputBox.getOnItemClickListener().onItemClick(null, row, 0, 0);
        assertEquals("http://127.0.0.1/old", a.inputBox.getText().toString());
        assertEquals("http://127.0.0.1/old", loaded());
    }

    @Test
    public void pageEvents() {
        BrowserView v = web("http://127.0.0.1/p");
        wc(v).onPageStarted(v, "http://127.0.0.1/p", null);
        cc(v).onReceivedTitle(v, "Hello");
        assertEquals("Hello", a.getTitle());
        cc(v).onProgressChanged(v, 40);
        assertEquals(40, a.progressBar.getProgress());
        assertNotNull(((ImageView) a.tabStrip.getChildAt(1).findViewById(R.id.album_cover_image)).getDrawable());
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(a.getString(R.string.sp_scroll_bar), false).commit();
        Page.title = "Hello";
        Page.progress = 100;
        cc(v).onProgressChanged(v, 100);
        wc(v).onPageFinished(v, "http://127.0.0.1/p");
        Page.progress = 0;
        assertEquals(GONE, a.progressBar.getVisibility());
        assertFalse(v.isVerticalScrollBarEnabled());
        BookmarkDatabase db = new BookmarkDatabase(a);
        db.open(false);
        assertEquals("Hello", db.list("HISTORY").get(0).title);
        db.close();
        assertEquals(1, a.inputBox.getAdapter().getCount());
    }

    @Test
    public void tabs() {
        BrowserView v = web("http://127.0.0.1/p");
        shadowOf(v).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1/q"));
        shadowOf(v).getOnLongClickListener().onLongClick(v);
        pick(0);
        assertSame(v, a.currentTab);
        WebView.WebViewTransport t = v.new WebViewTransport();
        cc(v).onCreateWindow(v, false, true, Message.obtain(new Handler(), 0, t));
        assertSame(t.getWebView(), a.currentTab);
        assertEquals(4, a.tabStrip.getChildCount());
        a.tabStrip.getChildAt(2).performClick();
        assertEquals("http://127.0.0.1/q", loaded());
    }

    @Test
    public void findInPage() {
        web("http://127.0.0.1/p");
        a.mainToolbar.setVisibility(GONE);
        a.searchPanel.setVisibility(VISIBLE);
        click(R.id.main_search_up);
        assertEquals(a.getString(R.string.toast_input_empty), toast());
        a.searchBox.setText("word");
        click(R.id.main_search_up);
        assertEquals("word", Page.found);
        assertFalse(Page.next);
        click(R.id.main_search_cancel);
        assertEquals(VISIBLE, a.mainToolbar.getVisibility());
        assertEquals(GONE, a.searchPanel.getVisibility());
    }

    @Test
    public void bookmarksAndHistory() {
        BookmarkDatabase db = new BookmarkDatabase(a);
        db.open(true);
        db.addBookmark(new Bookmark("B", "http://127.0.0.1/b", 1));
        db.add(new Bookmark("H", "http://127.0.0.1/h", 1));
        db.close();
        click(R.id.main_bookmarks);
        pick(0);
        assertEquals("http://127.0.0.1/b", loaded());
        click(R.id.main_history);
        assertEquals("H", a.records.get(0).title);
        button(DialogInterface.BUTTON_NEUTRAL);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, a.recordsAdapter.getCount());
    }

    @Test
    public void pageDialogs() {
        WebView v = web("http://127.0.0.1/p");
        HttpAuthHandler auth = new HttpAuthHandler() {
            public void proceed(String u, String p) { got.add(u + ":" + p); }
            public void cancel() { got.add("no"); }
        };
        wc(v).onReceivedHttpAuthRequest(v, auth, "h", "r");
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.dialog_sign_in_username)).setText("me");
        ((EditText) d.findViewById(R.id.dialog_sign_in_password)).setText("pw");
        button(DialogInterface.BUTTON_POSITIVE);
        wc(v).onReceivedHttpAuthRequest(v, auth, "h", "r");
        button(DialogInterface.BUTTON_NEGATIVE);
        SslErrorHandler ssl = new SslErrorHandler() {
            public void proceed() { got.add("go"); }
            public void cancel() { got.add("stop"); }
        };
        for (int b : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            wc(v).onReceivedSslError(v, ssl, null);
            button(b);
            Handler h = new Handler(Looper.getMainLooper(), m -> got.add(m.what));
            wc(v).onFormResubmission(v, Message.obtain(h, 0), Message.obtain(h, 1));
            button(b);
        }
        assertEquals(Arrays.asList("me:pw", "no", "go", 1, "stop", 0), got);
    }

    @Test
    public void adBlocking() throws Exception {
        WebView v = web("http://127.0.0.1/p");
        String ad = "https://pagead2.googlesyndication.com/ad.js";
        assertEquals(-1, wc(v).shouldInterceptRequest(v, ad).getData().read());
        assertNull(wc(v).shouldInterceptRequest(v, "http://127.0.0.1/app.js"));
        assertFalse(wc(v).shouldOverrideUrlLoading(v, "https://en.wikipedia.org/wiki/A"));
        assertNull(wc(v).shouldInterceptRequest(v, ad));
    }

    @Test
    public void links() {
        WebView v = web("http://127.0.0.1/p");
        assertTrue(wc(v).shouldOverrideUrlLoading(v, "mailto:x@y.z?subject=Hi&body=Yo"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("x@y.z", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", i.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Yo", i.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(wc(v).shouldOverrideUrlLoading(v, "intent://scan/#Intent;scheme=zx;package=p.q;end"));
        i = shadowOf(a).getNextStartedActivity();
        assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("zx://scan/", i.getDataString());
        assertTrue(wc(v).shouldOverrideUrlLoading(v, "https://www.youtube.com/watch?v=1"));
        assertEquals("Youtube ):", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void linkMenu() {
        BrowserView v = web("http://127.0.0.1/p");
        shadowOf(v).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1/i.png"));
        shadowOf(v).getOnLongClickListener().onLongClick(v);
        pick(1);
        assertEquals("http://127.0.0.1/i.png", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        shadowOf(v).getOnLongClickListener().onLongClick(v);
        pick(2);
        android.app.DownloadManager dm = (android.app.DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(a.getString(R.string.toast_start_download), toast());
    }

    @Test
    public void fileChooserAndFullScreen() {
        WebView v = web("http://127.0.0.1/p");
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        cc(v).onShowFileChooser(v, got::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pick; }
        });
        Uri file = Uri.parse("content://f/1");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, ((Uri[]) got.get(0))[0]);
        View video = new View(a);
        cc(v).onShowCustomView(video, () -> got.add("hidden"));
        assertSame(a.fullscreenHolder, video.getParent());
        assertTrue(a.fullscreenHolder.isShown());
        cc(v).onHideCustomView();
        assertEquals("hidden", got.get(1));
        assertFalse(a.fullscreenHolder.isShown());
    }

    @Test
    public void back() throws Exception {
        WebView v = web("http://127.0.0.1/p");
        shadowOf(v).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(v).getGoBackInvocations());
        shadowOf(v).setCanGoBack(false);
        a.onBackPressed();
        assertEquals(a.getString(R.string.toast_double_taps_quit), toast());
        Thread.sleep(2200);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void detect() throws Exception {
        try (LocalServer s = new LocalServer(); ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            WebView v = web(s.url("/page"));
            WebViewClient c = wc(v);
            String mp4 = s.put("/a.mp4", "video/mp4", new byte[300000]);
            String hls = s.put("/b.m3u8", "application/vnd.apple.mpegurl", "#EXTM3U".getBytes());
            for (String u : new String[]{mp4, hls, mp4, s.put("/c.mp4", "video/mp4", new byte[1000]), s.put("/d.png", "image/png", new byte[1])}) {
                c.onLoadResource(v, u);
            }
            waitFor(() -> a.mediaProbes == 0 && a.videoList.videos.size() == 2);
            Thread.sleep(300);
            idle();
            assertEquals("2", a.actionView.getText().toString());
            for (VideoListController.VideoItem i : a.videoList.videos) {
                assertEquals(i.path.equals(mp4) ? "300000" : "7", i.size);
            }
            c.onLoadResource(v, "http://127.0.0.1:" + slow.getLocalPort() + "/x");
            waitFor(() -> a.mediaIndicator.isShown());
            slow.close();
            waitFor(() -> !a.mediaIndicator.isShown());
            c.onPageStarted(v, s.url("/next"), null);
            assertEquals("0", a.actionView.getText().toString());
        }
    }

    @Test
    public void qualityPlaylistIndexes() throws Exception {
        try (LocalServer s = new LocalServer()) {
            WebView v = web("https://www.pornhub.com/view");
            String[] q = {"1080", "720", "480", "240"};
            for (String p : q) {
                c(v, s.put("/phncdn.com/hls/videos/" + p + "P/m.m3u8", "application/x-mpegurl", new byte[9]) + "?k=1");
            }
            for (int i = 0; i < 4; i++) {
                VideoListController.VideoItem it = a.videoList.videos.get(i);
                assertEquals(q[i] + "p", it.size);
                assertTrue(it.path, it.path.endsWith(q[i] + "P/index-f" + (i + 1) + "-v1-a1.m3u8?k=1"));
            }
        }
    }

    void c(WebView v, String url) throws Exception {
        int n = a.videoList.videos.size();
        wc(v).onLoadResource(v, url);
        waitFor(() -> a.videoList.videos.size() > n);
    }

    VideoViewHolder row(String url, String type) {
        BrowserView v = web("http://127.0.0.1/p");
        v.addMedia("300000", type, url, "Clip", "http://127.0.0.1/p", true, "127.0.0.1");
        v.addMedia("7", type, url + "2", "Other", "http://127.0.0.1/p", true, "127.0.0.1");
        long t = SystemClock.uptimeMillis();
        a.actionView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        a.actionView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        return holder();
    }

    VideoViewHolder holder() {
        return (VideoViewHolder) ((RecyclerView) a.findViewById(R.id.videos_list)).findViewHolderForAdapterPosition(0);
    }

    @Test
    public void list() {
        VideoViewHolder h = row("http://127.0.0.1/v.mp4", "video/mp4");
        assertTrue(a.videosPanel.isShown());
        h.itemView.performClick();
        idle();
        assertTrue(holder().expandView.isShown());
        holder().checkBox.setChecked(true);
        click(R.id.videos_remove_checked);
        assertEquals("Other", holder().nameView.getText().toString());
        holder().expandView.findViewById(R.id.videoFoundRename).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_edit)).setText("New");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("New", a.videoList.videos.get(0).title);
        holder().expandView.findViewById(R.id.videoFoundDelete).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, a.videoList.videos.size());
        assertEquals("0", a.actionView.getText().toString());
    }

    @Test
    public void play() {
        row("http://127.0.0.1/v.mp4", "video/mp4").playButton.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.soltatro.camperff.activity.ActivityExoPlayer", i.getComponent().getClassName());
        assertEquals("http://127.0.0.1/v.mp4", i.getStringExtra("keyplay"));
        assertEquals("Clip", i.getStringExtra("name_link"));
    }

    @Test
    public void download() throws Exception {
        try (LocalServer s = new LocalServer()) {
            VideoViewHolder h = row(s.put("/v.mp4", "video/mp4", new byte[300000]), "video/mp4");
            h.downloadButton.performClick();
            Intent i = shadowOf((Application) a.getApplicationContext()).getNextStartedService();
            Robolectric.buildService(DownloadManager.class, i).create().startCommand(0, 1);
            File f = new File(ItemDividerDecoration.getDownloadDirectory(a), "Clip.mp4");
            waitFor(() -> f.length() == 300000);
            Dialog d = dialog();
            ((CheckBox) ((ViewGroup) d.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setChecked(true);
            button(DialogInterface.BUTTON_POSITIVE);
            h.downloadButton.performClick();
            assertSame(d, dialog());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screen() throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
