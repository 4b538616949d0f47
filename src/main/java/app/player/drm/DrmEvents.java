package app.player.drm;

/**
 * DRM session events.
 */
public interface DrmEvents {

    interface Listener {

        void onDrmError(Exception exception);
    }
}
