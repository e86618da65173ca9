/*
 * Reports the outcome of a BLE write: the device, the service and characteristic UUIDs, a success
 * flag and a byte buffer.
 */
package com.lorrarix.bike_sdk.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public interface OnWriteDataCallback {
    void onBleResult(BluetoothDevice bluetoothDevice, UUID serviceUuid, UUID writeUuid,
                     boolean ret, byte[] buf);
}
