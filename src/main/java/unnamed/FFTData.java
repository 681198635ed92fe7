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

    /**
     * How many bins there are when taking the first of each group of divisions bins, from bin 1
     * up to n/2 - 1 (the DC and Nyquist values are left out).
     */
    public int binCount(int divisions) {
        return (bytes.length / 2 - 2) / divisions + 1;
    }

    /**
     * Bin k's magnitude as a share of full scale, 0 to 1.
     */
    public float magnitude(int k) {
        return Math.min(1f, (float) Math.hypot(bytes[2 * k], bytes[2 * k + 1]) / 128f);
    }
}
