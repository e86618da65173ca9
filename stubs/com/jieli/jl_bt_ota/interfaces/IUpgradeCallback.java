/*
 * Stand-in for JieLi's jl_bt_ota OTA library, which no registry serves: own code written from
 * this project's calls, not the library's. The upgrade protocol with the bike's chip is not rebuilt.
 */
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

/** What an upgrade reports, in order: start, progress, then stop, cancel or error. */
public interface IUpgradeCallback {
    void onStartOTA();

    void onNeedReconnect(String addr, boolean isNeedToDoConnection);

    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}
