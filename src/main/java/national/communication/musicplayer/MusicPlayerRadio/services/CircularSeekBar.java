/*
 * Draws a ring seek bar and turns touches on it into progress. onDraw paints a faint full ring, a
 * white arc for the progress and a white thumb at the arc's end. A touch down, its moves and its
 * lift call the listener's start, change and stop methods in that order. Each touch position is
 * turned into an angle and then into progress by trackTouch. setProgress only redraws; the
 * listener hears about changes that come from touches only.
 */
package national.communication.musicplayer.MusicPlayerRadio.services;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring seek bar with progress 0 to 100, filled clockwise from 12 o'clock.
 */
public class CircularSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    /**
     * The track paint draws the full faint ring, the progress paint the arc and the thumb paint
     * the filled dot.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * Six density-independent pixels. The ring is inset by this amount so the thumb is never
     * clipped at the view's edge.
     */
    private final float thumbRadius;
    private int progress;
    private OnSeekBarChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are scaled by the screen density, so the stroke is 3 dp and the thumb 6 dp on any
        // screen.
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 6 * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3 * density);
        // White with 0x55 alpha, so the unfilled part of the ring shows faintly.
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(Color.WHITE);
        thumbPaint.setColor(Color.WHITE);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Does not clamp the value or notify the listener. Touch input always passes a value from 0 to
     * 100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Uses the smaller half-size, so the ring fits a view that is not square.
        float radius = Math.min(cx, cy) - thumbRadius;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, trackPaint);
        // A start angle of -90 degrees is 12 o'clock, and each progress unit sweeps 3.6 degrees.
        // For example, 25 sweeps 90 degrees, ending at 3 o'clock.
        canvas.drawArc(ring, -90, progress * 3.6f, false, progressPaint);
        double angle = Math.toRadians(progress * 3.6);
        // Angle 0 is straight up: x uses sin and y uses minus cos, so the angle grows clockwise on
        // screen. At progress 25 the thumb sits at (cx + radius, cy).
        canvas.drawCircle(cx + radius * (float) Math.sin(angle), cy - radius * (float) Math.cos(angle),
                thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true on the down event is what makes the view receive the moves and the
            // lift that follow.
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            // Other actions, such as a cancel, return false and do not call onStopTrackingTouch.
            default:
                return false;
        }
    }

    /**
     * Sets the progress from the touch angle, measured clockwise from 12 o'clock around the centre.
     */
    private void trackTouch(MotionEvent event) {
        // The arguments are (dx, -dy), the reverse of the usual order, so 0 degrees is up and the
        // angle grows clockwise. A touch straight right of centre gives 90 degrees, which is
        // progress 25.
        double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        if (degrees < 0) {
            // The left half gives negative angles, which are shifted into 180 to 360. For example,
            // -1 degree becomes 359, which rounds to progress 100.
            degrees += 360;
        }
        setProgress((int) Math.round(degrees / 3.6));
        if (listener != null) {
            listener.onProgressChanged(this, progress, true);
        }
    }
}
