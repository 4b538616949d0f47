package app.player.seek;

/**
 * A stream's sample rate (samples per second) and its length in samples.
 */
public final class StreamInfo {

    public final int sampleRate;
    public final long totalSamples;

    public StreamInfo(int sampleRate, long totalSamples) {
        this.sampleRate = sampleRate;
        this.totalSamples = totalSamples;
    }
}
