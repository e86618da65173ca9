/*
 * Implements the jl_bt_ota upgrade-manager interface with bodies that do nothing. configure,
 * startOTA, cancelOTA and release keep no state and never invoke the callback, and getDeviceInfo
 * always returns null.
 */
package com.lorrarix.bike_sdk.ota;

import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeManager;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;

public class OtaUpgradeManager implements IUpgradeManager {

    @Override
    public void configure(BluetoothOTAConfigure configure) {

    }

    @Override
    public void startOTA(IUpgradeCallback callback) {

    }

    @Override
    public void cancelOTA() {

    }

    @Override
    public void release() {

    }

    @Override
    public TargetInfoResponse getDeviceInfo() {
        return null;
    }
}
