package app.player;

/**
 * The player's state at one moment, passed to PlayerCore.Callback.onSnapshot.
 */
public final class PlaybackSnapshot {
}
