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
        byte[] b = data.bytes;
        float cy = rect.exactCenterY();
        float scale = rect.height() / 256f;
        float step = (float) rect.width() / (b.length - 1);
        float[] pts = new float[(b.length - 1) * 4];
        float[] mirror = new float[pts.length];
        for (int i = 0; i < b.length - 1; i++) {
            float y0 = ((b[i] & 0xFF) - 128) * scale;
            float y1 = ((b[i + 1] & 0xFF) - 128) * scale;
            pts[i * 4] = mirror[i * 4] = rect.left + i * step;
            pts[i * 4 + 1] = cy - y0;
            mirror[i * 4 + 1] = cy + y0;
            pts[i * 4 + 2] = mirror[i * 4 + 2] = rect.left + (i + 1) * step;
            pts[i * 4 + 3] = cy - y1;
            mirror[i * 4 + 3] = cy + y1;
        }
        canvas.drawLines(pts, first);
        canvas.drawLines(mirror, second);
    }
}
