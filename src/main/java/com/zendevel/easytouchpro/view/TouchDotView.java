/*
 * Turns touches on the floating dot into TouchDotListener callbacks: down, move, up, click, long
 * press and double tap. The double-touch-action setting picks the path for each event. When its
 * value is "0", onTouchEvent tracks the gesture itself, timing taps and long presses and computing
 * positions from the window layout parameters; otherwise a GestureDetector interprets the events
 * and positions come from the raw touch point. The two paths share only the listener and the icon
 * view.
 */
package com.zendevel.easytouchpro.view;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendevel.easytouchpro.R;
import com.zendevel.easytouchpro.utils.AppSettingsManager;
import com.zendevel.easytouchpro.utils.AppUtils;

public class TouchDotView extends LinearLayout {
    private static final String TAG = "TouchDotView";
    private float downX;
    private float downY;
    /**
     * Window position of the dot at ACTION_DOWN; each move adds its offset to this rather than
     * reading the layout params back.
     */
    private int startX;
    private int startY;
    /**
     * Time of ACTION_DOWN, used to accept a release within 300 ms as a click.
     */
    private long downTime = 0;
    private long lastTapTime = 0;
    private boolean longPressFired = false;
    private Handler handler = new Handler();
    /**
     * Long-press timer, posted on ACTION_DOWN and cancelled on a larger move or on ACTION_UP.
     * Once it has run, longPressFired stays true until the release, a move past 10 dp or the next
     * ACTION_DOWN, so meanwhile the dot neither drags nor reports an up.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressFired = true;
            if (listener != null) listener.onTouchDotLongPress();
        }
    };
    private Context context;
    private AppSettingsManager settings;
    private boolean handled;
    private GestureDetector gestureDetector;
    private ImageView touchDotIcon;
    private TouchDotListener listener;

    public TouchDotView(Context context) {
        super(context);
        this.context = context;
        settings = AppSettingsManager.getInstance(this.context);
        initView();
    }

    private void initView() {
        gestureDetector = new GestureDetector(context, gestureListener);
        inflate(context, R.layout.float_icon_view, this);
        findViews();
    }

    private void findViews() {
        touchDotIcon = findViewById(R.id.top_view_icon);
    }

    /**
     * Resets the icon to the currently selected resource on every call before returning it.
     */
    public ImageView getTouchDotImageView() {
        touchDotIcon.setImageResource(settings.getTouchDotIconSelected());
        return touchDotIcon;
    }

