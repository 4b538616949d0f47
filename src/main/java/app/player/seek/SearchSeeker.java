package app.player.seek;

/**
 * Seeks by searching the stream.
 */
public interface SearchSeeker {

    /** Converts a time to the unit the stream is searched in. */
    interface TimeConverter {

        long adjustTimeUs(long timeUs);
    }
}
