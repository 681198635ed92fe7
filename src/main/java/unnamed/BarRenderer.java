package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws FFT magnitudes as vertical bars, one for the first bin of each group of divisions bins
 * (bins 1 to n/2 - 1), standing on the rect's bottom edge or hanging from its top. A bar's length
 * is magnitude / 128 of the rect's height, capped at the height.
 */
public class BarRenderer extends Renderer {
    private final int divisions;
    private final Paint paint;
    private final boolean top;

    public BarRenderer(int divisions, Paint paint, boolean top) {
        this.divisions = divisions;
        this.paint = paint;
        this.top = top;
    }

    @Override
    public void renderFft(Canvas canvas, FFTData data, Rect rect) {
        int count = data.binCount(divisions);
        float half = paint.getStrokeWidth() / 2;
        // Bar centres are inset by half the stroke so the bars' sides stay inside the rect too.
        float step = (rect.width() - 2 * half) / count;
        float[] pts = new float[count * 4];
        for (int i = 0; i < count; i++) {
            int k = 1 + i * divisions;
            float len = data.magnitude(k) * rect.height();
            float x = rect.left + half + (i + 0.5f) * step;
            pts[i * 4] = x;
            pts[i * 4 + 1] = top ? rect.top : rect.bottom;
            pts[i * 4 + 2] = x;
            pts[i * 4 + 3] = top ? rect.top + len : rect.bottom - len;
        }
        canvas.drawLines(pts, paint);
    }
}
