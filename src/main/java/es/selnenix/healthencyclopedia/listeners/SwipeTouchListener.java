/*
 * Wraps a GestureDetector whose onFling picks one of two hooks that do nothing here and are
 * overridden by a subclass to act. onTouch passes on the detector's result, so only a recognized
 * fling is consumed.
 */
package es.selnenix.healthencyclopedia.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling into onSwipeNext (right to left) or onSwipePrevious (left to right).
 * Other touches are left to the view, so a ScrollView still scrolls.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Raw pixels, not scaled by density: a fling must travel more than 100 px across at over 100
     * px/s.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector can report a fling without the down event it started from.
                if (e1 == null) {
                    return false;
                }
                float deltaX = e2.getX() - e1.getX();
                float deltaY = e2.getY() - e1.getY();
                // Horizontal travel must exceed vertical, so a drag of 150 across and 200 down is
                // left to the scroll.
                if (Math.abs(deltaX) > Math.abs(deltaY)
                        && Math.abs(deltaX) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (deltaX < 0) {
                        onSwipeNext();
                    } else {
                        onSwipePrevious();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeNext() {
    }

    public void onSwipePrevious() {
    }
}
