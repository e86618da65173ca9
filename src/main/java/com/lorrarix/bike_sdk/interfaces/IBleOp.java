/*
 * Declares the BLE operations an implementer supplies: writing bytes to a GATT service
 * characteristic and reporting the negotiated MTU.
 */
package com.lorrarix.bike_sdk.interfaces;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

public interface IBleOp {

    /**
     * 蓝牙写数据
     */
    boolean writeDataByBle(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid,
                           byte[] data);

    /**
     * 获取协商的 MTU
     */
    int getBleMtu();
}
