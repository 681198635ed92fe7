package unnamed;

/**
 * One FFT capture from {@link android.media.audiofx.Visualizer#getFft}: bytes[0] is the real DC
 * value, bytes[1] the real value at Nyquist, then signed re, im pairs for bins 1 to n/2 - 1.
 */
public class FFTData {
    public final byte[] bytes;

    public FFTData(byte[] bytes) {
        this.bytes = bytes;
    }
}
