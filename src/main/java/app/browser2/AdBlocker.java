/*
 * Loads the ad host list and the whitelist from raw resources into static sets the first time an
 * instance is built, and answers per address whether its host is listed. isAd and isWhitelisted
 * read those static sets, so an instance must have been constructed before either is called.
 */
package app.browser2;

import android.content.Context;
import android.net.Uri;

import com.soltatro.camperff.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * The shipped lists: ad hosts (res/raw/hosts) and the sites where nothing is blocked
 * (res/raw/whitelist), one host a line. Both are read once per process.
 */
public final class AdBlocker {

    public static Set<String> hosts;
    public static Set<String> whitelist;

    public AdBlocker(Context context) {
        // Locking on the class means two instances created at once read the files only once.
        synchronized (AdBlocker.class) {
            if (hosts == null) {
                hosts = read(context, R.raw.hosts);
                whitelist = read(context, R.raw.whitelist);
            }
        }
    }

    private static Set<String> read(Context context, int id) {
        Set<String> set = new HashSet<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(id)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Each remaining line is taken whole as one host; blank lines and lines beginning
                // with "#" are skipped.
                if (!line.isEmpty() && !line.startsWith("#")) set.add(line);
            }
        } catch (IOException ignored) {
        }
        return set;
    }

    public boolean isAd(String url) {
        return hosts.contains(Uri.parse(url).getHost());
    }

    public boolean isWhitelisted(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && whitelist.contains(host.startsWith("www.") ? host.substring(4) : host);
    }
}
