/*
 * Records one event the store discarded: its id, the reason (the only reason is reaching the retry
 * limit) and an attached string.
 */
package app.transport.model;

/**
 * An event the store dropped, and why.
 */
public final class DropInfo {

    public enum Reason {
        MAX_RETRIES_REACHED
    }

    public final int eventId;
    public final Reason reason;
    public final String value;

    public DropInfo(int eventId, Reason reason, String value) {
        this.eventId = eventId;
        this.reason = reason;
        this.value = value;
    }
}
