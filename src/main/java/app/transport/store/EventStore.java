package app.transport.store;

import app.transport.model.DropInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores events to send; records the events it drops.
 */
public final class EventStore {

    public final List<DropInfo> dropped = new ArrayList<>();

    public void recordDroppedEvent(int eventId, DropInfo.Reason reason, String value) {
        dropped.add(new DropInfo(eventId, reason, value));
    }

    /** A key/value pair attached to an event. */
    public static final class KeyValue {

        public final String key;
        public final String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /** Reads rows from a cursor. */
    public interface CursorFunction {

        Object apply(Object cursor);
    }
}