    public void setOnTouchDotViewListener(TouchDotListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked on every event, so a settings change takes effect from the next event, even in
        // the middle of a gesture.
        if (settings.getDoubleTouchAction().getValue().equals(String.valueOf(0))) {
            // The cast requires the view to sit in a window with WindowManager.LayoutParams, whose
            // x and y are the dot's position.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) this.getLayoutParams();
            float x = event.getRawX();
            float y = event.getRawY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDotIcon.setImageResource(settings.getTouchDotIconSelected());
                if (listener != null) listener.onTouchDotDown(this);
                downTime = System.currentTimeMillis();
                longPressFired = false;
                handler.postDelayed(longPressRunnable, 600);
                downX = x;
                this.downY = y;
                startX = params.x;
                startY = params.y;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float movedX = (x - downX);
                float movedY = (y - this.downY);
                // Dragging by raw offsets keeps the dot at the same spot under the finger. For
                // example, a down at raw (100, 200) with the dot at (40, 60), followed by a move
                // to (130, 250), gives (70, 110).
                float finalX = startX + movedX;
                float finalY = startY + movedY;
                if (!longPressFired) {
                    if (listener != null) {
                        listener.onTouchDotMove(this, (int) finalX, (int) finalY);
                    }
                    params.x = (int) finalX;
                    params.y = (int) finalY;
                }
                if (Math.abs(x - downX) > AppUtils.dpToPx(10, context) || Math.abs(y - this.downY) > AppUtils.dpToPx(10, context)) {
                    longPressFired = false;
                    handler.removeCallbacks(longPressRunnable);
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float movedX = (x - downX);
                float movedY = (y - this.downY);
                // Offsets under 5 dp snap to 0, so a slightly shaky release does not shift the
                // dot.
                if (Math.abs(movedX) < AppUtils.dpToPx(5, context)) movedX = 0;
                if (Math.abs(movedY) < AppUtils.dpToPx(5, context)) movedY = 0;
                float finalX = startX + movedX;
                float finalY = startY + movedY;
                if (!longPressFired) {
                    // A click needs both offsets under 10 dp and a press shorter than 300 ms. At
                    // density 1, a down at (100, 200) and an up at (103, 260) snaps x to 0 but
                    // leaves 60 on y, so it is reported as an up at (startX, startY + 60).
                    if (Math.abs(movedX) < AppUtils.dpToPx(10, context) && Math.abs(movedY) < AppUtils.dpToPx(10, context)) {
                        if ((System.currentTimeMillis() - downTime) < 300 && listener != null) {
                            listener.onTouchDotClick(this, (int) finalX, (int) finalY);
                            longPressFired = false;
                            handler.removeCallbacks(longPressRunnable);
                            return true;
                        }
                    }
                    if (listener != null) {
                        touchDotIcon.setImageResource(settings.getTouchDotIconSelected());
                        listener.onTouchDotUp(this, (int) finalX, (int) finalY);
                    }
                }
                // Every release ends the long-press window, whether or not it fired.
                longPressFired = false;
                handler.removeCallbacks(longPressRunnable);
            }
            return false;
        } else {
            // On this path the GestureDetector decides taps, double taps and long presses;
            // onTouchEvent only adds the up report.
            boolean consumed = gestureDetector.onTouchEvent(event);
            // handled is set by long press, double tap and confirmed tap, and cleared by onScroll
            // and by every release. While it is set, a release reports no up.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (listener != null && !handled) {
                    // Offsets the raw point by half the width and the full height, so the finger
                    // ends up at the bottom centre of the dot. For example, an 80 by 80 view
                    // released at raw (300, 500) reports (260, 420).
                    int halfWidth = getWidth() / 2;
                    int height = getHeight();
                    int finalX = (int) (event.getRawX() - halfWidth);
                    int finalY = (int) (event.getRawY() - height);
                    listener.onTouchDotUp(this, finalX, finalY);
                }
                handled = false;
            }
            return consumed;
        }
    }

    /**
     * Each callback acts only when a listener is set; without one, every gesture is ignored and
     * handled stays false.
     */
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (listener != null) {
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_blink);
                touchDotIcon.startAnimation(anim);
                listener.onTouchDotDown(TouchDotView.this);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (listener != null) {
                // A drag clears handled, so its release still reports an up at the drag's end
                // position.
                handled = false;
                int halfWidth = getWidth() / 2;
                int height = getHeight();
                int finalX = (int) (e2.getRawX() - halfWidth);
                int finalY = (int) (e2.getRawY() - height);
                listener.onTouchDotMove(TouchDotView.this, finalX, finalY);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (listener != null) {
                handled = true;
                listener.onTouchDotLongPress();
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                handled = true;
                // The listener's result is returned, so the listener decides whether the double
                // tap counts as consumed.
                return listener.onTouchDotDoubleTap();
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener != null) {
                handled = true;
                // A confirmed single tap carries no position and reports (0, 0).
                listener.onTouchDotClick(TouchDotView.this, 0, 0);
                return true;
            }
            return false;
        }
    };


    /**
     * x and y are positions for the dot's window, not the raw touch point, except for the
     * confirmed tap, which sends (0, 0).
     */
    public interface TouchDotListener {
        void onTouchDotLongPress();

        void onTouchDotDown(View view);

        void onTouchDotMove(View view, int x, int y);

        void onTouchDotUp(View view, int x, int y);

        boolean onTouchDotDoubleTap();

        void onTouchDotClick(View view, int x, int y);
    }
}
