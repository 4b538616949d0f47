package app.player.codec;

import app.player.TrackFormat;

/**
 * A decoder the device offers.
 */
public interface CodecEntry {

    /** Whether the codec can decode the format; throws when its capabilities cannot be read. */
    boolean supports(TrackFormat format) throws CodecSelector.QueryException;
}
