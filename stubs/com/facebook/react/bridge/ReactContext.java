/*
 * Stand-in for React Native (the host app's JS runtime and bridge), written for this project:
 * only the members the project and the example call, in plain Java.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The context modules run in. Calls made on a JS module reach the JS side, which keeps each one,
 * in order, as its arguments (for an emitted event: its name and its payload).
 */
public class ReactContext extends ContextWrapper {

    private final List<Object[]> mJSCalls = Collections.synchronizedList(new ArrayList<>());
    private WeakReference<Activity> mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    mJSCalls.add(args == null ? new Object[0] : args);
                    return null;
                }));
    }

    /** What the JS side has received so far, oldest first. */
    public List<Object[]> getJSCalls() {
        return mJSCalls;
    }

    /** Called by the host as its activity resumes; that activity becomes the current one. */
    public void onHostResume(Activity activity) {
        // Only the activity is kept here; React Native also marks the context resumed and tells
        // its lifecycle listeners.
        mCurrentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }
}
