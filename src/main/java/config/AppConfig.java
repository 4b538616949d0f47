package config;

import android.os.Build;

/** App-wide settings shared by the screens. */
public final class AppConfig {

    /** Sent with the player's HTTP requests: a mobile browser's user agent. */
    public static String userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE
            + "; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";
}
