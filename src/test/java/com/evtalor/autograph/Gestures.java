package com.evtalor.autograph;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

/** The touches and display frames that the screen tests share. */
final class Gestures {

    private Gestures() {
    }

    /**
     * Down time and event time are both "now", so each event stands alone rather than continuing
     * an earlier gesture. The event goes back to the pool after dispatch, so nothing may keep it.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on a colour bar at a fraction of its width. */
    static void tapBar(View bar, float fraction) {
        // Down and up land at the same point, halfway down the bar.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * fraction, bar.getHeight() / 2f);
    }

    /** Lets time pass and draws the screen once, as a display frame would, n times. */
    static void frames(Activity a, int n) {
        View decor = a.getWindow().getDecorView();
        // One bitmap the size of the decor is reused for every frame. The decor must already be
        // laid out, since a zero width or height makes createBitmap throw.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            // Each frame first runs the main-looper work due within the next 20 ms, then draws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(new Canvas(frame));
        }
    }

    /** The drawing view (MyView) shown inside R.id.item. */
    static View canvasView(Autograph a) {
        ViewGroup item = a.findViewById(R.id.item);
        for (int i = 0; i < item.getChildCount(); i++) {
            View child = item.getChildAt(i);
            // Only a visible MyView counts, and the first one found is returned.
            if (child instanceof Autograph.MyView && child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        throw new AssertionError("no canvas view shown");
    }

    /** A straight stroke on the drawing view in 20 px steps, with a frame after each touch. */
    static void stroke(Autograph a, float x0, float y0, float x1, float y1) {
        View v = canvasView(a);
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        frames(a, 1);
        // The longer axis is cut into 20 px moves, rounded down. For example, 60→360 gives 300 /
        // 20 = 15 moves. A stroke shorter than 20 px gets no moves, only down and up, which also
        // keeps steps from dividing by zero.
        int steps = (int) (Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 20);
        for (int i = 1; i <= steps; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
            frames(a, 1);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        frames(a, 1);
    }

    /** A tap on the drawing view, with a frame after each touch. */
    static void tap(Autograph a, float x, float y) {
        View v = canvasView(a);
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        frames(a, 1);
        touch(v, MotionEvent.ACTION_UP, x, y);
        frames(a, 1);
    }
}
