package app.crash.component;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the native component; empty until it becomes available.
 */
public final class NativeComponentHolder {

    public final AtomicReference<NativeComponent> component = new AtomicReference<>();
}
