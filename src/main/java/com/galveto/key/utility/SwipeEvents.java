package com.galveto.key.utility;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a finger moved across a view by more than SWIPE_DISTANCE pixels as a swipe in the
 * direction it mostly went. Touches are not consumed, so the view's own clicks still work.
 */
public class SwipeEvents implements View.OnTouchListener {
    private static final float SWIPE_DISTANCE = 100;
    private final SwipeCallback mSwipeCallback;
    private float mStartX;
    private float mStartY;

    private SwipeEvents(SwipeCallback swipeCallback) {
        mSwipeCallback = swipeCallback;
    }

    public static void detect(View view, SwipeCallback swipeCallback) {
        view.setOnTouchListener(new SwipeEvents(swipeCallback));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates, because the view itself may be moved by a swipe.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStartX = event.getRawX();
            mStartY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getRawX() - mStartX;
            float dy = event.getRawY() - mStartY;
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx > SWIPE_DISTANCE)
                    mSwipeCallback.onSwipeRight();
                else if (dx < -SWIPE_DISTANCE)
                    mSwipeCallback.onSwipeLeft();
            } else {
                if (dy > SWIPE_DISTANCE)
                    mSwipeCallback.onSwipeBottom();
                else if (dy < -SWIPE_DISTANCE)
                    mSwipeCallback.onSwipeTop();
            }
        }
        return false;
    }

    public interface SwipeCallback {
        void onSwipeTop();

        void onSwipeRight();

        void onSwipeBottom();

        void onSwipeLeft();
    }
}
