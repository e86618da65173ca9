/*
 * Runs the BikeSdk OTA module through ReactHost against TestBike, which accepts connections for
 * the two known addresses. Every upgrade passes startOta the firmware path and the one-device
 * flag, then setUpgradeDevice with an address, and the test waits for the module's events. Each
 * test gets a new host and a 5000-byte random firmware file. @After releases any held writes, so a
 * GATT callback thread blocked inside TestBike can finish.
 */
package com.lorrarix.bike_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import com.lorrarix.example.ReactHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BikeSdkModuleTest {

    private static final String BIKE = "BikeSdk";
    private ReactHost host;
    private byte[] firmware;
    private String firmwarePath;

    @Before
    public void createHost() throws Exception {
        // Output lines are discarded; the tests read events through host.events instead.
        host = new ReactHost(line -> { });
        firmware = new byte[5000];
        // The fixed seed gives the same firmware bytes on every run.
        new Random(7).nextBytes(firmware);
        File file = File.createTempFile("firmware", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), firmware);
        firmwarePath = file.getPath();
    }

    @After
    public void releaseBike() {
        host.bike.holdWrites(false);
    }

    /**
     * startOta gets its arguments first, then setUpgradeDevice names the device. Its callback must
     * already have answered "success" when call returns.
     */
    private void upgrade(String path, Boolean isOneDevice) throws Throwable {
        host.call(BIKE, "startOta", path, isOneDevice);
        List<Object[]> answer = host.call(BIKE, "setUpgradeDevice", ReactHost.BIKE_ADDRESS);
        assertArrayEquals(new Object[]{"success"}, answer.get(0));
    }

    private boolean waitForEvent(String name) throws InterruptedException {
        // Polls for up to 20 s, running the main looper between checks so posted GATT
        // notifications are delivered.
        return host.waitFor(20000, () -> !host.events(name).isEmpty());
    }

    @Test
    public void upgradesTheBike() throws Throwable {
        upgrade(firmwarePath, false);
        assertTrue(waitForEvent("onBikeStopOTA"));
        assertEquals(List.of("success"), host.events("onBikeStartOTA"));
        List<Object> progress = host.events("onBikeProgress");
        // Each progress payload is "x,percent". The last one must be "0,100.0", and every percent
        // must be strictly greater than the one before it.
        assertEquals("0,100.0", progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(Float.parseFloat(((String) progress.get(i)).split(",")[1])
                    > Float.parseFloat(((String) progress.get(i - 1)).split(",")[1]));
        }
        // The bike must have received exactly the firmware bytes, in order.
        assertArrayEquals(firmware, host.bike.received());
    }

    @Test
    public void unknownAddress() throws Throwable {
        // An address that TestBike does not serve is answered with "error" through the callback.
        assertArrayEquals(new Object[]{"error"}, host.call(BIKE, "setUpgradeDevice", "not-an-address").get(0));
    }

    /**
     * Holds writes so the transfer stalls after its first chunk, drops the link and then releases
     * the writes. The module must then report one reconnect and finish the transfer on the
     * expected address.
     */
    private void reconnectsAfterADrop(Boolean isOneDevice, String address) throws Throwable {
        host.bike.holdWrites(true);
        upgrade(firmwarePath, isOneDevice);
        // Waiting for at least one received chunk makes the drop fall in the middle of the
        // transfer.
        assertTrue(host.waitFor(20000, () -> host.bike.received().length > 0));
        host.bike.disconnect();
        host.bike.holdWrites(false);
        // This is checked without waiting, so the event must already be sent while disconnect()
        // runs. The payload is the address plus ",true".
        assertEquals(List.of(ReactHost.BIKE_ADDRESS + ",true"), host.events("onBikeNeedReconnect"));
        assertTrue(waitForEvent("onBikeStopOTA"));
        assertEquals(address, host.bike.connectedAddress());
    }

    @Test
    public void reconnectsToTheAddressPlusOne() throws Throwable {
        // With the flag false, the module is expected to move to the address whose last byte is
        // one higher: 0x0F + 1 = 0x10.
        reconnectsAfterADrop(false, ReactHost.BIKE_ADDRESS_PLUS_ONE);
    }

    @Test
    public void reconnectsToTheSameAddressForOneDevice() throws Throwable {
        reconnectsAfterADrop(true, ReactHost.BIKE_ADDRESS);
    }

    @Test
    public void noOneDeviceFlagIsFalse() throws Throwable {
        // A null one-device flag must behave like false.
        reconnectsAfterADrop(null, ReactHost.BIKE_ADDRESS_PLUS_ONE);
    }

    @Test
    public void cancelDropsTheLink() throws Throwable {
        host.bike.holdWrites(true);
        upgrade(firmwarePath, false);
        assertTrue(host.waitFor(20000, () -> host.bike.received().length > 0));
        // Cancelling mid-transfer must answer "success", leave no connection and emit no
        // onBikeStopOTA.
        host.call(BIKE, "cancelOTA");
        assertEquals(List.of("success"), host.events("onBikeCancelOTA"));
        assertNull(host.bike.connectedAddress());
        assertTrue(host.events("onBikeStopOTA").isEmpty());
    }

    @Test
    public void missingFirmwareIsAnError() throws Throwable {
        // A path that does not exist is expected to give code 1, subCode 0x1001 and opCode 0, with
        // the path in the message.
        upgrade(firmwarePath + ".missing", false);
        assertTrue(waitForEvent("onBikeError"));
        JSONObject error = new JSONObject((String) host.events("onBikeError").get(0));
        assertEquals(1, error.getInt("code"));
        assertEquals(0x1001, error.getInt("subCode"));
        assertEquals(0, error.getInt("opCode"));
        assertTrue(error.getString("message").contains(".missing"));
    }

    @Test
    public void failedConnectionIsError2001() throws Throwable {
        // TestBike has no interceptor for this address, so the test drives the connection result
        // itself.
        String other = "AA:BB:CC:DD:EE:01";
        host.call(BIKE, "setUpgradeDevice", other);
        // A GATT_FAILURE disconnect must produce code -1 with subCode 2001. This is read without
        // waiting, so the event is sent during the state change itself.
        shadowOf(host.activity.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(other))
                .simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        JSONObject error = new JSONObject((String) host.events("onBikeError").get(0));
        assertEquals(-1, error.getInt("code"));
        assertEquals(2001, error.getInt("subCode"));
    }
}
