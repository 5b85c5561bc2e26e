/*
 * Tracks one touch at a time through onTouch, keeping the start point, the touched row and a
 * VelocityTracker from ACTION_DOWN until the final UP or CANCEL. The scroll listener from
 * makeScrollListener shares the paused flag, so it has to be set on the same list for pausing to
 * work. Every path that ends a touch goes through reset, which puts the row back and recycles the
 * tracker. The callback receives only positions; removing the item and refreshing the adapter is
 * up to it.
 */
package es.selnenix.healthencyclopedia.listeners;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a row of a ListView be dragged sideways. A row dragged past a third of the list's width, or
 * flung in the direction it was dragged, is handed to the callback; any other drag puts the row
 * back. A touch that moves less than the touch slop is left to the list, so item clicks still work.
 */
public class ListSwipeDeleteListener implements View.OnTouchListener {

    public interface SwipeDeleteCallback {
        /**
         * Receives the dismissed positions, highest first (one position per swipe).
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final SwipeDeleteCallback callback;
    private final int touchSlop;
    private final int minFlingVelocity;

    /**
     * True while the list scrolls, so a vertical scroll never starts a swipe.
     */
    private boolean paused = false;

    private float downX;
    private float downY;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView = null;
    private boolean swiping = false;
    private VelocityTracker velocityTracker = null;

    public ListSwipeDeleteListener(ListView listView, SwipeDeleteCallback callback) {
        this.listView = listView;
        this.callback = callback;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        // Sixteen times the system minimum fling speed, so only a quick flick counts; for a system
        // minimum of 50 px/s the bar is 800 px/s.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll pauses; a fling or idle state clears the flag again.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch first undoes any row left over from a touch that ended without UP or
                // CANCEL.
                reset();
                if (paused) {
                    return false;
                }
                // Screen coordinates for the deltas; pointToPosition below needs the list-relative
                // ones instead.
                downX = event.getRawX();
                downY = event.getRawY();
                // INVALID_POSITION when the touch hits no row; no tracker is obtained then, and
                // MOVE returns early because downView stays null.
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (downPosition != ListView.INVALID_POSITION) {
                    // getChildAt takes an index among visible children, hence the offset: position
                    // 12 with 10 first visible is child 2.
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returning false lets the list still receive the down, so it can scroll or click.
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (downView == null || paused) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // Starts once horizontal travel passes the slop and vertical travel stays under
                // half of it; with slop 16, a move of 30 across and 10 down starts a swipe, 30
                // across and 20 down does not.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Keeps the list and its parents from taking over the gesture as a scroll.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list stops tracking this touch, so it neither scrolls nor clicks.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Consuming the moves keeps them from the list while the row follows the
                    // finger.
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (!swiping) {
                    reset();
                    return false;
                }
                velocityTracker.addMovement(event);
                // A unit of 1000 gives pixels per second, the unit of minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float deltaX = event.getRawX() - downX;
                float velocityX = velocityTracker.getXVelocity();
                // Dismiss when dragged past a third of the width, e.g. more than 360 px on a 1080
                // px list, or when flung fast in the drag's direction; a fast fling back toward
                // the start keeps the row.
                boolean dismiss = Math.abs(deltaX) > listView.getWidth() / 3
                        || (Math.abs(velocityX) >= minFlingVelocity && (velocityX > 0) == (deltaX > 0));
                // Copied because reset clears downPosition.
                int position = downPosition;
                // The row snaps back before the callback runs, so a row the callback keeps is
                // already in place.
                reset();
                if (dismiss) {
                    callback.onDismiss(listView, new int[]{position});
                }
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
                // A cancel from the list or a parent puts the row back.
                reset();
                return false;

            default:
                return false;
        }
    }

    /**
     * Puts the touched row back in place and forgets the touch.
     */
    private void reset() {
        if (downView != null) {
            downView.setTranslationX(0);
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }
}
