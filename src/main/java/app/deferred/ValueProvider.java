/*
 * Supplies one value, typed as Object, each time get() is called.
 */
package app.deferred;

public interface ValueProvider {

    Object get();
}
