/*
 * Turns touches on a RecyclerView into per-row tap and long-press callbacks. onInterceptTouchEvent
 * feeds each event to a GestureDetector. Its single-tap-up and long-press handlers find the child
 * view under the touch point and pass that view and its adapter position to the listener. Because
 * interception is never claimed, the RecyclerView never routes the gesture to onTouchEvent, which
 * is why it stays empty.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on a RecyclerView's rows with their adapter positions. It only
 * watches the touches, so the RecyclerView and its rows still receive them.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    /**
     * A null listener makes this a no-op.
     */
    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A touch between or below rows finds no child, and then nothing is reported.
                View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (row != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1), for
                    // example for a row being removed; the listener receives that value unchanged.
                    listener.onItemClick(row, recyclerView.getChildAdapterPosition(row));
                }
                // This only becomes GestureDetector.onTouchEvent's result, which
                // onInterceptTouchEvent discards.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (row != null) {
                    listener.onItemLongClick(row, recyclerView.getChildAdapterPosition(row));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // The detector's callbacks call the listener without a check, so skipping the detector
        // here is what keeps a null listener from being reached.
        if (listener != null) {
            gestureDetector.onTouchEvent(e);
        }
        // Returning false leaves scrolling and the rows' own click handling undisturbed.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
