package app.player.source;

/**
 * Loads media sources.
 */
public interface SourceLoader {

    interface Callback {
    }
}
