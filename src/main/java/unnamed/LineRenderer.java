package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws FFT magnitudes as radial lines around a circle centred in the rect, one for the first bin
 * of each group of divisions bins. Lines start at half the largest radius that fits and reach out
 * by magnitude / 128 of the other half, capped at the rect.
 */
public class LineRenderer extends Renderer {
    private final Paint paint;
    private final int divisions;

    /** The flag is not used. */
    public LineRenderer(Paint paint, int divisions, boolean flag) {
        this.paint = paint;
        this.divisions = divisions;
    }

    @Override
    public void renderFft(Canvas canvas, FFTData data, Rect rect) {
        int count = data.binCount(divisions);
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        float base = Math.min(rect.width(), rect.height()) / 4f;
        float[] pts = new float[count * 4];
        for (int i = 0; i < count; i++) {
            int k = 1 + i * divisions;
            float r = base + base * data.magnitude(k);
            double angle = 2 * Math.PI * i / count;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            pts[i * 4] = cx + base * cos;
            pts[i * 4 + 1] = cy + base * sin;
            pts[i * 4 + 2] = cx + r * cos;
            pts[i * 4 + 3] = cy + r * sin;
        }
        canvas.drawLines(pts, paint);
    }
}
