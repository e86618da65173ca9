/*
 * Forces a map view to re-measure and re-lay itself out on React Native's UI frames. A
 * self-reposting runnable calls requestLayout about once a second. requestLayout is overridden to
 * also call reLayout, which posts a DISPATCH_UI frame callback only when the view has a nonzero
 * size and none is pending. The callback measures at the size captured when it was posted and lays
 * the view out at its current position. All four constructors end in init, so the once-a-second
 * cycle starts whichever way the view is created.
 */
package com.lorrarix.ampsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapView;
import com.facebook.react.modules.core.ChoreographerCompat;
import com.facebook.react.modules.core.ReactChoreographer;

public class RelayoutAMapView extends MapView {

    /**
     * Shared by reLayout and its frame callback: set on posting, cleared when the callback runs,
     * so at most one callback is pending at a time.
     */
    private boolean layoutEnqueued = false;
    private Runnable mReLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            RelayoutAMapView.this.requestLayout();
            // Scheduling the next run from inside run keeps the one-second cycle going.
            postDelayed(this, 1000);
        }
    };

    public RelayoutAMapView(Context context) {
        super(context);
        init();
    }

    public RelayoutAMapView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    public RelayoutAMapView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init();
    }

    /**
     * Takes map options in place of XML attributes, and still ends in init like the other
     * constructors.
     */
    public RelayoutAMapView(Context context, AMapOptions options) {
        super(context, options);
        init();
    }

    private void init() {
        // Posted rather than run directly, so the first requestLayout happens on the view's
        // message queue after construction.
        post(mReLayoutRunnable);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Runs after super, so the normal layout request is made first and the forced pass comes
        // on top of it.
        reLayout();
    }

    public void reLayout() {
        final int w = getWidth(); //可替换为UIManager获取
        final int h = getHeight(); //可替换为UIManager获取
        // A zero width or height, such as before the first layout, queues nothing; a pending
        // callback also blocks a second one.
        if (w > 0 && h > 0 && !layoutEnqueued) {
            layoutEnqueued = true;
            ReactChoreographer reactChoreographer = ReactChoreographer.getInstance();
            reactChoreographer.postFrameCallback(ReactChoreographer.CallbackType.DISPATCH_UI, new ChoreographerCompat.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    // Reset first, so any layout request from here on can queue the next frame's
                    // pass.
                    layoutEnqueued = false;
                    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w,  View.MeasureSpec.EXACTLY);
                    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h,  View.MeasureSpec.EXACTLY);
                    // EXACTLY specs with the captured size, e.g. 300x200, make the view measure to
                    // exactly 300x200.
                    measure(widthMeasureSpec, heightMeasureSpec);
                    // The view stays where it is: for example, left 10, top 20 and size 100x50
                    // give layout(10, 20, 110, 70), whatever the padding.
                    layout(getLeft(), getTop(), getWidth() + getLeft(), getHeight() + getTop());
                }
            });
        }
    }
}
