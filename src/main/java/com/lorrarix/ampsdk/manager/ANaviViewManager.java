/*
 * View manager exposed to JavaScript as "TowWheelerANaviView". Unlike the map manager, it shares a
 * single navigation view, kept in the static aMapNaviView, which is created and configured once
 * and then reused. Each createViewInstance call builds a new full-size FrameLayout, detaches the
 * shared view from any earlier parent and adds it to the new layout. It then notifies threads
 * waiting on S_FLAG. tryInitAMapNaviView is public and static, so the view can also be created
 * outside of view creation, with whichever context is passed first.
 */
package com.lorrarix.ampsdk.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lorrarix.ampsdk.utils.LogUtils;
import com.lorrarix.ampsdk.view.RelayoutAMapNaviView;

public class ANaviViewManager extends SimpleViewManager<FrameLayout> {
    private static final String TAG = "ANaviViewManager";
    /**
     * Shared by every FrameLayout this manager creates; only one of them can contain it at a time.
     */
    public static RelayoutAMapNaviView aMapNaviView;

    public static final Object S_FLAG = new Object();

    @Override
    public String getName() {
        LogUtils.d(TAG, "getName: ");
        return "TowWheelerANaviView";
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        FrameLayout frameLayout = new FrameLayout(reactContext);

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        frameLayout.setLayoutParams(layoutParams);
        tryInitAMapNaviView(reactContext);
        // An Android view can have only one parent, and addView throws IllegalStateException for a
        // view that already has one. For example, when a second TowWheelerANaviView is created,
        // the shared view is moved out of the first layout, which is left empty.
        ViewParent p = aMapNaviView.getParent();
        if (p != null) {
            ViewGroup vp = (ViewGroup) p;
            vp.removeView(aMapNaviView);
        }
        frameLayout.addView(aMapNaviView);
        LogUtils.d("createViewInstance");
        synchronized (S_FLAG) {
            S_FLAG.notifyAll();
        }
        return frameLayout;
    }

    public static void tryInitAMapNaviView(Context context) {
        // Only the first call creates and configures the view; later calls do nothing, even with a
        // different context.
        if (aMapNaviView == null) {
            aMapNaviView = new RelayoutAMapNaviView(context);
            aMapNaviView.onCreate(null);
            AMapNaviViewOptions options = new AMapNaviViewOptions();
            options.setAutoLockCar(true);
            options.setLaneInfoShow(true);
            options.setNaviArrowVisible(true);
            options.setSecondActionVisible(true);
            options.setAfterRouteAutoGray(true);

            // Route arrows are drawn white with blue edges.
            RouteOverlayOptions routeOverlayOptions = new RouteOverlayOptions();
            routeOverlayOptions.setArrowColor(Color.WHITE);
            routeOverlayOptions.setArrowSideColor(Color.BLUE);
            options.setRouteOverlayOptions(routeOverlayOptions);

            aMapNaviView.setViewOptions(options);
        }
    }
}
