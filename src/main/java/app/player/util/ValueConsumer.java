/*
 * A single-method callback that is handed one object to act on.
 */
package app.player.util;

public interface ValueConsumer {

    void accept(Object target);
}
