package app.player.tracks;

/**
 * The tracks of the current item, passed to PlayerCore.Callback.onTrackSet.
 */
public final class TrackSet {
}
