package app.player.video;

/**
 * The size of the video frames, passed to PlayerCore.Callback.onFrameSize.
 */
public final class FrameSize {
}
