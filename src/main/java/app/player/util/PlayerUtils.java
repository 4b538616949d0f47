package app.player.util;

public final class PlayerUtils {

    /** The value, kept within min and max. */
    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }
}
