package unnamed;

/**
 * One waveform capture from {@link android.media.audiofx.Visualizer}: unsigned 8-bit samples,
 * 128 being silence.
 */
public class AudioData {
    public final byte[] bytes;

    public AudioData(byte[] bytes) {
        this.bytes = bytes;
    }
}
