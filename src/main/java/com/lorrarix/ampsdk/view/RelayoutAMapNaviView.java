/*
 * Keeps a navigation map view re-measured and re-laid-out through React Native's frame scheduler.
 * Every requestLayout, plus a runnable that reposts itself each second, calls reLayout. reLayout
 * queues at most one DISPATCH_UI frame callback, which measures the view at its current size with
 * EXACTLY specs and lays it out in place. The layoutEnqueued flag is shared between reLayout and
 * that callback, so requests made before the next frame collapse into one.
 */
package com.lorrarix.ampsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.navi.AMapNaviView;
import com.facebook.react.modules.core.ChoreographerCompat;
import com.facebook.react.modules.core.ReactChoreographer;

public class RelayoutAMapNaviView extends AMapNaviView {

    /**
     * True from when a frame callback is posted until it runs; while true, reLayout posts nothing
     * more.
     */
    private boolean layoutEnqueued = false;
    private Runnable mReLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            RelayoutAMapNaviView.this.requestLayout();
            // Reposts itself, so the forced relayout repeats about once a second.
            postDelayed(this, 1000);
        }
    };

    public RelayoutAMapNaviView(Context context) {
        super(context);
        init();
    }

    public RelayoutAMapNaviView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    public RelayoutAMapNaviView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init();
    }

    private void init() {
        // post defers the first run to the view's message queue instead of running it inside the
        // constructor.
        post(mReLayoutRunnable);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // super schedules the normal layout pass; reLayout also queues the direct measure and
        // layout on the next UI frame.
        reLayout();
    }

    public void reLayout() {
        final int w = getWidth(); //可替换为UIManager获取
        final int h = getHeight(); //可替换为UIManager获取
        // Before the first layout, width or height is 0 and nothing is queued; for example 0x0 is
        // skipped, and the next once-a-second tick tries again.
        if (w > 0 && h > 0 && !layoutEnqueued) {
            layoutEnqueued = true;
            ReactChoreographer reactChoreographer = ReactChoreographer.getInstance();
            reactChoreographer.postFrameCallback(ReactChoreographer.CallbackType.DISPATCH_UI, new ChoreographerCompat.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    // Cleared before measuring, so a requestLayout from here on can queue a fresh
                    // callback.
                    layoutEnqueued = false;
                    // w and h were captured when the callback was posted, so the view is measured
                    // at that size even if it has changed since.
                    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w,  View.MeasureSpec.EXACTLY);
                    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h,  View.MeasureSpec.EXACTLY);
                    measure(widthMeasureSpec, heightMeasureSpec);
                    // The view stays where it is: for example, left 10, top 20 and size 100x50
                    // give layout(10, 20, 110, 70), whatever the padding.
                    layout(getLeft(), getTop(), getWidth() + getLeft(), getHeight() + getTop());
                }
            });
        }
    }
}
