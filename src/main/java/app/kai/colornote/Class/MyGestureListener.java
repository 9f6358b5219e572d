/*
 * Turns raw touch events on a view into left or right swipe callbacks. onTouch forwards every
 * MotionEvent to a GestureDetector backed by the inner listener. Its onFling compares horizontal
 * and vertical travel and, for a mostly horizontal fling past the distance and velocity
 * thresholds, calls the registered SwipeGestureCallBack with a direction. setSwipeGestureCallBack
 * must be called before the first qualifying fling, because onFling reads the callback field
 * directly.
 */
package app.kai.colornote.Class;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.solver.state.State;

public class MyGestureListener implements View.OnTouchListener {

    private GestureDetector detector;

    public MyGestureListener(Context context) {
        detector = new GestureDetector(context, new MyGestureDetector());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // onDown and onFling both return false, so for those events the detector reports the touch
        // as unconsumed and the view's own touch handling still runs.
        return detector.onTouchEvent(event);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Thresholds for a swipe: at least 50 pixels of horizontal travel and a horizontal speed
         * above 10 pixels per second.
         */
        private static final int SWIPE_MIN_DISTANCE = 50;
        private static final int SWIPE_THRESHOLD_VELOCITY = 10;


        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // e1 can be null when the detector did not see the down event of this gesture, so such
            // flings are ignored.
            if (e1 != null) {
                float x = Math.abs(e1.getX() - e2.getX());
                float y = Math.abs(e1.getY() - e2.getY());
                if (x > y) { // 必须是水平方向滑动
                    // Example: a fling from x=300 to x=200 with 20 pixels of vertical travel and
                    // velocityX=-800 passes both tests and reports LEFT; the same fling with only
                    // 40 pixels of travel reports nothing.
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        callBack.onSwipe(State.Direction.LEFT);
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        callBack.onSwipe(State.Direction.RIGHT);
                    }
                }
            }
            return false;
        }
    }

    private SwipeGestureCallBack callBack;

    public void setSwipeGestureCallBack(SwipeGestureCallBack callBack) {
        this.callBack = callBack;
    }

    //回调接口
    public interface SwipeGestureCallBack {
        void onSwipe(State.Direction direction);
    }
}
