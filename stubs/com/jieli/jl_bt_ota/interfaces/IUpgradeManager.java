/*
 * Stand-in for JieLi's jl_bt_ota OTA library, which no registry serves: own code written from
 * this project's calls, not the library's. The upgrade protocol with the bike's chip is not rebuilt.
 */
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;

public interface IUpgradeManager {
    void configure(BluetoothOTAConfigure configure);

    void startOTA(IUpgradeCallback callback);

    void cancelOTA();

    void release();

    TargetInfoResponse getDeviceInfo();
}
