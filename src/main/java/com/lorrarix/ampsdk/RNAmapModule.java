/*
 * Native module registered with React Native under the name "RNAmap"; it exposes no methods to
 * JavaScript and only keeps the application context it is given.
 */
package com.lorrarix.ampsdk;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RNAmapModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public RNAmapModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNAmap";
    }
}
