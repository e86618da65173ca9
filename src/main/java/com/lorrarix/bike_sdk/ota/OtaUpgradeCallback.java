/*
 * Implements the jl_bt_ota upgrade callback by writing each event's name to the debug log under
 * one tag. No argument is logged or acted on, and no state is kept between calls.
 */
package com.lorrarix.bike_sdk.ota;

import android.util.Log;

import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;

public class OtaUpgradeCallback implements IUpgradeCallback {

    /**
     * Every log call below uses this one tag.
     */
    private final String Tag = "OtaUpgradeCallback";

    @Override
    public void onStartOTA() {
        Log.d(Tag, "onStartOTA");
    }

    @Override
    public void onNeedReconnect(String mac, boolean isNeedToDoConnection) {
        Log.d(Tag, "onNeedReconnect");
    }

    @Override
    public void onProgress(int type, float progress) {
        Log.d(Tag, "onProgress");
    }

    @Override
    public void onStopOTA() {
        Log.d(Tag, "onStopOTA");
    }

    @Override
    public void onCancelOTA() {
        Log.d(Tag, "onCancelOTA");
    }

    @Override
    public void onError(BaseError baseError) {
        Log.d(Tag, "onError");
    }
}
