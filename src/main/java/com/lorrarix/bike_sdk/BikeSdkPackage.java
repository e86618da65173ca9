/*
 * Registers the BikeSdk module and a native C++ module with React Native, and offers static
 * helpers that emit device events to JavaScript. Each constructor stores itself in a weak static
 * reference, and createNativeModules stores the React context on it. Each SendEvent variant makes
 * the same check and returns false, emitting nothing, when there is no package or no context yet.
 * Otherwise it emits through RCTDeviceEventEmitter and returns true.
 */
package com.lorrarix.bike_sdk;

import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CxxModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BikeSdkPackage implements ReactPackage {

    /**
     * Null until createNativeModules runs, and while null every emit helper returns false.
     */
    private ReactContext reactContext;
    private static final String TAG = BikeSdkPackage.class.getSimpleName();

    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
        List<NativeModule> modules = new ArrayList<>();
        // A failing BikeSdkModule constructor is logged, and the list still gets the C++ module.
        try {
            modules.add(new BikeSdkModule(reactContext));
        } catch (Exception e) {
            Log.e(TAG + " ", e.toString());
        }
        // Outside the try, so a failure loading this library propagates to the caller.
        modules.add(CxxModuleWrapper.makeDso("txzcomm_api_app", "createTXZCommAppCxxRNModule"));
        return modules;
    }

    /**
     * The newest package replaces the earlier one. Because the reference is weak, it does not keep
     * the package alive on its own.
     */
    private static WeakReference<BikeSdkPackage> s_Instance;

    public BikeSdkPackage() {
        s_Instance = new WeakReference<>(this);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The package supplies no view managers.
        return Collections.emptyList();
    }


    /**
     * Emits a structured map payload after the same presence checks as the other helpers.
     */
    public static boolean SendEventWithWritableMap(String eventName, WritableMap params) {
        if (s_Instance == null || s_Instance.get() == null || s_Instance.get().reactContext == null) {
            return false;
        }
        s_Instance.get().reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
        return true;
    }

    public static boolean SendEventWithWritableArray(String eventName, WritableArray params) {
        if (s_Instance == null || s_Instance.get() == null || s_Instance.get().reactContext == null) {
            return false;
        }
        s_Instance.get().reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
        return true;
    }

    /**
     * A call with two String arguments resolves to this overload, not to the varargs one.
     */
    public static boolean SendEvent(String eventName, String params) {
        if (s_Instance == null || s_Instance.get() == null || s_Instance.get().reactContext == null) {
            return false;
        }
        s_Instance.get().reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
        return true;
    }

    /**
     * The Object array itself is passed as the payload. For example, SendEvent("e", 1, 2) emits an
     * array of two items.
     */
    public static boolean SendEvent(String eventName, Object... params) {
        if (s_Instance == null || s_Instance.get() == null || s_Instance.get().reactContext == null) {
            return false;
        }
        s_Instance.get().reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
        return true;
    }
}
