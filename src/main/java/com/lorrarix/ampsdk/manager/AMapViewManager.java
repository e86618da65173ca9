/*
 * View manager exposed to JavaScript as "TowWheelerAMapView". Each view it creates wraps a new map
 * view in a LinearLayout, turns on the location dot and hides the built-in location and zoom
 * buttons. The map view is then published through static state: s_mapView holds the newest one,
 * s_stack collects every created one, and S_FLAG is notified so that threads waiting on it can go
 * on once a map exists.
 */
package com.lorrarix.ampsdk.manager;

import android.widget.LinearLayout;

import com.amap.api.maps.model.MyLocationStyle;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lorrarix.ampsdk.utils.LogUtils;
import com.lorrarix.ampsdk.view.RelayoutAMapView;

import java.util.Stack;

public class AMapViewManager extends SimpleViewManager<LinearLayout> {

    /**
     * Declared volatile so that a thread woken through S_FLAG sees the reference, which is
     * assigned before notifyAll is called.
     */
    public static volatile RelayoutAMapView s_mapView;
    /**
     * Code that waits for a map view must wait on this same object; notifyAll wakes every waiter.
     */
    public static Object S_FLAG = new Object();
    public static Stack<RelayoutAMapView> s_stack = new Stack<>();


    @Override
    public String getName() {
        LogUtils.d("amap view get name");
        return "TowWheelerAMapView";
    }

    @Override
    protected LinearLayout createViewInstance(ThemedReactContext context) {
        RelayoutAMapView aMapView = new RelayoutAMapView(context);
        // Passing null means no saved instance state is restored.
        aMapView.onCreate(null);
        s_mapView = aMapView;
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        aMapView.getMap().getUiSettings().setMyLocationButtonEnabled(false);
        aMapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        aMapView.getMap().setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//设置定位蓝点的Style
        aMapView.getMap().setMyLocationStyle(myLocationStyle);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.addView(aMapView);

        LogUtils.d("amap view create linearLayout = " + linearLayout.hashCode());
        // notifyAll must be called while holding the monitor of S_FLAG, or it throws
        // IllegalMonitorStateException.
        synchronized (S_FLAG) {
            S_FLAG.notifyAll();
        }
        // Views are pushed in creation order, so the most recently created map view is on top.
        s_stack.push(aMapView);
        return linearLayout;
    }
}
