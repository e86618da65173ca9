/*
 * Exposes CircleView to React Native as a native view: one view is built per mount, and the color
 * and radius props are forwarded to it, and it repaints on each change.
 */
package com.lorrarix.ampsdk.test;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class CircleManager extends SimpleViewManager<CircleView> {

    @Override
    protected CircleView createViewInstance(ThemedReactContext reactContext) {
        return new CircleView(reactContext);
    }

    @ReactProp(name = "color")
    public void setColor(CircleView view,Integer color){
        view.setColor(color);
    }

    @ReactProp(name = "radius")
    public void setRadius(CircleView view,Integer radius){
        view.setRadius(radius);
    }
    @Override
    public String getName() {
        // The JS side refers to this view by this name.
        return "MCircle";
    }
}
