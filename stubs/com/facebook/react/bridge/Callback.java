/*
 * Stand-in for React Native (the host app's JS runtime and bridge), written for this project:
 * only the members the project and the example call, in plain Java.
 */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
