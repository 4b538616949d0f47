/*
 * Robolectric tests of the browser activity that swap the WebView engine for the Page shadow. They
 * then call the tab's WebViewClient and WebChromeClient methods directly, as the engine would.
 * Results are read from activity fields, the latest dialog or toast, intents the activity started,
 * and the got list that test callbacks append to. Helpers run pending main-looper work after
 * clicks, and waitFor lets background work such as media probes against LocalServer finish. Each
 * test gets a fresh activity from up, but the Page fields are static and keep values that earlier
 * tests set.
 */
package com.soltatro.camperff;

import static android.view.View.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.webkit.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import app.browser.VideoListController.VideoAdapter.VideoViewHolder;
import app.browser.VideoListController.VideoItem;
import app.database.*;
import app.dialog.ItemDividerDecoration;
import app.view.BrowserView;
import com.soltatro.camperff.activity.*;
import com.soltatro.camperff.download.DownloadManager;
import com.soltatro.camperff.view.NinjaRelativeLayout;
import java.io.*;
import java.net.*;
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

  /** The WebView engine's side. */
  @Implements(WebView.class)
  public static class Page extends ShadowWebView {
    /**
     * Returned by getProgress; it stays 0 until a test sets it.
     */
    static int progress;
    /**
     * found keeps the last find query, and findNext appends its direction flag, so searching for
     * word and then going up gives wordfalse.
     */
    static String title = "T", found;
    @Implementation protected int getProgress() { return progress; }
    @Implementation protected String getTitle() { return title; }
    @Implementation protected void findAllAsync(String s) { found = s; }
    @Implementation protected void findNext(boolean f) { found += f; }
  }

  /**
   * Page URL used throughout; the rows written by history point at it.
   */
  static final String P = "http://127.0.0.1/p";
  BrowserActivity a;
  /**
   * Collects callback results in call order, so pageDialogs and fileChooserAndFullScreen can check
   * the sequence.
   */
  List<Object> got = new ArrayList<>();

  @Before
  public void up() {
    a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
  }

  BrowserView web(String url) {
    // Goes through the same path as typed input, then returns the tab that the load landed in.
    a.submitQuery(url);
    return (BrowserView) a.currentTab;
  }

  WebViewClient wc(WebView v) { return shadowOf(v).getWebViewClient(); }

  WebChromeClient cc(WebView v) { return shadowOf(v).getWebChromeClient(); }

  String loaded() { return shadowOf((WebView) a.currentTab).getLastLoadedUrl(); }

  /**
   * Runs main-looper tasks that fall due within the next 50 ms.
   */
  void idle() { ShadowLooper.idleMainLooper(50, MILLISECONDS); }

  /**
   * Up to 300 rounds of 20 ms real sleep plus 50 ms of looper time, about 6 s of wall time, before
   * the assertion fails.
   */
  void waitFor(BooleanSupplier c) throws Exception {
    for (int i = 0; i < 300 && !c.getAsBoolean(); i++) { Thread.sleep(20); idle(); }
    assertTrue(c.getAsBoolean());
  }

  <T extends Dialog> T dialog() { return (T) ShadowDialog.getLatestDialog(); }

  /** Button 1 (yes), 2 (no) or 3 (neutral) of the latest dialog. */
  void button(int n) {
    // Relies on the platform's button1, button2 and button3 ids being consecutive, so n selects
    // positive, negative or neutral.
    dialog().findViewById(android.R.id.button1 + n - 1).performClick();
    idle();
  }

  void text(int id, String s) { ((EditText) dialog().findViewById(id)).setText(s); }

  /**
   * Clicks row i of the dialog's list without a row view.
   */
  void pick(int i) { ((ListView) dialog().findViewById(R.id.dialog_list)).performItemClick(null, i, 0); }

  String toast() { return ShadowToast.getTextOfLatestToast(); }

  void click(int id) { a.findViewById(id).performClick(); idle(); }

  /**
   * Sets what the engine would report under the finger, then fires the tab's long-click listener
   * directly.
   */
  void longPress(WebView v, int type, String url) {
    shadowOf(v).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
    shadowOf(v).getOnLongClickListener().onLongClick(v);
  }

  /**
   * Writes one row for P through a fresh database connection; bookmark picks the bookmarks table,
   * otherwise history. The activity sees the row only after onHistoryAdded.
   */
  void history(boolean bookmark, String title) {
    BookmarkDatabase db = new BookmarkDatabase(a);
    db.open(true);
    if (bookmark) db.addBookmark(new Bookmark(title, P, 1)); else db.add(new Bookmark(title, P, 1));
    db.close();
  }

  @Test
  public void menuOpensDownloadsAndClearData() {
    // The downloads menu item opens DownloadsActivity directly.
    shadowOf(a).clickMenuItem(R.id.browser_menu_downloads);
    assertEquals(DownloadsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    history(false, "Old");
    a.onHistoryAdded();
    shadowOf(a).clickMenuItem(R.id.browser_menu_clear);
    // Clear is started for a result. Running ClearActivity with its default choices and passing
    // its result back makes the browser reload suggestions, leaving none.
    Intent clear = shadowOf(a).getNextStartedActivityForResult().intent;
    ClearActivity c = Robolectric.buildActivity(ClearActivity.class, clear).setup().get();
    c.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.clear_menu_done_all));
    c.onKeyDown(KeyEvent.KEYCODE_BACK, null);
    shadowOf(a).receiveResult(clear, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    assertEquals(0, a.inputBox.getAdapter().getCount());
  }

  @Test
  public void go() {
    a.showSoftInput(a.inputBox);
    a.inputBox.setText("127.0.0.1/a");
    a.inputBox.onEditorAction(0);
    assertEquals("http://127.0.0.1/a", loaded());
    assertFalse(shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    // Text that is not an address goes to the search engine prefix, with spaces percent-encoded.
    a.inputBox.setText("red cats");
    a.inputBox.onEditorAction(0);
    assertEquals(a.getString(R.string.search_engine) + "red%20cats", loaded());
    history(false, "Old");
    a.onHistoryAdded();
    // Choosing the first suggestion fills the box with its URL and loads it; the concatenation
    // checks both at once.
    a.inputBox.getOnItemClickListener().onItemClick(null, a.inputBox.getAdapter().getView(0, null, a.tabHolder), 0, 0);
    assertEquals(P + P, a.inputBox.getText() + loaded());
  }

  @Test
  public void pageEvents() {
    BrowserView v = web(P);
    // The title and progress callbacks update the activity title and progress bar, and the tab
    // strip entry gets a cover image.
    wc(v).onPageStarted(v, P, null);
    cc(v).onReceivedTitle(v, "Hello");
    assertEquals("Hello", a.getTitle());
    cc(v).onProgressChanged(v, 40);
    assertEquals(40, a.progressBar.getProgress());
    assertNotNull(((ImageView) a.tabStrip.getChildAt(1).findViewById(R.id.album_cover_image)).getDrawable());
    // With the scroll bar preference off, finishing the page hides the progress bar and disables
    // the vertical scroll bar.
    PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(a.getString(R.string.sp_scroll_bar), false).commit();
    // The finished page is recorded from what the engine reports, so Page must give this title and
    // full progress; that yields one suggestion and a history entry titled Hello.
    Page.title = "Hello";
    Page.progress = 100;
    cc(v).onProgressChanged(v, 100);
    wc(v).onPageFinished(v, P);
    assertFalse(a.progressBar.isShown() || v.isVerticalScrollBarEnabled());
    assertEquals(1, a.inputBox.getAdapter().getCount());
    click(R.id.main_history);
    assertEquals("Hello", a.records.get(0).title);
  }

  @Test
  public void tabs() {
    BrowserView v = web(P);
    // The first link-menu entry opens P + q in another tab without switching to it.
    longPress(v, WebView.HitTestResult.SRC_ANCHOR_TYPE, P + "q");
    pick(0);
    WebView.WebViewTransport t = v.new WebViewTransport();
    // A window requested by the page gets a new tab whose WebView goes back through the transport
    // and becomes current. The strip then has 4 children, and the third one opens the link tab.
    cc(v).onCreateWindow(v, false, true, Message.obtain(new Handler(), 0, t));
    assertSame(t.getWebView(), a.currentTab);
    assertEquals(4, a.tabStrip.getChildCount());
    a.tabStrip.getChildAt(2).performClick();
    assertEquals(P + "q", loaded());
  }

  @Test
  public void findInPage() {
    web(P);
    a.mainToolbar.setVisibility(GONE);
    a.searchPanel.setVisibility(VISIBLE);
    // With an empty box, searching only shows a toast; with text, it starts a find and steps
    // backwards.
    click(R.id.main_search_up);
    assertEquals(a.getString(R.string.toast_input_empty), toast());
    a.searchBox.setText("word");
    click(R.id.main_search_up);
    assertEquals("wordfalse", Page.found);
    // Cancel brings the toolbar back and hides the search panel.
    click(R.id.main_search_cancel);
    assertTrue(a.mainToolbar.isShown() && !a.searchPanel.isShown());
  }

  @Test
  public void bookmarksAndHistory() {
    history(true, "B");
    history(false, "H");
    a.onHistoryAdded();
    // Picking the first bookmark loads it.
    click(R.id.main_bookmarks);
    pick(0);
    assertEquals(P, loaded());
    click(R.id.main_history);
    assertEquals("H", a.records.get(0).title);
    // In the history dialog, the neutral button and then the confirm button clear every record,
    // while the bookmark stays as the first suggestion.
    button(3);
    button(1);
    assertEquals(0, a.recordsAdapter.getCount());
    click(R.id.main_history);
    assertEquals(0, a.records.size());
    assertEquals("B", ((Map<?, ?>) a.inputBox.getAdapter().getItem(0)).get("title"));
  }

  @Test
  public void pageDialogs() {
    WebView v = web(P);
    // Records how each handler was answered, so the final list shows both order and choice.
    HttpAuthHandler auth = new HttpAuthHandler() {
      public void proceed(String u, String p) { got.add(u + p); }
      public void cancel() { got.add("no"); }
    };
    // The sign-in dialog passes the typed user and password to proceed, and its negative button
    // cancels.
    wc(v).onReceivedHttpAuthRequest(v, auth, "h", "r");
    text(R.id.dialog_sign_in_username, "me");
    text(R.id.dialog_sign_in_password, "pw");
    button(1);
    wc(v).onReceivedHttpAuthRequest(v, auth, "h", "r");
    button(2);
    SslErrorHandler ssl = new SslErrorHandler() {
      public void proceed() { got.add("go"); }
      public void cancel() { got.add("stop"); }
    };
    Handler h = new Handler(Looper.getMainLooper(), m -> got.add(m.what));
    // Round 1 confirms both the certificate warning and the form resubmission; round 2 declines
    // both. Resubmission sends its second message (what 1) on confirm and its first (what 0) on
    // decline.
    for (int b : new int[]{1, 2}) {
      wc(v).onReceivedSslError(v, ssl, null);
      button(b);
      wc(v).onFormResubmission(v, Message.obtain(h, 0), Message.obtain(h, 1));
      button(b);
    }
    assertEquals(Arrays.asList("mepw", "no", "go", 1, "stop", 0), got);
  }

  @Test
  public void adBlocking() throws Exception {
    WebView v = web(P);
    String ad = "https://pagead2.googlesyndication.com/ad.js";
    // The ad script gets an empty replacement response, while the page itself is left to the
    // network (null).
    assertEquals(-1, wc(v).shouldInterceptRequest(v, ad).getData().read());
    assertNull(wc(v).shouldInterceptRequest(v, P));
    // Navigating to another site is not overridden, and afterwards the same ad URL is no longer
    // intercepted.
    assertFalse(wc(v).shouldOverrideUrlLoading(v, "https://github.com/"));
    assertNull(wc(v).shouldInterceptRequest(v, ad));
  }

  @Test
  public void links() {
    WebView v = web(P);
    // mailto links open an email intent, with address, subject and body taken from the URL.
    assertTrue(wc(v).shouldOverrideUrlLoading(v, "mailto:x@y.z?subject=Hi&body=Yo"));
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals("x@y.z", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals("Hi Yo", i.getStringExtra(Intent.EXTRA_SUBJECT) + " " + i.getStringExtra(Intent.EXTRA_TEXT));
    // intent: URLs are parsed into an intent with the given scheme and the browsable category.
    assertTrue(wc(v).shouldOverrideUrlLoading(v, "intent://scan/#Intent;scheme=zx;package=p.q;end"));
    i = shadowOf(a).getNextStartedActivity();
    assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));
    assertEquals("zx://scan/", i.getDataString());
    // Links to the video site are consumed and only show a toast.
    assertTrue(wc(v).shouldOverrideUrlLoading(v, "https://www.youtube.com/watch?v=1"));
    assertEquals("Youtube ):", toast());
  }

  @Test
  public void linkMenu() {
    BrowserView v = web(P);
    // On an image, menu item 1 copies the URL to the clipboard and item 2 starts a download.
    longPress(v, WebView.HitTestResult.IMAGE_TYPE, P);
    pick(1);
    assertEquals(P, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    longPress(v, WebView.HitTestResult.IMAGE_TYPE, P);
    pick(2);
    assertEquals(a.getString(R.string.toast_start_download), toast());
  }

  @Test
  public void fileChooserAndFullScreen() {
    WebView v = web(P);
    Intent pick = new Intent();
    // got::add acts as the file callback. The chooser starts the intent from createIntent, and a
    // RESULT_OK reply with data arrives as a one-element Uri array.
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
    // Custom views fill the fullscreen holder; hiding calls the page's callback and hides the
    // holder.
    cc(v).onShowCustomView(video, () -> got.add("hidden"));
    assertTrue(video.isShown());
    cc(v).onHideCustomView();
    assertEquals("hidden", got.get(1));
    assertFalse(a.fullscreenHolder.isShown());
  }

  @Test
  public void back() throws Exception {
    WebView v = web(P);
    // When the tab has history, back goes back in it; otherwise the first press only warns.
    shadowOf(v).setCanGoBack(true);
    a.onBackPressed();
    assertEquals(1, shadowOf(v).getGoBackInvocations());
    shadowOf(v).setCanGoBack(false);
    a.onBackPressed();
    assertEquals(a.getString(R.string.toast_double_taps_quit), toast());
    // After more than 2 s the warning has lapsed, so the next press warns again and only the press
    // right after it quits.
    Thread.sleep(2200);
    a.onBackPressed();
    boolean quit = a.isFinishing();
    a.onBackPressed();
    assertTrue(!quit && a.isFinishing());
  }

  @Test
  public void detect() throws Exception {
    // The slow socket accepts connections but never answers, which keeps a probe pending until the
    // socket is closed.
    try (LocalServer s = new LocalServer(); ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      WebView v = web(s.url("/page"));
      String mp4 = s.put("/a.mp4", "video/mp4", new byte[300000]);
      // Of these five loads, the repeated mp4 is dropped and the 9-byte mp4 and the png are not
      // listed. The 7-byte playlist is kept, leaving two videos sized by content length.
      for (String u : new String[]{mp4, s.put("/b.m3u8", "application/x-mpegurl", new byte[7]), mp4,
          s.put("/c.mp4", "video/mp4", new byte[9]), s.put("/d.png", "image/png", new byte[1])}) {
        wc(v).onLoadResource(v, u);
      }
      waitFor(() -> a.mediaProbes == 0 && a.videoList.videos.size() == 2);
      // Gives the count label time to refresh after the list settles.
      Thread.sleep(300);
      idle();
      assertEquals("2", a.actionView.getText().toString());
      for (VideoItem i : a.videoList.videos) assertEquals(i.path.equals(mp4) ? "300000" : "7", i.size);
      // While the probe to the silent socket is pending, the media indicator shows; closing the
      // socket ends the probe and hides it.
      wc(v).onLoadResource(v, "http://127.0.0.1:" + slow.getLocalPort() + "/x");
      waitFor(() -> a.mediaIndicator.isShown());
      slow.close();
      waitFor(() -> !a.mediaIndicator.isShown());
      // Starting a new page empties the found list.
      wc(v).onPageStarted(v, P, null);
      assertEquals("0", a.actionView.getText().toString());
    }
  }

  @Test
  public void qualityPlaylistIndexes() throws Exception {
    try (LocalServer s = new LocalServer()) {
      // On this site's pages, playlists under hls/videos/<height>P/ are listed by their height.
      // Their path is rewritten to index-f<n>-v1-a1.m3u8, where n is the playlist's order on the
      // page, and the query is kept.
      WebView v = web("https://www.pornhub.com/view");
      for (String[] q : new String[][]{{"1080", "720", "480", "240"}, {"1080", "480"}}) {
        // onPageStarted resets that order, so in the second round 480 becomes f2 rather than f3.
        wc(v).onPageStarted(v, P, null);
        for (int i = 0; i < q.length; i++) {
          wc(v).onLoadResource(v, s.put("/phncdn.com/hls/videos/" + q[i] + "P/m.m3u8", "audio/mpegurl", new byte[9]) + "?k=1");
          int n = i;
          waitFor(() -> a.videoList.videos.size() > n);
          VideoItem it = a.videoList.videos.get(i);
          assertEquals(q[i] + "p", it.size);
          assertTrue(it.path.endsWith(q[i] + "P/index-f" + (i + 1) + "-v1-a1.m3u8?k=1"));
        }
      }
    }
  }

   /**
    * Adds two media items to a fresh tab and taps the count label to open the found list. It
    * returns the holder of the first row, Clip.
    */
   VideoViewHolder row(String url) {
    BrowserView v = web(P);
    v.addMedia("300000", "video/mp4", url, "Clip", P, true, "h");
    v.addMedia("7", "video/mp4", url + "2", "Other", P, true, "h");
    long t = SystemClock.uptimeMillis();
    // DOWN and UP 50 ms apart make a tap.
    a.actionView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    a.actionView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    idle();
    return holder();
  }

  VideoViewHolder holder() {
    // Null if the list has not yet been laid out with a first row.
    return (VideoViewHolder) ((RecyclerView) a.findViewById(R.id.videos_list)).findViewHolderForAdapterPosition(0);
  }

  @Test
  public void list() {
    // Tapping a row expands it.
    row(P).itemView.performClick();
    idle();
    assertTrue(holder().expandView.isShown());
    // Removing the checked row leaves Other first. Rename and delete go through confirm dialogs,
    // and deleting the last row sets the count to 0.
    holder().checkBox.setChecked(true);
    click(R.id.videos_remove_checked);
    assertEquals("Other", holder().nameView.getText().toString());
    holder().expandView.findViewById(R.id.videoFoundRename).performClick();
    text(R.id.dialog_edit, "New");
    button(1);
    assertEquals("New", a.videoList.videos.get(0).title);
    holder().expandView.findViewById(R.id.videoFoundDelete).performClick();
    button(1);
    assertEquals("0", a.actionView.getText().toString());
  }

  @Test
  public void play() {
    // Play opens the player activity with the media URL in keyplay and the title in name_link.
    row(P).playButton.performClick();
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals("com.soltatro.camperff.activity.ActivityExoPlayer", i.getComponent().getClassName());
    assertEquals(P + " Clip", i.getStringExtra("keyplay") + " " + i.getStringExtra("name_link"));
  }

  @Test
  public void download() throws Exception {
    // Resets download storage the same way DownloadsTest does, so the file path is predictable.
    new DownloadsTest().freshFileRoots();
    try (LocalServer s = new LocalServer()) {
      VideoViewHolder h = row(s.put("/v.mp4", "video/mp4", new byte[300000]));
      h.downloadButton.performClick();
      // The started service is run here by hand, because Robolectric only records the start.
      Robolectric.buildService(DownloadManager.class, shadowOf((Application) a.getApplicationContext()).getNextStartedService()).create().startCommand(0, 1);
      // Downloaded files are named from the title plus the mp4 extension.
      File f = new File(ItemDividerDecoration.getDownloadDirectory(a), "Clip.mp4");
      waitFor(() -> f.length() == 300000);
      // The dialog shown after the download has a checkbox as the first child of its custom view.
      // Ticking it and confirming means a later download shows no new dialog.
      Dialog d = dialog();
      ((CheckBox) ((ViewGroup) d.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setChecked(true);
      button(1);
      h.downloadButton.performClick();
      assertSame(d, dialog());
    }
  }

  /** Start; writes a picture of the screen to target/screen.png. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void start() throws Exception {
    // The start screen shows the toolbar, the address box and a NinjaRelativeLayout as the current
    // tab instead of a web page.
    assertTrue(a.mainToolbar.isShown() && a.inputBox.isShown() && a.currentTab instanceof NinjaRelativeLayout);
    View root = a.getWindow().getDecorView();
    // Native graphics mode makes this drawing produce real pixels; FileOutputStream fails if the
    // target directory does not exist.
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    try (OutputStream out = new FileOutputStream("target/screen.png")) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
