package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the waveform as a polyline across the rect's width, silence on the vertical centre and
 * full scale at the top and bottom edges.
 */
public class WaveRenderer extends Renderer {
    private final Paint paint;

    /** The flag is not used. */
    public WaveRenderer(Paint paint, boolean flag) {
        this.paint = paint;
    }

    @Override
    public void renderWaveform(Canvas canvas, AudioData data, Rect rect) {
        canvas.drawLines(points(data, rect, 1), paint);
    }

    /**
     * The waveform's line segments for drawLines; direction -1 mirrors it about the centre.
     */
    static float[] points(AudioData data, Rect rect, int direction) {
        byte[] b = data.bytes;
        float cy = rect.exactCenterY();
        float scale = direction * rect.height() / 256f;
        float step = (float) rect.width() / (b.length - 1);
        float[] pts = new float[(b.length - 1) * 4];
        for (int i = 0; i < b.length - 1; i++) {
            pts[i * 4] = rect.left + i * step;
            pts[i * 4 + 1] = cy - ((b[i] & 0xFF) - 128) * scale;
            pts[i * 4 + 2] = rect.left + (i + 1) * step;
            pts[i * 4 + 3] = cy - ((b[i + 1] & 0xFF) - 128) * scale;
        }
        return pts;
    }
}
