/*
 * Stand-in for React Native (the host app's JS runtime and bridge), written for this project:
 * only the members the project and the example call, in plain Java.
 */
package com.facebook.react.bridge;

import java.util.Map;

/** A native module that JS reaches by {@link #getName()}; its JS-callable methods carry {@link ReactMethod}. */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    public ReactContextBaseJavaModule() {
    }

    /**
     * The context is dropped here, unlike React Native, which keeps it for
     * getReactApplicationContext.
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    /** Values JS reads as the module's constants; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
