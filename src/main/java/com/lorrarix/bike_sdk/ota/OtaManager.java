/*
 * Adapts the OTA library's manager to BleManager. Link status reported by BleManager is forwarded
 * to the library's onBtDeviceConnection. Each block the library sends goes through BleManager's
 * queue, and the caller blocks until the send-data thread answers or the library's timeout passes.
 */
package com.lorrarix.bike_sdk.ota;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.lorrarix.bike_sdk.ble.BleManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The OTA library's manager on this project's BLE link: BleManager's link changes drive it, and
 * each block goes to the bike through BleManager's send-data thread.
 */
public class OtaManager extends BluetoothOTAManager {

    private final BleManager bleManager;

    public OtaManager(Context context) {
        super(context);
        bleManager = BleManager.getInstance(context);
        // Each OtaManager adds another callback to the shared BleManager, so every instance
        // receives every link change.
        bleManager.registerBtEventCallback(new BtEventCallback() {
            @Override
            public void onConnection(BluetoothDevice device, int status) {
                onBtDeviceConnection(device, status);
            }
        });
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return bleManager.getConnectedDevice();
    }

    /** True once the block is written, within the configured timeout. */
    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        if (device == null) {
            return false;
        }
        // A capacity of one holds the single answer; offer never blocks the send-data thread, and
        // an answer that arrives after the timeout is left unread.
        BlockingQueue<Boolean> result = new ArrayBlockingQueue<>(1);
        bleManager.writeDataByBleAsync(device, BleManager.UUID_OTA_SERVICE, BleManager.UUID_OTA_WRITE, data,
                (bluetoothDevice, serviceUuid, writeUuid, ret, buf) -> result.offer(ret));
        try {
            // Gives null after the timeout, for example when BleManager dropped the item on a
            // disconnect or its send-data thread is not running.
            Boolean written = result.poll(getTimeout_ms(), TimeUnit.MILLISECONDS);
            return written != null && written;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
