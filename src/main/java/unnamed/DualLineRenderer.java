package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the waveform across the rect in the first paint, and the same waveform mirrored about the
 * vertical centre in the second paint.
 */
public class DualLineRenderer extends Renderer {
    private final Paint first;
    private final Paint second;

    /** The flag is not used. */
    public DualLineRenderer(Paint first, Paint second, boolean flag) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void renderWaveform(Canvas canvas, AudioData data, Rect rect) {
        canvas.drawLines(WaveRenderer.points(data, rect, 1), first);
        canvas.drawLines(WaveRenderer.points(data, rect, -1), second);
    }
}
