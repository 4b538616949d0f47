package app.transport.format;

/**
 * How an event's payload is encoded, by name (e.g. "proto").
 */
public final class Encoding {

    public final String name;

    public Encoding(String name) {
        this.name = name;
    }
}
