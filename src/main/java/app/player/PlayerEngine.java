package app.player;

/**
 * The player's engine.
 */
public final class PlayerEngine {

    /** Sequence number of the engine's current state. */
    public static int sequence;
}
