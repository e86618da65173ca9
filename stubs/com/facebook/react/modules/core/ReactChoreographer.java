/*
 * Stand-in for React Native (the host app's JS runtime and bridge), written for this project:
 * only the members the project and the example call, in plain Java.
 */
package com.facebook.react.modules.core;

import android.view.Choreographer;

/** Runs frame callbacks on the next frame of the calling (UI) thread's Choreographer. */
public class ReactChoreographer {

    public enum CallbackType {
        DISPATCH_UI
    }

    private static final ReactChoreographer sInstance = new ReactChoreographer();

    public static ReactChoreographer getInstance() {
        return sInstance;
    }

    public void postFrameCallback(CallbackType type, ChoreographerCompat.FrameCallback frameCallback) {
        // The type is ignored and Choreographer.getInstance throws on a thread without a Looper;
        // React Native queues each type separately and posts to the UI thread from any thread.
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }
}
