package device;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stands in for the device's audio effect engine: answers the capture limits that a device reports
 * and Robolectric leaves unanswered, so VisualizerView.linkPlayer can set up its capture.
 */
@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
