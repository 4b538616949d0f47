package app.player.codec;

import java.util.regex.Pattern;

/**
 * Picks a decoder for a track.
 */
public final class CodecSelector {

    /** A codec profile number, optionally after one non-digit. */
    public static final Pattern pattern = Pattern.compile("^\\D?(\\d+)$");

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
