/*
 * Robolectric tests of the video player activity. They drive it through an intent that carries a
 * media location and a title, then through clicks, raw touch events and lifecycle steps. Clips
 * come from clip and are either written to the cache directory or served by LocalServer. until
 * advances the main looper while real time passes, so the player's own threads can make progress.
 * Vertical moves at x=20 change brightness, vertical moves at x=300 change volume, and horizontal
 * moves seek.
 */
package com.soltatro.camperff;

import static android.media.AudioManager.STREAM_MUSIC;
import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.soltatro.camperff.activity.ActivityExoPlayer;

import config.AppConfig;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** u-law WAV clips: Robolectric has no decoder, so the player skips the track and runs on its clock. */
@RunWith(RobolectricTestRunner.class)
public class ActivityExoPlayerTest {

    /**
     * Builds a mono 8000 Hz, 8-bit WAV whose data chunk holds 8000 zero bytes per second, so the
     * header sizes give exactly that many seconds; for example, clip(60) is 44 + 480000 bytes.
     */
    static byte[] clip(int seconds) {
        ByteBuffer b = ByteBuffer.allocate(44 + 8000 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in little-endian order: RIFF size (36 + data length), a 16-byte fmt chunk,
        // format tag, one channel, sample rate 8000, byte rate 8000, block align 1, 8 bits per
        // sample, then the data chunk length.
        b.put("RIFF".getBytes()).putInt(36 + 8000 * seconds).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 7)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(8000 * seconds);
        return b.array();
    }

