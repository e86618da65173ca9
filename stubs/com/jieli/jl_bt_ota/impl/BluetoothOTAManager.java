/*
 * Stand-in for JieLi's jl_bt_ota OTA library, which no registry serves: own code written from
 * this project's calls, not the library's. The upgrade protocol with the bike's chip is not rebuilt:
 * the firmware file goes to the bike as it is, block by block.
 */
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeManager;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Upgrades the connected device's firmware. The subclass owns the link: it sends the data and
 * reports link changes through {@link #onBtDeviceConnection}.
 */
public abstract class BluetoothOTAManager implements IUpgradeManager {

    /** This stand-in's own error codes. */
    private static final int ERROR_CODE_OTA = 1;
    private static final int ERROR_FIRMWARE_FILE = 0x1001;
    private static final int ERROR_SEND_DATA = 0x1002;
    private static final int BLOCK_SIZE = 512;

    private final List<BtEventCallback> mBtEventCallbacks = new CopyOnWriteArrayList<>();
    private final TargetInfoResponse mDeviceInfo = new TargetInfoResponse();
    private BluetoothOTAConfigure mOption = new BluetoothOTAConfigure();
    private volatile int mTimeoutMs = 3000;
    private volatile Thread mOtaThread;
    private volatile IUpgradeCallback mUpgradeCallback;
    private volatile boolean mUpgradeUnfinished;

    public BluetoothOTAManager(Context context) {
    }

    public abstract BluetoothDevice getConnectedDevice();

    /** Sends one block; true once the device has it. */
    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public void registerBluetoothCallback(BtEventCallback callback) {
        mBtEventCallbacks.add(callback);
    }

    /** The subclass's report of a link change. A drop during an upgrade leaves it unfinished. */
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        IUpgradeCallback callback = mUpgradeCallback;
        if (status == 0 && stopTransfer()) {
            mUpgradeUnfinished = true;
            callback.onNeedReconnect(device.getAddress(), true);
        }
        for (BtEventCallback btEventCallback : mBtEventCallbacks) {
            btEventCallback.onConnection(device, status);
        }
    }

    public BluetoothOTAConfigure getBluetoothOption() {
        return mOption;
    }

    @Override
    public void configure(BluetoothOTAConfigure configure) {
        mOption = configure;
    }

    /**
     * The address the device comes back under after it restarts. Here the subclass's link
     * reconnects to it, so nothing is kept.
     */
    public void setReconnectAddr(String addr) {
    }

    /** How long one block may take to be written. */
    public void setTimeout_ms(int timeoutMs) {
        mTimeoutMs = timeoutMs;
    }

    public int getTimeout_ms() {
        return mTimeoutMs;
    }

    @Override
    public void startOTA(IUpgradeCallback callback) {
        String path = mOption.getFirmwareFilePath();
        byte[] firmware;
        try {
            firmware = Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            callback.onError(new BaseError(ERROR_CODE_OTA, ERROR_FIRMWARE_FILE, 0, "Firmware file not readable: " + path));
            return;
        }
        stopTransfer();
        mUpgradeCallback = callback;
        callback.onStartOTA();
        Thread thread = new Thread(() -> transfer(firmware, callback), "BluetoothOTAManager");
        mOtaThread = thread;
        thread.start();
    }

    private void transfer(byte[] firmware, IUpgradeCallback callback) {
        for (int offset = 0; offset < firmware.length; offset += BLOCK_SIZE) {
            int end = Math.min(offset + BLOCK_SIZE, firmware.length);
            boolean sent = sendDataToDevice(getConnectedDevice(), Arrays.copyOfRange(firmware, offset, end));
            // A transfer that was stopped meanwhile reports nothing more.
            if (mOtaThread != Thread.currentThread()) {
                return;
            }
            if (!sent) {
                mOtaThread = null;
                callback.onError(new BaseError(ERROR_CODE_OTA, ERROR_SEND_DATA, 0, "Block at " + offset + " not written"));
                return;
            }
            callback.onProgress(0, 100f * end / firmware.length);
        }
        if (mOtaThread == Thread.currentThread()) {
            mOtaThread = null;
            mUpgradeUnfinished = false;
            callback.onStopOTA();
        }
    }

    /** Stops a running transfer; true if one was running. */
    private boolean stopTransfer() {
        Thread thread = mOtaThread;
        mOtaThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        return thread != null;
    }

    /** Succeeds with the device's info while an upgrade is unfinished. */
    public void queryMandatoryUpdate(IActionCallback<TargetInfoResponse> callback) {
        if (mUpgradeUnfinished) {
            callback.onSuccess(getDeviceInfo());
        } else {
            callback.onError(new BaseError(0, 0, 0, "No upgrade is unfinished"));
        }
    }

    @Override
    public void cancelOTA() {
        IUpgradeCallback callback = mUpgradeCallback;
        if (stopTransfer()) {
            callback.onCancelOTA();
        }
    }

    @Override
    public void release() {
        mBtEventCallbacks.clear();
        stopTransfer();
    }

    @Override
    public TargetInfoResponse getDeviceInfo() {
        return mDeviceInfo;
    }
}
