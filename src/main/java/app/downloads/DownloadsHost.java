package app.downloads;

/**
 * The page that holds a DownloadsPanel.
 */
public interface DownloadsHost {
    /** Called after the panel's list was cleared. */
    void onCleared();
}
