package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a view's touches into down, up and horizontal swipe callbacks. Lifting the finger after a
 * mostly horizontal move of more than 100 px calls a swipe method instead of onUp.
 */
public abstract class GestureListener implements View.OnTouchListener {

    private static final float SWIPE_DISTANCE = 100;
    private float downX;
    private float downY;

    public abstract boolean onDown();

    public abstract boolean onUp();

    public abstract boolean onSwipeLeft();

    public abstract boolean onSwipeRight();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                return onDown();
            case MotionEvent.ACTION_UP:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(dx) > Math.abs(dy)) {
                    return dx < 0 ? onSwipeLeft() : onSwipeRight();
                }
                return onUp();
            default:
                return false;
        }
    }
}
