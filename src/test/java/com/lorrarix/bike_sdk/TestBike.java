/*
 * Builds a fake device from Robolectric's Bluetooth shadows. The constructor registers an
 * interceptor for each address, and accept then runs for every new connection. accept publishes
 * the OTA service, wraps the app's GATT callback and posts the connection notice to the main
 * looper. The wrapper copies each written value into received and, while holdWrites(true) is in
 * effect, blocks the callback thread on a latch until the test releases it. received and held are
 * shared between the test thread and that callback thread.
 */
package com.lorrarix.bike_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorrarix.bike_sdk.ble.BleManager;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Stands in for the bike (a device), through Robolectric's Bluetooth shadows: it accepts every GATT
 * connection to its addresses, offers the OTA service with its write characteristic and keeps
 * every byte written to it.
 */
public class TestBike {

    /**
     * Holds every written value in arrival order, guarded by its own monitor because writes arrive
     * on a callback thread while tests read.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * The most recent connection, used by disconnect and connectedAddress; it is null until the
     * first connection.
     */
    private BluetoothGatt gatt;
    /**
     * Set by the test thread and read by the callback thread, hence volatile. Null means writes
     * are answered at once.
     */
    private volatile CountDownLatch held;

    public TestBike(Context context, String... addresses) {
        for (String address : addresses) {
            shadowOf(context.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(address))
                    .setGattConnectionInterceptor(this::accept);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(BleManager.UUID_OTA_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleManager.UUID_OTA_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The service is added before discovery, so the app can find UUID_OTA_WRITE in it.
        shadow.addDiscoverableService(service);
        // Wraps the app's own callback: every method passes through, and only a write adds
        // recording and holding.
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                synchronized (received) {
                    // Bytes are recorded before blocking, so received() shows a held write; tests
                    // wait on exactly that.
                    received.writeBytes(characteristic.getValue());
                }
                // The latch is read once, so a concurrent holdWrites(false) cannot make it null
                // between the check and await.
                CountDownLatch latch = held;
                try {
                    if (latch != null) {
                        latch.await();
                    }
                } catch (InterruptedException e) {
                    // An interrupt restores the flag and still forwards the write to the app.
                    Thread.currentThread().interrupt();
                }
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        gatt = newGatt;
        String address = newGatt.getDevice().getAddress();
        // The connection is posted rather than notified inline, so the app hears about it when the
        // main looper runs, after connectGatt has returned.
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    /** While held, the bike answers no write: a transfer stays where it is. */
    public void holdWrites(boolean hold) {
        CountDownLatch latch = held;
        // The new latch is installed before the old one is counted down, so a waiting write is
        // released. Calling holdWrites(true) twice releases the first hold and blocks later writes
        // on the new latch.
        held = hold ? new CountDownLatch(1) : null;
        if (latch != null) {
            latch.countDown();
        }
    }

    /** The bike drops its link. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(gatt.getDevice().getAddress());
    }

    public String connectedAddress() {
        // Returns null when nothing has ever connected or the shadow reports the link as down.
        return gatt == null || !shadowOf(gatt).isConnected() ? null : gatt.getDevice().getAddress();
    }

    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }
}
