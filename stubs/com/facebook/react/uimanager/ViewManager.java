/*
 * Stand-in for React Native (the host app's JS runtime and bridge), written for this project:
 * only the members the project and the example call, in plain Java.
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;

/** Creates the native views JS renders under {@link #getName()} and sets their props. */
public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** Calls the {@link ReactProp} setter of each prop given, with the value as its parameter type. */
    public void updateProperties(T view, ReadableMap props) throws Exception {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            ReadableMapKeySetIterator it = props.keySetIterator();
            while (prop != null && it.hasNextKey()) {
                String key = it.nextKey();
                if (key.equals(prop.name())) {
                    method.invoke(this, view, propValue(method.getParameterTypes()[1], props, key));
                }
            }
        }
    }

    private static Object propValue(Class<?> type, ReadableMap props, String key) {
        switch (props.getType(key)) {
            case Null:
                // A null prop reaches the setter as null, so a primitive parameter makes invoke
                // throw; React Native passes the ReactProp default instead.
                return null;
            case Boolean:
                return props.getBoolean(key);
            case Number:
                if (type == int.class || type == Integer.class) {
                    return props.getInt(key);
                } else if (type == float.class || type == Float.class) {
                    return (float) props.getDouble(key);
                }
                return props.getDouble(key);
            case String:
                return props.getString(key);
            case Map:
                return props.getMap(key);
            default:
                return props.getArray(key);
        }
    }
}
