package app.crash.report;

import java.io.File;

/**
 * A crash report queued for sending, with the file it was stored in.
 */
public final class QueuedReport {

    public final String id;
    public final File file;

    public QueuedReport(String id, File file) {
        this.id = id;
        this.file = file;
    }

    public String getId() {
        return id;
    }

    public File getFile() {
        return file;
    }
}
