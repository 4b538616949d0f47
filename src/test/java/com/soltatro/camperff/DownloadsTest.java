/*
 * Robolectric tests for the download flow and the interstitial ad, driven against the real app
 * object. The download service runs against a local HTTP server and is checked through the
 * in-progress and completed stores read by DownloadQueue, the download directory, the
 * notifications and a recording media provider. The downloads screen's lists, drag reordering and
 * dialogs are also covered. Background work is run by idling the main looper by hand, and
 * FileProvider's static root cache is emptied before each test.
 */
package com.soltatro.camperff;

import static android.content.DialogInterface.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.dialog.ItemDividerDecoration;
import app.download.DownloadNotifier;
import app.downloads.*;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.soltatro.camperff.activity.DownloadsActivity;
import com.soltatro.camperff.download.DownloadManager;
import downloads.DownloadsFragment;
import s7.DownloadVideo;
import update.UpdateSourceFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /** Stands in for the media provider: records the files scanned. */
    public static class Scans extends ContentProvider {
        /**
         * Static so the test can read what the provider instance recorded; scans arrive after the
         * download finishes, so the test polls this list with await.
         */
        static final List<String> paths = Collections.synchronizedList(new ArrayList<>());
        /**
         * MediaScanner's calls land here with the scanned file's path as arg, which the test later
         * matches by its ending.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            paths.add(arg); return null;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The Robolectric application; the ad test checks that it is also BrowserApp.instance.
     */
    final BrowserApp app = (BrowserApp) RuntimeEnvironment.getApplication();

    /** FileProvider caches its roots statically; each test has folders of its own. */
    @Before
    public void freshFileRoots() throws Exception {
        var cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Up to 500 rounds of 20 ms, about ten seconds; each round idles the main looper so finished()
     * calls posted by download threads run. The final assert fails the test on timeout.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A plain, non-chunked mp4 row whose size string is "1000".
     */
    static DownloadVideo video(String name, String link) {
        return new DownloadVideo(name, "mp4", "1000", link, "http://127.0.0.1/", false);
    }

    @Test
    public void queuedVideosDownloadOneAfterAnother() throws Exception {
        // Registered under the "media" authority so scan requests reach Scans.
        Robolectric.setupContentProvider(Scans.class, "media");
        try (LocalServer server = new LocalServer()) {
            // Seeded random bytes give the same 300000-byte body each run, matching the row's
            // size.
            byte[] body = new byte[300000];
            new Random(1).nextBytes(body);
            // The media playlist names "1.ts" relatively, resolved against /s/, and "/2.ts" from
            // the server root, so segment URL resolution is exercised both ways.
            server.put("/s/1.ts", "video/mp2t", "one".getBytes());
            server.put("/2.ts", "video/mp2t", "two".getBytes());
            server.put("/s/b.m3u8", "application/x-mpegURL", "#EXTM3U\n#EXTINF:2,\n1.ts\n#EXTINF:2,\n/2.ts\n".getBytes());
            // A master playlist: its first variant's segments are downloaded.
            String master = server.put("/m.m3u8", "application/x-mpegURL", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=9\ns/b.m3u8\n".getBytes());
            // A link that fails leaves the queue; names lose "/" and get a number when taken.
            DownloadQueue.add(app, video("a", server.url("/none")));
            // Same name as the failing row, so it is stored as "a 2"; when the failure deletes
            // a.mp4, nothing is renamed back.
            DownloadQueue.add(app, new DownloadVideo("a", "mp4", "300000", server.put("/a.mp4", "video/mp4", body), "p", false));
            // Chunked through the master playlist; "a/b" is expected to be saved as "a_b".
            DownloadQueue.add(app, new DownloadVideo("a/b", "ts", "720p", master, "p", true));
            // DownloadQueue.add is expected to have started the service; the intent captured by
            // the shadow drives onStartCommand.
            DownloadManager service = Robolectric.buildService(DownloadManager.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
            // Two, not three: the failing row leaves the in-progress store without reaching the
            // completed one.
            await(() -> DownloadQueue.load(app, DownloadQueue.COMPLETED).size() == 2);
            File dir = ItemDividerDecoration.getDownloadDirectory(app);
            assertArrayEquals(body, Files.readAllBytes(new File(dir, "a 2.mp4").toPath()));
            assertFalse(new File(dir, "a.mp4").exists());
            // Segments are appended in playlist order: "one" then "two".
            assertEquals("onetwo", new String(Files.readAllBytes(new File(dir, "a_b.ts").toPath())));
            assertEquals("a_b", DownloadQueue.load(app, DownloadQueue.COMPLETED).get(1).name);
            assertTrue(DownloadQueue.load(app, DownloadQueue.IN_PROGRESS).isEmpty());
            // The queue ran empty, so finished() called stopSelf.
            assertTrue(shadowOf(service).isStoppedBySelf());
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            // The progress notification is gone after the last download, while the completion
            // notification names the file.
            assertNull(shadowOf(nm).getNotification(123344444));
            assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(n -> text(n).equals("a_b.ts")));
            // One scan per finished file; the chunked download finishes second.
            await(() -> Scans.paths.size() == 2);
            assertTrue(Scans.paths.get(1).endsWith("/a_b.ts"));
        }
    }

    @Test
    public void appStartLoadsAnInterstitialThatTheDownloadsScreenShows() {
        assertSame(app, BrowserApp.instance);
        assertEquals(DownloadManager.class.getName(), app.downloadIntent.getComponent().getClassName());
        // Idling runs the SDK initialization listener, which creates and loads the interstitial.
        shadowOf(getMainLooper()).idle();
        assertTrue(app.interstitialAd.isReady());
        ActivityController<DownloadsActivity> screen = Robolectric.buildActivity(DownloadsActivity.class).setup();
        assertTrue(app.interstitialAd.isReady());
        // Five seconds after the screen opens, the ad is expected to have been shown and nothing
        // left pending.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(app.interstitialAd.isReady() || app.adPending);
        // No reload before sixty seconds from the show; at exactly sixty the ad is ready again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(app.interstitialAd.isReady());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(app.interstitialAd.isReady());
        // A pending ad is shown when the screen resumes.
        app.adPending = true;
        screen.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertFalse(app.interstitialAd.isReady() || app.adPending);
    }

    @Test
    public void failedAdsLoadAgainLater() {
        shadowOf(getMainLooper()).idle();
        // Retry delays double from 2 s and stay at 64 s; the count carries over between failures,
        // so the app itself keeps it. Each round checks the ad is not ready one millisecond before
        // the delay and is ready at it.
        for (int s : new int[]{2, 4, 8, 16, 32, 64, 64}) {
            app.interstitialAd = new MaxInterstitialAd("u", app);
            app.onAdLoadFailed("u", null);
            ShadowLooper.idleMainLooper(s * 1000L - 1, TimeUnit.MILLISECONDS);
            assertFalse(app.interstitialAd.isReady());
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            assertTrue(app.interstitialAd.isReady());
        }
        app.interstitialAd = new MaxInterstitialAd("u", app);
        // A failed display loads again at once and marks the ad pending so it is shown once ready.
        app.onAdDisplayFailed(null, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(app.interstitialAd.isReady() && app.adPending);
    }

    /**
     * Each call sets up a fresh DownloadsActivity and returns the fragment the app recorded as its
     * downloads page.
     */
    DownloadsFragment page() {
        Robolectric.buildActivity(DownloadsActivity.class).setup();
        return (DownloadsFragment) app.downloadsPage;
    }

    /**
     * Clicks a button of the latest dialog, then idles so work posted by the click runs.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void progressNotificationShowsBytesAndPercentEachSecond() throws Exception {
        Robolectric.buildService(DownloadManager.class).create();
        File file = new File(ItemDividerDecoration.getDownloadDirectory(app), "v.mp4");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        DownloadNotifier n = null;
        // size, bytes on disk, percent
        for (int[] c : new int[][]{{1000, 1, 1}, {1000, 250, 25}, {1000, 1500, 100}, {0, 0, 0}, {0, 5, 100}}) {
            Files.write(file.toPath(), new byte[c[1]]);
            // A new notifier per case reads the bytes currently on disk.
            n = new DownloadNotifier(new Intent().putExtra("name", "v").putExtra("type", "mp4").putExtra("size", "" + c[0]));
            n.progressUpdater = n.new ProgressUpdater();
            n.progressUpdater.run();
            Notification p = shadowOf(nm).getNotification(123344444);
            assertEquals(c[2], p.extras.getInt(Notification.EXTRA_PROGRESS));
            assertEquals(Formatter.formatFileSize(app, c[1]) + "/" + Formatter.formatFileSize(app, c[0]) + "   " + c[2] + "%", text(p));
            n.cancelProgress();
        }
        // Chunked rows show only the bytes on disk, followed by " / 720p" when size is a quality
        // label. The 5 bytes are those left by the last case above.
        for (String size : new String[]{"720p", "5000"}) {
            n.cancelProgress();
            n = new DownloadNotifier(new Intent().putExtra("name", "v").putExtra("type", "mp4").putExtra("size", size).putExtra("chunked", true));
            n.progressUpdater = n.new ProgressUpdater();
            n.progressUpdater.run();
            String bytes = Formatter.formatFileSize(app, 5);
            assertEquals(size.equals("720p") ? bytes + " / 720p" : bytes, text(shadowOf(nm).getNotification(123344444)));
        }
        // Tapping the notification opens the downloaded file through an immutable intent whose
        // content URI reads the same 5 bytes.
        ShadowPendingIntent pi = shadowOf(shadowOf(nm).getNotification(123344444).contentIntent);
        assertTrue(pi.isImmutable());
        assertEquals(5, app.getContentResolver().openInputStream(pi.getSavedIntent().getData()).available());
        Files.write(file.toPath(), new byte[2048]);
        // One second on the notifier's own looper reruns the updater, which picks up the new size.
        shadowOf(n.handler.getLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Formatter.formatFileSize(app, 2048), text(shadowOf(nm).getNotification(123344444)));
    }

    @Test
    public void downloadsScreenShowsBothListsAndLeaves() {
        DownloadQueue.save(app, DownloadQueue.IN_PROGRESS, List.of(video("q1", "l1"), video("q2", "l2")));
        DownloadQueue.save(app, DownloadQueue.COMPLETED, List.of(video("done", "l0")));
        DownloadsFragment page = page();
        DownloadsActivity screen = page.getHostActivity();
        // Rows follow the saved order: the second in-progress row is q2.
        assertEquals("q2", ((TextView) page.inProgress.recyclerView.getChildAt(1).findViewById(R.id.downloadVideoName)).getText());
        assertEquals("done.mp4", ((TextView) page.panel.listView.getChildAt(0).findViewById(R.id.completedVideoName)).getText());
        // With the update-source page on top, the first Back only removes that page and the second
        // finishes the screen.
        screen.getSupportFragmentManager().beginTransaction().add(R.id.main_content, new UpdateSourceFragment(), "updateSourcePage").commitNow();
        screen.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("updateSourcePage"));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        screen = page().getHostActivity();
        // The toolbar's home item also finishes the screen.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    /**
     * Presses just inside the row's move handle and moves by rows row heights, plus one pixel per
     * row; negative rows move up. The actions are down, then move, then up.
     */
    static void drag(InProgressDownloadsFragment f, int row, int rows) {
        View item = f.recyclerView.findViewHolderForAdapterPosition(row).itemView;
        int[] at = new int[2];
        item.findViewById(R.id.moveButton).getLocationInWindow(at);
        View root = f.requireActivity().getWindow().getDecorView();
        for (int[] e : new int[][]{{0, 0}, {2, 1}, {1, 1}}) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], at[0] + 2, at[1] + 2 + e[1] * rows * (item.getHeight() + 1), 0));
        }
        shadowOf(getMainLooper()).idle();
    }

    String queue() {
        return DownloadQueue.load(app, DownloadQueue.IN_PROGRESS).stream().map(v -> v.name).collect(Collectors.joining());
    }

    @Test
    public void draggingRowsReordersTheQueue() {
        DownloadQueue.save(app, DownloadQueue.IN_PROGRESS, List.of(video("a", "l:a"), video("b", "l:b"), video("c", "l:c")));
        InProgressDownloadsFragment f = page().inProgress;
        // Moving the top row up and the last row down changes nothing; then a moves below b,
        // giving "bac".
        drag(f, 0, -1);
        drag(f, 2, 1);
        drag(f, 0, 1);
        assertEquals("bac", queue());
        // With a service running, moving c above a leaves the head b alone, so the service keeps
        // running.
        Robolectric.buildService(DownloadManager.class).create();
        drag(f, 2, -1);
        assertNull(shadowOf(app).getNextStoppedService());
        // This move puts c at the head, so the running service is stopped and restarted with c's
        // link.
        drag(f, 1, -1);
        assertEquals("cba", queue());
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals("l:c", shadowOf(app).getNextStartedService().getDataString());
    }

    @Test
    public void inProgressRowsAreRenamedAndDeletedAfterAQuestion() {
        DownloadQueue.save(app, DownloadQueue.IN_PROGRESS, List.of(video("a", "l:a"), video("b", "l:b")));
        InProgressDownloadsFragment f = page().inProgress;
        f.recyclerView.getChildAt(0).findViewById(R.id.renameDownloadVideo).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_edit)).setText("z");
        // The rename is saved to the in-progress store at once.
        answer(BUTTON_POSITIVE);
        // Before each answer the queue is still "zb", so Cancel keeps the row and only OK deletes
        // it.
        for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            assertEquals("zb", queue());
            f.recyclerView.getChildAt(1).findViewById(R.id.deleteDownloadItem).performClick();
            answer(button);
        }
        assertEquals("z", queue());
        assertEquals(1, f.recyclerView.getChildCount());
    }

    @Test
    public void clearingTheCompletedListAsksFirstAndLasts() {
        DownloadQueue.save(app, DownloadQueue.COMPLETED, List.of(video("d", "l")));
        DownloadsFragment page = page();
        // Cancel keeps the completed row; OK clears the list.
        for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            assertEquals(1, page.panel.listView.getChildCount());
            page.requireView().findViewById(R.id.clearAllDownloads).performClick();
            answer(button);
        }
        assertEquals(0, page.panel.listView.getChildCount());
        // A new screen reads the store again and finds it empty, so the clearing was saved.
        assertEquals(0, page().panel.listAdapter.getItemCount());
    }
}
