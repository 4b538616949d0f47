package app.view;

/**
 * One page on the home grid: its place, title, address and the file name of its picture in the
 * app's private files.
 */
public final class HomeItem {

    public int ordinal;
    public String title;
    public String url;
    public String filename;

    public HomeItem(int ordinal, String title, String url, String filename) {
        this.ordinal = ordinal;
        this.title = title;
        this.url = url;
        this.filename = filename;
    }
}
