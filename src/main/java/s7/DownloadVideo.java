package s7;

import java.io.Serializable;

/**
 * A queued or completed download, saved with the download stores. size is a decimal byte count,
 * or a quality label such as "720p" for a chunked (HLS) download; type is the file extension.
 */
public final class DownloadVideo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String type;
    public String size;
    public String link;
    public String page;
    public boolean chunked;

    public DownloadVideo(String name, String type, String size, String link, String page, boolean chunked) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.link = link;
        this.page = page;
        this.chunked = chunked;
    }
}
