package app.deferred;

/**
 * A value that becomes available later.
 */
public interface DeferredValue {

    interface Handler {

        void onCrashlyticsReady(ValueProvider provider);
    }
}
