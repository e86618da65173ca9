/*
 * Manages one LE GATT connection and the writes made over it. connectBleDevice starts a
 * connection, and mGattCallback takes over from there. The callback discovers services and keeps
 * the link only if it offers the OTA service. It then asks for a larger MTU and reports status
 * codes to every registered BtEventCallback. Data queued with writeDataByBleAsync is taken one
 * item at a time by the send-data thread, split to the MTU and written by writeDataByBle, which
 * blocks until onCharacteristicWrite answers. Nothing queued is written until startSendDataThread
 * has run. mGatt, mConnectedDevice and mBleMtu are shared between the GATT callback thread and the
 * send-data thread.
 */
package com.lorrarix.bike_sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.lorrarix.bike_sdk.interfaces.IBleOp;
import com.lorrarix.bike_sdk.interfaces.OnThreadStateListener;
import com.lorrarix.bike_sdk.interfaces.OnWriteDataCallback;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Bluetooth LE link to the bike: one GATT connection at a time, its link changes as
 * BtEventCallback status (1 connected once the services are found, 0 dropped, 2 failed), and a
 * thread that writes queued data to the bike's OTA characteristic.
 */
public class BleManager implements IBleOp {

    private static final String TAG = "BleManager";
    /**
     * The service a link must offer to be kept (see onServicesDiscovered); with UUID_OTA_WRITE it
     * is the target of OTA writes.
     */
    public static final UUID UUID_OTA_SERVICE = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_OTA_WRITE = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    /**
     * The minimum ATT MTU, used until onMtuChanged reports a larger one and restored on every
     * drop; it gives 20-byte packets.
     */
    private static final int DEFAULT_MTU = 23;
    /**
     * Asked for once the services are found; the device may grant less, and only a successful
     * answer replaces mBleMtu.
     */
    private static final int REQUEST_MTU = 512;
    /**
     * How long writeDataByBle waits for the write callback before it counts a packet as failed.
     */
    private static final int WRITE_TIMEOUT_MS = 3000;

    private static BleManager sInstance;

    private final Context mContext;
    /**
     * Copy-on-write, so notifyConnection can iterate on the GATT callback thread while others
     * register; a callback added twice is called twice.
     */
    private final List<BtEventCallback> mBtEventCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Filled by writeDataByBleAsync and drained only by the send-data thread; it is cleared on a
     * drop and by stopSendDataThread, which leaves those senders unanswered.
     */
    private final BlockingQueue<SendItem> mSendQueue = new LinkedBlockingQueue<>();
    /**
     * Hands each write result from onCharacteristicWrite on the GATT callback thread to the
     * send-data thread waiting in writeDataByBle; true means the write succeeded.
     */
    private final BlockingQueue<Boolean> mWriteResults = new LinkedBlockingQueue<>();
    /**
     * Set as soon as a link comes up, before its services are checked; nulling it marks a link as
     * rejected, and the send-data thread reads it, hence volatile.
     */
    private volatile BluetoothGatt mGatt;
    /**
     * Set only once the OTA service is found, so getConnectedDevice stays null while discovery
     * runs.
     */
    private volatile BluetoothDevice mConnectedDevice;
    private volatile int mBleMtu = DEFAULT_MTU;
    /**
     * Read and cleared only when the current link drops; a failed or rejected link leaves it set
     * for a later drop.
     */
    private volatile String mReconnectAddr;
    private SendDataThread mSendDataThread;

