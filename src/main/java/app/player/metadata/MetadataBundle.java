package app.player.metadata;

/**
 * Metadata read from the stream, passed to PlayerCore.Callback.onMetadataBundle.
 */
public final class MetadataBundle {
}
