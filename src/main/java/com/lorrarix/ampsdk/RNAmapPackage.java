/*
 * Registers two native modules and three view managers with React Native. It also lets any native
 * code send events to JavaScript through static methods. The constructor stores a weak reference
 * to itself in a static field, and createNativeModules saves the context that those static methods
 * send through. Events can only go out after createNativeModules has run on the most recently
 * built instance. Before that, or once that instance has been garbage collected, every Send method
 * returns false and the event is dropped.
 */
package com.lorrarix.ampsdk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.lorrarix.ampsdk.manager.AMapViewManager;
import com.lorrarix.ampsdk.manager.ANaviViewManager;
import com.lorrarix.ampsdk.module.AMapModule;
import com.lorrarix.ampsdk.module.ANaviModule;
import com.lorrarix.ampsdk.test.CircleManager;
import com.lorrarix.ampsdk.utils.RNBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RNAmapPackage implements ReactPackage {

    private static final String TAG = "RNAmapPackage";
    private ReactContext reactContext;

    /**
     * The reference is weak, so this static field does not keep the package alive. Each
     * constructor call overwrites it, so only the newest instance is ever used.
     */
    private static WeakReference<RNAmapPackage> s_Instance;

    public RNAmapPackage() {
        s_Instance = new WeakReference<>(this);
    }

    /**
     * No JavaScript modules are declared here; events reach JavaScript through
     * RCTDeviceEventEmitter instead.
     */
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // This saved context is what every static Send method checks and uses; until it is set,
        // they all return false.
        this.reactContext = reactContext;
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ANaviModule(reactContext));
        modules.add(new AMapModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> list = new ArrayList<>();
        list.add(new AMapViewManager());
        list.add(new ANaviViewManager());
        list.add(new CircleManager());
        return list;
    }

    public static boolean SendEventWithWritableMap(String eventName, WritableMap params) {
        // The checks cover three cases: no instance has been built, the instance has been
        // collected, or its context has not been set yet. If any check fails, the method returns
        // false without emitting anything.
        if (s_Instance != null && s_Instance.get() != null && s_Instance.get().reactContext != null) {
            s_Instance.get().reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
            return true;
        }
        return false;
    }

    public static boolean SendEventWithWritableArray(String eventName, WritableArray params) {
        if (s_Instance != null && s_Instance.get() != null && s_Instance.get().reactContext != null) {
            s_Instance.get().reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
            return true;
        }
        return false;
    }

    /**
     * A call with exactly one String argument resolves to this overload rather than the Object
     * varargs one, because Java chooses fixed-arity methods before varargs methods.
     */
    public static boolean SendEvent(String eventName, String params) {
        if (s_Instance != null && s_Instance.get() != null && s_Instance.get().reactContext != null) {
            s_Instance.get().reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
            return true;
        }
        return false;
    }

    /**
     * Passes the arguments to RNBridge, with the same checks and return value as the map variant.
     */
    public static boolean SendEvent(final String eventName, final Object... params) {
        if (s_Instance != null && s_Instance.get() != null && s_Instance.get().reactContext != null) {
            RNBridge.callFunctionWithParams(s_Instance.get().reactContext, eventName, params);
            return true;
        }
        return false;
    }
}
