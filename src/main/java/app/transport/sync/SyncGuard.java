package app.transport.sync;

/**
 * Runs sections of work one at a time.
 */
public interface SyncGuard {

    interface Section {

        Object compute();
    }
}
