package app.database;

/**
 * One row of BOOKMARKS or HISTORY: a page's title and address and when it was recorded.
 */
public final class Bookmark {

    public final String title;
    public final String url;
    public final long time;

    public Bookmark(String title, String url, long time) {
        this.title = title;
        this.url = url;
        this.time = time;
    }
}
