/*
 * A touch listener that drags the view with the finger. On down it records the finger and view
 * positions; on each move it places the view at the start position plus the finger's offset.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets a drag move the touched view with the finger.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private float touchX;
    private float touchY;
    private float viewX;
    private float viewY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because they do not shift as the view moves
                // under the finger.
                touchX = event.getRawX();
                touchY = event.getRawY();
                viewX = view.getX();
                viewY = view.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setX(viewX + event.getRawX() - touchX);
                view.setY(viewY + event.getRawY() - touchY);
                break;
        }
        // Every event is consumed, so the view keeps receiving the moves of the drag.
        return true;
    }
}
