/*
 * Automatic scrolling is a single Runnable chain on a main-looper Handler. startAutoScroll posts
 * scrollTask after interval, and each run moves one page and posts itself again while autoScroll
 * stays true. stopAutoScroll, a touch and detaching from the window break the chain by removing
 * the callback; lifting the finger and reattaching start it again. The animation length is changed
 * through a DurationScroller that replaces ViewPager's own scroller in the constructors.
 * scrollOnce raises its factor for one animated page change only.
 */
package obvara.consumer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A banner ViewPager that moves to the next page every interval ms and starts again from the
 * first page after the last. Touching it pauses the automatic scrolling until the finger is
 * lifted. setAutoScrollDurationFactor slows the page change animation of the automatic scroll
 * (a factor of 5 makes it five times as long); swipes by hand keep the normal speed.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * In milliseconds; it is used both as the first delay and as the gap between pages.
     */
    public static final int DEFAULT_INTERVAL = 1500;

    private long interval = DEFAULT_INTERVAL;
    private double autoScrollFactor = 1.0;
    private boolean autoScroll = false;
    /**
     * Set only when a touch stopped a running scroll, so lifting the finger restarts only what the
     * touch stopped. A tap on a pager that was never started leaves it idle.
     */
    private boolean pausedByTouch = false;
    private DurationScroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Ends the chain if scrolling was turned off after this run was posted.
            if (!autoScroll) {
                return;
            }
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        installScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    public void setInterval(long interval) {
        // Takes effect from the next post; a run already waiting keeps its old delay.
        this.interval = interval;
    }

    public void setAutoScrollDurationFactor(double factor) {
        this.autoScrollFactor = factor;
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing any pending run first keeps a single chain. Calling start twice would otherwise
        // post two runs and advance two pages per interval.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter, or only one page, there is nothing to move to.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Example: with 3 pages on page 2, next is 3, so the pager jumps to page 0 without
        // animation instead of sliding back across every page.
        if (next >= count) {
            setCurrentItem(0, false);
        } else {
            if (scroller != null) {
                // The factor is raised only around this call and reset right after, so the scroll
                // it starts is stretched and later hand swipes run at 1.0 again.
                scroller.setFactor(autoScrollFactor);
            }
            setCurrentItem(next, true);
            if (scroller != null) {
                scroller.setFactor(1.0);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only a running scroll is paused; a stopped pager stays stopped when touched.
        if (action == MotionEvent.ACTION_DOWN && autoScroll) {
            pausedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pausedByTouch) {
            pausedByTouch = false;
            startAutoScroll();
        }
        // The event is always passed on, so swiping still works while scrolling is paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // autoScroll is left set while detached, so onAttachedToWindow can restart the chain.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }

    /**
     * ViewPager keeps its Scroller in a private field; replacing it is the only way to change the
     * duration of setCurrentItem(item, true). If that fails the pager still scrolls, at the
     * normal speed.
     */
    private void installScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // sInterpolator is static, so it is read with a null target; reusing it keeps
            // ViewPager's own easing curve.
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            // A null scroller makes scrollOnce skip the factor changes.
            scroller = null;
        }
    }

    private static class DurationScroller extends Scroller {

        private double factor = 1.0;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        void setFactor(double factor) {
            this.factor = factor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: a 600 ms page change with factor 5 gets 3000 ms; the cast drops any
            // fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