    private BleManager(Context context) {
        // Keeps the application context, so the singleton holds no activity that was passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls create a single instance; later calls ignore their
     * context argument.
     */
    public static synchronized BleManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BleManager(context);
        }
        return sInstance;
    }

    public void registerBtEventCallback(BtEventCallback callback) {
        mBtEventCallbacks.add(callback);
    }

    private void notifyConnection(BluetoothDevice device, int status) {
        Log.d(TAG, "connection " + device + " status " + status);
        for (BtEventCallback callback : mBtEventCallbacks) {
            callback.onConnection(device, status);
        }
    }

    /** The adapter's device for a valid address, else null. */
    public BluetoothDevice getDevice(String address) {
        BluetoothManager manager = mContext.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A null result makes connectBleDevice return false, so a bad reconnect address ends the
        // reconnect without error.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    public BluetoothDevice getConnectedDevice() {
        return mConnectedDevice;
    }

    public boolean connectBleDevice(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        Log.d(TAG, "connect " + device);
        // autoConnect is false, so this is a direct attempt; only a null gatt counts as failure
        // here, and the outcome comes later through mGattCallback.
        return device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE) != null;
    }

    public void disconnectBleDevice(BluetoothDevice device) {
        BluetoothGatt gatt = mGatt;
        // Only the current link's device is disconnected; any other device, or no link at all,
        // changes nothing.
        if (gatt != null && device != null && device.equals(gatt.getDevice())) {
            gatt.disconnect();
        }
    }

    /** Once the link drops, connect once to this address. */
    public void setReconnectDevAddr(String address) {
        mReconnectAddr = address;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            // A new link becomes mGatt at once, so disconnectBleDevice can end it during
            // discovery; it counts as connected only after onServicesDiscovered.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mGatt = gatt;
                gatt.discoverServices();
                return;
            }
            // Intermediate states, and a connected state reported with a failure status, are
            // ignored.
            if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                return;
            }
            // Every dropped gatt is closed to release it, whether or not it was current.
            gatt.close();
            // A gatt that never became current, or one that onServicesDiscovered rejected by
            // nulling mGatt, is reported as status 2 and leaves the current link's state alone.
            if (gatt != mGatt) {
                notifyConnection(device, 2);
                return;
            }
            // Reported before the link is cleared, so that a transfer stops before its writes fail.
            notifyConnection(device, 0);
            mGatt = null;
            mConnectedDevice = null;
            // The next link starts from the default MTU until it negotiates its own.
            mBleMtu = DEFAULT_MTU;
            // Items queued for the lost link are dropped without answers; their senders rely on
            // their own timeout.
            mSendQueue.clear();
            // The listeners may have set the address while the drop was reported.
            String reconnectAddr = mReconnectAddr;
            mReconnectAddr = null;
            if (reconnectAddr != null) {
                connectBleDevice(getDevice(reconnectAddr));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery and a device without the OTA service are treated alike.
            if (status != BluetoothGatt.GATT_SUCCESS || gatt.getService(UUID_OTA_SERVICE) == null) {
                // Not the bike: its disconnection is reported as a failed connection.
                mGatt = null;
                gatt.disconnect();
                return;
            }
            mConnectedDevice = gatt.getDevice();
            // Items written before onMtuChanged arrives still use 20-byte packets, because write()
            // reads the MTU once per item.
            gatt.requestMtu(REQUEST_MTU);
            notifyConnection(gatt.getDevice(), 1);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A failed request keeps the previous MTU.
                mBleMtu = mtu;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Answers whichever write is waiting; a late answer from a timed-out write is removed
            // by the next write's clear.
            mWriteResults.offer(status == BluetoothGatt.GATT_SUCCESS);
        }
    };

    /** Writes one packet and waits for the bike's answer. */
    @Override
    public boolean writeDataByBle(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        // Drops answers left over from an earlier timed-out write, so the poll below can only see
        // the answer to this write.
        mWriteResults.clear();
        boolean started;
        // From API 33 the value goes with the call and the result is a status code; before that,
        // the value is set on the characteristic first and the call returns a boolean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            started = gatt.writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                    == BluetoothStatusCodes.SUCCESS;
        } else {
            characteristic.setValue(data);
            started = gatt.writeCharacteristic(characteristic);
        }
        try {
            // A write that never started returns false at once without waiting; an answer slower
            // than 3000 ms gives null, and so false.
            Boolean written = started ? mWriteResults.poll(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS) : null;
            return written != null && written;
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that SendDataThread sees it in isInterrupted and
            // stops.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public int getBleMtu() {
        return mBleMtu;
    }

    /** Queues data for the send-data thread, which answers callback once it is written or not. */
    public void writeDataByBleAsync(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data,
                                    OnWriteDataCallback callback) {
        // Never blocks, because the queue is unbounded; nothing is written until
        // startSendDataThread runs.
        mSendQueue.add(new SendItem(device, serviceUuid, characteristicUuid, data, callback));
    }

    public synchronized void startSendDataThread() {
        // Repeated starts keep the same thread.
        if (mSendDataThread == null) {
            mSendDataThread = new SendDataThread(new OnThreadStateListener() {
                @Override
                public void onStart(long threadId, String threadName) {
                    Log.d(TAG, "send thread start " + threadName);
                }

                @Override
                public void onEnd(long threadId, String threadName) {
                    Log.d(TAG, "send thread end " + threadName);
                }
            });
            mSendDataThread.start();
        }
    }

    public synchronized void stopSendDataThread() {
        if (mSendDataThread != null) {
            // The interrupt ends the thread at take(), or during a write at the next isInterrupted
            // check, and the item in hand gets no answer.
            mSendDataThread.interrupt();
            mSendDataThread = null;
        }
        // What was queued is dropped unwritten; its senders wait no longer than their timeout.
        mSendQueue.clear();
    }

    private static class SendItem {
        final BluetoothDevice device;
        final UUID serviceUuid;
        final UUID characteristicUuid;
        final byte[] data;
        final OnWriteDataCallback callback;

        SendItem(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, OnWriteDataCallback callback) {
            this.device = device;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.data = data;
            this.callback = callback;
        }

        /**
         * Runs on the send-data thread, so a callback that blocks holds up every later item.
         */
        void answer(boolean ret) {
            callback.onBleResult(device, serviceUuid, characteristicUuid, ret, data);
        }
    }

    private class SendDataThread extends Thread {
        private final OnThreadStateListener mListener;

        SendDataThread(OnThreadStateListener listener) {
            super("BleSendDataThread");
            mListener = listener;
        }

        @Override
        public void run() {
            mListener.onStart(getId(), getName());
            try {
                // Items are written strictly one after another, in the order they were queued.
                while (!isInterrupted()) {
                    SendItem item = mSendQueue.take();
                    boolean written = write(item);
                    if (isInterrupted()) {
                        break;
                    }
                    item.answer(written);
                }
            } catch (InterruptedException ignored) {
                // stopSendDataThread ends the thread.
            }
            mListener.onEnd(getId(), getName());
        }

        /** Writes the item in packets that fit the negotiated MTU. */
        private boolean write(SendItem item) {
            // Reads mGatt once, so a drop during the write cannot swap the link under it; an item
            // for any device other than the current link fails without writing.
            BluetoothGatt gatt = mGatt;
            if (gatt == null || !item.device.equals(gatt.getDevice())) {
                return false;
            }
            // Each ATT packet spends 3 bytes on its header, so the payload is the MTU minus 3: 20
            // bytes at the default 23, 509 at 512.
            int packetSize = getBleMtu() - 3;
            // For example, 50 bytes at MTU 23 go as 20, 20 and 10; the first failed packet stops
            // the item, and empty data writes nothing and returns true.
            for (int offset = 0; offset < item.data.length; offset += packetSize) {
                byte[] packet = Arrays.copyOfRange(item.data, offset, Math.min(offset + packetSize, item.data.length));
                if (!writeDataByBle(gatt, item.serviceUuid, item.characteristicUuid, packet)) {
                    return false;
                }
            }
            return true;
        }
    }
}
