package app.player.text;

/**
 * Subtitle cues to show, passed to PlayerCore.Callback.onCueSet.
 */
public final class CueSet {
}
