package app.player;

/**
 * The format of a track; codecs are matched on its sample MIME type.
 */
public final class TrackFormat {

    public final String sampleMimeType;

    public TrackFormat(String sampleMimeType) {
        this.sampleMimeType = sampleMimeType;
    }
}
