package app.transport.format;

/**
 * How an event's payload is encoded.
 */
public final class Encoding {
}
