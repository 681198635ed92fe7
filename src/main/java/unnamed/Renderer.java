package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws one frame of captured audio into a rect. Each subclass overrides only the call for the
 * data it draws; the other stays empty.
 */
public abstract class Renderer {
    public void renderWaveform(Canvas canvas, AudioData data, Rect rect) {
    }

    public void renderFft(Canvas canvas, FFTData data, Rect rect) {
    }
}
