package app.player;

/**
 * The device the player outputs to, passed to PlayerCore.Callback.onOutputDevice.
 */
public final class OutputDevice {
}