    /**
     * Polls for up to 200 rounds. Each round sleeps 5 ms of real time for background threads and
     * advances the paused main looper by 50 ms, so the condition gets about 10 s of looper time
     * before the final assertion fails.
     */
    static void until(BooleanSupplier done) throws Exception {
        for (int k = 0; k < 200 && !done.getAsBoolean(); k++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A null uri means a 60 s local clip, and the seek and time-text checks rely on that length.
     * setup() runs create, start and resume, so the player exists when this returns.
     */
    static ActivityController<ActivityExoPlayer> start(String uri) throws Exception {
        if (uri == null) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.wav");
            Files.write(file.toPath(), clip(60));
            uri = file.getPath();
        }
        // keyplay carries the media location and name_link the header title that the first test
        // checks.
        Intent intent = new Intent().putExtra("keyplay", uri).putExtra("name_link", "Clip");
        return Robolectric.buildActivity(ActivityExoPlayer.class, intent).setup();
    }

    /**
     * Returns only after playback has begun, so positions and controls act on a running player.
     */
    static ActivityExoPlayer playing() throws Exception {
        ActivityExoPlayer a = start(null).get();
        until(() -> a.player.isPlaying());
        return a;
    }

    static void click(ActivityExoPlayer a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Down time and event time are both 0, so every gesture is built from separate DOWN, MOVE and
     * UP calls; the result is the view's handled flag.
     */
    static boolean touch(ActivityExoPlayer a, int action, float x, float y) {
        return a.playerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void playsAndClosesAtTheEndOrOnBack() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The gate holds back the server's response, keeping the player in buffering with the
            // spinner visible until countDown releases it.
            server.gate = new CountDownLatch(1);
            ActivityExoPlayer a = start(server.put("/v.wav", "audio/wav", clip(3))).get();
            assertEquals("Clip", a.headerText.getText().toString());
            assertEquals(Player.STATE_BUFFERING, a.player.getPlaybackState());
            assertEquals(View.VISIBLE, a.loadingProgress.getVisibility());
            server.gate.countDown();
            until(() -> a.player.isPlaying());
            assertEquals(View.GONE, a.loadingProgress.getVisibility());
            // The media request must carry the app's configured user agent.
            assertEquals(AppConfig.userAgent, server.userAgent);
            // Kept so the player's state can still be read after the activity drops its reference.
            Player player = a.player;
            // When the 3 s clip ends, the activity finishes on its own, releases the player to
            // idle and clears the field.
            until(a::isFinishing);
            assertNull(a.player);
            assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        }
        ActivityExoPlayer a = playing();
        a.onBackPressed();
        assertNull(a.player);
        assertTrue(a.isFinishing());

        // Started without extras, no player is created; a swipe must neither crash nor close the
        // screen, and back still finishes.
        a = Robolectric.buildActivity(ActivityExoPlayer.class).setup().get();
        assertNull(a.player);
        touch(a, ACTION_DOWN, 10, 150);
        touch(a, ACTION_MOVE, 300, 150);
        touch(a, ACTION_UP, 300, 150);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void controls() throws Exception {
        ActivityExoPlayer a = playing();
        // Pausing first keeps the position fixed, so fast-forward moves it by exactly 10000 ms.
        click(a, R.id.exo_play_pause);
        long position = a.player.getCurrentPosition();
        click(a, R.id.exo_ffwd);
        assertEquals(position + 10000, a.player.getCurrentPosition());

        // Each header tap toggles the controller, so two taps bring back the starting visibility,
        // whatever it was.
        boolean shown = a.playerView.isControllerFullyVisible();
        click(a, R.id.layout_header_view);
        until(() -> a.playerView.isControllerFullyVisible() != shown);
        click(a, R.id.layout_header_view);
        until(() -> a.playerView.isControllerFullyVisible() == shown);

        // Each click of the full button flips between landscape and portrait.
        click(a, R.id.full);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        click(a, R.id.full);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void swipesSetVolumeBrightnessAndSeek() throws Exception {
        ActivityExoPlayer a = playing();
        // Paused so that the seek check below compares against a fixed starting position.
        click(a, R.id.exo_play_pause);
        a.audioManager.setStreamVolume(STREAM_MUSIC, 2, 0);
        // An upward move of 150 px at x=300 raises the music volume above 2 and shows the volume
        // dialog with a whole percent; for example, 7 of a maximum of 15 shows 46%.
        touch(a, ACTION_DOWN, 300, 300);
        touch(a, ACTION_MOVE, 300, 150);
        int volume = a.audioManager.getStreamVolume(STREAM_MUSIC);
        assertTrue(volume > 2);
        assertTrue(a.volumeDialog.isShowing());
        assertEquals(volume * 100 / a.maxVolume + "%", a.volumeText.getText().toString());
        touch(a, ACTION_UP, 300, 150);
        assertFalse(a.volumeDialog.isShowing());

        // At x=20 vertical moves change window brightness; the later downward move of 50 px leaves
        // it lower than after the upward move.
        touch(a, ACTION_DOWN, 20, 300);
        touch(a, ACTION_MOVE, 20, 150);
        float brightness = a.getWindow().getAttributes().screenBrightness;
        touch(a, ACTION_MOVE, 20, 200);
        touch(a, ACTION_UP, 20, 200);
        assertTrue(brightness > a.getWindow().getAttributes().screenBrightness);

        long position = a.player.getCurrentPosition();
        // A horizontal move of a quarter of the view width from x=10 moves 30 s on the 60 s clip.
        // The dialog shows target and duration, and the seek is applied on UP.
        int quarter = a.playerView.getWidth() / 4;
        touch(a, ACTION_DOWN, 10, 150);
        touch(a, ACTION_MOVE, 10 + quarter, 150);
        assertTrue(a.seekDialog.isShowing());
        assertEquals("00:30 / 01:00", a.seekText.getText().toString());
        touch(a, ACTION_UP, 10 + quarter, 150);
        assertFalse(a.seekDialog.isShowing());
        assertEquals(position + 30000, a.player.getCurrentPosition());
    }

    @Test
    public void stoppingPausesAndStartingResumesThreeSecondsEarlier() throws Exception {
        ActivityController<ActivityExoPlayer> controller = start(null);
        ActivityExoPlayer a = controller.get();
        until(() -> a.player.isPlaying());
        // Fast-forwarding to 10 s leaves room for the 3 s step back on restart.
        click(a, R.id.exo_ffwd);
        until(() -> a.player.isPlaying());
        // Stopping while playing pauses the player and remembers to resume.
        controller.pause().stop();
        assertFalse(a.player.getPlayWhenReady());
        assertTrue(a.resumeOnStart);
        long position = a.player.getCurrentPosition();
        // Restart resumes play and rewinds by 3000 ms.
        controller.restart();
        assertTrue(a.player.getPlayWhenReady());
        assertEquals(position - 3000, a.player.getCurrentPosition());

        // After a user pause, stop and restart leave playback paused and clear the resume flag;
        // destroy then releases the player.
        click(a, R.id.exo_play_pause);
        controller.stop().restart();
        assertFalse(a.resumeOnStart);
        assertFalse(a.player.getPlayWhenReady());
        controller.destroy();
        assertNull(a.player);
    }

    @Test
    public void gestureLimits() throws Exception {
        ActivityExoPlayer a = playing();
        click(a, R.id.exo_play_pause);
        int max = a.audioManager.getStreamMaxVolume(STREAM_MUSIC);
        // A 3 px diagonal move stays under the gesture threshold, so neither dialog is created.
        touch(a, ACTION_DOWN, 300, 300);
        touch(a, ACTION_MOVE, 303, 297);
        assertNull(a.volumeDialog);
        assertNull(a.seekDialog);
        // Moves far past the view edges clamp the volume to the stream maximum and to 0.
        touch(a, ACTION_MOVE, 300, -2000);
        assertEquals(max, a.audioManager.getStreamVolume(STREAM_MUSIC));
        assertEquals("100%", a.volumeText.getText().toString());
        touch(a, ACTION_MOVE, 300, 3000);
        assertEquals(0, a.audioManager.getStreamVolume(STREAM_MUSIC));
        assertEquals("0%", a.volumeText.getText().toString());
        touch(a, ACTION_UP, 300, 3000);

        // Brightness clamps at 1 at the top and at a floor of 0.01 rather than 0.
        touch(a, ACTION_DOWN, 20, 300);
        touch(a, ACTION_MOVE, 20, -2000);
        assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0);
        touch(a, ACTION_MOVE, 20, 3000);
        assertEquals(0.01f, a.getWindow().getAttributes().screenBrightness, 0);
        touch(a, ACTION_UP, 20, 3000);

        // Seeking left past the start clamps to 0, and seeking right past the end shows the full
        // duration. ACTION_CANCEL hides the dialog without moving the position.
        touch(a, ACTION_DOWN, 300, 150);
        touch(a, ACTION_MOVE, 0, 150);
        touch(a, ACTION_UP, 0, 150);
        assertEquals(0, a.player.getCurrentPosition());
        touch(a, ACTION_DOWN, 0, 150);
        touch(a, ACTION_MOVE, 300, 150);
        assertEquals("01:00 / 01:00", a.seekText.getText().toString());
        touch(a, ACTION_CANCEL, 300, 150);
        assertFalse(a.seekDialog.isShowing());
        assertEquals(0, a.player.getCurrentPosition());
    }
}
