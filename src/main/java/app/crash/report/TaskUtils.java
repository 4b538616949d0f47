package app.crash.report;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskUtils {

    /** Runs crash-report task continuations. */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
