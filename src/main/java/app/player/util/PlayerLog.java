/*
 * Writes warning lines to the Android log under the caller's tag.
 */
package app.player.util;

import android.util.Log;

public final class PlayerLog {

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
