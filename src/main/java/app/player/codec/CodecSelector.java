package app.player.codec;

/**
 * Picks a decoder for a track.
 */
public final class CodecSelector {

    /** Reading a codec's capabilities failed. */
    public static final class QueryException extends Exception {

        public QueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }

    /** Scores a codec: higher is a better match. */
    public interface Scorer {

        int matchResult(Object o);
    }
}
