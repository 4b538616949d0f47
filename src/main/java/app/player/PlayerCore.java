/*
 * Declares the player's event callback, with one method per kind of update: snapshot, tracks,
 * metadata, output device, cues and frame size.
 */
package app.player;

import app.player.metadata.MetadataBundle;
import app.player.text.CueSet;
import app.player.tracks.TrackSet;
import app.player.video.FrameSize;

/**
 * The player.
 */
public interface PlayerCore {

    /** Told of the player's events. */
    interface Callback {

        void onSnapshot(PlaybackSnapshot snapshot);

        void onTrackSet(TrackSet trackSet);

        void onMetadataBundle(MetadataBundle metadata);

        void onOutputDevice(OutputDevice device);

        void onCueSet(CueSet cues);

        void onFrameSize(FrameSize size);
    }
}
