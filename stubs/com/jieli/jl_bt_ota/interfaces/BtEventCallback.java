/*
 * Stand-in for JieLi's jl_bt_ota OTA library, which no registry serves: own code written from
 * this project's calls, not the library's. The upgrade protocol with the bike's chip is not rebuilt.
 */
package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

/** Bluetooth events; status 1 (or 4) connected, 2 connection failed, 0 disconnected. */
public abstract class BtEventCallback {

    public void onConnection(BluetoothDevice device, int status) {
    }

    public void onMandatoryUpgrade(BluetoothDevice device) {
    }
}
