package app.player.video;

import android.view.Display;

/**
 * Times video frame releases to the display's vsync.
 */
public final class FrameReleaseTimer {

    public long vsyncDurationNs;
    public long vsyncOffsetNs;

    /** Watches the display for refresh-rate changes. */
    public interface DisplayWatcher {

        interface Listener {

            void updateRefreshRate(Display display);
        }
    }
}
