/*
 * Stand-in for React Native (the host app's JS runtime and bridge), written for this project:
 * only the members the project and the example call, in plain Java.
 */
package com.facebook.react.uimanager;

import android.view.View;

/** A view manager whose views JS lays out as leaves. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
