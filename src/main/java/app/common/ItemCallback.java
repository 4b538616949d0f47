package app.common;

/**
 * Callback a DynamicGridHandler may be given; the files never call it.
 */
public interface ItemCallback {
}
