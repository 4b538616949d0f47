package app.player;

/**
 * The thread the player runs on.
 */
public interface PlaybackThread {

    interface Listener {
    }
}
