/*
 * Robolectric tests for MultiCallback, which is built from a target object and an int kind and
 * answers whichever callback the test calls on it, plus one test for IterableUtilsKt.toList. The
 * MultiCallback tests wrap plain objects, lambdas or dynamic proxies, drive one callback and check
 * what reached the target.
 */
package app.input;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.view.inputmethod.*;

import androidx.core.view.*;

import app.crash.component.*;
import app.crash.report.*;
import app.player.*;
import app.player.codec.*;
import app.player.drm.DrmEvents;
import app.player.metadata.MetadataBundle;
import app.player.seek.StreamInfo;
import app.player.text.CueSet;
import app.player.tracks.TrackSet;
import app.player.video.*;
import app.transport.model.DropInfo;
import app.transport.store.*;
import app.util.collections.IterableUtilsKt;
import app.util.lists.EmptyLists;

import com.android.internal.inputmethod.IInputContentUriToken;
import com.google.android.gms.tasks.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class MultiCallbackTest {

    @Test
    public void keyboardContentGoesToViewReceiver() {
        View view = new View(RuntimeEnvironment.getApplication());
        ContentInfoCompat[] got = new ContentInfoCompat[1];
        // takeAll[0] makes the receiver take all content by returning null; takeAll[1] makes the
        // URI token throw when permission is requested.
        boolean[] takeAll = {true, false};
        ViewCompat.setOnReceiveContentListener(view, new String[]{"image/*"}, (v, p) -> {
            got[0] = p;
            return takeAll[0] ? null : p;
        });
        int[] fallbacks = {0};
        // The wrapped connection only counts its calls, so fallbacks shows when content was passed
        // on instead of received.
        ContentCommitConnection connection = new ContentCommitConnection(new InputConnectionWrapper(null, false) {
            @Override
            public boolean commitContent(InputContentInfo i, int flags, Bundle opts) {
                fallbacks[0]++;
                return true;
            }
        }, new MultiCallback(view, 0));
        Uri uri = Uri.parse("content://media/1");
        Uri link = Uri.parse("https://127.0.0.1/a.gif");
        InputContentInfo info = new InputContentInfo(uri, new ClipDescription("cat", new String[]{"image/gif"}), link);
        info.setUriToken((IInputContentUriToken) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IInputContentUriToken.class}, (p, m, a) -> {
                    if (takeAll[1]) throw new RemoteException();
                    return null;
                }));
        Bundle opts = new Bundle();
        // With flag 1, a read-permission grant, the token is asked for permission. The receiver
        // consumes everything, so the wrapped connection is never called and the extras bundle
        // stays empty.
        assertTrue(connection.commitContent(info, 1, opts));
        assertEquals(0, fallbacks[0]);
        assertEquals(uri, got[0].getClip().getItemAt(0).getUri());
        assertEquals("cat", got[0].getClip().getDescription().getLabel());
        assertEquals(link, got[0].getLinkUri());
        assertSame(info, got[0].getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        assertTrue(opts.isEmpty());

        // The receiver now hands the payload back, so commitContent falls through to the wrapped
        // connection once.
        takeAll[0] = false;
        assertTrue(connection.commitContent(info, 0, null));
        assertEquals(1, fallbacks[0]);

        got[0] = null;
        // With a grant flag and a throwing token the receiver is never reached, and the call goes
        // to the fallback, making two fallback calls in all.
        takeAll[1] = true;
        connection.commitContent(info, 1, null);
        assertNull(got[0]);
        assertEquals(2, fallbacks[0]);
    }

    @Test
    public void storeRows() {
        MatrixCursor rows = new MatrixCursor(new String[]{"id", "k", "v"});
        rows.addRow(new Object[]{1L, "a", "x"});
        rows.addRow(new Object[]{2L, "b", "y"});
        // Id 1 appears twice, so kind 4 must collect both of its pairs into one set.
        rows.addRow(new Object[]{1L, "c", "z"});
        Map<Long, Set<EventStore.KeyValue>> map = new HashMap<>();
        assertNull(new MultiCallback(map, 4).apply(rows));
        Set<String> pairs = new HashSet<>();
        for (EventStore.KeyValue kv : map.get(1L)) pairs.add(kv.key + kv.value);
        assertEquals(new HashSet<>(Arrays.asList("ax", "cz")), pairs);
        assertEquals("b", map.get(2L).iterator().next().key);

        EventStore store = new EventStore();
        // The first apply leaves the cursor past the last row; rewinding lets kind 5 read all
        // three rows again.
        rows.moveToPosition(-1);
        new MultiCallback(store, 5).apply(rows);
        // Kind 5 records one drop for each row in cursor order, so the third entry is the last
        // row.
        assertEquals(3, store.dropped.size());
        DropInfo last = store.dropped.get(2);
        assertEquals(1, last.eventId);
        assertEquals("c", last.value);
        assertEquals(DropInfo.Reason.MAX_RETRIES_REACHED, last.reason);
    }

    @Test
    public void taskContinuations() throws Exception {
        File file = File.createTempFile("report", ".cls");
        MultiCallback send = new MultiCallback(null, 20);
        // Kind 20 returns true for a sent report and deletes its file; a failed task yields false.
        assertEquals(true, send.then(Tasks.forResult(new QueuedReport("r1", file))));
        assertFalse(file.exists());
        assertEquals(false, send.then(Tasks.forException(new IOException())));

        CountDownLatch latch = new CountDownLatch(2);
        // On failure, kind 21 counts the latch down once, from 2 to 1.
        new MultiCallback(latch, 21).then(Tasks.forException(new IOException()));
        assertEquals(1, latch.getCount());

        TaskCompletionSource ok = new TaskCompletionSource();
        new MultiCallback(ok, 0).then(Tasks.forResult("x"));
        // The second result is ignored rather than thrown, and the source keeps the first one, x.
        new MultiCallback(ok, 0).then(Tasks.forResult("y"));
        assertEquals("x", ok.getTask().getResult());
        TaskCompletionSource bad = new TaskCompletionSource();
        Exception e = new IOException();
        new MultiCallback(bad, 0).then(Tasks.forException(e));
        assertSame(e, bad.getTask().getException());
    }

    @Test
    public void playerEvents() {
        List<Object> seen = new ArrayList<>();
        List<Object> expected = new ArrayList<>();
        PlayerCore.Callback callback = (PlayerCore.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PlayerCore.Callback.class}, (p, m, a) -> seen.add(m.getName() + a[0].hashCode()) ? null : null);
        Object[] targets = {new PlaybackSnapshot(), new TrackSet(), new MetadataBundle(), new OutputDevice(), new CueSet(), new FrameSize()};
        String[] names = {"onSnapshot", "onTrackSet", "onMetadataBundle", "onOutputDevice", "onCueSet", "onFrameSize"};
        for (int i = 0; i < 6; i++) {
            // Kinds 7 through 12 each forward their target to the method at the same index in
            // names.
            new MultiCallback(targets[i], 7 + i).onResult(callback);
            expected.add(names[i] + targets[i].hashCode());
        }
        assertEquals(expected, seen);
    }

    @Test
    public void singleCalls() {
        MultiCallback seek = new MultiCallback(new StreamInfo(44100, 441000), 0);
        // The assertions fix the mapping: 1000000 gives 44100, 20000000 clamps to 440999 (one less
        // than 441000), and a negative time clamps to 0.
        assertEquals(44100, seek.adjustTimeUs(1000000));
        assertEquals(440999, seek.adjustTimeUs(20000000));
        assertEquals(0, seek.adjustTimeUs(-1000000));

        Exception error = new IllegalStateException();
        Exception[] got = new Exception[1];
        new MultiCallback(error, 0).accept((DrmEvents.Listener) ex -> got[0] = ex);
        assertSame(error, got[0]);

        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Kind 0 around a provider returns that provider's database instance itself.
        assertSame(db, new MultiCallback((DatabaseProvider) () -> db, 0).compute());

        MultiCallback match = new MultiCallback(new TrackFormat("video/avc"), 0);
        // matchResult gives 1 for a match, 0 for a miss and -1 when the entry throws
        // QueryException.
        assertEquals(1, match.matchResult((CodecEntry) f -> f.sampleMimeType.equals("video/avc")));
        assertEquals(0, match.matchResult((CodecEntry) f -> f.sampleMimeType.equals("video/hevc")));
        assertEquals(-1, match.matchResult((CodecEntry) f -> {
            throw new CodecSelector.QueryException(null);
        }));

        FrameReleaseTimer timer = new FrameReleaseTimer();
        Display display = ShadowDisplay.getDefaultDisplay();
        shadowOf(display).setRefreshRate(60f);
        new MultiCallback(timer, 0).updateRefreshRate(display);
        // At 60 Hz the period is 1000000000 / 60 = 16666666 ns, and the offset is 80% of it,
        // 13333332.8 truncated to 13333332.
        assertEquals(16666666, timer.vsyncDurationNs);
        assertEquals(13333332, timer.vsyncOffsetNs);
        // A null display sets both fields to the same value, Long.MIN_VALUE + 1.
        new MultiCallback(timer, 0).updateRefreshRate(null);
        assertEquals(Long.MIN_VALUE + 1, timer.vsyncDurationNs);
        assertEquals(Long.MIN_VALUE + 1, timer.vsyncOffsetNs);

        NativeComponentHolder holder = new NativeComponentHolder();
        NativeComponent component = new NativeComponent() {};
        new MultiCallback(holder, 0).onCrashlyticsReady(() -> component);
        // The holder ends up with the component returned by the supplier passed to
        // onCrashlyticsReady.
        assertSame(component, holder.component.get());
    }

    @Test
    public void toList() {
        // An empty iterable yields the shared EMPTY list instead of a new one.
        assertSame(EmptyLists.EMPTY, IterableUtilsKt.toList(Collections::emptyIterator));
        List one = IterableUtilsKt.toList(() -> Arrays.asList("a").iterator());
        assertEquals(Arrays.asList("a"), one);
        // A single element gives an immutable list, while three give a plain ArrayList.
        assertThrows(UnsupportedOperationException.class, () -> one.add("b"));
        List more = IterableUtilsKt.toList(() -> Arrays.asList("a", "b", "c").iterator());
        assertEquals(ArrayList.class, more.getClass());
        assertEquals(Arrays.asList("a", "b", "c"), more);
    }
}
