/*
 * Packs many unrelated single-method callbacks into one class. target holds the object a callback
 * acts on and is cast to whatever type the invoked method needs, while kind picks the branch in
 * methods that serve more than one role. Player callbacks hand a value to a listener, store
 * callbacks walk a database cursor, task continuations handle a finished Task, and insertContent
 * serves ContentCommitConnection. Each instance needs a kind and target that match the interface
 * it is used through, or the casts throw ClassCastException.
 */
package app.input;

import android.content.ClipData;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import app.content.ContentPayload;
import app.content.ContentReceivers;
import app.crash.component.NativeComponent;
import app.crash.component.NativeComponentHolder;
import app.crash.report.QueuedReport;
import app.deferred.DeferredValue;
import app.deferred.ValueProvider;
import app.logging.Logger;
import app.player.OutputDevice;
import app.player.PlaybackSnapshot;
import app.player.PlaybackThread;
import app.player.PlayerCore;
import app.player.TrackFormat;
import app.player.codec.CodecEntry;
import app.player.codec.CodecSelector;
import app.player.drm.DrmEvents;
import app.player.metadata.MetadataBundle;
import app.player.seek.SearchSeeker;
import app.player.seek.StreamInfo;
import app.player.source.SourceLoader;
import app.player.text.CueSet;
import app.player.tracks.TrackSet;
import app.player.util.ListenerList;
import app.player.util.PlayerLog;
import app.player.util.PlayerUtils;
import app.player.util.ValueConsumer;
import app.player.video.FrameReleaseTimer;
import app.player.video.FrameSize;
import app.transport.model.DropInfo;
import app.transport.store.DatabaseProvider;
import app.transport.store.EventStore;
import app.transport.sync.SyncGuard;

