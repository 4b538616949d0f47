package app.player.util;

/**
 * Listeners that are each sent an event.
 */
public interface ListenerList {

    /** An event sent to one listener at a time. */
    interface Event {

        void onResult(Object listener);
    }
}
