/*
 * Empties a directory tree, going depth first so File.delete only sees empty directories.
 */
package cleanup;

import java.io.File;

public final class FileUtil {

    /**
     * Deletes everything inside dir, recursively; dir itself stays.
     */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        // A null listing, such as for a plain file, leaves nothing to do.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDir(child);
            }
            child.delete();
        }
    }
}