import com.google.android.exoplayer2.C;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public final class MultiCallback implements CommitContentListener, SyncGuard.Section, EventStore.CursorFunction, PlaybackThread.Listener, ListenerList.Event, ValueConsumer, SearchSeeker.TimeConverter, CodecSelector.Scorer, SourceLoader.Callback, com.google.android.exoplayer2.source.rtsp.b_2.a_2, FrameReleaseTimer.DisplayWatcher.Listener, DeferredValue.Handler, Continuation {

    /**
     * Chooses the branch in apply, then and onResult; the other methods read only target. The
     * handled values are 4 in apply, 20 and 21 in then, and 7 to 11 in onResult. Any other value
     * takes that method's default branch.
     */
    public final int kind;
    public final Object target;

    public MultiCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final long adjustTimeUs(long timeUs) {
        // Converts microseconds to a sample index and clamps it to 0 through totalSamples - 1. For
        // example, 2,000,000 us at 44100 Hz gives 88,200, and a negative time gives 0.
        StreamInfo streamInfo = (StreamInfo) target;
        return PlayerUtils.clamp((timeUs * streamInfo.sampleRate) / 1000000, 0, streamInfo.totalSamples - 1);
    }

    @Override
    public final void accept(Object target) {
        // Here target holds the exception and the argument is the listener, the reverse of the
        // other methods.
        Exception exception = (Exception) this.target;
        ((DrmEvents.Listener) target).onDrmError(exception);
    }

    @Override
    public final Object compute() {
        return ((DatabaseProvider) target).getDatabase();
    }

    @Override
    public final int matchResult(Object o) {
        TrackFormat format = (TrackFormat) target;
        CodecEntry codec = (CodecEntry) o;
        // Returns 1 when the codec supports the format, 0 when it does not, and -1 when the
        // support query throws, so a failed query is distinct from a plain no.
        try {
            if (codec.supports(format)) {
                return 1;
            } else {
                return 0;
            }
        } catch (CodecSelector.QueryException e) {
            return -1;
        }
    }

    /**
     * At 60 Hz, vsync is 16,666,666 ns and the offset is 80% of that, 13,333,332 ns. With no
     * display, both fields are unset.
     */
    public final void updateRefreshRate(Display display) {
        FrameReleaseTimer releaseHelper = (FrameReleaseTimer) target;
        long vsyncOffsetNs;
        long vsyncDurationNs;
        if (display != null) {
            double defaultRefreshRate = display.getRefreshRate();
            vsyncDurationNs = (long) (1e9 / defaultRefreshRate);
            vsyncOffsetNs = (vsyncDurationNs * 80L) / 100L;
        } else {
            PlayerLog.warn("VideoFrameReleaseHelper", "Unable to query display refresh rate");
            vsyncDurationNs = C.TIME_UNSET;
            vsyncOffsetNs = C.TIME_UNSET;
        }
        releaseHelper.vsyncDurationNs = vsyncDurationNs;
        releaseHelper.vsyncOffsetNs = vsyncOffsetNs;
    }

    @Override
    public final void onCrashlyticsReady(ValueProvider provider) {
        NativeComponentHolder holder = (NativeComponentHolder) target;
        // The debug line is written only when that tag is loggable at debug level, but the
        // component is set either way.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null);
        }
        holder.component.set((NativeComponent) provider.get());
    }

    @Override
    public final Object apply(Object o) {
        Map map;
        Cursor events;

        // Both branches read the cursor from its current position to the end and return null;
        // their results go into target.
        switch (kind) {
            case 4:
                map = (Map) target;
                Cursor attachments = (Cursor) o;

                // Groups rows by the id in column 0. The first row for an id creates its set, and
                // every row adds a key-value pair built from columns 1 and 2.
                while (attachments.moveToNext()) {
                    final long entityId = attachments.getLong(0);
                    Set attachmentsForEntity = (Set) map.get(entityId);
                    if (attachmentsForEntity == null) {
                        attachmentsForEntity = new HashSet();
                        map.put(entityId, attachmentsForEntity);
                    }
                    attachmentsForEntity.add(new EventStore.KeyValue(attachments.getString(1), attachments.getString(2)));
                }
                return null;
            default:
                EventStore store = (EventStore) target;
                events = (Cursor) o;
                while (events.moveToNext()) {
                    int eventId = events.getInt(0);
                    String value = events.getString(1);
                    // Each row is recorded as dropped for reaching max retries, using the int in
                    // column 0 and the string in column 1.
                    store.recordDroppedEvent(eventId, DropInfo.Reason.MAX_RETRIES_REACHED, value);
                }
                return null;
        }
    }

    @Override
    public final Object then(Task task) {
        // The returned value becomes the continuation task's result: a Boolean for kind 20 and
        // null otherwise.
        switch (kind) {
            case 20:
                boolean success;
                if (task.isSuccessful()) {
                    QueuedReport report = (QueuedReport) task.getResult();
                    Logger logger = Logger.instance;
                    logger.debug("Crashlytics report successfully enqueued to DataTransport: " + report.getId());
                    File reportFile = report.getFile();
                    // A failed delete is only logged, and the result is still true.
                    if (reportFile.delete()) {
                        logger.debug("Deleted report file: " + reportFile.getPath());
                    } else {
                        logger.warn("Crashlytics could not delete report file: " + reportFile.getPath(), null);
                    }
                    success = true;
                } else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
                    success = false;
                }

                return success;
            case 21:
                CountDownLatch latch = (CountDownLatch) target;
                // Counts down whether the task succeeded or failed, so a waiting thread is
                // released either way.
                latch.countDown();
                return null;
            default:
                TaskCompletionSource source = (TaskCompletionSource) target;
                if (task.isSuccessful()) {
                    source.trySetResult(task.getResult());
                } else {
                    Exception exception = task.getException();
                    // A failed task must carry an exception; if it is null, this throws
                    // NullPointerException.
                    Objects.requireNonNull(exception);
                    source.trySetException(exception);
                }
                return null;
        }
    }

    @Override
    public final void onResult(Object o) {
        // Each branch hands target to the callback o through the method that matches its type.
        // Kinds 7 to 11 handle a snapshot, track set, metadata, output device or cues, and any
        // other kind treats target as a frame size.
        switch (kind) {
            case 7:
                PlaybackSnapshot snapshot = (PlaybackSnapshot) target;
                PlayerCore.Callback listener = (PlayerCore.Callback) o;
                listener.onSnapshot(snapshot);
                break;
            case 8:
                TrackSet trackSet = (TrackSet) target;
                PlayerCore.Callback listener0 = (PlayerCore.Callback) o;
                listener0.onTrackSet(trackSet);
                break;
            case 9:
                MetadataBundle metadata = (MetadataBundle) target;
                ((PlayerCore.Callback) o).onMetadataBundle(metadata);
                break;
            case 10:
                OutputDevice device = (OutputDevice) target;
                ((PlayerCore.Callback) o).onOutputDevice(device);
                break;
            case 11:
                CueSet cues = (CueSet) target;
                ((PlayerCore.Callback) o).onCueSet(cues);
                break;
            default:
                FrameSize size = (FrameSize) target;
                ((PlayerCore.Callback) o).onFrameSize(size);
                break;
        }
    }

    /**
     * Wraps input-method content as a ClipData payload for the view in target. It returns true
     * only when performReceiveContent returns null.
     */
    public final boolean insertContent(CommittedContent content, int flags, Bundle bundle) {
        View view = (View) this.target;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // flag 1: the IME asks for read permission on the content URI
            if ((flags & 1) != 0) {
                try {
                    content.impl.requestPermission();
                } catch (Exception e) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                    // If the permission request fails, nothing is inserted, and false makes
                    // ContentCommitConnection fall back to the wrapped connection.
                    return false;
                }
                InputContentInfo inputContentInfo = (InputContentInfo) content.impl.unwrap();
                // The caller's bundle is copied rather than modified, or a new one is made when
                // none was given, before the content info is added.
                if (bundle == null) {
                    bundle = new Bundle();
                } else {
                    bundle = new Bundle(bundle);
                }
                bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
            }
        }
        ClipData clip = new ClipData(content.impl.getDescription(), new ClipData.Item(content.impl.getContentUri()));
        ContentPayload.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The builder is picked by platform level, API 31 and up or older; both receive the
            // same clip and source value 2.
            builder = new ContentPayload.Api31Builder(clip, 2);
        } else {
            builder = new ContentPayload.LegacyBuilder(clip, 2);
        }
        builder.setLinkUri(content.impl.getLinkUri());
        // The bundle holds the content info only when permission was requested above; otherwise it
        // is the caller's bundle, which may be null.
        builder.setExtras(bundle);
        return ContentReceivers.performReceiveContent(view, builder.build()) == null;
    }
}
