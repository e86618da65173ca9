/*
 * A callback pair that reports a thread's id and name when the thread starts and when it ends.
 */
package com.lorrarix.bike_sdk.interfaces;

public interface OnThreadStateListener {
    void onStart(long threadId, String threadName);

    void onEnd(long threadId, String threadName);
}
